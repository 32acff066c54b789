/*
 * Wraps a TextField built with the shared client's font renderer. Each method forwards one call to
 * it, mostly under the same name; moveCursor goes to handleMouseClick.
 */
package app.strings;

public class TextField2 {
    private final TextField delegate;

    public TextField2(int x, int y, int width, int height, int id) {
        // The font renderer is passed second, between x and y, and is read from
        // GameClient.getInstance() at construction time.
        delegate = new TextField(x, GameClient.getInstance().fontRenderer, y, width, height, id);
    }

    public void setText(String text) {
        delegate.setText(text);
    }

    public void typeChar(char chr, int kc) {
        delegate.typeChar(chr, kc);
    }

    public void clear() {
        delegate.clear();
    }

    public void moveCursor(int start, int end, int selection) {
        // The three ints are passed unchanged as the field's mouse-click arguments.
        delegate.handleMouseClick(start, end, selection);
    }

    public boolean isFocused() {
        return delegate.isFocused();
    }

    public void setMaxLength(int length) {
        delegate.setMaxLength(length);
    }

    public void deselect() {
        delegate.deselect();
    }

    public String getText() {
        return delegate.getText();
    }

    public void setEditable(boolean isEditable) {
        delegate.setEditable(isEditable);
    }

    public void setFocused(boolean focused) {
        delegate.setFocused(focused);
    }
}
