/*
 * Collects the settings for a new single-player world and, on Create, hands them to the integrated
 * server. The mode, type and customize buttons change the fields modeIndex, hardcore, type and
 * generatorOptions, and each button's text is rebuilt from those fields. The two text fields hold
 * the name and seed; updateScreen, keyTyped, mouseClicked and drawScreen all use them, so initGui
 * must run first. bind's name and seed reach the text fields only if bind runs before the first
 * initGui, because every later initGui reloads them from the old fields.
 */
package app.strings;

import java.io.IOException;
import java.util.Random;

import org.lwjgl.input.Keyboard;

/**
 * Creates a single-player world: its name, its seed (a number, or any text that is hashed; empty for a
 * random one), the game mode and hardcore, the world type and, for a flat world, its layers (Customize opens
 * the flat-world screen, TextPanel2). Create starts the integrated server in a new folder named
 * after the world. bind() fills the screen from an existing world, to make that world again.
 */
public class ItemClick extends Screen {
    /**
     * These are the button ids that actionPerformed compares with button.layer. CREATE also serves
     * as the Create button's index in buttonList, which holds because that button is added first.
     * Ids 3 and 4 go to the text fields.
     */
    private static final int CREATE = 0;
    private static final int CANCEL = 1;
    private static final int MODE = 2;
    private static final int TYPE = 5;
    private static final int CUSTOMIZE = 6;
    /**
     * modeIndex indexes this array, and the MODE button's cycle follows its order. Hardcore is not
     * an entry; it is a flag laid over SURVIVAL.
     */
    private static final ConfigEntry[] MODES = {ConfigEntry.SURVIVAL, ConfigEntry.CREATIVE, ConfigEntry.ADVENTURE};
    private final Screen parent;
    private TextField nameField;
    private TextField seedField;
    private String worldName = "New World";
    private String seed = "";
    /**
     * It starts at 0, so a new screen begins on SURVIVAL.
     */
    private int modeIndex;
    private boolean hardcore;
    private Channel2 type = Channel2.PRIMARY;
    private String generatorOptions = "";
    private Element customizeButton;

    public ItemClick(Screen parent) {
        this.parent = parent;
    }

    // Takes the name, seed and mode of an existing world.
    public void bind(EntryValue entry) {
        this.worldName = entry.getName();
        this.seed = Long.toString(entry.getSeed());
        this.hardcore = entry.isHardcore();
        this.type = entry.getChannel();
        this.generatorOptions = entry.getGeneratorOptions();
        // If the world's mode is not in MODES, modeIndex keeps its old value. bind never changes
        // worldName's text field directly; only initGui copies it in.
        for (int i = 0; i < MODES.length; ++i) {
            if (MODES[i] == entry.getMode()) {
                this.modeIndex = i;
            }
        }
    }

    @Override
    public void initGui() {
        // This lets held keys repeat in the text fields. onGuiClosed turns it off again.
        Keyboard.enableRepeatEvents(true);
        this.buttonList.add(new Element(CREATE, this.width / 2 - 155, this.height - 28, 150, 20, Strings2.format("selectWorld.create")));
        this.buttonList.add(new Element(CANCEL, this.width / 2 + 5, this.height - 28, 150, 20, Strings2.format("gui.cancel")));
        this.buttonList.add(new Element(MODE, this.width / 2 - 75, 115, 150, 20, this.modeLabel()));
        this.buttonList.add(new Element(TYPE, this.width / 2 - 155, 187, 150, 20, this.typeLabel()));
        this.customizeButton = new Element(CUSTOMIZE, this.width / 2 + 5, 187, 150, 20, Strings2.format("selectWorld.customizeType"));
        // Only the SECONDARY type has layers to customize. actionPerformed updates this flag again
        // each time the type changes.
        this.customizeButton.enabled = this.type == Channel2.SECONDARY;
        this.buttonList.add(this.customizeButton);
        // On a second initGui the old fields still hold what the user typed. Saving that text
        // first keeps the new fields from falling back to the initial values.
        if (this.nameField != null) {
            this.worldName = this.nameField.getText();
            this.seed = this.seedField.getText();
        }
        this.nameField = new TextField(3, this.fontRenderer, this.width / 2 - 100, 60, 200, 20);
        this.nameField.setFocused(true);
        this.nameField.setText(this.worldName);
        this.seedField = new TextField(4, this.fontRenderer, this.width / 2 - 100, 160, 200, 20);
        this.seedField.setText(this.seed);
        ((Element) this.buttonList.get(CREATE)).enabled = !this.nameField.getText().trim().isEmpty();
    }

    private String modeLabel() {
        // In hardcore, modeIndex is 0, but the label shows "hardcore" instead of the survival
        // name.
        String mode = this.hardcore ? "hardcore" : MODES[this.modeIndex].getName();
        return Strings2.format("selectWorld.gameMode") + ": " + Strings2.format("selectWorld.gameMode." + mode);
    }

