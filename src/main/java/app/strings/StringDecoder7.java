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

/**
 * Decrypts a small table of DES-encrypted strings when they are first needed and supplies them to
 * the Attribute constructor and putExtra through lazily linked call sites. The static initializer
 * derives a DES key from the class-wide key, decrypts length-prefixed chunks into the encrypted
 * table and sizes the cache to match. site0, site1 and site2 each build one MutableCallSite
 * through handle1 and store it in a Linkage cell, then invoke its target with an index and key.
 * bootstrapConstant decrypts through decryptString24 and rebinds its site to a constant handle, so
 * repeated calls skip decryption.
 */
public class StringDecoder7 extends Attribute {
    /**
     * Keyed by thread id, so each thread gets its own Cipher; a Cipher keeps state between init
     * and doFinal and cannot be shared mid-use.
     */
    private static final Map threadCiphers;
    private static final String[] encrypted;
    /**
     * Base key for the class; the static table key and the constructor's site keys are both XORed
     * from it.
     */
    private static final long key = Bootstrap3.forClass(0x52905129705F436EL, 0x3ADFE0CA69814167L, MethodHandles.lookup().lookupClass()).derive(0xDB44CE4D4049L);
    /**
     * Parallel to encrypted: a slot stays null until its string is decrypted once, then serves
     * every later lookup.
     */
    private static final String[] cache;

