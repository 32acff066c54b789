/*
 * Serves resources from a zip archive, opening it lazily on the first open or exists call and
 * keeping it until close, which lets a later call reopen it.
 */
package app.strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipPackSource
implements ResourceSource {
   protected ZipFile zipFile;
   protected File file;

   @Override
   public InputStream open(String path) {
      try {
         if (this.zipFile == null) {
            this.zipFile = new ZipFile(this.file);
         }
         path = KeyResolver.removePrefix(path, "/");
         ZipEntry zipEntry = this.zipFile.getEntry(path);
         if (zipEntry == null) {
            // A missing entry and any exception both give null, so callers cannot tell them apart.
            return null;
         }
         // Per java.util.zip, closing the archive also closes this stream, so it must be read
         // before close.
         InputStream inputStream = this.zipFile.getInputStream(zipEntry);
         return inputStream;
      }
      catch (Exception exception) {
         return null;
      }
   }

   @Override
   public void close() {
      if (this.zipFile == null) {
         return;
      }
      try {
         this.zipFile.close();
      }
      catch (Exception exception) {
         // the archive is dropped below whether or not closing worked
      }
      this.zipFile = null;
   }

   @Override
   public String getName() {
      return this.file.getName();
   }

   @Override
   public boolean exists(String path) {
      try {
         if (this.zipFile == null) {
            this.zipFile = new ZipFile(this.file);
         }
         path = KeyResolver.removePrefix(path, "/");
         ZipEntry zipEntry = this.zipFile.getEntry(path);
         return zipEntry != null;
      }
      catch (IOException iOException) {
         // Only IOException is caught here, unlike open, which catches every Exception.
         return false;
      }
   }

   public ZipPackSource(String name, File file) {
      this.file = file;
      this.zipFile = null;
   }
}
