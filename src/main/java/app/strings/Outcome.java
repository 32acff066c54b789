package app.strings;

/**
 * How rare an item is, which sets the colour of its name: common, uncommon, rare or epic.
 */
public enum Outcome {
    COMMON(ChatFormat.WHITE),
    PASS(ChatFormat.YELLOW),
    SPECIAL(ChatFormat.AQUA),
    EPIC(ChatFormat.LIGHT_PURPLE);

    public final ChatFormat color;

    Outcome(ChatFormat color) {
        this.color = color;
    }
}
