package app.strings;

/**
 * A part that is loaded into the client by name: it is set up once, and what it registers with the
 * client is its view.
 */
public abstract class Plugin {
    public void init() {
    }

    // What the client registers for this part; the part itself unless it has a view of its own.
    public Object getListView() {
        return this;
    }
}
