package app.strings;

/**
 * A piece of module state that is kept in a file of its own: it reads itself from the session's file
 * and writes itself back when it changes.
 */
public abstract class Resource {
    private final String name;

    protected Resource(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /** Reads the saved state through the session. */
    public abstract void interact(SyncSession session);

    /** Writes the current state back. */
    public abstract void update();

    /** Saves the state after a setting changed. */
    public void refresh() {
        this.update();
    }
}
