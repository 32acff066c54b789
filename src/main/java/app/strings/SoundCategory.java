package app.strings;

/**
 * The groups of sounds that have their own volume; the master volume scales them all.
 */
public enum SoundCategory {
    MASTER("master"),
    MUSIC("music"),
    AMBIENT("ambient"),
    WEATHER("weather"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player");

    private final String name;

    SoundCategory(String name) {
        this.name = name;
    }

    public int getId() {
        return this.ordinal();
    }

    public String getName() {
        return this.name;
    }

    // The category with the name that sound lists give it, or null when none has it.
    public static SoundCategory fromName(String name) {
        for (SoundCategory category : values()) {
            if (category.name.equals(name)) {
                return category;
            }
        }
        return null;
    }
}
