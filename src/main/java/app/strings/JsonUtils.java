package app.strings;

/**
 * The JSON reading helpers under the name that some deserializers use; JsonUtil holds them.
 */
public class JsonUtils extends JsonUtil {
}
