/*
 * Wraps a ScrollableList built with this widget as its owner. Geometry getters map to differently
 * named list values: getWidth reads offsetX, getHeight reads width and getX reads offsetY.
 * setFocus scrolls the list, and setScale draws it. The drawing and scroll hooks are empty, and
 * depth, max width and activity are fixed.
 */
package app.strings;

public class Widget3 {
    private final ScrollableList delegate;

    public Widget3(int x, int y, int w, int h, int id) {
        // The list receives this widget before the delegate field is assigned, so the field is
        // still null during the list's constructor.
        delegate = new ScrollableList(this, x, y, w, h, id);
    }

    public void reset() {
        delegate.handleMouse();
    }

    public void refresh() {
    }

    public int getWidth() {
        return delegate.getOffsetX();
    }

    public int getHeight() {
        return delegate.getWidth();
    }

    public int getInnerHeight() {
        // Taken from the list's width: integer division by a fixed divisor, which truncates toward
        // zero, plus a fixed offset.
        return delegate.getWidth() / (int) ((long) -1354081832 ^ -1354081830) + (int) ((long) -1563554786 ^ -1563554718);
    }

    public void setFocus(int focus) {
        delegate.scrollBy(focus);
    }

    public void setScale(int offset, int length, float scale) {
        delegate.draw(offset, length, scale);
    }

    // Where the list's left edge lies; the right one follows at its width.
    public void setAlpha(int alpha) {
        // Passes the list's current headerPadding back unchanged, so only the first value moves.
        delegate.setPadding(alpha, delegate.headerPadding);
    }

    protected void drawFrame(int font, int width, int name, int unused, RenderFacade renderer, int color, int texture) {
    }

    public void drawRect(int font, int width, int name, int unused, int color, int texture) {
        // Passes RenderFacade.INSTANCE, so subclasses override drawFrame to draw.
        drawFrame(font, width, name, unused, RenderFacade.INSTANCE, color, texture);
    }

    public void drawBackground(int width, int entryWidth, int name, RenderFacade renderer) {
    }

    public void drawLabel(int entryWidth, int slotHeight, int entryAmount, int count, int name) {
    }

    public void drawIcon(int slotWidth, int x, int slotHeight, float alpha, int trickOrTreat) {
    }

    protected void drawBorder(int x, int y, int width, int height) {
    }

    public void handleScroll(int name, boolean face, int X, int y) {
    }

    public int getDepth() {
        // The XOR of equal values makes the depth, and getMaxWidth below, always zero.
        return (int) ((long) -569746381 ^ -569746381);
    }

    public int getX() {
        return delegate.getOffsetY();
    }

    public int getMaxWidth() {
        return (int) ((long) -2072508995 ^ -2072508995);
    }

    public int getColor() {
        // Returns the list's scroll amount as the color.
        return delegate.getScrollAmount();
    }

    public boolean isActive(int name) {
        // The XOR of equal values is zero, so this always returns false for any name.
        return (int) ((long) -2057658930 ^ -2057658930) != 0;
    }
}
