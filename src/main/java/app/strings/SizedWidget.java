/*
 * Wraps a WidgetProxy built with this widget as its owner and forwards queries and actions under
 * different names: getWidth reads originY, getSize originX, reset calls handleMouse, setFocus
 * calls scrollBy and setScale calls draw. The drawing, refresh and drag hooks are empty, and the
 * height bounds are fixed at zero.
 */
package app.strings;

public class SizedWidget {
    private final WidgetProxy delegate;

    public SizedWidget(int x, int y, int w, int h, int i) {
        delegate = new WidgetProxy(this, x, y, w, h, i);
    }

    public int getWidth() {
        return delegate.getOriginY();
    }

    public int getInnerHeight() {
        // Taken from the proxy's originX: integer division by a fixed divisor, which truncates
        // toward zero, then a fixed offset is added.
        return delegate.getOriginX() / (int) ((long) -1386458124 ^ -1386458122) + (int) ((long) -1826588670 ^ -1826588546);
    }

    public void reset() {
        delegate.handleMouse();
    }

    public void setFocus(int focus) {
        delegate.scrollBy(focus);
    }

    public void setScale(int baseX, int width, float scale) {
        delegate.draw(baseX, width, scale);
    }

    protected void drawFrame(int left, int top, int width, int height, RenderFacade renderer, int color, int shadow) {
    }

    public void drawRect(int left, int top, int width, int height, int color, int shadow) {
        // Passes RenderFacade.INSTANCE, so subclasses draw by overriding drawFrame.
        drawFrame(left, top, width, height, RenderFacade.INSTANCE, color, shadow);
    }

    public void refresh() {
    }

    public boolean isHoverable(int mouseX) {
        // The XOR of equal values is zero, so this always returns false.
        return (int) ((long) 1311640695 ^ 1311640695) != 0;
    }

    protected void drawBorder(int padding, int margin, int padRight, int marginRight) {
    }

    public void handleDrag(int hPadding, boolean up, int vPadding, int vertical) {
    }

    public int getColorIndex() {
        return delegate.getScrollAmount();
    }

    public int getDepth() {
        // Reads the proxy's pixel height, not a fixed depth.
        return delegate.getHeightPx();
    }

    public int getMaxHeight() {
        // Both bounds below are XORs of equal values and always return zero.
        return (int) ((long) -2056783179 ^ -2056783179);
    }

    public int getMinHeight() {
        return (int) ((long) -1459143877 ^ -1459143877);
    }

    public int getSize() {
        return delegate.getOriginX();
    }
}
