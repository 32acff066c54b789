package app.strings;

/**
 * A button of an option screen; one that stands for an option carries it.
 */
public class Button extends Element {
    private final Context2.Option slot;

    public Button(int id, int x, int y, String text) {
        this(id, x, y, null, text);
    }

    public Button(int id, int x, int y, Context2.Option slot, String text) {
        super(id, x, y, 150, 20, text);
        this.slot = slot;
    }

    public Context2.Option getSlot() {
        return this.slot;
    }
}
