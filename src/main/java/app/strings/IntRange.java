/*
 * Represents a closed integer interval, answers membership and bound queries, and renders itself
 * as text. The static initializer decrypts DES chunks into `encoded`. `decrypt` then decrypts an
 * entry a second time with a caller-supplied key and caches the result in `decoded`. `toString`
 * reaches `decrypt` through two lazily linked `MutableCallSite`s. Each site's first target is
 * `bootstrapTarget`, which decrypts the string and rebinds the site to a constant. `LinkCell`
 * keeps each linked handle, or the `LinkageError` from linking it, in an atomic slot where the
 * first stored result wins.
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

public class IntRange {
    /**
     * Output of the initializer's first decryption pass, still cipher text for `decrypt`, indexed
     * by the value `decrypt` derives from its arguments.
     */
    private static final String[] encoded;
    /**
     * Cache parallel to `encoded`; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decoded;
    /**
     * Maps a thread id to a `{Cipher, SecretKeyFactory, IvParameterSpec}` triple so each thread
     * reuses its own `Cipher` instance.
     */
    private static final Map cipherByThread;
    /**
     * Base value from which each method derives its own `key_var` by XOR with a pair of constants.
     */
    private static final long key = Bootstrap3.create(0x43fc0a5349c0c7e1L ^ 0x474534a946bd2aa5L,
                    0x75def64fac9de058L ^ 0x742e261c3278be3fL, IntRange.class)
            .scale(0xbcf3f54ead7150eeL ^ 0xbcf3231e840b04d7L);
    /**
     * The constructor orders the bounds, so `min <= max` holds for every instance.
     */
    private int min;
    private int max;

    static {
        try {
            cipherByThread = new HashMap(13);
            // The initializer's key is the base key XORed with a constant; its eight bytes become
            // the DES key.
            long key_var = key ^ (0x32a25f31359d971bL ^ 0x32a22ee35881f1b8L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Big-endian split: shifting left by `8*i` and then unsigned right by 56 isolates byte
            // `i`, so 0x0102030405060708 yields bytes 01, 02, …, 08.
            keyBytes[0] = (byte) (key_var >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key_var << (i * 8)) >>> 56);
            }
            // CBC with an all-zero IV; `decrypt` uses the same IV, so both passes must agree on
            // it.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The blob holds DES chunks; after each chunk a char gives the length of the next one.
            String[] strings = new String[2];
            // The first chunk is 16 chars. `pos` starts at -1 because the loop increments first:
            // chunk one is [0,16), then the char at 16 gives the next length and the next chunk
            // starts at 17.
            int count = 0;
            String blob = "";
            int blobLen = blob.length();
            int chunkLen = 16;
            int pos = -1;
            while (true) {
                pos++;
                String chunk = blob.substring(pos, pos + chunkLen);
                // ISO-8859-1 maps each char to exactly one byte 0–255, so the chunk's bytes reach
                // the cipher unchanged; the plaintext is decoded by `wrapBytes` and interned.
                strings[count++] = wrapBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Reaching the end of the blob stops the loop; otherwise the char at `pos` is the
                // next chunk's length.
                if ((pos += chunkLen) >= blobLen) {
                    break;
                }
                chunkLen = blob.charAt(pos);
            }
            encoded = strings;
            decoded = new String[2];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the plaintext for a `(pos, key_var)` pair, decrypting `encoded[index]` on first use
     * and serving the cached value afterwards.
     */
    private static String decrypt(int pos, long key_var) {
        try {
            // The index mixes `pos`, the low bits of `key_var` and a constant, so a caller must
            // pass a matching pair or the index leaves the array's range.
            int index = pos ^ (int) (key_var & (0xba3ac33eb525aeabL ^ 0xba3ac33eb525d154L)) ^ 0x1624;
            if (decoded[index] == null) {
                // Cipher objects are cached per thread.
                Long key = Thread.currentThread().getId();
                Object[] cipherBlob = (Object[]) cipherByThread.get(key);
                if (cipherBlob == null) {
                    try {
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

                        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                        // Slot order is fixed: 0 is the `Cipher`, 1 the factory, 2 the IV, as read
                        // back below.
                        cipherBlob = new Object[]{cipher, factory, iv};
                        cipherByThread.put(key, cipherBlob);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }

                // Same byte split as the initializer, but applied to the caller's `key_var`, so
                // each call site decrypts with its own key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key_var >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) ((key_var << (i * 8)) >>> 56);
                }
                DESKeySpec sks = new DESKeySpec(keyBytes);
                SecretKeyFactory mf = (SecretKeyFactory) cipherBlob[1];
                SecretKey s = mf.generateSecret(sks);
                Cipher dcipher = (Cipher) cipherBlob[0];
                IvParameterSpec iv = (IvParameterSpec) cipherBlob[2];
                // Re-initializing on every use resets the thread's cached `Cipher` to this key,
                // which makes reuse across different keys possible.
                dcipher.init(Cipher.DECRYPT_MODE, s, iv);
                decoded[index] = wrapBytes(dcipher.doFinal(encoded[index].getBytes("ISO-8859-1")));
            }

            return decoded[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Initial target of each call site; `asCollector` has boxed the site's `(int, long)` arguments
     * into `args`.
     */
    private static Object bootstrapTarget(MethodHandles.Lookup lookup, MutableCallSite site, String methodName,
                                          Object[] args) {
        int pos = (Integer) args[0];
        long key = (Long) args[1];
        String name = decrypt(pos, key);
        MethodHandle mh = MethodHandles.constant(String.class, name);
        // Later calls get the decoded string directly.
        site.setTarget(MethodHandles.dropArguments(mh, 0, int.class, long.class));
        return name;
    }

    /**
     * Builds a site of the requested type whose first target collects the arguments into an
     * `Object[]` and prepends `caller`, `site` and `name`. `explicitCastArguments` then adapts the
     * `Object` result and boxed arguments to the site's type.
     */
    private static CallSite makeCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle bootstrap = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            MethodHandle boundBootstrap = MethodHandles.insertArguments(bootstrap, 0, new Object[]{caller, site, name});
            MethodHandle finalBootstrap = MethodHandles.explicitCastArguments(boundBootstrap, type);
            site.setTarget(finalBootstrap);
        } catch (Exception e) {
            String invalidParams = "";
            throw new RuntimeException(invalidParams + " : " + name + " : " + type.toString(), e);
        }

        return site;
    }

    /**
     * Decodes UTF-8-style bytes to chars. A byte below 0xC0 is one char; 0xC0–0xDF takes 5+6 bits
     * from two bytes; higher bytes take 4+6+6 bits from three when two more remain. Example: C3 A9
     * gives `(0x03<<6)|0x29 = 0xE9`.
     */
    private static String wrapBytes(byte[] buf) {
        int wp = 0, bytesLen = buf.length, x;
        char[] charArray = new char[bytesLen];

        for (int i = 0; i < bytesLen; i++) {
            x = 0x000000ff & buf[i];
            if (x < 0b1100_0000) {
                charArray[wp++] = (char) x;
            } else if (x < 0b1110_0000) {
                x &= 0b0001_1111;
                x <<= 6;
                i++;
                x |= (buf[i] & 0b0011_1111);
                charArray[wp++] = (char) (x);
            } else if (i < bytesLen - 2) {
                x &= 0b0000_1111;
                x <<= 12;
                i++;
                x |= (buf[i] & 0b0011_1111) << 6;
                i++;
                x |= (buf[i] & 0b0011_1111);
                charArray[wp++] = (char) (x);
            }
        }
        // `wp` counts chars actually written, so the string can be shorter than the byte array.
        return new String(charArray, 0, wp);
    }

    /**
     * Accepts bounds in either order, e.g. `IntRange(5, 2)` stores min 2 and max 5.
     */
    public IntRange(int min, int max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        final long key_var = key ^ (0xb7e1e0690aba4c9aL ^ 0xb7e1c90095b737f6L);
        // Produces the first decoded piece, then `min`, the second piece, then `max`; each site
        // receives a `pos` and a key mixed with this method's `key_var`.
        return decryptSite(0x7e0a, 0x628e08f4e04a08d1L ^ 0x31b34d41a594a0bcL ^ key_var) + min + decryptSiteAlt(0x764d, 0x636d20e0a02086fcL ^ 0x5cfbe7bb6251a6d7L ^ key_var) + max;
    }

    public boolean contains(int value) {
        final long key_var = key ^ (0x95e0065623e943c6L ^ 0x95e00f695e5334aeL);
        // Inclusive at both ends, so `contains(min)` and `contains(max)` are true.
        return value >= min && value <= max;
    }

    public int getMin() {
        return min;
    }

    /**
     * The unchecked generic cast lets any `Throwable`, checked or not, propagate without wrapping;
     * erasure means no cast happens at runtime.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 caches a handle to a static method of `bootstrapType`'s shape; a lookup failure is
     * stored as a `LinkageError` and rethrown by every later `get`.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell linked = (LinkCell) LinkCell.cells.get(0);
        if (linked == null) {
            try {
                MethodType type = bootstrapType();
                linked = LinkCell.keep(0, (MethodHandles.lookup().findStatic(IntRange.class, "", type)), null);
            } catch (ReflectiveOperationException e) {
                linked = LinkCell.keep(0, null, LinkCell.failure(e));
            } catch (LinkageError e) {
                linked = LinkCell.keep(0, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Slot 1 holds this site. `invokeExact` requires the exact `(int, long)String` type, which is
     * why the arguments stay primitive and the result is cast to `String`.
     */
    private static String decryptSite(int pos, long key_var) {
        LinkCell linked = (LinkCell) LinkCell.cells.get(1);
        if (linked == null) {
            try {
                MethodType type = decryptType();
                linked = LinkCell.keep(1, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError e) {
                linked = LinkCell.keep(1, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pos, key_var);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }
    }

    /**
     * Slot 2 caches a handle to a static method shaped like `makeCallSite`, which both decrypt
     * sites use to build themselves.
     */
    private static MethodHandle callSiteBootstrap() {
        LinkCell linked = (LinkCell) LinkCell.cells.get(2);
        if (linked == null) {
            try {
                MethodType type = callSiteType();
                linked = LinkCell.keep(2, MethodHandles.lookup().findStatic(IntRange.class, "", type), null);
            } catch (ReflectiveOperationException e) {
                linked = LinkCell.keep(2, null, LinkCell.failure(e));
            } catch (LinkageError e) {
                linked = LinkCell.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType callSiteType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Same as `decryptSite` but uses slot 3, giving `toString`'s second piece its own call site
     * and constant.
     */
    private static String decryptSiteAlt(int pos, long key_var) {
        LinkCell linked = (LinkCell) LinkCell.cells.get(3);
        if (linked == null) {
            try {
                MethodType type = decryptType();
                linked = LinkCell.keep(3, LinkCell.site(callSiteBootstrap(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError e) {
                linked = LinkCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pos, key_var);
        } catch (Throwable t) {
            throw LinkCell.pass(t);
        }
    }

    /**
     * Four lazily filled slots (0–3), each holding a linked value or the error that linking
     * raised.
     */
    private static final class LinkCell {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * CAS loop: if the slot is set, that cell wins; otherwise this one is installed. A thread
         * that loses the race returns the winner's cell, so all callers share one result.
         */
        static LinkCell keep(int cell, Object value, LinkageError error) {
            LinkCell created = null;
            for (; ; ) {
                LinkCell linked = (LinkCell) cells.get(cell);
                if (linked != null) return linked;
                if (created == null) created = new LinkCell(value, error);
                if (cells.compareAndSet(cell, null, created)) return created;
            }
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with `args`, requiring a `CallSite` whose target type equals
         * `args[2]`. Errors pass through unchanged; any other throwable is wrapped in
         * `BootstrapMethodError`.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                Object expected = args[2];
                if (!((CallSite) callSite).getTarget().type().equals(expected)) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a `Lookup` first, then passes its
         * result through `identity` of the class in `args[2]` to check or convert its type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into a matching `LinkageError`; later checks override
         * earlier ones, and the original cause is kept.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
