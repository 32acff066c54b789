package app.strings;

/**
 * A piece of module state that is kept in a file of its own (a NamedTask): it reads itself from the
 * session's file and writes itself back when it changes.
 */
public abstract class Resource extends NamedTask {
    protected Resource(String name) {
        super(name);
    }

    /** Saves the state after a setting changed. */
    public void refresh() {
        this.update();
    }
}
