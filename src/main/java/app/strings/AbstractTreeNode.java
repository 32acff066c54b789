/*
 * Routes a scrolling list's clicks, per-slot callbacks and drawing to TreeEntry objects that
 * subclasses supply through getEntry. hitTest and paintEntries compute the same slot origin and
 * pass the mouse offset from it. hitTest calls setEnabled(false) on a hit, and paintEntries calls
 * setEnabled(true) after laying out every entry.
 */
package app.strings;

public abstract class AbstractTreeNode extends ScrollList {

    public boolean hitTest(int x, int y, int button) {
        if(!isSlotVisible(y)) {
            return false;
        } else {
            int slot = this.getSlotAt(x, y);

            if(slot < 0) {
                return false;
            } else {
                // The slot origin is the horizontal centre minus half the scroll bar width plus 2,
                // and the top plus 4 minus the scroll plus the rows above. For example, left 0,
                // width 200 and bar 6 give 99.
                int slotX = this.left + this.width / 2 - this.getScrollBarWidth() / 2 + 2;
                int slotY = this.top + 4 - this.getScrollAmount() + slot * this.slotHeight + this.headerPadding;
                int dx = x - slotX;
                int dy = y - slotY;
                // dx and dy are relative to the slot origin, while x and y stay absolute.
                if(this.getEntry(slot).contains(slot, x, y, button, dx, dy)) {
                    this.setEnabled(false);
                    return true;
                } else {
                    return  false;
                }
            }
        }
    }

    public AbstractTreeNode(GameClient minecraft2, int x, int y, int width, int height, int slotHeightArg) {
        super(minecraft2, x, y, width, height, slotHeightArg);
    }

    @Override
    protected void drawHeader() { }

    public boolean paintEntries(int mouseX, int mouseY, int button) {

        // Visits every slot, not only visible ones, and the method always returns false.
        for(int slot = 0; slot < this.getSlotCount(); ++slot) {
            int slotX = this.left + this.width / 2 - this.getScrollBarWidth() / 2 + 2;
            int slotY = this.top + 4 - this.getScrollAmount() + slot * this.slotHeight + this.headerPadding;
            int dx = mouseX - slotX;
            int dy = mouseY - slotY;

            final TreeEntry entry = this.getEntry(slot);
            entry.layout(slot, mouseX, mouseY, button, dx, dy);
        }

        this.setEnabled(true);
        return false;
    }

    public abstract TreeEntry getEntry(int slot);

    @Override
    protected boolean isSlotSelected(int slot) {
        return false;
    }

    @Override
    protected void onSlotBound(int slot, int x, int y) {
        getEntry(slot).tick(slot, x, y);
    }

    @Override
    protected void drawSlot(int slot, boolean hovered, int x, int y) {
    }

    @Override
    protected void drawSlotContent(int slot, int dx, int dy, int slotToRight, int mouseX, int mouseY) {

        // Draw the content for the slot
        getEntry(slot).draw(slot, dx, dy, getScrollBarWidth(), slotToRight, mouseX, mouseY, getSlotAt(mouseX, mouseY) == slot);
    }
}
