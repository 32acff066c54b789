/*
 * Builds the scrolling list for a settings screen and draws its rows and column headers, with row
 * text looked up from an encrypted string table. The constructor keeps registry entries whose own
 * rank, or the rank of the block or tool entry at the same item id, is above zero. Each drawn row
 * shows a clickable item and three entry columns. drawOverlay draws one header panel per column
 * and shifts the panel for the column matching clickState by one pixel when Flags.current() is
 * zero. getItemText goes through one of three per-site helpers. Each helper lazily links a
 * MutableCallSite through the CallLinkage cells, and that site decrypts a string from the table
 * once and then keeps returning it.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class TableBinder extends ListWidget {
    /**
     * Kept so the static SettingsScreen helpers, which take the screen as their first argument,
     * can be called while drawing.
     */
    final SettingsScreen owner3;

    public TableBinder(SettingsScreen settings, GameClient client) {
        super(settings, client);
        owner3 = settings;
        // Replaces the inherited item list with a fresh one that the loop below fills.
        items =
                Lists.newArrayList();

        for (KeyedEntry resource : (List<KeyedEntry>) Registry.itemEntries) {
            boolean needed = false;
            // This id indexes both Registry.blockRow and Registry.toolRow, whose slots may be null
            // when no counterpart exists.
            int id = Item.idOf(resource.getSource());

            // The entry's own rank is tested first, then the block entry's rank, then the tool
            // entry's rank, each null-checked before rankOf; the first positive rank keeps the
            // entry.
            if (SettingsScreen.resourcesOf(settings).rankOf(resource) > 0) {
                needed = true;
            } else if (Registry.blockRow[id] != null
                    && SettingsScreen.resourcesOf(settings).rankOf(Registry.blockRow[id]) > 0) {
                needed = true;
            } else if (Registry.toolRow[id] != null
                    && SettingsScreen.resourcesOf(settings).rankOf(Registry.toolRow[id]) > 0) {
                needed = true;
            }

            if (needed) {
                items.add(resource);
            }
        }

        // Built after the list is filled; it receives this list and the screen.
        comparator =
                new RowComparator(this, settings);
    }

    @Override
    protected String getItemText(int itemId) {
        // A key shared by all three sites is derived from key53, and each branch XORs its own
        // constant pair into it. Row 0 and row 1 have their own site; every other id, negative
        // ones included, uses the third site.
        long k = key53 ^ (0x7AF02B78CD06672FL ^ 0x7AF053D07CAA2CEAL);
        if (itemId == 0) {
            return decryptSite0(6401, 0xB0F0414065DE99BEL ^ 0x9764A57388D1FE54L ^ k);
        } else if (itemId == 1) {
            return decryptSite1(16704, 0x3DB05A090E598996L ^ 0x766E41F7A1C7363CL ^ k);
        } else {
            return decryptSite2(13578, 0xD9C5475FD505F2A1L ^ 0xB59897824D26B942L ^ k);
        }
    }

    @Override
    protected void drawSlotContent(int itemId, int left, int top, int slotHeight, int mouseX, int mouseY) {
        KeyedEntry resource = this.getItem(itemId);
        Item item = resource.getSource();
        // The item is drawn 40 pixels in, followed by the tool, block and resource columns at
        // offsets 115, 165 and 215.
        SettingsScreen.clickEntry(owner3, left + 40, top, item);
        int blockId = Item.idOf(item);
        // The boolean is true on even rows (0, 2, 4…), so the three columns alternate their style
        // from row to row.
        drawEntry(Registry.toolRow[blockId], left + 115, top, itemId % 2 == 0);
        drawEntry(Registry.blockRow[blockId], left + 165, top, itemId % 2 == 0);
        drawEntry(resource, left + 215, top, itemId % 2 == 0);
    }

    @Override
    protected void drawOverlay(int listTop, int offsetY, Tessellator tessellator) {
        // The flag is read before the superclass overlay is drawn, and that same value decides all
        // three panels.
        int flipState = Flags.current();
        super.drawOverlay(listTop, offsetY, tessellator);
        // The column matching the click state gets its panel shifted by one pixel.
        if (flipState == 0 && this.clickState == 0) {
            // Example: with listTop 10, offsetY 20 and clickState 0, the panel goes to (108, 22)
            // instead of (107, 21). The widths 18, 36 and 54 grow by 18 per column.
            SettingsScreen.drawPanelAt(owner3, listTop + 115 - 18 + 1, offsetY + 1 + 1, 18, 18);
        } else {
            SettingsScreen.drawPanelAt(owner3, listTop + 115 - 18, offsetY + 1, 18, 18);
        }

        if (flipState == 0 && clickState == 1) {
            SettingsScreen.drawPanelAt(owner3, listTop + 165 - 18 + 1, offsetY + 1 + 1, 36, 18);
        } else {
            SettingsScreen.drawPanelAt(owner3, listTop + 165 - 18, offsetY + 1, 36, 18);
        }

        if (flipState == 0 && clickState == 2) {
            SettingsScreen.drawPanelAt(owner3, listTop + 215 - 18 + 1, offsetY + 1 + 1, 54, 18);
        } else {
            SettingsScreen.drawPanelAt(owner3, listTop + 215 - 18, offsetY + 1, 54, 18);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars, and len never exceeds the byte
     * count. Example: C3 A9 gives (3<<6)|0x29 = 0xE9. Bytes below 192 are copied as they are, and
     * a three-byte lead in the last two positions is dropped.
     */
    private static String decodeUtf8(byte[] bytes) {
        char[] cs = new char[bytes.length];
        int len = 0;

        for (int pos = 0; pos < cs.length; pos++) {
            int b = bytes[pos] & 255;
            if (b < 192) {
                cs[len++] = (char) b;
            } else if (b < 224) {
                cs[len++] = (char) (((b & 31) << 6) | (bytes[++pos] & 63));
            } else if (pos < cs.length - 2) {
                cs[len++] = (char) (((b & 15) << 12) | ((bytes[++pos] & 63) << 6) | (bytes[++pos] & 63));
            }
        }

        return new String(cs, 0, len);
    }

    /**
     * Computed once at class initialisation; every decryption key in this class is derived from it
     * by XOR.
     */
    private static final long key53 = Bootstrap3.create(0xFFE275DF0A31FDD2L ^ 0x93a53278e4781984L,
            0x684C8D2C58F39921L ^ 0x9ba61d93c55fac67L, MethodHandles.lookup().lookupClass()).scale(0x6EEB580C4909A5EFL ^ 0x6eebbf95f780781fL);

    /**
     * One slot per table entry; a slot stays null until build decrypts that entry.
     */
    private static final String[] decodedCache;
    public static boolean assertDisabled;

    static {
        try {
            // Each key byte n is taken by shifting the long left 8n bits and then right 56, so the
            // bytes run from most to least significant. For example, 0x0102030405060708 gives 01
            // 02 … 08.
            long k = key53 ^ (0xC6142A46D698C4AL ^ 0xC613D6D38310863L);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The DES key is the derived long, most significant byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (k << n * 8 >>> 56);
            }
            c.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int i = 0;
            String data = "";
            int length = "".length(),
                    chunk = 32;
            int pos = -1;
            String[] tmp = new String[3];
            // The first chunk is 32 chars long. After each chunk, the char that follows it gives
            // the next chunk's length, and reading stops once pos reaches length. Example: chunk
            // 0..32, then the length at 32, then a chunk starting at 33.
            while (true) {
                pos++;
                String cur = data.substring(pos, pos + chunk);
                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the ciphertext bytes
                // come through unchanged.
                tmp[i++] = decodeUtf8(c.doFinal(
                        cur.getBytes("ISO-8859-1"))).intern();
                pos += chunk;
                if (pos >= length) {
                    break;
                }

                chunk = data.charAt(pos);
            }
            encodedStrings = tmp;
            decodedCache = new String[3];
        } catch (Throwable t) {
            // rethrow lets any Throwable, checked or not, leave the initialiser without being
            // wrapped.
            throw rethrow(t);
        }
    }

    /**
     * Maps a thread id to its own Cipher, key factory and IV, because a Cipher holds state between
     * init and doFinal.
     */
    private static final Map threadCiphers = new HashMap<Long, Object[]>(13);
    private static final String[] encodedStrings;

    // Maps the masked index to a table slot and decrypts it on first use.
    private static String decrypt(int i, long k) {
        // Example: with k & 0x7FFF equal to 1, index 15231 becomes 15231 ^ 1 ^ 15230 = 0, so slot
        // 0 is used.
        return (decodedCache[i = i ^ ((int) (k & 0x7FFF)) ^ 15230] == null ? build(i, k)
                : decodedCache[i]);
    }

    /**
     * Uses the calling thread's cipher objects, rebuilds the DES key from the given long on every
     * call, then decrypts the table entry and stores it in decodedCache.
     */
    private static String build(int i, long key) {
        try {
            Object[] ciphers;
            try {
                Long threadId = Thread.currentThread().getId();
                ciphers = (Object[]) threadCiphers.get(threadId);
                if (ciphers == null) {
                    ciphers = new Object[]{
                            Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"),
                            new IvParameterSpec(new byte[8])};
                    threadCiphers.put(threadId, ciphers);
                }
            } catch (Exception e) {
                throw new RuntimeException("", e);
            }
            byte[] bytes = new byte[8];
            // Uses the same most-significant-first byte order as the static initialiser.
            bytes[0] = (byte) (key >>> 56);
            int i1 = 1;
            while (i1 < 8) {
                bytes[i1] = (byte) (key << i1 * 8 >>> 56);
                i1++;
            }
            DESKeySpec keySpec = new DESKeySpec(bytes);
            SecretKey key2 = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
            Cipher c = (Cipher) ciphers[0];
            // Re-initialising before each use resets the shared per-thread cipher to this key.
            c.init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) ciphers[2]);
            byte[] encoded = encodedStrings[i].getBytes("ISO-8859-1");
            decodedCache[i] = decodeUtf8(c.doFinal(encoded));
            return decodedCache[i];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Resolves the string once, then pins the call site to the constant.
    private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the boxed int and long that the call site collected from its (int, long)
        // call.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] dropped = new Class<?>[]{int.class, long.class};
        // From now on, the site ignores its two arguments and returns value, so later calls skip
        // decrypt.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * The site's first target is the bootstrapHandle0 handle. It has the lookup, the site and the
     * name pre-bound, and the call's own arguments are gathered into an Object[].
     */
    private static CallSite bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // For callType the parameter count is 2, so the int and the long are boxed into a
            // two-element array.
            MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            // explicitCastArguments adapts the handle's Object-returning, Object[]-taking form
            // back to the exact type requested, for example (int, long)String.
            site.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    private static MethodHandle bootstrapHandle0() {
        // Cell 0 caches the handle, or the LinkageError from looking it up, so a failure is
        // rethrown the same way on every later call.
        CallLinkage result = CallLinkage.cells.get(0);
        if (result == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle h = lookup.findStatic(TableBinder.class, "", bootstrapType0());
                result = CallLinkage.keep(0, h, null);
            } catch (ReflectiveOperationException ex) {
                result = CallLinkage.keep(0, null, CallLinkage.failure(ex));
            } catch (LinkageError ex) {
                result = CallLinkage.keep(0, null, ex);
            }
        }

        // get rethrows a stored error instead of returning a value.
        return (MethodHandle) result.get();
    }

    private static MethodType bootstrapType0() {
        Class<?>[] parameters = new Class<?>[]
                {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 holds this site. It is built through the cell 2 bootstrap with type callType, and
     * invokeExact relies on the type check in CallLinkage.site.
     */
    private static String decryptSite0(int indexEnc, long keyEnc) {
        CallLinkage result = CallLinkage.cells.get(1);
        if (result == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle1();
                Object site = CallLinkage
                        .site(bootstrap, MethodHandles.lookup(), "", callType());
                result = CallLinkage.keep(1, site, null);
            } catch (LinkageError ex) {
                result = CallLinkage.keep(1, null, ex);
            }
        }

        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(indexEnc, keyEnc);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not.
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        CallLinkage result = CallLinkage.cells.get(2);
        if (result == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle h =
                        lookup.findStatic(TableBinder.class, "", bootstrapType1());
                result = CallLinkage.keep(2, h, null);
            } catch (ReflectiveOperationException ex) {
                result = CallLinkage.keep(2, null, CallLinkage.failure(ex));
            } catch (LinkageError ex) {
                result = CallLinkage.keep(2, null, ex);
            }
        }

        return (MethodHandle) result.get();
    }

    private static MethodType bootstrapType1() {
        Class<?>[] parameters = new Class<?>[]
                {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType callType() {
        Class<?>[] parameters = new Class<?>[]
                {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0 but in cell 3, so this site caches its own string.
     */
    private static String decryptSite1(int indexEnc, long keyEnc) {
        CallLinkage result = CallLinkage.cells.get(3);
        if (result == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle1();
                Object site = CallLinkage
                        .site(bootstrap, MethodHandles.lookup(), "", callType());
                result = CallLinkage.keep(3, site, null);
            } catch (LinkageError ex) {
                result = CallLinkage.keep(3, null, ex);
            }
        }

        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(indexEnc, keyEnc);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern in cell 4, used for every item id other than 0 and 1.
     */
    private static String decryptSite2(int indexEnc, long keyEnc) {
        CallLinkage result = CallLinkage.cells.get(4);
        if (result == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle1();
                Object site = CallLinkage
                        .site(bootstrap, MethodHandles.lookup(), "", callType());
                result = CallLinkage.keep(4, site, null);
            } catch (LinkageError ex) {
                result = CallLinkage.keep(4, null, ex);
            }
        }

        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(indexEnc, keyEnc);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. Cell 0 holds the
     * call-target handle, cell 2 the site bootstrap, and cells 1, 3 and 4 the three sites.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first result stored survive, and returning the stored
            // cell makes racing threads share one site.
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                // Results that are not CallSites are rejected. The site's target type must also
                // equal args[2], the requested MethodType, for invokeExact to work.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first. Its result
                // is then converted through identity on the class in args[2].
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Object obj = bootstrap.invokeWithArguments(args);

                return MethodHandles.identity((Class<?>) args[2]).invoke(obj);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField exceptions map to their matching errors, and anything else becomes
         * IncompatibleClassChangeError, keeping the innermost cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            LinkageError out = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                out = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(cause.getMessage());
            }
            out.initCause(cause.getCause() == null ? cause : cause.getCause());
            return out;
        }

        /**
         * Never returns; the RuntimeException return type lets callers write throw pass(t) so the
         * compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Same unchecked rethrow, used by the static initialiser and build.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns its argument as is.
     */
    private static PayloadException wrap(PayloadException t) {
        return t;
    }

}