    private String typeLabel() {
        return Strings2.format("selectWorld.mapType") + " " + Strings2.format(this.type.getQualifiedName());
    }

    // The layers that the flat-world screen hands back.
    public void setGeneratorOptions(String generatorOptions) {
        this.generatorOptions = generatorOptions;
    }

    @Override
    public void onGuiClosed() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public void updateScreen() {
        this.nameField.tick();
        this.seedField.tick();
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        // Enter calls this directly with the Create button, so this check is what stops a blank
        // name from creating a world.
        if (!button.enabled) {
            return;
        }
        if (button.layer == CANCEL) {
            this.client.setScreen(this.parent);
        }
        else if (button.layer == MODE) {
            // survival, hardcore, creative, adventure, then survival again
            if (!this.hardcore && this.modeIndex == 0) {
                this.hardcore = true;
            }
            else {
                this.hardcore = false;
                this.modeIndex = (this.modeIndex + 1) % MODES.length;
            }
            button.text = this.modeLabel();
        }
        else if (button.layer == TYPE) {
            // every type that can be created, in turn
            int next = this.type.getOrdinal();
            // The loop steps forward, wrapping round, and skips null slots and types that are not
            // enabled. It can land on the current type again if that is the only one left.
            do {
                next = (next + 1) % Channel2.values.length;
            } while (Channel2.values[next] == null || !Channel2.values[next].isEnabled());
            this.type = Channel2.values[next];
            // Layers belong to the old type, so they are cleared whenever the type changes.
            this.generatorOptions = "";
            button.text = this.typeLabel();
            this.customizeButton.enabled = this.type == Channel2.SECONDARY;
        }
        else if (button.layer == CUSTOMIZE) {
            this.client.setScreen(new TextPanel2(this, this.generatorOptions));
        }
        else if (button.layer == CREATE) {
            // The screen is closed before the server launches. The name is trimmed, so "  Home "
            // is stored as "Home".
            this.client.setScreen(null);
            String name = this.nameField.getText().trim();
            // Hardcore always creates a SURVIVAL world with the hardcore flag set.
            ConfigEntry mode = this.hardcore ? ConfigEntry.SURVIVAL : MODES[this.modeIndex];
            SpriteOptions options = new SpriteOptions(this.parseSeed(), mode, true, this.hardcore, this.type).setLabel(this.generatorOptions);
            this.client.launchIntegratedServer(this.folderFor(name), name, options);
        }
    }

    // A number is the seed itself; other text gives its hash; nothing gives a random seed.
    private long parseSeed() {
        // The seed is trimmed before parsing, so " 42 " gives 42.
        String text = this.seedField.getText().trim();
        if (text.isEmpty()) {
            return new Random().nextLong();
        }
        try {
            long value = Long.parseLong(text);
            // Zero is not taken as a number. It falls through to the hash, so "0" gives 48.
            if (value != 0L) {
                return value;
            }
        }
        catch (NumberFormatException e) {
            // not a number: the text's hash is the seed
        }
        // For example, "abc" hashes to 96354.
        return text.hashCode();
    }

    // A folder name from the world's name that no saved world uses yet.
    private String folderFor(String name) {
        // Each of \ / : * ? " < > | and . becomes "_", so "My.World" becomes "My_World".
        String folder = name.replaceAll("[\\\\/:*?\"<>|.]", "_");
        if (folder.isEmpty()) {
            folder = "World";
        }
        while (this.client.getWorldStore().exists(folder)) {
            // Dashes are added until no saved world uses the name. If "My_World" exists, the
            // folder becomes "My_World-", then "My_World--" if that exists too.
            folder = folder + "-";
        }
        return folder;
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        this.nameField.keyTyped(typedChar, keyCode);
        this.seedField.keyTyped(typedChar, keyCode);
        Element createButton = (Element) this.buttonList.get(CREATE);
        // The button's state is refreshed before Enter is handled. That way a name just cleared to
        // blanks cannot slip through.
        createButton.enabled = !this.nameField.getText().trim().isEmpty();
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            this.actionPerformed(createButton);
        }
        else if (keyCode == Keyboard.KEY_ESCAPE) {
            // Escape returns to the parent screen without creating a world.
            this.client.setScreen(this.parent);
        }
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        super.mouseClicked(mouseX, mouseY, button);
        this.nameField.handleMouseClick(mouseX, mouseY, button);
        this.seedField.handleMouseClick(mouseX, mouseY, button);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRenderer, Strings2.format("selectWorld.create"), this.width / 2, 20.0F, 0xFFFFFF);
        this.drawString(this.fontRenderer, Strings2.format("selectWorld.enterName"), this.width / 2 - 100, 47.0F, 0xA0A0A0);
        this.nameField.render();
        this.drawString(this.fontRenderer, Strings2.format("selectWorld.enterSeed"), this.width / 2 - 100, 147.0F, 0xA0A0A0);
        this.seedField.render();
        // The title, labels and fields are drawn before super.drawScreen.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
