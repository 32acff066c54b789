package app.strings;

/**
 * How a score is shown: as a number, or as hearts.
 */
public enum DisplayMode2 {
    REGISTERED("integer"),
    HEARTS("hearts");

    // The type of the scores that average the players' health.
    public static final DisplayMode2 AVERAGE = HEARTS;

    private final String name;

    DisplayMode2(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    // The type with the name; a number where none has it.
    public static DisplayMode2 byName(String name) {
        for (DisplayMode2 mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return REGISTERED;
    }
}
