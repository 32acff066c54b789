/*
 * Stream handler bound to one resource identifier; every URL it opens reads that resource,
 * whatever the URL's path.
 */
package app.strings;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class ResourceStreamHandler extends URLStreamHandler {
   final ResourceIdentifier store;

   @Override
   protected URLConnection openConnection(URL url2) {
      return new ResourceConnection(this, url2);
   }

   ResourceStreamHandler(ResourceIdentifier store) {
      this.store = store;
   }
}
