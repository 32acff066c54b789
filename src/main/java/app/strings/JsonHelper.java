package app.strings;

import com.google.gson.JsonObject;

/**
 * The JSON reading helpers under the name that the login code uses; JsonUtil holds them.
 */
public class JsonHelper extends JsonUtil {
    public static boolean getBoolean(JsonObject object, String name) {
        return requireBooleanProperty(object, name);
    }

    public static JsonObject getObject(JsonObject object, String name) {
        return requireObject(object, name);
    }

    public static String getString(JsonObject object, String name) {
        return requireString(object, name);
    }
}
