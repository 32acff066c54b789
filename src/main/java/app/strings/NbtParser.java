package app.strings;

/**
 * Parses a compound tag written as text into an NbtCompound.
 */
public class NbtParser {
    public static NbtCompound parse(String text) throws NbtException {
        try {
            NbtCompound result = new NbtCompound();
            result.merge(PatternParser.compile(text));
            return result;
        } catch (TagException e) {
            throw new NbtException(e.getMessage(), e);
        }
    }
}
