/*
 * Shows a scrolling list of the owner's buffer entries, newest first, drawing for each row an
 * 18-pixel item frame, the item icon, a description and a right-aligned count text. The label and
 * count format strings come from an encrypted table that the static initializer decrypts with DES
 * into decodedStrings. Each string accessor links a MutableCallSite on first use. Its resolver
 * decrypts the entry a second time, caches it in decodedCache, and then repoints the site to
 * return that constant, so later calls skip both the resolver and the cipher. Linking results and
 * failures are kept in CallSiteLinker.cells, so a failed link rethrows the same error on every
 * later call.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * List widget bound to one TextPanel2, which supplies the client, size, fonts, item renderer, z
 * level and entry buffer.
 */
class ItemListWidget extends ScrollList
{
    /**
     * Index of the highlighted row, set by drawSlot; -1 matches no row because row indices start
     * at 0.
     */
    public int scrollOffset = -1;
    final TextPanel2 owner;

    public ItemListWidget(TextPanel2 t)
    {
        // Passes the owner's client and size to ScrollList, with the fixed values 43, height - 60
        // and 24 as the remaining arguments.
        super(t.client, t.width, t.height, 43, t.height - 60, 24);
        owner = t;
    }

    @Override
    protected int getHalfWidth()
    {
        // Example: a width of 320 gives 250.
        return this.width - 70;
    }

    @Override
    protected int getSlotCount()
    {
        // Reads the buffer's entry list on every call, so the row count follows changes to the
        // buffer without being cached here.
        return TextPanel2.getBuffer(owner).getEntries().size();
    }

    @Override
    protected boolean isSlotSelected(int index)
    {
        return index == scrollOffset;
    }

    /**
     * Left empty, so no header is drawn above the rows.
     */
    @Override
    protected void drawHeader()
    {
    }

    private void drawBorder(int x, int y)
    {
        drawBorder(x, y, 0, 0);
    }

    /**
     * Draws an 18x18 textured quad at (x, y) from the widget texture at texel (u, v); 0.0078125 is
     * 1/128, so u = 0 and v = 0 span texture coordinates 0 to 0.140625.
     */
    private void drawBorder(int x, int y, int u, int v)
    {
        // Resets the colour to opaque white so that a tint left by earlier drawing does not colour
        // the frame.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        this.client.getTextureManager().bindTexture(DrawHelper.widgetTexture);
        float f = 0.0078125F;
        float f1 = 0.0078125F;
        int i = 1;
        int j = 1;
        ChunkRenderer2 tessellator = ChunkRenderer2.getDefault();
        VertexBatch worldrenderer = tessellator.getData();
        worldrenderer.beginDefault();
        // The corners go bottom-left, bottom-right, top-right, top-left, all at the owner's z
        // level.
        worldrenderer.addTexturedQuad(x + 0, y + 18, owner.zLevel, (u + 0) * 0.0078125F, (v + 18) * 0.0078125F);
        worldrenderer.addTexturedQuad(x + 18, y + 18, owner.zLevel, (u + 18) * 0.0078125F, (v + 18) * 0.0078125F);
        worldrenderer.addTexturedQuad(x + 18, y + 0, owner.zLevel, (u + 18) * 0.0078125F, (v + 0) * 0.0078125F);
        worldrenderer.addTexturedQuad(x + 0, y + 0, owner.zLevel, (u + 0) * 0.0078125F, (v + 0) * 0.0078125F);
        tessellator.process();
    }

    @Override
    protected void drawSlot(int id, boolean isSelected, int x, int y)
    {
        // Records the row id as the highlighted row and lets the owner refresh its own state to
        // match.
        scrollOffset = id;
        owner.refreshState();
    }

