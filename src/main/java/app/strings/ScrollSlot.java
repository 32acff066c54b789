package app.strings;

/**
 * Another page of the video settings (Painter), whose options are not in the code either.
 */
public class ScrollSlot extends ItemListPanel {
    public ScrollSlot(Screen parent, Context2 options) {
        super(parent, options);
    }
}
