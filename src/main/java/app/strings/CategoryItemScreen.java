/*
 * A creative-mode item picker screen: category tabs drawn around a panel, a scrollable grid filled
 * from the selected category, a text-filtered view for the EIGHTH category and a FIFTH category
 * that wraps the player's open container slots. Tab presses are swallowed in mouseClicked and
 * acted on in mouseReleased, which calls setCurrentCategory to refill slots2 and reset the scroll.
 * handleClick then copies, drops or moves stacks and reports changed slots through the controller.
 * currentCategory is static, so every instance shares it and the last tab survives reopening the
 * screen. Display strings come from a table decrypted in the static block and resolved lazily
 * through the callSite methods, which link a MutableCallSite once per cell and then answer from a
 * constant handle.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Per-screen state (scroll, drag, search, slot lists) lives in instance fields; only the category,
 * the shared emptyItem container and the string tables are static.
 */
public class CategoryItemScreen extends ScrollList3 {
    /**
     * Set on every handleClick; in the EIGHTH category the first key typed after a click wipes the
     * search text before the key is applied.
     */
    private boolean filterPending;

    /**
     * Appended to the slot list only when FIFTH is chosen. A plain click on it clears the held
     * stack; clickType 1 sends a null stack for every slot of the open container.
     */
    private Slot2 deleteSlot;

    /**
     * Holds the chunks produced by the static block's first decryption pass; decryptString runs a
     * second DES pass over an entry before caching it in decryptedStrings.
     */
    private static final String[] encryptedStrings;

    /**
     * Button 0 state from the previous frame, so drawScreen starts a scrollbar drag only on the
     * frame the button goes down.
     */
    private boolean wasMouseDown;

    /**
     * The container's normal slot list, parked while FIFTH swaps in wrapped slots and put back
     * when another category is chosen.
     */
    private List savedSlots;

    /**
     * True while a scrollbar drag is in progress; cleared as soon as button 0 is up.
     */
    private boolean scrollActive;

    /**
     * Base key for the string tables; the static block and each callSite argument XOR further
     * constants into it.
     */
    private static final long cryptKey = Bootstrap3.create(0x5b0c2d7452a517a1L ^ 0x3de2b0c597e6f6L, 0xb716a149b8b491f5L ^ 0x2e931f0b6850ba3eL, MethodHandles.lookup().lookupClass()).scale(0x5d9a6a0f3159bbe1L ^ 0x5d9aaa013e51f6f0L);

    /**
     * Created only in initLayout and null before that, which is why setCurrentCategory checks it
     * first.
     */
    private TextField searchField;

    /**
     * Attached to the open container in initLayout and detached in initGui.
     */
    private TableListener tickListener;

    /**
     * Shared container object; handleClick treats slots backed by it as catalogue entries that
     * hand out copies instead of moving stacks.
     */
    private static ChunkArray emptyItem;

    /**
     * Ordinal into Category4.values. initLayout sets it to -1 for one call only, so
     * setCurrentCategory sees no previous category.
     */
    private static int currentCategory;

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV. Cipher objects keep
     * state between init and doFinal, so they are not shared across threads.
     */
    private static final Map cipherCache;

    /**
     * Lazily filled cache with the same four slots as encryptedStrings; a null entry means not yet
     * decrypted.
     */
    private static final String[] decryptedStrings;

    /**
     * Scroll position as a fraction from 0 (top) to 1 (bottom), clamped wherever it is written and
     * passed to updateLayout.
     */
    private float scrollOffset;

    /**
     * Texture bound before drawing the tabs and the scrollbar knob.
     */
    private static final ResourceLocation headerText;

