package app.strings;

/**
 * How rare an item is, which sets the colour of its name: common, uncommon or rare.
 */
public enum Outcome {
    COMMON(ChatFormat.WHITE),
    PASS(ChatFormat.YELLOW),
    SPECIAL(ChatFormat.AQUA);

    public final ChatFormat color;

    Outcome(ChatFormat color) {
        this.color = color;
    }
}
