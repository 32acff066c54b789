/*
 * Declares what a resource pack offers: checking and opening resources by identifier, listing
 * namespaces, reading an icon and a name, and loading a LayerSource by path.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/** Interface to read resource packs. */
public interface ResourcePack
{
    boolean hasResource(ResourceIdentifier ResourceIdentifier);
    Set getNamespaces();
    BufferedImage getIcon() throws IOException;
    String getName2();
    LayerSource getResource(GsonRegistry GsonRegistry, String path) throws IOException;
    InputStream openStream(ResourceIdentifier ResourceIdentifier) throws IOException;
}
