package app.strings;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.lwjgl.input.Keyboard;

/**
 * A screen over a container: its background, the stacks in its slots and what it writes on top, and
 * clicks on the slots passed on to the container.
 */
public abstract class AbstractSlotScreen extends Screen {
    // The background of the player's inventory, with the icons of the effects.
    protected static final ResourceIdentifier inventoryTexture = new ResourceIdentifier("textures/gui/inventory.png");
    public final Container container;
    protected int xSize = 176;
    protected int ySize = 166;
    protected int guiLeft;
    protected int guiTop;
    // Whether the keys still move the player while the screen is open.
    protected boolean paused;
    // The slots that a drag spreads the carried stack over.
    protected final Set dragSlots = new HashSet();
    protected Slot2 hoveredSlot;

    public AbstractSlotScreen(Container container) {
        this.container = container;
    }

    @Override
    public void initGui() {
        this.guiLeft = (this.width - this.xSize) / 2;
        this.guiTop = (this.height - this.ySize) / 2;
        super.initGui();
    }

    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) {
    }

    protected void drawForeground(int mouseX, int mouseY) {
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawContainerBackground(partialTicks, mouseX, mouseY);
        super.drawScreen(mouseX, mouseY, partialTicks);
        this.hoveredSlot = null;
        for (Object object : this.container.slots) {
            Slot2 slot = (Slot2) object;
            int x = this.guiLeft + slot.xPos;
            int y = this.guiTop + slot.yPos;
            if (slot.getStack() != null) {
                this.itemRenderer.renderEntity(slot.getStack(), x, y);
            }
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                drawRect(x, y, x + 16, y + 16, 0x80FFFFFF);
                this.hoveredSlot = slot;
            }
        }
        this.drawForeground(mouseX - this.guiLeft, mouseY - this.guiTop);
        if (this.hoveredSlot != null && this.hoveredSlot.getStack() != null) {
            this.buildTooltip(this.hoveredSlot.getStack(), mouseX, mouseY);
        }
    }

    // The tooltip of the stack under the mouse.
    protected void buildTooltip(ItemStack stack, int x, int y) {
        this.drawTooltip(stack, x, y);
    }

    public void drawTexturedRect(float x, float y, int textureX, int textureY, int width, int height) {
        this.drawTexturedQuad(x, y, textureX, textureY, width, height);
    }

    // Whether the point lies in the rectangle, given relative to the container's corner.
    protected boolean isPointInRegion(int left, int top, int width, int height, int pointX, int pointY) {
        pointX -= this.guiLeft;
        pointY -= this.guiTop;
        return pointX >= left - 1 && pointX < left + width + 1 && pointY >= top - 1 && pointY < top + height + 1;
    }

    // The slot under the point, or null.
    protected Slot2 getSlotAt(int mouseX, int mouseY) {
        for (Object object : this.container.slots) {
            Slot2 slot = (Slot2) object;
            int x = this.guiLeft + slot.xPos;
            int y = this.guiTop + slot.yPos;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                return slot;
            }
        }
        return null;
    }

    // A click on a slot picks up, puts down or swaps; shift moves the stack across.
    protected void handleInput(int mouseX, int mouseY, int mouseButton) throws IOException {
        Slot2 slot = this.getSlotAt(mouseX, mouseY);
        if (slot != null) {
            this.handleClick(slot, slot.slotNumber, mouseButton, isShiftKeyDown() ? 1 : 0);
        }
    }

    protected void handleClick(Slot2 slot, int slotId, int button, int clickType) {
        if (slot != null) {
            slotId = slot.slotNumber;
        }
        this.client.playerController.windowClick(this.container.windowId, slotId, button, clickType, this.client.player);
    }

    // A number key swaps the slot under the mouse with that slot of the hotbar.
    protected boolean checkFilterKey(int keyCode) {
        if (this.hoveredSlot != null && keyCode >= Keyboard.KEY_1 && keyCode <= Keyboard.KEY_9) {
            this.handleClick(this.hoveredSlot, this.hoveredSlot.slotNumber, keyCode - Keyboard.KEY_1, 2);
            return true;
        }
        return false;
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        super.mouseClicked(mouseX, mouseY, button);
        this.handleInput(mouseX, mouseY, button);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE || keyCode == Keyboard.KEY_E) {
            this.client.player.closeScreen();
            this.client.setScreen(null);
        }
        else {
            this.checkFilterKey(keyCode);
        }
    }

    @Override
    public boolean pausesGame() {
        return false;
    }
}
