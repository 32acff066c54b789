/*
 * A screen that owns a ButtonPanel created with itself as owner. Item, selection, text and tooltip
 * calls forward to that panel, and render moves the panel's widgets to the mouse. Static helpers
 * draw through DrawHelper, format localized text, send chat through the shared client, and bind
 * player skins cached by name in a static map. The lifecycle and input hooks have empty bodies for
 * subclasses.
 */
package app.strings;

import com.mojang.util.UUIDTypeAdapter;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class GameScreen2 {
    protected GameClient context;
    private ButtonPanel listView;
    private static boolean assertionsOff;
    public static final int BORDER = 8;
    public static final int MARGIN = 8;
    public static final int PADDING = 8;
    public static final int SPACING = 8;
    public static final int ICON_SIZE = 8;
    public static final int BUTTON_HEIGHT = 8;
    public static final int ROW_HEIGHT = 8;
    public static final int PANEL_WIDTH = 40;
    public static final int PANEL_HEIGHT = 64;
    public static final int SCREEN_HEIGHT = 64;
    /**
     * Caches skin resources by the name passed to copyClipboard. It is static, so every screen
     * shares one plain HashMap.
     */
    private static final java.util.Map<String, ResourceIdentifier> SKINS = new java.util.HashMap<>();
    public int scrollOffset;
    public int slotIndex;
    /**
     * Computed once at class load through Bootstrap3; render and copyClipboard XOR it with fixed
     * constants into local keys.
     */
    private static final long seed = Bootstrap3.create(0xc1c9f8462469d882L ^ 0xb6bdf138aaf368e8L, 0xd09ba9e54cc56d21L ^ 0x3f23396eb0ed6aefL, MethodHandles.lookup().lookupClass())
            .scale(0x45a9f73e087ebdb5L ^ 0x45a9fad1c9ef6b26L);

    public GameScreen2() {
        // listView is assigned only here, so getListView always returns this same panel.
        listView = new ButtonPanel(this);
    }

    public void init() {
    }

    public void addItem(Widget2 item) {
        listView.addItem(item);
    }

    public void removeItem(Widget2 item) {
        listView.removeItem(item);
    }

    public void clearSelection() {
        listView.clearItems();
    }

    public void buttonClicked(Widget2 button) {
    }

    public void tick() {
    }

    public void render(int mouseX, int mouseY, float partialTicks) {
        long key = seed ^ (0x82c32bfff9023ed2L ^ 0x82c37f6a156ff76fL);
        int flag = Flags.flagsWide();
        int i = 0;

        // collectIds is called afresh for both the size test and each element. When flag is
        // nonzero the loop stops after the first widget, and an empty list moves nothing.
        while (i < listView.collectIds().size()) {
            ((Widget2) listView.collectIds().get(i)).setPosition(mouseX, mouseY);
            ++i;
            if (flag != 0) break;
        }
    }

    public void onContext(GameClient mc, int width, int height) {
    }

    public void onTick(int width, int height, int scale) {
    }

    public void keyPressed(char typedChar, int keyCode) {
    }

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
    }

    public void mouseEvent() {
    }


    public void refreshList() {
        listView.initialize();
    }

    public void updateListBounds(int width, int height, int itemHeight, int padding, int spacing, int sideMargin) {
        listView.setBounds(width, height, itemHeight, padding, spacing, sideMargin);
    }

    /**
     * Despite the name, this hands the list and both counts to the panel's drawTooltip overload.
     */
    public void setItems(List data, int entryPadding, int maxEntries) {
        listView.drawTooltip(data, entryPadding, maxEntries);
    }

    public void drawText(String text, int margin, int x) {
        listView.drawTooltipText(text, margin, x);
    }

    public void drawCenteredText(String text, int centerX, int color, int x) {
        listView.drawText(text, centerX, color, x);
    }

    public void drawTooltip(ItemStack stack, int x, int y) {
        listView.drawTooltip(stack, x, y);
    }

    public static void drawGradient(int top, int bottom, float left, float right, int width, int height, int startColor, int endColor, float maxX, float maxY) {
        DrawHelper.drawTexturedRegion(top, bottom, left, right, width, height, startColor, endColor, maxX, maxY);
    }

    public static void drawQuad(int left, int top, float right, float bottom, int width, int height, float minX, float minY) {
        DrawHelper.drawScaledTexture(left, top, right, bottom, width, height, minX, minY);
    }

    public void drawTextLine(String text, int x, int y, int color) {
        listView.drawCenteredText(text, x, y, color);
    }

    public void drawTextShadow(String text, int shadow, int x, int y) {
        listView.drawTextShadow(text, shadow, x, y);
    }

    public ButtonPanel getListView() {
        return listView;
    }

    public static Widget2 createEntry(int i, int j, int width, String text) {
        return new Widget2(i, j, width, text);
    }

    public TextField2 createSubEntry(int i, int j, int width, int height, int id) {
        return new TextField2(i, j, width, height, id);
    }

    public static Widget2 createWideEntry(int x, int y, int width, int height, int id, String text) {
        return new Widget2(x, y, width, height, id, text);
    }

    // Sends a chat line to the server.
    public static void showMessage(String message) {
        GameClient.getInstance().getNetwork().send(new ChatSendPacket(message));
    }

    // Binds the skin of the player of that id and name; a name seen before keeps its skin.
    public static void copyClipboard(String text, String listed) {
        long key = seed ^ (0x9f379e55ff169772L ^ 0x9f37e012a055b422L);
        ResourceIdentifier cb = SKINS.get(listed);

        // Text is parsed as a UUID only on a cache miss. For a name already cached, text is not
        // read at all, so a different id under that name still gets the cached skin.
        if (cb == null) {
            cb = Codec.selectFor(UUIDTypeAdapter.fromString(text));
        }

        // Runs on hits as well, rewriting the entry with the same value.
        SKINS.put(listed, cb);
        GameClient.getInstance().getTextureManager().bindTexture(cb);
    }

    public static String translate(String key) {
        // The array length is an XOR of equal values, so no arguments are passed and the key is
        // formatted with nothing to substitute.
        return LocalizationHub.format(key, new Object[(int) ((long) 1163900445 ^ 1163900445)]);
    }

    public void removed() {
    }

    public static String formatString(String format, Object[] args) {
        return LocalizationHub.format(format, args);
    }

    public int getItemCount() {
        return listView.getVisibleCount();
    }

    public int getListIndex() {
        return listView.selectedIndex;
    }

    public void setListIndex(int index) {
        listView.setSelected(index);
    }

    public int indexOfItem(String item) {
        // Returns the panel's measureText result for the string, not a position found by searching
        // the list.
        return listView.measureText(item);
    }

    public int getHoverIndex() {
        return listView.hoverIndex;
    }

    public boolean hasSelection() {
        // Answers with the panel's doesGuiPauseGame result, not a test of selectedIndex.
        return listView.doesGuiPauseGame();
    }

    public List getItems() {
        return listView.collectIds();
    }

    public List findItems(String name, int delta) {
        return listView.findItems(name, delta);
    }

    public void layoutItems(float left, float width, int slotHeight, int bottom, int top, int right) {
        listView.onDrawBackground(left, width, slotHeight, bottom, top, right);
    }

    // The screen's scale as it stands now.
    public ScaledResolution createLayout() {
        GameClient client = GameClient.getInstance();
        // Built fresh from the client's current display size on each call, so a result kept by a
        // caller does not follow later resizes.
        return new ScaledResolution(client, client.displayWidth, client.displayHeight);
    }

    public void confirmResult(boolean result, int id) {
    }

    public void onLayoutComplete() {
    }

    public void onTimer(int button, int mouseX, int mouseY, long timeHeld) {
    }
}
