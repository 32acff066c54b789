/*
 * Implements a single-line editable text field that holds a string, a cursor (cursorPos), a second
 * selection end (selectionEnd) and a horizontal scroll offset (displayStart), and draws them with
 * the font renderer and GL state calls. Key presses arrive through keyTyped and clicks through
 * handleMouseClick, which route to insertText, deleteChars and the cursor setters. Every cursor
 * move ends in setSelectionEnd, which clamps the position and recomputes displayStart so the moved
 * end stays on screen. Edits build a candidate string, drop it if textFilter rejects it, and
 * otherwise store it, move the cursor and notify listener. render reads this state each frame, and
 * tick advances the counter that blinks the cursor.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.MethodHandles;

public class TextField extends DrawHelper {
    // Derived once at class load; the per-method values mixed from it are not used further.
    private static final long key = Bootstrap3
            .create(0x71153a3243259caaL ^ 0xf19aa0cdfa361e4cL, 0x8311df617da59b23L ^ 0xbc699cb8a27f826aL,
                    MethodHandles.lookup().lookupClass())
            .scale(0xee3a1e39f4ff4091L ^ 0xee3a8e567d75da61L);
    /**
     * Receives componentId and the new text after each successful edit in insertText or
     * deleteChars; setText and setMaxLength change the text without calling it.
     */
    private ValueListener listener;
    // When set, guarded paths abort by throwing a NullPointerException.
    public static boolean debugMode;
    private final FontRenderer3 font;
    private final int componentId;
    public int x;
    public int y;
    private final int width;
    private final int height;
    /**
     * When true, every click sets focus to whether it landed inside the field, so a click
     * elsewhere unfocuses it; setCanLoseFocus writes this flag.
     */
    private boolean autoScroll = true;
    /**
     * When false, keyTyped skips insertion and deletion but still moves the cursor, selects and
     * copies, and render uses selectionStart as the text color instead of highlightColor.
     */
    private boolean editable = true;
    /**
     * Read only by render, as the text color while the field is not editable; setSelectionStart
     * writes it.
     */
    private int selectionStart = 7368816;
    private String text = "";
    private int highlightColor = 14737632;
    /**
     * render draws nothing while this is false; setVisible forwards here.
     */
    private boolean enabled = true;
    /**
     * Cap on text length, enforced by insertText, setText and setMaxLength.
     */
    private int maxLength = 32;
    /**
     * Index of the first character drawn; setSelectionEnd keeps it within 0 to the text length.
     */
    private int displayStart;
    /**
     * Other end of the selection; when it equals cursorPos nothing is selected, and setCursorPos
     * always sets both to the same value.
     */
    private int selectionEnd;
    private boolean focused;
    /**
     * Counts ticks; render shows the cursor while cursorCounter / 6 is even, so it is on for 6
     * ticks and off for 6.
     */
    private int cursorCounter;
    private int cursorPos;
    private boolean bordered = true;
    /**
     * Every candidate string from insertText, deleteChars and setText must pass this predicate,
     * otherwise the edit is dropped and text and cursor stay as they were.
     */
    private Predicate textFilter = Predicates.alwaysTrue();

    public int getMaxLength() {
        return maxLength;
    }

    public void tick() {
        ++this.cursorCounter;
    }

    /**
     * Orders the two selection ends and returns the text between them; for example cursorPos 5 and
     * selectionEnd 2 give text.substring(2, 5), and equal ends give an empty string.
     */
    public String getSelectedText() {
        long mixedKey = key ^ (0xc57adde4cf65d506L ^ 0xc57afdd944e8ec5dL);
        int start;
        if (this.cursorPos < this.selectionEnd) {
            start = this.cursorPos;
            if (debugMode) {
                throw null;
            }
        } else {
            start = this.selectionEnd;
        }

        int end;
        if (this.cursorPos < this.selectionEnd) {
            end = this.selectionEnd;
            if (debugMode) {
                throw null;
            }
        } else {
            end = this.cursorPos;
        }

        return this.text.substring(start, end);
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * The counter resets only on the change from unfocused to focused, so 0 / 6 is even and the
     * cursor shows at once.
     */
    public void setFocused(boolean value) {
        long mixedKey = key ^ (0x2a85fa7e0fb5f1adL ^ 0x2a8586d14de62bd9L);
        if (value && !this.focused) {
            if (debugMode) {
                throw null;
            }

            this.cursorCounter = 0;
            if (debugMode) {
                throw null;
            }
        }

        this.focused = value;
    }

    public boolean getFocused() {
        return focused;
    }

    /**
     * A bordered field loses 4 pixels of padding on each side, matching the x + 4 text origin in
     * render and the 4 subtracted in handleMouseClick; width 100 gives 92.
     */
    public int getInnerWidth() {
        long mixedKey = key ^ (0x6d370c363fd459dbL ^ 0x6d37258d51dfb137L);
        if (this.getBordered()) {
            int innerWidth = this.width - 8;
            if (debugMode) {
                throw null;
            }

            return innerWidth;
        }

        return this.width;
    }

    /**
     * Moves relative to selectionEnd, not cursorPos, and collapses any selection; with cursorPos 3
     * and selectionEnd 7, moveCursorBy(-1) leaves both at 6.
     */
    public void moveCursorBy(int distance) {
        this.setCursorPos(this.selectionEnd + distance);
    }

    public void setEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public boolean getBordered() {
        return bordered;
    }

    public int getCursorPos() {
        return cursorPos;
    }

    public int findWordBoundaryFromCursor(int amount) {
        return this.getNextWordBoundary(amount, this.getCursorPos());
    }

    /**
     * The hit test uses the half-open box from x to x + width and from y to y + height.
     */
    public void handleMouseClick(int mouseX, int mouseY, int button) {
        long mixedKey = key ^ (0x68b65c4870036845L ^ 0x68b67dd92b6ff824L);
        boolean clickedInside = false;
        if (mouseX >= this.x && mouseX < this.x + this.width) {
            if (debugMode) {
                throw null;
            }

            if (mouseY >= this.y) {
                if (debugMode) {
                    throw null;
                }

                if (mouseY < this.y + this.height) {
                    if (debugMode) {
                        throw null;
                    }

                    clickedInside = true;
                }
            }
        }

        if (this.autoScroll) {
            this.setFocused(clickedInside);
            if (debugMode) {
                throw null;
            }
        }

        // The cursor is placed only for button 0 inside a field that is focused after the focus
        // update above.
        if (!this.focused || !clickedInside) {
            return;
        }

        if (debugMode) {
            throw null;
        }

        if (button != 0) {
            return;
        }

        if (debugMode) {
            throw null;
        }

        // Converts the click to an x offset from the text origin, skipping the left padding of a
        // bordered field.
        int clickOffset = mouseX - this.x;
        if (this.bordered) {
            clickOffset -= 4;
            if (debugMode) {
                throw null;
            }
        }

        // Takes the visible slice from displayStart that fits the inner width, trims it again to
        // the click offset, and adds the kept length to displayStart; a click 4 characters into
        // the visible text with displayStart 10 puts the cursor at 14.
        String visibleText = this.font.trimToWidth(this.text.substring(this.displayStart), this.getInnerWidth());
        this.setCursorPos(this.font.trimToWidth(visibleText, clickOffset).length() + this.displayStart);
    }

    /**
     * A negative count deletes before the cursor and a positive count after it; while a selection
     * exists, the selection is removed instead, whatever the count.
     */
    public void deleteChars(int count) {
        long mixedKey = key ^ (0xb5f87cad80acc168L ^ 0xb5f836959d9ed20aL);
        if (this.text.length() == 0) {
            return;
        }

        if (this.selectionEnd != this.cursorPos) {
            if (debugMode) {
                throw null;
            }

            this.insertText("");
            if (debugMode) {
                throw null;
            }

            return;
        }

        boolean backwards;
        if (count < 0) {
            backwards = true;
            if (debugMode) {
                throw null;
            }
        } else {
            backwards = false;
        }

        // For text "hello", cursor 3 and count -1, the range is 2 to 3 and the result is "he" +
        // "lo"; with count 1 it is "hel" + "o". An out-of-range start drops the prefix and an end
        // at or past the length drops the suffix.
        int deleteFrom = backwards ? this.cursorPos + count : this.cursorPos;
        int deleteTo = backwards ? this.cursorPos : this.cursorPos + count;
        String result = "";
        if (deleteFrom >= 0) {
            result = this.text.substring(0, deleteFrom);
        }

        if (deleteTo < this.text.length()) {
            result = result + this.text.substring(deleteTo);
        }

        if (!this.textFilter.apply(result)) {
            return;
        }

        this.text = result;
        // Only a backward delete moves the cursor, because characters before it vanished;
        // moveCursorBy works from selectionEnd, which equals cursorPos here because of the check
        // above.
        if (backwards) {
            this.moveCursorBy(count);
            if (debugMode) {
                throw null;
            }
        }

        if (this.listener != null) {
            this.listener.onStringValue(this.componentId, this.text);
            if (debugMode) {
                throw null;
            }
        }
    }

    /**
     * Repeats abs(amount) steps and returns cursorPos unchanged for 0. Backward, it optionally
     * skips spaces to the left, then moves left over non-spaces to the start of a word. Forward,
     * it jumps to the next space or the end, then optionally skips spaces to the start of the next
     * word.
     */
    public int findWordBoundary(int amount, int cursorPos, boolean skipSpaces) {
        long mixedKey = key ^ (0x7c9a001fe420d92fL ^ 0x7c9a5329af6c3ba4L);
        int position = cursorPos;
        boolean backwards;
        if (amount < 0) {
            backwards = true;
            if (debugMode) {
                throw null;
            }
        } else {
            backwards = false;
        }

        int count = Math.abs(amount);
        int step = 0;
        do {
            if (step >= count) {
                return position;
            }

            if (backwards) {
                if (debugMode) {
                    throw null;
                }

                while (skipSpaces && position > 0 && this.text.charAt(position - 1) == ' ') {
                    --position;
                    if (debugMode) {
                        throw null;
                    }
                }

                while (position > 0 && this.text.charAt(position - 1) != ' ') {
                    --position;
                    if (debugMode) {
                        throw null;
                    }
                }
            } else {
                int length = this.text.length();
                // The search starts at position itself, so from a space it stays put unless
                // skipSpaces advances it; in "ab cd" from 0 one step reaches 2 and skipping moves
                // to 3.
                position = this.text.indexOf(' ', position);
                if (position == -1) {
                    position = length;
                    if (debugMode) {
                        throw null;
                    }
                } else {
                    while (skipSpaces && position < length) {
                        if (debugMode) {
                            throw null;
                        }

                        if (this.text.charAt(position) != ' ') {
                            break;
                        }

                        ++position;
                    }
                }
            }

            ++step;
        } while (!debugMode);

        throw null;
    }

    /**
     * Swaps the corners so each begin coordinate is the larger one, caps both x values at the
     * right edge x + width, and fills the quad with a color logic op.
     */
    private void drawSelectionRect(int beginX, int beginY, int endX, int endY) {
        long mixedKey = key ^ (0xc39500d5eb9c8717L ^ 0xc3953d8368430618L);
        if (beginX < endX) {
            int swapX = beginX;
            beginX = endX;
            endX = swapX;
        }

        if (beginY < endY) {
            int swapY = beginY;
            beginY = endY;
            endY = swapY;
        }

        if (endX > this.x + this.width) {
            endX = this.x + this.width;
        }

        if (beginX > this.x + this.width) {
            beginX = this.x + this.width;
        }

        Tessellator tessellator = Tessellator.getInstance();
        BufferBuilder buffer = tessellator.getBuffer();
        // Texturing is off while the flat quad draws, and logic op and texturing are restored
        // afterwards so later text draws normally.
        GlStateManager.color(0.0F, 0.0F, 255.0F, 255.0F);
        GlStateManager.disableTexture();
        GlStateManager.enableColorLogic();
        // GL_OR_REVERSE
        GlStateManager.colorLogicOp(5387);
        buffer.beginDefault();
        buffer.vertex((double) beginX, (double) endY, 0.0D);
        buffer.vertex((double) endX, (double) endY, 0.0D);
        buffer.vertex((double) endX, (double) beginY, 0.0D);
        buffer.vertex((double) beginX, (double) beginY, 0.0D);
        tessellator.draw();
        GlStateManager.disableColorLogic();
        GlStateManager.enableTexture();
    }

    /**
     * Draws the border and background, then the visible text split at the cursor, then the cursor,
     * then the selection box over the text.
     */
    public void render() {
        long mixedKey = key ^ (0x9e9c419747f9631L ^ 0x9e981dfb3da6275L);
        boolean visible = this.getEnabled();
        if (!visible) {
            return;
        }

        if (debugMode) {
            throw null;
        }

        if (this.getBordered()) {
            // The first rectangle is one pixel larger on every side than the second, so it shows
            // as a 1-pixel frame around the filled background.
            ChatBase.drawRect(this.x - 1, this.y - 1, this.x + this.width + 1, this.y + this.height + 1, -6250336);
            ChatBase.drawRect(this.x, this.y, this.x + this.width, this.y + this.height, -16777216);
        }

        int color = this.editable ? this.highlightColor : this.selectionStart;
        // Both offsets are relative to displayStart; the cursor counts as visible when its offset
        // falls within the drawn slice, inclusive of its end.
        int cursorOffset = this.cursorPos - this.displayStart;
        int selectionOffset = this.selectionEnd - this.displayStart;
        String visibleText = this.font.trimToWidth(this.text.substring(this.displayStart), this.getInnerWidth());

        boolean cursorVisible = cursorOffset >= 0 && cursorOffset <= visibleText.length();
        boolean showCursor = this.focused && this.cursorCounter / 6 % 2 == 0 && cursorVisible;
        int textX = this.bordered ? this.x + 4 : this.x;
        // A bordered field centres the text vertically by (height - 8) / 2; height 20 puts it at y
        // + 6.
        int textY = this.bordered ? this.y + (this.height - 8) / 2 : this.y;
        int drawX = textX;
        // A selection end past the drawn slice is pinned to its last character so the box stops at
        // the visible text.
        if (selectionOffset > visibleText.length()) {
            selectionOffset = visibleText.length();
        }

        if (visibleText.length() > 0) {
            String beforeCursor = cursorVisible ? visibleText.substring(0, cursorOffset) : visibleText;
            // drawString returns the x just after the drawn text, which becomes the start of the
            // rest and the cursor position.
            drawX = this.font.drawString(beforeCursor, textX, textY, color);
        }

        // A cursor inside the text or in a full field is drawn as a thin bar; a cursor at the end
        // of text with room left is drawn as an underscore.
        boolean cursorInText = this.cursorPos < this.text.length() || this.text.length() >= this.getMaxLength();
        int cursorX = drawX;
        if (!cursorVisible) {
            // A cursor outside the slice is drawn at the right edge if it lies after it and at
            // textX if it lies before it.
            cursorX = cursorOffset > 0 ? textX + this.width : textX;
        } else if (cursorInText) {
            // The bar and the rest of the text both shift one pixel left so the bar sits between
            // two characters.
            cursorX = drawX - 1;
            --drawX;
        }

        if (visibleText.length() > 0 && cursorVisible && cursorOffset < visibleText.length()) {
            this.font.drawString(visibleText.substring(cursorOffset), drawX, textY, color);
        }

        if (showCursor) {
            if (cursorInText) {
                ChatBase.drawRect(cursorX, textY - 1, cursorX + 1, textY + 1 + this.font.fontHeight, -3092272);
            } else {
                this.font.drawString("_", cursorX, textY, color);
            }
        }

        if (selectionOffset != cursorOffset) {
            int selectionX = textX + this.font.getStringWidth(visibleText.substring(0, selectionOffset));
            // The box runs from the cursor x to the x of the pinned selection end.
            this.drawSelectionRect(cursorX, textY - 1, selectionX - 1, textY + 1 + this.font.fontHeight);
        }
    }

    /**
     * Replaces the selected range with the input after CharFilter.filter, cutting the input so the
     * result fits maxLength.
     */
    public void insertText(String text) {
        long mixedKey = key ^ (0xb340e36b2953883eL ^ 0xb340f5f57638e89bL);
        String result = "";
        String filtered = CharFilter.filter(text);
        int start;
        if (this.cursorPos < this.selectionEnd) {
            start = this.cursorPos;
            if (debugMode) {
                throw null;
            }
        } else {
            start = this.selectionEnd;
        }

        int end;
        if (this.cursorPos < this.selectionEnd) {
            end = this.selectionEnd;
            if (debugMode) {
                throw null;
            }
        } else {
            end = this.cursorPos;
        }

        // Room left is maxLength minus the length plus the selected length; with maxLength 10,
        // eight characters and 3 selected, 5 remain, so "xyz12345" becomes "xyz12".
        int available = this.maxLength - this.text.length() - (start - end);
        int insertedLength = 0;
        if (this.text.length() > 0) {
            result = result + this.text.substring(0, start);
        }

        if (available < filtered.length()) {
            result = result + filtered.substring(0, available);
            insertedLength = available;
            if (debugMode) {
                throw null;
            }
        } else {
            result = result + filtered;
            insertedLength = filtered.length();
        }

        if (this.text.length() > 0 && end < this.text.length()) {
            if (debugMode) {
                throw null;
            }

            result = result + this.text.substring(end);
        }

        if (!this.textFilter.apply(result)) {
            return;
        }

        this.text = result;
        // moveCursorBy adds to selectionEnd, so this distance lands the cursor at start +
        // insertedLength, just after the inserted text, and clears the selection.
        this.moveCursorBy(start - this.selectionEnd + insertedLength);
        if (this.listener == null) {
            return;
        }

        if (debugMode) {
            throw null;
        }

        this.listener.onStringValue(this.componentId, this.text);
        if (debugMode) {
            throw null;
        }
    }

    /**
     * Clamps position to 0 to the text length, stores it, then shifts displayStart so the position
     * can be drawn.
     */
    public void setSelectionEnd(int position) {
        long mixedKey = key ^ (0xd503181a295a076dL ^ 0xd50324b1c2dce14aL);
        int length = this.text.length();
        if (position > length) {
            position = length;
        }

        if (position < 0) {
            position = 0;
        }

        this.selectionEnd = position;
        // Without a font the widths cannot be measured, so the scroll offset is left as it is.
        if (this.font == null) {
            return;
        }

        // A displayStart past the end, left after the text shrank, is pulled back before it is
        // used as a substring index.
        if (this.displayStart > length) {
            if (debugMode) {
                throw null;
            }

            this.displayStart = length;
            if (debugMode) {
                throw null;
            }
        }

        int innerWidth = this.getInnerWidth();
        // visibleEnd is the index just past the last character that fits inside the inner width.
        int visibleEnd = this.font.trimToWidth(this.text.substring(this.displayStart), innerWidth).length() + this.displayStart;
        if (position == this.displayStart) {
            // When the position sits exactly at displayStart, the offset steps back by the length
            // trimStringToWidth returns for the whole text at inner width with its flag set.
            this.displayStart -= this.font.trimStringToWidth(this.text, innerWidth, true).length();
            if (debugMode) {
                throw null;
            }
        }

        // Scrolls right by the overshoot: displayStart 0, visibleEnd 20 and position 23 give
        // displayStart 3. A position at or before displayStart instead moves displayStart to the
        // position.
        if (position > visibleEnd) {
            this.displayStart += position - visibleEnd;
            if (debugMode) {
                throw null;
            }
        } else if (position <= this.displayStart) {
            this.displayStart -= this.displayStart - position;
            if (debugMode) {
                throw null;
            }
        }

        // The final clamp keeps displayStart a valid index for the substring calls in render and
        // handleMouseClick.
        this.displayStart = MathHelper.clamp(this.displayStart, 0, length);
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    /**
     * Cuts existing text to the new cap without calling the listener.
     */
    public void setMaxLength(int length) {
        long mixedKey = key ^ (0x1c7ddd4d698bd3cL ^ 0x1c7f792ef5eec79L);
        this.maxLength = length;
        if (this.text.length() > length) {
            this.text = this.text.substring(0, length);
            if (debugMode) {
                throw null;
            }
        }
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setBordered(boolean value) {
        this.bordered = value;
    }

    public void setSelectionStart(int position) {
        this.selectionStart = position;
    }

    /**
     * Clamps the position to the text length, so for a 5-character text 9 becomes 5 and -2 becomes
     * 0, then collapses the selection onto it.
     */
    public void setCursorPos(int poz) {
        this.cursorPos = poz;
        int length = this.text.length();
        this.cursorPos = MathHelper.clamp(this.cursorPos, 0, length);
        this.setSelectionEnd(this.cursorPos);
    }

    /**
     * Word moves used by key handling always skip spaces after a word.
     */
    public int getNextWordBoundary(int amount, int cursorPos) {
        return this.findWordBoundary(amount, cursorPos, true);
    }

    /**
     * Deletes rather than only moving: it removes a selection if there is one, and otherwise
     * deletes from the cursor to the word boundary. For "ab cd" with the cursor at 5 and amount -1
     * the boundary is 3, so deleteChars(-2) leaves "ab ".
     */
    public void moveCursorByWord(int amount) {
        long mixedKey = key ^ (0x2adced4448ad158eL ^ 0x2adca7271ee03487L);
        if (this.text.length() == 0) {
            return;
        }

        if (this.selectionEnd != this.cursorPos) {
            if (debugMode) {
                throw null;
            }

            this.insertText("");
            if (debugMode) {
                throw null;
            }

            return;
        }

        this.deleteChars(this.findWordBoundaryFromCursor(amount) - this.cursorPos);
    }

    public void moveCursorToEnd() {
        this.setCursorPos(this.text.length());
    }

    public void moveCursorToStart() {
        this.setCursorPos(0);
    }

    public void setAutoScroll(boolean value) {
        this.autoScroll = value;
    }

    /**
     * Returns false when unfocused or when a character key is rejected by CharFilter, and true
     * whenever the key was consumed, even if a read-only field ignored it. The clipboard shortcuts
     * are checked before the switch on key codes.
     */
    public boolean keyTyped(char key, int code) {
        long mixedKey = TextField.key ^ (0xb7b2d0692998e47L ^ 0xb7b3ea8198e908bL);
        if (!this.focused) {
            return false;
        }

        if (ComponentBase.isSelectAllKey(code)) {
            // Putting the cursor at the end first and then the selection end at 0 selects the
            // whole text with the cursor as the anchor at the end.
            this.moveCursorToEnd();
            this.setSelectionEnd(0);
            return true;
        }

        if (ComponentBase.isCopyKey(code)) {
            // Copying works in read-only fields too.
            ComponentBase.setClipboard(this.getSelectedText());
            return true;
        }

        if (ComponentBase.isPasteKey(code)) {
            if (!this.editable) {
                return true;
            }

            if (debugMode) {
                throw null;
            }

            this.insertText(ComponentBase.getClipboard());
            if (debugMode) {
                throw null;
            }

            return true;
        }

        if (ComponentBase.isCutKey(code)) {
            // Cut always copies, but removes the selection only when editable.
            ComponentBase.setClipboard(this.getSelectedText());
            if (!this.editable) {
                return true;
            }

            if (debugMode) {
                throw null;
            }

            this.insertText("");
            if (debugMode) {
                throw null;
            }

            return true;
        }

        switch (code) {
            // delete backwards
            case 14:
                // With ctrl held, deletes back to the start of the previous word.
                if (ComponentBase.isCtrlDown()) {
                    if (debugMode) {
                        throw null;
                    }

                    if (this.editable) {
                        if (debugMode) {
                            throw null;
                        }

                        this.moveCursorByWord(-1);
                        if (debugMode) {
                            throw null;
                        }
                    }
                } else if (this.editable) {
                    this.deleteChars(-1);
                    if (debugMode) {
                        throw null;
                    }
                }

                return true;
            // jump to start
            case 199:
                if (ComponentBase.isShiftDown()) {
                    // With shift held, only selectionEnd moves, so cursorPos stays as the anchor
                    // and the selection grows.
                    this.setSelectionEnd(0);
                    if (debugMode) {
                        throw null;
                    }
                } else {
                    this.moveCursorToStart();
                }

                return true;
            // move left
            case 203:
                if (ComponentBase.isShiftDown()) {
                    if (ComponentBase.isCtrlDown()) {
                        if (debugMode) {
                            throw null;
                        }

                        // Word-wise selection measures from selectionEnd, not from the cursor.
                        this.setSelectionEnd(this.getNextWordBoundary(-1, this.getSelectionEnd()));
                        if (debugMode) {
                            throw null;
                        }
                    } else {
                        this.setSelectionEnd(this.getSelectionEnd() - 1);
                        if (debugMode) {
                            throw null;
                        }
                    }
                } else if (ComponentBase.isCtrlDown()) {
                    this.setCursorPos(this.findWordBoundaryFromCursor(-1));
                    if (debugMode) {
                        throw null;
                    }
                } else {
                    this.moveCursorBy(-1);
                }

                return true;
            // move right
            case 205:
                if (ComponentBase.isShiftDown()) {
                    if (ComponentBase.isCtrlDown()) {
                        if (debugMode) {
                            throw null;
                        }

                        this.setSelectionEnd(this.getNextWordBoundary(1, this.getSelectionEnd()));
                        if (debugMode) {
                            throw null;
                        }
                    } else {
                        this.setSelectionEnd(this.getSelectionEnd() + 1);
                        if (debugMode) {
                            throw null;
                        }
                    }
                } else if (ComponentBase.isCtrlDown()) {
                    this.setCursorPos(this.findWordBoundaryFromCursor(1));
                    if (debugMode) {
                        throw null;
                    }
                } else {
                    this.moveCursorBy(1);
                }

                return true;
            // jump to end
            case 207:
                if (ComponentBase.isShiftDown()) {
                    this.setSelectionEnd(this.text.length());
                    if (debugMode) {
                        throw null;
                    }
                } else {
                    this.moveCursorToEnd();
                }

                return true;
            // delete forwards
            case 211:
                if (ComponentBase.isCtrlDown()) {
                    if (this.editable) {
                        if (debugMode) {
                            throw null;
                        }

                        this.moveCursorByWord(1);
                        if (debugMode) {
                            throw null;
                        }
                    }
                } else if (this.editable) {
                    this.deleteChars(1);
                    if (debugMode) {
                        throw null;
                    }
                }

                return true;
            default:
                // Characters that CharFilter rejects return false so the caller can handle the
                // key.
                if (!CharFilter.isAllowed(key)) {
                    return false;
                }

                if (!this.editable) {
                    return true;
                }

                if (debugMode) {
                    throw null;
                }

                this.insertText(Character.toString(key));
                if (debugMode) {
                    throw null;
                }

                return true;
        }
    }

    private static PayloadException rethrow(PayloadException exception) {
        return exception;
    }

    /**
     * The filter sees the full input before truncation to maxLength; the cursor then goes to the
     * end, and no listener is called.
     */
    public void setText(String text) {
        long mixedKey = key ^ (0x70b45224191722caL ^ 0x70b41a17fa9f3990L);
        if (!this.textFilter.apply(text)) {
            return;
        }

        if (text.length() > this.maxLength) {
            if (debugMode) {
                throw null;
            }

            this.text = text.substring(0, this.maxLength);
            if (debugMode) {
                throw null;
            }
        } else {
            this.text = text;
        }

        this.moveCursorToEnd();
    }

    public void setTextFilter(Predicate filter) {
        this.textFilter = filter;
    }

    public String getText() {
        return text;
    }

    // The same members under the names that the chat, sign and book screens call them by.
    public int getCursorPosition() {
        return this.getCursorPos();
    }

    public void setVisible(boolean visible) {
        this.setEnabled(visible);
    }

    public void writeText(String text) {
        this.insertText(text);
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.setAutoScroll(canLoseFocus);
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
        this.handleMouseClick(mouseX, mouseY, button);
    }

    public boolean isFocused() {
        return this.getFocused();
    }

    public void drawTextBox() {
        this.render();
    }

    public void draw() {
        this.render();
    }

    public void updateCursorCounter() {
        this.tick();
    }

    public void update() {
        this.tick();
    }

    public boolean textboxKeyTyped(char key, int code) {
        return this.keyTyped(key, code);
    }

    public boolean typeChar(char key, int code) {
        return this.keyTyped(key, code);
    }

    public boolean onKeyTyped(char key, int code) {
        return this.keyTyped(key, code);
    }

    public void setTextColor(int color) {
        this.setHighlightColor(color);
    }

    public void setMaxStringLength(int length) {
        this.setMaxLength(length);
    }

    public void setFilter(Predicate filter) {
        this.setTextFilter(filter);
    }

    public void setEnableBackgroundDrawing(boolean value) {
        this.setBordered(value);
    }

    public void setDrawBackground(boolean value) {
        this.setBordered(value);
    }

    /**
     * Goes through setText, so a filter that rejects the empty string leaves the text unchanged.
     */
    public void clear() {
        this.setText("");
    }

    /** Ends the selection at the cursor, so that nothing is selected. */
    public void deselect() {
        this.setSelectionEnd(this.cursorPos);
    }

    public int getComponentId() {
        return componentId;
    }

    /**
     * x and y stay public and can be moved later, while width, height, font and componentId are
     * fixed here.
     */
    public TextField(int componentId, FontRenderer3 font, int x, int y, int width, int height) {
        this.componentId = componentId;
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
