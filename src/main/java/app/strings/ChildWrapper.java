/*
 * Renders one tree row for a ChildDefinition and turns a repeated selection within a short
 * interval into a connect request on its NodeFactory. Its fixed label texts are fetched through
 * lazily linked call sites: decryptSite0 and decryptSite1 build a MutableCallSite via bootstrap.
 * Its first invocation reaches bootstrapConstant, which decodes the string with decryptString and
 * then swaps the site's target for a constant handle, so later calls skip decoding. Linkage cells
 * cache each resolved site or handle, or the LinkageError from resolving it, so a failure is
 * rethrown on every later call. The static initializer must run first, because it sets key and the
 * string tables that decryptString reads.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChildWrapper implements TreeEntry {
    /**
     * Maps a thread id to that thread's Object[] holding a DES Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so decryptString reuses cipher objects per thread instead of creating them
     * on each cache miss.
     */
    private static final Map threadArgs;
    public static boolean assertionsDisabled;
    /**
     * Receives the selected index on every contains call and the connect request when two calls
     * come close together.
     */
    private final NodeFactory delegate;
    protected final ChildDefinition source;
    /**
     * Obtained once from GameClient.create() in the constructor; draw uses its renderer and
     * options.
     */
    protected final GameClient context;
    /**
     * Time of the previous contains call, compared against GameClient.currentTime() to detect a
     * quick repeat selection.
     */
    private long lastTick;
    /**
     * Set once in the static initializer and mixed into the long passed to the string lookups in
     * draw, so every decoded label depends on it.
     */
    private static final long key;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    protected ChildWrapper(final NodeFactory delegate, final ChildDefinition source) {
        // A constant XORed with itself is zero, so the first contains call measures elapsed time
        // from zero and therefore does not normally count as a repeat.
        this.lastTick = (0x41125a3737017827L ^ 0x41125a3737017827L);
        this.delegate = delegate;
        this.source = source;
        this.context = GameClient.create();
    }

    public ChildDefinition getPeer() {
        return this.source;
    }

    @Override
    public void tick(final int n, final int n2, final int n3) {
    }

    @Override
    public void draw(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b) {
        // Per-call value combined into the second argument of each string lookup below;
        // decryptString later derives both the table index and the DES key from that long.
        final long seed = key ^ (0xf0578c49610d0f56L ^ 0xf057b108680a2398L);
        final int state = Flags.drawState();
        // Draws a formatted label with an empty argument array, offset from (n2, n3); the last
        // argument to drawString is a fixed value chosen per label.
        this.context.renderer.drawString(Strings2.format(decryptSite0((int) ((long) -667115335 ^ -667112593), 0xafebb5e1ccb697d6L ^ 0xedbfd1273179ff62L ^ seed), new Object[(int) ((long) -2054076893 ^ -2054076893)]), n2 + (int) ((long) -461531531 ^ -461531563) + (int) ((long) 219732715 ^ 219732712), n3 + (int) ((long) 1291398427 ^ 1291398426), (int) ((long) -590359977 ^ -600822360));
        this.context.renderer.drawString(this.source.getName(), n2 + (int) ((long) -711227749 ^ -711227717) + (int) ((long) 1446835804 ^ 1446835807), n3 + (int) ((long) 205265366 ^ 205265370), (int) ((long) 1386665398 ^ 1378243894));
        final boolean showAll = this.context.options.showAll;
        // A nonzero Flags.drawState() stops after the first two labels are drawn.
        if (state != 0) {
            return;
        }
        // Past the check above, state is zero, so the return at the next test always fires: with
        // showAll the extra label replaces the endpoint, and without it only the endpoint is
        // drawn.
        if (showAll) {
            if (assertionsDisabled) {
                throw null;
            }
            this.context.renderer.drawString(Strings2.format(decryptSite1((int) ((long) -1494979979 ^ -1495001100), 0xA3B6D0CA00A81380L ^ 0x86B862e8Eb1E0d62L ^ seed), new Object[(int) ((long) 805134555 ^ 805134555)]), n2 + (int) ((long) 953389096 ^ 953389064) + (int) ((long) 1746694786 ^ 1746694785), n3 + (int) ((long) 166909795 ^ 166909807) + (int) ((long) -619997168 ^ -619997157), (int) ((long) 710859224 ^ 711911912));
            if (state == 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.context.renderer.drawString(this.source.getEndpoint(), n2 + (int) ((long) -603839413 ^ -603839381) + (int) ((long) 2099606515 ^ 2099606512), n3 + (int) ((long) -1535463465 ^ -1535463461) + (int) ((long) -1164292006 ^ -1164292015), (int) ((long) 1101664712 ^ 1100620280));
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void layout(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
    }

    /**
     * Always returns false. Each call records the index on the delegate, and a second call
     * arriving sooner than the threshold after the previous one also asks the delegate to connect.
     */
    @Override
    public boolean contains(final int selectedIndex, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.delegate.setSelectedIndex(selectedIndex);
        final long elapsed = GameClient.currentTime() - this.lastTick;
        final long threshold = 0x975b17446d850618L ^ 0x975b17446d8506e2L;
        // Only a strictly shorter interval counts as a repeat; an interval equal to the threshold
        // or longer does not.
        final int order = elapsed < threshold ? -1 : elapsed == threshold ? 0 : 1;
        // selecting the entry again within the threshold activates it
        if (order < 0) {
            if (assertionsDisabled) {
                throw null;
            }
            this.delegate.connectToSelected();
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Updated after the check, so three fast calls connect twice, once on the second call and
        // once on the third.
        this.lastTick = GameClient.currentTime();
        return false;
    }

    public ChildDefinition getSource() {
        return this.source;
    }

    /**
     * Makes a MutableCallSite whose first target gathers all call arguments into an Object[] and
     * passes them, after the lookup, the site itself and the name s, to the handle from
     * bootstrapHandle1. That handle can then retarget the very site it was called through.
     * explicitCastArguments restores the exact requested type so invokeExact in decryptSite0/1
     * matches.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite((MethodType) methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle1().asCollector(Object[].class, ((MethodType) methodType).parameterCount()), (int) ((long) 1938462778 ^ 1938462778), new Object[] { lookup, mutableCallSite, s }), (MethodType) methodType));
        }
        catch (Exception ex) {
            // Any failure while wiring the target is rethrown unchecked, with the name and method
            // type appended to the message.
            throw new RuntimeException("" + " : " + s + " : " + methodType.toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String unpackBytes(final byte[] array) {
        // count tracks chars written and can end below array.length, since multi-byte sequences
        // produce one char. Hence the result uses only the first count chars.
        int count = (int) ((long) 213358669 ^ 213358669);
        final int length;
        final char[] chars = new char[length = array.length];
        int n = (int) ((long) -1953184346 ^ -1953184346);
        while (n < length) {
            int value;
            // The lead byte is masked to an unsigned value and compared against two thresholds to
            // select a one-, two- or three-byte sequence.
            if ((value = (int) ((long) -1718980774 ^ -1718980699) & array[n]) < (int) ((long) -1480519530 ^ -1480519594)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < (int) ((long) 1872749819 ^ 1872749595)) {
                // Bits taken from the lead byte are shifted up and merged with low bits from the
                // following byte; n advances past that byte.
                final char high = (char) ((char) (value & (int) ((long) -1595200849 ^ -1595200848)) << (int) ((long) 1091662060 ^ 1091662058));
                n++;
                final char combined = (char) (high | (char) (array[n] & (int) ((long) 487195522 ^ 487195581)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (n < length - (int) ((long) -608721782 ^ -608721784)) {
                final char high = (char) ((char) (value & (int) ((long) -1042840270 ^ -1042840259)) << (int) ((long) -765008303 ^ -765008291));
                n++;
                final char middle = (char) (high | (char) (array[n] & (int) ((long) 225306868 ^ 225306827)) << (int) ((long) -475937834 ^ -475937840));
                n++;
                final char combined = (char) (middle | (char) (array[n] & (int) ((long) 924080666 ^ 924080677)));
                chars[count++] = combined;
            }
            n++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 1535170346 ^ 1535170346), count);
    }

    /**
     * Matches the (Lookup, String, MethodType) -> CallSite signature of bootstrap, and is what
     * bootstrapHandle0 resolves with.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The (int, long) -> String type of every string-lookup site, and of the constant target that
     * bootstrapConstant installs.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Matches bootstrapConstant's signature; bootstrap collects the site's own arguments into the
     * trailing Object[].
     */
    private static MethodType bootstrapConstantType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    // Decrypts and caches one string; the cipher objects are kept per thread.
    private static String decryptString(int stringIndex, final long n) {
        // The caller's int is mixed with low bits of n and a constant to form the table index. The
        // same long n later becomes the DES key, so a given index only decodes correctly with its
        // matching n.
        try {
            stringIndex = (stringIndex ^ (int) (n & (0x7915161d540324b8L ^ 0x7915161d54035b47L)) ^ (int) ((long) -395154221 ^ -395179254));
            if (ChildWrapper.decryptedStrings[stringIndex] == null) {
                // A thread without an entry creates its own cipher objects and stores them under
                // its id. Later misses on that thread reuse them, and the Cipher is re-initialised
                // with a new key on every miss.
                Object[] array = (Object[]) ChildWrapper.threadArgs.get(Thread.currentThread().getId());
                if (array == null) {
                    try {
                        array = new Object[(int) ((long) 866351193 ^ 866351194)];
                        array[(int) ((long) 1205842547 ^ 1205842547)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[(int) ((long) -251456646 ^ -251456645)] = SecretKeyFactory.getInstance("DES");
                        array[(int) ((long) 1949685567 ^ 1949685565)] = new IvParameterSpec(new byte[(int) ((long) 2053742609 ^ 2053742617)]);
                        ChildWrapper.threadArgs.put(Thread.currentThread().getId(), array);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The 8-byte key buffer is filled from n: the first byte by shifting n right, each
                // later byte by shifting n left by an amount growing with i and then right again.
                final byte[] array2 = new byte[(int) ((long) 1580639015 ^ 1580639023)];
                array2[(int) ((long) 325362858 ^ 325362858)] = (byte)(n >>> (int) ((long) 896119483 ^ 896119427));
                for (int i = (int) ((long) 86129594 ^ 86129595); i < (int) ((long) -304583534 ^ -304583526); ++i) {
                    array2[i] = (byte)(n << i * (int) ((long) 725504277 ^ 725504285) >>> (int) ((long) -935628394 ^ -935628370));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                ((Cipher) array[(int) ((long) 1071640177 ^ 1071640177)]).init((int) ((long) -1716087516 ^ -1716087514), ((SecretKeyFactory) array[(int) ((long) -305768347 ^ -305768348)]).generateSecret(desKeySpec), (IvParameterSpec) array[(int) ((long) 222817197 ^ 222817199)]);
                // ISO-8859-1 maps each char of the stored string to one byte, so the ciphertext is
                // recovered unchanged before decryption and unpackBytes turn it back into text.
                // The result is cached, so each index is decoded at most once per slot.
                ChildWrapper.decryptedStrings[stringIndex] = unpackBytes(((Cipher) array[(int) ((long) -1473894620 ^ -1473894620)]).doFinal(ChildWrapper.encryptedStrings[stringIndex].getBytes("ISO-8859-1")));
            }
            return ChildWrapper.decryptedStrings[stringIndex];
        }
        catch (Throwable t) {
            // Any Throwable, including checked crypto exceptions, leaves unwrapped through
            // rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Reached only through the target set in bootstrap. array[0] and array[1] are the boxed int
     * and long the site was invoked with.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = decryptString(((Integer) array[(int) ((long) -1717247938 ^ -1717247938)]).intValue(), ((Long) array[(int) ((long) -692600343 ^ -692600344)]).longValue());
        // The new target returns the decoded String and discards both (int, long) arguments, so
        // later calls through this site never decode again.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), (int) ((long) -1878211510 ^ -1878211510), new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }

    private static String decryptSite0(final int n, final long n2) {
        // Cell 0 caches this site. A LinkageError while linking is stored in place of the site, so
        // later calls throw the same error instead of retrying.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) String; Linkage.site
            // checked this when linking.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Throws t unchanged, checked or not, because the cast to T is erased at runtime. The declared
     * RuntimeException return lets callers write throw rethrow(t) so the compiler sees the path
     * end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapHandle1() {
        // Cell 3 caches a static handle of this class with bootstrapConstant's type. Reflective
        // failures are converted to a matching LinkageError by Linkage.failure before being
        // stored.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(ChildWrapper.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(3, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodHandle bootstrapHandle0() {
        // Cell 1 caches a static handle with bootstrap's type. bootstrapHandle0 is shared by both
        // string-lookup sites, so it is resolved once.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ChildWrapper.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static String decryptSite1(final int n, final long n2) {
        // Same linking path as decryptSite0 but cached in cell 2, so each site keeps its own
        // MutableCallSite and constant target.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t2) {
            throw Linkage.pass(t2);
        }
    }

    static {
        // key must be set before anything below, since the loop's DES key is built from it.
        key = Bootstrap3.create(0x370e8257846f0242L ^ 0xfedccb043532bc4bL, 0x9084926397555cfeL ^ 0x4ce6ba6c4de7bd92L, MethodHandles.lookup().lookupClass()).scale(0xb2b0278113852151L ^ 0xb2b085b44876aa6cL);
        try {
            threadArgs = new HashMap((int)((long) -455924523 ^ -455924520));
            final long n = key ^ (0xcb3e3250dbb2495L ^ 0xcb3bdbb0ae115cdL);
            Cipher cipher;
            // This Cipher is local to the initializer and separate from the per-thread ones in
            // threadArgs.
            final Cipher instance = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n2 = (int) ((long) 1559227462 ^ 1559227460);
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] bytes = new byte[(int) ((long) -569374055 ^ -569374063)];
            bytes[(int) ((long) 1665532115 ^ 1665532115)] = (byte)(n >>> (int) ((long) 226747349 ^ 226747373));
            // Fills the key bytes from n in the same way as decryptString does.
            for (int i = (int) ((long) -1459442176 ^ -1459442175); i < (int) ((long) 886166281 ^ 886166273); ++i) {
                bytes[i] = (byte)(n << i * (int) ((long) 1421682454 ^ 1421682462) >>> (int) ((long) -2146225955 ^ -2146225947));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(n2, instance2.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[(int) ((long) -1491758838 ^ -1491758846)]));
            final String[] array = new String[(int) ((long) 762219648 ^ 762219650)];
            String s = "";
            int i = (int) ((long) 1116915194 ^ 1116915194);
            final int length = s.length();
            int n3 = (int) ((long) 1270142847 ^ 1270142799);
            int n4 = (int) ((long) -1681831597 ^ 1681831596);
            // each chunk is preceded by its length
            while (true) {
                // n4 first moves past the length char. After a chunk is read, n4 jumps by n3 to
                // the next length char; the loop ends once it reaches the end of s.
                n4++;
                final String chunk = s.substring(n4, n4 + n3);
                if (assertionsDisabled) {
                    throw null;
                }
                // Each chunk is decrypted, unpacked and interned, and the result fills the next
                // slot of array. These outputs become encryptedStrings, the per-index ciphertexts
                // that decryptString decodes later.
                final String decoded = unpackBytes(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                array[i++] = decoded;
                if ((n4 += n3) >= length) {
                    break;
                }
                n3 = s.charAt(n4);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = array;
            // Starts empty; decryptString fills each slot on first use.
            decryptedStrings = new String[(int) ((long) -1953555339 ^ -1953555337)];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Checked exceptions from the initializer leave unwrapped through rethrow and surface
            // as a failure of class initialisation.
            throw rethrow(t);
        }
    }

    // Lazily resolved call sites and method handles, one cell each.
    private static final class Linkage
    {
        /**
         * Four slots: 0 and 2 hold the two string-lookup call sites, 1 and 3 hold the two
         * bootstrap method handles.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int i, final Object value, final LinkageError error) {
            // compareAndSet from null keeps only the first stored result, so a thread that loses a
            // race to link returns the winner's cell rather than its own.
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }

        /**
         * Returns the stored value, or rethrows the stored error on each call, so one linking
         * failure keeps failing the same way.
         */
        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type among the arguments. Errors pass through as they
         * are, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (invokeWithArguments instanceof CallSite) {
                    if (((CallSite)invokeWithArguments).getTarget().type().equals(array[(int) ((long) -1556057483 ^ -1556057481)])) {
                        return invokeWithArguments;
                    }
                    throw new WrongMethodTypeException();
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle handle, final Object... array) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(handle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception is mapped to
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError ex2 = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                ex2 = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                ex2 = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                ex2 = new NoSuchFieldError(ex.getMessage());
            }
            // The cause chain keeps the underlying cause when there is one, and falls back to the
            // reflective exception itself.
            ex2.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return ex2;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<>(4);
        }
    }
}
