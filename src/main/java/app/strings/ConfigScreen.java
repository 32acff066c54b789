/*
 * Keeps a text field of generator options in step with the parent screen. It starts from the
 * parent's options, keeps the Use button enabled only while there is something to apply, and on
 * Use writes the field's text back to the parent before returning; Cancel returns without writing
 * anything. PRESETS is static, so every instance shares it, and it is filled once when the class
 * loads.
 */
package app.strings;

import java.io.IOException;
import java.util.List;

import org.lwjgl.input.Keyboard;

import com.google.common.collect.Lists;

/**
 * The presets of a flat world: a list to pick one from, and a field that holds the chosen layers as
 * generator options, which may also be typed or pasted. Use hands them to the layers screen.
 */
public class ConfigScreen extends Screen {
    private static final int USE = 0;
    private static final int CANCEL = 1;
    private static final List<MenuEntry> PRESETS = Lists.newArrayList();
    private final TextPanel2 parent;
    private ListView list;
    private TextField searchBox;
    private Element useButton;

    static {
        // The one preset the generator defines: its default layers.
        EntryTable layers = EntryTable.createDefault();
        // The list is raw and its entries are cast to ChunkSection; the last entry is taken as the
        // top layer, so this relies on the default table having at least one layer.
        List entries = layers.getEntries();
        Block top = ((ChunkSection) entries.get(entries.size() - 1)).getItem().getBlock();
        // The top layer's block, turned into an item, becomes the icon shown for the preset.
        PRESETS.add(new MenuEntry(Item.fromBlock(top), 0, "Default", layers.toString()));
    }

    public ConfigScreen(TextPanel2 parent) {
        this.parent = parent;
    }

    /**
     * Package-level static accessors let code outside the instance, such as the list view built
     * with this screen, reach the shared presets, the list and the field.
     */
    public static List getEntries() {
        return PRESETS;
    }

    static ListView getScrollList(ConfigScreen screen) {
        return screen.list;
    }

    static TextField getSearchBox(ConfigScreen screen) {
        return screen.searchBox;
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        this.list = new ListView(this);
        // On a later call the field already exists, so what was typed is carried over instead of
        // being reset to the parent's options.
        String options = this.searchBox != null ? this.searchBox.getText() : this.parent.getGeneratorOptions();
        this.searchBox = new TextField(2, this.fontRenderer, 50, 40, this.width - 100, 20);
        // Allows up to 1230 characters of options.
        this.searchBox.setMaxLength(1230);
        this.searchBox.setText(options);
        this.useButton = new Element(USE, this.width / 2 - 155, this.height - 28, 150, 20, Strings2.format("createWorld.customize.presets.select"));
        this.buttonList.add(this.useButton);
        this.buttonList.add(new Element(CANCEL, this.width / 2 + 5, this.height - 28, 150, 20, Strings2.format("gui.cancel")));
        // Sets Use's state right away so it matches the starting text.
        this.onSelectionChanged();
    }

    // Use works while there are options to use: a picked preset, or typed text.
    public void onSelectionChanged() {
        // && binds tighter than ||, so this reads text-present OR (index in range); for example,
        // text "  " trims to empty and an index of -1 leaves Use disabled.
        this.useButton.enabled = !this.searchBox.getText().trim().isEmpty()
                || this.list.selectedIndex4 >= 0 && this.list.selectedIndex4 < PRESETS.size();
    }

    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public void updateScreen() {
        this.searchBox.tick();
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        // Use is checked for enabled again, so a click that arrives while it is off changes
        // nothing.
        if (button.layer == USE && button.enabled) {
            this.parent.setGeneratorOptions(this.searchBox.getText());
            this.client.setScreen(this.parent);
        }
        else if (button.layer == CANCEL) {
            this.client.setScreen(this.parent);
        }
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        // The field gets the key first; only keys it does not consume reach the base handling,
        // such as closing the screen.
        if (!this.searchBox.keyTyped(typedChar, keyCode)) {
            super.keyTyped(typedChar, keyCode);
        }
        // Rechecked after every key, because typing or deleting can change whether Use may be
        // enabled.
        this.onSelectionChanged();
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        // The field takes the click first to gain or lose focus, then the buttons get it.
        this.searchBox.handleMouseClick(mouseX, mouseY, button);
        super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void handleMouseInput() throws IOException {
        super.handleMouseInput();
        this.list.handleMouse();
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.list.drawScreen(mouseX, mouseY, partialTicks);
        this.searchBox.render();
        // Drawn last so the buttons sit on top of the list and the field.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
