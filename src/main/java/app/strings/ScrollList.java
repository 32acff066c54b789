package app.strings;

import org.lwjgl.input.Mouse;

/**
 * A list of slots between a top and a bottom edge that scrolls with the mouse wheel or by dragging
 * its bar. The lists say what their slots hold, how to draw one and what a click on one does.
 */
public class ScrollList {
    protected final GameClient client;
    public int width;
    public int height;
    public int top;
    public int bottom;
    public int left;
    public int right;
    public final int slotHeight;
    // Room above the first slot, where a header is drawn.
    public int headerPadding;
    public boolean hasHeader;
    public float scrollAmount;
    // How far the list moves for each pixel that the bar is dragged, while it is dragged.
    public float scrollFactor;
    public boolean showSelectionBox = true;
    public int mouseX;
    public int mouseY;
    private int scrollUpButton = -1;
    private int scrollDownButton = -1;
    private float initialClickY = -2.0F;
    private int selectedSlot = -1;
    private long lastClicked;
    // Whether the list takes mouse input; a list whose row took a click waits for its next layout.
    private boolean enabled = true;

    public ScrollList(GameClient client, int width, int height, int top, int bottom, int slotHeight) {
        this.client = client;
        this.width = width;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
        this.slotHeight = slotHeight;
        this.left = 0;
        this.right = width;
    }

    // ---- what the lists give ----

    protected int getSlotCount() {
        return 0;
    }

    protected boolean isSlotSelected(int slot) {
        return false;
    }

    // A slot was clicked; the flag tells a second click on the same slot.
    protected void drawSlot(int slot, boolean doubleClick, int mouseX, int mouseY) {
    }

    // Draws the slot's content at the given place.
    protected void drawSlotContent(int slot, int x, int y, int height, int mouseX, int mouseY) {
    }

    // Draws what is behind the list.
    protected void drawHeader() {
    }

    protected void onSlotBound(int slot, int x, int y) {
    }

    // The header was clicked at the given point inside the list.
    protected void onEmptyClick(int mouseX, int mouseY) {
    }

    protected void onMouseClick(int mouseX, int mouseY) {
    }

    // Draws the header above the first slot; the lists draw straight to the screen, with no buffer.
    protected void drawOverlay(int x, int y, Tessellator buffer) {
    }

    protected int getContentHeight() {
        return this.getSlotCount() * this.slotHeight + this.headerPadding;
    }

    // Half the width of the slots.
    protected int getHalfWidth() {
        return 110;
    }

    // ---- layout ----

    public void setPadding(int left, int headerPadding) {
        this.left = left;
        this.right = left + this.width;
        this.headerPadding = headerPadding;
        this.hasHeader = headerPadding > 0;
    }

