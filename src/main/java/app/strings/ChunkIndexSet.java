/*
 * Keeps a sorted set of SortKey entries and also files each entry under the 16-block chunk that
 * holds its owner position, so membership tests and bounded iteration only touch small per-chunk
 * hash sets. add and remove update the chunk bucket in chunkMap and the inherited sorted storage
 * together, and they throw IllegalStateException when the two disagree; contains looks only at the
 * bucket. setBounds limits iterator() to the chunks that overlap a rectangle, and clearBounds
 * brings back full sorted iteration. The exception messages come from static helpers that decrypt
 * stored strings with keys derived from seed, reached through lazily linked and cached call sites.
 */
package app.strings;

import com.google.common.collect.Iterators;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The no-argument superclass constructor runs implicitly, so the inherited storage uses natural
 * ordering and SortKey must be comparable for super.add to succeed.
 */
public class ChunkIndexSet extends TreeSet {

    /**
     * Integer.MIN_VALUE in minX is the "no bounds" marker; iterator() checks only minX. When
     * bounds are set, all four are inclusive block coordinates.
     */
    private int minX = Integer.MIN_VALUE;
    private int minZ = Integer.MIN_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxZ = Integer.MIN_VALUE;
    /**
     * Maps GridPos.pack(chunkX, chunkZ) to a HashSet of the SortKeys in that chunk. Buckets are
     * created by add and stay in the map after they empty, until clear().
     */
    private LongHashMap chunkMap = new LongHashMap();

    /**
     * Each element goes through the overriding add, so non-SortKey entries are dropped and each
     * accepted one is bucketed. Field initializers have already run, so chunkMap exists here.
     */
    public ChunkIndexSet(Set sortKeys) {
        for (Object object : sortKeys) {
            this.add(object);
        }
    }

