package app.strings;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers of the resource loaders: prefix and suffix tests and removal, and wildcard matching.
 */
public class StringUtils2 {
    public static boolean startsWithAny(String text, String[] prefixes) {
        if (text == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean endsWithAny(String text, String[] suffixes) {
        if (text == null || suffixes == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (text.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static String removePrefix(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    public static String removeSuffix(String text, String suffix) {
        return text != null && suffix != null && text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    /** The text without the first of the suffixes that it ends with. */
    public static String removeSuffixes(String text, String[] suffixes) {
        if (text != null && suffixes != null) {
            for (String suffix : suffixes) {
                if (text.endsWith(suffix)) {
                    return removeSuffix(text, suffix);
                }
            }
        }
        return text;
    }

    /** The text without the first of the prefixes and the first of the suffixes that it has. */
    public static String replaceAll(String text, String[] prefixes, String[] suffixes) {
        if (text != null && prefixes != null) {
            for (String prefix : prefixes) {
                if (text.startsWith(prefix)) {
                    text = removePrefix(text, prefix);
                    break;
                }
            }
        }
        return removeSuffixes(text, suffixes);
    }

    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }

    /** The part of the text after the first start and before the following end; null when absent. */
    public static String substringBetween(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? null : text.substring(from, to);
    }

    /** The non-empty pieces of the text between any of the separator characters. */
    public static String[] split(String text, String separators) {
        StringTokenizer tokenizer = new StringTokenizer(text, separators);
        List<String> parts = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            parts.add(tokenizer.nextToken());
        }
        return parts.toArray(new String[0]);
    }

    /** A copy of the array, of the same element type, with value put in at index. */
    public static Object[] insert(Object[] array, Object value, int index) {
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(array, index, result, index + 1, array.length - index);
        return result;
    }

    public static String join(Object[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Whether the text matches the pattern, where the many character stands for any run of
     * characters and the single character for any one.
     */
    public static boolean matchesDelimited(String text, String pattern, char many, char single) {
        return matches(text, 0, pattern, 0, many, single);
    }

    private static boolean matches(String text, int t, String pattern, int p, char many, char single) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == many) {
                for (int i = t; i <= text.length(); i++) {
                    if (matches(text, i, pattern, p + 1, many, single)) {
                        return true;
                    }
                }
                return false;
            }
            if (t >= text.length() || c != single && c != text.charAt(t)) {
                return false;
            }
            t++;
            p++;
        }
        return t == text.length();
    }
}
