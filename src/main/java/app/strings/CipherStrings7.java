/*
 * Returns the three texts of this label from a table of DES-encrypted strings, which the static
 * block decrypts once with a key derived from seed7. Each text method goes through its own
 * MutableCallSite, linked on first use through bootstrap. The first call decrypts one entry in
 * decryptAt, using a key made from the long argument, and then pins the site to a constant. Linked
 * sites, handles and link failures are cached in LinkageCell slots, and decryptAt relies on the
 * static block having filled both tables.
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

final class CipherStrings7 extends LabelInfo {

    /**
     * When this flag is true, each check that reads it throws a NullPointerException through throw
     * null.
     */
    public static boolean assertionsDisabled;
    /**
     * Computed once at class load by Bootstrap3 and mixed into the static key and into the long
     * that each text method passes.
     */
    private static final long seed7 = Bootstrap3.create(0x739119a6dfa87cbbL ^ 0x414719c10e85040eL, 0xb03f5338a2215df3L ^ 0xf7ac72251b06df31L, MethodHandles.lookup().lookupClass()).scale(0x5107964e28679332L ^ 0x510739ed20425379L);
    /**
     * Holds the chunks after the first decryption in the static block; decryptAt decrypts an entry
     * a second time.
     */
    private static final String[] encryptedStrings;
    /**
     * Filled lazily by decryptAt, one slot per index; a filled slot is returned without decrypting
     * again.
     */
    private static final String[] decryptedStrings;
    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map threadCiphers = new HashMap(13);
    CipherStrings7(String string, float f, float f2) {
        super(string, f, f2);
    }

    @Override
    public String formatAlternate() {
        // Each text method hands its own int, and a long mixed with seed7, to its call site;
        // decryptAt turns the pair into a table index and a key.
        return formatAlternateSite(19570, 0xf06fef6937a44b61L ^ 0xc1e4df85f38b2d09L ^ (seed7 ^ (0x5cefe886ccb64175L ^ 0x5cefac103f76a991L)));
    }

    @Override
    public String toLabel() {
        return toLabelSite(19120, 0x78ec6e117f4e9f8dL ^ 0x3de592f774618e43L ^ (seed7 ^ (0x1de42b03f6c42d9aL ^ 0x1de43eb739a2b419L)));
    }

    @Override
    public String formatText() {
        return formatTextSite(31656, 0x8d428896f4a1e313L ^ 0xc74bc085e727a3d1L ^ (seed7 ^ (0xb0e73dee8251db34L ^ 0xb0e7359fb772a2a2L)));
    }
    private static String formatAlternateSite(final int n, final long n2) {
        // Slot 0 caches this method's linked call site. Slots 3 and 4 serve the other two methods,
        // and slots 1 and 2 hold the handles used to link them.
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                // Linking runs the bootstrap handle with this class's lookup and the (int, long)
                // to String type. A LinkageError is stored in the slot instead, so every later
                // call rethrows it without linking again.
                linkageCell = LinkageCell.keep(0, LinkageCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // pass rethrows any throwable unchanged, checked ones included, without wrapping it.
            throw LinkageCell.pass(t);
        }
    }
    private static String toLabelSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    private static String formatTextSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    static {
        try {
            // Any failure here, such as a missing DES provider, escapes through rethrow and makes
            // class initialization fail.
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final long n = seed7 ^ (0xf67a49d1dd0ccb80L ^ 0xf67a7ecb1a761a50L);
            // DES key: the eight bytes of the seed, most significant first
            final byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                // n << i*8 moves byte i to the top and >>> 56 brings it down, so
                // 0x0102030405060708 yields the bytes 01 through 08.
                array[i] = (byte)(n << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final String[] array2 = new String[3];
            int n2 = 0;
            final String s = "";
            int j = "".length();
            int digit = 32;
            int n3 = -1;
            // Each chunk is prefixed by its length, except the first one
            while (true) {
                ++n3;
                // The first chunk is 32 chars long. After each chunk, the char at the new offset
                // gives the next chunk's length, and ++n3 steps past that char: a chunk at 0..31,
                // its length char at 32, the next chunk from 33.
                final String substring = s.substring(n3, n3 + digit);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 turns each char into one byte, so only chars up to 255 keep their
                // value. The decrypted bytes are read by decodeModifiedUtf and interned.
                final String intern = decodeModifiedUtf(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                array2[n2++] = intern;
                if ((n3 += digit) >= j) {
                    break;
                }
                digit = s.charAt(n3);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = array2;
            decryptedStrings = new String[3];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable, checked or
        // not, leaves unwrapped.
        throw (T)t;
    }
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        // The site starts with bindConstant as its target. asCollector packs the site's int and
        // long into an Object[], and the lookup, site and name are bound in front.
        // explicitCastArguments then boxes the primitives and casts the Object result to String.
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle collector = bindConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = mutableCallSite;
            array[2] = s;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, "".length(), array), methodType));
        }
        catch (Exception cause) {
            // A failure to build the target is wrapped, with the name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), cause);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    private static MethodType bootstrapType() {
        final Class[] array = new Class[3];
        array["".length()] = MethodHandles.Lookup.class;
        array[" ".length()] = String.class;
        array[2] = MethodType.class;
        // The shape of bootstrap: (Lookup, String, MethodType) returning CallSite; bootstrapHandle
        // looks up a static method of this class with it.
        return MethodType.methodType(CallSite.class, array);
    }
    private static MethodType decryptType() {
        final Class[] array = new Class[2];
        array[0] = int.class;
        array[1] = long.class;
        return MethodType.methodType(String.class, array);
    }
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                // Resolved once into slot 1. failure turns a reflective error into the matching
                // LinkageError, which is cached, so later calls rethrow it from get.
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CipherStrings7.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(cause));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    private static MethodType bindConstantType() {
        final Class[] array = new Class[4];
        array["".length()] = MethodHandles.Lookup.class;
        array[" ".length()] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }
    private static MethodHandle bindConstantHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, MethodHandles.lookup().findStatic(CipherStrings7.class, "", bindConstantType()), null);
            }
            catch (ReflectiveOperationException cause) {
                linkageCell = LinkageCell.keep(2, null, LinkageCell.failure(cause));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    // Resolves the string once, then pins the call site to a constant handle
    private static Object bindConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // The collected array holds the boxed int and then the boxed long, in the order the site
        // was called with them.
        final String s2 = decryptAt((Integer)array["".length()], (Long)array[" ".length()]);
        final MethodHandle constant = MethodHandles.constant(String.class, s2);
        final Class[] array2 = new Class[2];
        array2["".length()] = Integer.TYPE;
        array2[" ".length()] = Long.TYPE;
        // dropArguments makes the constant accept and ignore the int and long, so the new target
        // keeps the site's type. Later calls return s2 without decrypting, whatever arguments they
        // pass.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, array2));
        return s2;
    }
    private static String decodeModifiedUtf(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        for (int i = 0; i < length; ++i) {
            final int n2 = array[i] & 0xFF;
            // Bytes below 0xC0 become one char each. Leads from 0xC0 to 0xDF take one follower: C3
            // A9 gives 0x03<<6 | 0x29 = 0xE9.
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (n2 < 0xE0) {
                array2[n++] = (char)((char)(n2 & 0x1F) << 6 | (char)(array[++i] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // A three-byte lead takes its two followers, so E2 82 AC gives 0x2000 | 0x80 |
                // 0x2C = 0x20AC. A lead in the last two bytes is dropped.
                array2[n++] = (char)((char)(n2 & 0x0F) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the n chars written are kept, since multi-byte sequences make the output shorter
        // than the input.
        return new String(array2, "".length(), n);
    }
    private static String decryptAt(final int n, final long n2) {
        try {
            // Only the low 15 bits of the long enter the index, and the result has to land in 0..2
            // for the three-slot tables.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 26658;
            if (CipherStrings7.decryptedStrings[n3] == null) {
                Object[] array;
                cached: {
                    try {
                        final Long n4 = Thread.currentThread().getId();
                        // Created on a thread's first miss and reused after that. A Cipher holds
                        // state between init and doFinal, so threads do not share one.
                        array = (Object[])CipherStrings7.threadCiphers.get(n4);
                        if (array != null) {
                            break cached;
                        }
                        array = new Object[3];
                        array["".length()] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[" ".length()] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        CipherStrings7.threadCiphers.put(n4, array);
                    }
                    catch (final Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // DES key: the eight bytes of the given long, most significant first
                final byte[] array2 = new byte[8];
                array2["".length()] = (byte)(n2 >>> 56);
                for (int i = 1; i < array2.length; ++i) {
                    array2[i] = (byte)(n2 << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The cipher is initialised again on every miss, since the key comes from this
                // call's long.
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey generateSecret = ((SecretKeyFactory)array[" ".length()]).generateSecret(desKeySpec);
                ((Cipher)array["".length()]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)array[2]);
                final byte[] bytes = CipherStrings7.encryptedStrings[n3].getBytes("ISO-8859-1");
                CipherStrings7.decryptedStrings[n3] = decodeModifiedUtf(((Cipher)array[0]).doFinal(bytes));
            }
            return CipherStrings7.decryptedStrings[n3];
        }
        catch (Throwable t) {
            // Any failure, including a bad key or bad padding, is rethrown unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from trying to link it; get returns the one
     * or throws the other.
     */
    private static final class LinkageCell
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<LinkageCell> cells;

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static LinkageCell keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet fills only an empty slot, so when two threads link at once the first
            // cell wins and both return it.
            LinkageCell.cells.compareAndSet(n, null, new LinkageCell(o, linkageError));
            return LinkageCell.cells.get(n);
        }

        static Object linkSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type. Errors pass through, and other throwables become a BootstrapMethodError.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle that takes at least two arguments with a Lookup first. Its
                // result goes through identity of the class in array[2], which casts it to that
                // type.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType("".length()) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static <T extends Throwable>
        RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is. Otherwise the exception's kind picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError for any other kind, and the original cause is kept.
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

        LinkageCell(final Object o, final LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }

        static {
            // Five slots: three call sites and two bootstrap handles.
            cells = new AtomicReferenceArray(5);
        }
    }
}
