/*
 * Serves strings that are stored under two layers of DES and uses them in detectOs to classify a
 * system property value. The static initializer unpacks and decrypts a packed table with a key
 * derived from key, which fills encryptedStrings. decryptString then decrypts one entry on demand
 * with a key taken from its seed. It caches the plaintext in decryptedStrings and caches Cipher
 * objects per thread in cipherCache. Each *Site method links a MutableCallSite once and keeps it
 * in a CallSiteLinkage cell. The site's first call goes through bootstrapConstant, which decrypts
 * the string and rebinds the site to a constant.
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

public class StringCipher {
    /**
     * Maps a thread id to an Object[3] that holds, in order, that thread's Cipher,
     * SecretKeyFactory and zero IvParameterSpec.
     */
    private static final Map<Long, Object[]> cipherCache;
    // never assigned, so the throws it guards never run
    private static boolean tripDialog;

    /**
     * Computed once at class initialization from the Bootstrap3 result. Every other key comes from
     * it: the table key in the initializer and the seed in detectOs.
     */
    private static final long key = Bootstrap3.forClass(0xb59e24beb1af29dcL ^ 0x94044ee961b21855L,
            0xbfebadcca0566782L ^ 0x63dad67a772b88a8L, MethodHandles.lookup().lookupClass())
            .derive(0x54ca030d79655311L ^ 0x54ca9cb12b04ad67L);

    /**
     * Holds the output of the first decryption layer, written only at the end of the initializer.
     * Each entry still needs decryptString's second layer.
     */
    private static final String[] encryptedStrings;
    /**
     * Has the same length as encryptedStrings and is filled lazily by index. A slot stays null
     * until its string is first requested.
     */
    private static final String[] decryptedStrings;

    // Unpacks the encrypted string table: each chunk is followed by the length of the next one.
    static {
        try {
            cipherCache = new HashMap<>(13);
            // The table key is key XORed with a constant. Its eight bytes below become the DES
            // key.
            long stringKey = key ^ (0x4f1b924d0a1cbb5eL ^ 0x4f1bbc5582d303dfL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the long big-endian: byte i is (stringKey << 8i) >>> 56. For example,
            // 0x0102030405060708L gives the bytes {1, 2, 3, 4, 5, 6, 7, 8}.
            keyBytes[0] = (byte) (stringKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (stringKey << i * 8 >>> 56);
                i++;
                if (tripDialog) {
                    throw null;
                }
            }
            // The IV is all zeros and the cipher is re-run with doFinal for each chunk, so every
            // chunk decrypts on its own with no chaining between chunks.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[7];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk is 16 chars long. Each later chunk's length is the single char that
            // follows the chunk before it.
            int chunkLength = 16;
            int offset = -1;
            chunks: while (true) {
                // Steps past the length char, or from -1 to 0 on the first pass, so that substring
                // starts at the first byte of the chunk.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int section = -1;
                if (tripDialog) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string
                    // gives back the raw ciphertext. The bytes are then DES-decrypted, decoded and
                    // interned.
                    String decrypted = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // Section -1 reads the first data string through default. Once it runs out,
                    // default swaps in the second data string and the do-while goes on with
                    // section 0. Case 0 publishes the arrays when that second string ends.
                    switch (section) {
                        case 0:
                            strings[count++] = decrypted;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (tripDialog) {
                                    throw null;
                                }
                                break;
                            }
                            // This is the only place the two final arrays are assigned, so class
                            // initialization finishes only by way of this break.
                            encryptedStrings = strings;
                            decryptedStrings = new String[7];
                            if (tripDialog) {
                                throw null;
                            }
                            break chunks;
                        default:
                            strings[count++] = decrypted;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (tripDialog) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            data = "";
                            dataLength = data.length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    section = 0;
                } while (!tripDialog);
                throw null;
            }
        }
        catch (Throwable t) {
            // Throws the original throwable unchanged, checked or not. The JVM then reports the
            // failed class initialization.
            throw rethrow(t);
        }
    }

    private static String decryptString(final int id, final long seed) {
        try {
            // Combines id, the seed's low bits under a constant mask (0x7FFF) and a second
            // constant into the table index.
            final int index = id ^ (int) (seed & (0xa5667a0ea5fbe1bbL ^ 0xa5667a0ea5fb9e44L)) ^ (446104874 ^ 446108206);
            // Decryption runs only while the slot is empty. Later calls return the stored
            // plaintext.
            if (decryptedStrings[index] == null) {
                Object[] threadCiphers;
                cached: {
                    try {
                        // Cipher objects keep state between init and doFinal, so each thread id
                        // gets its own set, created on first use and reused afterwards.
                        final Long threadId = Thread.currentThread().getId();
                        if ((threadCiphers = cipherCache.get(threadId)) != null) {
                            break cached;
                        }
                        threadCiphers = new Object[3];
                        threadCiphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCiphers[1] = SecretKeyFactory.getInstance("DES");
                        threadCiphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, threadCiphers);
                    }
                    catch (Exception ex) {
                        // Wraps the checked failures of getInstance.
                        throw new RuntimeException("", ex);
                    }
                    if (tripDialog) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // Uses the same big-endian packing as the initializer, so the seed itself is the
                // per-string DES key.
                keyBytes[0] = (byte) (seed >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    i++;
                    if (tripDialog) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory) threadCiphers[1]).generateSecret(spec);
                ((Cipher) threadCiphers[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) threadCiphers[2]);
                // Gets the first-layer output back as bytes in the same ISO-8859-1 way before the
                // second decryption.
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeModifiedUtf8(((Cipher) threadCiphers[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Turns decrypted bytes back into chars, one to three bytes each.
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int count = 0;
        int length;
        // Sized to the byte count, which is an upper bound because each char uses at least one
        // byte. count tracks how many chars were really written.
        final char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            // Any byte below 0xC0 becomes one char with the same value, including a 0x80–0xBF byte
            // that stands alone.
            if ((value = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char) value;
                if (tripDialog) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                // This is the two-byte form: 5 bits from the lead byte and 6 from the next byte.
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
                if (tripDialog) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // This is the three-byte form, 4+6+6 bits, and it is taken only when two more
                // bytes remain. For example, 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC. A
                // lead byte of 0xE0 or more in the last two places produces no char.
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
            }
            // Moves past the last byte read in this round, so multi-byte forms have already
            // advanced i inside their branch.
            i++;
            if (tripDialog) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Runs on a site's first invocation, with array holding that call's boxed id and seed. It
     * rebinds the site to a constant handle that drops both arguments, so later calls return the
     * same string with no decryption. It returns the string for the current call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
        final Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, parameterTypes));
        return decryptString;
    }

    /**
     * Returns its argument as given. The caller throws the result, so a caught PayloadException
     * leaves unchanged.
     */
    private static PayloadException passThrough(final PayloadException failure) {
        return failure;
    }

    public static OperatingSystemType detectOs() {
        // Each call below gets its id and seed from constants combined with this seed. That makes
        // the result depend on key.
        final long seed = StringCipher.key ^ (0x5f38cb2478c05c16L ^ 0x5f38bd953e02e72dL);
        // The property name comes from the table, and its value is lower-cased before any match.
        // If the property is unset, toLowerCase throws NullPointerException.
        final String lowerCase = System.getProperty(propertyKeySite(1746470882 ^ 1746492849,
                0xa89381acb94ef637L ^ 0x9aa83c990b1b74f2L ^ seed)).toLowerCase();
        OperatingSystemType type;
        try {
            // Patterns are tested in order and the first contained one decides the result. The
            // fourth pattern also maps to THIRD_MATCH and the sixth to FOURTH_MATCH.
            if (lowerCase.contains(firstPatternSite(975757514 ^ 975763979, 0x1ef47ef8b03eab1aL ^ 0x422de547e74e948L ^ seed))) {
                type = OperatingSystemType.FIRST_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure) {
            throw passThrough(failure);
        }
        try {
            if (lowerCase.contains(secondPatternSite(1697814898 ^ 1697808649, 0x78842bdcc612a8d3L ^ 0x2e32f1947967683aL ^ seed))) {
                type = OperatingSystemType.SECOND_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure2) {
            throw passThrough(failure2);
        }
        try {
            if (lowerCase.contains(thirdPatternSite(-1042228595 ^ -1042245336, 0x7d1a2968ed453125L ^ 0x2f18d02b218f2a11L ^ seed))) {
                type = OperatingSystemType.THIRD_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure3) {
            throw passThrough(failure3);
        }
        try {
            if (lowerCase.contains(fourthPatternSite(-352281314 ^ -352268048, 0xd74cf207d117ba79L ^ 0xfe35b45750ea2f02L ^ seed))) {
                type = OperatingSystemType.THIRD_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure4) {
            throw passThrough(failure4);
        }
        try {
            if (lowerCase.contains(fifthPatternSite(986772569 ^ 986770525, 0xbd0211c83c6d22d2L ^ 0x95a15f6c176d6246L ^ seed))) {
                type = OperatingSystemType.FOURTH_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure5) {
            throw passThrough(failure5);
        }
        try {
            if (lowerCase.contains(sixthPatternSite(1105119704 ^ 1105114546, 0xe330c40af6e38d02L ^ 0xf014e9283e03a9ffL ^ seed))) {
                type = OperatingSystemType.FOURTH_MATCH;
                if (tripDialog) {
                    throw null;
                }
                return type;
            }
        }
        catch (PayloadException failure6) {
            throw passThrough(failure6);
        }
        // This point is reached only when none of the six patterns occurs in the value.
        type = OperatingSystemType.NO_MATCH;
        return type;
    }

    /**
     * Builds a site of the requested type whose target is constantHandle. Its collector packs the
     * call's arguments into an Object[]. lookup, the site and s are inserted before that array.
     * explicitCastArguments then adapts the result to type.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[] { lookup, callSite, s }), type));
        }
        catch (Exception ex) {
            // The message includes the name and type that failed to link.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(type.toString()).toString(), ex);
        }
        if (tripDialog) {
            throw null;
        }
        return callSite;
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, leaves unchanged. The return type
     * lets callers write throw rethrow(t), so the compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    // Links the call site once through the bootstrap handle and keeps it in its cell.
    private static String propertyKeySite(final int id, final long seed) {
        // Cell 0 holds this site. Once it is set, no relinking happens.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // site() runs the bootstrap handle with the lookup, an empty name and the (int,
                // long)String type, and checks what it returns.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                // Stores the error, so every later call rethrows it from get() rather than trying
                // to link again.
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which the String cast and the
            // int and long arguments supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle that all of the sites share.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringCipher.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // A reflective failure is turned into the matching LinkageError before it is
                // stored.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // This is the (Lookup, String, MethodType)CallSite shape of bootstrap.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType() {
        // This (int, long)String shape is used for every site's type and matches the id/seed pair.
        final Class<?>[] ptypes = new Class<?>[2];
        ptypes[0] = Integer.TYPE;
        ptypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, ptypes);
    }

    private static String firstPatternSite(final int id, final long seed) {
        // Follows the propertyKeySite steps, using cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static String secondPatternSite(final int id, final long seed) {
        // Cell 3 holds a separate site, so this string is cached apart from the others.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static String thirdPatternSite(final int id, final long seed) {
        // Cell 4 holds a separate site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static String fourthPatternSite(final int id, final long seed) {
        // Cell 5 holds a separate site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static String fifthPatternSite(final int id, final long seed) {
        // Cell 6 holds a separate site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static String sixthPatternSite(final int id, final long seed) {
        // Cell 7 is the last of the string sites.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable t2) {
            throw CallSiteLinkage.pass(t2);
        }
    }

    private static MethodHandle constantHandle() {
        // Cell 8 caches the handle that bootstrap installs as each site's first target.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, MethodHandles.lookup().findStatic(StringCipher.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(8, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        // This is the (Lookup, MutableCallSite, String, Object[])Object shape of
        // bootstrapConstant.
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    // Holds a lazily linked value, or the linkage error raised while linking it.
    private static final class CallSiteLinkage
    {
        /**
         * get() returns this value only when error is null.
         */
        final Object value;
        /**
         * When this is set, get() throws it every time.
         */
        final LinkageError error;
        /**
         * There are nine slots, indices 0 to 8, as used above. A slot is filled only from null, so
         * it never changes after that.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // Only the first keep for a cell succeeds. Reading the cell back makes racing callers
            // all use that winner.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return CallSiteLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type in array[2]. Otherwise a linkage-style exception follows.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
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
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle needs at least two parameters and a Lookup first. Its result passes
                // through identity of the class in array[2].
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is. Otherwise the exception type picks the
            // error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
            // IncompatibleClassChangeError by default.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            // The cause becomes the exception's own cause if it has one, or else the exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Uses the same erased-cast rethrow as the outer rethrow.
            throw (T) t;
        }

        static {
            // Has one slot for each cell index from 0 to 8.
            cells = new AtomicReferenceArray<CallSiteLinkage>(9);
        }
    }
}
