package app.strings;

import java.io.IOException;

// A texture with no pixels of its own that reloads the image settings on every tick.
final class GraphicsReloadHandler implements ReloadableTexture {
    public void reapply() {
    }

    @Override
    public int getTextureId() {
        return -32468544 ^ -32468544;
    }

    public void updateFiltering(boolean filtering, boolean mipmaps) {

    }

    @Override
    public void load(ContentProvider resources) throws IOException {

    }

    public Difficulty getResult() {
        return null;
    }

    @Override
    public void reload() {
        ImageConfigLoader.reload();
    }

    public static boolean assertionsDisabled;
}
