/*
 * Builds a Response from two strings that are stored encrypted and decrypted with DES in CBC mode
 * on first use. At class load the static block derives a 64-bit key through Bootstrap3, decrypts
 * length-prefixed chunks of a packed string into encryptedStrings and allocates the decoded cache.
 * createEntry reaches decryptString through decryptLinked0 and decryptLinked1. Each lazily gets a
 * MutableCallSite from bootstrapCallSite, whose first target is bootstrapConstant, which decrypts
 * once and then rebinds the site to a constant. CallSiteLinkage keeps each handle, or its linkage
 * failure, in one of four atomic slots so later calls reuse it.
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

class StringTableLoader extends AbstractMapper {
    /**
     * Plaintext cache indexed like encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decoded;
    final app.strings.Parent owner;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so threads do not
     * share one Cipher between init and doFinal.
     */
    private static final java.util.Map cipherCache;

    /**
     * Filled by the static block with the output of the first decryption pass; decryptString
     * decrypts each entry again with a key taken from its caller.
     */
    private static final String[] encryptedStrings;
    /**
     * Set once at class load; mixed with constants to form the static block's DES key and the long
     * arguments passed in createEntry.
     */
    private static final long key;

    // decodes the bytes as a UTF-8-like sequence of one, two or three byte chars
    private static String toJavaString(final byte[] array) {
        // n counts the chars written, which can be fewer than the bytes because a multi-byte
        // sequence becomes one char; only the first n chars go into the result.
        int n = 0;
        final char[] chars = new char[array.length];
        for (int i = 0, length = array.length; i < length; ++i) {
            final int n2 = 0xFF & array[i];
            // Bytes below 0xC0, including the continuation range 0x80 to 0xBF, are taken as one
            // char each.
            if (n2 < 192) {
                chars[n++] = (char)n2;
            }
            else if (n2 < 224) {
                // Two-byte example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char c = (char)(n2 & 0x1F);
                c <<= 6;
                c |= (char)(array[++i] & 0x3F);
                chars[n++] = c;
            }
            else if (i < length - 2) {
                // Three-byte example: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C =
                // 0x20AC.
                char c2 = (char)(n2 & 0xF);
                c2 <<= 12;
                c2 |= (char)((array[++i] & 0x3F) << 6);
                c2 |= (char)(array[++i] & 0x3F);
                chars[n++] = c2;
            }
        }
        return new String(chars, 0, n);
    }

    @Override
    protected Response createEntry(final Table blockState) {
        // Each decryptLinked call gets an int selector and a long built from this key;
        // decryptString turns that pair into a table index and a DES key.
        final long key = StringTableLoader.key ^ (0xd3a5139c1f101c3L ^ 0xd3a33418759a0e0L);
        return new Response(decryptLinked0(-1529914901 ^ -1529908564, 0x51fc7d606204eda4L ^ 0x5b5c8c1f5b246b79L ^ key),
                decryptLinked1(2028290207 ^ 2028299594, 0x3325f4ae93f9daa2L ^ 0x2808a80876b52ecL ^ key));
    }

    // decrypts the table entry selected by n with a DES key taken from n2, caching the result
    private static String decryptString(final int n, long n2) {
        try {
            // The index depends on n and the low 15 bits of n2; it must fall inside the two-entry
            // tables, or the array access throws and rethrow passes the exception on.
            final int index = n ^ (int)(n2 & 0x7FFF) ^ 5350;
            // A cache hit returns the stored plaintext without any cipher work.
            if (StringTableLoader.decoded[index] != null) {
                return StringTableLoader.decoded[index];
            }
            Object[] array;
            try {
                // Cipher objects are kept per thread id, so each thread reuses its own instances
                // across calls.
                final long n3 = Thread.currentThread().getId();
                array = (Object[])StringTableLoader.cipherCache.get(n3);
                if (array == null) {
                    StringTableLoader.cipherCache.put(n3, array = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) });
                }
            }
            catch (final Exception ex) {
                // Failure to create the cipher objects is wrapped in an unchecked exception.
                throw new RuntimeException("", ex);
            }
            // The key bytes are n2 in big-endian order; for example, n2 = 0x0102030405060708 gives
            // bytes 01 through 08.
            final byte[] array2 = new byte[8];
            array2[0] = (byte)(n2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                array2[i] = (byte)(n2 << i * 8 >>> 56);
            }
            final DESKeySpec obj = new DESKeySpec(array2);
            ((Cipher)array[0]).init(2, ((SecretKeyFactory)array[1]).generateSecret(obj), (IvParameterSpec)array[2]);
            // ISO-8859-1 maps each char 0 to 255 back to exactly one byte, restoring the raw
            // ciphertext.
            final byte[] bytes = app.strings.StringTableLoader.encryptedStrings[index].getBytes("ISO-8859-1");
            // The plaintext is stored before returning, so later calls with the same index hit the
            // cache.
            StringTableLoader.decoded[index] = toJavaString(((Cipher)array[0]).doFinal(bytes));
            return StringTableLoader.decoded[index];
        }
        catch (final Throwable t) {
            // rethrow throws the original throwable unchanged, whether checked or not, without
            // wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * array holds the int and long passed at the call site. The first call decrypts, then rebinds
     * the site to a constant that ignores both arguments, so later invocations return the same
     * string without decrypting.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String s2 = decryptString((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, s2), 0, (Class<?>[])new Class[] { Integer.TYPE, Long.TYPE }));
        return s2;
    }

    /**
     * The site's first target is constantBootstrapHandle with lookup, site and name bound in front
     * and the call's arguments collected into an Object[]. explicitCastArguments adapts the boxing
     * back to the requested type.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments((MethodHandle)constantBootstrapHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), type));
        }
        catch (final Exception ex) {
            // The name and type go into the message so a failed link can be traced.
            throw new RuntimeException("" + s + "" + type.toString(), ex);
        }
        return mutableCallSite;
    }

    /**
     * The generic throws clause lets a checked throwable escape undeclared; the RuntimeException
     * return type lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Slot 0 holds this call site. On the first call it is built through site(), and a
     * LinkageError is stored in its place so every later call throws that same error.
     */
    private static String decryptLinked0(final int n, final long n2) {
        app.strings.StringTableLoader.CallSiteLinkage callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(0, app.strings.StringTableLoader.CallSiteLinkage.site(bootstrapHandle(), new Object[] { MethodHandles.lookup(), "", decryptType() }), null);
            }
            catch (LinkageError throwable) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(0, null, throwable);
            }
        }
        try {
            // invokeExact needs the static type (int, long) String exactly, which the primitive
            // arguments and the String cast provide.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (final Throwable t) {
            throw app.strings.StringTableLoader.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle for a static method of bootstrapType. A
     * ReflectiveOperationException is turned into a LinkageError by failure, so it is stored and
     * rethrown like a linkage failure.
     */
    private static MethodHandle bootstrapHandle() {
        app.strings.StringTableLoader.CallSiteLinkage callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(1, (MethodHandle)MethodHandles.lookup().findStatic(app.strings.StringTableLoader.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(1, null, app.strings.StringTableLoader.CallSiteLinkage.failure(error));
            }
            catch (LinkageError throwable2) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(1, null, throwable2);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    /**
     * Matches bootstrapCallSite's parameters and return type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * site() checks the linked target's type against this (int, long) String type.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Same path as decryptLinked0 but in slot 2, so this call site keeps its own cached constant.
     */
    private static String decryptLinked1(final int n, final long n2) {
        app.strings.StringTableLoader.CallSiteLinkage callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(2, app.strings.StringTableLoader.CallSiteLinkage.site(bootstrapHandle(), new Object[] { MethodHandles.lookup(), "", decryptType() }), null);
            }
            catch (LinkageError throwable) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(2, null, throwable);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (final Throwable t) {
            throw app.strings.StringTableLoader.CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 3 caches the handle for a static method of constantBootstrapType, with the same failure
     * handling as bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        app.strings.StringTableLoader.CallSiteLinkage callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(3, (MethodHandle)MethodHandles.lookup().findStatic(app.strings.StringTableLoader.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(3, null, app.strings.StringTableLoader.CallSiteLinkage.failure(error));
            }
            catch (LinkageError throwable2) {
                callSiteLinkage = app.strings.StringTableLoader.CallSiteLinkage.keep(3, null, throwable2);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    /**
     * Matches bootstrapConstant's parameters and return type.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    StringTableLoader(final app.strings.Parent owner) {
        this.owner = owner;
    }

    static {
        // The key is set first because the DES key below is derived from it.
        key = Bootstrap3.create(0xf3835d018aac2a81L ^ 0x355fd70a49ebbe62L, 0x81dc9f56b5cfd0dL ^ 0x55c8c483380b160aL, MethodHandles.lookup().lookupClass()).scale(0x4a977d44f5498f7eL ^ 0x4a978e371deefbd5L);
        try {
            cipherCache = new HashMap(13);
            final long key = StringTableLoader.key ^ (0xfb7295a9af4bb824L ^ 0xfb72f70f68ae4863L);
            final int n2 = 2;
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // Same big-endian key byte layout as in decryptString; mode 2 decrypts, with a zero
            // IV.
            array[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key << i * 8 >>> 56);
            }
            instance.init(n2, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            int n4 = 0;
            final String o = "";
            final int length = o.length();
            final String[] array2 = new String[2];
            // each chunk is followed by the length of the next one
            int endIndex = 24;
            int n6 = -1;
            while (true) {
                ++n6;
                final String substring = o.substring(n6, n6 + endIndex);
                final int n7 = -1;
                // Interning makes equal entries share one String instance.
                final String entry = toJavaString(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                // array2 has two slots, so the packed data must hold at most two chunks.
                array2[n4++] = entry;
                if ((n6 += endIndex) >= length) {
                    break;
                }
                endIndex = o.charAt(n6);
            }
            encryptedStrings = array2;
            // decoded has the same length as encryptedStrings, so one index addresses both.
            decoded = new String[2];
        }
        catch (final Throwable t) {
            // A throwable from class initialisation reaches the JVM, which wraps anything that is
            // not an Error in ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, for one slot.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            // Four slots: 0 and 2 hold call sites, 1 and 3 hold bootstrap method handles.
            cells = new AtomicReferenceArray<CallSiteLinkage>(4);
        }
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet stores a value only in an empty slot. If another thread stored first, that
         * thread's entry is returned, so every caller sees the same value or error.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            StringTableLoader.CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return StringTableLoader.CallSiteLinkage.cells.get(n);
        }
        
        /**
         * A stored error is thrown again on every access instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap handle with the arguments; the result must be a CallSite whose target
         * type equals arguments[2], the requested type. Errors pass through, and any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle target, final Object... arguments) {
            try {
                final Object invokeWithArguments = target.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (final Error it) {
                throw it;
            }
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Accepts only handles with at least two parameters whose first is a Lookup; the result
         * goes through an identity handle of the class args[2], which casts it to that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (final Error it) {
                throw it;
            }
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Prefers a LinkageError cause as it is. Otherwise it maps the exception to the matching
         * error, defaulting to IncompatibleClassChangeError, and sets the cause to the original
         * cause or to the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Throws t unchanged even if it is checked; declared to return a value so callers can
         * write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
