/*
 * Tracks an amount spent against a fixed limit, and the charge method throws once a charge pushes
 * the total past that limit. The error message text is kept encrypted: the static initializer
 * decrypts a table with DES/CBC, and decryptString decrypts single entries on demand with a key
 * built for each call. charge reaches decryptString through mutable call sites that
 * CallSiteLinkage creates lazily and caches. After the first call, each site is bound to its
 * decrypted string as a constant. The shared unlimited instance is an UnlimitedBudget, whose
 * charge does nothing.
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

public class Budget {
    /**
     * Created last in the static initializer, as an UnlimitedBudget, so code holding it can charge
     * without ever failing.
     */
    public static final Budget unlimited;
    /**
     * Starts at zero, and only charge increases it.
     */
    private long spent;
    /**
     * Set once in the constructor; charge fails only when spent rises strictly above it.
     */
    private final long limit;
    /**
     * Computed at class initialization; the static initializer and charge combine it with
     * constants to build the keys they pass to the DES decryption.
     */
    private static final long key = Bootstrap3.create(0x9e68c1656f9bec69L ^ 0x3ca6c0e18dbf53a3L, 0x1999958dce778d0cL ^ 0x718b181e87fadc01L, MethodHandles.lookup().lookupClass()).scale(0x1820a539a3a6cbcbL ^ 0x18209e6f38810471L);
    /**
     * Maps a thread id to an array of a Cipher, a SecretKeyFactory and an IvParameterSpec, so each
     * thread builds its crypto objects once and reuses them in decryptString.
     */
    private static final Map cipherByThread = new HashMap(1529079246 ^ 1529079235);
    /**
     * Filled in order by the static initializer and read by decryptString at the index kix.
     */
    private static final String[] strings = new String[-579156320 ^ -579156318];
    /**
     * Holds decrypted results at the same index as strings, so each entry is decrypted at most
     * once.
     */
    private static final String[] decryptedCache;

    // Decrypts the encrypted string table into strings.
    static {
        try {
            // The DES key bytes come from this long: the first byte is a right shift of it, and
            // the loop takes each later byte by shifting left by a multiple of n and then right.
            long k = key ^ (0x5949c1a86e619e9eL ^ 0x594981099305b9bbL);
            Cipher e = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] keyBytes = new byte[-1442662779 ^ -1442662771];
            keyBytes[-929831764 ^ -929831764] = (byte)(k >>> (-1640358580 ^ -1640358540));
            for (int n = -1705814458 ^ -1705814457; n < (1592762973 ^ 1592762965); n++) {
                keyBytes[n] = (byte)(k << n * (1321634048 ^ 1321634056) >>> (-2024054386 ^ -2024054346));
            }
            e.init(-1243415158 ^ -1243415160, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1147849453 ^ -1147849445]));
            int index = -2144075343 ^ -2144075343;
            String s = "";
            int l = s.length();
            int c = -920645108 ^ -920645012;
            int j = -1527048179 ^ 1527048178;
            // Each chunk is followed by the length of the next one.
            while (true) {
                j++;
                // Decoding goes through decodeBytes rather than a charset, and the result is
                // interned.
                strings[index++] = decodeBytes(e.doFinal(s.substring(j, j + c).getBytes("ISO-8859-1"))).intern();
                // The loop stops once the offset reaches the end of s; otherwise the char at j
                // gives the length of the next chunk, and the j++ at the top of the loop steps
                // past that char.
                if ((j += c) >= l) {
                    break;
                }
                c = s.charAt(j);
            }
            decryptedCache = new String[-972702350 ^ -972702352];
            unlimited = new UnlimitedBudget(0xde2cd41ad1be74a2L ^ 0xde2cd41ad1be74a2L);
        } catch (Throwable t) {
            // A checked crypto exception escapes through rethrow without wrapping; because this is
            // a static initializer, the JVM reports any non-Error throwable as
            // ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // Resolves the string for a call site once and binds the site to it as a constant.
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the boxed int index and long key that the call site received; asCollector
        // packed them into the array.
        String value = decryptString(((Integer) args[-129123713 ^ -129123713]).intValue(), ((Long) args[-1593174932 ^ -1593174931]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[771085128 ^ 771085130];
        types[1369962393 ^ 1369962393] = int.class;
        types[1968720006 ^ 1968720007] = long.class;
        // dropArguments makes the constant handle accept and ignore the int and long arguments, so
        // every later call through the site returns the cached string without decrypting again.
        site.setTarget(MethodHandles.dropArguments(handle, 968803272 ^ 968803272, types));
        // The first call returns the value directly, because the site's new target only applies to
        // later invocations.
        return value;
    }

    /**
     * Builds a site whose first target collects the call's arguments into an Object[] and calls
     * bootstrap with the lookup, the site and the name already bound; bootstrap then replaces that
     * target with a constant.
     */
    private static CallSite siteBootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[453013666 ^ 453013665];
            args[916215247 ^ 916215247] = lookup;
            args[-1867996163 ^ -1867996164] = site;
            args[-1016588783 ^ -1016588781] = name;
            // explicitCastArguments adapts the Object return of bootstrap to the requested type,
            // such as String for decryptType.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 1334948398 ^ 1334948398, args), type));
        } catch (Exception e) {
            // Puts the name and the method type in the message to identify which site failed to
            // link.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        return site;
    }

    // Adds to the spent amount and fails once the limit is exceeded.
    public void charge(long value) {
        // This mixed key is combined with a different constant for each of the two message parts,
        // so each part gets its own decryption key.
        long ofuscationsequence = key ^ (0x21801a5bafbbf860L ^ 0x218025d540e2a7e2L);
        try {
            // The charge is first divided by a fixed divisor using integer division, so a charge
            // smaller than the divisor adds nothing; the long sum wraps silently on overflow.
            this.spent += value / (0xdedce9cc00bea856L ^ 0xdedce9cc00bea85eL);
            // The comparison is strict, so reaching the limit exactly is allowed.
            if (this.spent > this.limit) {
                // The message joins the first decrypted text, spent, the second decrypted text and
                // limit, in that order.
                throw new RuntimeException(decryptCall(-226868515 ^ -226877181, 0x8101e66839063ac9L ^ 0xba9951011ef8a9e2L ^ ofuscationsequence) + this.spent + decryptCallOther(20984751 ^ 20990939, 0xbb55503072620479L ^ 0x81aa61ca80d38cf9L ^ ofuscationsequence) + this.limit);
            }
        } catch (java.lang.RuntimeException decryptString) {
            // passThrough returns the same exception object, so the caller receives it unchanged.
            throw passThrough(decryptString);
        }
    }

    /**
     * Turns decrypted bytes into chars. Depending on the range of its lead byte, each char is read
     * from one, two or three bytes, and only the filled part of the char array becomes the string.
     */
    private static String decodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        int newLength = 76915116 ^ 76915116;
        int length = bytes.length;
        int i = -1726795459 ^ -1726795459;
        while (i < length) {
            int r;
            if ((r = (1478288663 ^ 1478288872) & bytes[i]) < (-1786034429 ^ -1786034237)) {
                chars[newLength++] = (char)r;
            } else if (r < (182456558 ^ 182456334)) {
                chars[newLength++] = (char)((char)(r & (854282882 ^ 854282909)) << (-1482377322 ^ -1482377328) | (char)(bytes[++i] & (602216908 ^ 602216947)));
            } else if (i < length - (1562336290 ^ 1562336288)) {
                chars[newLength++] = (char)((char)(r & (-1030584809 ^ -1030584808)) << (-1235830240 ^ -1235830228) | (char)(bytes[++i] & (-779416794 ^ -779416807)) << (-1645628534 ^ -1645628532) | (char)(bytes[++i] & (-216325826 ^ -216325887)));
            }
            ++i;
        }
        return new String(chars, -1220692630 ^ -1220692630, newLength);
    }

    /**
     * Decrypts one entry of strings, and the same arrayIndex and key always reach the same cache
     * slot.
     */
    private static String decryptString(final int arrayIndex, final long key) {
        try {
            // The slot is the arrayIndex mixed with the low bits of key and a constant; both
            // arrays use this slot.
            final int kix = arrayIndex ^ (int)(key & (0x82df3b55990d23ddL ^ 0x82df3b55990d5c22L)) ^ (917491682 ^ 917484350);
            if (Budget.decryptedCache[kix] != null) {
                return Budget.decryptedCache[kix];
            }
            Object[] stuff;
            // One cipher set per thread.
            try {
                // The boxed thread id serves as the map key, so each thread keeps its own Cipher
                // instance.
                final Long currentThreadId = Thread.currentThread().getId();
                stuff = (Object[]) Budget.cipherByThread.get(currentThreadId);
                if (stuff == null) {
                    stuff = new Object[-456198546 ^ -456198547];
                    stuff[1945258031 ^ 1945258031] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    stuff[1527058880 ^ 1527058881] = SecretKeyFactory.getInstance("DES");
                    stuff[-620293283 ^ -620293281] = new IvParameterSpec(new byte[656080985 ^ 656080977]);
                    Budget.cipherByThread.put(currentThreadId, stuff);
                }
            }
            catch (Exception e) {
                // Failure to create the crypto objects is wrapped with an empty message, keeping
                // the original as the cause.
                throw new RuntimeException("", e);
            }
            // The key bytes are built the same way as in the static initializer, but from the key
            // passed to this call.
            final byte[] keyBytes = new byte[-1279472030 ^ -1279472022];
            keyBytes[-277601714 ^ -277601714] = (byte)(key >>> (112081146 ^ 112081090));
            for (int i = -833825380 ^ -833825379; i < (208673352 ^ 208673344); ++i) {
                keyBytes[i] = (byte)(key << (1945341194 ^ 1945341186) * i >>> (40345269 ^ 40345229));
            }
            final DESKeySpec k = new DESKeySpec(keyBytes);
            final SecretKey secretkey = ((SecretKeyFactory)stuff[-432660236 ^ -432660235]).generateSecret(k);
            ((Cipher)stuff[1729637089 ^ 1729637089]).init(-346930529 ^ -346930531, secretkey, (IvParameterSpec)stuff[-2144792187 ^ -2144792185]);
            final byte[] strBytes = Budget.strings[kix].getBytes("ISO-8859-1");
            return Budget.decryptedCache[kix] = decodeBytes(((Cipher)stuff[110080202 ^ 110080202]).doFinal(strBytes));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument, so callers write throw passThrough(e) and rethrow the same exception.
     */
    private static RuntimeException passThrough(RuntimeException a) {
        return a;
    }

    public Budget(final long limit) {
        this.limit = limit;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, propagates
     * without being declared; the RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T)x;
    }

    /**
     * Resolves the handle to bootstrap once and caches it in cell 0. A lookup failure is stored as
     * a LinkageError, so get throws that same error on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null)try {
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(Budget.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(0, null, e);
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};

        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Cell 1 holds a call site created through siteBootstrap with the (int, long)String type.
     * invokeExact must match that type exactly; the first call decrypts and later calls return the
     * bound constant.
     */
    private static String decryptCall(int arrayIndex, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null)try {
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arrayIndex, key);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, unchanged.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 2 caches the handle to siteBootstrap, which both decryptCall and decryptCallOther use.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null)try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Budget.class, "", siteBootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};

        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType decryptType() {
        Class<?>[] parameterTypes = {int.class, long.class};

        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same as decryptCall, but with its own cell 3; since a site binds to a single constant
     * string, each message part in charge needs its own site.
     */
    private static String decryptCallOther(int arrayIndex, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null)try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(3, null, e);
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arrayIndex, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Caches, for each slot, either a linked value or the LinkageError that linking raised.
     */
    private final static class CallSiteLinkage {
        /**
         * Slot 0 holds the bootstrap handle, slots 1 and 3 hold call sites, and slot 2 holds the
         * siteBootstrap handle.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        static CallSiteLinkage keep(int index, Object v, LinkageError e) {
            // compareAndSet keeps whichever entry was stored first when threads race, and
            // returning cells.get gives every caller that same entry.
            cells.compareAndSet(index, null, new CallSiteLinkage(v, e));

            return cells.get(index);
        }

        Object get() {
            // A cached linking error is thrown again on every access.
            if (error != null)throw error;
            return value;
        }

        /**
         * args[2] is the expected MethodType. The result must be a CallSite whose target has
         * exactly that type; an Error propagates unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite))throw new ClassCastException();
                if (!((CallSite)value).getTarget().type().equals(args[2]))throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap handle whose first parameter is a Lookup and that has at least two
         * parameters, and casts its result to the Class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into the matching LinkageError subtype. A cause that is
         * already a LinkageError is returned as it is; otherwise the original cause, or else the
         * exception itself, becomes the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)return (LinkageError)e.getCause();

            LinkageError le = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }

            le.initCause(e.getCause() == null ? e : e.getCause());

            return le;
        }

        /**
         * The same generic rethrow as rethrow, kept inside the nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
