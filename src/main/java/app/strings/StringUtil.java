package app.strings;

/** Text helpers of the option screens' descriptions. */
public class StringUtil {

    /** The text with each written escape sequence turned into a line break. */
    public static String expand(String text, String escape) {
        return escape.isEmpty() ? text : text.replace(escape, "\n");
    }

    /** The text without any occurrence of the given mark. */
    public static String clean(String text, String mark) {
        return mark.isEmpty() ? text : text.replace(mark, "");
    }
}
