package app.strings;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * The resources that the loaded packs offer, under the name that the texture and font loaders use.
 */
public interface ContentProvider extends Application {
    default Set getDomains() {
        return this.getNames();
    }

    default List getResources(ResourceIdentifier location) throws IOException {
        return this.listEntries(location);
    }
}
