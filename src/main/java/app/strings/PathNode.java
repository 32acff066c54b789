/*
 * Pairs integer grid coordinates with a packed hash, float distance helpers and per-node
 * bookkeeping fields, while toString fetches its separator text through a lazily linked string
 * lookup. Each lookup goes linkedString0 or linkedString1, then a MutableCallSite built by
 * bootstrapSite, then bootstrap, then decrypt. The first call decrypts and caches a string, and
 * later calls return a constant handle. The static initializer needs key to be set first, and it
 * fills strings and cache before any lookup can run. Linkage keeps each resolved handle, call site
 * or linkage error in a shared atomic array so every thread reuses the first result.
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

public class PathNode {
    public final int x;
    public final int y;
    public final int z;
    /**
     * Computed once because the coordinates are final, so hashCode and equals reuse it instead of
     * repacking.
     */
    private final int hash;


    public PathNode(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hash = mix(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PathNode) {
            PathNode other = (PathNode) obj;
            // The hash check is only a quick reject: mix keeps just the low 8 bits of y, so
            // mix(0,0,0) and mix(0,256,0) are both 0, and the coordinate checks settle such
            // collisions.
            return hash == other.hash && x == other.x && y == other.y && z == other.z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public float distanceTo(PathNode other) {
        // The int difference is widened to float before squaring, so the products below are float
        // multiplications rather than int ones.
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        // Takes the root of the same sum that squaredDistanceTo returns; from (0,0,0) to (3,4,0)
        // the sum is 25.
        return MathHelper.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float squaredDistanceTo(PathNode other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        // Skips the square root, and keeps the same ordering as distanceTo, so it suits
        // nearest-node comparisons.
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        // The separators between x, y and z are not literals here; each comes from a linked lookup
        // keyed by values mixed with the class key.
        long l = key ^ (0x53D33FE2A411754BL ^ 0x53D337C804462D8AL);
        return x + linkedString0(1046136384 ^ 1046118871, 0x519653516549323DL ^ 0x395174B2F8D7D168L ^ l) + y
                + linkedString1(2070041854 ^ 2070051570, 0x59132B3E2DEEC178L ^ 0x45FD50EB10B04BB7L ^ l) + z;
    }

    // Packs the coordinates into one int; the sign bits of x and z are kept separately.
    public static int mix(int x, int y, int z) {
        // Worked example: mix(1,2,3) is 2 | (1 << 8) | (3 << 24) = 2 + 256 + 50331648 = 50331906,
        // with neither sign bit set.
        return (y & 0xFF) | ((x & 0x7FFF) << 8) | ((z & 0x7FFF) << 24) | (x < 0 ? 1 << 31 : 0) | (z < 0 ? 1 << 15 : 0);
    }

    float cost;
    float gain;
    float weight;
    PathNode neighbor;
    public boolean visited;

    /**
     * Starts at -1, so a new node reports isValid false until state is set to zero or above.
     */
    int state = -1;

    public boolean isValid() {
        return state >= 0;
    }


    /**
     * Declared above the static block on purpose: static initializers run in text order, and the
     * block reads key to build its cipher key.
     */
    private static final long key = Bootstrap3.create(0x70186A18C8828A6AL ^ 0xF99187254DD61C6BL, 0x6664007B624009EBL ^ 0xBAB8C029FDC5505L, MethodHandles.lookup().lookupClass()).scale(0xD73072BCF69A9CB8L ^ 0xD730652093AB786FL);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because one Cipher
     * instance cannot be shared while it is being initialized and used.
     */
    private static final Map threadCache = new HashMap<>(13);
    private static final String[] strings;
    private static final String[] cache;


    // Decrypts the string picked by the two keys and caches the result.
    private static String decrypt(int n, long l) {
        try {
            // The slot is chosen from n and the low bits of l, so both call arguments must match
            // the values toString passes.
            int index = n ^ (int) (l & (0x23F5E94769419AB6L ^ 0x23F5E9476941E549L)) ^ (2128091808 ^ 2128113109);
            // The cache is filled only on the first request for a slot; later calls for the same
            // slot skip all cipher work.
            if (cache[index] == null) {
                Object[] cryptoParts;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cryptoParts = (Object[]) threadCache.get(threadId);
                    if (cryptoParts == null) {
                        cryptoParts = new Object[3];
                        cryptoParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoParts[1] = SecretKeyFactory.getInstance("DES");
                        cryptoParts[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cryptoParts);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("", exception);
                }
                byte[] keyBytes = new byte[8];
                // Splits l into eight key bytes, most significant first: for l =
                // 0x0102030405060708 the bytes are 01 through 08.
                keyBytes[0] = (byte)(l >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(l << i * 8 >>> 56);
                    ++i;
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cryptoParts[1]).generateSecret(spec);
                ((Cipher) cryptoParts[0]).init(2, secretKey, (IvParameterSpec) cryptoParts[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, which turns the
                // stored text back into raw cipher bytes.
                byte[] encrypted = strings[index].getBytes("ISO-8859-1");
                cache[index] = PathNode.decodeUtf8(((Cipher) cryptoParts[0]).doFinal(encrypted));
            }
            return cache[index];
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including checked ones, instead of
            // wrapping it.
            throw PathNode.rethrow(throwable);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences by hand into a char array sized for the worst
     * case of one char per byte, then trims it to the count actually written.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        int i = 0;
        int length = bytes.length;
        while (i < length) {
            int b = 255 & bytes[i];
            // Bytes below 192 are copied as single chars, which covers ASCII and also stray
            // continuation bytes.
            if (b < 192) {
                chars[count++] = (char)b;
            } else if (b >= 224) {
                // A three-byte lead is decoded only when two more bytes remain; otherwise it is
                // dropped.
                if (i < length - 2) {
                    chars[count++] = (char)((b & 0xF) << 12 | (bytes[++i] & 0x3F) << 6 | (bytes[++i] & 0x3F));
                }
            } else {
                // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[count++] = (char)((b & 0x1F) << 6 | (bytes[++i] & 0x3F));
            }
            ++i;
        }
        return new String(chars, 0, count);
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // Runs on the first call through a site: arguments holds the int and long that the caller
        // passed.
        String value = PathNode.decrypt((Integer)arguments[0], (Long)arguments[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, Integer.TYPE, Long.TYPE);
        // Rebinds the site to a constant that ignores its int and long arguments, so later calls
        // return the cached string without decrypting again.
        site.setTarget(methodHandle);
        return value;
    }

    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite site = new MutableCallSite(methodType);
        try {
            // Collects the site's int and long arguments into the Object[] that bootstrap expects.
            MethodHandle methodHandle = PathNode.linkHandle1().asCollector(Object[].class, methodType.parameterCount());
            // Pre-binds the lookup, the site itself and the name, so bootstrap can later retarget
            // this same site.
            methodHandle = MethodHandles.insertArguments(methodHandle, 0, lookup, site, name);
            // Casts back to the site's own type, such as (int,long)String, so invokeExact on the
            // target matches.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            site.setTarget(methodHandle);
        }
        catch (Exception exception) {
            throw new RuntimeException("" + " : " + name + " : " + methodType.toString(), exception);
        }
        return site;
    }

    /**
     * The type parameter lets callers write throw rethrow(t) for any throwable without declaring
     * it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Same shape as bootstrapSite: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType linkType0() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * The call-site type used by both string lookups: (int, long) returning String.
     */
    private static MethodType linkType1() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Long.TYPE;
        return MethodType.methodType(String.class, classArray);
    }

    private static MethodHandle linkHandle0() {
        // Cell 1 holds the site-building handle; a failed lookup is stored as an error, so every
        // later call rethrows that same error.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PathNode.class, "", linkType0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static String linkedString0(int n, long l) {
        // Cell 0 holds this method's own call site; linkedString1 uses cell 2, so each lookup
        // keeps its own cached constant.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(PathNode.linkHandle0(), MethodHandles.lookup(), "", PathNode.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String shape, so the cast to String is part of
            // the call signature.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Matches bootstrap's parameters: Lookup, MutableCallSite, String and Object[], returning
     * Object.
     */
    private static MethodType linkType2() {
        Class<?>[] classArray = new Class<?>[4];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = MutableCallSite.class;
        classArray[2] = String.class;
        classArray[3] = Object[].class;
        return MethodType.methodType(Object.class, classArray);
    }

    private static MethodHandle linkHandle1() {
        // Cell 3 holds the handle to bootstrap, fetched lazily through linkHandle1 by
        // bootstrapSite.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(PathNode.class, "", PathNode.linkType2()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(3, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static String linkedString1(int n, long l) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(PathNode.linkHandle0(), MethodHandles.lookup(), "", PathNode.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    static {
        try {
            // Derives the cipher key for the stored strings from key with its own mask, separate
            // from the per-call keys used in decrypt.
            long l = PathNode.key ^ (0xE8E96B1E2E57FEDCL ^ 0xE8E9399375BFBA66L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
                ++i;
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Has room for two entries, the same size as cache, so decrypt's slot index must stay
            // below 2.
            String[] decrypted = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 16;
            // Starting at -1 makes the first ++position land on 0; later ones step past the length
            // character.
            int position = -1;
            // Each chunk is followed by the length of the next one
            while (true) {
                ++position;
                String chunk = data.substring(position, position + chunkLength);
                byte[] chunkBytes = chunk.getBytes("ISO-8859-1");
                // The decrypted chunks are interned and kept in strings, where decrypt opens them
                // a second time with the per-call key.
                decrypted[count++] = PathNode.decodeUtf8(cipher.doFinal(chunkBytes)).intern();
                position += chunkLength;
                if (position >= length) break;
                chunkLength = data.charAt(position);
            }
            strings = decrypted;
            cache = new String[2];
        }
        catch (Throwable throwable) {
            throw PathNode.rethrow(throwable);
        }
    }

    /**
     * Immutable holder for either a linked value or the LinkageError raised while linking it.
     */
    private static final class Linkage {
        /**
         * Four shared cells: 0 and 2 hold call sites, 1 and 3 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        static Linkage keep(int cell, Object value, LinkageError linkageError) {
            // compareAndSet lets only the first Linkage stored in a cell win; a racing thread gets
            // that winner back from get.
            cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the stored error on every access, so a failed link fails the same way each
            // time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a bootstrap handle the way the JVM would and checks the result: it must be a
         * CallSite whose target type equals arguments[2], the requested MethodType.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object o = methodHandle.invokeWithArguments(arguments);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)o).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Needs a handle of two or more parameters whose first is Lookup, and checks its result
         * against the class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object o = methodHandle.invokeWithArguments(arguments);
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(o);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: for example,
         * NoSuchMethodException becomes NoSuchMethodError, and any other type becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Keeps the underlying cause when there is one, so the original failure stays visible
            // in the stack trace.
            linkageError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
