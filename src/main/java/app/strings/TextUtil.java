package app.strings;

/**
 * The string helpers under the name that the descriptor parser uses; KeyResolver holds them.
 */
public class TextUtil extends KeyResolver {
    /** The text without the given mark at its start and at its end. */
    public static String stripEnclosing(String text, String mark) {
        return removeSuffix(removePrefix(text, mark), mark);
    }
}
