package app.strings;

import java.util.List;

/**
 * A list of named things that a subclass fills in initialize().
 */
public abstract class Registry4 {
    private final List items;

    protected Registry4(List items) {
        this.items = items;
    }

    public abstract void initialize();

    public void add3(Object item) {
        this.items.add(item);
    }

    public List getItems() {
        return this.items;
    }
}