    @Override
    protected void drawSlotContent(int slotId, int left, int top, int slotHeight, int mouseXIn, int mouseYIn)
    {
        // Per-call key mixed into the seed of every table lookup below, so each lookup depends on
        // the class-wide key.
        long stringKey = key ^ (0xd01ed86047c70340L ^ 0xd01ea815f8852566L);
        // Rows run in reverse order: with 5 entries, row 0 shows entry 4 and row 4 shows entry 0.
        ChunkSection s = (ChunkSection)TextPanel2.getBuffer(owner).getEntries().get(TextPanel2.getBuffer(owner).getEntries().size() - slotId - 1);
        Table s2 = s.getItem();
        Block b = s2.getBlock();
        Item l = Item.getByKey(b);
        // A stack is built only when the block is not Blocks.Config and maps to an item, using the
        // block's power level for the stack value.
        ItemStack is = b != Blocks.Config && l != null ? new ItemStack(l, 1, b.getPowerLevel(s2)) : null;
        // Without a stack, the description falls back to a fixed string from the table.
        String desc = is != null ? l.describe(is) : noStackName(-536830095 ^ -536807337, 0x591bc818f3d986efL ^ 0x58156112745420caL ^ stringKey);

        // blocks without an item of their own are shown with a substitute item
        if (l == null)
        {
            // Only these four blocks get a substitute; any other block without an item keeps a
            // null stack and the fallback text.
            if (b == Blocks.defaultSourceBlock || b == Blocks.defaultSourceBlockVariant)
            {
                l = Items.waterBucket;
            }
            else if (b == Blocks.altSourceBlock || b == Blocks.altSourceBlockVariant)
            {
                l = Items.lavaBucket;
            }

            if (l != null)
            {
                is = new ItemStack(l, 1, b.getPowerLevel(s2));
                // With a substitute item, the row shows the block's own name rather than the
                // item's description.
                desc = b.getName();
            }
        }

        this.drawItemStack(left, top, is);
        // Text starts 23 pixels right of the row's left edge, past the 18-pixel frame; 16777215 is
        // 0xFFFFFF, white.
        this.owner.fontRenderer.drawString(desc, left + 18 + 5, top + 3, 16777215);

        String count;

        // Row 0 uses the first format and the last row uses the second. With a single entry, row 0
        // is also the last row, but only the first branch runs. The entry's count is always the
        // one format argument.
        if (slotId == 0)
        {
            count = I18n.format(firstSlotFormat(-341899929 ^ -341893073, 0x643df7e631f84533L ^ 0x626e3d29b684a17bL ^ stringKey), new Object[] {Integer.valueOf(s.getCount())});
        }
        else if (slotId == TextPanel2.getBuffer(owner).getEntries().size() - 1)
        {
            count = I18n.format(lastSlotFormat(-2059182107 ^ -2059194126, 0x7786f1d3304e58fdL ^ 0x6e3a0b0968db76e8L ^ stringKey), new Object[] {Integer.valueOf(s.getCount())});
        }
        else
        {
            count = I18n.format(otherSlotFormat(1312532397 ^ 1312541460, 0xb9f0e7fa07c135ccL ^ 0x8920e812e12d1874L ^ stringKey), new Object[] {Integer.valueOf(s.getCount())});
        }

        // Right-aligns the count so that its right edge sits at left + 215, whatever the text's
        // width.
        this.owner.fontRenderer.drawString(count, left + 2 + 213 - this.owner.fontRenderer.getStringWidth(count), top + 3, 16777215);
    }

    /**
     * Draws the frame one pixel inside the row and the item one pixel further in, so the icon sits
     * inside the frame.
     */
    private void drawItemStack(int x, int y, ItemStack stack)
    {
        this.drawBorder(x + 1, y + 1);
        GlStateManager.pushMatrix();

        // A null stack, or a stack without an item, leaves only the empty frame.
        if (stack != null && stack.getItem() != null)
        {
            // Item lighting is switched on only around the item draw and reset straight after, so
            // the text drawn next is not lit.
            RenderState.renderLit();
            this.owner.itemRenderer.renderEntity(stack, x + 2, y + 2);
            RenderState.resetLighting();
        }

        GlStateManager.popMatrix();
    }

