/*
 * Adapts the inherited scrolling list to a Widget3 delegate, which supplies content height, slot
 * count, selection, header, highlight and slot drawing. This class keeps the slot loop and its
 * geometry. After the inherited mouse handling runs, the current scroll position may be reported
 * to the delegate.
 */
package app.strings;

import org.lwjgl.input.Mouse;

public class ScrollableList extends ScrollList
{
    public ScrollableList(Widget3 delegate, int width, int height, int top, int bottom, int slotHeight)
    {
        super(GameClient.getMinecraft(), width, height, top, bottom, slotHeight);
        this.delegate = delegate;
    }

    @Override
    protected int getContentHeight()
    {
        return delegate.getDepth();
    }

    @Override
    protected void drawSlot(int entryID, boolean selected, int insideLeft, int yPos)
    {
        delegate.handleScroll(entryID, selected, insideLeft, yPos);
    }

    public void drawQuad(int esbs, int items, int index, RenderFacade quad)
    {
        delegate.drawBackground(esbs, items, index, quad);
    }

    @Override
    public void handleMouse()
    {
        super.handleMouse();

        // Only while scrolling is active and the event is a button press; the scroll amount is
        // truncated to int before it is passed on.
        if (scrollFactor > 0.0F && Mouse.getEventButtonState())
        {
            delegate.drawLabel(top, bottom, headerPadding, (int) scrollAmount, slotHeight);
        }
    }

    @Override
    protected boolean isSlotSelected(int slotIndex)
    {
        return delegate.isActive(slotIndex);
    }

    @Override
    protected int getSlotCount()
    {
        // The slot count comes from the delegate's getMaxWidth, and drawSlots reads it once per
        // pass.
        return delegate.getMaxWidth();
    }

    @Override
    protected void drawSlots(int size, int cornerWidth, int slotBuffer, int tessellatorIn)
    {
        int slotCount = getSlotCount();

        for (int i = 0; i < slotCount; ++i)
        {
            // With cornerWidth 10, slotHeight 20, headerPadding 4 and i 2, this gives j = 54 and k
            // = 16, leaving a 4 pixel gap between entries.
            int j = cornerWidth + i * slotHeight + headerPadding;
            int k = slotHeight - 4;

            // entries lying outside the visible area
            if (j > bottom || j + k < top)
            {
                // The highlight and content steps below still run for these entries.
                onSlotBound(i, size, j);
            }

            if (showSelectionBox && isSlotSelected(i))
            {
                drawQuad(width, j, k, RenderFacade.INSTANCE);
            }

            drawSlotContent(i, size, j, k, slotBuffer, tessellatorIn);
        }
    }

    @Override
    protected void drawSlotContent(int entryID, int insideLeft, int yPos, int entryHeight, int slotBuffer, int tessellatorIn)
    {
        delegate.drawRect(entryID, insideLeft, yPos, entryHeight, slotBuffer, tessellatorIn);
    }

    public int getWidth()
    {
        return width;
    }

    public int getOffsetX()
    {
        return mouseX;
    }

    public int getOffsetY()
    {
        return mouseY;
    }

    @Override
    protected void drawHeader() {
        delegate.reset();
    }

    @Override
    protected int getHalfWidth() {
        return delegate.getHeight();
    }
    
    private final Widget3 delegate;
}
