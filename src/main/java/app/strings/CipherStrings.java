/*
 * Maps a grid of block states, with x and z in 0..15 and y in 0..255, onto a 65536-entry short
 * array, storing each state as a registry id under one packed slot. Reads and writes go through
 * getSlot and setSlot, which range-check the slot and, on failure, throw IndexOutOfBoundsException
 * with a message decrypted on demand. Those messages come from a DES/CBC table built in the static
 * initializer; decode turns a message id and seed into a table slot, decrypts it once and caches
 * it. Decode is reached through call sites linked lazily by bootstrap handles, each link or its
 * failure kept in a shared atomic array for reuse.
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

public class CipherStrings {
    /**
     * One registry id per packed slot; 65536 entries cover every index that x in 0..15, z in 0..15
     * and y in 0..255 can pack to.
     */
    private final short[] indices = new short[65536];
    /**
     * Per-slot cache of decrypted messages filled by decode; a null entry has not been decrypted
     * yet.
     */
    private static final String[] decoded;
    /**
     * Returned by getSlot in place of a state the registry maps to null, when the flag is 0.
     */
    private final BlockState pool = Blocks.DEFAULT.defaultState();
    /**
     * Per-thread Cipher, SecretKeyFactory and IV keyed by thread id, so decode reuses cipher
     * objects instead of building them on each miss.
     */
    private static final Map threadCiphers;
    /**
     * Encrypted message table, one ISO-8859-1 string per slot, decrypted entry by entry in decode.
     */
    private static final String[] encrypted;
    /**
     * Base secret; each DES seed used here is it XORed with a constant, so changing it changes
     * every key.
     */
    private static final long key = Bootstrap3.create(0xe14fcf51192b78c2L ^ 0x3c8bc793c8915380L,
            0xc21c299a9806e30cL ^ 0xe7d7336b680be6caL, MethodHandles.lookup().lookupClass())
            .scale(0x1591af334b83ef76L ^ 0x15910733ffd9d8e1L);
    static private boolean trimLoopBody = false;

    static {
        try {
            threadCiphers = new HashMap<>(13);
            // Seed for the initializer's own DES key; decode takes its seeds from callers instead.
            long seed = key ^ (0x2de249626e1c8dc1L ^ 0x2de201bd5906f007L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The DES key is taken from the bytes of the seed, highest byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                // For index i, shifting left 8i bits and then right 56 leaves byte i counted from
                // the top; seed 0x0102030405060708 gives keyBytes 01 02 03 04 05 06 07 08.
                keyBytes[keyIndex] = (byte) (seed << keyIndex * 8 >>> 56);
                keyIndex++;
                if (trimLoopBody) {
                    throw null;
                }
            }
            // DES in CBC mode with a zero IV, the same IV decode uses.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] values = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk is 16 chars; after each chunk one char holds the next chunk's
            // length, and the offset++ at the top of the loop steps over it.
            int chunkLength = 16;
            int offset = -1;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int marker = -1;
                if (trimLoopBody) {
                    throw null;
                }
                // ISO-8859-1 maps each char to exactly one byte, so the cipher sees the chunk's
                // bytes unchanged.
                String value = fromBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (trimLoopBody) {
                    throw null;
                }
                values[count++] = value;
                // Stops once the offset reaches the data length; otherwise the char at the new
                // offset gives the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
                if (trimLoopBody) {
                    throw null;
                }
            }
            encrypted = values;
            decoded = new String[2];
            if (trimLoopBody) {
                throw null;
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the initializer unwrapped through rethrow, so
            // the class fails to initialize.
            throw rethrow(t);
        }
    }

    // Slots are packed as x << 12 | z << 8 | y.
    public void putAt(final int x, final int y, final int z, Table state) {
        // A Table that is not a BlockState fails with ClassCastException before anything is
        // stored.
        this.setSlot(x, y, z, (BlockState) state);
    }

    public void setSlot(final int x, final int y, final int z, BlockState state) {
        // Example: x=1, y=2, z=3 packs to 4096 | 768 | 2 = 4866; y above 255 or z above 15 spills
        // into the next field's bits and can alias another slot.
        setSlot(x << 12 | z << 8 | y, state);
    }

    public BlockState getAt(final int x, final int y, final int z) {
        // Same packing as setSlot, so a state written at (x, y, z) is read back from the same
        // slot.
        return getSlot(x << 12 | z << 8 | y);
    }

    /**
     * Turns the stored id back into a state through StateRegistry. When Flags.current() is 0, a
     * negative index or one of 65536 or more ends in the decoded IndexOutOfBoundsException and a
     * null state becomes pool; with any other flag only the upper bound is checked here and a null
     * state is returned as is.
     */
    public BlockState getSlot(final int index) {
        // Derived from key and XORed into the seed below, so the decoded message depends on key.
        long mask = key ^ (0x679f981dafddef98L ^ 0x679f9ef4ebfd55aeL);
        int flag = Flags.current();
        inRange: {
            try {
                if (flag == 0 && index < 0) {
                    break inRange;
                }
            } catch (IndexOutOfBoundsException t) {
                throw wrap(t);
            }
            if (trimLoopBody) {
                throw null;
            }
            if (index < indices.length) {
                BlockState state = (BlockState) StateRegistry.INSTANCE.byId(indices[index]);
                if (flag == 0 && state == null) {
                    return pool;
                }
                if (trimLoopBody) {
                    throw null;
                }
                return state;
            }
        }
        // Message text is decrypted only when thrown; the id and seed pick the table slot and the
        // DES key.
        throw new IndexOutOfBoundsException(linkDecode((2002398083 ^ 2002392288),
                0x7816e65be4f30f8L ^ 0x25a4a3ce41526a58L ^ mask));
    }

    /**
     * After the first successful decrypt of a slot, the cached string is returned without touching
     * the cipher.
     */
    private static String decode(final int id, final long seed) {
        try {
            // The slot is the id XORed with low bits of seed and a constant.
            int slot = id ^ (int) (seed & (0x8d4757e8489bdc2L ^ 0x8d4757e8489c23dL)) ^ (-203168224 ^ -203177173);
            if (decoded[slot] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects hold per-call state, so each thread gets its own set, created
                    // on its first miss.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                if (trimLoopBody) {
                    throw null;
                }
                byte[] keyBytes = new byte[8];
                // Same highest-byte-first key layout as the static initializer, built from the
                // caller's seed.
                keyBytes[0] = (byte) (seed >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte) (seed << keyIndex * 8 >>> 56);
                    keyIndex++;
                    if (trimLoopBody) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
                decoded[slot] = fromBytes(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decoded[slot];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs on the first call through a site built by bootstrapCall: decodes the string from its
     * (id, seed) arguments, then points the site at a constant handle that drops its int and long
     * arguments, so later calls return the same string without decoding.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite site,
            final String name, final Object[] args) {
        String value = decode(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    /**
     * Returns its argument unchanged.
     */
    private static IndexOutOfBoundsException wrap(IndexOutOfBoundsException cause) {
        return cause;
    }

    // Decodes the bytes as one-, two- or three-byte character sequences.
    private static String fromBytes(final byte[] bytes) {
        int count = 0;
        int length;
        // Each output char consumes at least one input byte, so bytes.length chars always suffice;
        // count tracks how many are filled.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // The lead byte, masked to its low bits, is compared with two bounds: below the first
            // it is a char by itself, below the second it opens a two-byte form, otherwise a
            // three-byte form.
            if ((value = (-746663069 ^ -746663012) & bytes[index]) < (1561257228 ^ 1561257420)) {
                chars[count++] = (char) value;
                if (trimLoopBody) {
                    throw null;
                }
            } else if (value < (550963982 ^ 550964206)) {
                // Two-byte form: masked lead bits are shifted above the masked bits of the
                // following byte, which index++ consumes.
                char high = (char) ((char) (value & (-870803950 ^ -870803955)) << (-2015238285 ^ -2015238283));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (-166776426 ^ -166776407)));
                chars[count++] = combined;
                if (trimLoopBody) {
                    throw null;
                }
            } else if (index < length - (1943430344 ^ 1943430346)) {
                char high = (char) ((char) (value & (-210586925 ^ -210586916)) << (-1969228075 ^ -1969228071));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (-1360018029 ^ -1360018004))
                        << (917922200 ^ 917922206));
                index++;
                // Three-byte form: lead, middle and last bytes are masked and placed from high
                // bits to low into one char.
                char combined = (char) (middle | (char) (bytes[index] & (938820702 ^ 938820705)));
                chars[count++] = combined;
            }
            index++;
            if (trimLoopBody) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte forms leave the array's tail
        // unfilled.
        return new String(chars, 0, count);
    }

    public void setSlot(final int index, final BlockState state) {
        // Derived from key, like getSlot's mask, and XORed into the decode seed for the thrown
        // message.
        long mask = key ^ (0xb497a3d6afe80174L ^ 0xb4978296b3532525L);
        int flag = Flags.current();
        inRange: {
            try {
                if (flag == 0 && index < 0) {
                    break inRange;
                }
            } catch (IndexOutOfBoundsException t) {
                throw wrap(t);
            }
            if (trimLoopBody) {
                throw null;
            }
            try {
                if (index >= indices.length) {
                    break inRange;
                }
                // The id is cast to short, keeping its low 16 bits; getSlot hands that short back
                // to byId.
                indices[index] = (short) StateRegistry.INSTANCE.idOf(state);
                if (flag == 0) {
                    return;
                }
            } catch (IndexOutOfBoundsException t) {
                throw wrap(wrap(t));
            }
            if (trimLoopBody) {
                throw null;
            }
        }
        // Uses linkDecodeAlt, a separate call site from getSlot's, over the same decode table.
        throw wrap(new IndexOutOfBoundsException(linkDecodeAlt((674386080 ^ 674378389),
                0xce33d09888ddd72fL ^ 0x98cf05779016cebfL ^ mask)));
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into an Object[]
     * and passes them, behind lookup, site and name, to the string bootstrap handle; that handle
     * then replaces the target, so later calls skip this wrapper.
     */
    private static CallSite bootstrapCall(final MethodHandles.Lookup lookup, final String name,
            final MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments adapts the Object-returning handle to the site's exact type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading),
                    type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if (trimLoopBody) {
            throw null;
        }
        return site;
    }

    /**
     * Throws cause unwrapped even when checked; the declared return lets callers write throw
     * rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
        throw (T) cause;
    }

    /**
     * Links cell 0 on first use by running the bootstrap handle with a lookup, a name and
     * decodeType(), then invokes the site's current target with (id, seed). A LinkageError from
     * linking is stored as well, so later calls rethrow it without retrying.
     */
    private static String linkDecode(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which the primitive arguments
            // and String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves once, in cell 1, a static method of CipherStrings with the shape from
     * bootstrapType; reflective failures are stored as the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(CipherStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrapCall: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of every decode call site, (int, long) returning String; site() checks each linked
     * target against it.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as linkDecode but cached in cell 2, so the two sites link and fail independently.
     */
    private static String linkDecodeAlt(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Like bootstrapHandle but for bootstrapStringType's four-argument shape, in cell 3;
     * bootstrapCall builds each site's first target from it.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        MethodHandles.lookup().findStatic(CipherStrings.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One resolved link: its value, or the LinkageError resolving it raised; cells holds one per
     * link, at indices 0 to 3.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet admits only the first result into an empty cell; a racing caller gets
            // back whichever won, so all threads share one link or failure.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * args[2]; Errors pass through, any other Throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, and anything else IncompatibleClassChangeError, each keeping the
         * message.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // Chains the original's cause when it has one, else the exception itself.
            result.initCause(error.getCause() != null ? error.getCause() : error);
            return result;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for throwables from a linked target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
