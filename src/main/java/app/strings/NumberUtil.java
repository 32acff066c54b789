package app.strings;

/**
 * The number helpers under the name that the template parser uses; MathHelper holds them.
 */
public class NumberUtil extends MathHelper {
    public static int parseInt(String text, int fallback) {
        return parseIntOrDefault(text, fallback);
    }
}
