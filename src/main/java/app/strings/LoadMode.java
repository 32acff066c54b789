package app.strings;

/**
 * Where the sound of an entry comes from: a sound file of its own, or another named sound event.
 */
public enum LoadMode {
    DEFAULT("file"),
    EVENT("event");

    private final String name;

    LoadMode(String name) {
        this.name = name;
    }

    // The mode with the name, or null.
    public static LoadMode fromName(String name) {
        for (LoadMode mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return null;
    }
}
