/*
 * Converts VersionInfo to and from a JSON object holding a string "name" and an integer
 * "protocol". The one Gson adapter handles both directions, so a status reader and writer that
 * register it agree on the shape.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** Reads and writes the version part of a server's status: the version's name and protocol number. */
public class VersionInfoAdapter implements JsonDeserializer<VersionInfo>, JsonSerializer<VersionInfo> {
    /**
     * Rejects a non-object with JsonParseException; any keys other than the two are ignored.
     */
    @Override
    public VersionInfo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (!json.isJsonObject()) {
            throw new JsonParseException("Expected version to be an object, was " + json);
        }
        JsonObject object = json.getAsJsonObject();
        // Both keys are checked up front, so a missing one gives a parse error quoting the whole
        // element rather than failing on a null value from get.
        if (!object.has("name") || !object.has("protocol")) {
            throw new JsonParseException("Missing name or protocol in version " + json);
        }
        return new VersionInfo(object.get("name").getAsString(), object.get("protocol").getAsInt());
    }

    @Override
    public JsonElement serialize(VersionInfo version, Type type, JsonSerializationContext context) {
        // Writes exactly the two keys that deserialize requires, so the output reads back
        // unchanged.
        JsonObject object = new JsonObject();
        object.addProperty("name", version.getName());
        object.addProperty("protocol", version.getProtocol());
        return object;
    }
}
