/*
 * Shows a two-column grid of option buttons plus a Done button, each tagged with one of the id
 * constants below. A click on an enabled button first saves the settings, then switches the client
 * to the sub-screen that id picks. Each sub-screen gets this screen as its parent so it can return
 * here, and Done goes back to the screen that opened this one. initGui must run before the first
 * drawScreen, because the title drawn there is only fetched in initGui.
 */
package app.strings;

import java.io.IOException;

/**
 * The options screen of the title screen and the game menu: its buttons open the skin parts, sound, video,
 * controls, language, usage and resource-pack screens; Done saves the settings and goes back.
 */
public class CachedRowsPanel extends ComponentBase {
    /**
     * Button ids, read back from each button's layer in actionPerformed; they must stay distinct
     * or two buttons would open the same screen.
     */
    private static final int SKIN = 100;
    private static final int SOUND = 101;
    private static final int VIDEO = 102;
    private static final int CONTROLS = 103;
    private static final int LANGUAGE = 104;
    private static final int USAGE = 105;
    private static final int PACKS = 106;
    private static final int DONE = 200;
    /**
     * The screen that Done shows again; it is reused as is, not rebuilt.
     */
    private final Screen parent;
    private final GameSettings settings;
    private String title;

    public CachedRowsPanel(Screen parent, GameSettings settings) {
        this.parent = parent;
        this.settings = settings;
    }

    @Override
    public void initGui() {
        this.title = LocalizationHub.format("options.title");
        // The two 150-wide columns sit either side of the centre with a 10-pixel gap: for width
        // 400, left is 45 and right is 205, so the columns span 45–195 and 205–355.
        int left = this.width / 2 - 155;
        int right = this.width / 2 + 5;
        // Rows start a sixth of the way down plus 42 and step by 24, which is a 20-high button
        // plus a 4-pixel gap; for height 240, top is 82 and the rows sit at 82, 106, 130 and 154.
        int top = this.height / 6 + 48 - 6;
        this.buttonList.add(new Element(SKIN, left, top, 150, 20, LocalizationHub.format("options.skinCustomisation")));
        this.buttonList.add(new Element(SOUND, right, top, 150, 20, LocalizationHub.format("options.sounds")));
        this.buttonList.add(new Element(VIDEO, left, top + 24, 150, 20, LocalizationHub.format("options.video")));
        this.buttonList.add(new Element(CONTROLS, right, top + 24, 150, 20, LocalizationHub.format("options.controls")));
        this.buttonList.add(new Element(LANGUAGE, left, top + 48, 150, 20, LocalizationHub.format("options.language")));
        this.buttonList.add(new Element(USAGE, right, top + 48, 150, 20, LocalizationHub.format("options.snooper.view")));
        this.buttonList.add(new Element(PACKS, left, top + 72, 150, 20, LocalizationHub.format("options.resourcepack")));
        // Done sits below the grid, at a sixth of the height plus 168, with its left edge 100 left
        // of centre.
        this.buttonList.add(new Element(DONE, this.width / 2 - 100, this.height / 6 + 168, LocalizationHub.format("gui.done")));
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        // A disabled button does nothing at all, not even a save.
        if (!button.enabled) {
            return;
        }
        // The save comes before the switch, so every enabled button writes the settings, including
        // Done and any id that falls through to default.
        this.settings.save();
        switch (button.layer) {
            case SKIN:
                this.client.setScreen(new Menu(this));
                break;
            case SOUND:
                this.client.setScreen(new ItemListPanel2(this, this.settings));
                break;
            case VIDEO:
                this.client.setScreen(new Painter(this, this.settings));
                break;
            case CONTROLS:
                this.client.setScreen(new CipherWriter(this, this.settings));
                break;
            case LANGUAGE:
                this.client.setScreen(new ScrollScreen(this, this.settings, this.client.getLanguageManager()));
                break;
            case USAGE:
                this.client.setScreen(new MenuScreen2(this, this.settings));
                break;
            case PACKS:
                this.client.setScreen(new ResourceListScreen(this));
                break;
            case DONE:
                this.client.setScreen(this.parent);
                break;
            default:
                break;
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        // Drawn in order: the background, then the title in white at y 15, then the base class
        // draws on top.
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRenderer, this.title, this.width / 2, 15.0F, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