    /**
     * Normalizes so min <= max whatever the argument order: setBounds(40, 5, -3, 20) stores x
     * -3..40 and z 5..20.
     */
    public void setBounds(int minX, int minZ, int maxX, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public void clearBounds() {
        this.minX = Integer.MIN_VALUE;
        this.minZ = Integer.MIN_VALUE;
        this.maxX = Integer.MIN_VALUE;
        this.maxZ = Integer.MIN_VALUE;
    }

    @Override
    public boolean add(Object object) {
        // Derived from the class-wide seed and used only to build the exception message below.
        long key = seed ^ (0x8aa1c4a8905e4ed7L ^ 0x8aa1ce63f59fcfbeL);
        if (!(object instanceof SortKey))
            return false;

        SortKey sortKey = (SortKey) object;
        if (sortKey == null)
            return false;

        // HashSet.add and TreeSet.add each return true only for a new element, so both results
        // must match. A mismatch means SortKey's equals/hashCode and its ordering disagree about
        // duplicates.
        boolean inTable = getSetFor(sortKey, true).add(sortKey);
        boolean inSuper = super.add(object);

        if (inTable != inSuper)
            throw new IllegalStateException(
                    decryptSite0(6094, 0x296fed35357cc89cL ^ 0x2b1efb24d8172be1L ^ key) + inTable
                            + decryptSite1(23654, 0xbebae0cefcd7e288L ^ 0x951b4b780d484a5cL ^ key) + inSuper);

        // On success both structures hold the key, so either flag would do; the sorted set's flag
        // is returned.
        return inSuper;
    }

    @Override
    public boolean contains(Object object) {
        // Answers from the chunk bucket alone, a hash lookup, rather than a walk of the sorted
        // tree.
        if (!(object instanceof SortKey))
            return false;

        SortKey sortKey = (SortKey) object;
        // create is false so that a query never adds empty buckets to chunkMap.
        Set chunkSet = getSetFor(sortKey, false);

        if (chunkSet == null)
            return false;

        return chunkSet.contains(sortKey);
    }

    @Override
    public boolean remove(Object object) {
        long key = seed ^ (0x9a86686538c604a5L ^ 0x9a861efb2c33be7cL);
        if (!(object instanceof SortKey))
            return false;

        SortKey sortKey = (SortKey) object;
        Set chunkSet = getSetFor(sortKey, false);

        // With no bucket for that chunk, the sorted set is left untouched and false is returned.
        if (chunkSet == null)
            return false;

        // Same invariant as add: both removals must report the same outcome.
        boolean inSet = chunkSet.remove(sortKey);
        boolean inSuper = super.remove(sortKey);

        if (inSet != inSuper)
            throw new IllegalStateException(
                    decryptSite2(13505, 0x30e407e90902f197L ^ 0x2ad140db9a588a56L ^ key) + inSet
                            + decryptSite3(19454, 0xeb994c6f14a3de17L ^ 0x876d808f8294dae8L ^ key) + inSuper);

        return inSuper;
    }

    @Override
    public void clear() {
        // Swapping in a fresh map discards every bucket, including the empty ones that remove
        // leaves behind.
        super.clear();
        this.chunkMap = new LongHashMap();
    }

    @Override
    public Iterator iterator() {
        // No bounds set: iterate the whole set.
        if (minX == Integer.MIN_VALUE)
            return super.iterator();
        // An empty set needs no chunk scan.
        if (size() <= 0)
            return Iterators.emptyIterator();

        // The arithmetic shift is floor division by 16, so negative coordinates land in the right
        // chunk: 15 >> 4 = 0, -1 >> 4 = -1, -17 >> 4 = -2.
        int startChunkX = minX >> 4;
        int startChunkZ = minZ >> 4;
        int endChunkX = maxX >> 4;
        int endChunkZ = maxZ >> 4;

        ArrayList iterators = new ArrayList();
        // Visits every chunk in the inclusive rectangle. For example, x 0..40 and z -5..20 give
        // chunk x 0..2 and z -1..1, which is nine lookups. Entries come out chunk by chunk in
        // HashSet order, not sorted order, and include entries whose positions lie inside a
        // visited chunk but outside the exact bounds.
        for (int chunkX = startChunkX; chunkX <= endChunkX; chunkX++) {
            for (int chunkZ = startChunkZ; chunkZ <= endChunkZ; chunkZ++) {
                Set chunkSet = findChunkSet(chunkX, chunkZ, false);
                if (chunkSet == null)
                    continue;

                iterators.add(chunkSet.iterator());
            }
        }

        if (iterators.size() > 0) {
            // A single bucket's iterator is returned directly, without the concatenating wrapper.
            return (iterators.size() == 1) ? ((Iterator) iterators.get(0)) : Iterators.concat(iterators.iterator());
        }
        return Iterators.emptyIterator();
    }

    private Set getSetFor(SortKey sortKey, boolean create) {
        if (sortKey == null)
            return null;

        // The chunk comes from the owner's x and z only; y plays no part in bucketing.
        BlockPos pos = sortKey.owner;
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        return findChunkSet(chunkX, chunkZ, create);
    }

    /**
     * Returns null for an absent chunk unless create is set, in which case an empty HashSet is
     * stored and returned.
     */
    private Set findChunkSet(int chunkX, int chunkZ, boolean create) {
        long chunkIndex = GridPos.pack(chunkX, chunkZ);
        HashSet hashSet = (HashSet) this.chunkMap.get(chunkIndex);
        if (hashSet == null && create) {
            hashSet = new HashSet();
            this.chunkMap.put(chunkIndex, hashSet);
        }
        return hashSet;
    }

    /**
     * Static initializers run in textual order, so seed is assigned before the static block below
     * derives its DES key from it. Every method-local key in this class is seed XOR a constant.
     */
    private static final long seed = Bootstrap3.create(0x5080751443690c74L ^ 0x9bf28f2ab3b9b53dL,
            0x75b0bcbdecbda299L ^ 0xb7fded41d7f0bb7L, MethodHandles.lookup().lookupClass())
            .scale(0x4c78a0233952b41fL ^ 0x4c78630173007c7aL);

    private static final int intMin = Integer.MIN_VALUE;

    /**
     * On the first call through a site, decrypts the string and then retargets that
     * MutableCallSite to a constant handle that ignores its (int, long) arguments. Later calls on
     * the same site return the cached string without decrypting again.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site,
                                            String name, Object[] args) {
        String result = decryptString((int) args[0], (long) args[1]);
        MethodHandle handle = MethodHandles.constant(String.class, result);
        site.setTarget(MethodHandles.dropArguments(handle, 0,
                new Class[] { int.class, long.class }));
        return result;
    }

    /**
     * Parallel to decryptedStrings: slot i holds ciphertext stored one char per byte, and
     * decryptedStrings[i] caches its plaintext once computed.
     */
    private static final String encryptedStrings[];

    private static final String decryptedStrings[];

    /**
     * Per-thread triple of Cipher, DES key factory and zero IV, keyed by thread id, because Cipher
     * instances are stateful and must not be shared across threads.
     */
    private static final Map cipherCache = new HashMap(13);

    private static String decryptString(int index, long key) {
        try {
            // The slot comes from index XOR the low 15 bits of key XOR a constant. An out-of-range
            // result throws ArrayIndexOutOfBoundsException, which is passed on through rethrow.
            int actualIndex = index ^ (int) (key & 0x7FFFL) ^ 21853;
            if (decryptedStrings[actualIndex] == null) {
                Object[] ciphers = null;
                try {
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Big-endian split of the 64-bit key: key 0x0102030405060708 gives bytes 01 02 03
                // 04 05 06 07 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << (i << 3) >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey desKey = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);
                ((Cipher) ciphers[0]).init(2, desKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string gives
                // back the raw ciphertext bytes.
                byte[] dec = ((Cipher) ciphers[0]).doFinal(encryptedStrings[actualIndex].getBytes("ISO-8859-1"));
                decryptedStrings[actualIndex] = bytesToString(dec);
            }
            return decryptedStrings[actualIndex];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes a UTF-8-style byte sequence. Bytes below 192 become chars directly, 110xxxxx lead
     * bytes take one continuation byte, and higher lead bytes take two. For example, 0xC3 0xA9
     * gives (3 << 6) | 0x29 = 0xE9. The char array is sized to the byte count, which is an upper
     * bound, and charCount trims it.
     */
    private static String bytesToString(byte[] bytes) {
        int len = bytes.length;
        int charCount = 0;
        char[] charArray = new char[len];
        int i = 0;

        while (i < len) {
            int c = bytes[i] & 0xFF;
            if (c < 192) {
                charArray[charCount++] = (char) c;
            } else if (c < 224) {
                charArray[charCount++] = (char) ((c & 0x1F) << 6 | (bytes[++i] & 0x3F));
            } else if (i < len - 2) {
                charArray[charCount++] = (char) ((c & 15) << 12 | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
            }
            i++;
        }

        String result = new String(charArray, 0, charCount);
        return result;
    }

    /**
     * Returns a MutableCallSite of the requested type. Its first target collects the call's
     * arguments into an Object[] and passes them, together with lookup, the site and name, to the
     * handle from bootstrapHandle1. explicitCastArguments adapts that handle's Object return to
     * the site's type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite diAdvSite = new MutableCallSite(methodType);
        try {
            MethodHandle bootstrap = bootstrapHandle1();
            int argCount = methodType.parameterCount();
            MethodHandle collector = bootstrap.asCollector(Object[].class, argCount);

            Object[] bootstrapArgs = new Object[3];
            bootstrapArgs[0] = lookup;
            bootstrapArgs[1] = diAdvSite;
            bootstrapArgs[2] = name;

            collector = MethodHandles.insertArguments(collector, 0, bootstrapArgs);
            MethodHandle finalHandle = MethodHandles.explicitCastArguments(collector, methodType);
            diAdvSite.setTarget(finalHandle);
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + ""
                    + methodType.toString(), e);
        }
        return diAdvSite;
    }

    static {
        try {
            // Builds the DES key the same way decryptString does, but from this block's own
            // seed-derived key.
            long key = seed ^ (0xd840787ef3b1f5e2L ^ 0xd84037c300f7b885L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i << 3) >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // Both passes below fill this four-slot array. Each record is read by length: the
            // first length is fixed, 8 in the first pass and 16 in the second, and each later
            // length is the char that follows the previous record, which pos++ then skips.
            String[] strings = new String[4];
            int index = 0;
            String part = "";
            int partLen = part.length();
            int len = 8;
            int pos = -1;
            while (true) {
                pos++;
                String chunk = part.substring(pos, pos + len);

                strings[index++] = bytesToString(
                        cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                pos += len;
                if (pos >= partLen) break;
                len = part.charAt(pos);
            }
            part = "";
            partLen = part.length();
            len = 16;
            pos = -1;

            while (true) {
                pos++;
                String chunk = part.substring(pos, pos + len);

                strings[index++] = bytesToString(
                        cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                pos += len;
                if (pos >= partLen) break;
                len = part.charAt(pos);
            }

            // The arrays are published only after every record has decrypted.
            encryptedStrings = strings;
            decryptedStrings = new String[4];
        } catch (Throwable e) {
            // Throwables escape unwrapped here; the JVM then reports any non-Error as
            // ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    private static IllegalStateException rethrowState(IllegalStateException ise) {
        return ise;
    }

    /**
     * Links its call site on first use and stores either the site or the LinkageError in cell 2,
     * so a failed link is rethrown on every later call instead of being retried. invokeExact needs
     * the exact (int, long)String type, which CallSiteLinkage.site has checked.
     */
    private static String decryptSite1(int arg1, long arg2) {
        CallSiteLinkage info = CallSiteLinkage.cells.get(2);
        if (info == null) {
            try {
                CallSite site = CallSiteLinkage.site((MethodHandle) bootstrapHandle(),
                        (MethodHandles.Lookup) MethodHandles.lookup(), (String) "",
                        (MethodType) stringSiteType());
                info = CallSiteLinkage.keep(2, site, null);
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(2, null, le);
            }
        }
        try {
            return (String) ((CallSite) info.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Resolves the CallSite-returning bootstrap handle once, caching it or its failure in cell 1;
     * reflective exceptions are turned into LinkageErrors first.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage info = CallSiteLinkage.cells.get(1);
        if (info == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        ChunkIndexSet.class, "", bootstrapType());
                info = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                info = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(1, null, le);
            }
        }
        return (MethodHandle) info.get();
    }

    /**
     * The standard (Lookup, String, MethodType) → CallSite bootstrap shape, matching
     * bootstrap(...).
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] {
                MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Same lazy-link-and-cache pattern as decryptSite1, using cell 4.
     */
    private static String decryptSite2(int arg1, long arg2) {
        CallSiteLinkage info = CallSiteLinkage.cells.get(4);
        if (info == null) {
            try {
                CallSite site = CallSiteLinkage.site((MethodHandle) bootstrapHandle(),
                        (MethodHandles.Lookup) MethodHandles.lookup(), (String) "",
                        (MethodType) stringSiteType());
                info = CallSiteLinkage.keep(4, site, null);
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(4, null, le);
            }
        }
        try {
            return (String) ((CallSite) info.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same as bootstrapHandle, but for the constant-producing bootstrap, cached in cell 3.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage info = CallSiteLinkage.cells.get(3);
        if (info == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        ChunkIndexSet.class, "", constantBootstrapType());
                info = CallSiteLinkage.keep(3, handle, null);
            } catch (ReflectiveOperationException e) {
                info = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(3, null, le);
            }
        }
        return (MethodHandle) info.get();
    }

    /**
     * Matches bootstrapConstant's parameters: lookup, the site to retarget, the name, and the
     * collected call arguments.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] {
                MethodHandles.Lookup.class, MutableCallSite.class,
                String.class, Object[].class });
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String decryptSite3(int arg1, long arg2) {
        CallSiteLinkage info = CallSiteLinkage.cells.get(5);
        if (info == null) {
            try {
                CallSite site = CallSiteLinkage.site((MethodHandle) bootstrapHandle(),
                        (MethodHandles.Lookup) MethodHandles.lookup(), (String) "",
                        (MethodType) stringSiteType());
                info = CallSiteLinkage.keep(5, site, null);
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(5, null, le);
            }
        }
        try {
            return (String) ((CallSite) info.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 0.
     */
    private static String decryptSite0(int arg1, long arg2) {
        CallSiteLinkage info = CallSiteLinkage.cells.get(0);
        if (info == null) {
            try {
                CallSite site = CallSiteLinkage.site((MethodHandle) bootstrapHandle(),
                        (MethodHandles.Lookup) MethodHandles.lookup(), (String) "",
                        (MethodType) stringSiteType());
                info = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError le) {
                info = CallSiteLinkage.keep(0, null, le);
            }
        }
        try {
            return (String) ((CallSite) info.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static final class CallSiteLinkage {

        /**
         * One cell per lazily resolved value: cells 0, 2, 4 and 5 hold the four message sites, and
         * cells 1 and 3 hold the two bootstrap handles.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet lets the first writer win a race, and reading the cell back gives
            // every thread that same stored outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is thrown again on each access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static CallSite site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite site = (CallSite) result;
                    // arguments[2] is the MethodType requested by the caller, so a site whose
                    // target has any other type is rejected.
                    if (!site.getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return site;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                int n = 0;
                MethodType bootstrapType = bootstrap.type();
                Class<?> parameterType = MethodHandles.Lookup.class;
                // The bootstrap must take at least two parameters, with Lookup first.
                if (bootstrapType.parameterCount() < 2 || bootstrapType.parameterType(0) != parameterType) {
                    throw new BootstrapMethodError();
                }
                Class<?> constantType = (Class<?>) arguments[n += 2];
                MethodHandle identity = MethodHandles.identity(constantType);
                Object result = bootstrap.invokeWithArguments(arguments);
                // The identity handle for the expected class casts the result, so a value of the
                // wrong type fails with ClassCastException, which is wrapped below.
                return identity.invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps each reflective exception to its LinkageError counterpart (IllegalAccess,
         * NoSuchMethod, NoSuchField), with IncompatibleClassChangeError otherwise. The original
         * cause is kept.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause((e.getCause() == null) ? e : e.getCause());
            return result;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked ones included, leaves
         * without wrapping. The RuntimeException return type only lets callers write "throw
         * pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * The (int, long) → String signature shared by every decryptSite method and checked against
     * each linked site.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Same unchecked-rethrow technique as CallSiteLinkage.pass, used by decryptString and the
     * static block.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
