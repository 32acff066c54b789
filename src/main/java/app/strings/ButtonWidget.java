/*
 * Wraps an ItemGrid that is built in the constructor with this widget as its owner. Size queries
 * and the reset, focus, scale and color-index calls go to that grid, while the drawing, click and
 * drag hooks have empty bodies for subclasses to fill. The getters map to differently named grid
 * values: getWidth reads the grid's left and getSize its bottom.
 */
package app.strings;

public class ButtonWidget {
    private final ItemGrid delegate;

    public ButtonWidget(int x, int width, int height, int id, int padding) {
        // The delegate field stays null until the grid's constructor returns, so any call back
        // into this widget during that constructor would find no grid.
        delegate = new ItemGrid(this, x, width, height, id, padding);
    }

    public void onClick() {
    }

    public int getWidth() {
        return delegate.getLeft();
    }

    public int getInnerHeight() {
        // Derived from the grid's bottom: integer division by a fixed divisor, which truncates
        // toward zero, then a fixed offset is added.
        return delegate.getBottom() / (int) ((long) 1178511539 ^ 1178511537) + (int) ((long) 225576561 ^ 225576461);
    }

    public int getSize() {
        return delegate.getBottom();
    }

    public void reset() {
        delegate.reset();
    }

    public void setFocus(int focus) {
        delegate.setFocus(focus);
    }

    public int getColorIndex() {
        return delegate.getColorIndex();
    }

    public void setScale(int padding, int margin, float scale) {
        delegate.setScale(padding, margin, scale);
    }

    protected void drawFrame(int padding, int margin, int padright, int marginRight, RenderFacade facade, int color, int shadow) {
    }

    public void drawRect(int padding, int margin, int padright, int marginRight, int color, int shadow) {
        // Supplies the shared RenderFacade.INSTANCE, so subclasses draw by overriding drawFrame
        // rather than this method.
        drawFrame(padding, margin, padright, marginRight, RenderFacade.INSTANCE, color, shadow);
    }

    protected void drawBorder(int hPadding, int vPadding, int padRight, int padBottom) {
    }

    public void handleDrag(int padding, boolean left, int hPadding, int vPadding) {
    }

    public int getDepth() {
        // Both XOR operands are equal, so the depth is always zero.
        return (int) ((long) 2083231108 ^ 2083231108);
    }

    public int getMinHeight() {
        return (int) ((long) 1885400614 ^ 1885400614);
    }

    public int getMaxWidth() {
        return delegate.getWidth();
    }

    public boolean isHoverable(int hoverX) {
        // The XOR of equal values is zero, so this always returns false whatever hoverX is.
        return (int) ((long) -1973110485 ^ -1973110485) != 0;
    }
}
