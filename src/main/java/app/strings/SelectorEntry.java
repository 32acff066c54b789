/*
 * Pairs a Resolver2 with a weight for HashedSelector and orders pairs by weight, high to low, then
 * by how many entries the resolver holds. The rest of the class supplies decrypted strings for
 * toString. A static initialiser decrypts a packed table with DES, decrypt lazily decrypts single
 * entries using a per-thread cipher, and a lazily linked call site keeps each result as a
 * constant. Linkage holds the linked handles and call sites in four shared slots, so each is
 * resolved once and a linkage failure is rethrown on later calls.
 */
package app.strings;

import com.google.common.collect.ComparisonChain;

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

class SelectorEntry extends WeightedItem implements Comparable {
    /**
     * Plain-text cache that decrypt fills one index at a time; a null slot means not yet
     * decrypted.
     */
    private static final String[] decodedStrings;
    /**
     * Cipher text for each string, which decrypt reads through the same index as decodedStrings.
     */
    private static final String[] encodedStrings;
    public static boolean assertionsDisabled;
    /**
     * Class-wide long key; the static initialiser and toString mix it with constants to derive
     * their working keys.
     */
    private static final long key = Bootstrap3.create(0xb8fbcbc573d8b98L ^ 0xfe4356a123f1178L,
            0x1e11221e1bb0d9adL ^ 0xceecdce7c4ebef24L, MethodHandles.lookup().lookupClass())
            .scale(0x1573b1f7e28f7b17L ^ 0x157311e7c81e2f4fL);
    /**
     * Per-thread cipher state keyed by thread id. Each value holds a Cipher, a SecretKeyFactory
     * and an IV, so each thread reuses its own Cipher object.
     */
    private static final Map cipherCache = new HashMap((int) ((long) (605763600) ^ 605763613L));
    /**
     * Resolver this entry stands for; HashedSelector returns it from select and forwards its other
     * calls to the first one.
     */
    protected final Resolver2 delegate;

