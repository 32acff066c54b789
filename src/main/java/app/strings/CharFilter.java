/*
 * Removes from a string every character that isAllowed rejects, keeping the rest in their original
 * order.
 */
package app.strings;

public class CharFilter {
    public static final char[] allowedChars;

    public static String filter(final String stuff) {
        final StringBuilder builder = new StringBuilder();
        for (final char c : stuff.toCharArray()) {
            if (isAllowed(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Rejects the section sign, control characters below space, and DEL
    public static boolean isAllowed(final char c) {
        return c != '\u00a7' && c >= '\u0020' && c != '\u007f';
    }

    static {
        allowedChars = new char[]{ '/' , '\n' , '\r' , '\t' , '\0' , '\f' , '`' , '?' , '*' , '\\' , '<' , '>' , '|' , '"' , ':' };
    }
}
