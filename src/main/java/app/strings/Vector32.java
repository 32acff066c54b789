/*
 * Immutable 3D double vector offering add, subtract, scale, normalize, squared distance and value
 * equality. toString gets its two separators from decryptSite0 and decryptSite1. Each links a
 * MutableCallSite through a bootstrap handle typed like bootstrapCallSite, and that site's first
 * target feeds the (index, key) pair into a handle typed like bootstrapString, which runs decrypt
 * and swaps in a constant. decrypt reads encryptedStrings, decryptCache and key, so the static
 * initializer must finish first. LinkCell keeps each looked-up handle or built site in one of four
 * slots, so linking happens at most once per slot.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Vector32 {
    /**
     * z is written as the int 0 and widened to 0.0.
     */
    public static final app.strings.Vector32 ZERO = new app.strings.Vector32(0.0, 0.0, 0);
    public final double x;
    public final double y;
    public final double z;

    @Override
    public String toString() {
        // Each string slot is fetched with its own key, formed by XORing the class key with a
        // fixed value here and another per call.
        long stringKey = key ^ 0x114BBD2373D2L;
        // Result shape is "(" + x + separator + y + separator + z + ")".
        return "(" + this.x + decryptSite0(21960, 0x6D7F1B271F989A0BL ^ stringKey)
                + this.y + decryptSite1(14844, 0x6AE9431A59DBF63EL ^ stringKey) + this.z + ")";
    }
    public Vector32(double x, double y, double z) {
        // -0 is the int zero, so this compares with 0.0; since -0.0 == 0.0 holds, negative zero is
        // stored as +0.0. Without this, equals (Double.compare) and hashCode (doubleToLongBits)
        // would treat (-0.0,0,0) and (0,0,0) as different. NaN fails the test and is kept.
        if (x == -0) x = 0;
        if (y == -0) y = 0;
        if (z == -0) z = 0;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public app.strings.Vector32 add(app.strings.Vector32 other) {
        return this.add(other.x, other.y, other.z);
    }

    public app.strings.Vector32 add(double x, double y, double z) {
        return new app.strings.Vector32(this.x + x, this.y + y, this.z + z);
    }
    public Vector32(Vector3i vector3i){
        this(vector3i.getX(), vector3i.getY(), vector3i.getZ());
    }

    public app.strings.Vector32 subtract(app.strings.Vector32 other) {
        return this.subtract(other.x, other.y, other.z);
    }

    public app.strings.Vector32 subtract(double x, double y, double z) {
        // Subtraction is addition of the negated components, so (5,5,5) minus (1,2,3) gives
        // (4,3,2).
        return this.add(-x, -y, -z);
    }

    /**
     * Squared length of the difference, skipping the square root; from the origin to (1,2,2) this
     * returns 9.
     */
    public double distanceSquared(double x, double y, double z) {
        double xd = x - this.x;
        double yd = y - this.y;
        double zd = z - this.z;
        return xd * xd + yd * yd + zd * zd;
    }

    public double distanceSquared(app.strings.Vector32 vector) {
        double xd = vector.x - this.x;
        double yd = vector.y - this.y;
        double zd = vector.z - this.z;
        return xd * xd + yd * yd + zd * zd;
    }

    public app.strings.Vector32 normalize() {
        double length = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        // Lengths below 0.0001 return the shared ZERO instead of dividing by a near-zero length;
        // otherwise (3,4,0) has length 5 and becomes (0.6,0.8,0).
        return length < 0.0001 ? ZERO : new app.strings.Vector32(this.x / length, this.y / length, this.z / length);
    }

    public app.strings.Vector32 scale(float value) {
        // The float is widened first, so 0.1f scales by about 0.10000000149, not exactly 0.1.
        return new app.strings.Vector32(this.x * (double)value, this.y * (double)value, this.z * (double)value);
    }

    public app.strings.Vector32 scale(double value) {
        return new app.strings.Vector32(this.x * value, this.y * value, this.z * value);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Vector32)) {
            return false;
        } else {
            app.strings.Vector32 other = (Vector32)o;

            // Components are compared in x, y, z order and each later one only while the earlier
            // ones match; equality needs all three Double.compare results to be 0, so NaN equals
            // NaN here.
            int compare = Double.compare(other.x, this.x);
            if (compare == 0) {
                compare = Double.compare(other.y, this.y);
                if (compare == 0) {
                    compare = Double.compare(other.z, this.z);
                }
            }
            return compare == 0;
        }
    }

    public int hashCode() {
        // Each component is folded like Double.hashCode (high 32 bits XOR low 32 bits) and mixed
        // with the usual multiplier 31; it agrees with equals because the constructor has already
        // turned -0.0 into +0.0.
        long xbits = Double.doubleToLongBits(this.x);
        int result = (int)(xbits ^ xbits >>> 32);
        long ybits = Double.doubleToLongBits(this.y);
        result = 31 * result + (int)(ybits ^ ybits >>> 32);
        long zbits = Double.doubleToLongBits(this.z);
        result = 31 * result + (int)(zbits ^ zbits >>> 32);
        return result;
    }

    private static final long key;
    private static final String[] encryptedStrings;
    private static final String[] decryptCache;

    static {
        // The class key comes from Bootstrap3 with this class as the last argument; the table key
        // and every per-call key below are derived from it, so it must be set first.
        key = Bootstrap3.create(0x07494182D095574AL, 0x9AA69333857FA9C4L,
                MethodHandles.lookup().lookupClass()).deriveKey(0x7C61AB017D6CL);
        try {
            // decode the packed table of per-index encrypted strings
            long tableKey = key ^ 0x11127678F409L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key long is split big-endian: 0x0102030405060708 yields the bytes 01, 02, ...
            // 08, with byte i taken by shifting left 8*i bits and then right 56.
            keyBytes[0] = (byte) (tableKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (tableKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 16;
            int offset = -1;
            // Parse format: the first chunk is 16 chars; after each chunk, one char gives the next
            // chunk's length and the chunk follows it. The loop ends when the offset reaches the
            // packed length, and every decoded chunk fills the next slot of strings.
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                String decoded = utf8ToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                strings[count++] = decoded;
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encryptedStrings = strings;
            decryptCache = new String[2];
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the initializer unwrapped through rethrow.
            throw rethrow(t);
        }
    }

    private static String decrypt(int index, long key) {
        try {
            // The cache slot comes from the index and the low 15 bits of the key; it must land on
            // 0 or 1, the length of both arrays, or the lookup throws.
            int cacheKey = index ^ (int) (key & 0x7FFF) ^ 874;
            if (decryptCache[cacheKey] == null) {
                long threadId = Thread.currentThread().getId();
                // A Cipher keeps state between init and doFinal, so one Cipher, key factory and IV
                // set is built per thread id and reused from threadCaches.
                Object[] threadCache = (Object[]) threadCaches.get(threadId);
                if (threadCache == null) {
                    try {
                        threadCache = new Object[3];
                        threadCache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCache[1] = SecretKeyFactory.getInstance("DES");
                        threadCache[2] = new IvParameterSpec(new byte[8]);
                        threadCaches.put(threadId, threadCache);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                byte[] thisKeyBytes = new byte[8];
                // Same big-endian split of the key as in the static initializer.
                thisKeyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    thisKeyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(thisKeyBytes);
                SecretKey secretKey = ((SecretKeyFactory) threadCache[1]).generateSecret(keySpec);
                ((Cipher) threadCache[0]).init(2, secretKey, (IvParameterSpec) threadCache[2]);

                byte[] bytes = encryptedStrings[cacheKey].getBytes(StandardCharsets.ISO_8859_1);
                // The plaintext is cached, so each slot is decrypted at most once and later calls
                // return the stored String.
                decryptCache[cacheKey] = utf8ToString(((Cipher)threadCache[0]).doFinal(bytes));
            }
            return decryptCache[cacheKey];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * Maps a thread id to its Object[3] of Cipher, SecretKeyFactory and IvParameterSpec.
     */
    private static final Map threadCaches = new HashMap(13);
    /**
     * Decodes UTF-8 sequences of one to three bytes; the output is never longer than the input, so
     * chars is sized by bytes.length and trimmed to charIndex.
     */
    private static String utf8ToString(byte[] bytes) {
        int charIndex = 0;
        char[] chars = new char[bytes.length];

        for(int byteIndex = 0; byteIndex < chars.length; ++byteIndex) {
            int currentByte = bytes[byteIndex] & 255;
            // Bytes below 192, including stray continuation bytes, become the char with the same
            // value.
            if (currentByte < 192) {
                chars[charIndex++] = (char)currentByte;
            } else if (currentByte < 224) {
                // Two-byte form: 0xC3 0xA9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xC0 | 0x29 =
                // 0xE9.
                char b1 = (char)((char)(currentByte & 31) << 6);
                ++byteIndex;
                char b2 = (char)(b1 | (char)(bytes[byteIndex] & 63));
                chars[charIndex++] = b2;
            } else if (byteIndex < chars.length - 2) {
                char b1 = (char)((char)(currentByte & 15) << 12);
                ++byteIndex;
                char b2 = (char)(b1 | (char)(bytes[byteIndex] & 63) << 6);
                ++byteIndex;
                char b3 = (char)(b2 | (char)(bytes[byteIndex] & 63));
                chars[charIndex++] = b3;
            }
        }

        return new String(chars, 0, charIndex);
    }

    /**
     * The unchecked cast lets any Throwable leave unwrapped; the RuntimeException return type lets
     * callers write "throw rethrow(t)" so the compiler treats the statement as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodHandle bootstrapHandle0() {
        // Slot 1 holds the static handle of type bootstrapType. A lookup failure is stored as a
        // LinkageError, so every later call rethrows that same error rather than retrying.
        LinkCell cell = app.strings.Vector32.LinkCell.cells.get(1);
        if (cell == null) {
            try {
                cell = app.strings.Vector32.LinkCell.keep(1, MethodHandles.lookup().findStatic(app.strings.Vector32.class, ""+"", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = app.strings.Vector32.LinkCell.keep(1, null, app.strings.Vector32.LinkCell.failure(e));
            } catch (LinkageError e) {
                cell = app.strings.Vector32.LinkCell.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Slot 2 holds this site. After the first call the target returns a constant, so later calls
     * give the same string whatever index and key they pass.
     */
    private static String decryptSite1(int index, long key) {
        LinkCell cell = app.strings.Vector32.LinkCell.cells.get(2);
        if (cell == null) {
            try {
                cell = app.strings.Vector32.LinkCell.keep(2,LinkCell.site(bootstrapHandle0(), MethodHandles.lookup(), ""+"", decryptType()), null);
            } catch (LinkageError e) {
                cell = app.strings.Vector32.LinkCell.keep(2, null, e);
            }
        }
        try {
            // invokeExact needs the call type (int, long) returning String, which equals
            // decryptType and the site's type.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw app.strings.Vector32.LinkCell.pass(t);
        }
    }

    /**
     * Same as decryptSite1, using slot 0.
     */
    private static String decryptSite0(int index, long key) {
        LinkCell cell = app.strings.Vector32.LinkCell.cells.get(0);
        if (cell == null) {
            try {
                cell = app.strings.Vector32.LinkCell.keep(0,LinkCell.site(bootstrapHandle0(), MethodHandles.lookup(), ""+"", decryptType()), null);
            } catch (LinkageError e) {
                cell = app.strings.Vector32.LinkCell.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw app.strings.Vector32.LinkCell.pass(t);
        }
    }

    private static MethodType stringBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String description, Object[] options) {
        // options holds the boxed index and key that the site's first target collected into an
        // Object[].
        String str = decrypt((Integer) options[0], (Long) options[1]);
        MethodHandle target = MethodHandles.constant(String.class, str);
        // Dropping the leading int and long keeps the constant's type at (int, long) String, the
        // site's type, so setTarget accepts it and invokeExact keeps working.
        MethodHandle wrapped = MethodHandles.dropArguments(target, 0, int.class, long.class);
        site.setTarget(wrapped);
        // This first call returns the string directly; later calls go through the new constant
        // target.
        return str;
    }

    private static MethodHandle bootstrapHandle1() {
        // Slot 3 holds the static handle of type stringBootstrapType, cached the same way as slot
        // 1.
        LinkCell cell = app.strings.Vector32.LinkCell.cells.get(3);
        if (cell == null) {
            try {
                cell = app.strings.Vector32.LinkCell.keep(3, MethodHandles.lookup().findStatic(app.strings.Vector32.class, ""+"", stringBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = app.strings.Vector32.LinkCell.keep(3, null, app.strings.Vector32.LinkCell.failure(e));
            } catch (LinkageError e) {
                cell = app.strings.Vector32.LinkCell.keep(3, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String description, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // asCollector gathers the site's parameters (two for decryptType) into the Object[]
            // that bootstrapString takes as options.
            MethodHandle boot = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            // Binding lookup, the site and the name leaves (int, long) returning Object;
            // explicitCastArguments fits it to the requested type, and the result becomes the
            // site's first target.
            callSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(boot, 0, lookup, callSite, description),
                    type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + description + " : " + type.toString(), e);
        }
        return callSite;
    }

    private static final class LinkCell {
        /**
         * Slots: 0 decryptSite0, 1 bootstrapHandle0, 2 decryptSite1, 3 bootstrapHandle1.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkCell keep(int slot, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when threads race the first cell
            // wins and each caller gets that stored cell back.
            cells.compareAndSet(slot, null, new LinkCell(value, error));
            return cells.get(slot);
        }

        /**
         * A cell holding an error rethrows that error on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args[2] must be the requested MethodType; the built site is rejected unless its target
         * has exactly that type. Errors pass through unchanged and any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first; its result is
         * passed through identity of the class in args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2) throw new BootstrapMethodError();
                else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                else return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError: a LinkageError cause is
         * returned as is; otherwise IncompatibleClassChangeError is the default, replaced for
         * access, missing-method and missing-field failures, with the cause (or the exception
         * itself) attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            } else {
                LinkageError linkError = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    linkError = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    linkError = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    linkError = new NoSuchFieldError(error.getMessage());
                }

                ((LinkageError)linkError).initCause(error.getCause() == null ? error : error.getCause());
                return linkError;
            }
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used for failures of invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T)error;
        }
    }
}
