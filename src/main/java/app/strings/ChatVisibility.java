package app.strings;

/**
 * Which chat a player is shown: all of it, only system messages, or none.
 */
public enum ChatVisibility {
    FULL(0),
    SYSTEM(1),
    HIDDEN(2);

    private final int id;

    ChatVisibility(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /** The visibility of the given id; an unknown id gives FULL. */
    public static ChatVisibility fromId(int id) {
        for (ChatVisibility visibility : values()) {
            if (visibility.id == id) {
                return visibility;
            }
        }
        return FULL;
    }
}
