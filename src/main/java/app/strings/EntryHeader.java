/*
 * Shows a screen where the user types a new display name for the saved world stored under the
 * given folder, then either stores it through the client's world store or returns to the parent
 * screen unchanged. initGui builds the two buttons and the text field, and the rename button stays
 * enabled only while the trimmed text is non-empty; keyTyped keeps that flag current and routes
 * Enter through actionPerformed. Key repeat is switched on in initGui and off again in
 * onGuiClosed.
 */
package app.strings;

import java.io.IOException;

import org.lwjgl.input.Keyboard;

/**
 * Renames a saved world: a field that holds the world's name, and a button that stores the new one.
 */
public class EntryHeader extends Screen {
    /**
     * Also used as buttonList indexes: the RENAME button is added first, so buttonList.get(RENAME)
     * finds it.
     */
    private static final int RENAME = 0;
    private static final int CANCEL = 1;
    private final Screen parent;
    private final String folderName;
    private TextField nameField;

    public EntryHeader(Screen parent, String folderName) {
        this.parent = parent;
        this.folderName = folderName;
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        this.buttonList.add(new Element(RENAME, this.width / 2 - 100, this.height / 4 + 108, Strings2.format("selectWorld.renameButton")));
        this.buttonList.add(new Element(CANCEL, this.width / 2 - 100, this.height / 4 + 132, Strings2.format("gui.cancel")));
        EntryValue entry = this.client.getWorldStore().getEntry(this.folderName);
        // On a repeated initGui the text already typed is kept; otherwise the stored name is used,
        // or the folder name when the store has no entry for it.
        String name = this.nameField != null ? this.nameField.getText() : entry == null ? this.folderName : entry.getName();
        this.nameField = new TextField(2, this.fontRenderer, this.width / 2 - 100, 60, 200, 20);
        this.nameField.setFocused(true);
        this.nameField.setText(name);
        ((Element) this.buttonList.get(RENAME)).enabled = !name.trim().isEmpty();
    }

    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public void updateScreen() {
        this.nameField.tick();
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        if (button.layer == CANCEL) {
            this.client.setScreen(this.parent);
        }
        else if (button.layer == RENAME && button.enabled) {
            this.client.getWorldStore().rename(this.folderName, this.nameField.getText().trim());
            this.client.setScreen(this.parent);
        }
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        this.nameField.keyTyped(typedChar, keyCode);
        Element renameButton = (Element) this.buttonList.get(RENAME);
        renameButton.enabled = !this.nameField.getText().trim().isEmpty();
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            this.actionPerformed(renameButton);
        }
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        super.mouseClicked(mouseX, mouseY, button);
        this.nameField.handleMouseClick(mouseX, mouseY, button);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRenderer, Strings2.format("selectWorld.renameTitle"), this.width / 2, 20.0F, 0xFFFFFF);
        this.drawString(this.fontRenderer, Strings2.format("selectWorld.enterName"), this.width / 2 - 100, 47.0F, 0xA0A0A0);
        this.nameField.render();
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
