/*
 * URL connection whose stream comes from the game's resource manager for the handler's stored
 * identifier, not from the URL.
 */
package app.strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ResourceConnection extends URLConnection {
   final ResourceStreamHandler outer;

   @Override
   public void connect() {
   }

   @Override
   public InputStream getInputStream() throws IOException {
      // Each call opens a new stream.
      return GameClient.getInstance().getResourceManager().openEntryFor(this.outer.store).openStream();
   }

   ResourceConnection(ResourceStreamHandler outer, URL url) {
      super(url);
      this.outer = outer;
   }
}
