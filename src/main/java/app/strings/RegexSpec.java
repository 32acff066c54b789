/*
 * Turns one text value into a tag by trying patterns in a fixed order: numbers with a type letter,
 * then whole numbers, then plain decimals, then booleans. After those come a bracketed int list
 * and, last, a string with its outer quotes and escapes undone. A number that matches but does not
 * fit its type makes the whole value a string instead.
 */
package app.strings;

import java.util.regex.Pattern;

/**
 * Builds the tag of one value written as text: a number with its type letter (b, s, L, f, d, or none
 * for an int, or a decimal point for a double), true or false as a byte, a bracketed list of ints,
 * a quoted string, or else the bare text as a string.
 */
class RegexSpec extends NamedBuilder {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+[dD]");
    private static final Pattern FLOAT = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+[fF]");
    private static final Pattern BYTE = Pattern.compile("[-+]?[0-9]+[bB]");
    private static final Pattern LONG = Pattern.compile("[-+]?[0-9]+[lL]");
    private static final Pattern SHORT = Pattern.compile("[-+]?[0-9]+[sS]");
    /**
     * INT is tried before PLAIN_DOUBLE, which also matches whole numbers, so 12 gives an int tag
     * while 1.5 and .5 give doubles.
     */
    private static final Pattern INT = Pattern.compile("[-+]?[0-9]+");
    private static final Pattern PLAIN_DOUBLE = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
    protected String value;

    RegexSpec(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Tag build() {
        try {
            if (DOUBLE.matcher(this.value).matches()) {
                // The type letter is cut off before parsing, so 2.5d parses as 2.5.
                return new DoubleTag(Double.parseDouble(this.value.substring(0, this.value.length() - 1)));
            }
            if (FLOAT.matcher(this.value).matches()) {
                return new FloatTag(Float.parseFloat(this.value.substring(0, this.value.length() - 1)));
            }
            if (BYTE.matcher(this.value).matches()) {
                // An out-of-range value such as 300b matches BYTE, but parseByte throws, so the
                // value ends up as a string tag.
                return new ByteTag(Byte.parseByte(this.value.substring(0, this.value.length() - 1)));
            }
            if (LONG.matcher(this.value).matches()) {
                return new LongTag(Long.parseLong(this.value.substring(0, this.value.length() - 1)));
            }
            if (SHORT.matcher(this.value).matches()) {
                return new ShortTag(Short.parseShort(this.value.substring(0, this.value.length() - 1)));
            }
            if (INT.matcher(this.value).matches()) {
                return new IntTag(Integer.parseInt(this.value));
            }
            if (PLAIN_DOUBLE.matcher(this.value).matches()) {
                return new DoubleTag(Double.parseDouble(this.value));
            }
            if (this.value.equalsIgnoreCase("true") || this.value.equalsIgnoreCase("false")) {
                // Case is ignored, so TRUE gives byte 1 and False gives byte 0.
                return new ByteTag((byte) (Boolean.parseBoolean(this.value) ? 1 : 0));
            }
        } catch (NumberFormatException e) {
            // Only escaped quotes are undone on this path; the bracket, outer-quote and backslash
            // handling below is skipped.
            return new StringTag(this.value.replaceAll("\\\\\"", "\""));
        }
        if (this.value.startsWith("[") && this.value.endsWith("]")) {
            String body = this.value.substring(1, this.value.length() - 1).trim();
            // [1, 2,3] gives ints 1, 2 and 3, and [] gives an empty array; any part that is not an
            // int, as in [a], keeps the whole text, brackets included, as a string.
            String[] parts = body.isEmpty() ? new String[0] : body.split(",");
            try {
                int[] values = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    values[i] = Integer.parseInt(parts[i].trim());
                }
                return new IntArrayTag(values);
            } catch (NumberFormatException e) {
                return new StringTag(this.value);
            }
        }
        String text = this.value;
        // The length check keeps a lone quote from counting as both its own start and end.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        text = text.replaceAll("\\\\\"", "\"");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Two backslashes become one, so a\\b reads a\b, while a lone backslash is kept as it
            // is.
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '\\') {
                builder.append('\\');
                i++;
            } else {
                builder.append(c);
            }
        }
        return new StringTag(builder.toString());
    }
}
