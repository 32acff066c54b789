package app.strings;

import java.io.IOException;

/**
 * The screen that edits the layers of a flat world: the list of its layers, top first, a button that
 * removes the selected layer, Presets, and Done, which goes back with the layers kept in the generator options.
 */
public class TextPanel2 extends Screen {
    private final ItemClick parent;
    private EntryTable table;
    private ItemListWidget list;
    private Element removeButton;

    public TextPanel2(ItemClick parent, String generatorOptions) {
        this.parent = parent;
        this.table = EntryTable.parse(generatorOptions);
    }

    // The layers that the list shows.
    static EntryTable getBuffer(TextPanel2 screen) {
        return screen.table;
    }

    // The generator options as the layers now stand.
    public String getGeneratorOptions() {
        return this.table.toString();
    }

    // Takes the layers of other generator options, such as a preset's.
    public void setGeneratorOptions(String generatorOptions) {
        this.table = EntryTable.parse(generatorOptions);
    }

    @Override
    public void initGui() {
        this.list = new ItemListWidget(this);
        this.removeButton = new Element(0, this.width / 2 - 155, this.height - 52, 150, 20, Strings2.format("createWorld.customize.flat.removeLayer"));
        this.buttonList.add(this.removeButton);
        this.buttonList.add(new Element(1, this.width / 2 + 5, this.height - 28, 150, 20, Strings2.format("gui.done")));
        this.buttonList.add(new Element(2, this.width / 2 + 5, this.height - 52, 150, 20, Strings2.format("createWorld.customize.presets")));
        this.refreshState();
    }

    // The remove button works while a layer is selected.
    public void refreshState() {
        this.removeButton.enabled = this.list.scrollOffset >= 0 && this.list.scrollOffset < this.table.getEntries().size();
    }

    @Override
    protected void actionPerformed(Element element) throws IOException {
        if (element == this.removeButton && this.removeButton.enabled) {
            this.table.getEntries().remove(this.table.getEntries().size() - this.list.scrollOffset - 1);
            this.table.layoutEntries();
            this.list.scrollOffset = Math.min(this.list.scrollOffset, this.table.getEntries().size() - 1);
            this.refreshState();
        }
        else if (element.layer == 1) {
            this.parent.setGeneratorOptions(this.getGeneratorOptions());
            this.client.setScreen(this.parent);
        }
        else if (element.layer == 2) {
            this.client.setScreen(new ConfigScreen(this));
        }
    }

    @Override
    protected void handleMouseInput() throws IOException {
        super.handleMouseInput();
        this.list.handleMouse();
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.list.draw(mouseX, mouseY, partialTicks);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
