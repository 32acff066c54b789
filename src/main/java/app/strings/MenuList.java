/*
 * A list view that shows the owning screen's label and value lists as two white text columns, one
 * row per label. getSlotCount and drawSlotContent read the two lists at the same index, so the
 * screen must keep them the same length. Rows are never shown as selected.
 */
package app.strings;

class MenuList extends SlotList
{
    final MenuScreen2 owner;
    public static boolean assertionsDisabled;

    public MenuList(MenuScreen2 screen)
    {
        // Passes the screen's state builder and size to SlotList, along with 80, height minus 40
        // and a row size one pixel taller than the font's line height.
        super(screen.stateBuilder, screen.width, screen.height, 80, screen.height - 40, screen.fontRenderer.lineHeight + 1);
        owner = screen;
    }

    @Override
    protected int getSlotCount()
    {
        return MenuScreen2.getLabels(owner).size();
    }

    @Override
    protected boolean isSlotSelected(int index)
    {
        return false;
    }

    @Override
    protected int getHalfWidth()
    {
        return width - 10;
    }

    @Override
    protected void drawSlot(int index, boolean isFocused, int x, int y)
    {
    }

    @Override
    protected void drawHeader()
    {
    }

    @Override
    protected void drawSlotContent(int index, int x, int y, int intF, int i1, int i2)
    {
        // The label is drawn at x 10 and the value at x 230, both in white (0xffffff), at the
        // row's y.
        owner.fontRenderer.drawString((String)MenuScreen2.getLabels(owner).get(index), 10F, y, 0xffffff);
        owner.fontRenderer.drawString((String)MenuScreen2.getValues(owner).get(index), 230F, y, 0xffffff);
    }
}
