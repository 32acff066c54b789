package app.strings;

/**
 * Painter's animations page until Painter opens OptionsPanel (the page with the All ON / All OFF
 * buttons) in its place; then this class goes.
 */
public class ItemListPanel extends ScrollSlot {
    public ItemListPanel(Screen parent, Context2 options) {
        super(parent, options);
    }
}
