/*
 * Contract for a named source that tests for, opens and closes resources by path.
 */
package app.strings;

import java.io.InputStream;

public interface ResourceSource {
   String getName();

   void close();

   boolean exists(String path);

   InputStream open(String path);
}
