package app.strings;

import java.util.Map;
import java.util.regex.Pattern;

import com.google.common.collect.Maps;

/**
 * The colour and style codes of chat text: each is written as the section sign and one character.
 * Beside the codes stand the names that the screens and commands give the colours they use.
 */
public enum ChatFormat {
    BLACK('0', 0),
    DARK_BLUE('1', 1),
    DARK_GREEN('2', 2),
    DARK_AQUA('3', 3),
    DARK_RED('4', 4),
    DARK_PURPLE('5', 5),
    GOLD('6', 6),
    GRAY('7', 7),
    DARK_GRAY('8', 8),
    BLUE('9', 9),
    GREEN('a', 10),
    AQUA('b', 11),
    RED('c', 12),
    LIGHT_PURPLE('d', 13),
    YELLOW('e', 14),
    WHITE('f', 15),
    OBFUSCATED('k', -1),
    BOLD('l', -1),
    STRIKETHROUGH('m', -1),
    UNDERLINE('n', -1),
    ITALIC('o', -1),
    RESET('r', -1);

    public static final ChatFormat HIGHLIGHT = YELLOW;
    public static final ChatFormat highlight = WHITE;
    public static final ChatFormat highlightColor = GRAY;
    public static final ChatFormat MUTED = GRAY;
    public static final ChatFormat muted = GRAY;
    public static final ChatFormat ERROR = RED;
    public static final ChatFormat TITLE = DARK_GREEN;
    public static final ChatFormat NOTICE = GRAY;
    public static final ChatFormat primary = YELLOW;
    public static final ChatFormat primaryColor = YELLOW;
    public static final ChatFormat secondary = BOLD;
    public static final ChatFormat secondaryColor = BOLD;
    public static final ChatFormat prefix = GRAY;
    public static final ChatFormat PREFIX = GRAY;
    public static final ChatFormat SEPARATOR = RESET;
    public static final ChatFormat NONE = RESET;
    public static final ChatFormat DEFAULT_FORMAT = RESET;
    public static final ChatFormat VISIBLE_FORMAT = WHITE;
    public static final ChatFormat HIDDEN_FORMAT = DARK_GRAY;
    public static final ChatFormat MODERATOR_COLOR = DARK_GREEN;
    public static final ChatFormat ADMIN_COLOR = DARK_RED;
    public static final ChatFormat BANNED_COLOR = GRAY;
    /** The style codes, under the names of the style fields that switch them on. */
    public static final ChatFormat VISIBLE = BOLD;
    public static final ChatFormat COMPACT = ITALIC;
    public static final ChatFormat FLAT = UNDERLINE;
    public static final ChatFormat HIDDEN = STRIKETHROUGH;
    public static final ChatFormat STICKY = OBFUSCATED;

    private static final Pattern CODE_PATTERN = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private static final Map<String, ChatFormat> BY_NAME = Maps.newHashMap();

    static {
        for (ChatFormat format : values()) {
            BY_NAME.put(format.name().toLowerCase().replaceAll("[^a-z]", ""), format);
        }
    }

    private final char code;
    private final int colorIndex;
    private final String text;

    ChatFormat(char code, int colorIndex) {
        this.code = code;
        this.colorIndex = colorIndex;
        this.text = "\u00a7" + code;
    }

    public char getCode() {
        return this.code;
    }

    public int getIndex() {
        return this.colorIndex;
    }

    public boolean isColor() {
        return this.colorIndex >= 0;
    }

    public boolean isFancyStyling() {
        return this.colorIndex < 0 && this != RESET;
    }

    public String getFriendlyName() {
        return this.name().toLowerCase();
    }

    @Override
    public String toString() {
        return this.text;
    }

    /** The text without its colour and style codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : CODE_PATTERN.matcher(text).replaceAll("");
    }

    public static String strip(String text) {
        return stripFormatting(text);
    }

    public static String stripMatches(String text) {
        return stripFormatting(text);
    }

    /** The format of the given name, in any case and with or without underscores; null if none. */
    public static ChatFormat fromName(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase().replaceAll("[^a-z]", ""));
    }

    /** The colour of the given index (0 to 15), RESET for -1, null otherwise. */
    public static ChatFormat fromIndex(int index) {
        if (index < 0) {
            return RESET;
        }
        for (ChatFormat format : values()) {
            if (format.colorIndex == index) {
                return format;
            }
        }
        return null;
    }
}