    public void setBounds(int width, int height, int top, int bottom) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.bottom = bottom;
        this.left = 0;
        this.right = width;
    }

    public void setHeader(boolean hasHeader, int headerPadding) {
        this.hasHeader = hasHeader;
        this.headerPadding = hasHeader ? headerPadding : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Reads its rows anew; a list whose rows change while it is shown overrides it.
    public void refresh() {
    }

    // Whether the selected slot is drawn in a box.
    public void setHighlightEnabled(boolean enabled) {
        this.showSelectionBox = enabled;
    }

    // The ids of the screen's buttons that scroll the list up and down.
    public void setOrigin(int scrollUpButton, int scrollDownButton) {
        this.scrollUpButton = scrollUpButton;
        this.scrollDownButton = scrollDownButton;
    }

    // A button of the screen was pressed; the scroll buttons move the list.
    public void onScrollbarMoved(Element button) {
        if (button.layer == this.scrollUpButton) {
            this.scrollBy(-this.slotHeight * 2 / 3);
        }
        else if (button.layer == this.scrollDownButton) {
            this.scrollBy(this.slotHeight * 2 / 3);
        }
    }

    public int getScrollAmount() {
        return (int) this.scrollAmount;
    }

    public int getScrollBarWidth() {
        return this.getHalfWidth() * 2;
    }

    protected int getScrollBarX() {
        return this.width / 2 + 124;
    }

    public boolean isSlotVisible(int y) {
        return y >= this.top && y <= this.bottom;
    }

    // The slot under the point, or -1.
    public int getSlotAt(int x, int y) {
        int slotLeft = this.left + this.width / 2 - this.getHalfWidth();
        int slotRight = this.left + this.width / 2 + this.getHalfWidth();
        int offset = y - this.top - this.headerPadding + (int) this.scrollAmount - 4;
        int slot = offset / this.slotHeight;
        return x < this.getScrollBarX() && x >= slotLeft && x <= slotRight && slot >= 0 && offset >= 0
                && slot < this.getSlotCount() ? slot : -1;
    }

    private int getMaxScroll() {
        return Math.max(0, this.getContentHeight() - (this.bottom - this.top - 4));
    }

    private void clampScroll() {
        this.scrollAmount = MathHelper.clampFloat(this.scrollAmount, 0.0F, this.getMaxScroll());
    }

    public void scrollBy(int amount) {
        this.scrollAmount += amount;
        this.clampScroll();
        this.initialClickY = -2.0F;
    }

    // ---- input and drawing ----

    // Follows the mouse wheel.
    public void handleMouse() {
        if (this.enabled && this.isMouseYWithinSlotBounds(this.mouseY)) {
            int wheel = Mouse.getEventDWheel();
            if (wheel != 0) {
                this.scrollAmount += (wheel > 0 ? -1 : 1) * this.slotHeight / 2;
                this.clampScroll();
            }
        }
    }

    private boolean isMouseYWithinSlotBounds(int y) {
        return y >= this.top && y <= this.bottom && this.mouseX >= this.left && this.mouseX <= this.right;
    }

    private void handleDrag(int mouseX, int mouseY) {
        if (!this.enabled) {
            return;
        }
        if (!Mouse.isButtonDown(0)) {
            this.initialClickY = -1.0F;
            return;
        }
        if (this.initialClickY == -1.0F) {
            if (!this.isMouseYWithinSlotBounds(mouseY)) {
                this.initialClickY = -2.0F;
                return;
            }
            int slot = this.getSlotAt(mouseX, mouseY);
            int center = this.left + this.width / 2;
            if (slot != -1) {
                boolean doubleClick = slot == this.selectedSlot && GameClient.getSystemTime() - this.lastClicked < 250L;
                this.drawSlot(slot, doubleClick, mouseX, mouseY);
                this.selectedSlot = slot;
                this.lastClicked = GameClient.getSystemTime();
            }
            else if (mouseX >= center - this.getHalfWidth() && mouseX <= center + this.getHalfWidth()) {
                int headerY = mouseY - this.top + (int) this.scrollAmount - 4;
                if (headerY < this.headerPadding) {
                    this.onEmptyClick(mouseX - center + this.getHalfWidth(), headerY);
                }
                else {
                    this.onMouseClick(mouseX, mouseY);
                }
            }
            if (mouseX >= this.getScrollBarX() && mouseX <= this.getScrollBarX() + 6) {
                int maxScroll = Math.max(1, this.getMaxScroll());
                int view = this.bottom - this.top;
                int barHeight = MathHelper.clamp(view * view / Math.max(1, this.getContentHeight()), 32, view - 8);
                this.scrollFactor = -(float) maxScroll / Math.max(1, view - barHeight);
            }
            else {
                this.scrollFactor = 1.0F;
            }
            this.initialClickY = mouseY;
        }
        else if (this.initialClickY >= 0.0F) {
            this.scrollAmount -= (mouseY - this.initialClickY) * this.scrollFactor;
            this.initialClickY = mouseY;
        }
    }

    public void draw(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.drawHeader();
        this.handleDrag(mouseX, mouseY);
        this.clampScroll();
        int x = this.left + this.width / 2 - this.getHalfWidth() + 2;
        int y = this.top + 4 - (int) this.scrollAmount;
        DrawHelper.drawRect(this.left, this.top, this.right, this.bottom, 0x80000000);
        if (this.hasHeader) {
            this.drawOverlay(x, y, null);
        }
        this.drawSlots(x, y, mouseX, mouseY);
        int maxScroll = this.getMaxScroll();
        if (maxScroll > 0) {
            int view = this.bottom - this.top;
            int barHeight = MathHelper.clamp(view * view / Math.max(1, this.getContentHeight()), 32, view - 8);
            int barTop = (int) this.scrollAmount * (view - barHeight) / maxScroll + this.top;
            int barX = this.getScrollBarX();
            DrawHelper.drawRect(barX, this.top, barX + 6, this.bottom, 0xFF000000);
            DrawHelper.drawRect(barX, barTop, barX + 6, barTop + barHeight, 0xFF808080);
        }
    }

    protected void drawSlots(int x, int y, int mouseX, int mouseY) {
        int count = this.getSlotCount();
        for (int slot = 0; slot < count; ++slot) {
            int slotTop = y + slot * this.slotHeight + this.headerPadding;
            int contentHeight = this.slotHeight - 4;
            if (slotTop > this.bottom || slotTop + contentHeight < this.top) {
                this.onSlotBound(slot, x, slotTop);
                continue;
            }
            if (this.showSelectionBox && this.isSlotSelected(slot)) {
                int boxLeft = this.left + this.width / 2 - this.getHalfWidth();
                int boxRight = this.left + this.width / 2 + this.getHalfWidth();
                DrawHelper.drawRect(boxLeft, slotTop - 2, boxRight, slotTop + contentHeight + 2, 0xFF808080);
                DrawHelper.drawRect(boxLeft + 1, slotTop - 1, boxRight - 1, slotTop + contentHeight + 1, 0xFF000000);
            }
            this.drawSlotContent(slot, x, slotTop, contentHeight, mouseX, mouseY);
        }
    }
}
