package app.strings;

import java.io.IOException;

/**
 * A texture that the texture manager keeps: it loads its pixels from the resources and has a GL name.
 */
public interface Texture2 {
    void load(ContentProvider resources) throws IOException;

    int getTextureId();
}
