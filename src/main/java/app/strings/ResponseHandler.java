package app.strings;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Receives a player's model catalogue once it is downloaded, parses it and files the parts under
 * the player's name; a failed download leaves the empty group that was filed first.
 */
public class ResponseHandler implements ResultListener {
   private final String name;

   public ResponseHandler(String name) {
      this.name = name;
   }

   @Override
   public void onResult(String path, byte[] data, Throwable error) {
      if (data == null) {
         Config.warn("Model catalogue not loaded: " + path + (error != null ? " (" + error + ")" : ""));
         return;
      }
      try {
         RenderGroup group = new AssetCatalogLoader(path).parseEntries(new JsonParser().parse(new String(data, StandardCharsets.UTF_8)));
         StringDecryptor10.register(this.name, group);
      } catch (RuntimeException e) {
         Config.warn("Model catalogue not parsed: " + path + " (" + e + ")");
      }
   }
}