    // Decrypts the packed string table with a DES key derived from the class key.
    static {
        try {
            long key0 = SelectorEntry.key ^ (0xd29e7b1a0ba125c3L ^ 0xd29e7fc126600e20L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            // Key bytes come from the long: the first byte from a right shift, and each later byte
            // from a shift that depends on its position. DESKeySpec uses the first eight bytes.
            byte[] keymat = new byte[(int) ((long) (-193100482) ^ -193100490L)];
            keymat[(int) ((long) (-559667474) ^ -559667474L) + 0] = (byte) (key0 >>> (int) ((long) (2100576819) ^ 2100576779L));
            int keyIndex = (int) ((long) (958871640) ^ 958871641L);
            long keyBits = key0;
            while (keyIndex < (int) ((long) (-1606027771) ^ -1606027763L)) {
                keymat[keyIndex] = (byte) (keyBits << keyIndex * (int) ((long) (1950812871) ^ 1950812879L) >>> (int) ((long) (-1002400228) ^ -1002400220L));
                keyIndex++;
                if (assertionsDisabled) throw null;
            }
            cipher.init((int) ((long) (-1823091325) ^ -1823091327L), skf.generateSecret(new DESKeySpec(keymat)), new IvParameterSpec(new byte[(int) ((long) (1228351445) ^ 1228351453L)]));
            // The packed text is read as chunks, and each chunk's length comes from the character
            // that follows the previous chunk. Each chunk is decrypted, decoded and interned into
            // the table in order.
            String[] stringbuffer = new String[(int) ((long) (1069940024) ^ 1069940026L)];
            int strcount = (int) ((long) (1398860826) ^ 1398860826L);
            String encstr = "";
            int encstr_len = encstr.length();
            int chunkLength = (int) ((long) (1417586918) ^ 1417586910L);
            int pos = (int) ((long) (1704663886) ^ -1704663887L);
            while (true) {
                String chunk = encstr.substring(++pos, pos + chunkLength);
                if (assertionsDisabled) throw null;
                chunk = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) throw null;
                stringbuffer[strcount++] = chunk;
                if ((pos += chunkLength) >= encstr_len) break;
                chunkLength = (int) encstr.charAt(pos);
                if (assertionsDisabled) throw null;
            }
            // This loop's table is what decrypt later reads as encodedStrings, and decodedStrings
            // starts with every slot null.
            encodedStrings = stringbuffer;
            decodedStrings = new String[(int) ((long) (-760248185) ^ -760248187L)];
            if (assertionsDisabled) throw null;
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initialiser through rethrow unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on the first call through a call site. It decrypts the string named by the two leading
     * call arguments, then retargets the site to a constant handle that ignores its int and long
     * parameters, so later calls return the cached string without decrypting. The first call gets
     * the same string as its return value.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mcs, String name, Object[] args) {
        int encryption = ((Integer)args[(int) ((long) (1916296491) ^ 1916296491L)]).intValue();
        long decryptedKey = ((Long)args[(int) ((long) (-1078949517) ^ -1078949518L)]).longValue();
        String decrypted = decrypt(encryption, decryptedKey);
        MethodHandle bootStr = MethodHandles.constant(String.class, decrypted);
        Class params[] = new Class[(int) ((long) (-2127493948) ^ -2127493946L)];
        params[(int) ((long) (-1247127423) ^ -1247127423L)] = int.class;
        params[(int) ((long) (28926218) ^ 28926219L)] = long.class;
        bootStr = MethodHandles.dropArguments(bootStr, (int) ((long) (-2058575884) ^ -2058575884L), params);
        mcs.setTarget(bootStr);
        return decrypted;
    }

    /**
     * Builds a mutable call site whose first target collects the call's arguments into an array.
     * It passes that array, after the lookup, the site itself and the name, to the handle from
     * bootstrapHandleB, which can then retarget the site. A failure while building the target is
     * wrapped in a RuntimeException carrying the name and type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle collector = bootstrapHandleB()
                    .asCollector(Object[].class, type.parameterCount());
            Object[] bootstrapArgs = new Object[(int) ((long) (1543369808) ^ 1543369811L)];
            bootstrapArgs[(int) ((long) (-785157577) ^ -785157577L)] = lookup;
            bootstrapArgs[(int) ((long) (1006930550) ^ 1006930551L)] = site;
            bootstrapArgs[(int) ((long) (-913174350) ^ -913174352L)] = name;
            site.setTarget(
                           MethodHandles.explicitCastArguments(
                               MethodHandles.insertArguments(
                                   collector,
                                   (int) ((long) (-86010425) ^ -86010425L),
                                   bootstrapArgs),
                               type));
        } catch (Exception e) {
            throw new RuntimeException("" +
                                         " : " +
                                         name +
                                         " : " +
                                         type.toString(), e);
        }
        if (assertionsDisabled) throw null;

        return site;
    }

    public SelectorEntry(Resolver2 delegate, int weight) {
        super(weight);
        this.delegate = delegate;
    }

    @Override
    public int compareTo(Object other) {
        return this.compareWith((SelectorEntry) other);
    }

    /**
     * Turns the pair into a table index by mixing the int with masked bits of the long. It then
     * returns the cached string, or on first use decrypts it with a key built from the long by a
     * byte-per-position loop like the static initialiser's.
     */
    private static String decrypt(int encryptionKey, long decryptionKey) {
        try {
            int index = encryptionKey ^ (int) (decryptionKey & (0x5b7326fda4c01735L ^ 0x5b7326fda4c068caL)) ^ (int) ((long) (-633097092) ^ -633089832L);
            if (decodedStrings[index] == null) {
                Object[] cache_val;
                try {
                    // Cipher objects hold state between calls, so each thread gets its own set,
                    // created on the thread's first call and stored under its id.
                    Long cur_thread_id = Thread.currentThread()
                                               .getId();
                    cache_val = (Object[]) cipherCache.get(cur_thread_id);
                    if (cache_val == null) {
                        cache_val = new Object[(int) ((long) (-1375048217) ^ -1375048220L)];
                        cache_val[(int) ((long) (-407788334) ^ -407788334L)] =
                          Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache_val[(int) ((long) (-2143419558) ^ -2143419557L)] =
                          SecretKeyFactory.getInstance("DES");
                        cache_val[(int) ((long) (981754841) ^ 981754843L)] = new IvParameterSpec(
                          new byte[(int) ((long) (-127207205) ^ -127207213L)]
                        );
                        cipherCache.put(cur_thread_id, cache_val);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                if (assertionsDisabled) throw null;
                // Key bytes are rebuilt on every cache miss because each call may pass a different
                // long.
                byte[] keymat = new byte[(int) ((long) (-14014700) ^ -14014692L)];
                keymat[(int) ((long) (2035247622) ^ 2035247622L) + 0] =
                  (byte) (decryptionKey >>> (int) (
                    (long) (1777486353) ^ 1777486377L));
                int keyIndex = (int) ((long) (571041626) ^ 571041627L);
                long keyBits = decryptionKey;
                while (keyIndex < (int) ((long) (-1574902418) ^ -1574902426L)) {
                    keymat[keyIndex] =
                      (byte) (keyBits << keyIndex * (int) ((long) (-570123817) ^ -570123809L) >>> (int) ((long) (-601462181) ^ -601462173L));
                    keyIndex++;
                    if (assertionsDisabled) throw null;
                }
                DESKeySpec dks = new DESKeySpec(keymat);
                SecretKey key = ((SecretKeyFactory) cache_val[(int) ((long) (-1538886528) ^ -1538886527L)]).generateSecret(dks);
                ((Cipher) cache_val[(int) ((long) (79386617) ^ 79386617L)]).init(
                  (int) ((long) (823413005) ^ 823413007L),
                  key,
                  (IvParameterSpec) cache_val[(int) ((long) (-1317255394) ^ -1317255396L)]
                );
                // ISO-8859-1 maps each char below 256 to one byte, so the stored string turns back
                // into the exact cipher bytes.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                // Stores the decoded text so later calls with the same index skip the cipher.
                decodedStrings[index] = decodeChars(
                  ((Cipher) cache_val[(int) ((long) (479442751) ^ 479442751L)]).doFinal(
                    bytes));
            }
            return decodedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Orders by weight from high to low, because other is compared before this, then by totalSize
     * from low to high. For example, weights 5 and 3 put the 5 first, and equal weights with sizes
     * 2 and 7 put the 2 first.
     */
    public int compareWith(SelectorEntry other) {
        return ComparisonChain.start()
                .compare(other.weight, this.weight)
                .compare(this.totalSize(), other.totalSize())
                .result();
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeChars(byte[] m) {
        // Each sequence uses at least one byte and writes one char, so a char array the size of
        // the input is always large enough.
        int outLength = (int) ((long) (-706474451) ^ -706474451L);
        int len = (int) m.length;
        char[] res = new char[len];
        int index = (int) ((long) (-117568258) ^ -117568258L);
        for (; ; ) {
            // Each byte is masked, then read as a one-byte, two-byte or three-byte sequence
            // according to the range it falls in.
            if (index < len) {
                int c = (int) ((long) (-1293866258) ^ -1293866479L) & m[index];
                if (c < (int) ((long) (-890659196) ^ -890659260L)) {
                    res[outLength++] = (char) c;
                    if (assertionsDisabled) throw null;
                } else if (c < (int) ((long) (-780391382) ^ -780391222L)) {
                    char c1 = (char) ((char) (c & (int) ((long) (297170377) ^ 297170390L)) << (int) ((long) (-494112946) ^ -494112952L));
                    // Keeps only some low bits of the next byte and ORs them under the bits taken
                    // from the lead byte.
                    int c2 = m[++index];
                    char c3 = (char) (c2 & (int) ((long) (-1855863442) ^ -1855863471L));
                    res[outLength++] = (char) (c1 | c3);
                    if (assertionsDisabled) throw null;
                } else if (index < len - (int) ((long) (-314964779) ^ -314964777L)) {
                    char c2 = (char) ((char) (c & (int) ((long) (-2081367655) ^ -2081367658L)) << (int) ((long) (-1383142877) ^ -1383142865L));
                    char c3 = (char) (c2 | ((char) (m[++index] & (int) ((long) (-2143381878) ^ -2143381835L)) << (int) ((long) (-191483060) ^ -191483062L)));
                    char c4 = (char) (c3 | (char) (m[++index] & (int) ((long) (-53797654) ^ -53797675L)));
                    res[outLength++] = c4;
                }
                index++;
                if (assertionsDisabled) throw null;
                continue;
            }
            // Only the written part of the array becomes the string.
            return new String(res, (int) ((long) (-1230224278) ^ -1230224278L), outLength);
        }
    }

    @Override
    public String toString() {
        // Joins a decrypted prefix, the weight, a second decrypted fragment, the resolver and a
        // closing character. Both fragments come from call sites that decrypt once and then return
        // the cached text.
        long mask0 = key ^ (0x1682826256282464L ^ 0x1682e39cea7c05d9L);
        return decryptLinkA((int) ((long) (-671259190) ^ -671272314L), 0x7d4551d23d4d251fL ^ 0x185508f7f943ec15L ^ mask0) + weight +
                 decryptLinkB(
                 (int) ((long) (305967855) ^ 305979022L),
                 0x8af35ceff67b0467L ^ 0x917a7afc60277641L ^ mask0
               ) +
               delegate +
               (char) (int) ((long) (-1409200174) ^ -1409200209L);
    }

    // Counts the general entries plus the entries of each direction.
    protected int totalSize() {
        long mask0 = key ^ (0xaf395fc3abc3f676L ^ 0xaf3908c65fd03aebL);
        // Runs for every comparison during sorting, so each comparison queries the resolver once
        // per direction, plus once for its general entries.
        int size = delegate.getEntries().size();
        int count = size;
        Direction[] directions = Direction.values();
        int length = directions.length;
        int slot = 0;
        while (slot < length) {
            Direction direction = directions[slot];
            count += delegate.findAll(direction).size();
            ++slot;
        }
        return count;
    }

    /**
     * Throws the given throwable unchanged, checked or not; the declared return type only lets
     * callers write throw rethrow(t) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Memoises one linked object or linkage error per slot. Slots 0 and 2 hold call sites for the
     * two toString fragments, slot 1 the bootstrap handle for those sites, and slot 3 the handle
     * that bootstrapCallSite's sites call.
     */
    private static final class Linkage {
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError sym) {
            this.value = obj;
            this.error = sym;
        }

        /**
         * compareAndSet stores the new value only while the slot is empty, so when two threads
         * race, the first stored result wins and both read it back.
         */
        static Linkage keep(int n, Object obj, LinkageError sym) {
            Linkage val = new Linkage(obj, sym);
            cells.compareAndSet(n, (Object) null, (Object) val);
            return (Linkage) cells.get(n);
        }

        /**
         * Rethrows a stored failure on every use, so a failed link keeps failing the same way
         * instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Unwraps a LinkageError cause as is. Otherwise it picks a specific error type for access,
         * missing-method and missing-field failures, defaults to IncompatibleClassChangeError, and
         * chains the cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException ro) {
            Object result;
            if (ro.getCause() instanceof LinkageError) {
                result = (LinkageError) ro.getCause();
            } else {
                result = new IncompatibleClassChangeError(ro.getMessage());
                if (ro instanceof IllegalAccessException) {
                    result = new IllegalAccessError(ro.getMessage());
                }

                if (ro instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(ro.getMessage());
                }

                if (ro instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(ro.getMessage());
                }

                ((LinkageError) result).initCause(ro.getCause() == null ? ro : ro.getCause());
            }

            return (LinkageError) result;
        }

        /**
         * Same unchecked rethrow as rethrow, used for exceptions raised by the linked targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable tw) throws T {
            throw (T) tw;
        }

        /**
         * Calls the bootstrap handle and accepts its result only if it is a CallSite whose target
         * type equals the requested type in args[2]. Errors pass through, and anything else
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object bs = bsm.invokeWithArguments(args);
                if (!(bs instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    if (!((CallSite) bs).getTarget()
                                           .type()
                                           .equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return bs;
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap handle takes a Lookup first and has at least two parameters,
         * invokes it, and passes the result through an identity handle for the class in args[2],
         * which casts it to that type.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type()
                       .parameterCount() < 2 || bsm.type()
                                                   .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Object produced = bsm.invokeWithArguments(args);
                MethodHandle identity = MethodHandles.identity((Class) args[2]);
                return identity.invoke(produced);
            } catch (Error err) {
                throw err;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }

    private static String decryptLinkA(int index, long seed) {
        // Links slot 0 on first use; a linkage failure is stored so later calls rethrow it.
        Linkage linked = (Linkage) Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                  0,
                  Linkage.site(
                    bootstrapHandleA(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()),
                  (LinkageError) null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(0, (Object) null, error);
            }
        }

        try {
            // invokeExact needs the static types to match the site's (int, long)String type
            // exactly, hence the casts.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds a static method of this class with the (Lookup, String, MethodType)CallSite shape, the
     * same shape as bootstrapCallSite, and stores it in slot 1.
     */
    private static MethodHandle bootstrapHandleA() {
        Linkage linked = (Linkage) Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                  1,
                  MethodHandles.lookup()
                               .findStatic(
                                 SelectorEntry.class,
                                 "",
                                 bootstrapType()),
                  (LinkageError) null
                );
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, (Object) null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] params = new Class[3];
        params[0] = MethodHandles.Lookup.class;
        params[1] = String.class;
        params[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType decryptType() {
        Class[] params = new Class[2];
        params[0] = int.class;
        params[1] = long.class;
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same as decryptLinkA, but with its own call site in slot 2, so the two fragments are cached
     * separately.
     */
    private static String decryptLinkB(int index, long seed) {
        Linkage linked = (Linkage) Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                  2,
                  Linkage.site(
                    bootstrapHandleA(),
                    MethodHandles.lookup(),
                    "",
                    decryptType()),
                  (LinkageError) null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds the static handle that bootstrapCallSite collects arguments into, keeps it in slot 3,
     * and returns it; its shape matches bootstrapString.
     */
    private static MethodHandle bootstrapHandleB() {
        Linkage linked = (Linkage) Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                  3,
                  MethodHandles.lookup()
                               .findStatic(
                                 SelectorEntry.class,
                                 "",
                                 bootstrapArgsType()),
                  (LinkageError) null
                );
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, (Object) null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Describes (Lookup, MutableCallSite, String, Object[])Object, which is bootstrapString's
     * signature.
     */
    private static MethodType bootstrapArgsType() {
        Class[] params = new Class[4];
        params[0] = MethodHandles.Lookup.class;
        params[1] = MutableCallSite.class;
        params[2] = String.class;
        params[3] = Object[].class;
        return MethodType.methodType(Object.class, params);
    }
}