    // Each of these resolves an encrypted string through a lazily linked call site.
    private static String noStackName(int index, long seed) {
        // Uses cell 0. The first call links the site and stores it; if linking fails, the stored
        // LinkageError is rethrown by get() on every later call instead of relinking.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which the cast to String and
            // the primitive arguments give.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable unchanged, including checked exceptions, without
            // wrapping it.
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String firstSlotFormat(int index, long seed) {
        // Same scheme as noStackName, using cell 2.
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String lastSlotFormat(int index, long seed) {
        // Same scheme, using cell 3.
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    private static String otherSlotFormat(int index, long seed) {
        // Same scheme, using cell 4.
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle of the static bootstrap method, found with the (Lookup, String,
     * MethodType) to CallSite type.
     */
    private static MethodHandle stringBootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ItemListWidget.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into a LinkageError so that it can be stored and
                // rethrown like a linkage failure.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Cell 5 caches the resolver handle, with the (Lookup, MutableCallSite, String, Object[]) to
     * Object type.
     */
    private static MethodHandle stringResolverHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, MethodHandles.lookup().findStatic(ItemListWidget.class, "", stringResolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(5, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType stringResolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The site's first target gathers the call's two arguments into an Object[] and puts lookup,
     * site and name in front of them. explicitCastArguments then fits the Object result back to
     * the site's String type, so the resolver receives the site it must repoint.
     */
    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = stringResolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // Decrypts on first use, then pins the call site to the decrypted constant.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptStringEntry(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    /**
     * The unchecked cast to T lets checked exceptions escape from the static initializer and
     * decryptStringEntry without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteLinker {
        /**
         * Six cells, indexed 0 to 5: four string sites, the bootstrap handle and the resolver
         * handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;
        CallSiteLinker(final Object value, final LinkageError error) { this.value = value; this.error = error; }
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            // Only the first writer's value is stored. A thread that loses the race gets the
            // winner's value back, so all callers share one linked result.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * Runs the bootstrap and accepts only a CallSite whose target type equals args[2]. Errors
         * pass through unchanged, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final java.lang.invoke.MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (final java.lang.Error e) {
                throw e;
            } catch (final java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }
        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then casts its
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(final java.lang.invoke.MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final java.lang.Error e) {
                throw e;
            } catch (final java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError, for example
         * NoSuchMethodException to NoSuchMethodError with the same message. If the exception's
         * cause is already a LinkageError, that cause is returned as is.
         */
        static LinkageError failure(final java.lang.ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the wrapped exception's own cause when there is one, else
            // the exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }
        static <T extends java.lang.Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Computed once at class initialization from this class; both the table seed and every
     * per-call stringKey derive from it.
     */
    private static final long key = Bootstrap3.forClass(0xf0757f7515f65a38L ^ 0x70f1322048751572L,
            0x8d9835cd2fa16e75L ^ 0x74a1309dd49a4fd2L, MethodHandles.lookup().lookupClass())
            .derive(0xfadd160ed42b5255L ^ 0xfadde13d6b947dacL);

    /**
     * Per-thread decryption state, keyed by thread id: a Cipher, a SecretKeyFactory and a zero IV,
     * in that order.
     */
    private static final Map threadCipherCache = new HashMap(13);

    /**
     * First-stage plaintexts from the static initializer, which are still ciphertext for
     * decryptStringEntry.
     */
    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    // Unpacks the string table: two chunks of entries, each entry prefixed by its length.
    static {
        try {
            // The 64-bit seed becomes the 8 DES key bytes, most significant byte first; for
            // example, 0x0102030405060708 gives bytes 01 through 08.
            long seed = key ^ (0xd7d130665eb5e76bL ^ 0xd7d11e8ec8a3101dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first entry of the first chunk has a fixed length of 112. Each later entry's
            // length is the char just before it, which the offset++ at the top of the loop steps
            // over.
            int entryLength = 112;
            int offset = -1;
            boolean secondChunk = false;
            while (true) {
                offset++;
                String entry = packed.substring(offset, offset + entryLength);
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
                // After an entry, either another length char follows or the chunk ends; the second
                // chunk starts again at offset -1 with a first entry of length 72.
                if ((offset += entryLength) < length) {
                    entryLength = packed.charAt(offset);
                    continue;
                }
                if (secondChunk) {
                    break;
                }
                secondChunk = true;
                packed = "";
                length = packed.length();
                entryLength = 72;
                offset = -1;
            }
            decodedStrings = strings;
            decodedCache = new String[4];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars; for example, the bytes C3 A9 give
     * ((0x03) << 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is
     * skipped.
     */
    private static final String decodeModifiedUtf8(byte[] data) {
        char[] chars = new char[data.length];
        int count = 0;
        for (int i = 0, byteRead; i < data.length; ) {
            byteRead = (int) 0xFF & data[i];
            if (byteRead < 0xC0) {
                chars[count++] = (char) byteRead;
            } else if (byteRead < 0xE0) {
                char c = (char) ((byteRead & 0x1F) << 6);
                c |= (char) (data[++i] & 0x3F);
                chars[count++] = c;
            } else if (i < data.length - 2) {
                char c = (char) ((byteRead & 0x0F) << 12);
                c |= (char) ((data[++i] & 0x3F) << 6);
                c |= (char) (data[++i] & 0x3F);
                chars[count++] = c;
            }
            // Moves past the last byte consumed by the branch above.
            ++i;
        }

        return new String(chars, 0, count);
    }

    /**
     * The table index is key XOR the low 15 bits of stackTrace XOR 0x4A57, and stackTrace itself
     * supplies the DES key bytes, most significant first. Each index is decrypted at most once,
     * and later calls return the cached value.
     */
    private static String decryptStringEntry(int key, long stackTrace) {
        try {
            int i = key ^ (int) (stackTrace & 0x7FFF) ^ 0x4A57;
            if (decodedCache[i] == null) {
                // Each thread builds its cipher state once and reuses it, but it re-initializes
                // the cipher with the entry's key on every cache miss.
                Object[] state = (Object[]) threadCipherCache.get(Thread.currentThread().getId());
                if (state == null) {
                    try {
                        state = new Object[]
                                {
                                        Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                        SecretKeyFactory.getInstance("DES"),
                                        new IvParameterSpec(new byte[8]),
                                };
                        threadCipherCache.put(Thread.currentThread().getId(), state);
                    } catch (Exception err) {
                        throw new RuntimeException("", err);
                    }
                }

                DESKeySpec keySpec; {
                    byte[] bytes = new byte[8];
                    bytes[0] = (byte) (stackTrace >>> 56);
                    for (int i2 = 1; i2 < 8; i2++)
                        bytes[i2] = (byte) (stackTrace << i2 * 8 >>> 56);
                    keySpec = new DESKeySpec(bytes);
                }

                SecretKey secretKey = ((SecretKeyFactory) ((Object[]) state)[1]).generateSecret(keySpec);
                ((Cipher) ((Object[]) state)[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ((Object[]) state)[2]);
                String string = decodedStrings[i];
                byte[] bytes = string.getBytes("ISO-8859-1");
                // Decrypts the stored first-stage string and decodes its bytes into the final
                // text, which is cached under the same index.
                decodedCache[i] = decodeModifiedUtf8(((Cipher) ((Object[]) state)[0]).doFinal(bytes));
            }
            return decodedCache[i];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
