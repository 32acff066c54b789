/*
 * Implements a chat input screen with a one-line text field at the bottom of the window. Enter
 * sends the trimmed line. Up and Down browse previously sent lines, and Page keys and the mouse
 * wheel scroll the chat history. Tab completion runs in two steps: cycleSuggestion sends the text
 * before the cursor over the connection and sets completionPending. A later applyCompletions call
 * then fills suggestions, which further Tab presses walk through. Because keyTyped clears
 * completionPending before handling any key, a reply is ignored once a non-Tab key has been typed
 * after the request.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class ChatScreen extends ComponentBase
{
    /**
     * Class-wide value; the static initializer derives the DES key from it.
     */
    private static final long key = Bootstrap3.create(0xD94C373BC244E1A1L, 0xAD07C457F9D9F6E6L, MethodHandles.lookup().lookupClass()).scale(0x8A3C09596A22L);
    private static final String separator;
    
    /**
     * Draft typed before browsing history, restored when scrolling back down past the newest
     * entry.
     */
    private String savedText = "";
    private static final Logger logger;
    /**
     * Set when a completion request is sent and cleared on every key; applyCompletions does
     * nothing while it is false.
     */
    private boolean completionPending;
    private String initialText;
    public static boolean LOADER;
    
    /**
     * True while suggestions from the last request are being cycled; any key other than Tab clears
     * it, so the next Tab sends a new request.
     */
    private boolean tabPending;
    protected TextField textField;
    
    private List suggestions;
    /**
     * Index of the next suggestion to write; it can run past the list end and is wrapped in
     * cycleSuggestion.
     */
    private int suggestionIndex;
    /**
     * Ranges from 0 to the history size; the size itself means the draft line rather than a stored
     * entry.
     */
    private int historyIndex;
    
    // Builds a DES key from the class key and decrypts the separator used when listing suggestions.
    static {
        final long k = key ^ 0x13F257E3463BL;
        try {
            final Cipher instance;
            final Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] bs = new byte[8];
            // Key bytes run from most to least significant: bs[i] is k shifted left by 8*i bits
            // and then right by 56, so bs[0] is the top byte and bs[7] the lowest.
            bs[0] = (byte)(k >>> 56);
            int i = 1;
            while (i < bs.length) {
                bs[i] = (byte)(k << i * 8 >>> 56);
                ++i;
                if (ChatScreen.LOADER) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(mode, instance2.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            if (ChatScreen.LOADER) {
                throw null;
            }
            // Decrypted bytes are turned into chars by decodeUtf8 and interned.
            String s = decodeUtf8(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (ChatScreen.LOADER) {
                throw null;
            }
            separator = s;
            if (ChatScreen.LOADER) {
                throw null;
            }
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            // A failure in any step, including logger creation, is rethrown unchanged, so the
            // class fails to initialize.
            throw rethrow(t);
        }
    }
    
    /**
     * Sends s, the text before the cursor, with the position of the block the player is looking
     * at, or null when the target is not a block. Empty text sends nothing and leaves
     * completionPending as it was. The reply is not read here.
     */
    private void updateSuggestions(final String s, final String s2) {
        try {
            long l = key ^ 0x4ED876F8D896L;
            if (s.length() >= 1) {
                BlockPos blockPos = null;
                if (this.game.target != null) {
                    if (this.game.target.mode == Context.Mode.BLOCK) {
                        blockPos = this.game.target.getPosition();
                    }
                }
                this.game.connection.sendPacket(new NamedSlotPacket(s, blockPos));
                this.completionPending = true;
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    private static Exception wrap(final Exception ex) {
        return ex;
    }
    
    @Override
    public void initGui() {
        // Held keys repeat in the field until onClose turns this off again.
        Keyboard.enableRepeatEvents(true);
        // Starts at the draft position, so the first Up shows the newest sent line.
        this.historyIndex = this.game.state.getHistory().getHistory().size();
        // When initGui runs again, the old field's text becomes the new field's starting text, so
        // typing survives the rebuild.
        if (this.textField != null) {
            this.initialText = this.textField.getText();
        }
        this.textField = new TextField(0, this.fontRenderer, 4, this.height - 12, this.width - 4, 12);
        this.textField.setMaxLength(100);
        this.textField.setEnableBackgroundDrawing(false);
        this.textField.setVisible(true);
        this.textField.setText(this.initialText);
        this.textField.setCanLoseFocus(false);
    }
    
    // Decodes modified UTF-8 bytes (one, two or three bytes per char).
    private static String decodeUtf8(final byte[] array) {
        int n = 0;
        final char[] array2 = new char[array.length];
        int i = 0;
        while (i < array2.length) {
            final int n2 = 0xFF & array[i];
            // Bytes below 0xC0, including lone continuation bytes 0x80 to 0xBF, become one char
            // each.
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
                if (ChatScreen.LOADER) {
                    throw null;
                }
            }
            else if (n2 < 0xE0) {
                // Two-byte form takes five bits from the lead and six from the next byte: C3 A9
                // gives (0x03 << 6) | 0x29 = 0xE9.
                array2[n++] = (char)(((char)(n2 & 0x1F) << 6) | (char)(array[++i] & 0x3F));
                if (ChatScreen.LOADER) {
                    throw null;
                }
            }
            else if (i < array2.length - 2) {
                array2[n++] = (char)(((char)(n2 & 0x0F) << 12) | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
            ++i;
            if (ChatScreen.LOADER) {
                throw null;
            }
        }
        // n counts the chars written and never exceeds the byte count, because each step consumes
        // at least one byte and writes at most one char.
        return new String(array2, 0, n);
    }
    
    @Override
    public void tick() {
        this.textField.update();
    }
    
    public void applyCompletions(final String[] array) {
        try {
            long l = key ^ 0x5D377BF15DFL;
            // Replies are used only while the request is still pending.
            if (this.completionPending) {
                this.tabPending = false;
                this.suggestions.clear();
                final String[] array2 = array;
                final int length = array.length;
                int i = 0;
                while (i < length) {
                    final String s = array2[i];
                    if (s.length() > 0) {
                        this.suggestions.add(s);
                    }
                    ++i;
                }
                // The word ending at the cursor, found by searching back to a word boundary.
                final String substring = this.textField.getText().substring(this.textField.findWordBoundary(-1, this.textField.getCursorPosition(), false));
                // Computed over the full array, so one empty entry, though dropped from
                // suggestions, makes the prefix empty.
                final String commonPrefix = StringUtils.getCommonPrefix(array);
                // For the word "te" and replies "teleport" and "tell", the prefix "tel" differs,
                // so the cursor moves to the word start and "tel" is written while tabPending
                // stays false. An empty or equal prefix instead inserts the first suggestion.
                if (commonPrefix.length() > 0 && !substring.equalsIgnoreCase(commonPrefix)) {
                    this.textField.moveCursorBy(this.textField.findWordBoundary(-1, this.textField.getCursorPosition(), false) - this.textField.getCursorPosition());
                    this.textField.writeText(commonPrefix);
                }
                else if (this.suggestions.size() > 0) {
                    this.tabPending = true;
                    this.cycleSuggestion();
                }
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    public ChatScreen(final String initialText) {
        // Placeholder; initGui sets the real start position.
        this.historyIndex = -1;
        this.suggestions = Lists.newArrayList();
        this.initialText = "";
        this.initialText = initialText;
    }
    
    public ChatScreen() {
        this.historyIndex = -1;
        this.suggestions = Lists.newArrayList();
        this.initialText = "";
    }
    
    public void cycleSuggestion() {
        try {
            long l = key ^ 0x43FD68F504D5L;
            final int flags = Flags.getFlags();
            // With no flags and a cycle in progress, the field goes back to the word start and the
            // next stored suggestion replaces nothing new is requested.
            if (flags == 0 && this.tabPending) {
                this.textField.moveCursorBy(this.textField.findWordBoundary(-1, this.textField.getCursorPosition(), false) - this.textField.getCursorPosition());
                // With 3 suggestions and index 3, the index wraps to 0.
                if (this.suggestionIndex >= this.suggestions.size()) {
                    this.suggestionIndex = 0;
                }
            }
            else {
                // with flags set, the tab state itself serves as the start offset
                final int start = flags != 0 ? (this.tabPending ? 1 : 0) : this.textField.findWordBoundary(-1, this.textField.getCursorPosition(), false);
                this.suggestions.clear();
                this.suggestionIndex = 0;
                final String prefix = this.textField.getText().substring(start).toLowerCase();
                final String beforeCursor = this.textField.getText().substring(0, this.textField.getCursorPosition());
                // updateSuggestions does not fill the just-cleared list, so with flags 0 the empty
                // check below returns and the choices arrive through applyCompletions.
                this.updateSuggestions(beforeCursor, prefix);
                if (flags == 0) {
                    if (this.suggestions.isEmpty()) {
                        return;
                    }
                    this.tabPending = true;
                }
                this.textField.moveCursorBy(start - this.textField.getCursorPosition());
            }
            // Several candidates are joined by the separator and added to the chat history as one
            // message, so all the choices are visible.
            if (flags == 0 && this.suggestions.size() > 1) {
                final StringBuilder obj = new StringBuilder();
                final List list = this.suggestions;
                final Iterator<Object> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final String s = (String) iterator.next();
                    if (obj.length() > 0) {
                        obj.append(ChatScreen.separator);
                    }
                    obj.append(s);
                }
                this.game.state.getHistory().addMessage(new ChatMessage(obj.toString()), 1);
            }
            final TextField textField2 = this.textField;
            final List list2 = this.suggestions;
            final int n2 = this.suggestionIndex;
            this.suggestionIndex = n2 + 1;
            // For index 1 of [give, gamemode, gamerule], this writes "gamemode" and leaves index
            // 2.
            textField2.writeText((String)list2.get(n2));
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    @Override
    protected void insertText(final String s, final boolean b) {
        try {
            long l = key ^ 0x257BD3D9E81L;
            // True replaces the whole text; false inserts at the cursor.
            if (b) {
                this.textField.setText(s);
            }
            else {
                this.textField.writeText(s);
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    @Override
    public void onClose() {
        Keyboard.enableRepeatEvents(false);
        // Returns the history view to its resting scroll position once chat closes.
        this.game.state.getHistory().resetScroll();
    }
    
    @Override
    protected void mouseClicked(final int n, final int n2, final int n3) throws IOException {
        try {
            long l = key ^ 0x571D83C4B711L;
            // A left click (button 0) first goes to the chat component under the mouse; if that
            // handles it, the field and the superclass never see it.
            if (n3 == 0) {
                if (this.handleComponentClick(this.game.state.getHistory().getComponentAt(Mouse.getX(), Mouse.getY()))) {
                    return;
                }
            }
            this.textField.mouseClicked(n, n2, n3);
            super.mouseClicked(n, n2, n3);
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    @Override
    protected void keyTyped(final char c, final int n) throws IOException {
        try {
            long l = key ^ 0x376A84889AA6L;
            this.completionPending = false;
            // LWJGL key codes: 15 is Tab, 1 Escape, 28 Return, 156 numpad Enter, 200 Up, 208 Down,
            // 201 Page Up, 209 Page Down.
            if (n == 15) {
                this.cycleSuggestion();
            }
            else {
                this.tabPending = false;
            }
            if (n == 1) {
                this.game.setScreen(null);
            }
            else if (n != 28 && n != 156) {
                if (n == 200) {
                    this.scrollHistory(-1);
                }
                else if (n == 208) {
                    this.scrollHistory(1);
                }
                else if (n == 201) {
                    // Page keys scroll one line less than the line count: with 10 lines, Page Up
                    // scrolls by 9 and Page Down by -9.
                    this.game.state.getHistory().scroll(this.game.state.getHistory().getLineCount() - 1);
                }
                else if (n == 209) {
                    this.game.state.getHistory().scroll(-this.game.state.getHistory().getLineCount() + 1);
                }
                else {
                    this.textField.keyTyped(c, n);
                }
            }
            else {
                // Whitespace-only input is not sent, but the screen still closes.
                final String trim = this.textField.getText().trim();
                if (trim.length() > 0) {
                    this.sendMessage(trim);
                }
                this.game.setScreen(null);
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    @Override
    public void drawScreen(final int n, final int n2, final float n3) {
        try {
            long l = key ^ 0x509FC6972203L;
            // Integer.MIN_VALUE as ARGB is 0x80000000, a half-transparent black bar behind the
            // field.
            this.drawRect(2.0f, this.height - 14, this.width - 2, this.height - 2, Integer.MIN_VALUE);
            this.textField.drawTextBox();
            final ChatMessage2 component = (ChatMessage2) this.game.state.getHistory().getComponentAt(Mouse.getX(), Mouse.getY());
            if (component != null && component.getAttributes().getClickEvent() != null) {
                this.handleClickAt(component, n, n2);
            }
            super.drawScreen(n, n2, n3);
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    @Override
    public boolean pausesGame() {
        return false;
    }
    
    @Override
    public void handleMouseInput() throws IOException {
        try {
            long l = key ^ 0x4B558E2340B7L;
            super.handleMouseInput();
            int eventDWheel = Mouse.getEventDWheel();
            // A wheel delta of 120 clamps to 1 and becomes 7 lines without Shift; with Shift it
            // scrolls 1 line.
            if (eventDWheel != 0) {
                if (eventDWheel > 1) {
                    eventDWheel = 1;
                }
                if (eventDWheel < -1) {
                    eventDWheel = -1;
                }
                if (!isShiftDown()) {
                    eventDWheel *= 7;
                }
                this.game.state.getHistory().scroll(eventDWheel);
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
    
    // Throws any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // Callers write throw rethrow(t), so the compiler sees the branch end; this method never
        // returns normally.
        throw (T) t;
    }
    
    public void scrollHistory(final int n) {
        try {
            long l = key ^ 0x74F62B0BE024L;
            // With 3 entries and index 3, n = -1 targets 2. The current text is saved as the draft
            // and entry 2 is shown. Returning to 3 restores the draft.
            final int target = this.historyIndex + n;
            final int size = this.game.state.getHistory().getHistory().size();
            final int clamp = MathHelper.clamp(target, 0, size);
            // Clamping leaves the index unchanged at either end, as with Up at the oldest entry,
            // and then nothing happens.
            if (clamp == this.historyIndex) {
                return;
            }
            if (clamp == size) {
                this.historyIndex = size;
                this.textField.setText(this.savedText);
            }
            else {
                // The draft is saved only when leaving the draft position, so moving between
                // entries never overwrites it.
                if (this.historyIndex == size) {
                    this.savedText = this.textField.getText();
                }
                this.textField.setText((String) this.game.state.getHistory().getHistory().get(clamp));
                this.historyIndex = clamp;
            }
        } catch (Throwable ex) { throw rethrow(ex); }
    }
}
