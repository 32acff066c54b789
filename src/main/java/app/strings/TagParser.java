package app.strings;

/**
 * Parses a compound tag written as text; PatternParser holds the grammar.
 */
public class TagParser extends PatternParser {
    public static CompoundTag parse(String text) throws TagException {
        return compile(text);
    }

    public static CompoundTag compileSafe(String text) throws TagException {
        return compile(text);
    }
}
