/*
 * A ScrollList whose slot count, selection, slot drawing, header and content size are all
 * forwarded to one SizedWidget panel. The list therefore keeps the scrolling state while the panel
 * supplies the content. The constructor binds the list to GameClient.getInstance() and passes the
 * size and position arguments to ScrollList unchanged.
 */
package app.strings;

public class WidgetProxy extends ScrollList {
    public static boolean guard;
    private final SizedWidget panel;

    @Override
    protected boolean isSlotSelected(int index) {
        return panel.isHoverable(index);
    }

    @Override
    protected int getSlotCount() {
        return panel.getMaxHeight();
    }

    @Override
    protected void drawSlot(int index, boolean selected, int x, int y) {
        panel.handleDrag(index, selected, x, y);
    }

    @Override
    protected void drawHeader() {
        panel.reset();
    }

    @Override
    protected int getHalfWidth() {
        // getHalfWidth is answered with the panel's getInnerHeight.
        return panel.getInnerHeight();
    }

    @Override
    protected void drawSlotContent(int x1, int y1, int x2, int y2, int a, int b) {
        // All six coordinates and values pass through to the panel unchanged.
        panel.drawRect(x1, y1, x2, y2, a, b);
    }

    @Override
    protected int getContentHeight() {
        return panel.getMinHeight();
    }

    /**
     * These three getters return the inherited width, mouseX and mouseY fields, in that order.
     */
    public int getOriginX() {
        return this.width;
    }

    public int getOriginY() {
        return this.mouseX;
    }

    public int getHeightPx() {
        return this.mouseY;
    }

    public WidgetProxy(SizedWidget panel, int viewWidth, int viewHeight, int top, int startY, int width) {
        super(GameClient.getInstance(), viewWidth, viewHeight, top, startY, width);
        this.panel = panel;
    }
}
