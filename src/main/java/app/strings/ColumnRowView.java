/*
 * Lists each entry in Registry.blockEntries as a 10-pixel row of a ScrollList, drawing the unit's
 * derived text on the left and its decorated sort key right-aligned beside it, grey or white by
 * row parity. Rows cannot be selected or highlighted, and each header draw asks the owning screen
 * to refresh.
 */
package app.strings;

class ColumnRowView extends ScrollList {
    final SettingsScreen owner;

    @Override
    protected boolean isSlotSelected(int slot) {
        return false;
    }

    @Override
    protected void drawSlot(int slot, boolean selected, int x, int z) {
    }

    @Override
    protected void drawSlotContent(int slot, int x, int y, int width, int height, int mouseX) {
        Unit node = (Unit) Registry.blockEntries.get(slot);
        // Odd rows are drawn grey, even rows white
        owner.drawText(SettingsScreen.nameRendererOf(owner), node.derive().getText(), x + 2, y + 1, slot % 2 != 0 ? 0x909090 : 0xFFFFFF);
        String label = node.decorate(SettingsScreen.resourcesOf(owner).sortKey(node));
        // The label's right edge sits at x + 215 whatever its length, so a label 30 pixels wide
        // starts at x + 185.
        owner.drawText(SettingsScreen.valueRendererOf(owner), label, x + 2 + 213 - SettingsScreen.widthRendererOf(owner).getStringWidth(label), y + 1, slot % 2 != 0 ? 0x909090 : 0xFFFFFF);
    }

    @Override
    protected void drawHeader() {
        owner.refresh();
    }

    @Override
    protected int getSlotCount() {
        return Registry.blockEntries.size();
    }

    @Override
    protected int getContentHeight() {
        return this.getSlotCount() * 10;
    }

    public ColumnRowView(SettingsScreen owner, GameClient client) {
        // The list spans from y 32 down to 64 pixels above the screen bottom, with 10-pixel slots
        // matching the factor in getContentHeight.
        super(client, owner.width, owner.height, 32, owner.height - 64, 10);
        this.owner = owner;
        this.setHighlightEnabled(false);
    }
}