    // Decrypts the string table and sets up the shared resources.
    static {
        try {
            // The table key is the class key XORed with a further constant; it differs from the
            // keys used in decryptString.
            long key = cryptKey ^ (0xbaf56958f472a0e2L ^ 0xbaf50f9e73195450L);
            cipherCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the 64-bit value split big-endian: byte 0 holds the top eight bits.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            // Shifting left by index*8 and then right by 56 isolates the index-th byte from the
            // top; for the key 0x0102030405060708 this yields bytes 01 to 08 in order.
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the CBC IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[4];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 16;
            // offset starts at -1 because every chunk is read after a pre-increment that skips the
            // length character in front of it.
            int offset = -1;

            // Walks the data as records of one length character followed by that many cipher
            // characters. When the first data string runs out, it switches once to a second string
            // with a starting length of 88 and sets part to 0; when that string runs out, the
            // outer loop ends.
            outer:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int part = -1;

                while (true) {
                    // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the raw
                    // bytes. The plaintext is then decoded by decodeModifiedUtf8 and interned.
                    String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    strings[count++] = decoded;
                    // part is 0 only after the switch to the second data string, so reaching the
                    // end here finishes the table.
                    if (part == 0) {
                        if ((offset += chunkLength) >= length) {
                            break outer;
                        }
                        chunkLength = data.charAt(offset);
                    } else {
                        // While data remains in the first string, the character at the new offset
                        // is the next record's length.
                        if ((offset += chunkLength) < length) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        length = data.length();
                        chunkLength = 88;
                        offset = -1;
                    }

                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    part = 0;
                }
            }

            encryptedStrings = strings;
            decryptedStrings = new String[4];
            // Each shared resource name is resolved through its own call site, passing a table
            // index and a key derived from the table key.
            headerText = new ResourceLocation(callSite0(28349, 0x4135dd5ccacd908dL ^ 0x73c442bd237c1380L ^ key));
            emptyItem = new ChunkArray(callSite1(14711, 0x6a016f3f40c218a9L ^ 0x10846b5916064c6cL ^ key), true, 45);
            // A first-time screen opens on the FIRST category.
            currentCategory = Category4.FIRST.getOrdinal();
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as a missing cipher algorithm without wrapping;
            // escaping a static block, they make class initialisation fail.
            throw sneakyThrow(thrown);
        }
    }

    public CategoryItemScreen(Player player) {
        // The new SlotContainer becomes the player's open container, so server-side slot messages
        // target this screen.
        super(new SlotContainer(player));
        player.openContainer = this.container;
        this.paused = true;
        this.ySize = 136;
        this.xSize = 195;
    }

    @Override
    public void updateScreen() {
        // If the player leaves creative mode while the screen is open, it is replaced on the next
        // tick.
        if (!this.game.controller.isCreativeMode())
            this.game.displayScreen(new OptionsScreen(this.game.player));

        this.distributeDragItems();
    }

    @Override
    protected void actionPerformed(Element element) throws IOException {
        if (element.layer == 0)
            this.game.displayScreen(new WorldMapScreen(this, this.game.player.getStats()));

        if (element.layer == 1)
            this.game.displayScreen(new SettingsScreen(this, this.game.player.getStats()));
    }

    /**
     * Hit-tests a tab in coordinates relative to guiLeft/guiTop. Tabs are 28 wide and 32 tall, and
     * columns after the first gain one pixel each, so column 3 starts at x 84 + 3 = 87. Column 5
     * is pinned to the right edge: 195 - 28 + 2 = 169. Top-row tabs span y -32 to 0 and bottom-row
     * tabs span 136 to 168.
     */
    protected boolean isHoveringCategory(Category4 category, int mouseX, int mouseY) {
        int column = category.getParity();
        int x = 28 * column;
        int y = 0;
        if (column == 5)
            x = this.xSize - 28 + 2;
        else if (column > 0)
            x += column;

        if (category.isTopRow()) {
            y -= 32;
        } else {
            y += this.ySize;
        }

        return mouseX >= x && mouseX <= x + 28 && mouseY >= y && mouseY <= y + 32;
    }

    /**
     * Draws one tab in screen coordinates and then its icon. The texture x is column*28; selection
     * adds 32 and the bottom row adds 64 to the texture y. Top tabs sit 28 above the panel and
     * bottom tabs overlap its lower edge by 4.
     */
    protected void drawCategory(Category4 category) {
        boolean selected = category.getOrdinal() == currentCategory;
        boolean topRow = category.isTopRow();
        int column = category.getParity();
        int textureX = column * 28;
        int textureY = 0;
        int x = this.guiLeft + 28 * column;
        int y = this.guiTop;
        int height = 32;
        if (selected)
            textureY += 32;

        if (column == 5)
            x = this.guiLeft + this.xSize - 28;
        else if (column > 0)
            x += column;

        if (topRow) {
            y -= 28;
        } else {
            textureY += 64;
            y += this.ySize - 4;
        }

        GlStateManager.disableLighting();
        this.drawTexturedRect((float) x, (float) y, textureX, textureY, 28, height);
        // Raising z to 100 for both the screen and the item renderer keeps the icon above the tab;
        // both are reset to 0 after drawing so later drawing is unaffected.
        this.zLevel = 100.0F;
        this.itemRenderer.zLevel = 100.0F;
        x += 6;
        // The icon is nudged one pixel down on top tabs and one up on bottom tabs, relative to an
        // 8-pixel offset.
        y += 8 + (topRow ? 1 : -1);
        GlStateManager.enableLighting();
        GlStateManager.enableRescaleNormal();
        ItemStack icon = category.getDescriptor();
        this.itemRenderer.renderEntity(icon, x, y);
        this.itemRenderer.renderItemOverlays(this.fontRenderer, icon, x, y);
        GlStateManager.disableLighting();
        this.itemRenderer.zLevel = 0.0F;
        this.zLevel = 0.0F;
    }

    /**
     * Uses the same tab rectangle as isHoveringCategory, inset by 3 to a 23x27 area. It returns
     * true once it draws a tooltip, so drawScreen shows at most one tab tooltip.
     */
    protected boolean showCategoryHover(Category4 category, int mouseX, int mouseY) {
        int column = category.getParity();
        int x = 28 * column;
        int y = 0;
        if (column == 5) {
            x = this.xSize - 28 + 2;
        } else if (column > 0) {
            x += column;
        }

        if (category.isTopRow())
            y -= 32;
        else
            y += this.ySize;

        if (this.isPointInRegion(x + 3, y + 3, 23, 27, mouseX, mouseY)) {
            this.drawTooltipText(LocalizationHub.format(category.getDisplayName(), new Object[0]), mouseX, mouseY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void drawContainerBackground(float partialTicks, int mouseX, int mouseY) {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        Lighting.enableItemLighting();
        Category4 selected = Category4.values[currentCategory];
        Category4[] categories = Category4.values;
        int count = categories.length;

        for (int index = 0; index < count; ++index) {
            Category4 category = categories[index];
            this.game.getTextureManager().bindTexture(headerText);
            if (category.getOrdinal() != currentCategory) {
                this.drawCategory(category);
            }
        }

        // The panel texture path is a decrypted prefix plus the selected category's background
        // suffix.
        this.game.getTextureManager().bindTexture(new ResourceLocation(callSite3(31451, 0x9dc6dae94c9d13f5L ^ 0xa528f6baca9e363cL ^ cryptKey ^ (0xd129b245d0653c83L ^ 0xd129f3addc6f7a92L)) + selected.getBackgroundSuffix()));
        this.drawTexturedRect((float) this.guiLeft, (float) this.guiTop, 0, 0, this.xSize, this.ySize);
        this.searchField.draw();
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        int scrollX = this.guiLeft + 175;
        int scrollTop = this.guiTop + 18;
        int scrollBottom = scrollTop + 112;
        this.game.getTextureManager().bindTexture(headerText);
        if (selected.hasScrollbar()) {
            float xPos = (float) scrollX;
            // The knob is 15 tall in a 112-pixel track, leaving 95 pixels of travel; scrollOffset
            // 0.5 places it 47 pixels below the track top.
            float yPos = (float) (scrollTop + (int) ((scrollBottom - scrollTop - 17) * this.scrollOffset));
            int textureX = 232;
            // Texture x 232 draws the active knob and 244 the inactive one.
            int textureOffset = this.isScrollable() ? 0 : 12;
            this.drawTexturedRect(xPos, yPos, textureX + textureOffset, 0, 12, 15);
        }

        this.drawCategory(selected);
        // Only FIFTH shows the player preview; the two offsets from the mouse make the model turn
        // toward the cursor.
        if (selected == Category4.FIFTH)
            OptionsScreen.drawPlayerPreview(this.guiLeft + 43, this.guiTop + 45, 20, this.guiLeft + 43 - mouseX, this.guiTop + 45 - 30 - mouseY, this.game.player);

    }

    @Override
    protected void drawForeground(int mouseX, int mouseY) {
        Category4 category = Category4.values[currentCategory];
        // The title is drawn only for categories that report isEnabled.
        if (category.isEnabled()) {
            GlStateManager.disableBlend();
            this.fontRenderer.drawString(LocalizationHub.format(category.getDisplayName(), new Object[0]), 8.0F, 6.0F, 4210752);
        }
    }

    public int getCurrentCategory() {
        return currentCategory;
    }

    private boolean isScrollable() {
        // FIFTH never scrolls; other categories need both the scrollbar flag and at least one
        // item.
        return currentCategory == Category4.FIFTH.getOrdinal() ? false : Category4.values[currentCategory].hasScrollbar() && ((SlotContainer) this.container).hasItems();
    }

    @Override
    protected void handleClick(Slot2 slot, int slotId, int button, int clickType) {
        // In the branch below, a catalogue slot clicked outside FIFTH with slotId 2 drops a copy
        // whose count is the button value. Any other such click empties the cursor before the
        // click is forwarded to the container. Afterwards the hotbar slot at 45+dragState and the
        // clicked slot are sent to the controller.
        int flags = Flags.currentFlags();
        this.filterPending = true;
        if (flags == 0) {
            // Path taken when the flag source reports zero.
            int state = slot == this.deleteSlot ? clickType : currentCategory;
            if (state != Category4.FIFTH.getOrdinal() && slot.container == emptyItem) {
                PlayerInventory inventory = this.game.player.inventory;
                ItemStack stack = slot.getStack();
                if (slotId == 2) {
                    stack.count = button;
                    this.game.player.dropItem(stack, true);
                    this.game.controller.dropCreativeStack(stack);
                    return;
                }

                inventory.setHeldStack((ItemStack) null);
            }

            this.container.handleClick(slot.slotNumber, button, slotId, this.game.player);
            int dragState = Container.getDragState(button);
            // dragState values of 9 or more have no hotbar slot, so nothing is reported to the
            // controller.
            if (dragState >= 9) {
                return;
            }

            this.game.controller.sendSlot(this.container.getSlot(45 + dragState).getStack(), 36 + dragState);
            // Counts the clicked slot from the end of the list so the last nine slots map to
            // 36..44; with 54 slots, slot 50 becomes 50 - 54 + 45 = 41.
            this.game.controller.sendSlot(slot.getStack(), slot.slotNumber - this.container.slots.size() + 9 + 36);
            return;
        }

        boolean fillStack = clickType == 1;
        // A click with slotId -999 and clickType 0 becomes mode 4, the mode the code below treats
        // as dropping.
        int clickMode = slotId == -999 && clickType == 0 ? 4 : clickType;
        // A click on no slot outside FIFTH drops from the cursor: button 0 drops the whole held
        // stack, and button 1 splits off one item and clears the cursor once its count reaches 0.
        if (slot == null && currentCategory != Category4.FIFTH.getOrdinal() && clickMode != 5) {
            PlayerInventory inventory = this.game.player.inventory;
            if (inventory.getHeldStack() == null) {
                return;
            }

            if (button == 0) {
                this.game.player.dropItem(inventory.getHeldStack(), true);
                this.game.controller.dropCreativeStack(inventory.getHeldStack());
                inventory.setHeldStack((ItemStack) null);
            }

            if (button == 1) {
                ItemStack split = inventory.getHeldStack().splitStack(1);
                this.game.player.dropItem(split, true);
                this.game.controller.dropCreativeStack(split);
                if (inventory.getHeldStack().count == 0) {
                    inventory.setHeldStack((ItemStack) null);
                }
            }

            return;
        }

        // With clickType 1 on the delete slot, null is sent for every open-container index,
        // emptying the whole container.
        if (slot == this.deleteSlot && fillStack) {
            for (int index = 0; index < this.game.player.openContainer.slots.size(); ++index) {
                this.game.controller.sendSlot((ItemStack) null, index);
            }

            return;
        }

        // In FIFTH, the delete slot discards the held stack. Mode 4 drops 1 item (button 0) or a
        // full max-size stack from the slot, or else drops the whole held stack. Other clicks go
        // to the real container under the wrapped slot's original number and are broadcast.
        if (currentCategory == Category4.FIFTH.getOrdinal()) {
            if (slot == this.deleteSlot) {
                this.game.player.inventory.setHeldStack((ItemStack) null);
            } else if (clickMode == 4 && slot != null && slot.hasStack()) {
                ItemStack taken = slot.takeStack(button == 0 ? 1 : slot.getStack().getMaxSize());
                this.game.player.dropItem(taken, true);
                this.game.controller.dropCreativeStack(taken);
            } else if (clickMode == 4 && this.game.player.inventory.getHeldStack() != null) {
                this.game.player.dropItem(this.game.player.inventory.getHeldStack(), true);
                this.game.controller.dropCreativeStack(this.game.player.inventory.getHeldStack());
                this.game.player.inventory.setHeldStack((ItemStack) null);
            } else {
                this.game.player.openContainer.handleClick(slot == null ? slotId : DelegatingSlot.unwrap((DelegatingSlot) slot).slotNumber, button, clickMode, this.game.player);
                this.game.player.openContainer.broadcastChanges();
            }

            return;
        }

        // Catalogue slots never lose items: every branch below works on copies or on the cursor
        // stack. Mode 5 is excluded and falls through to the container.
        if (clickMode != 5 && slot.container == emptyItem) {
            PlayerInventory inventory = this.game.player.inventory;
            ItemStack held = inventory.getHeldStack();
            ItemStack stack = slot.getStack();
            // Mode 2 puts a full copy into hotbar slot 0-8 chosen by button; other button values
            // are ignored.
            if (clickMode == 2) {
                if (stack != null && button >= 0 && button < 9) {
                    ItemStack copy = stack.copy();
                    copy.count = copy.getMaxSize();
                    this.game.player.inventory.setStack(button, copy);
                    this.game.player.openContainer.broadcastChanges();
                }

                return;
            }

            // Mode 3 gives a full stack only when the cursor is empty.
            if (clickMode == 3) {
                if (inventory.getHeldStack() == null && slot.hasStack()) {
                    ItemStack copy = slot.getStack().copy();
                    copy.count = copy.getMaxSize();
                    inventory.setHeldStack(copy);
                }

                return;
            }

            if (clickMode == 4) {
                if (stack != null) {
                    ItemStack copy = stack.copy();
                    copy.count = button == 0 ? 1 : copy.getMaxSize();
                    this.game.player.dropItem(copy, true);
                    this.game.controller.dropCreativeStack(copy);
                }

                return;
            }

            // With the same item held, left click adds one up to the max (clickType 1 fills it)
            // and right click removes one, clearing the cursor at 1. An empty cursor picks up a
            // copy, filled when clickType is 1. Any other case clears the cursor, so clicking a
            // catalogue slot with a different item discards it.
            if (held != null && stack != null && held.isSameItem(stack)) {
                if (button == 0) {
                    if (fillStack) {
                        held.count = held.getMaxSize();
                    } else if (held.count < held.getMaxSize()) {
                        ++held.count;
                    }
                } else if (held.count <= 1) {
                    inventory.setHeldStack((ItemStack) null);
                } else {
                    --held.count;
                }
            } else if (stack != null && held == null) {
                inventory.setHeldStack(ItemStack.copyOf(stack));
                held = inventory.getHeldStack();
                if (fillStack)
                    held.count = held.getMaxSize();
            } else {
                inventory.setHeldStack((ItemStack) null);
            }

            return;
        }

        // Normal slots go through the container, then the changed slots are pushed to the
        // controller.
        this.container.handleClick(slot == null ? slotId : slot.slotNumber, button, clickMode, this.game.player);
        // Drag state 2 may touch any hotbar slot, so all nine are resent; other clicks resend only
        // the clicked slot.
        if (Container.getDragState(button) == 2) {
            for (int index = 0; index < 9; ++index) {
                this.game.controller.sendSlot(this.container.getSlot(45 + index).getStack(), 36 + index);
            }
        } else if (slot != null) {
            ItemStack stack = this.container.getSlot(slot.slotNumber).getStack();
            this.game.controller.sendSlot(stack, slot.slotNumber - this.container.slots.size() + 9 + 36);
        }
    }

    @Override
    public void handleMouseInput() throws IOException {
        super.handleMouseInput();
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0 && this.isScrollable()) {
            // Counts rows beyond the four that fit: 90 items gives 90/9 - 5 + 1 = 6, so each wheel
            // notch moves the offset by 1/6.
            int rows = ((SlotContainer) this.container).slots2.size() / 9 - 5 + 1;
            // Wheel deltas are reduced to +1 or -1, so one event moves exactly one row regardless
            // of its magnitude.
            if (wheel > 0) {
                wheel = 1;
            }

            if (wheel < 0) {
                wheel = -1;
            }

            this.scrollOffset = (float) ((double) this.scrollOffset - (double) wheel / (double) rows);
            this.scrollOffset = MathHelper.clampFloat(this.scrollOffset, 0.0F, 1.0F);
            ((SlotContainer) this.container).updateLayout(this.scrollOffset);
        }

    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        // A left press on a tab is swallowed here; the switch happens in mouseReleased, so the
        // press never reaches slot handling.
        if (mouseButton == 0) {
            int x = mouseX - this.guiLeft;
            int y = mouseY - this.guiTop;
            Category4[] categories = Category4.values;
            int count = categories.length;

            for (int index = 0; index < count; ++index) {
                Category4 category = categories[index];
                if (this.isHoveringCategory(category, x, y)) {
                    return;
                }
            }
        }

        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void mouseReleased(int mouseX, int mouseY, int state) {
        // Releasing button 0 over a tab switches to it and skips the superclass handling.
        if (state == 0) {
            int x = mouseX - this.guiLeft;
            int y = mouseY - this.guiTop;
            Category4[] categories = Category4.values;
            int count = categories.length;

            for (int index = 0; index < count; ++index) {
                Category4 category = categories[index];
                if (this.isHoveringCategory(category, x, y)) {
                    this.setCurrentCategory(category);
                    return;
                }
            }
        }

        super.mouseReleased(mouseX, mouseY, state);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        boolean mouseDown = Mouse.isButtonDown(0);
        int left = this.guiLeft;
        int top = this.guiTop;
        int scrollLeft = left + 175;
        int scrollTop = top + 18;
        int scrollRight = scrollLeft + 14;
        int scrollBottom = scrollTop + 112;
        // A drag starts only on the frame the button goes down inside the 14x112 track at 175,18;
        // holding the button and moving onto the track does not start one.
        if (!this.wasMouseDown && mouseDown && mouseX >= scrollLeft && mouseY >= scrollTop && mouseX < scrollRight && mouseY < scrollBottom) {
            this.scrollActive = this.isScrollable();
        }

        if (!mouseDown) {
            this.scrollActive = false;
        }

        this.wasMouseDown = mouseDown;
        if (this.scrollActive) {
            // Centres the 15-pixel knob on the cursor over 97 pixels of travel; a cursor 56 pixels
            // below the track top gives (56 - 7.5) / 97 = 0.5.
            this.scrollOffset = (mouseY - scrollTop - 7.5F) / (scrollBottom - scrollTop - 15.0F);
            this.scrollOffset = MathHelper.clampFloat(this.scrollOffset, 0.0F, 1.0F);
            ((SlotContainer) this.container).updateLayout(this.scrollOffset);
        }

        super.drawScreen(mouseX, mouseY, partialTicks);
        Category4[] categories = Category4.values;
        int count = categories.length;

        for (int index = 0; index < count; ++index) {
            Category4 category = categories[index];
            if (this.showCategoryHover(category, mouseX, mouseY)) {
                break;
            }
        }

        // The delete slot's tooltip appears only in FIFTH, even though the field keeps its last
        // slot after leaving that category.
        if (this.deleteSlot != null && currentCategory == Category4.FIFTH.getOrdinal() && this.isPointInRegion(this.deleteSlot.xPos, this.deleteSlot.yPos, 16, 16, mouseX, mouseY)) {
            this.drawTooltipText(LocalizationHub.format(callSite2(23308, 0x6d8f5b9d941871cL ^ 0x2d697160a73a8196L ^ cryptKey ^ (0x49670ed403e7b40eL ^ 0x4967521562117089L)), new Object[0]), mouseX, mouseY);
        }

        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.disableLighting();
    }

    @Override
    public void initLayout() {
        // Outside creative mode, the screen is replaced instead of being laid out.
        if (this.game.controller.isCreativeMode()) {
            super.initLayout();
            this.buttonList.clear();
            Keyboard.enableRepeatEvents(true);
            // The search field starts hidden and is shown only by setCurrentCategory when EIGHTH
            // is chosen.
            this.searchField = new TextField(0, this.fontRenderer, this.guiLeft + 82, this.guiTop + 6, 89, this.fontRenderer.lineHeight);
            this.searchField.setMaxLength(15);
            this.searchField.setDrawBackground(false);
            this.searchField.setVisible(false);
            this.searchField.setTextColor(16777215);
            int previous = currentCategory;
            // With -1 stored, setCurrentCategory reads no previous category, so the stored
            // category's slot setup is rebuilt from scratch on every layout.
            currentCategory = -1;
            this.setCurrentCategory(Category4.values[previous]);
            this.tickListener = new TableListener(this.game);
            this.game.player.openContainer.addListener(this.tickListener);
        } else {
            this.game.displayScreen(new OptionsScreen(this.game.player));
        }
    }

    @Override
    public void initGui() {
        super.initGui();
        if (this.game.player != null && this.game.player.inventory != null) {
            this.game.player.openContainer.removeListener(this.tickListener);
        }

        Keyboard.enableRepeatEvents(false);
    }

    /**
     * Order matters: the ordinal is stored first, drag state and slots2 are cleared, then the
     * category's items are collected. FIFTH replaces the slot list, and leaving FIFTH restores it.
     * Scroll is reset at the end.
     */
    private void setCurrentCategory(Category4 category) {
        int previous = currentCategory;
        currentCategory = category.getOrdinal();
        SlotContainer slotContainer = (SlotContainer) this.container;
        this.dragSlots.clear();
        slotContainer.slots2.clear();
        category.collect(slotContainer.slots2);
        if (category == Category4.FIFTH) {
            Container menu = this.game.player.openContainer;
            // Saving only when empty keeps the original list if FIFTH is chosen again while the
            // wrapped list is in place.
            if (this.savedSlots == null) {
                this.savedSlots = slotContainer.slots;
            }

            slotContainer.slots = Lists.newArrayList();

            for (int index = 0; index < menu.slots.size(); ++index) {
                DelegatingSlot wrapped = new DelegatingSlot(this, (Slot2) menu.slots.get(index), index);
                slotContainer.slots.add(wrapped);
                // Indices 5-8 form a 2x2 block: index 7 has offset 2, column 1, row 0 and lands at
                // 63,6. Indices 0-4 are moved off-screen to -2000.
                if (index >= 5 && index < 9) {
                    int offset = index - 5;
                    int column = offset / 2;
                    int row = offset % 2;
                    wrapped.xPos = 9 + column * 54;
                    wrapped.yPos = 6 + row * 27;
                } else if (index >= 0 && index < 5) {
                    wrapped.yPos = -2000;
                    wrapped.xPos = -2000;
                } else if (index < menu.slots.size()) {
                    // From index 9 on, slots form a nine-wide grid with an 18-pixel pitch: index
                    // 20 has offset 11 and lands at 45,72. Indices 36 and up sit on the hotbar row
                    // at y 112.
                    int offset = index - 9;
                    int column = offset % 9;
                    int row = offset / 9;
                    wrapped.xPos = 9 + column * 18;
                    if (index >= 36) {
                        wrapped.yPos = 112;
                    } else {
                        wrapped.yPos = 54 + row * 18;
                    }
                }
            }

            this.deleteSlot = new Slot2(emptyItem, 0, 173, 112);
            slotContainer.slots.add(this.deleteSlot);
        } else if (previous == Category4.FIFTH.getOrdinal()) {
            slotContainer.slots = this.savedSlots;
            this.savedSlots = null;
        }

        if (this.searchField != null) {
            // EIGHTH opens with an empty, focused search field that cannot lose focus, and its
            // list comes from updateFilter rather than from collect.
            if (category == Category4.EIGHTH) {
                this.searchField.setVisible(true);
                this.searchField.setCanLoseFocus(false);
                this.searchField.setFocused(true);
                this.searchField.setText("");
                this.updateFilter();
            } else {
                this.searchField.setVisible(false);
                this.searchField.setCanLoseFocus(true);
                this.searchField.setFocused(false);
            }
        }

        this.scrollOffset = 0.0F;
        slotContainer.updateLayout(0.0F);
    }

    static ChunkArray getEmptyItem() {
        return emptyItem;
    }

    @Override
    protected void buildTooltip(ItemStack stack, int x, int y) {
        if (currentCategory == Category4.EIGHTH.getOrdinal()) {
            List lines = stack.getTooltip(this.game.player, this.game.settings.advancedTooltips);
            Category4 category = stack.getItem().getCategory();
            if (category == null && stack.getItem() == Items.ENCHANTED_BOOK) {
                Map levels = EnchantUtil.collectLevels(stack);
                if (levels.size() == 1) {
                    NamedEntry3 entry = NamedEntry3.fromIndex((Integer) levels.keySet().iterator().next());
                    Category4[] categories = Category4.values;
                    int count = categories.length;

                    for (int index = 0; index < count; ++index) {
                        Category4 candidate = categories[index];
                        if (candidate.hasFlag(entry.rule)) {
                            category = candidate;
                            break;
                        }
                    }
                }
            }

            if (category != null) {
                lines.add(1, "" + ChatFormat.primaryColor + ChatFormat.secondaryColor + LocalizationHub.format(category.getDisplayName(), new Object[0]));
            }

            // The first line takes the item's rarity colour and every later line the highlight
            // colour; this runs after the category line is inserted, so that line is coloured too.
            for (int index = 0; index < lines.size(); ++index) {
                if (index == 0) {
                    lines.set(index, stack.getRarity().color + (String) lines.get(index));
                } else {
                    lines.set(index, ChatFormat.highlightColor + (String) lines.get(index));
                }
            }

            this.drawTooltip(lines, x, y);
        } else {
            super.buildTooltip(stack, x, y);
        }

    }

    /**
     * Rebuilds the full list on each call: every cached item with a category, plus an
     * enchanted-book entry per enchantment with a rule. It then removes stacks where no tooltip
     * line, with formatting stripped and lowercased, contains the lowercased query. An empty query
     * keeps everything, because contains("") is true.
     */
    private void updateFilter() {
        SlotContainer slotContainer = (SlotContainer) this.container;
        slotContainer.slots2.clear();

        for (Item item : (Iterable<Item>) Item.cache) {
            if (item != null && item.getCategory() != null) {
                item.addItems(item, (Category4) null, slotContainer.slots2);
            }
        }

        NamedEntry3[] entries = NamedEntry3.entries;
        int count = entries.length;

        for (int index = 0; index < count; ++index) {
            NamedEntry3 entry = entries[index];
            if (entry != null && entry.rule != null) {
                Items.ENCHANTED_BOOK.addEnchantmentTooltip(entry, slotContainer.slots2);
            }
        }

        Iterator iterator = slotContainer.slots2.iterator();
        String query = this.searchField.getText().toLowerCase();

        while (iterator.hasNext()) {
            ItemStack stack = (ItemStack) iterator.next();
            boolean matches = false;

            for (String line : (List<String>) stack.getTooltip(this.game.player, this.game.settings.advancedTooltips)) {
                if (ChatFormat.strip(line).toLowerCase().contains(query)) {
                    matches = true;
                    break;
                }
            }

            if (!matches) {
                iterator.remove();
            }
        }

        this.scrollOffset = 0.0F;
        slotContainer.updateLayout(0.0F);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        // Outside EIGHTH, the chat key jumps to the search view instead of being passed on.
        if (currentCategory != Category4.EIGHTH.getOrdinal()) {
            if (this.game.settings.chatKey.isKeyDown()) {
                this.setCurrentCategory(Category4.EIGHTH);
            } else {
                super.keyTyped(typedChar, keyCode);
            }

        } else {
            if (this.filterPending) {
                this.filterPending = false;
                this.searchField.setText("");
            }

            // Keys claimed by checkFilterKey are consumed; otherwise the search field gets the
            // key, and only keys it rejects reach the superclass.
            if (!this.checkFilterKey(keyCode)) {
                if (this.searchField.keyTyped(typedChar, keyCode)) {
                    this.updateFilter();
                } else {
                    super.keyTyped(typedChar, keyCode);
                }
            }
        }
    }

    /**
     * First-call target of each string call site: it decrypts the value once, then retargets the
     * site to a constant that ignores its (int, long) arguments, so later calls skip decryption.
     */
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static String decryptString(int index, long key) {
        try {
            // Folds the index with the low 15 bits of the key and a constant to pick one of the
            // four table entries.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 13810;
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    // The cipher objects for each thread are built once and then reused for every
                    // string that thread decrypts.
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[8];
                // The same big-endian byte split as in the static block, applied to the per-call
                // key.
                keyBytes[0] = (byte) (key >>> 56);

                for (int position = 1; position < 8; ++position) {
                    keyBytes[position] = (byte) (key << position * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeModifiedUtf8(((Cipher) cached[0]).doFinal(bytes));
            }

            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars. Bytes below 192 are copied as they
     * are, and 0xC3 0xA9 becomes (3 << 6) | 41 = 233. A three-byte lead with fewer than two bytes
     * after it is dropped. The output never has more chars than the input has bytes.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int written = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for (int index = 0; index < length; ++index) {
            int value;
            char decoded;
            if ((value = bytes[index] & 255) < 192) {
                decoded = (char) value;

                chars[written++] = decoded;
            } else if (value < 224) {
                decoded = (char) ((char) (value & 31) << 6);
                ++index;
                decoded = (char) (decoded | (char) (bytes[index] & 63));

                chars[written++] = decoded;
            } else if (index < length - 2) {
                decoded = (char) ((char) (value & 15) << 12);
                ++index;
                decoded = (char) (decoded | (char) (bytes[index] & 63) << 6);
                ++index;
                decoded = (char) (decoded | (char) (bytes[index] & 63));

                chars[written++] = decoded;
            }
        }

        return new String(chars, 0, written);
    }

    /**
     * Builds a site of the requested type whose target collects the call arguments into an
     * Object[] after the lookup, the site and the name, and is cast to the site's type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // collectorHandle's signature (Lookup, MutableCallSite, String, Object[]) -> Object is
            // the one linkConstant has, so the bound arguments line up with its parameters.
            MethodHandle collector = collectorHandle().asCollector(Object[].class, type.parameterCount());
            MethodHandle bound = MethodHandles.insertArguments(collector, 0, new Object[]{lookup, site, name});
            site.setTarget(MethodHandles.explicitCastArguments(bound, type));
            return site;
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
    }

    /**
     * The unchecked cast is erased, so any throwable, checked or not, leaves undeclared; the
     * return type lets callers write throw in front.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String callSite0(int index, long key) {
        // Cell 0 holds this site; a LinkageError from the first link is stored, so every later
        // call rethrows that same error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String shape; the String cast and the
            // primitive arguments supply it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a static method of this class with the bootstrapType signature, the one
     * bootstrapCallSite has; reflective failures are stored as LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CategoryItemScreen.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String callSite1(int index, long key) {
        // Same pattern as callSite0, on cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callSite2(int index, long key) {
        // Same pattern as callSite0, on cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle collectorHandle() {
        // Cell 4 holds the handle that bootstrapCallSite wraps into each site's initial target.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(CategoryItemScreen.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String callSite3(int index, long key) {
        // Same pattern as callSite0, on cell 5.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site or the error raised while linking it.
    private static final class Linkage {
        /**
         * Six cells: 0, 2, 3 and 5 hold string call sites, 1 the bootstrap handle and 4 the
         * collector handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first thread to finish linking win a race; every caller then
         * returns the stored entry, whichever thread wrote it.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every access instead of linking again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals the
         * requested MethodType in arguments[2]. Errors pass through unchanged and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then casts its
         * result to the class given in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Prefers a LinkageError already present as the cause. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the matching
         * Error and anything else to IncompatibleClassChangeError, keeping the cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used for failures raised by invoking a linked
         * site.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
