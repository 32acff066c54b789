/*
 * Hands out reusable int arrays from two pools and reports their sizes. While Flags.current() is
 * zero, requests of at most 256 elements come from a pool of 256-element arrays, and larger ones
 * from a primary pool whose arrays share the length in size. That length grows to the largest
 * request, and the primary pool is discarded when it does. borrow marks each array it returns as
 * active, and recycle moves active arrays back to idle; both share the four lists under the class
 * lock. The labels in describePools are stored DES-encrypted, and each is decrypted once through a
 * call site that then returns the cached string.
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

public class ArrayFactory {
    private static int size;
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so decode reuses one cipher per thread instead of building them for each
     * string.
     */
    private static final Map threadCiphers = new HashMap(13);
    private static final long seed = Bootstrap3.create(0x6bb7db17ed32e0ccL ^ 0x9fab5800a11d01acL, 0xe6f795018fb10d2dL ^ 0xba9f1f97ebaba6cdL, MethodHandles.lookup().lookupClass()).scale(0xa5f3eafe9da7cadcL ^ 0xa5f3d5614b810033L);
    /**
     * Ciphertext of the four labels, filled by the static initializer; decoded holds the plaintext
     * at the same index and is filled lazily by decode.
     */
    private static final String[] encrypted;
    private static final String[] decoded;
    /**
     * Primary pool: idle arrays ready for reuse, and active arrays borrowed since the last
     * recycle. Every array here has length size, because borrow clears both lists whenever size
     * grows.
     */
    private static List idlePrimary;
    private static List activePrimary;
    /**
     * Secondary pool for requests of at most 256 elements; borrow only ever puts 256-element
     * arrays here.
     */
    private static List idleSecondary;
    private static List activeSecondary;

    static {
        try {
            // The key material comes from seed, which is declared above this block and so is
            // already initialized here.
            long l = seed ^ (0xcedbb5d3aa3585c2L ^ 0xcedba8b542abbc63L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits l into eight key bytes, most significant first: byte i is l shifted left by
            // 8*i, then its top byte. For l = 0x0102030405060708 the key is 01 02 03 04 05 06 07
            // 08.
            keyBytes[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, using CBC with a fixed eight-byte IV of the same kind
            // that decode builds.
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Four slots, one for each label that describePools uses; count indexes them in
            // decoding order.
            String[] strings = new String[4];
            int count = 0;
            // Each blob is a run of encrypted chunks: the first chunk length is fixed,
            // every later length is the char that follows the previous chunk.
            String blob = "";
            int length = "".length();
            int chunkLength = 32;
            // pos starts at -1 so that on the first pass the pre-increment lands on 0. On later
            // passes pos sits on a length char, and the increment steps past it.
            int pos = -1;
            boolean lastBlob = false;
            while (true) {
                ++pos;
                String chunk = blob.substring(pos, pos + chunkLength);
                // ISO-8859-1 maps chars 0..255 one-to-one back to bytes, so the chunk becomes raw
                // ciphertext. It is then decrypted and passed to decodeBytes, and interning makes
                // equal labels share one instance.
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Example: with a first chunk of 32 chars, pos moves from 0 to 32. If text
                // remains, the char at 32 gives the next chunk's length, and the next chunk is
                // read from 33.
                if ((pos += chunkLength) < length) {
                    chunkLength = blob.charAt(pos);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                // Once the first blob runs out, a second blob is read the same way but with a
                // first chunk length of 16. lastBlob makes the next exhaustion end the loop.
                blob = "";
                length = "".length();
                chunkLength = 16;
                pos = -1;
                lastBlob = true;
            }
            encrypted = strings;
            decoded = new String[4];
            // The primary length starts at 256, the same as the secondary pool's array length.
            size = 256;
            idleSecondary = Lists.newArrayList();
            activeSecondary = Lists.newArrayList();
            idlePrimary = Lists.newArrayList();
            activePrimary = Lists.newArrayList();
        } catch (Throwable throwable) {
            // rethrow lets any checked exception escape the initializer unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns an array at least n long, not necessarily exactly n: a request for 10 elements gets
     * a 256-element array. Reused arrays keep what earlier borrowers wrote into them. Each array
     * returned here is added to an active list until recycle.
     */
    public static synchronized int[] borrow(int n) {
        long l = seed ^ (0xf35b232872479f6L ^ 0xf359bed22973d64L);
        int flowState = Flags.current();
        // The small pool, the size check and the pooled lookups only run while the flow state is zero
        int limit = 256;
        if (flowState == 0) {
            if (n <= 256) {
                if (idleSecondary.isEmpty()) {
                    int[] array = new int[256];
                    activeSecondary.add(array);
                    return array;
                }
                // Taking the most recently recycled array from the end keeps removal cheap.
                int[] array = (int[])idleSecondary.remove(idleSecondary.size() - 1);
                activeSecondary.add(array);
                return array;
            }
            // Above 256 the threshold becomes the current primary length, so any request up to
            // size can reuse a primary array.
            limit = size;
        }
        // Example: with size 256, borrow(300) sets size to 300, drops every pooled primary array
        // because they are now too short, and returns a new int[300]. A later borrow(280) then
        // reuses or creates a 300-element array.
        if (n > limit) {
            size = n;
            idlePrimary.clear();
            activePrimary.clear();
            int[] array = new int[size];
            activePrimary.add(array);
            return array;
        }
        Object pooled = idlePrimary;
        if (flowState == 0) {
            if (idlePrimary.isEmpty()) {
                int[] array = new int[size];
                activePrimary.add(array);
                return array;
            }
            pooled = idlePrimary.remove(idlePrimary.size() - 1);
        }
        int[] array = (int[])pooled;
        activePrimary.add(array);
        return array;
    }

    /**
     * Makes every array borrowed since the last call reusable. Before adding them back, it drops
     * one idle array from each pool if there is one, so 2 idle and 3 active primary arrays become
     * 4 idle and 0 active. Arrays must not be used after recycle, because the next borrow can hand
     * them out again.
     */
    public static synchronized void recycle() {
        long l = seed ^ (0xe8ea0763e3cbd12dL ^ 0xe8ea78f02e9b9f0eL);
        if (!idlePrimary.isEmpty()) {
            idlePrimary.remove(idlePrimary.size() - 1);
        }
        if (!idleSecondary.isEmpty()) {
            idleSecondary.remove(idleSecondary.size() - 1);
        }
        idlePrimary.addAll(activePrimary);
        idleSecondary.addAll(activeSecondary);
        activePrimary.clear();
        activeSecondary.clear();
    }

    /**
     * Reports the four list sizes in the order idle primary, idle secondary, active primary,
     * active secondary, each preceded by a decrypted label. Each label's key argument mixes in l.
     */
    public static synchronized String describePools() {
        long l = seed ^ (0xa55742e8a052e815L ^ 0xa55738063ba83242L);
        return decodeSite0(7555, 0xedfc230714171e3bL ^ 0xf2cd461b23c5350cL ^ l) + idlePrimary.size() + decodeSite1(25407, 0x30d07b469fa4ec06L ^ 0x4c16c699697fb98eL ^ l) + idleSecondary.size() + decodeSite2(10161, 0x24fac49e68c318bcL ^ 0x7994176c4c2909bbL ^ l) + activePrimary.size() + decodeSite3(929, 0x5b3c1e2d6d569118L ^ 0x51c86324f74c240cL ^ l) + activeSecondary.size();
    }

    private static String decode(int n, long l) {
        try {
            // Folds the low 15 bits of l into n to form the index into encrypted and decoded, so a
            // caller's n and l must be paired to land on one of the four slots.
            n ^= (int)(l & 32767) ^ 32697;
            // A decrypted label is cached in decoded, so each slot is decrypted at most once.
            if (decoded[n] == null) {
                Long threadId = Thread.currentThread().getId();
                Object[] cache = (Object[])threadCiphers.get(threadId);
                // The first use on a thread creates that thread's cipher objects; any failure is
                // wrapped in a RuntimeException with an empty message.
                if (cache == null) {
                    try {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cache);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                }
                // The key is built from l most significant byte first, the same way as in the
                // static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(l >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(l << i * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)cache[1]).generateSecret(keySpec);
                ((Cipher)cache[0]).init(2, key, (IvParameterSpec)cache[2]);
                byte[] bytes = encrypted[n].getBytes("ISO-8859-1");
                decoded[n] = app.strings.ArrayFactory.decodeBytes(((Cipher)cache[0]).doFinal(bytes));
            }
            return decoded[n];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target gathers the call's
     * arguments into an Object[] and passes them, after the lookup, the site itself and name, to
     * the handle from bootstrapStringHandle. explicitCastArguments adapts that chain to type,
     * boxing the int and long. Any failure is wrapped with name and type in its message.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = ArrayFactory.bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
        return site;
    }

    // Decodes the string once, then binds the call site to the constant result
    private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The arguments arrive boxed as an Integer and a Long because bootstrap gathered them into
        // an Object[].
        String value = decode(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // From now on the site ignores its int and long arguments and returns value directly, so
        // later calls skip decode.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Decodes a modified-UTF-8-style byte sequence. A byte below 192 becomes a char of the same
     * value, 192..223 starts a two-byte char, and higher values start a three-byte char. Example:
     * C3 A9 gives (3 << 6) | 0x29 = 233, and E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 8364.
     * count tracks the chars written, which can be fewer than the bytes.
     */
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0; i < chars.length; ++i) {
            char c;
            int value = bytes[i] & 255;
            if (value < 192) {
                c = (char)value;
                chars[count++] = c;
                continue;
            }
            if (value < 224) {
                c = (char)((bytes[i] & 31) << 6);
                char low = (char)(bytes[++i] & 63);
                c = (char)(c | low);
                chars[count++] = c;
                continue;
            }
            // A three-byte lead with fewer than two bytes after it is skipped and produces no
            // char.
            if (i >= chars.length - 2) continue;
            c = (char)((bytes[i] & 15) << 12);
            c = (char)(c | (bytes[++i] & 63) << 6);
            char low = (char)(bytes[++i] & 63);
            c = (char)(c | low);
            chars[count++] = c;
        }
        return new String(chars, 0, count);
    }

    /**
     * Throws throwable unchanged while the compiler sees no checked exception, because T is
     * inferred as an unchecked type. The RuntimeException return type lets callers write throw
     * rethrow(t), so flow analysis sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Links its call site once and caches it in cell slot 0, then invokes it with (n, l). A
     * LinkageError during linking is stored in the cell, so every later call rethrows that same
     * error. Exceptions from the call itself propagate unwrapped through pass.
     */
    private static String decodeSite0(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(0, CallSiteCell.site(ArrayFactory.bootstrapHandle(), MethodHandles.lookup(), "", ArrayFactory.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Looks up, once, a static method of this class whose type is bootstrapType() and caches the
     * handle in slot 1. A reflective failure is turned into a LinkageError by failure and then
     * cached the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ArrayFactory.class, "", ArrayFactory.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCell = CallSiteCell.keep(1, null, CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }

    /**
     * The (Lookup, String, MethodType) -> CallSite signature that bootstrap has.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * (int, long) -> String, the shape of every decodeSite call and of the label call sites.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same as decodeSite0 but with its own site in slot 2, so each label keeps its own constant
     * after linking.
     */
    private static String decodeSite1(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(2, CallSiteCell.site(ArrayFactory.bootstrapHandle(), MethodHandles.lookup(), "", ArrayFactory.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same as decodeSite0, using slot 3.
     */
    private static String decodeSite2(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.site(ArrayFactory.bootstrapHandle(), MethodHandles.lookup(), "", ArrayFactory.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Same as decodeSite0, using slot 4.
     */
    private static String decodeSite3(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(4);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(4, CallSiteCell.site(ArrayFactory.bootstrapHandle(), MethodHandles.lookup(), "", ArrayFactory.stringType()), null);
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Like bootstrapHandle, but caches in slot 5 a handle of type bootstrapStringType(), which
     * matches link's parameters.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(5);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(ArrayFactory.class, "", ArrayFactory.bootstrapStringType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCell = CallSiteCell.keep(5, null, CallSiteCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(5, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) -> Object, the signature that link has.
     */
    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Holds one lazily linked value, or the LinkageError met while linking it. Slots 1 and 5 hold
     * method handles; slots 0 and 2 to 4 hold the label call sites.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCell keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet keeps only the first cell stored in a slot. If another thread won the
            // race, its cell is returned and this one is discarded, so every caller sees one
            // result.
            cells.compareAndSet(n, null, new CallSiteCell(object, linkageError));
            return (CallSiteCell)cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle and accepts the result only if it is a CallSite whose
         * target type equals arguments[2], the requested type. Errors pass through unchanged; any
         * other throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!CallSite.class.isInstance(made)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)CallSite.class.cast(made)).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                // The handle must take at least two parameters, the first a Lookup. Its result is
                // then passed through an identity handle of class arguments[2], which casts it to
                // that class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a matching LinkageError: IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and the rest become
         * IncompatibleClassChangeError. A LinkageError cause is returned as is; otherwise the
         * cause, or the exception itself, becomes the new error's cause.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * The same unchecked rethrow as ArrayFactory.rethrow, used so an exception from a linked
         * call escapes unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
