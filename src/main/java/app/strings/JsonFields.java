package app.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The JSON reading helpers under the name that some deserializers use; JsonUtil holds them.
 */
public class JsonFields extends JsonUtil {
    public static int requireInt(JsonObject object, String name) {
        return requireIntProperty(object, name);
    }

    public static boolean isBoolean(JsonObject object, String name) {
        return isBooleanProperty(object, name);
    }

    public static JsonObject toJsonObject(JsonElement element, String name) {
        return asObject(element, name);
    }
}
