/*
 * Base class for a named property of a fixed type: equality and hashing use the name and the type,
 * and toString labels the name, type and values with strings looked up at run time. The static
 * initializer derives a DES key from the class key and fills a three-slot string table. Each
 * decryptSite method links a call site once through bootstrapMethod and bootstrap and stores it in
 * a CallSiteLinker cell. The first call on a site runs bootstrapSetTarget, which calls decrypt and
 * then rebinds the site to a constant, so later calls skip decryption.
 */
package app.strings;

import com.google.common.base.Objects;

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

/**
 * Base for a named property of a fixed type; equality and hashing use the name and the type.
 */
public abstract class EncryptedIdentity<T extends Comparable<T>> implements Property2<T>, StateProperty<T> {
    /**
     * When set to true, every guarded check of the form "if (assertionsDisabled) throw null"
     * throws a NullPointerException at that point.
     */
    public static boolean assertionsDisabled;
    private final String name;
    /**
     * Three-entry table that the static initializer fills; decrypt reads an entry from it and
     * passes it through DES a second time.
     */
    private static final String[] encryptedStrings;
    /**
     * Results of decrypt, one slot per table entry; a null slot means that entry has not been
     * computed yet.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple, so
     * each thread reuses its own instances.
     */
    private static final Map cipherCache;
    private final Class type;
    /**
     * Computed once during class initialisation from Bootstrap3 and this class; every seed below
     * is XORed with it.
     */
    private static final long key = Bootstrap3.create(0xced72160aaad8e2cL ^ 0xdcf823ed0f197ea2L,
            0xb1006cc5abb61681L ^ 0x39ef8763bdc935adL, MethodHandles.lookup().lookupClass())
            .scale(0x5a64733c4642c5f5L ^ 0x5a64280573c92f6aL);

    // Decrypts the string table with a DES key derived from the class key.
    static {
        try {
            cipherCache = new HashMap<Long, Object[]>(13);
            final long seed = key ^ (0x7a52893d291fe7f2L ^ 0x7a52adccf6f3905bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the seed into eight big-endian bytes, so byte i holds bits 63-8i down to
            // 56-8i; for example, seed 0x0102030405060708 gives the bytes 01 through 08.
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)((seed << (i * 8)) >>> 56);
                if (assertionsDisabled)
                    throw null;
            }
            final SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            final IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            final String[] strings = new String[3];
            int iterator = 0;
            final String payload = "";
            final int payloadSize = payload.length();
            // The first chunk is always 16 characters long; each later length comes from the
            // character that follows the previous chunk.
            int offset = 16;
            int index = -1;
            // Each chunk is followed by the length of the next one.
            while (true) {
                // Moves past the length character that was read at the end of the previous
                // iteration; on the first pass this turns -1 into 0.
                index++;
                final String word = payload.substring(index, index + offset);
                if (assertionsDisabled)
                    throw null;
                // ISO-8859-1 maps each char to one byte, so the cipher sees exactly the chunk's
                // code units as bytes before decodeChars turns the plaintext back into chars.
                final String decoded = decodeChars(cipher.doFinal(word.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled)
                    throw null;
                strings[iterator++] = decoded;
                // Ends the loop once the read position reaches the payload end; otherwise the
                // character at that position gives the next chunk's length.
                if ((index += offset) >= payloadSize)
                    break;
                offset = payload.charAt(index);
                if (assertionsDisabled)
                    throw null;
            }
            encryptedStrings = strings;
            decryptedCache = new String[3];
            if (assertionsDisabled)
                throw null;
        } catch (final Throwable throwable) {
            // Lets any failure escape the initializer unchanged, including checked exceptions,
            // because rethrow does not wrap it.
            throw rethrow(throwable);
        }
    }

