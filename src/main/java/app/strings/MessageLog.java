/*
 * Keeps a game client's chat log and draws it: wrapped display lines, the original messages, and a
 * list of sent inputs. addMessage wraps a message through addLine, which pushes the wrapped lines
 * onto the front of visibleLines and the message onto fullLines, each capped at 100 entries.
 * rebuild re-wraps every stored message from fullLines. scroll and resetScroll move scrollOffset,
 * which render and getComponentAt both use to turn rows into list indices. Each added message is
 * also logged behind a prefix string that the static initializer decodes once.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageLog extends DrawHelper {

    /**
     * Wrapped display lines, newest at index 0; render draws index 0 as the lowest row and higher
     * indices above it.
     */
    private final List<ChatLine> visibleLines;
    /**
     * One entry per added message rather than per wrapped line, newest first; rebuild re-wraps
     * these.
     */
    private final List<ChatLine> fullLines;
    /**
     * Inputs given to addHistory, oldest first, with consecutive duplicates dropped.
     */
    private final List<String> history;
    private final GameClient client;
    /**
     * Count of newest visible lines skipped when drawing; scroll keeps it between 0 and
     * visibleLines.size() minus getLineCount().
     */
    private int scrollOffset;
    /**
     * Set when a line arrives while chat is open and scrolled up. It picks the scrollbar colour
     * and is cleared once the offset returns to 0.
     */
    private boolean scrolled;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Computed once at class load; after a further XOR it supplies the eight DES key bytes used by
     * the static initializer.
     */
    private static final long keySeed = Bootstrap3.create(0x7ef4ee1b301016bcL ^ 0xd4a63d58eafd1040L, 0xaf751839f0f1955aL ^ 0xde00396d886c0e59L, MethodHandles.lookup().lookupClass()).derive(0x1f4f6ef34e7c2fe5L ^ 0x1f4f7d31b350f8d1L);
    /**
     * Prefix logged before each message kind; assigned only in the static initializer.
     */
    private static final String key;
    
    public MessageLog(GameClient client) {
        this.fullLines = Lists.newArrayList();
        this.history = Lists.newArrayList();
        this.visibleLines = Lists.newArrayList();
        this.client = client;
    }

    /**
     * Draws up to getLineCount() lines starting at scrollOffset, each 9 units above the last,
     * inside a pushed and scaled matrix. The argument is compared with each line's slot: with chat
     * closed, a line fades as the difference grows. For example, delta 190 gives d1 = 1 - 0.95 =
     * 0.05, times 10 is 0.5, squared is 0.25, so alpha is 63 before opacity.
     */
    public void render(int mouseY) {
        if (this.client.settings.chatVisibility == ChatVisibility.HIDDEN) {
            return;
        }
        int visibleLines = getLineCount();
        int highlightedLine = 0;
        int visibleCount = 0;
        int lineCount = this.visibleLines.size();
        // Maps a chatOpacity of 0..1 onto 0.1..1.0, so a setting of 0 still gives 0.1.
        float baseTextAlpha = this.client.settings.chatOpacity * 0.9F + 0.1F;

        if (lineCount > 0) {
            if (this.isChatOpen()) {
                highlightedLine = 1;
            }

            float textZoom = this.getScale();
            // Width in unscaled units, so that after the scale call the box spans the configured
            // width.
            int boxWidth = MathHelper.ceil(getVisibleLineCount() / textZoom);
            GlState.pushMatrix();
            GlState.translate(2.0F, 20.0F, 0.0F);
            GlState.scale(textZoom, textZoom, 1.0F);

            int base_width;
            for (base_width = 0; base_width + this.scrollOffset < this.visibleLines.size() && base_width < visibleLines; ++base_width) {
                ChatLine slotEntry2 = this.visibleLines.get(base_width + this.scrollOffset);
                if (slotEntry2 != null) {
                    int delta = mouseY - slotEntry2.getSlot();
                    // Once delta reaches 200 a line is skipped, unless chat is open, in which case
                    // every line is drawn at full alpha before opacity.
                    if (delta < 200 || highlightedLine != 0) {
                        double d1 = 1.0D - delta / 200.0D;

                        d1 *= 10.0D;
                        d1 = MathHelper.clampDouble(d1, 0.0D, 1.0D);
                        d1 *= d1;
                        int alpha = (int) (255.0D * d1);

                        if (highlightedLine != 0) {
                            alpha = 255;
                        }

                        alpha = (int) (alpha * baseTextAlpha);
                        ++visibleCount;
                        // Very faint lines still count toward visibleCount for the scrollbar but
                        // are not drawn.
                        if (alpha > 3) {
                            int base_width_f = 0;
                            int highlightIndex = -(base_width * 9);
                            // Background at half the text alpha, packed into the top byte of a
                            // black colour.
                            fillRect(base_width_f, highlightIndex - 9, base_width_f + boxWidth + 4, highlightIndex, alpha / 2 << 24);
                            String label = slotEntry2.getItem().getLabel();

                            GlState.enableBlend();
                            this.client.fontRenderer.drawString(label, base_width_f, highlightIndex - 8, 16777215 + (alpha << 24));
                            GlState.disableAlpha();
                            GlState.disableBlend();
                        }
                    }
                }
            }

            if (highlightedLine != 0) {
                int line_height = this.client.fontRenderer.lineHeight;

                GlState.translate(-3.0F, 0.0F, 0.0F);

                // Total and shown heights, each with one extra pixel per line. The thumb top is
                // scrollOffset times the shown height over the line count, and its length is the
                // shown height squared over the total. Example: 100 lines, 20 shown, line height 9
                // gives 1000 and 200, and offset 10 gives top 20 and length 40.
                int message_height = lineCount * line_height + lineCount;
                int scroll_x = visibleCount * line_height + visibleCount;
                int fraction_top = this.scrollOffset * scroll_x / lineCount;
                int fraction = scroll_x * scroll_x / message_height;

                // No scrollbar is drawn when every line fits.
                if (message_height != scroll_x) {
                    // The thumb is brighter once scrolled away from the newest line.
                    int alpha = fraction_top > 0 ? 170 : 96;
                    int cyan_alpha;

                    if (this.scrolled) {
                        cyan_alpha = 13382451;
                    } else {
                        cyan_alpha = 3355562;
                    }

                    fillRect(0.0F, -fraction_top, 2.0F, -fraction_top - fraction, cyan_alpha + (alpha << 24));
                    fillRect(2.0F, -fraction_top, 1.0F, -fraction_top - fraction, 13421772 + (alpha << 24));
                }
            }

            GlState.popMatrix();
        }
    }

    /**
     * Linear map of a 0..1 setting onto 40..320; for example 0.5 gives floor(0.5 * 280 + 40) =
     * 180.
     */
    public static int percentToAlpha(float percent) {
        int max = 320;
        int min = 40;
        return MathHelper.floor(percent * (max - min) + min);
    }

    /**
     * Linear map of 0..1 onto 20..180; for example 0.5 gives 100.
     */
    public static int fractionToAlpha(float fraction) {
        int max = 180;
        int min = 20;
        return MathHelper.floor(fraction * (max - min) + min);
    }

    public int getVisibleLineCount() {
        return percentToAlpha(this.client.settings.chatWidth);
    }

    /**
     * Number of 9-unit rows that fit in the current chat height; a height of 180 gives 20.
     */
    public int getLineCount() {
        return this.getScaledHeight() / 9;
    }

    public float getScale() {
        return this.client.settings.chatScale;
    }

    /**
     * Appends only when the message differs from the latest entry: the same input sent twice is
     * stored once, while A, B, A stores three entries.
     */
    public void addHistory(String message) {
        if (this.history.isEmpty() || !this.history.get(this.history.size() - 1).equals(message)) {
            this.history.add(message);
        }

    }

    public boolean isChatOpen() {
        return this.client.currentScreen instanceof ChatScreen;
    }

    /**
     * Positive amounts move toward older lines. The upper clamp runs first, so with fewer lines
     * than getLineCount() the bound is negative and the second check resets the offset to 0 and
     * clears scrolled.
     */
    public void scroll(int amount) {
        this.scrollOffset += amount;
        int visibleCount = this.visibleLines.size();

        if (this.scrollOffset > visibleCount - this.getLineCount()) {
            this.scrollOffset = visibleCount - this.getLineCount();
        }

        if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
            this.scrolled = false;
        }

    }

    /**
     * Turns a screen point into the text part under it. The point is divided by the GUI scale
     * factor, shifted by (3, 27) and divided by the chat scale, then the row comes from the line
     * height plus scrollOffset. The line's parts are walked, summing widths until the total passes
     * x. Returns null when chat is closed, the point lies outside the chat, or it lies past the
     * end of the text.
     */
    public Node getComponentAt(int x, int y) {
        if (!this.isChatOpen()) {
            return null;
        } else {
            ScaledResolution scaled_resolution = new ScaledResolution(this.client, this.client.displayWidth, this.client.displayHeight);
            int scaleFactor = scaled_resolution.getScale();
            float scale = this.getScale();
            int scaledX = x / scaleFactor - 3;
            int scaledY = y / scaleFactor - 27;

            scaledX = MathHelper.floor(scaledX / scale);
            scaledY = MathHelper.floor(scaledY / scale);
            if (scaledX >= 0 && scaledY >= 0) {
                int shownLines = Math.min(this.getLineCount(), this.visibleLines.size());

                if (scaledX <= MathHelper.floor(getVisibleLineCount() / this.getScale()) && scaledY < this.client.fontRenderer.lineHeight * shownLines + shownLines) {
                    int lineIndex = scaledY / this.client.fontRenderer.lineHeight + this.scrollOffset;

                    if (lineIndex >= 0 && lineIndex < this.visibleLines.size()) {
                        ChatLine chatLine = this.visibleLines.get(lineIndex);
                        int width = 0;
                        Iterator parts = chatLine.getItem().iterator();

                        while (parts.hasNext()) {
                            Node component = (Node) parts.next();

                            if (component instanceof TextMessage) {
                                TextMessage componentText = (TextMessage) component;

                                // Only TextMessage parts add width; other kinds are skipped and
                                // are never returned.
                                width += this.client.fontRenderer.getStringWidth(TextWrapper.normalizeText(componentText.getText(), false));
                                if (width > scaledX) {
                                    return componentText;
                                }
                            }
                        }

                        return null;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Focused and unfocused heights are separate settings, both mapped onto 20..180.
     */
    public int getScaledHeight() {
        return fractionToAlpha(this.isChatOpen() ? this.client.settings.chatHeightFocused : this.client.settings.chatHeightUnfocused);
    }

    public void addMessage(Node message) {
        this.addMessage(message, 0);
    }

    /**
     * A nonzero index first removes lines with that index, while 0 always appends. The GUI update
     * counter becomes the slot that render compares against for fading.
     */
    public void addMessage(Node message, int index) {
        this.addLine(message, index, this.client.gui.getUpdateCounter(), false);
        logger.info(key + message.getKind());
    }

    /**
     * Wraps the message to the chat width in unscaled units and inserts each piece at the front,
     * so the last piece ends at index 0. When chat is open and scrolled up, each piece also bumps
     * scrollOffset by one to hold the view on the same older lines. rebuild passes displayOnly as
     * true so fullLines is not duplicated.
     */
    private void addLine(Node message, int index, int slot, boolean displayOnly) {
        if (index != 0) {
            this.removeLinesById(index);
        }
        List componentText = TextWrapper.wrapLines((ChatMessage2) message, MathHelper.floor(this.getVisibleLineCount() / this.getScale()), this.client.fontRenderer, false, false);
        boolean chatOpen = this.isChatOpen();
        Iterator lineIterator = componentText.iterator();

        while (lineIterator.hasNext()) {
            Node line = (Node) lineIterator.next();

            if (chatOpen && this.scrollOffset > 0) {
                this.scrolled = true;
                this.scroll(1);
            }

            this.visibleLines.add(0, new ChatLine(slot, line, index));
        }

        // Both lists keep at most 100 entries, dropping the oldest from the end.
        while (this.visibleLines.size() > 100) {
            this.visibleLines.remove(this.visibleLines.size() - 1);
        }

        if (!displayOnly) {
            this.fullLines.add(0, new ChatLine(slot, message, index));

            while (this.fullLines.size() > 100) {
                this.fullLines.remove(this.fullLines.size() - 1);
            }
        }

    }

    /**
     * Walks fullLines from oldest to newest, so the front insertion in addLine restores
     * newest-first order. Reusing each slot and index keeps fading and replacement working.
     */
    public void rebuild() {
        this.visibleLines.clear();
        this.resetScroll();

        for (int base = this.fullLines.size() - 1; base >= 0; --base) {
            ChatLine chatMessage = this.fullLines.get(base);

            this.addLine(chatMessage.getItem(), chatMessage.getCount(), chatMessage.getSlot(), true);
        }

    }

    /**
     * Removes every matching display line but only the first matching stored message, which is the
     * newest because fullLines is newest first.
     */
    public void removeLinesById(int id) {
        Iterator lineIterator = this.visibleLines.iterator();

        while (lineIterator.hasNext()) {
            ChatLine chatLine = (ChatLine) lineIterator.next();

            if (chatLine.getCount() == id) {
                lineIterator.remove();
            }
        }

        lineIterator = this.fullLines.iterator();

        while (lineIterator.hasNext()) {
            ChatLine fullLine = (ChatLine) lineIterator.next();

            if (fullLine.getCount() == id) {
                lineIterator.remove();
                break;
            }
        }

    }

    /**
     * Unlike rebuild, this also empties the input history.
     */
    public void clearAll() {
        this.visibleLines.clear();
        this.fullLines.clear();
        this.history.clear();
    }

    public void resetScroll() {
        this.scrollOffset = 0;
        this.scrolled = false;
    }

    /**
     * Returns the field itself, so changes made by callers affect this log.
     */
    public List getHistory() {
        return this.history;
    }

    static {
        // Builds a DES key from the seed and decrypts a byte array using CBC, PKCS5 padding and a
        // zero IV. The result becomes the interned prefix. Any failure is rethrown unchecked and
        // fails class initialization.
        try {
            long seed = MessageLog.keySeed ^ (0xfc8d1bd2f073d2d0L ^ 0xfc8d4698228fa12fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            // each key byte is one byte of the seed, highest first
            for (int index = 0; index < 8; ++index) {
                keyBytes[index] = (byte) ((int) (seed << index * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            cipher.init(mode, secretKey, iv);
            byte[] encrypted = "".getBytes("ISO-8859-1");

            byte[] decrypted = cipher.doFinal(encrypted);

            key = bytesToString(decrypted).intern();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences into chars. Bytes below 0xC0 are
     * copied as they are, 0xC0..0xDF start a two-byte sequence, and higher lead bytes start a
     * three-byte one only when two bytes remain. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 =
     * 0xE9.
     */
    private static String bytesToString(byte[] bytes) {
        int length = 0;
        int byteCount = bytes.length;
        char[] chars = new char[byteCount];

        for (int index = 0; index < byteCount; ++index) {
            int value = 0xFF & bytes[index];

            if (value < 0xC0) {
                chars[length++] = (char) value;
            } else if (value < 0xE0) {
                chars[length++] = (char) ((char) (value & 0x1F) << 6 | (char) (bytes[++index] & 0x3F));
            } else if (index < byteCount - 2) {
                chars[length++] = (char) ((char) (value & 0x0F) << 12 | (char) (bytes[++index] & 0x3F) << 6 | (char) (bytes[++index] & 0x3F));
            }
        }

        // Multi-byte sequences make length smaller than the array, so only the filled part is
        // used.
        return new String(chars, 0, length);
    }

    /**
     * The cast to the type parameter lets any Throwable, checked or not, be thrown without a
     * throws clause; the return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
