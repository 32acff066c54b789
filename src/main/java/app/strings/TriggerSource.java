/*
 * Describable for one world and position that supplies a ChestContainer as its renderer, plus a
 * name and settings text whose literal parts are stored DES-encrypted and recovered at run time.
 * The static initializer derives the class key and fills strings from packed ciphertext, and
 * decrypt turns one entry into text and caches it in decoded. getSettings and getName reach
 * decrypt through decryptSiteA and decryptSiteB. Each of those links a MutableCallSite on first
 * use through bootstrap and resolveConstant, and the site then returns the string as a constant.
 * CallSiteLinkCell keeps those sites, two method handles and any linkage error in four shared
 * slots.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TriggerSource implements Describable {

    /**
     * Captured at construction and passed unchanged to every ChestContainer this object creates.
     */
    private final World state;
    private final BlockPos context;

    public TriggerSource(final World state, final BlockPos context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public Node getSettings() {
        // The per-call key is keySeed XORed with a fixed mask and then with the constant in the
        // argument, so it depends on keySeed having been set by the static initializer.
        final long key = keySeed ^ (0x207db7d82780c99eL ^ 0x207d82130395b212L);
        // Builds a chat message from the crafting table's translation key followed by the
        // decrypted suffix, with no format arguments.
        return new ChatMessage(Blocks.CRAFTING_TABLE.getTranslationKey() + decryptSiteA(-870490399 ^ -870502853, 0xe0384cf9497ec536L ^ 0xbde5bf4e3d60eeb2L ^ key), new Object[0]);
    }

    @Override
    public String getName() {
        // The name comes entirely from the table; the first call links site B, and later calls
        // return the bound constant.
        return decryptSiteB(-631296759 ^ -631294119, 0xce85e3f86bd2f3feL ^ 0xadfe8ffdef54e745L ^ (keySeed ^ (0xd485a5ceb038c5f9L ^ 0xd485ae69c70febc1L)));
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Container createRenderer(final PlayerInventory level, final Player player) {
        // Each call builds a new ChestContainer over the given inventory and the stored world and
        // position.
        return new ChestContainer(level, this.state, this.context);
    }

    /**
     * Computed once in the static initializer; every decryption key is this value XORed with a
     * per-use constant.
     */
    private static final long keySeed;
    /**
     * Ciphertext entries, one per string, held as chars from 0 to 255 so they convert back to
     * bytes one for one.
     */
    private static final String[] strings;
    /**
     * Plaintext cache parallel to strings; a null slot means that entry has not been decrypted
     * yet.
     */
    private static final String[] decoded;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so threads do not share
     * one Cipher across init and doFinal.
     */
    private static final Map threadCache;
    public static boolean assertionsDisabled;

    /**
     * Returns the plaintext for one table entry, decrypting it on first request with DES in CBC
     * mode and PKCS5 padding under a key built from all 64 bits of key, then caching it in
     * decoded.
     */
    private static String decrypt(final int index, final long key) {
        try {
            // XORs the index with the low bits of key and a constant, so a given index and key
            // pair always reaches the same slot.
            final int slot = index ^ (int)(key & (0xf7925899665625d2L ^ 0xf792589966565a2dL)) ^ (-139446719 ^ -139451966);
            if (TriggerSource.decoded[slot] == null) {
                final Long id = Thread.currentThread().getId();
                Object[] o = (Object[])TriggerSource.threadCache.get(id);
                // On a thread's first decryption its cipher objects are created and stored before
                // use; a provider without DES makes this throw a RuntimeException.
                if (o == null) {
                    try {
                        o = new Object[3];
                        o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[1] = SecretKeyFactory.getInstance("DES");
                        o[2] = new IvParameterSpec(new byte[8]);
                        TriggerSource.threadCache.put(id, o);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (TriggerSource.assertionsDisabled) {
                        throw null;
                    }
                }
                // Splits key into eight bytes, most significant first; for key 0x0102030405060708
                // the array is 01 02 03 04 05 06 07 08, because shifting left by i*8 and then
                // right by 56 isolates byte i.
                final byte[] array = new byte[8];
                array[0] = (byte)(key >>> 56);
                int i = 1;
                while (i < 8) {
                    array[i] = (byte)(key << i * 8 >>> 56);
                    i++;
                    if (TriggerSource.assertionsDisabled) {
                        throw null;
                    }
                }
                // The cipher is re-initialised on every cache miss because each call may carry a
                // different key.
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey generateSecret = ((SecretKeyFactory)o[1]).generateSecret(desKeySpec);
                ((Cipher)o[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)o[2]);
                // ISO-8859-1 turns each char back into the single byte it stands for, restoring
                // the raw ciphertext.
                final byte[] bytes = TriggerSource.strings[slot].getBytes("ISO-8859-1");
                // Once stored, later calls for this slot skip the cipher entirely.
                TriggerSource.decoded[slot] = bytesToString(((Cipher)o[0]).doFinal(bytes));
            }
            return TriggerSource.decoded[slot];
        }
        catch (Throwable t) {
            // Checked and unchecked failures alike leave through rethrow without being wrapped.
            throw rethrow(t);
        }
    }

    // Derives the class key and decrypts the class's string table.
    static {
        // keySeed must be set first, because the table key below is derived from it.
        keySeed = Bootstrap3.create(0x4fced46a44e0f094L ^ 0x1e891d8b74b4c57fL, 0x6b701764a042c755L ^ 0x2f2ab5e07c22755bL, MethodHandles.lookup().lookupClass()).scale(0xd9aecca1a0e970e4L ^ 0xd9ae9ae13e982941L);
        // Created here so decrypt can use it as soon as any call site links.
        threadCache = new HashMap(13);
        try {
            // The table key uses its own constant, separate from the per-string keys.
            final long key = keySeed ^ (0xc35c9d0d9c3061caL ^ 0xc35cd77b3bff87eaL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Same big-endian byte split as in decrypt.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                i++;
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
            }
            // Uses the same IV form as decrypt, so both decrypt under matching parameters.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] table = new String[2];
            int count = 0;
            final String s = "";
            final int length = "".length();
            // The packed text starts with a 56-char entry. After each entry, one char gives the
            // length of the next. The loop stops once offset reaches the end of the text.
            int chunk = 56;
            int offset = -1;
            while (true) {
                offset++;
                final String part = s.substring(offset, offset + chunk);
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
                // Each entry is decrypted, decoded from modified UTF-8 and interned.
                final String value = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
                table[count++] = value;
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = s.charAt(offset);
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
            }
            strings = table;
            // Sized to match the two-entry table, so decrypt can index both arrays with the same
            // slot.
            decoded = new String[2];
            if (TriggerSource.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            // A failure propagates out of the initializer, so the class fails to initialise.
            throw rethrow(t);
        }
    }

    /**
     * Call site for the settings suffix, kept in cell 0. The first call links a MutableCallSite
     * through the bootstrap handle with type (int, long) to String. Every call then invokes its
     * current target with invokeExact, whose types match decryptType exactly.
     */
    private static String decryptSiteA(final int index, final long key) {
        CallSiteLinkCell callSiteLinkCell = CallSiteLinkCell.cells.get(0);
        if (callSiteLinkCell == null) {
            try {
                callSiteLinkCell = CallSiteLinkCell.keep(0, CallSiteLinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkCell = CallSiteLinkCell.keep(0, null, error);
            }
        }
        try {
            // The first invocation runs resolveConstant, which rebinds the site; later ones hit
            // the constant directly.
            return (String)((CallSite)callSiteLinkCell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkCell.pass(t);
        }
    }

    /**
     * Same as decryptSiteA but serving getName, using cell 3.
     */
    private static String decryptSiteB(final int index, final long key) {
        CallSiteLinkCell callSiteLinkCell = CallSiteLinkCell.cells.get(3);
        if (callSiteLinkCell == null) {
            try {
                callSiteLinkCell = CallSiteLinkCell.keep(3, CallSiteLinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkCell = CallSiteLinkCell.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkCell.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkCell.pass(t);
        }
    }

    /**
     * Creates a call site whose first target forwards to the handle from resolveConstantHandle.
     * For type (int, long) to String, asCollector gathers the two trailing arguments into an
     * Object[]. insertArguments then fixes lookup, site and name in front, leaving (Object,
     * Object) to Object. Finally explicitCastArguments boxes the int and long to Integer and Long
     * and casts the result to String.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = resolveConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception ex) {
            // Setup failures are wrapped with the name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), ex);
        }
        if (TriggerSource.assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decrypts the string once, then binds the call site to it as a constant.
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // arguments holds the boxed Integer and Long collected by bootstrap's adapter.
        final String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // dropArguments prefixes ignored int and long parameters, so the constant handle matches
        // the site's (int, long) to String type.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        // Returning value gives the linking call the string as well, not only later calls.
        return value;
    }

    // Decodes modified UTF-8 bytes.
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length;
        // Each char consumes at least one byte, so bytes.length chars always suffice; count
        // records how many were filled.
        final char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            // Bytes below 0xC0 become one char as they are, including stray continuation bytes
            // 0x80 to 0xBF.
            if ((value = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char)value;
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[count++] = (char)((char)((value & 0x1F) << 6) | (char)(bytes[++i] & 0x3F));
                if (TriggerSource.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                chars[count++] = (char)((char)((value & 0x0F) << 12) | (char)((bytes[++i] & 0x3F) << 6) | (char)(bytes[++i] & 0x3F));
            }
            ++i;
            if (TriggerSource.assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Looks up a static method of this class with resolveConstantType's signature once and caches
     * it in cell 2; a reflective failure is cached as the matching LinkageError.
     */
    private static MethodHandle resolveConstantHandle() {
        CallSiteLinkCell instance = CallSiteLinkCell.cells.get(2);
        if (instance == null) {
            try {
                instance = CallSiteLinkCell.keep(2, MethodHandles.lookup().findStatic(TriggerSource.class, "", resolveConstantType()), null);
            }
            catch (ReflectiveOperationException error) {
                instance = CallSiteLinkCell.keep(2, null, CallSiteLinkCell.failure(error));
            }
            catch (LinkageError error) {
                instance = CallSiteLinkCell.keep(2, null, error);
            }
        }
        return (MethodHandle)instance.get();
    }

    /**
     * Same lazy lookup as resolveConstantHandle, for bootstrapType's signature in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkCell instance = CallSiteLinkCell.cells.get(1);
        if (instance == null) {
            try {
                instance = CallSiteLinkCell.keep(1, MethodHandles.lookup().findStatic(TriggerSource.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                instance = CallSiteLinkCell.keep(1, null, CallSiteLinkCell.failure(error));
            }
            catch (LinkageError error) {
                instance = CallSiteLinkCell.keep(1, null, error);
            }
        }
        return (MethodHandle)instance.get();
    }

    /**
     * (int, long) to String: the type of both call sites, which the invokeExact calls must match
     * exactly or they throw WrongMethodTypeException.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Signature of bootstrap: lookup, name and type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Signature of resolveConstant, which bootstrap adapts by collecting into its final Object[].
     */
    private static MethodType resolveConstantType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Throws t unchecked: T is inferred as RuntimeException at each call, so checked throwables
     * need no declaration. The return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    // Lazily linked call sites and method handles, one cell each.
    private static final class CallSiteLinkCell
    {
        /**
         * Four slots: 0 and 3 hold the two call sites, 1 the bootstrap handle, 2 the
         * resolveConstant-signature handle.
         */
        static final AtomicReferenceArray<CallSiteLinkCell> cells;
        /**
         * Callers of keep pass either a value or an error, never both.
         */
        final Object value;
        final LinkageError error;
        
        CallSiteLinkCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Stores the cell only if the slot is still empty, then returns whatever the slot holds,
         * so when threads race the first stored cell wins and all of them use it.
         */
        static CallSiteLinkCell keep(final int cell, final Object value, final LinkageError error) {
            CallSiteLinkCell.cells.compareAndSet(cell, null, new CallSiteLinkCell(value, error));
            return (CallSiteLinkCell)CallSiteLinkCell.cells.get(cell);
        }
        
        /**
         * Rethrows a cached linkage failure on every access.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks the result as a linked call
         * site must be checked: it has to be a CallSite whose target type equals arguments[2].
         * Errors pass through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle with a Lookup first and at least two parameters. It invokes the
         * handle, then passes the result through an identity handle for the class in arguments[2],
         * which casts it to that type. Failures are reported as in site.
         */
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Converts a reflective lookup failure to a LinkageError. A LinkageError cause is returned
         * as is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the original cause when there is one, falling back to the exception itself.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used for failures from linked call sites.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinkCell>(4);
        }
    }
}
