/*
 * Lays out five buttons and sends each click, by its id, to the matching screen, opened with this
 * screen as its parent, or shuts the client down. The game keeps running while this screen is
 * shown.
 */
package app.strings;

import java.io.IOException;

/**
 * The first screen: starts a single-player world, opens the server list, the options or the languages, or quits.
 */
public class TitleScreen extends ComponentBase {
    /**
     * Button ids, read back in actionPerformed through button.layer.
     */
    private static final int SINGLEPLAYER = 0;
    private static final int MULTIPLAYER = 1;
    private static final int OPTIONS = 2;
    private static final int QUIT = 3;
    private static final int LANGUAGE = 5;

    @Override
    public void initGui() {
        // Single player sits at the top and multiplayer 24 below it. Options and quit share a row
        // 72 below, each 98 wide with a 4-pixel gap, and the language button sits to the left of
        // options.
        int top = this.height / 4 + 48;
        this.buttonList.add(new Element(SINGLEPLAYER, this.width / 2 - 100, top, Strings2.format("menu.singleplayer")));
        this.buttonList.add(new Element(MULTIPLAYER, this.width / 2 - 100, top + 24, Strings2.format("menu.multiplayer")));
        this.buttonList.add(new Element(OPTIONS, this.width / 2 - 100, top + 72, 98, 20, Strings2.format("menu.options")));
        this.buttonList.add(new Element(QUIT, this.width / 2 + 2, top + 72, 98, 20, Strings2.format("menu.quit")));
        this.buttonList.add(new SliderRenderer(LANGUAGE, this.width / 2 - 124, top + 72));
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        // An id with no case falls to default and does nothing.
        switch (button.layer) {
            case SINGLEPLAYER:
                this.client.setScreen(new EntryListScreen(this));
                break;
            case MULTIPLAYER:
                this.client.setScreen(new NodeFactory(this));
                break;
            case OPTIONS:
                this.client.setScreen(new CachedRowsPanel(this, this.client.settings));
                break;
            case LANGUAGE:
                this.client.setScreen(new ScrollScreen(this, this.client.settings, this.client.getLanguageManager()));
                break;
            case QUIT:
                this.client.shutdown();
                break;
            default:
                break;
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        // The client's display title is centred at y 30 in white.
        this.drawCenteredString(this.fontRenderer, this.client.display.title, this.width / 2, 30.0F, 0xFFFFFF);
        // super runs after the background and title, so what it draws goes on top of them.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean pausesGame() {
        return false;
    }
}
