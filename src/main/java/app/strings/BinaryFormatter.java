/*
 * Builds a text description of the block metadata value at a tile entity's position, giving the
 * number and its zero-padded binary form through format strings kept encrypted until first use.
 * call() reads the metadata and gets each format string from one of three accessors; each accessor
 * links a MutableCallSite once into a shared AtomicReferenceArray, and the first invocation of
 * that site decrypts the string with DES in CBC mode and rebinds the site to a constant. The
 * static initializer must finish first, since it derives the seed and fills the ciphertext table
 * that decryptString reads by slot.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class BinaryFormatter implements Callable<String> {
    final TileEntity owner;
    /**
     * Plaintext per slot, null until that slot is decrypted, then reused by every later lookup.
     */
    private static final String[] formatCache;
    /**
     * Ciphertext per slot, stored one char per byte, filled once by the static initializer.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so threads do not share a
     * Cipher, which keeps state between init and doFinal.
     */
    private static final Map threadCache;
    /**
     * Base key; each caller XORs it with its own constant, and the low 15 bits of the result help
     * choose the slot.
     */
    private static final long seed;
    private static boolean assertionsOff;

    BinaryFormatter(final TileEntity owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        // Per-call key; each decrypt call XORs it with a further constant, so the key and the int
        // index together pick the slot.
        final long currentKey = BinaryFormatter.seed ^ (0x90d2fe1a73c74a1bL ^ 0x90d2de1ebef512e6L);
        final BlockState iblockstate = this.owner.world.getBlockState(this.owner.position);
        final int i = iblockstate.getFactory().getMetadata(iblockstate);
        // Negative metadata gets a prefix string, the number and a closing parenthesis, with no
        // binary part.
        if (i < 0) {
            return decryptCallOne(-1576837005 ^ -1576838604, 0xf7d9b8e854609cdcL ^ 0xc294d0c6c03a76cfL ^ currentKey) + i + ")";
        }
        final String binaryFormat = decryptCallTwo(-1110276598 ^ -1110250913, 0xbfa65f11002c8197L ^ 0x9911867ca2873d94L ^ currentKey);
        final Object[] binaryArgs = new Object[1];
        binaryArgs[0] = Integer.toBinaryString(i);
        // If the decrypted format pads to a fixed width with spaces, the spaces become leading
        // zeros, e.g. 5 gives "101", padded to four characters " 101", then "0101".
        final String binary = String.format(binaryFormat, binaryArgs).replace(" ", "0");
        final String format = decryptCallThree(-161477321 ^ -161456331, 0x53c13c71694ce868L ^ 0x7f344ba9b6156a3dL ^ currentKey);
        final Object[] array = new Object[2];
        array[0] = i;
        array[1] = binary;
        // The result carries both the decimal value and the binary text built above.
        return String.format(format, array);
    }

    /**
     * Uses cell 3; the first call links a call site through the bootstrap handle, and a
     * LinkageError is stored instead so later calls rethrow that same error rather than linking
     * again.
     */
    private static String decryptCallTwo(final int index, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which is why the result is
            // cast to String and both arguments keep their primitive types.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            // Rethrows any throwable, checked ones included, without wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Same linking as decryptCallTwo, but on cell 1, so this call site is linked and cached
     * separately.
     */
    private static String decryptCallOne(final int index, final long key) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Decrypts the string in the given slot once and caches the result.
    private static String decryptString(final int index, final long key) {
        try {
            // Slot = index XOR the key's low 15 bits XOR a fixed constant; the caller's index and
            // key constants are chosen together so this lands inside the three-entry tables.
            final int slot = index ^ (int)(key & 0x7FFFL) ^ (-2078211415 ^ -2078186188);
            if (BinaryFormatter.formatCache[slot] == null) {
                Object[] array;
                lookup: {
                    try {
                        final Long id = Thread.currentThread().getId();
                        // Reuses this thread's cipher objects; a new set is built and stored only
                        // on the thread's first decryption.
                        array = (Object[])BinaryFormatter.threadCache.get(id);
                        if (array != null) {
                            break lookup;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        BinaryFormatter.threadCache.put(id, array);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (BinaryFormatter.assertionsOff) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // Splits the key into eight bytes, most significant first: byte i takes bits 63-8i
                // down to 56-8i, so 0x0102030405060708 gives 01, 02, ... 08.
                keyBytes[0] = (byte)(key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    i++;
                    if (BinaryFormatter.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                // A key is built from this slot's bytes and the cipher is reinitialized on each
                // miss, since different slots use different keys.
                final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(spec);
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)array[2]);
                // ISO-8859-1 maps each char 0 to 255 back to one byte, recovering the ciphertext
                // exactly.
                final byte[] bytes = BinaryFormatter.decodedStrings[slot].getBytes("ISO-8859-1");
                BinaryFormatter.formatCache[slot] = decodeBytes(((Cipher)array[0]).doFinal(bytes));
            }
            return BinaryFormatter.formatCache[slot];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same linking as decryptCallTwo, but on cell 4.
     */
    private static String decryptCallThree(final int index, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Turns one- to three-byte sequences back into chars.
    private static String decodeBytes(final byte[] array) {
        // A UTF-8-style decoder: a byte below 192 is one char, 192 to 223 starts a two-byte char,
        // 224 and up a three-byte char; output never exceeds input length, so an array of that
        // length is enough.
        int n = 0;
        int length;
        final char[] array2 = new char[length = array.length];
        int i = 0;
        while (i < length) {
            int value;
            if ((value = 255 & array[i]) < 192) {
                array2[n++] = (char)value;
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
            }
            else if (value < 224) {
                // Two-byte form takes five bits from the lead and six from the next byte, e.g.
                // 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                final char high = (char)((char)(value & 31) << 6);
                i++;
                final char combined = (char)(high | (char)(array[i] & 63));
                array2[n++] = combined;
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // Three-byte form combines four bits from the lead with six bits from each of the
                // next two bytes.
                final char high = (char)((char)(value & 15) << 12);
                i++;
                final char middle = (char)(high | (char)(array[i] & 63) << 6);
                i++;
                final char combined = (char)(middle | (char)(array[i] & 63));
                array2[n++] = combined;
            }
            i++;
            if (BinaryFormatter.assertionsOff) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }

    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // The site starts with the requested type; its target is replaced below before anyone can
        // invoke it.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the call's arguments into one Object[], matching the last parameter of the
            // resolver type.
            final MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // Binds lookup, site and name ahead of the collected arguments, so the first
            // invocation passes (lookup, site, name, [Integer index, Long key]) to the resolver,
            // with casts adjusting to the site's type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception ex) {
            // The message carries the name and type that failed to link.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), ex);
        }
        if (BinaryFormatter.assertionsOff) {
            throw null;
        }
        return site;
    }

    // Replaces the call site's target with the decrypted string as a constant.
    private static Object resolve(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // Unboxes the index and key that the collector packed into the array.
        final String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Dropping the int and long parameters gives the constant the call site's (int, long) to
        // String type, so later calls return the string without decrypting again.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        // The first call still needs a result, so the value is also returned directly.
        return value;
    }

    private static PayloadException passThrough(final PayloadException failure) {
        return failure;
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked ones included, propagates
     * unchanged; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    private static MethodHandle resolverHandle() {
        // Cell 0 holds the resolver handle, looked up once by the resolver signature and shared by
        // all three call sites.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(BinaryFormatter.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures become LinkageErrors so they can be stored in the cell and
                // rethrown by get().
                linked = Linkage.keep(0, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType resolverType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 2 holds the bootstrap handle, looked up by the bootstrap signature.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(BinaryFormatter.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    static {
        seed = Bootstrap3.create(0x85d51964068d6ea5L ^ 0x2324c799134fe37bL, 0xf1a696943e8a9164L ^ 0x36b98ce7f97a19e6L, MethodHandles.lookup().lookupClass()).derive(0x17ccdb6442924c0L ^ 0x17c25e0a3b2b724L);
        threadCache = new HashMap(13);
        try {
            // Key for the whole ciphertext table, separate from the per-string keys used in
            // decryptString.
            final long currentKey = BinaryFormatter.seed ^ (0x5bf895f15806ec67L ^ 0x5bf897f2936b4fdcL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(currentKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(currentKey << i * 8 >>> 56);
                i++;
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Three entries, matching the three-slot plaintext cache and the three accessor
            // methods.
            final String[] strings = new String[3];
            int count = 0;
            final String packed = "";
            final int length = "".length();
            // The first chunk has a fixed length of 16; each later chunk is preceded by one char
            // giving its length.
            int chunk = 16;
            int offset = -1;
            while (true) {
                offset++;
                // Reads the chunk; the offset then moves past it and past the length char read
                // next.
                final String part = packed.substring(offset, offset + chunk);
                final int sentinel = -1;
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
                // Interned so equal decoded strings share one instance.
                final String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
                strings[count++] = decoded;
                // Stops once the offset reaches the end of the packed text, so no length char is
                // read past it.
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(offset);
                if (BinaryFormatter.assertionsOff) {
                    throw null;
                }
            }
            decodedStrings = strings;
            formatCache = new String[3];
            if (BinaryFormatter.assertionsOff) {
                throw null;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lazily linked method handles and call sites.
    private static final class Linkage {
        /**
         * Linked result; null when error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * Five slots: 0 resolver handle, 2 bootstrap handle, 1, 3 and 4 the call sites of the
         * three accessors.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet installs a value only into an empty cell, so when threads race, all of
            // them get back the first value stored.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * A stored error is thrown again on every access, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and requires a CallSite whose target
         * type equals the requested type.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Needs at least two parameters with a Lookup first; the result is then adapted to
                // the type passed as array[2].
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is reused as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Picks the LinkageError subclass that matches the reflective exception, with
            // IncompatibleClassChangeError as the default.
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
            // Keeps the deepest known cause for diagnosis.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(5);
        }
    }
}