    /**
     * Creates a mutable call site whose first target routes every call into bootstrapSetTarget,
     * with the lookup, the site itself and the method name bound in front of the call's own
     * arguments.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String methodName, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // The collector packs the site's parameters, an int and a long for decryptType, into
            // one Object[], so bootstrapSetTarget receives them as a boxed Integer and Long.
            final MethodHandle setTargetMethod = setTargetMethod().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = callSite;
            arguments[2] = methodName;
            // explicitCastArguments adapts the handle, which takes Object arguments and returns
            // Object, to the site's exact type, for example (int,long)String, by boxing the
            // arguments and casting the result.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(setTargetMethod, 0, arguments), methodType));
        } catch (final Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(methodName).append("")
                    .append(methodType.toString()).toString(), e);
        }
        if (assertionsDisabled)
            throw null;
        return callSite;
    }

    /**
     * Runs on the first call through a site: it decrypts the value, then replaces the site target
     * with a handle that ignores its int and long arguments and returns that value.
     */
    private static Object bootstrapSetTarget(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String methodName, final Object[] arguments) {
        final String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] paramTypes = new Class[2];
        paramTypes[0] = int.class;
        paramTypes[1] = long.class;
        // dropArguments gives the constant handle the (int,long)String shape, which must match the
        // site type, or setTarget throws WrongMethodTypeException.
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, paramTypes));
        return value;
    }

    private static MethodHandle setTargetMethod() {
        // Cell 4 holds the lookup result for bootstrapSetTarget's handle; if several threads race,
        // keep stores only the first outcome.
        CallSiteLinker cs = CallSiteLinker.cells.get(4);
        if (cs == null)
            try {
                cs = CallSiteLinker.keep(4, MethodHandles.lookup().findStatic(EncryptedIdentity.class, "", setTargetType()), null);
            } catch (final ReflectiveOperationException e) {
                cs = CallSiteLinker.keep(4, null, CallSiteLinker.failure(e));
            } catch (final LinkageError e) {
                cs = CallSiteLinker.keep(4, null, e);
            }
        final MethodHandle mh = (MethodHandle)cs.get();
        return mh;
    }

    private static MethodType setTargetType() {
        final Class<?>[] paramClasses = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, paramClasses);
    }

    /**
     * Holds the outcome of a lazy lookup, either a value or a LinkageError, so that a failed
     * lookup throws the same error again on every later get.
     */
    private static final class CallSiteLinker {
        final Object value;
        final java.lang.LinkageError error;

        CallSiteLinker(final Object value, final java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(final int index, final Object value, final java.lang.LinkageError error) {
            // compareAndSet from null means the first stored outcome wins; the method returns
            // whatever the cell holds afterwards, which may be another thread's result.
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Cell slots: 0, 2 and 3 hold the call sites of decryptSite0, 1 and 2; 1 holds the
         * bootstrap handle; 4 holds the set-target handle.
         */
        final static AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);

        /**
         * Calls the bootstrap handle with lookup, name and type, then checks that the result is a
         * CallSite whose target type equals the requested type in objects[2].
         */
        static Object site(final MethodHandle setTargetMethod, final Object... objects) {
            try {
                final Object invokeWithArguments = setTargetMethod.invokeWithArguments(objects);
                if (!(invokeWithArguments instanceof CallSite))
                    throw new ClassCastException();
                if (!(((CallSite)invokeWithArguments).getTarget().type().equals(objects[2])))
                    throw new WrongMethodTypeException();
                return invokeWithArguments;
            } catch (final java.lang.Error e) {
                throw e;
            } catch (final Throwable e$) {
                throw new java.lang.BootstrapMethodError(e$);
            }
        }

        static Object constant(final MethodHandle constantMh, final Object... bsmParams) {
            try {
                // Accepts only a handle with at least two parameters whose first parameter is a
                // Lookup; the identity handle on bsmParams[2] then casts the result to that class.
                if (constantMh.type().parameterCount() < 2 || constantMh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) bsmParams[2]).invoke(constantMh.invokeWithArguments(bsmParams));
            } catch (final java.lang.Error e) {
                throw e;
            } catch (final Throwable e$) {
                throw new java.lang.BootstrapMethodError(e$);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, for example
         * NoSuchMethodException to NoSuchMethodError; a LinkageError cause is returned as it is.
         */
        static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException e) {
            if (e.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError)e.getCause();
            java.lang.LinkageError t = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException)
                t = new java.lang.IllegalAccessError(e.getMessage());
            if (e instanceof java.lang.NoSuchMethodException)
                t = new java.lang.NoSuchMethodError(e.getMessage());
            if (e instanceof java.lang.NoSuchFieldException)
                t = new java.lang.NoSuchFieldError(e.getMessage());
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        /**
         * Because of type erasure the cast has no effect at run time, so any throwable, checked or
         * not, is thrown without being declared; the return type lets callers write "throw
         * pass(e)".
         */
        static <T extends Throwable>RuntimeException pass(final Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

    private static MethodType decryptType() {
        final Class<?>[] paramClasses = {int.class, long.class};
        return MethodType.methodType(String.class, paramClasses);
    }

    private static <T extends Throwable>RuntimeException rethrow(final Throwable e) throws T {
        throw (T)e;
    }

    /**
     * Cell 1 caches the handle that site() calls to create each decryptSite call site.
     */
    private static MethodHandle bootstrapMethod() {
        CallSiteLinker cs = CallSiteLinker.cells.get(1);
        if (cs == null)
            try {
                cs = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(EncryptedIdentity.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                cs = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (final LinkageError e) {
                cs = CallSiteLinker.keep(1, null, e);
            }
        final MethodHandle mh = (MethodHandle)cs.get();
        return mh;
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Links the call site in cell 0 on first use; a LinkageError from linking is stored so that
     * every later call throws it again.
     */
    private static String decryptSite0(final int decodeIndex, final long seed) {
        CallSiteLinker cs = CallSiteLinker.cells.get(0);
        if (cs == null)
            try {
                cs = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                cs = CallSiteLinker.keep(0, null, e);
            }
        try {
            // invokeExact requires the exact signature (int,long)String, which the casts to int,
            // long and String supply.
            return (String)((CallSite)cs.get()).getTarget().invokeExact(decodeIndex, seed);
        } catch (final Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    /**
     * Same as decryptSite0 but backed by cell 2, so its call site caches its own string.
     */
    private static String decryptSite1(final int decodeIndex, final long seed) {
        CallSiteLinker cs = CallSiteLinker.cells.get(2);
        if (cs == null)
            try {
                cs = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                cs = CallSiteLinker.keep(2, null, e);
            }
        try {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(decodeIndex, seed);
        } catch (final Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    /**
     * Same as decryptSite0 but backed by cell 3.
     */
    private static String decryptSite2(final int decodeIndex, final long seed) {
        CallSiteLinker cs = CallSiteLinker.cells.get(3);
        if (cs == null)
            try {
                cs = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (final LinkageError e) {
                cs = CallSiteLinker.keep(3, null, e);
            }
        try {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(decodeIndex, seed);
        } catch (final Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    // Decrypts the table entry selected by id and seed, caching the result and one cipher set per thread.
    private static String decrypt(final int id, final long seed) {
        try {
            // Combines id with the masked low bits of seed and a fixed value; the result must fall
            // in 0 to 2, or the table access throws and rethrow passes the exception on.
            final int decodeIndex = id ^ (int)(seed & (0xaf7c0fd57916f0b0L ^ 0xaf7c0fd579168f4fL)) ^ (2016781284 ^ 2016801967);
            // Only the first request for an entry decrypts it; later requests return the cached
            // string.
            if (decryptedCache[decodeIndex] == null) {
                Object[] cipherThree = null;
                cached: {
                    try {
                        // Looks up the cipher triple by the current thread's id; a thread without
                        // one gets a new triple, which is then stored.
                        final Long threadId = Thread.currentThread().getId();
                        cipherThree = (Object[])cipherCache.get(threadId);
                        if (cipherThree != null)
                            break cached;
                        cipherThree = new Object[3];
                        cipherThree[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherThree[1] = SecretKeyFactory.getInstance("DES");
                        cipherThree[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherThree);
                    } catch (final Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled)
                        throw null;
                }
                // The key comes from seed, not from the class key, so the same table slot decrypts
                // differently for different seeds.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte)((seed << (i * 8)) >>> 56);
                    if (assertionsDisabled)
                        throw null;
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherThree[1]).generateSecret(desKeySpec);
                ((Cipher)cipherThree[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherThree[2]);
                // Returns the decoded string from decodeChars.
                final byte[] bytes = encryptedStrings[decodeIndex].getBytes("ISO-8859-1");
                decryptedCache[decodeIndex] = decodeChars(((Cipher)cipherThree[0]).doFinal(bytes));
            }
            return decryptedCache[decodeIndex];
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class getType() {
        return type;
    }

    @Override
    public boolean equals(final Object o) {
        // The Flags value picks the path: only the zero path runs the identity, class, type and
        // name checks.
        final int flag = Flags.current();
        Object other = this;
        // The identity shortcut returns true without reading any fields.
        if (flag == 0) {
            if (this == o) {
                if (assertionsDisabled)
                    throw null;
                return true;
            }
            other = o;
        }
        // On the zero path this is the usual null check on o; on any other path other stays as
        // this and is never null.
        if (other == null) {
            return false;
        }
        Object candidate = getClass();
        if (flag == 0) {
            if (assertionsDisabled)
                throw null;
            // Requires exactly the same runtime class, so two different subclasses with equal name
            // and type are never equal.
            if (candidate != o.getClass()) {
                return false;
            }
            if (assertionsDisabled)
                throw null;
            candidate = o;
            if (assertionsDisabled)
                throw null;
        }
        // With a non-zero flag the class object itself reaches this cast and fails.
        final EncryptedIdentity that = (EncryptedIdentity)candidate;
        // Type is compared first; name is compared only when the types are equal.
        boolean equal = type.equals(that.type);
        if (flag == 0) {
            if (!equal) {
                return false;
            }
            if (assertionsDisabled)
                throw null;
            equal = name.equals(that.name);
            if (assertionsDisabled)
                throw null;
            if (!equal) {
                return false;
            }
            if (assertionsDisabled)
                throw null;
            equal = true;
        }
        if (assertionsDisabled)
            throw null;
        return equal;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects get equal hashes;
        // for example, type hash 7 and name hash 3 give 31*7+3 = 220.
        return 31 * type.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        final long localKey = key ^ (0x8047743b7bff7a78L ^ 0x8047438214813554L);
        // Each label comes from its own decryptSite, so each string is decrypted once and then
        // returned as a constant by its call site.
        return Objects.toStringHelper(this).add(decryptSite2(-1110763463 ^ -1110745757, 0x1858209eef84dc65L ^ 0x1065a1dd2af75a0dL ^ localKey), name).add(decryptSite1(1248418682 ^ 1248417160, 0xf799786b87b8d7fbL ^ 0x914d6a4cb7731a38L ^ localKey), type).add(decryptSite0(-1662980885 ^ -1663008027, 0xfd9b6d68d531ab41L ^ 0x9be946f3fca2067cL ^ localKey), getValues()).toString();
    }

    /**
     * No null check: a null name or type makes hashCode throw.
     */
    protected EncryptedIdentity(final String name, final Class type) {
        this.type = type;
        this.name = name;
    }

    // Decodes a modified UTF-8 style byte sequence into a string.
    private static String decodeChars(final byte[] bytes) {
        int offset = 0;
        final char[] chars = new char[bytes.length];
        for (int i = 0; i < chars.length; i++) {
            // Masking with 0xff turns a signed byte into 0 to 255 before the range tests.
            final int c = bytes[i] & 0xff;
            // Values below 192, including 0x80 to 0xBF, become one char each without change.
            if (c < 192) {
                chars[offset++] = (char)c;
                if (assertionsDisabled)
                    throw null;
            } else if (c < 224) {
                // Two-byte form: 0xC3 0xA9 gives (3<<6)|0x29 = 233.
                final char c2 = (char)((char)(c & 0x1f) << 6);
                ++i;
                final char c3 = (char)(c2 | (char)(bytes[i] & 0x3f));
                chars[offset++] = c3;
                if (assertionsDisabled)
                    throw null;
            } else if (i < chars.length - 2) {
                // Three-byte form, used only when two more bytes follow: 0xE2 0x82 0xAC gives
                // (2<<12)|(2<<6)|0x2C = 8364. A lead byte of 224 or above with fewer than two
                // bytes after it is dropped.
                final char c4 = (char)((char)(c & 0x0f) << 12);
                ++i;
                final char c5 = (char)(c4 | (char)(bytes[i] & 0x3f) << 6);
                ++i;
                final char c6 = (char)(c5 | (char)(bytes[i] & 0x3f));
                chars[offset++] = c6;
            }
            if (assertionsDisabled)
                throw null;
        }
        // offset counts the chars written, which can be fewer than the byte count, so only that
        // prefix of the array is used.
        return new String(chars, 0, offset);
    }
}
