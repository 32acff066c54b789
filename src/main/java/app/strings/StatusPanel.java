/*
 * A screen where the player picks a game mode and toggles commands, then opens the world through
 * the integrated server. initGui builds four buttons. actionPerformed tells the buttons apart by
 * the id in button.layer and updates the mode and commands fields. updateLabels rewrites the two
 * toggle captions from those fields after every change. Start closes the screen, starts the server
 * and posts the outcome to chat.
 */
package app.strings;

import java.io.IOException;

/**
 * Opens the single-player world to the local network: the game mode that players who join get,
 * whether they may use commands, and the button that starts the listener and the announcement.
 */
public class StatusPanel extends Screen {
    private static final int START = 101;
    private static final int CANCEL = 102;
    private static final int COMMANDS = 103;
    private static final int MODE = 104;
    private final Screen parent;
    /**
     * The screen starts with survival and commands off. These fields outlive initGui, so a rebuilt
     * button list keeps the choices made.
     */
    private ConfigEntry mode = ConfigEntry.SURVIVAL;
    private boolean commandsAllowed;
    private Element modeButton;
    private Element commandsButton;

    public StatusPanel(Screen parent) {
        this.parent = parent;
    }

    @Override
    public void initGui() {
        // Clearing first keeps a repeated initGui from adding a second set of buttons.
        this.buttonList.clear();
        this.buttonList.add(new Element(START, this.width / 2 - 155, this.height - 28, 150, 20, Strings2.format("lanServer.start")));
        this.buttonList.add(new Element(CANCEL, this.width / 2 + 5, this.height - 28, 150, 20, Strings2.format("gui.cancel")));
        // The two toggles start with empty text, which updateLabels fills in at the end.
        this.buttonList.add(this.modeButton = new Element(MODE, this.width / 2 - 155, 100, 150, 20, ""));
        this.buttonList.add(this.commandsButton = new Element(COMMANDS, this.width / 2 + 5, 100, 150, 20, ""));
        this.updateLabels();
    }

    private void updateLabels() {
        this.modeButton.text = Strings2.format("selectWorld.gameMode") + " " + Strings2.format("selectWorld.gameMode." + this.mode.getName());
        this.commandsButton.text = Strings2.format("selectWorld.allowCommands") + " "
                + Strings2.format(this.commandsAllowed ? "options.on" : "options.off");
    }

    @Override
    protected void actionPerformed(Element button) throws IOException {
        if (button.layer == CANCEL) {
            this.client.displayScreen(this.parent);
        } else if (button.layer == MODE) {
            // Survival, creative, adventure, and round again.
            this.mode = this.mode == ConfigEntry.SURVIVAL ? ConfigEntry.CREATIVE
                    : this.mode == ConfigEntry.CREATIVE ? ConfigEntry.ADVENTURE : ConfigEntry.SURVIVAL;
            this.updateLabels();
        } else if (button.layer == COMMANDS) {
            this.commandsAllowed = !this.commandsAllowed;
            this.updateLabels();
        } else if (button.layer == START) {
            this.client.displayScreen(null);
            // A null port counts as failure and sends the failed message; otherwise the port is
            // put into the started message.
            String port = this.client.getIntegratedServer().startServer(this.mode, this.commandsAllowed);
            Node message = port != null ? new ChatMessage("commands.publish.started", new Object[]{port})
                    : new TextMessage("commands.publish.failed");
            this.client.gui.getHistory().addMessage(message);
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRenderer, Strings2.format("lanServer.title"), this.width / 2, 50, 0xFFFFFF);
        this.drawCenteredString(this.fontRenderer, Strings2.format("lanServer.otherPlayers"), this.width / 2, 82, 0xFFFFFF);
        // The buttons are drawn after the background and titles, so they appear on top.
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
