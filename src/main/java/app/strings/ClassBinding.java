/*
 * Represents a weighted spawn entry that ties a class to a level and a slot, and builds its text
 * form from a table of DES-encrypted strings decoded on demand. The static initializer fills
 * stringTable; toString then asks linkSite0 and linkSite1 for two separator strings. Each of these
 * creates a call site once, through CallLinkage.site, with the handle from linkHandle0. bootstrap
 * shows the target such a site gets: it collects the call's int and long, adds the lookup, site
 * and name, and passes them to the handle from linkHandle1, whose type is the shape of
 * resolveString. resolveString decodes the entry through decodeString, which caches it in
 * decodedCache2, and then rebinds the site to a constant.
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

public class ClassBinding extends WeightedItem
{
    /**
     * Class whose simple name starts the toString output.
     */
    public Class type;
    public int slot;
    /**
     * toString prints level and slot as level, a dash, then slot, between the two decoded
     * separators.
     */
    public int level;

    /**
     * Encrypted entries, one per index, as ISO-8859-1 strings; decodeString decrypts an entry the
     * first time it is asked for.
     */
    private static final String[] stringTable;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread reuses its own cipher objects rather than sharing one.
     */
    private static final Map cache;
    /**
     * Class-wide value from Bootstrap3, scaled by a constant; the static initializer and toString
     * each XOR it with their own constant to get the long they work with.
     */
    private static final long key = Bootstrap3.create(0xf88c3c7d3fee1f62L ^ 0xb97db85a50790fefL,
            0x84c17e86f93a4af5L ^ 0x9fb11589bb28cb3L, MethodHandles.lookup().lookupClass())
            .scale(0x892ae212f63658eeL ^ 0x892a2a13c9ff0966L);
    /**
     * Decoded strings by table index, filled lazily by decodeString; a null slot means that entry
     * has not been decoded yet.
     */
    private static final String[] decodedCache2;

    // Decrypts the packed string table with a DES key derived from the class key.
    static {
        try {
            // cache must exist before any decodeString call, so it is created first in the
            // initializer.
            cache = new HashMap<>((int) ((long) 1151928171 ^ 1151928166));
            // l is the long from which the eight DES key bytes are cut.
            long l = key ^ (0x19d573ff89fbd68dL ^ 0x19d5557e6bcc5c7bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1484160173 ^ -1484160175);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -1272656397 ^ -1272656389)];
            // Byte 0 comes from a right shift of l; the loop takes each later byte by shifting l
            // left by a multiple of its index and then right, so each key byte comes from a
            // different part of l.
            keyBytes[(int) ((long) -2043408316 ^ -2043408316)] = (byte) (int) (l >>> (int) ((long) -1891047968 ^ -1891047976));
            int n = (int) ((long) -456447151 ^ -456447152);
            while (n < (int) ((long) 674965144 ^ 674965136)) {
                keyBytes[n] = (byte) (int) (l << n * (int) ((long) -1276509386 ^ -1276509378)
                        >>> (int) ((long) 1124422946 ^ 1124422938));
                n++;
            }
            // The cipher is set up once and reused for every piece, since doFinal returns it to
            // the state that init left.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -2067317632 ^ -2067317624)]));
            String[] strings = new String[(int) ((long) -710387448 ^ -710387446)];
            int count = (int) ((long) 1649110177 ^ 1649110177);
            String packed = "";
            int length = "".length();
            // chunk holds the length of the first encrypted piece; offset is raised by one at the
            // top of each pass, which steps over the length character stored before every later
            // piece.
            int chunk = (int) ((long) 473094532 ^ 473094548);
            int offset = (int) ((long) 1062044596 ^ -1062044597);
            while (true) {
                offset++;
                String part = packed.substring(offset, offset + chunk);
                // ISO-8859-1 turns each char into one byte with the same value, giving back the
                // raw cipher bytes; intern lets equal decoded strings share one instance.
                String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                strings[count++] = decoded;
                // The loop ends once offset reaches or passes the end of the packed text.
                if ((offset += chunk) >= length) {
                    break;
                }
                // the next chunk length is stored in the character after each chunk
                chunk = packed.charAt(offset);
            }
            stringTable = strings;
            // decodedCache2 gets one slot per index that decodeString can compute.
            decodedCache2 = new String[(int) ((long) -1782819297 ^ -1782819299)];
        } catch (Throwable thrown) {
            // Any throwable leaving the initializer is rethrown as it is, so the class fails to
            // initialise.
            throw rethrow(thrown);
        }
    }

    /**
     * Both separator calls pass a long built from key, so the chosen string depends on the class
     * key as well as the int index.
     */
    @Override
    public String toString() {
        long l = key ^ (0x2461d53b18050c0eL ^ 0x2461c8c48507ef36L);
        return type.getSimpleName()
                + linkSite0((int) ((long) -478829522 ^ -478809076), 0x749088f0e8b01493L ^ 0x635cb8c6414ba0bcL ^ l) + level
                + "-" + slot
                + linkSite1((int) ((long) -562469877 ^ -562486335), 0x9a0cff12e7277976L ^ 0xd87a09177acd5ab0L ^ l) + this.weight;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bs)
    {
        // x counts chars written; multibyte sequences make it smaller than the input length, so
        // the result keeps only the first x chars.
        int x = (int) ((long) 1262176887 ^ 1262176887);
        int length;
        char[] cs = new char[length = bs.length];
        int n = (int) ((long) 445380400 ^ 445380400);
        while (n < length)
        {
            int m;
            // m is the lead byte masked to an unsigned value; comparing it with two thresholds
            // picks a one-, two- or three-byte sequence.
            if ((m = (int) ((long) -450687926 ^ -450687819) & bs[n]) < (int) ((long) 314929078 ^ 314929014))
            {
                cs[x++] = (char) m;
            }
            else if (m < (int) ((long) 1144514909 ^ 1144515005))
            {
                char c = (char) ((char) (m & (int) ((long) 877444793 ^ 877444774))
                        << (int) ((long) -1759693162 ^ -1759693168));
                // Each continuation byte advances n here, and the shared n++ at the end of the
                // loop moves past the last byte used.
                n++;
                char c2 = (char) (c | (char) (bs[n] & (int) ((long) -1070790977 ^ -1070791040)));
                cs[x++] = c2;
            }
            else if (n < length - (int) ((long) 1494474761 ^ 1494474763))
            {
                char c = (char) ((char) (m & (int) ((long) -344780534 ^ -344780539))
                        << (int) ((long) -2094134406 ^ -2094134410));
                n++;
                char c2 = (char) (c | (char) (bs[n] & (int) ((long) -1829478574 ^ -1829478547))
                        << (int) ((long) 1667039650 ^ 1667039652));
                n++;
                char c3 = (char) (c2 | (char) (bs[n] & (int) ((long) -2056481619 ^ -2056481646)));
                cs[x++] = c3;
            }
            n++;
        }
        return new String(cs, (int) ((long) 714475000 ^ 714475000), x);
    }

    /**
     * n goes to the WeightedItem constructor, whose weight toString prints last; n2 becomes level
     * and n3 becomes slot.
     */
    public ClassBinding(Class c, int n, int n2, int n3) {
        super(n);
        this.type = c;
        this.level = n2;
        this.slot = n3;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // A MutableCallSite is used so that resolveString can swap its target after the first
        // call.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs all the call's arguments into one Object[], which fills the last
            // parameter of the linkHandle1 type.
            MethodHandle handle = linkHandle1().asCollector(Object[].class, methodType.parameterCount());
            // The three leading arguments (lookup, call site, name) are bound at position 0 by
            // insertArguments, leaving only the collected array open.
            Object[] arrobject = new Object[(int) ((long) 554202097 ^ 554202098)];
            arrobject[(int) ((long) -848233075 ^ -848233075)] = lookup;
            arrobject[(int) ((long) -2016446679 ^ -2016446680)] = mutableCallSite;
            arrobject[(int) ((long) -194990306 ^ -194990308)] = string;
            // explicitCastArguments fits the Object-returning handle to the site's declared type,
            // such as (int, long) returning String.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -312307074 ^ -312307074), arrobject), methodType));
        }
        catch (Exception exception) {
            // The message carries the site name and its type, so a failed link can be traced to
            // its call site.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(string).append(" : ")
                    .append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    private static String decodeString(int n, long l) {
        try {
            // The table index mixes n with the low bits of l and a constant, so an entry is
            // reached only through its matching pair of n and l.
            int index = n ^ (int) (l & (0x83fb2e796f82bdb9L ^ 0x83fb2e796f82c246L)) ^ (int) ((long) 194491474 ^ 194483960);
            // An entry is decrypted only while its cache slot is null; later calls return the
            // stored string.
            if (ClassBinding.decodedCache2[index] == null) {
                Object[] arrobject;
                lookup: {
                    try {
                        Long threadId = Thread.currentThread().getId();
                        arrobject = (Object[]) cache.get(threadId);
                        if (arrobject != null) {
                            break lookup;
                        }
                        // Array layout: Cipher at 0, SecretKeyFactory at 1, IvParameterSpec at 2.
                        arrobject = new Object[(int) ((long) -183489857 ^ -183489860)];
                        arrobject[(int) ((long) 980131197 ^ 980131197)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arrobject[(int) ((long) 1133729198 ^ 1133729199)] = SecretKeyFactory.getInstance("DES");
                        arrobject[(int) ((long) -664213875 ^ -664213873)] = new IvParameterSpec(new byte[(int) ((long) 117506987
                                ^ 117506979)]);
                        cache.put(threadId, arrobject);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                }
                // The key bytes come from the caller's long in the same way as in the static
                // initializer, so each entry can have its own key.
                byte[] arrby = new byte[(int) ((long) -968972084 ^ -968972092)];
                arrby[(int) ((long) 1313140527 ^ 1313140527)] = (byte) (int) (l
                        >>> (int) ((long) -1787997602 ^ -1787997594));
                int n3 = (int) ((long) -1941763195 ^ -1941763196);
                while (n3 < (int) ((long) 1103777175 ^ 1103777183)) {
                    arrby[n3] = (byte) (int) (l << n3 * (int) ((long) 1316860259 ^ 1316860267)
                            >>> (int) ((long) 1847237997 ^ 1847237973));
                    n3++;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(arrby);
                SecretKey secretKey = ((SecretKeyFactory) arrobject[(int) ((long) 98807940 ^ 98807941)]).generateSecret(dESKeySpec);
                ((Cipher) arrobject[(int) ((long) 1227252838 ^ 1227252838)])
                        .init((int) ((long) 780455353 ^ 780455355), secretKey,
                        (IvParameterSpec) arrobject[(int) ((long) -719613485 ^ -719613487)]);
                byte[] arrby2 = ClassBinding.stringTable[index].getBytes("ISO-8859-1");
                ClassBinding.decodedCache2[index] = ClassBinding.decodeBytes(((Cipher) arrobject[(int) ((long) -1209577935 ^ -1209577935)]).doFinal(arrby2));
            }
            return ClassBinding.decodedCache2[index];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] arrobject) {
        // arrobject holds the original call arguments: the int at 0 and the long at 1.
        String string2 = ClassBinding.decodeString(((Integer) arrobject[(int) ((long) 453618768 ^ 453618768)]).intValue(),
                ((Long) arrobject[(int) ((long) 381137208 ^ 381137209)]).longValue());
        // A constant handle returns the decoded string; dropArguments adds back the int and long
        // parameters so the new target keeps the site's type, and later calls skip decryption.
        MethodHandle handle = MethodHandles.constant(String.class, string2);
        Class[] parameterTypes = new Class[(int) ((long) -904187167 ^ -904187165)];
        parameterTypes[(int) ((long) -1091517761 ^ -1091517761)] = int.class;
        parameterTypes[(int) ((long) -733898017 ^ -733898018)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -819020332 ^ -819020332), parameterTypes));
        // The return value answers this first call; later calls go to the constant target.
        return string2;
    }

    /**
     * The cast to T is unchecked and erased, so a checked exception leaves undeclared and
     * unwrapped; the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this site; a LinkageError from creating it is stored, so every later call
     * throws it again instead of retrying.
     */
    private static String linkSite0(int n, long l) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact static types (int, long) returning String, which match
            // linkType1, so the String cast is required.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches a static method handle of type linkType0, the shape of bootstrap; a reflective
     * failure is turned into a LinkageError by failure so that it can be stored.
     */
    private static MethodHandle linkHandle0() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ClassBinding.class, "", ClassBinding.linkType0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of bootstrap: Lookup, String, MethodType in, CallSite out.
     */
    private static MethodType linkType0() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Type of the call sites that toString uses.
     */
    private static MethodType linkType1() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Same as linkSite0 but with cell 2, so this separator has its own call site and its own
     * cached string.
     */
    private static String linkSite1(int n, long l) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3 caches a static handle of type linkType2, the shape of resolveString, which bootstrap
     * wraps as the target of each site.
     */
    private static MethodHandle linkHandle1() {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(ClassBinding.class, "", ClassBinding.linkType2()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(3, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of resolveString: lookup, call site, name and the collected argument array.
     */
    private static MethodType linkType2() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static final class CallLinkage {
        /**
         * Four cells, indexed 0 to 3 by the link methods above.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first outcome stored in a cell; when threads race, both
         * read back the winner's object and the other one is dropped.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(cell);
        }

        /**
         * A stored error is thrown again on every get.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Checks that the bootstrap result is a CallSite whose target type equals arguments[2],
         * the expected MethodType; Errors pass through and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapMethod, Object ... arguments) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first; identity of
         * arguments[2] checks the result against that class.
         */
        static Object constant(MethodHandle bootstrapMethod, Object ... arguments) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Uses a LinkageError cause as it is; otherwise maps the exception type to the matching
         * Error, with IncompatibleClassChangeError as the default, and keeps the cause chain.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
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
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