    // Decrypts the string in the given slot once and caches the result.
    private static String decryptString24(final int index, final long key) {
        try {
            // Both cache and encrypted have three slots, so the index and key must combine to 0, 1
            // or 2; any other result throws ArrayIndexOutOfBoundsException, which rethrow passes
            // on unchanged.
            final int cacheIndex = index ^ (int)(key & 0x7FFFL) ^ 3631;
            if (StringDecoder7.cache[cacheIndex] == null) {
                Object[] value;
                try {
                    final long id = Thread.currentThread().getId();
                    value = (Object[]) StringDecoder7.threadCiphers.get(id);
                    if (value == null) {
                        // Slot layout is fixed: 0 is the Cipher, 1 the DES key factory, 2 an
                        // all-zero IV; the casts below rely on this order.
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        StringDecoder7.threadCiphers.put(id, value);
                    }
                }
                catch (Exception ex2) {
                    // Wraps the checked exceptions that getInstance can throw for an unavailable
                    // algorithm.
                    throw new RuntimeException("", ex2);
                }
                final Cipher cipher = (Cipher)value[0];
                final SecretKeyFactory factory = (SecretKeyFactory)value[1];
                final IvParameterSpec spec = (IvParameterSpec)value[2];
                final byte[] keyData = new byte[8];
                // Splits the long into 8 big-endian bytes; for example key 0x0102030405060708
                // gives bytes 01, 02, ..., 08, since each shift moves byte i to the top before >>>
                // 56.
                keyData[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyData[i] = (byte)(key << 8 * i >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyData);
                final SecretKey secretKey = factory.generateSecret(desKeySpec);
                // Mode 2 is Cipher.DECRYPT_MODE; the key is rebuilt on each call because the
                // caller supplies it.
                cipher.init(2, secretKey, spec);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the stored string
                // turns back into the raw ciphertext bytes.
                final byte[] bytes = StringDecoder7.encrypted[cacheIndex].getBytes("ISO-8859-1");
                StringDecoder7.cache[cacheIndex] = unpackChars(cipher.doFinal(bytes));
            }
            return StringDecoder7.cache[cacheIndex];
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable, including checked ones, without wrapping it.
            throw rethrow(thrown);
        }
    }

    static {
        try {
            threadCiphers = new HashMap(13);
            // The table key differs from the per-call keys given to decryptString24 by this fixed
            // XOR.
            final long staticKey = StringDecoder7.key ^ 0x1EE55B32CDB8L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int keyMode = 2; final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyData = new byte[8];
            keyData[0] = (byte)(staticKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte)(staticKey << 8 * i >>> 56);
            }
            final DESKeySpec desKeySpec = new DESKeySpec(keyData);
            final SecretKey secretKey = factory.generateSecret(desKeySpec);
            cipher.init(keyMode, secretKey, new IvParameterSpec(new byte[8]));
            // The loop below reads chunks from this packed string and decrypts each one into a
            // slot of array.
            final String packed = "".intern();
            final String[] array = new String[3];
            int count = 0;
            int length = "".length();
            int chunkLength = 24;
            int offset = -1;
            // Each chunk is prefixed by its length character, except the first.
            while (true) {
                // offset starts at -1, so the first chunk covers chars 0 to 23 and offset ends at
                // 24; the char at 24 holds the next length L, and ++offset skips it, so the next
                // chunk covers chars 25 to 24+L.
                final String chunk = packed.substring(++offset, offset + chunkLength);
                final String decoded = unpackChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // array has three slots, so the packed string may hold at most three chunks.
                array[count++] = decoded;
                offset += chunkLength;
                // Stops once the end of the packed data is reached; otherwise the char at offset
                // is read as the next chunk's length.
                if (offset >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encrypted = array;
            // Created empty, so each string is decrypted only on first use.
            cache = new String[3];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes bytes in a UTF-8-like form: a byte below 192 becomes one char, a lead byte from 192
     * to 223 takes 5 bits plus 6 from the next byte, and a higher lead byte takes 4 bits plus 6
     * and 6 from the next two bytes. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. A
     * three-byte lead with fewer than two bytes after it is dropped, and count tracks how many
     * chars were actually written.
     */
    private static String unpackChars(final byte[] array) {
        int count = 0; final char[] chars = new char[array.length];
        final int start = 0;
        for (int i = start; i < chars.length; ++i) {
            final int ch = 255 & array[i];
            if (ch < 192) {
                chars[count++] = (char)ch;
            }
            else if (ch < 224) {
                final char c1 = (char)(ch & 0x1F);
                final char c2 = (char)(c1 << 6);
                chars[count++] = (char)(c2 | (char)(array[++i] & 0x3F));
            }
            else if (i < chars.length - 2) {
                final char c3 = (char)(ch & 0xF);
                final char c4 = (char)(c3 << 12);

                final char c5 = (char)(array[++i] & 0x3F);
                final char c6 = (char)(c5 << 6);
                chars[count++] = (char)(c4 | c6 | (char)(array[++i] & 0x3F));
            }
        }
        // Only the first count chars are used, because multi-byte sequences produce fewer chars
        // than bytes.
        return new String(chars, 0, count);
    }
	
	public StringDecoder7(LivingEntity first, LivingEntity second) {
		// The super argument is a string decrypted through site0; its key is built from the same
		// XOR with key that gives siteKey below.
		super(site0(12883, 0x6681428F4D1F2981L ^ 0x692388F7E5B170FAL ^ key ^ 0x58150ED380EDL));
		final long siteKey = key ^ 0x58150ED380EDL;
		// When Flags.current() is 0, first's alive state is recorded and first is then replaced by
		// second before the next check.
		if (Flags.current()==0) {
			if (first != null) {
				putExtra(site1(490, 0xF5383CDF46517541L ^ 0xC6F000408B271F82L ^ siteKey), String.valueOf(first.isEntityAlive()));
			}
			first = second;
		}
		if (first != null) {
			putExtra(site2(17957, 0xA664D1F85B470415L ^ 0x989576982636A91AL ^ siteKey), String.valueOf(second.isEntityAlive()));
		}
	}
	
	/**
	 * args[0] and args[1] are the int index and long key passed to the call site. After the first
	 * call the site's target becomes a constant handle that ignores both arguments, so later calls
	 * return the cached string directly.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
		final int l = (int) args[0];
		final long key = (long) args[1];
		final String ret = decryptString24(l,key);
		MethodHandle mh = MethodHandles.constant(String.class, ret);
		mh = MethodHandles.dropArguments(mh, 0, int.class, long.class);
		site.setTarget(mh);
		return ret;
	}
    
    /**
     * Returns a MutableCallSite whose first target gathers the call's arguments into an Object[]
     * and hands them to handle0's method, together with the lookup, the site itself and the name.
     */
    private static CallSite bootstrap16(final MethodHandles.Lookup caller, final String invokedName, final MethodType invokedType) {
        final MutableCallSite site = new MutableCallSite(invokedType);
        try {
            MethodHandle mh = null;
            mh = handle0().asCollector(Object[].class, invokedType.parameterCount());
            final Object[] leading = {caller, site, invokedName};
            mh = MethodHandles.insertArguments(mh, 0, leading);
            // setTarget requires the new handle to have the site's exact type, so the Object-typed
            // adapter is cast to invokedType here.
            mh = MethodHandles.explicitCastArguments(mh, invokedType);
            site.setTarget(mh);
        }	
        catch (Exception error) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(invokedName).append("").append(invokedType.toString()).toString(),error);
        }
        return site;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without a throws clause; the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily resolved method handles and call sites, one cell each.
    private static final class Linkage {
        /**
         * Exactly one of value and error is meaningful: get either returns value or throws error.
         */
        final Object value;
        final LinkageError error;
        /**
         * Five slots: 0 for handle0, 1 for site0, 2 for handle1, 3 for site1, 4 for site2.
         */
        static final AtomicReferenceArray cells;
        /**
         * Runs a bootstrap handle and accepts only a CallSite whose target type equals
         * entryArgs[2]. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError.
         */
        private static Object site(final MethodHandle mpair, final Object... entryArgs) {
            try {
                final Object made = mpair.invokeWithArguments(entryArgs);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(entryArgs[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with a Lookup first parameter and at least two parameters, then
         * casts its result to the class in entryArgs[2] through an identity handle.
         */
        private static Object constant(final MethodHandle mpair, final Object... entryArgs) {
            try {
                if (mpair.type().parameterCount() < 2 || mpair.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)entryArgs[2]).invoke(mpair.invokeWithArguments(entryArgs));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError: an existing LinkageError cause
         * is returned as is, otherwise the error type follows the exception type, with
         * IncompatibleClassChangeError as the default.
         */
        private static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                err = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(cause.getMessage());
            }
            err.initCause(cause.getCause() == null ? cause : cause.getCause());
            return err;
        }

        private static Linkage keep(final int pos, final Object value, final LinkageError error) {
            // compareAndSet lets only the first writer fill the slot; every thread then reads back
            // the stored Linkage, so racing threads share one result.
            Linkage.cells.compareAndSet(pos, null, new Linkage(value, error));
            return (Linkage)Linkage.cells.get(pos);
        }

        /**
         * A stored failure is thrown again on each call rather than retried.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        private static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }

        private Linkage(final Object entryPoint, final LinkageError error) {
            this.value = entryPoint;
            this.error = error;
        }

        static {
            cells = new AtomicReferenceArray(5);
        }
    }


    /**
     * Looks the handle up once with type0; success or failure is stored in cell 0 and reused
     * afterwards.
     */
    private static MethodHandle handle0() {
        Linkage link0 = (Linkage)Linkage.cells.get(0);
        if (link0 == null) {
            Linkage linkage = null;
            try {
                linkage = Linkage.keep(0, MethodHandles.lookup().findStatic(StringDecoder7.class, "",type0()), null);
            }
            catch (ReflectiveOperationException badF) {
                linkage = Linkage.keep(0, null, Linkage.failure(badF));
            }
            catch (LinkageError bad2) {
                linkage = Linkage.keep(0, null, bad2);
            }
            link0 = linkage;
        }
        return (MethodHandle)link0.get();
    }
    /**
     * Matches the parameter and return types of bootstrapConstant.
     */
    private static MethodType type0(){
        final Class<?>[] paramType = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, paramType);
    }
    /**
     * Links the call site in cell 1 on first use, then calls its target with the index and key.
     */
    private static String site0(int index, long siteKey) {
        Linkage fromStack = (Linkage) Linkage.cells.get(1);
        if (fromStack == null) {
            Linkage result = null;
            try {
                MethodHandle loader = handle1();
                result = Linkage.keep(1,(Object) Linkage.site(loader, MethodHandles.lookup(), "", type2()),null);
            }
            catch (LinkageError e) {
                result = Linkage.keep(1, null, e);
            }
            fromStack = result;
        }
        try {
            // invokeExact needs the exact (int, long) String type, which type2 provides and
            // Linkage.site checks.
            return (String) ((CallSite) fromStack.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
    /**
     * Shared by all three siteN methods; the lookup result or its failure is stored in cell 2.
     */
    private static MethodHandle handle1() {
        Linkage fromStack = (Linkage) Linkage.cells.get(2);
        if (fromStack == null) {
            Linkage result = null;
            try {
                final MethodHandle loader = MethodHandles.lookup().findStatic(StringDecoder7.class, "", type1());
                result = Linkage.keep(2, loader, null);
            }
            catch (ReflectiveOperationException e) {
                result = Linkage.keep(2, null, Linkage.failure(e));
            }
            catch (LinkageError e2) {
                result = Linkage.keep(2, null, e2);
            }
            fromStack = result;
        }
        return (MethodHandle) fromStack.get();
    }
    /**
     * Matches the parameter and return types of bootstrap16.
     */
    private static MethodType type1() {
        Class<?>[] type = {MethodHandles.Lookup.class, String.class,MethodType.class};
        return MethodType.methodType(CallSite.class, type);
    }
    private static MethodType type2() {
        Class<?>[] type = {int.class, long.class};
        return MethodType.methodType(String.class, type);
    }
    
    /**
     * Same linking and call pattern as site0, but with its own call site in cell 3.
     */
    private static String site1(int index, long siteKey) {
        Linkage fromStack = (Linkage) Linkage.cells.get(3);
        if (fromStack == null) {
            Linkage result = null;
            try {
                MethodHandle loader = handle1();
                result = Linkage.keep(3,(Object) Linkage.site(loader, MethodHandles.lookup(), "", type2()),null);
            }
            catch (LinkageError e) {
                result = Linkage.keep(3, null, e);
            }
            fromStack = result;
        }
        try {
            return (String) ((CallSite) fromStack.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Same linking and call pattern as site0, but with its own call site in cell 4.
     */
    private static String site2(int index, long siteKey) {
        Linkage fromStack = (Linkage) Linkage.cells.get(4);
        if (fromStack == null) {
            Linkage result = null;
            try {
                MethodHandle loader = handle1();
                result = Linkage.keep(4,(Object) Linkage.site(loader, MethodHandles.lookup(), "", type2()),null);
            }
            catch (LinkageError e) {
                result = Linkage.keep(4, null, e);
            }
            fromStack = result;
        }
        try {
            return (String) ((CallSite) fromStack.get()).getTarget().invokeExact(index, siteKey);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }
	
	/**
	 * Returns its argument unchanged.
	 */
	private static PayloadException passThrough(PayloadException e){
		return e;
	}
}
