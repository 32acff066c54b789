/*
 * Wraps one sprite for the atlas packer. It keeps the sprite's source width and height, a scale
 * factor, an alignment shift and a rotation flag, and it reports padded sides that swap when
 * rotated and are rounded up by Stitcher.align. Stitcher sorts these entries with compare, larger
 * first, and calls rotate while it tries slots. toString gets its literal text through lazily
 * linked MutableCallSites: the first call on each site decrypts one DES-encrypted entry of keys
 * into cache through decodeString, and then the site is rebound to a constant. The static
 * initializer must fill keys before any of this runs, and CallSiteLinkage stores each resolved
 * handle, or its error, once per cell.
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

public class ErrorKind implements Comparable {
    /**
     * Factor applied to both source sides before alignment; it stays 1 unless limitSize lowers it.
     */
    private float scale;
    /**
     * When true, paddedWidth is computed from the source height and paddedHeight from the source
     * width. The constructor sets it and rotate toggles it.
     */
    private boolean rotated;
    private final TileLayer sprite;
    private final int width;
    private final int height;
    /**
     * Passed to Stitcher.align as a shift count, so sides are rounded up to multiples of 2 to the
     * power of padding rather than grown by a fixed amount.
     */
    private final int padding;
    private static boolean assertionsOff;
    /**
     * Class-wide value that each method XORs with constants to derive DES key material and
     * call-site keys.
     */
    private static final long seed = Bootstrap3.create(0xfa13253405b67208L ^ 0xe1b0a9113f56cbceL,
            0x8ebc912f3293a742L ^ 0x7eefb5b59860d0e3L, MethodHandles.lookup().lookupClass())
            .scale(0xd06a594b9c5efc7cL ^ 0xd06ac0df3913c235L);
    /**
     * Encrypted entries filled by the static initializer and selected by decodeString's computed
     * index; cache holds the decrypted text at the same index.
     */
    private static final String[] keys;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread
     * initialises its own stateful Cipher instance.
     */
    private static final Map threadCache = new HashMap<>(13);
    private static final String[] cache;

    /**
     * Toggles the flag: false becomes true and true becomes false. Stitcher.place calls it twice,
     * once to try the other orientation and once to undo it.
     */
    public void rotate() {
        long mixed = seed ^ (0x81e47d153ed03df1L ^ 0x81e41fde14a21890L);
        boolean turned;
        if (!this.rotated) {
            turned = true;
            if (assertionsOff) {
                throw null;
            }
        } else {
            turned = false;
        }

        this.rotated = turned;
    }

    // Larger entries sort first: by padded height, then padded width, then sprite name.
    // A non-zero Flags.altMode() compares the heights only.
    public int compare(ErrorKind other) {
        long mixed = seed ^ (0xe0af5d5c974abf4L ^ 0xe0a920065aaa69eL);
        int flag = Flags.altMode();
        int ownHeight = this.paddedHeight();
        int otherHeight = other.paddedHeight();
        // Equal heights fall through to widths, then to names. Names compare in ascending String
        // order, a null name sorts before a non-null one, and two null names are equal.
        if (flag == 0 && ownHeight == otherHeight) {
            int ownWidth = this.paddedWidth();
            int otherWidth = other.paddedWidth();
            if (ownWidth == otherWidth) {
                if (this.sprite.getName() == null) {
                    if (other.sprite.getName() != null) {
                        return -1;
                    }

                    if (assertionsOff) {
                        throw null;
                    }
                    return 0;
                }

                return this.sprite.getName().compareTo(other.sprite.getName());
            }

            // Example: padded widths 32 and 16 give -1, so the wider entry sorts first.
            return ownWidth >= otherWidth ? -1 : 1;
        }

        return ownHeight >= otherHeight ? -1 : 1;
    }

    public int paddedWidth() {
        long mixed = seed ^ (0x27c6f75f36a2ff4dL ^ 0x27c69f70f443f699L);
        int result;
        if (this.rotated) {
            // The int cast truncates the scaled side before rounding. Example with scale 1 and
            // padding 2: a height of 20 stays 20, and a height of 21 becomes 24.
            result = Stitcher.align((int) ((float) this.height * this.scale), this.padding);
            if (assertionsOff) {
                throw null;
            }
        } else {
            result = Stitcher.align((int) ((float) this.width * this.scale), this.padding);
        }

        return result;
    }

    // Decodes the cipher output, which uses a UTF-8 like multi-byte layout.
    private static String bytesToString(byte[] bytes) {
        // A byte below 192 is one char. Bytes 192 to 223 start a pair that takes 5 bits and then 6
        // bits, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. Bytes of 224 or more start a triple of
        // 4, 6 and 6 bits. The char array is sized to the byte count because the output is never
        // longer than the input.
        int count = 0;
        char[] chars = new char[bytes.length];
        int index = 0;

        while (index < chars.length) {
            char value = (char) (bytes[index] & 255);
            if (value < 192) {
                chars[count++] = value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                value = (char) ((value & 31) << 6);
                ++index;
                value |= (char) (bytes[index] & 63);
                chars[count++] = value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < chars.length - 2) {
                value = (char) ((value & 15) << 12);
                ++index;
                value |= (char) (bytes[index] & 63) << 6;
                ++index;
                value |= (char) (bytes[index] & 63);
                chars[count++] = value;
            }

            ++index;
            if (assertionsOff) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * Mirrors paddedWidth: a rotated entry takes its padded height from the scaled source width.
     */
    public int paddedHeight() {
        long mixed = seed ^ (0xed8975d584067b18L ^ 0xed8916c06dd21187L);
        int result;
        if (this.rotated) {
            result = Stitcher.align((int) ((float) this.width * this.scale), this.padding);
            if (assertionsOff) {
                throw null;
            }
        } else {
            result = Stitcher.align((int) ((float) this.height * this.scale), this.padding);
        }

        return result;
    }

    /**
     * Starts unscaled and rotated when the aligned height exceeds the aligned width, so the longer
     * padded side begins as the width. Example with padding 0: a 16x32 sprite is rotated and
     * reports a padded width of 32 and a padded height of 16.
     */
    public ErrorKind(TileLayer sprite, int padding) {
        long mixed = seed ^ (0x9d9d45955fc01fa0L ^ 0x9d9d192bc9ee8052L);
        this.scale = 1.0F;
        this.sprite = sprite;
        this.width = sprite.getWidth3();
        this.height = sprite.getHeight2();
        this.padding = padding;
        boolean taller;
        if (Stitcher.align(this.height, padding) > Stitcher.align(this.width, padding)) {
            taller = true;
            if (assertionsOff) {
                throw null;
            }
        } else {
            taller = false;
        }

        this.rotated = taller;
    }

    public TileLayer getSprite() {
        return this.sprite;
    }

    // Scales the entry down so that its shorter side matches the limit.
    public void limitSize(int limit) {
        long mixed = seed ^ (0x10d9f455ccb60d37L ^ 0x10d99ee1b08ceaa5L);
        // Nothing changes unless both sides exceed the limit. Example: 64x32 with limit 16 gives a
        // scale of 16/32 = 0.5, so the padded sides come from 32 and 16.
        if (this.width <= limit) {
            return;
        }

        if (this.height <= limit) {
            return;
        }

        if (assertionsOff) {
            throw null;
        }

        this.scale = (float) limit / Math.min(this.width, this.height);
    }

    @Override
    public String toString() {
        // The three text pieces each come from their own call-site helper with a distinct id. They
        // share this seed-derived key, and the pieces are interleaved with width, height and the
        // sprite name.
        long key = seed ^ (0x786dcfb2397a5d29L ^ 0x786d8f7a762296e9L);
        return toStringSite0(3615, 0x48389ad344eab314L ^ 0x5f7e55af9c68d9L ^ key) + this.width
                + toStringSite1(6500, 0xf9ebb09ebbed4eafL ^ 0xb1846114108c8218L ^ key) + this.height
                + toStringSite2(21289, 0xd49e5ff2a43fb123L ^ 0xcc1a5d159ea3b7dbL ^ key)
                + this.sprite.getName() + '}';
    }

    public boolean isRotated() {
        return this.rotated;
    }

    @Override
    public int compareTo(Object other) {
        return this.compare((ErrorKind) other);
    }

    static {
        try {
            // Builds an 8-byte DES key from the seed-derived long, decrypts each chunk of the
            // packed text into keys, and allocates an empty cache of the same size. Any failure is
            // rethrown unchecked, so class initialisation fails.
            long key = seed ^ (0xfc57f5073498c492L ^ 0xfc579f4dee1d603eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory des = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;

            while (index < 8) {
                // (key << index*8) >>> 56 isolates byte number index counted from the most
                // significant end; for index 1 that is bits 55 to 48.
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                ++index;
                if (assertionsOff) {
                    throw null;
                }
            }

            cipher.init(Cipher.DECRYPT_MODE, des.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 32;
            int offset = -1;

            // Each chunk is followed by the length of the next one.
            while (true) {
                // The pre-increment skips the length character read at the end of the previous
                // pass. On the first pass it moves offset from -1 to 0, and that first chunk is 32
                // chars long.
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsOff) {
                    throw null;
                }

                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the chunk's chars come
                // back as the exact cipher bytes.
                String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }

                decoded[count++] = value;
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }

                chunkLength = packed.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }

            keys = decoded;
            cache = new String[3];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * First-call target of a string site. It decrypts the text, then replaces the site's target
     * with a constant handle that drops the int and long arguments, so later calls through the
     * same site return the stored String without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String decoded = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, decoded);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return decoded;
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // The call's own arguments are gathered into an Object[]. Lookup, site and name are
            // bound in front of them, and explicitCastArguments adapts the Object result and the
            // argument types to the site's type.
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The wrapped message carries the call name and type so a link failure can be traced
            // to its site.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }

        if (assertionsOff) {
            throw null;
        }

        return site;
    }

    // Decrypts and caches one string; cipher objects are kept per thread.
    private static String decodeString(int id, long key) {
        try {
            // Example: id 1 with a key whose low 15 bits are 8851 gives 1 ^ 8851 ^ 8850 = 0,
            // selecting the first entry.
            int index = id ^ (int) (key & 32767L) ^ 8850;
            // Each index is decrypted only while its cache slot is null. A thread's cipher tools
            // are created the first time that thread needs them.
            if (cache[index] == null) {
                Object[] tools;
                try {
                    Long threadId = Thread.currentThread().getId();
                    tools = (Object[]) threadCache.get(threadId);
                    if (tools == null) {
                        tools = new Object[3];
                        tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tools[1] = SecretKeyFactory.getInstance("DES");
                        tools[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, tools);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                if (assertionsOff) {
                    throw null;
                }

                byte[] keyBytes = new byte[8];
                // Same most-significant-first byte layout as the static initializer, here built
                // from the per-call key.
                keyBytes[0] = (byte) (key >>> 56);
                int position = 1;

                while (position < 8) {
                    keyBytes[position] = (byte) (key << position * 8 >>> 56);
                    ++position;
                    if (assertionsOff) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
                ((Cipher) tools[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) tools[2]);
                byte[] bytes = keys[index].getBytes("ISO-8859-1");
                cache[index] = bytesToString(((Cipher) tools[0]).doFinal(bytes));
            }

            return cache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Resolves the bootstrapConstant handle once into cell 0. A lookup failure is stored as a
     * LinkageError, and get throws it again on each later call instead of retrying.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ErrorKind.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        // Matches bootstrapConstant's parameters, including the Object[] that holds the collected
        // call arguments.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String toStringSite0(int id, long key) {
        // Cell 1 holds this helper's linked call site. The site is invoked with the exact (int,
        // long) String type from decodeStringType, and any error passes through unchecked.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Same once-only caching as bootstrapConstantHandle, using cell 2.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ErrorKind.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallSiteType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decodeStringType() {
        // Type shared by the three toString call sites and checked against the site's target in
        // CallSiteLinkage.site.
        Class<?>[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String toStringSite1(int id, long key) {
        // Same as toStringSite0, but with its own call site in cell 3.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String toStringSite2(int id, long key) {
        // Same as toStringSite0, but with its own call site in cell 4.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One-time holder of a resolved object or of the LinkageError met while resolving it. cells
     * has five slots, indexed 0 to 4, used by the methods above.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means that when two threads resolve at once, the first
            // stored result wins and both callers return it.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap handle and requires a CallSite whose target type equals arguments[2],
         * the requested MethodType. Errors pass unchanged, and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only a bootstrap with at least two parameters whose first is a Lookup.
                // Its result then passes through identity of the class in arguments[2], which
                // casts it to that type.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class) arguments[2]).invoke(made);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused as is. Otherwise the later type checks override the
            // earlier ones, and IncompatibleClassChangeError is used when none match. The cause
            // becomes the original cause, or the exception itself when it has none.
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

            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
