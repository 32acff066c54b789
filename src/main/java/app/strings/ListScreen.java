/*
 * Shows a list of saved states held by the data source, one at a time, with up and down buttons
 * that step a selected index, render that state's three item stacks, and draw tooltips over them.
 * The index is clamped in actionPerformed, mirrored into the container and sent to the server, and
 * read back by updateScreen, drawScreen and drawContainerBackground. Text for the texture path,
 * the packet channel and labels is stored as DES-encrypted chunks; the static initializer fills
 * the encrypted table, and decrypt turns a slot into a cached plain string on first use. Every
 * string lookup goes through bootstrapDecode with a key derived from STRING_KEY.
 */
package app.strings;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListScreen extends AbstractSlotScreen
{
    /**
     * Parallel to decryptedStrings: slot i holds the encrypted bytes (as ISO-8859-1 chars) whose
     * plain text is cached in decryptedStrings[i] once decrypt has run for it.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    private static final ResourceIdentifier texture;
    private ListButton upButton;
    private ListButton downButton;

    private Label title;
    /**
     * Supplies the title and, per player, the list of saved states; it is queried on every update
     * and draw, not cached.
     */
    private ClickListener dataSource;
    /**
     * Index into the saved-states list; actionPerformed keeps it at 0 or above and, when the list
     * is known, below its size.
     */
    private int selectedIndex;

    public static boolean assertionsDisabled;

    private static final Logger logger;
    /**
     * Maps a thread id to that thread's cipher, key factory and zero IV, so decrypt reuses one
     * Cipher per thread rather than sharing one.
     */
    private static final Map threadCiphers;

    /**
     * Base key for string lookups; each method XORs it with its own constant and passes the result
     * to decrypt, which also uses it to pick the slot.
     */
    private static final long STRING_KEY = Bootstrap3.forClass(0x4d1efb222c1e317aL ^ 0x8de886712cd47caeL, 0x541e2b9c602f2d79L ^ 0xa601b1a9e11a0b30L, MethodHandles.lookup().lookupClass()).derive(0xbcec66d23c67f19fL ^ 0xbcec8b5746c8061aL);

    static
    {
        try
        {
            long key = STRING_KEY ^ (0x834b8659aa811822L ^ 0x834bd17ca5f85bfeL);
            threadCiphers = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            // The long is split big-endian into the 8-byte DES key: byte 0 is the top 8 bits, and
            // byte j shifts the long left by 8*j bits and keeps the top 8.
            keyBytes[0] = (byte)(key >>> 56);

            for (int j = 1; j < 8; j++)
            {
                keyBytes[j] = (byte)(key << j * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Two blobs of chunks: each blob starts with a 40 character chunk, every later chunk is prefixed by its length.
            String[] table = new String[4];
            int count = 0;
            String blob = "";
            int length = "".length();
            int chunkLength = 40;
            int offset = -1;
            boolean lastBlob = false;

            // Each pass decrypts one chunk. Offset starts at -1 and is incremented first, which
            // skips the length character before every later chunk: after a 40-char chunk at 0..39,
            // offset is 40, the char there gives length n, and the next pass reads 41..41+n.
            while (true)
            {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                table[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                if ((offset += chunkLength) < length)
                {
                    chunkLength = blob.charAt(offset);
                    continue;
                }

                // After the first blob ends the loop resets state and walks the second; after that
                // one it stops.
                if (lastBlob)
                {
                    break;
                }

                lastBlob = true;
                blob = "";
                length = "".length();
                chunkLength = 40;
                offset = -1;
            }

            encryptedStrings = table;
            decryptedStrings = new String[4];
            logger = LogManager.getLogger();
            // The texture path is itself an encrypted string, so it can only be built after
            // encryptedStrings is assigned above.
            texture = new ResourceIdentifier((String) bootstrapDecode(MethodHandles.lookup(), new MutableCallSite(MethodType.methodType(String.class, int.class, long.class)), "", new Object[]{ 20979, 0xa73f6a829970923bL ^ 0xee927706ca21e23eL ^ key }));
        }
        catch (Throwable thrown)
        {
            // sneakyThrow rethrows the original exception unchanged, checked or not, so a failure
            // in setup propagates out of class initialization.
            throw sneakyThrow(thrown);
        }
    }

    public ListScreen(PlayerInventory context, ClickListener dataSource, World flags)
    {
        // Screen and container share the same data source; the title label is fetched once here
        // and reused by drawForeground.
        super(new PlayerContainer(context, dataSource, flags));

        this.dataSource = dataSource;
        this.title = dataSource.getTitle();
    }

    @Override
    protected void actionPerformed(Element button) throws IOException
    {
        long key = STRING_KEY ^ (0xedb249fba756da6bL ^ 0xedb277a698408261L);
        boolean changed = false;

        // Up steps the index forward and clamps to the last entry, e.g. size 3, index 2 becomes 3
        // and is clamped back to 2; with no list available the increment is kept unclamped.
        if (button == this.upButton)
        {
            this.selectedIndex += 1;
            EntryList4 savedStates = this.dataSource.getSavedStates(this.client.player);

            if (savedStates != null && this.selectedIndex >= savedStates.size())
            {
                this.selectedIndex = savedStates.size() - 1;
            }

            changed = true;
        }
        else if (button == this.downButton)
        {
            // Down steps back and stops at 0.
            this.selectedIndex -= 1;

            if (this.selectedIndex < 0)
            {
                this.selectedIndex = 0;
            }

            changed = true;
        }

        // Only a press of one of the two list buttons reaches here; the container gets the new
        // index locally and the server receives it as a single int in a named payload packet.
        if (changed)
        {
            ((PlayerContainer) this.container).setSelectedIndex(this.selectedIndex);
            ProtocolByteBuf buffer = new ProtocolByteBuf(Unpooled.buffer());
            buffer.writeInt(this.selectedIndex);
            this.client.getConnection().sendPacket(new NamedPayloadPacket((String) bootstrapDecode(MethodHandles.lookup(), new MutableCallSite(MethodType.methodType(String.class, int.class, long.class)), "", new Object[]{ 18237, 0x7ddecae1f7a0b6f8L ^ 0x352c70f16516cbe7L ^ key }), buffer));
        }
    }

    @Override
    public void initLayout()
    {
        super.initLayout();
        // Centres the panel; both buttons sit one pixel above the item row at y offset 24, the up
        // button right of the third stack and the down button left of the first.
        int hOffset = (this.width - this.xSize) / 2;
        int vOffset = (this.height - this.ySize) / 2;
        this.buttons.add(this.upButton = new ListButton(1, hOffset + 120 + 27, vOffset + 24 - 1, true));
        this.buttons.add(this.downButton = new ListButton(2, hOffset + 36 - 19, vOffset + 24 - 1, false));
        // Both start hidden so nothing can be clicked before updateScreen has seen the list.
        this.upButton.visible = this.downButton.visible = false;
    }

    @Override
    public void updateScreen()
    {
        super.updateScreen();
        // With no list the previous visibility is left as it was.
        EntryList4 savedStates = this.dataSource.getSavedStates(this.client.player);

        if (savedStates == null)
        {
            return;
        }

        // Up is shown only while a later entry exists and down only while an earlier one does, so
        // at index 0 of a one-entry list both are hidden.
        this.upButton.visible = this.selectedIndex < savedStates.size() - 1;
        this.downButton.visible = this.selectedIndex > 0;
    }

    @Override
    protected void drawForeground(int x, int y)
    {
        long key = STRING_KEY ^ (0xe0ae8d52d51b4591L ^ 0xe0aeaa6f25c73616L);
        String title = this.title.getLabel();
        // Centres the title: half the panel width minus half the text width.
        this.fontRenderer.drawString(title, this.xSize / 2 - this.fontRenderer.getStringWidth(title) / 2, 6.0F, 4210752);
        this.fontRenderer.drawString(Strings2.format((String) bootstrapDecode(MethodHandles.lookup(), new MutableCallSite(MethodType.methodType(String.class, int.class, long.class)), "", new Object[]{ 241, 0x832d1cd5eedf2ff5L ^ 0xc5484222ae43bea8L ^ key }), new Object[0]), 8.0F, this.ySize - 96 + 2, 4210752);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTick)
    {
        long key = STRING_KEY ^ (0x98e3188bbcf78a71L ^ 0x98e302bb1803cbf1L);
        int flag = Flags.value();
        super.drawScreen(mouseX, mouseY, partialTick);
        EntryList4 savedStates = this.dataSource.getSavedStates(this.client.player);
        int startX;

        if (flag != 0)
        {
            // With the flag set, the emptiness result takes the place of the offset.
            startX = savedStates.isEmpty() ? 1 : 0;
        }
        else
        {
            // Returning here comes before pushMatrix, so no matrix is left pushed on an empty
            // list.
            if (savedStates == null || savedStates.isEmpty())
            {
                return;
            }

            startX = (this.width - this.xSize) / 2;
        }

        int startY = (this.height - this.ySize) / 2;

        // The index is not bounds-checked here; this path relies on actionPerformed's clamping.
        SavedState selectedState = (SavedState) savedStates.get(this.selectedIndex);
        ItemStack primaryNode = selectedState.getPrimary();
        ItemStack secondaryNode = selectedState.getSecondary();
        ItemStack tertiaryNode = selectedState.getTertiary();

        GlStateManager.pushMatrix();
        Lighting.enableGuiItemLighting();
        GlStateManager.disableLighting();
        GlStateManager.enableRescaleNormal();
        GlStateManager.enableColorMaterial();
        GlStateManager.enableLighting();
        // Raising the item z level draws the stacks over the background texture; it is reset to 0
        // after the third stack.
        this.itemRenderer.zLevel = 100.0f;

        this.itemRenderer.renderEntity(primaryNode, startX + 36, startY + 24);
        this.itemRenderer.renderItemOverlays(this.fontRenderer, primaryNode, startX + 36, startY + 24);

        if (flag == 0)
        {
            // Only the secondary stack is optional here; primary and tertiary are always passed to
            // the renderer.
            if (secondaryNode != null)
            {
                this.itemRenderer.renderEntity(secondaryNode, startX + 62, startY + 24);
                this.itemRenderer.renderItemOverlays(this.fontRenderer, secondaryNode, startX + 62, startY + 24);
            }

            this.itemRenderer.renderEntity(tertiaryNode, startX + 120, startY + 24);
            this.itemRenderer.renderItemOverlays(this.fontRenderer, tertiaryNode, startX + 120, startY + 24);

            this.itemRenderer.zLevel = 0.0f;
            GlStateManager.disableLighting();
        }

        if (flag != 0)
        {
            // The flag path still runs one of the checks, but always shows the hint.
            ItemStack hoveredNode = this.isPointInRegion(36, 24, 16, 16, mouseX, mouseY) ? primaryNode : secondaryNode;

            if (hoveredNode == null)
            {
                selectedState.isComplete();
            }
            else
            {
                this.isPointInRegion(120, 24, 16, 16, mouseX, mouseY);
            }

            this.drawTooltipText(Strings2.format((String) bootstrapDecode(MethodHandles.lookup(), new MutableCallSite(MethodType.methodType(String.class, int.class, long.class)), "", new Object[]{ 1577, 0x22f972d4ffacfb32L ^ 0x1029f91c7a5a5eb2L ^ key }), new Object[0]), mouseX, mouseY);
        }
        else if (this.isPointInRegion(36, 24, 16, 16, mouseX, mouseY) && primaryNode != null)
        {
            this.drawTooltip(primaryNode, mouseX, mouseY);
        }
        else if (secondaryNode != null && this.isPointInRegion(62, 24, 16, 16, mouseX, mouseY))
        {
            this.drawTooltip(secondaryNode, mouseX, mouseY);
        }
        else if (tertiaryNode != null && this.isPointInRegion(120, 24, 16, 16, mouseX, mouseY))
        {
            this.drawTooltip(tertiaryNode, mouseX, mouseY);
        }
        else if (selectedState.isComplete() && (this.isPointInRegion(83, 21, 28, 21, mouseX, mouseY) || this.isPointInRegion(83, 51, 28, 21, mouseX, mouseY)))
        {
            this.drawTooltipText(Strings2.format((String) bootstrapDecode(MethodHandles.lookup(), new MutableCallSite(MethodType.methodType(String.class, int.class, long.class)), "", new Object[]{ 1577, 0x22f972d4ffacfb32L ^ 0x1029f91c7a5a5eb2L ^ key }), new Object[0]), mouseX, mouseY);
        }

        // Pops the matrix pushed above and restores lighting and depth for whatever is drawn after
        // this screen.
        GlStateManager.popMatrix();
        GlStateManager.enableLighting();
        GlStateManager.enableDepth();
        Lighting.enableStandardItemLighting();
    }

    @Override
    protected void drawContainerBackground(float partialTick, int mouseX, int mouseY)
    {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);


        this.client.getTextures().bind(ListScreen.texture);
        int startX = (this.width - this.xSize) / 2;
        int startY = (this.height - this.ySize) / 2;

        // Copies the panel background from the texture's top-left corner at the panel's size.
        this.drawTexturedRect((float)startX, (float)startY, 0, 0, this.xSize, this.ySize);

        EntryList4 savedStates = this.dataSource.getSavedStates(this.client.player);

        // Bounds are checked here, so a stale or negative index only skips the overlays instead of
        // failing the get below.
        if (savedStates == null || savedStates.isEmpty() || this.selectedIndex < 0 || this.selectedIndex >= savedStates.size())
        {
            return;
        }

        SavedState selectedState = (SavedState) savedStates.get(this.selectedIndex);

        if (!selectedState.isComplete())
        {
            return;
        }

        this.client.getTextures().bind(ListScreen.texture);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.disableLighting();

        // The same 28x21 texture region at (212, 0) is drawn at two positions 30 pixels apart
        // vertically.
        this.drawTexturedRect((float)(this.guiLeft + 83), (float)(this.guiTop + 21), 212, 0, 28, 21);
        this.drawTexturedRect((float)(this.guiLeft + 83), (float)(this.guiTop + 51), 212, 0, 28, 21);
    }

    /**
     * Decrypts the string for the given slot and key, then sets the site's target to a constant
     * handle that drops the int and long arguments, so calls through that site return the value
     * without decrypting again.
     */
    private static Object bootstrapDecode(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
    {
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    private static String decrypt(int index, long key)
    {
        try
        {
            // The slot comes from the index mixed with the low 15 bits of the key and a fixed
            // constant, so the same index with a different key selects a different slot.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 19420;

            // Each slot is decrypted at most once in the usual case; later calls return the cached
            // string.
            if (decryptedStrings[slot] == null)
            {
                Object[] cipherParts;

                try
                {
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) threadCiphers.get(threadId);

                    if (cipherParts == null)
                    {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherParts);
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException("", e);
                }

                // Same big-endian key layout as in the static initializer.
                byte[] keyBytes = new byte[8];

                keyBytes[0] = (byte)(key >>> 56);

                for (int j = 1; j < 8; j++)
                {
                    keyBytes[j] = (byte)(key << j * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(keySpec);
                ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeBytes(((Cipher) cipherParts[0]).doFinal(bytes));
            }

            return decryptedStrings[slot];
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes modified-UTF-8-style bytes into chars: below 192 one byte, 192 to 223 two bytes, 224
     * and above three bytes, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A three-byte lead
     * with fewer than two bytes after it is dropped.
     */
    private static String decodeBytes(byte[] input)
    {
        int count = 0;

        char[] decrypted = new char[input.length];

        for (int i = 0; i < input.length; i++)
        {
            int byteValue;

            if ((byteValue = 0xFF & input[i]) < 192)
            {
                decrypted[count++] = (char) byteValue;
            }
            else if (byteValue < 224)
            {
                decrypted[count++] = (char) ((char) (byteValue & 0x1F) << 6 | (char) (input[++i] & 0x3F));
            }
            else if (i < input.length - 2)
            {
                decrypted[count++] = (char) ((char) (byteValue & 0xF) << 12 | (char) (input[++i] & 0x3F) << 6 | (char) (input[++i] & 0x3F));
            }
        }

        // Count can be less than the input length, since multi-byte sequences yield one char each.
        return new String(decrypted, 0, count);
    }

    /**
     * The unchecked cast to T lets any Throwable be rethrown without a throws clause; it never
     * returns, and the return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public ClickListener getDataSource() {
        return dataSource;
    }
    
    /**
     * Package-private so ListButton can bind the same texture for its sprites.
     */
    static ResourceIdentifier getTexture() {
        return texture;
    }
}
