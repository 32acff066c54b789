package app.strings;

/**
 * The translation lookup under the name that the shader options screen uses; Strings2 holds it.
 */
public class TextLookup extends Strings2 {
    public static String lookup(String key) {
        return format(key);
    }
}
