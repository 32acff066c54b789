package app.strings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen of the client's modules: a tab for each category, and in the open tab a row for each
 * module with its key binding and settings.
 */
public class MenuPanel extends Screen {
    public static final Color themeColor = new Color(0, 127, 172);
    private static MenuPanel instance;

    public ItemCategory selectedKind = ItemCategory.COMBAT;
    public Feature selectedFeature;
    // The settings screen of the selected module, while one is open.
    public Screen screen;
    // How far down the rows of the open tab reach.
    public int maxCount = 400;
    private final List<ElementGroup> groups = new ArrayList<>();

    public static MenuPanel getInstance() {
        if (instance == null) {
            instance = new MenuPanel();
        }
        return instance;
    }

    // Fills the rectangle and hands it back for hit tests.
    public static Bounds drawRect(Bounds bounds, int color) {
        drawRect((float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, color);
        return bounds;
    }

    public static Bounds paintBox(Bounds bounds, int color) {
        return drawRect(bounds, color);
    }

    @Override
    public void initGui() {
        this.groups.clear();
        for (ItemCategory category : ItemCategory.values()) {
            if (category != ItemCategory.HIDDEN) {
                this.groups.add(new ElementGroup(category, category.getName()));
            }
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        AspectRatio ratio = new AspectRatio(this.client);
        for (int i = 0; i < this.groups.size(); ++i) {
            this.groups.get(i).render(mouseX, mouseY, ratio, 20.0F, 20.0F, i * 30, mouseX, mouseY);
        }
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws java.io.IOException {
        for (ElementGroup group : this.groups) {
            group.update(keyCode);
        }
        super.keyTyped(typedChar, keyCode);
    }

    @Override
    public boolean pausesGame() {
        return false;
    }
}
