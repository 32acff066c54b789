/*
 * Base for full-window screens that the client sizes, draws, ticks and feeds input to.
 * setWorldAndResolution must come first, because drawing and input read the client, fonts and size
 * that it sets; it then clears buttonList and runs the init steps. Drawing ends by painting each
 * Element in buttonList. Mouse events are scaled from display pixels and routed to click, release
 * or drag handlers, and a left click keeps its element until the button is released. Chat text is
 * handled by the scope of its ScopedKey click action, and its hover text becomes a tooltip.
 */
package app.strings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import com.google.common.collect.Lists;

import tv.twitch.chat.ChatUserInfo;

/**
 * A full-window screen: the client hands it its size, draws it each frame, ticks it and passes it the
 * keyboard and mouse. The screens name their steps in several ways; each step calls the next name of
 * the same step, so a screen that overrides any of them is run.
 */
public class Screen extends DrawHelper implements SelectionListener {
    /**
     * Set by setWorldAndResolution; input and drawing need it, so it must be set before either
     * runs.
     */
    public GameClient client;
    // The client again, under the names that some screens use.
    public GameClient stateBuilder;
    public GameClient state;
    public GameClient game;
    public GameClient minecraft;
    public GameClient mc;
    public FontRenderer fontRenderer;
    public FontRenderer font;
    public LayerPipeline itemRenderer;
    public int width;
    public int height;
    public float zLevel;
    // Whether the game's own keys stay live while the screen is open; no screen lets them yet.
    public boolean showLabels;
    /**
     * The six list fields below are one list under different names, so a button added through any
     * of them is drawn and clicked. setWorldAndResolution clears this list rather than replacing
     * it, which keeps all the aliases pointing at the same list.
     */
    public List buttonList = Lists.newArrayList();
    public List buttons = this.buttonList;
    public List elements = this.buttonList;
    public List widgets = this.buttonList;
    public List dataWatcher = this.buttonList;
    public List components = this.buttonList;
    /**
     * -1 when no button is held; set on a press and cleared on a release, it lets move events be
     * reported as drags.
     */
    private int eventButton = -1;
    // The element that the left button was pressed on, told when the button is let go.
    private Element selectedElement;

    // ---- opening ----

    public void setWorldAndResolution(GameClient client, int width, int height) {
        this.client = client;
        this.stateBuilder = client;
        this.state = client;
        this.game = client;
        this.minecraft = client;
        this.mc = client;
        this.fontRenderer = client.fontRenderer;
        this.font = client.fontRenderer;
        this.itemRenderer = client.itemRenderer;
        this.width = width;
        this.height = height;
        // Cleared before the init steps, so a resize or refresh rebuilds the buttons instead of
        // adding duplicates.
        this.buttonList.clear();
        this.initGui();
    }

    public void initGui() {
        this.init();
    }

    public void init() {
        this.initialize();
    }

    public void initialize() {
        this.initLayout();
    }

    public void initLayout() {
        this.buildLayout();
    }

    public void buildLayout() {
        this.begin();
    }

    public void begin() {
        this.onOpen();
    }

    public void onOpen() {
        this.reloadTitle();
    }

    public void reloadTitle() {
        this.initPages();
    }

    public void initPages() {
        this.initScreen();
    }

    public void initScreen() {
        this.populate();
    }

    public void populate() {
        this.populateEntries();
    }

    public void populateEntries() {
        this.buildEntries();
    }

    public void buildEntries() {
        this.refreshEntries();
    }

    public void refreshEntries() {
        this.rebuild();
    }

    public void rebuild() {
        this.relayout();
    }

    public void relayout() {
        this.layout();
    }

    /**
     * End of the init steps: it does nothing, so a screen that overrides none of them opens with
     * no buttons.
     */
    public void layout() {
    }

