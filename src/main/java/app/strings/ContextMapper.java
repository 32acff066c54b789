/*
 * Builds a Response for a slab block state from the state's variant name and two strings. Those
 * strings are kept encrypted and decrypted on demand. createEntry gets them through decryptSite0,
 * decryptSite1 and decryptSite2. Each of these links a MutableCallSite once through bootstrap, and
 * its target calls bootstrapConstant. That method decrypts the selected entry with DES/CBC under a
 * key derived from the nonce, caches the plaintext, and relinks the site to a constant so later
 * calls skip decryption. The static initializer must fill encryptedStrings first. CallSiteLinkage
 * keeps each linking outcome, so a failure is rethrown on every later call.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ContextMapper extends AbstractMapper
{
    public static boolean assertionsDisabled;
    /**
     * Ciphertexts filled once by the static initializer, indexed the same way as decryptedStrings.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache: a null entry means that index has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Base value that each use site XORs with its own constant to form the nonce it passes.
     */
    private static final long keySeed = Bootstrap3.create(0xe21f3937b91f7cccL ^ 0x35629306f4e43f1eL, 0x83de3222a43aaee9L ^ 0x405f5bd0476f332aL,
                        MethodHandles.lookup().lookupClass()).scale(0x14096ddc807b38e8L ^ 0x1409fd40c07d5bf7L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a Cipher instance,
     * which keeps state between init and doFinal, is not shared across threads.
     */
    private static final Map threadCipherCache;
    final Parent parent;

    // Decrypts the string selected by the call site's key pair, caching the result and one cipher set per thread
    private static String decryptString(final int location, final long nonce)
    {
        try
        {
            // The table index depends on both location and the low bits of nonce, so a call site
            // must pass a matching pair to reach its entry.
            final int i = location ^ (int)(nonce & (0xde3279477f97c145L ^ 0xde3279477f97bebaL)) ^ (-1659163219 ^ -1659163921);

            // Decryption runs only on the first request for an index; later requests return the
            // cached string.
            if (ContextMapper.decryptedStrings[i] == null)
            {
                final Cipher descipher;
                final SecretKeyFactory keyFactory;
                final IvParameterSpec algSpecs;

                cacheLookup:
                    {
                        try
                        {
                            final long tid = Thread.currentThread().getId();
                            final Object[] o = (Object[])ContextMapper.threadCipherCache.get(tid);

                            // This thread already has a cipher set, so it is reused instead of
                            // built again.
                            if (o != null)
                            {
                                descipher = (Cipher)o[0];
                                keyFactory = (SecretKeyFactory)o[1];
                                algSpecs = (IvParameterSpec)o[2];
                                break cacheLookup;
                            }

                            // First use on this thread: build a new set and store it under the
                            // thread id for later calls.
                            descipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                            keyFactory = SecretKeyFactory.getInstance("DES");
                            algSpecs = new IvParameterSpec(new byte[367545737 ^ 367545729]);

                            ContextMapper.threadCipherCache.put(tid, new Object[]{ descipher, keyFactory, algSpecs });
                        }
                        catch (final Exception e)
                        {
                            // Checked provider exceptions, such as an unknown algorithm, are
                            // wrapped so that callers see an unchecked exception.
                            throw new RuntimeException("", e);
                        }

                        if (ContextMapper.assertionsDisabled)
                        {
                            throw null;
                        }
                    }

                // Key bytes come only from the nonce: byte 0 from its high bits, and the loop
                // fills the rest from shifted copies. The same nonce always gives the same key.
                final byte[] keyBytes = new byte[-981112942 ^ -981112934];

                keyBytes[1578273495 ^ 1578273495] = (byte)(nonce >>> (2059292223 ^ 2059292167));

                for (int j = 1391290834 ^ 1391290835; j < (-925066371 ^ -925066379); ++j)
                {
                    keyBytes[j] = (byte)(nonce << j * (419882000 ^ 419882008) >>> (-1771915847 ^ -1771915903));

                    if (ContextMapper.assertionsDisabled)
                    {
                        throw null;
                    }
                }

                // DESKeySpec reads the first eight bytes of the array as the key.
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key = keyFactory.generateSecret(keySpec);

                descipher.init(-1895045036 ^ -1895045034, key, algSpecs);

                // ISO-8859-1 maps each char in the range 0–255 to a single byte, so the stored
                // string turns back into the raw ciphertext bytes.
                final byte[] bytes = ContextMapper.encryptedStrings[i].getBytes("ISO-8859-1");

                ContextMapper.decryptedStrings[i] = decodeBytes(descipher.doFinal(bytes));
            }

            return ContextMapper.decryptedStrings[i];
        }
        catch (final Throwable t)
        {
            // Any failure, checked or not, is rethrown unchanged and without wrapping.
            throw sneakyThrow(t);
        }
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char)
    private static String decodeBytes(final byte[] bytes)
    {
        // count is the number of chars produced. The char array is sized to the byte count because
        // each byte yields at most one char.
        int count = -2083602077 ^ -2083602077;
        final int length;
        final char[] chars = new char[length = bytes.length];
        int k = -1064552954 ^ -1064552954;

        while (k < length)
        {
            final int j;

            // Single-byte form: the masked byte is the char itself.
            if ((j = (450763532 ^ 450763763) & bytes[k]) < (-2140483404 ^ -2140483468))
            {
                chars[count++] = (char)j;

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (j < (295199309 ^ 295199405))
            {
                // Two-byte form: the lead byte supplies the high bits and the next byte the low
                // bits, so k advances once here and again at the loop end.
                final char high = (char)((char)(j & (452709783 ^ 452709768)) << (1710570331 ^ 1710570333));
                ++k;
                final char c = (char)(high | (char)(bytes[k] & (-1865024814 ^ -1865024787)));
                chars[count++] = c;

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (k < length - (1357789837 ^ 1357789839))
            {
                final char high = (char)((char)(j & (1614680535 ^ 1614680536)) << (-2042308604 ^ -2042308600));
                ++k;
                final char middle = (char)(high | (char)(bytes[k] & (1557772410 ^ 1557772357)) << (1599923199 ^ 1599923193));
                ++k;
                final char c = (char)(middle | (char)(bytes[k] & (-187230434 ^ -187230431)));
                chars[count++] = c;
            }

            ++k;

            if (ContextMapper.assertionsDisabled)
            {
                throw null;
            }
        }

        // Only the filled prefix is used. For example, five bytes holding one two-byte char give
        // count 4, and the last array slot is ignored.
        return new String(chars, -51728564 ^ -51728564, count);
    }

    // Resolves the string for a call site and relinks the site to a constant returning it
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args)
    {
        // The site collects its (int, long) call arguments into args, so element 0 is the location
        // and element 1 is the nonce.
        final int location = ((Integer)args[1302930403 ^ 1302930403]).intValue();
        final long nonce = ((Long)args[617485631 ^ 617485630]).longValue();
        final String value = decryptString(location, nonce);
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        // A constant handle takes no parameters, so dropArguments adds ignored int and long
        // parameters to match the site's (int, long)String type.
        final Class[] dropped = new Class[-148313422 ^ -148313424];

        dropped[1819869240 ^ 1819869240] = Integer.TYPE;
        dropped[-1053998977 ^ -1053998978] = Long.TYPE;

        // After relinking, later calls through this site return the cached value directly and
        // never reach this method again.
        site.setTarget(MethodHandles.dropArguments(handle, -1405387899 ^ -1405387899, dropped));

        // The first call still needs its result, so the value is returned here as well as being
        // bound into the new target.
        return value;
    }

    ContextMapper(final Parent fontRenderer)
    {
        super();
        this.parent = fontRenderer;
    }

    @Override
    protected Response createEntry(final Table table)
    {
        // Each method XORs keySeed with its own constant; every site then folds in a further
        // constant of its own before the call.
        final long nonce = ContextMapper.keySeed ^ (0xd97316e494b9a22dL ^ 0xd97300e0f89d8850L);
        // The copy is mutable and keeps property order, so VARIANT can be removed while its enum
        // constant is read.
        final LinkedHashMap properties = Maps.newLinkedHashMap(table.toMap());
        final String variantName = StoneSlab2Block.VARIANT.nameOfConstant((Enum)properties.remove(StoneSlab2Block.VARIANT));

        String headerSite;

        resolved:
            {
                try
                {
                    // SEAMLESS is removed from the copy, but its value is still read from the
                    // original table on the next line.
                    properties.remove(StoneSlab2Block.SEAMLESS);

                    // A true SEAMLESS value selects the string from site 0; otherwise site 1
                    // supplies the header string.
                    if ((Boolean)table.getValue(StoneSlab2Block.SEAMLESS))
                    {
                        headerSite = decryptSite0(668933818 ^ 668942090, 0x6ab51bb3ae2b0c0L ^ 0x49495746d942af4eL ^ nonce);

                        if (ContextMapper.assertionsDisabled)
                        {
                            throw null;
                        }

                        break resolved;
                    }
                }
                catch (final PayloadException ex)
                {
                    throw unwrap(ex);
                }

                headerSite = decryptSite1(1088788188 ^ 1088808727, 0xe24657e17a5d973fL ^ 0x944f417c34b6d8cbL ^ nonce);
            }

        final String tableSite = decryptSite2(-1949117126 ^ -1949132832, 0x180a6d57dbf87bb5L ^ 0x7634645306030753L ^ nonce);

        // The first Response value is the variant name followed by the site 2 string; the second
        // is the header chosen above.
        return new Response(variantName + tableSite, headerSite);
    }

    /**
     * Returns its argument unchanged, so throw unwrap(ex) simply rethrows the same exception.
     */
    private static PayloadException unwrap(final PayloadException ca)
    {
        return ca;
    }

    // Call site bootstrap: collects the call arguments and forwards them to bootstrapConstant
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type)
    {
        final MutableCallSite site = new MutableCallSite(type);

        try
        {
            // asCollector packs all call arguments into one Object[], matching bootstrapConstant's
            // last parameter.
            final MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[1382473722 ^ 1382473721];

            leading[1714343045 ^ 1714343045] = lookup;
            leading[-1407759784 ^ -1407759783] = site;
            leading[-2006643810 ^ -2006643812] = name;

            // The lookup, site and name are bound as leading arguments. explicitCastArguments then
            // adapts the Object return and boxed arguments to the site's exact type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -1837942210 ^ -1837942210, leading), type));
        }
        catch (final Exception e)
        {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }

        if (ContextMapper.assertionsDisabled)
        {
            throw null;
        }

        return site;
    }

    /**
     * The cast to T is erased, so the compiler treats this as unchecked and any Throwable escapes
     * as is. The return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T
    {
        throw (T)t;
    }

    /**
     * Links slot 0 on first use and reuses it afterwards. A LinkageError is kept in the slot, so
     * every later call fails the same way.
     */
    private static String decryptSite0(final int methodId, final long nonce)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.createCallSite(bootstrapHandle(), lookup, "", decryptType()), null);
            }
            catch (final LinkageError error)
            {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try
        {
            // invokeExact requires the (int, long)String signature exactly, so the String cast and
            // the argument types must stay in step with decryptType.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(methodId, nonce);
        }
        catch (final Throwable error2)
        {
            throw CallSiteLinkage.passThrough(error2);
        }
    }

    /**
     * Resolves a static method of this class with bootstrap's signature and caches it in slot 1. A
     * reflective failure is converted to a LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                final Class<?> definingClass = ContextMapper.class;
                final String sym = "";
                final MethodType type = bootstrapType();
                linkage = CallSiteLinkage.keep(1, lookup.findStatic(definingClass, sym, type), null);
            }
            catch (final ReflectiveOperationException error)
            {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(error));
            }
            catch (final LinkageError error2)
            {
                linkage = CallSiteLinkage.keep(1, null, error2);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Must match bootstrap's parameters exactly or findStatic fails: Lookup, String, MethodType
     * returning CallSite.
     */
    private static MethodType bootstrapType()
    {
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Shared by the three decrypt sites. createCallSite checks that the built site's target has
     * this type.
     */
    private static MethodType decryptType()
    {
        final Class<?>[] array = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Same scheme as decryptSite0, but cached in slot 2.
     */
    private static String decryptSite1(final int methodId, final long nonce)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.createCallSite(bootstrapHandle(), lookup, "", decryptType()), null);
            }
            catch (final LinkageError error)
            {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(methodId, nonce);
        }
        catch (final Throwable error2)
        {
            throw CallSiteLinkage.passThrough(error2);
        }
    }

    /**
     * Same scheme as decryptSite0, but cached in slot 3.
     */
    private static String decryptSite2(final int methodId, final long nonce)
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.createCallSite(bootstrapHandle(), lookup, "", decryptType()), null);
            }
            catch (final LinkageError error)
            {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try
        {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(methodId, nonce);
        }
        catch (final Throwable error2)
        {
            throw CallSiteLinkage.passThrough(error2);
        }
    }

    /**
     * Caches in slot 4 the handle to bootstrapConstant, which bootstrap uses when it builds each
     * call site's target.
     */
    private static MethodHandle bootstrapConstantHandle()
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                final Class<?> definingClass = ContextMapper.class;
                final String sym = "";
                final MethodType type = bootstrapConstantType();
                linkage = CallSiteLinkage.keep(4, lookup.findStatic(definingClass, sym, type), null);
            }
            catch (final ReflectiveOperationException error)
            {
                linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.toLinkageError(error));
            }
            catch (final LinkageError error2)
            {
                linkage = CallSiteLinkage.keep(4, null, error2);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Must match bootstrapConstant's parameters: Lookup, MutableCallSite, String, Object[]
     * returning Object.
     */
    private static MethodType bootstrapConstantType()
    {
        final Class<?>[] array = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, array);
    }

    static
    {
        try
        {
            // The per-thread cache must exist before any decryptString call.
            threadCipherCache = new HashMap(-750236723 ^ -750236736);

            // Same key derivation as decryptString, but with this initializer's own nonce
            // constant.
            final long nonce = ContextMapper.keySeed ^ (0x8a31929f1515630L ^ 0x8a339210b5f2c91L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 240859739 ^ 240859737;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[1448206957 ^ 1448206949];

            keyBytes[112166711 ^ 112166711] = (byte)(nonce >>> (1208083138 ^ 1208083194));

            for (int i = 1139413085 ^ 1139413084; i < (-309317795 ^ -309317803); ++i)
            {
                keyBytes[i] = (byte)(nonce << i * (-783058342 ^ -783058350) >>> (-632902660 ^ -632902716));

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }
            }

            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey key = keyFactory.generateSecret(keySpec);

            cipher.init(mode, key, new IvParameterSpec(new byte[-1203428375 ^ -1203428383]));

            final String[] output = new String[2017145363 ^ 2017145360];
            int count = 1044323248 ^ 1044323248;
            final String input = "";
            final int length = input.length();
            // Only the first chunk's length comes from a constant; each later length is read from
            // the char before its chunk.
            int chunkLength = 2074695030 ^ 2074695014;
            int offset = -1893908397 ^ 1893908396;

            // Each chunk after the first is prefixed by a char holding its length
            while (true)
            {
                // The pre-increment steps past the length char, so the substring starts at the
                // chunk's first char.
                ++offset;
                final String chunk = input.substring(offset, offset + chunkLength);
                final int sentinel = -1745998267 ^ 1745998266;

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }

                // Each chunk is a separate ciphertext, so doFinal is called once per chunk and the
                // cipher resets between calls.
                final String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }

                output[count++] = decoded;

                // Stops once the offset reaches the end of the input; otherwise the char at the
                // offset gives the next chunk's length.
                if ((offset += chunkLength) >= length)
                {
                    break;
                }

                chunkLength = input.charAt(offset);

                if (ContextMapper.assertionsDisabled)
                {
                    throw null;
                }
            }

            encryptedStrings = output;
            // Starts all null so that decryptString decrypts each entry only when it is first
            // requested.
            decryptedStrings = new String[-1348821558 ^ -1348821559];

            if (ContextMapper.assertionsDisabled)
            {
                throw null;
            }
        }
        catch (final Throwable t)
        {
            // Any failure here is rethrown and makes class initialization fail.
            throw sneakyThrow(t);
        }
    }

    // Caches the outcome of linking each call site, including a linkage failure
    private static final class CallSiteLinkage
    {
        /**
         * Five slots: 0, 2 and 3 hold the decrypt call sites, and 1 and 4 hold the two bootstrap
         * method handles.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when threads race, the first stored
         * result wins and every caller returns that same one.
         */
        static CallSiteLinkage keep(final int n, final Object value, final LinkageError error)
        {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(n);
        }

        /**
         * A cached failure is rethrown on each access instead of retrying the link.
         */
        Object get()
        {
            if (this.error != null)
            {
                throw this.error;
            }
            return this.value;
        }

        static CallSite createCallSite(final MethodHandle bootstrap, final Object... array)
        {
            try
            {
                final Object value = bootstrap.invokeWithArguments(array);
                if (value instanceof CallSite)
                {
                    // array holds (lookup, name, type), so array[2] is the requested type. A site
                    // with any other target type is rejected.
                    if (((CallSite)value).getTarget().type().equals(array[2]))
                    {
                        return (CallSite)value;
                    }
                    throw new WrongMethodTypeException();
                }
                else
                {
                    throw new ClassCastException();
                }
            }
            catch (final Error error2)
            {
                // Errors pass through unchanged; any other throwable from the bootstrap is wrapped
                // in BootstrapMethodError.
                throw error2;
            }
            catch (final Throwable error)
            {
                throw new BootstrapMethodError(error);
            }
        }

        static Object createConstant(final MethodHandle bootstrap, final Object... array)
        {
            try
            {
                // The bootstrap must take at least two parameters, with a Lookup first.
                if (bootstrap.type().parameterCount() < 2 || !bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class))
                {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity of the class in array[2] converts it to that
                // type, or fails if it does not fit.
                return MethodHandles.identity((Class)array[2]).invoke(bootstrap.invokeWithArguments(array));
            }
            catch (final Error error2)
            {
                throw error2;
            }
            catch (final Throwable error)
            {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Turns a reflective exception into the matching linkage error. If the cause is already a
         * LinkageError, that cause is returned. Otherwise the error type follows the exception
         * type: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
         * that exception, and unlisted types become IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException ex)
        {
            if (ex.getCause() instanceof LinkageError)
            {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, used for failures from invoking a linked site.
         */
        static <T extends Throwable> RuntimeException passThrough(final Throwable t) throws T
        {
            throw (T)t;
        }

        static
        {
            // Length 5 covers slots 0 to 4 used above.
            cells = new AtomicReferenceArray<CallSiteLinkage>(5);
        }
    }
}
