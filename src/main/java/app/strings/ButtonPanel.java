/*
 * Adapts a GameScreen2 to the Screen lifecycle: each Screen callback is passed on to the owner.
 * The owner's Widget2s are tracked in items while their peers go in the inherited buttonList, and
 * addItem, removeItem and clearItems change both lists together. initGui clears both lists before
 * calling the owner's init, drawScreen works out the hovered index before the owner renders, and a
 * clicked peer is mapped back to its Widget2 before the owner hears of it.
 */
package app.strings;

import java.io.IOException;
import java.util.List;

import com.google.common.collect.Lists;

/**
 * The screen that stands for a GameScreen2: it passes its opening, ticks, drawing, input and closing to
 * that owner, and holds the owner's buttons (the peers of its Widget2s) with the drawing helpers it calls.
 */
public class ButtonPanel extends Screen {
    private final GameScreen2 owner;
    private final List<Widget2> items = Lists.newArrayList();
    public int selectedIndex;
    /**
     * -1 means no item is under the mouse; drawScreen resets and sets it on each frame.
     */
    public int hoverIndex = -1;

    public ButtonPanel(GameScreen2 owner) {
        this.owner = owner;
    }

    // ---- the owner's buttons ----

    public void addItem(Widget2 item) {
        this.items.add(item);
        // The peer goes into the inherited button list too, keeping the two lists in step.
        this.buttonList.add(item.getPeer());
    }

    public void removeItem(Widget2 item) {
        this.items.remove(item);
        this.buttonList.remove(item.getPeer());
    }

    public void clearItems() {
        this.items.clear();
        this.buttonList.clear();
    }

    // The owner's buttons, in the order they were added.
    public List collectIds() {
        // The live list is returned rather than a copy.
        return this.items;
    }

    public int getVisibleCount() {
        // Counts the items whose peer is visible; for example three items with one hidden give 2.
        int count = 0;
        for (Widget2 item : this.items) {
            if (item.getPeer().visible) {
                ++count;
            }
        }
        return count;
    }

    public void setSelected(int index) {
        this.selectedIndex = index;
    }

    // The screen's size and where its list of rows lies in it.
    public void setBounds(int width, int height, int itemHeight, int padding, int spacing, int sideMargin) {
        this.width = width;
        this.height = height;
    }

    // ---- drawing helpers ----

    public void drawText(String text, int x, int y, int color) {
        this.fontRenderer.drawStringWithShadow(text, x, y, color);
    }

    public void drawCenteredText(String text, int x, int y, int color) {
        // Centres by shifting left half the width, and integer division rounds an odd width down;
        // for example width 51 shifts by 25.
        this.fontRenderer.drawStringWithShadow(text, x - this.fontRenderer.getStringWidth(text) / 2, y, color);
    }

    public void drawTextShadow(String text, int x, int y, int color) {
        this.fontRenderer.drawStringWithShadow(text, x, y, color);
    }

    public int measureText(String text) {
        return this.fontRenderer.getStringWidth(text);
    }

    // The text broken into lines no wider than width.
    public List findItems(String text, int width) {
        return this.fontRenderer.splitIntoLines(text, width);
    }

    // A textured rectangle from the bound texture.
    public void onDrawBackground(float x, float y, int u, int v, int width, int height) {
        this.drawBox(x, y, u, v, width, height);
    }

    // ---- passed to the owner ----

    @Override
    public void setWorldAndResolution(GameClient client, int width, int height) {
        // The owner learns the client and size before the base screen does its own handling.
        this.owner.onContext(client, width, height);
        super.setWorldAndResolution(client, width, height);
    }

    @Override
    public void initGui() {
        // Items from an earlier init are dropped, so the owner's init can add them afresh without
        // doubles.
        this.clearItems();
        this.owner.init();
    }

    @Override
    public void updateScreen() {
        this.owner.tick();
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.hoverIndex = -1;
        // With overlapping buttons the last one hit wins, because later indices overwrite earlier
        // ones.
        for (int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).getPeer().hitTest(this.client, mouseX, mouseY)) {
                this.hoverIndex = i;
            }
        }
        this.owner.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        this.owner.keyPressed(typedChar, keyCode);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        // The base handling runs first, then the owner sees the same click.
        super.mouseClicked(mouseX, mouseY, button);
        this.owner.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void handleMouse(int mouseX, int mouseY, int button, long time) {
        // The argument order changes: the owner receives the button first.
        this.owner.onTimer(button, mouseX, mouseY, time);
    }

    @Override
    protected void handleMouseInput() throws IOException {
        super.handleMouseInput();
        this.owner.mouseEvent();
    }

    @Override
    protected void actionPerformed(Element element) throws IOException {
        for (Widget2 item : this.items) {
            // The clicked element is matched by identity to its item, so the owner receives the
            // Widget2 rather than the peer.
            if (item.getPeer() == element) {
                this.owner.buttonClicked(item);
            }
        }
    }

    @Override
    public void confirmClicked(boolean result, int id) {
        this.owner.confirmResult(result, id);
    }

    @Override
    public void onGuiClosed() {
        this.owner.removed();
    }
}