    // ---- drawing ----

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.render(mouseX, mouseY, partialTicks);
    }

    public void render(int mouseX, int mouseY, float partialTicks) {
        this.draw(mouseX, mouseY, partialTicks);
    }

    public void draw(int mouseX, int mouseY, float partialTicks) {
        this.update(mouseX, mouseY, partialTicks);
    }

    public void update(int mouseX, int mouseY, float partialTicks) {
        this.updateLayout(mouseX, mouseY, partialTicks);
    }

    public void updateLayout(int mouseX, int mouseY, float partialTicks) {
        this.renderOverlay(mouseX, mouseY, partialTicks);
    }

    public void renderOverlay(int mouseX, int mouseY, float partialTicks) {
        this.handleInput(mouseX, mouseY, partialTicks);
    }

    // Draws the buttons.
    public void handleInput(int mouseX, int mouseY, float partialTicks) {
        // Only entries that are an Element are painted; any other objects in the list are skipped.
        for (Object element : this.buttonList) {
            if (element instanceof Element) {
                ((Element) element).paint(this.client, mouseX, mouseY);
            }
        }
    }

    public void drawDefaultBackground() {
        this.drawBackground();
    }

    public void drawScreenBackground() {
        this.drawBackground();
    }

    public void drawBackground() {
        this.drawBackground(0);
    }

    // Darkens what is behind the screen.
    public void drawBackground(int tint) {
        // Covers the whole screen with a vertical gradient between two fixed colours.
        drawGradientRect(0, 0, this.width, this.height, -1072689136, -804253680);
    }

    public void drawString(FontRenderer renderer, String text, float x, float y, int color) {
        renderer.drawStringWithShadow(text, x, y, color);
    }

    public void drawBox(float x, float y, int textureX, int textureY, int width, int height) {
        this.drawTexturedQuad(x, y, textureX, textureY, width, height);
    }

    public void drawText(FontRenderer renderer, String text, float x, float y, int color) {
        renderer.drawStringWithShadow(text, x, y, color);
    }

    public void drawCenteredString(FontRenderer renderer, String text, float x, float y, int color) {
        // Shifts left by half the text width, using integer division: text 31 wide at x 100 starts
        // at 85.
        renderer.drawStringWithShadow(text, x - renderer.getStringWidth(text) / 2, y, color);
    }

    // A box of text lines beside the mouse.
    public void drawTooltip(List lines, int x, int y) {
        // The box starts 12 right of and 12 above the mouse and is 10 per line minus 2 tall, with
        // 3 of margin around it. If it would pass the right edge it flips to the left of the
        // mouse: with width 320, mouse x 300 and a widest line of 40, 312 + 40 > 320, so left
        // becomes 312 - 68 = 244.
        if (lines.isEmpty()) {
            return;
        }
        int boxWidth = 0;
        for (Object line : lines) {
            boxWidth = Math.max(boxWidth, this.fontRenderer.getStringWidth(String.valueOf(line)));
        }
        int left = x + 12;
        int top = y - 12;
        int boxHeight = lines.size() * 10 - 2;
        if (left + boxWidth > this.width) {
            left -= 28 + boxWidth;
        }
        drawGradientRect(left - 3, top - 3, left + boxWidth + 3, top + boxHeight + 3, 0xF0100010, 0xF0100010);
        for (int i = 0; i < lines.size(); ++i) {
            this.fontRenderer.drawStringWithShadow(String.valueOf(lines.get(i)), left, top + i * 10, -1);
        }
    }

    public void drawTooltip(ItemStack stack, int x, int y) {
        this.drawTooltipText(stack.getName(), x, y);
    }

    public void drawTooltipText(String text, int x, int y) {
        this.drawTooltip(java.util.Arrays.asList(text), x, y);
    }

    // ---- ticks and input ----

    public void updateScreen() {
        this.tick();
    }

    public void tick() {
        this.onTick();
    }

    public void onTick() {
        this.update();
    }

    public void update() {
        this.incrementTick();
    }

    public void incrementTick() {
        this.tickPan();
    }

    public void tickPan() {
        this.advance();
    }

    public void advance() {
        this.processPending();
    }

    /**
     * Last tick step; it does nothing unless a screen overrides it.
     */
    public void processPending() {
    }

    /**
     * Drains all pending mouse events before any keyboard event. Only key presses reach keyTyped;
     * key releases are dropped. An IOException from a handler is rethrown unchecked.
     */
    public void handleInput() {
        try {
            while (Mouse.next()) {
                this.handleMouseInput();
            }
            while (Keyboard.next()) {
                if (Keyboard.getEventKeyState()) {
                    this.keyTyped(Keyboard.getEventCharacter(), Keyboard.getEventKey());
                }
            }
        }
        catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    protected void handleMouseInput() throws IOException {
        this.handleMouseEvent();
        this.onResume();
    }

    public void onResume() throws IOException {
        this.dispose();
    }

    public void dispose() throws IOException {
        this.finish();
    }

    public void finish() throws IOException {
    }

    private void handleMouseEvent() throws IOException {
        // The mouse reports display pixels with y counted up from the bottom; this scales to
        // screen units and flips y so 0 is the top. For example, with display height 480, screen
        // height 240 and event y 0, y is 240 - 0 - 1 = 239, the bottom row.
        int x = Mouse.getEventX() * this.width / this.client.displayWidth;
        int y = this.height - Mouse.getEventY() * this.height / this.client.displayHeight - 1;
        int button = Mouse.getEventButton();
        // A press records its button, and a release (any button other than -1) clears it. An event
        // with no button while one is held is a drag, reported with the event time in
        // milliseconds.
        if (Mouse.getEventButtonState()) {
            this.eventButton = button;
            this.mouseClicked(x, y, button);
        }
        else if (button != -1) {
            this.eventButton = -1;
            this.mouseReleased(x, y, button);
        }
        else if (this.eventButton != -1) {
            this.handleMouse(x, y, this.eventButton, Mouse.getEventNanoseconds() / 1000000L);
        }
    }

    // A drag with a button held.
    protected void handleMouse(int mouseX, int mouseY, int button, long time) {
    }

    // Escape closes the screen.
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.client.setScreen(null);
        }
    }

    protected void mouseClicked(int mouseX, int mouseY, int button) throws IOException {
        // Iterates a copy so actionPerformed can change buttonList safely. Only the left button
        // (0) counts. Each element hit is selected in turn, so when elements overlap, the last one
        // hit is the one told on release.
        for (Object element : Lists.newArrayList(this.buttonList)) {
            if (button == 0 && element instanceof Element && ((Element) element).hitTest(this.client, mouseX, mouseY)) {
                this.selectedElement = (Element) element;
                ((Element) element).attach(this.client.getSoundHandler());
                this.actionPerformed((Element) element);
            }
        }
    }

    protected void mouseReleased(int mouseX, int mouseY, int button) {
        this.updateWidgets(mouseX, mouseY, button);
    }

    protected void updateWidgets(int mouseX, int mouseY, int button) {
        // Only the left button's release reaches the selected element, which is then forgotten so
        // a later release is not sent to it again.
        if (this.selectedElement != null && button == 0) {
            this.selectedElement.onRelease(mouseX, mouseY);
            this.selectedElement = null;
        }
    }

    protected void actionPerformed(Element element) throws IOException {
    }

    // ---- chat text ----

    // Puts text into the screen's text box; a screen with one overrides this.
    protected void insertText(String text, boolean replace) {
    }

    // Runs the click action of a piece of chat text; true when it had one.
    protected boolean handleComponentClick(Node component) {
        // Returns false only when there is no component, no style or no click event. Any click
        // event gives true, even one whose scope matches no branch below or whose stream user is
        // unknown.
        if (component == null || component.getAttributes() == null) {
            return false;
        }
        ScopedKey click = component.getAttributes().getClickEvent();
        if (click == null) {
            return false;
        }
        if (click.getScope() == ScopedKey.Scope.SUGGEST) {
            this.insertText(click.getLabel(), true);
        } else if (click.getScope() == ScopedKey.Scope.FILE) {
            // The label is a local path, turned into a file URI and opened through LWJGL's
            // Sys.openURL.
            Sys.openURL(new File(click.getLabel()).toURI().toString());
        } else if (click.getScope() == ScopedKey.Scope.STREAM_USER) {
            // A user of the stream's chat: what the chat knows of them, with the commands for them.
            ChatUserInfo user = this.client.getStreamingClient().getChatUser(click.getLabel());
            // The screen stays as it is when the stream's chat does not know the name.
            if (user != null) {
                this.client.setScreen(new ChatUserBadges(this.client.getStreamingClient(), user));
            }
        }
        return true;
    }

    // Sends a line typed by the player to the server and keeps it in the chat history.
    public void sendMessage(String message) {
        // The line is kept in the history before it is sent, so it is recorded even if sending
        // throws.
        this.game.state.getHistory().addHistory(message);
        this.game.getConnection().sendPacket(new ChatSendPacket(message));
    }

    // Shows the hover text of the chat text under the mouse.
    protected void handleClickAt(ChatMessage2 component, int mouseX, int mouseY) {
        // Only SHOW_TEXT hovers that carry text are drawn; the text is split on newlines into
        // tooltip lines.
        Binding hover = component == null ? null : component.getStyle().getFrame();
        if (hover != null && hover.getScope() == Binding.Scope.SHOW_TEXT && hover.getContext() != null) {
            this.drawTooltip(Lists.newArrayList(hover.getContext().getLabel().split("\n")), mouseX, mouseY);
        }
    }

    // ---- closing ----

    public void onGuiClosed() {
        this.onClose();
    }

    public void onClose() {
        this.disconnect();
    }

    public void disconnect() {
        this.stopKeyPolling();
    }

    public void stopKeyPolling() {
    }

    public boolean doesGuiPauseGame() {
        // All four checks must hold. Each is true here, so a screen that overrides any one of them
        // to return false keeps the game running.
        return this.pausesGame() && this.isOpen() && this.isActive() && this.shouldRender();
    }

    public boolean isOpen() {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean shouldRender() {
        return true;
    }

    public boolean pausesGame() {
        return true;
    }

    // A confirmation that this screen asked for was answered: the screen takes the answer.
    public void confirmClicked(boolean result, int id) {
        this.setSelected(result, id);
    }

    public void setSelected(boolean selected, int id) {
    }

    public void refresh() {
        // Runs setWorldAndResolution again with the current size, which clears and rebuilds the
        // buttons.
        this.setWorldAndResolution(this.client, this.width, this.height);
    }

    public static boolean isShiftKeyDown() {
        // Either shift key counts.
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }

    public static boolean isShiftHeld() {
        return isShiftKeyDown();
    }

}
