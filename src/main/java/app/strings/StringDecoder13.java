/*
 * Supplies the parent constructor with three strings that are stored encrypted and recovered on
 * demand. The static initializer DES-decrypts a packed string into the strings table, and decrypt
 * then decrypts a table entry a second time with a key derived from the caller's long, caching the
 * plaintext in results. Each request in constructorStrings goes through its own lazily linked call
 * site. The site's first invocation runs a bootstrap that calls decrypt and then retargets the
 * site to a constant handle, so later invocations skip decryption. Linkage holds each linked site
 * or handle, or the LinkageError from linking it, in a shared atomic array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder13 extends IndexedNameType {
	/**
	 * Class-wide base value; the other keys here are this value XORed with fixed constants.
	 */
	private static final long key = Bootstrap3.create(0xb6ceb58f9e188ee4L ^ 0xd8af9c0ff68bf122L, 0x2db4938de466e4e3L ^ 0x227dd3e0ac362d08L, MethodHandles.lookup().lookupClass()).scale(0xec1c264c6468L);
	/**
	 * Second-layer ciphertexts, one per slot, as ISO-8859-1 characters; filled by the static
	 * initializer.
	 */
	private static final String[] strings;
	/**
	 * Plaintext cache parallel to strings; a null slot has not been decrypted yet.
	 */
	private static final String[] results;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV spec, because a Cipher holds
	 * state between init and doFinal.
	 */
	private static final Map threadCache;
	// When set, the code below fails fast with a NullPointerException.
	public static boolean aborted;
	
	// Decrypts the string at the obfuscated index once and caches it.
	private static String decrypt(int i, long key) {
	    try {
	        // The real slot is recovered by XORing i with the low 15 bits of key and a fixed mask,
	        // so the same i under a different key selects a different slot.
	        int index = i ^ (int) (key & 0x7fffL) ^ 0x7ff9;
	        if (results[index] == null) {
	            Object[] contexts;
	            // Breaking out of this block skips building new cipher objects when the current
	            // thread already has some.
	            cached: {
	                try {
	                    long threadId = Thread.currentThread().getId();
	                    contexts = (Object[]) threadCache.get(threadId);
	                    if (contexts != null) {
	                        break cached;
	                    }
	                    // Slot 0 holds the cipher, slot 1 the key factory and slot 2 the IV; the
	                    // later casts rely on this layout.
	                    contexts = new Object[3];
	                    contexts[0]
	                        = Cipher.getInstance("DES/CBC/PKCS5Padding");
	                    contexts[1] = SecretKeyFactory.getInstance("DES");
	                    contexts[2] = new IvParameterSpec(new byte[(int)
	                        (661764969 ^ 661764977)]);
	                    threadCache.put(threadId, contexts);
	                } catch (Exception exc) {
	                    // Provider lookup failures surface as an unchecked exception with the
	                    // original as cause.
	                    throw new RuntimeException("", exc);
	                }
	                if (aborted) {
	                    throw null;
	                }
	            }
	            // The 8 DES key bytes are taken from the bits of key; the array starts zeroed, so
	            // ^= acts as plain assignment.
	            byte[] keyBytes = new byte[8 ^ 0];
	            keyBytes[0] ^= (byte) (key >>> (int) (-1891496992 ^ -1891496936));
	            for (int j = 1; j < 8; j++) {
	                keyBytes[j] ^= (byte) (key << j * (int)
	                    (154379679 ^ 154379671)
	                    >>> (int) (-1936271603 ^ -1936271627));
	                if (aborted) {
	                    throw null;
	                }
	            }
	            // A new secret is made on every call because the key depends on the caller's long,
	            // and re-initialising the cipher discards any state left from an earlier use on
	            // this thread.
	            DESKeySpec keySpec = new DESKeySpec(keyBytes);
	            SecretKey sk = ((SecretKeyFactory) contexts[1])
	                .generateSecret(keySpec);
	            ((Cipher) contexts[0]).init(Cipher
	                .DECRYPT_MODE, sk, (IvParameterSpec) contexts[(int)
	                (0xcd612ba0 ^ 0xcd612ba2)]);
	            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, which turns the
	            // stored text back into the raw ciphertext.
	            byte[] payload = strings[index].getBytes(StandardCharsets.ISO_8859_1);
	            // doFinal removes the PKCS5 padding, and decodeBytes turns the remaining bytes
	            // into characters.
	            results[index] = decodeBytes(((Cipher) contexts[(int)
	                (-1682877516 ^ -1682877516)]).doFinal(payload));
	        }
	        return results[index];
	    } catch (Throwable thrown) {
	        // Checked exceptions escape unwrapped through rethrow.
	        throw rethrow(thrown);
	    }
	}

	/**
	 * Each of the three strings uses its own call site with a distinct index and a key mixed with
	 * the class key. The result feeds the superclass constructor.
	 */
	private static String[] constructorStrings() {
	    long siteKey = key ^ 0xc18680b091d78366L ^ 0xc186fb220764e8f6L;
	    String[] result = new String[3];
	    result[0] = resolveString0(24274, 0xc7c622cb0b7ccd08L ^ 0xa440e0c615ad4d79L ^ siteKey);
	    result[1] = resolveString1(28441, 0xfab5a58398d39cfbL ^ 0xdc9609bd2c262d40L ^ siteKey);
	    result[2] = resolveString2(30766, 0xde1c85473e0d5118L ^ 0xf42d46af84857797L ^ siteKey);
	    return result;
	}
	
	public StringDecoder13(Block v) {
		// A static helper is needed because superclass constructor arguments are evaluated before
		// the instance exists.
		super(v, v, StringDecoder13.constructorStrings());
	}
	
	@Override
	public int score(int i) {
		return i << 2;
	}

    /**
     * Runs on the first invocation of a call site. extra holds the Integer index in its first
     * element and the Long key in its second. After decrypting, it retargets the site to a
     * constant handle that ignores the (int, long) arguments, and returns the string for this
     * first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup,
        MutableCallSite callSite, String name, Object[] extra) {
        long decryptionKey = ((Long) extra[1]).longValue();
        int stringIndex0 = ((Integer) extra[(int) (-1030506533
            ^ -1030506533)]).intValue();
        String s = decrypt(stringIndex0, decryptionKey);
        MethodHandle handle;
        handle = MethodHandles.constant(String.class, s);
        // Dropping both leading parameters keeps the handle's type at (int, long) String, matching
        // the site so setTarget accepts it.
        handle = MethodHandles.dropArguments(handle,
            (int) (-383343573 ^ -383343573),
            new Class[] { int.class, long.class });
        callSite.setTarget(handle);
        return s;
    }
    
    // Decodes one-, two- and three-byte character sequences.
    private static String decodeBytes(byte[] data) {
        int i = 0;
        char[] ret = new char[data.length];
        int j = (int) (1539184595 ^ 1539184595);
        for (; j < data.length; j++) {
            int b = 0xff & data[j];
            if (b < 0xc0) {
                ret[i++] = (char) b;
                if (aborted) {
                    throw null;
                }
            } else if (b < 0xe0) {
                char high = (char) ((char) (b & 0x1f) << 6);
                j++;
                ret[i++] = (char) (high | (char) (data[j] & 0x3f));
                if (aborted) {
                    throw null;
                }
            } else if (j < data.length - 2) {
                char high = (char) ((char) (b & 0x0f) << 12);
                j++;
                char middle = (char) (high | (char) (data[j] & 0x3f) << 6);
                j++;
                ret[i++] = (char) (middle | (char) (data[j] & 0x3f));
            }
            if (aborted) {
                throw null;
            }
        }
        // Only the first i chars are filled, so the string is cut to that length.
        return new String(ret, (int) (-536694461 ^ -536694461), i);
    }

    /**
     * Builds a mutable site of the requested type whose initial target is the constantHandle
     * handle, typed (Lookup, MutableCallSite, String, Object[]) returning Object. The lookup, the
     * site and the name are bound in front, and the call-time arguments are collected into the
     * Object[]. explicitCastArguments then adapts the result to the site's type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite snapshot;
        snapshot = new MutableCallSite(type);
	        MethodHandle handle;
	        try {
	            handle = constantHandle();
	            handle = handle.asCollector(Object[].class,
	                type.parameterCount());
	            Object[] bargs = new Object[] { lookup, snapshot, name };
	            handle = MethodHandles.insertArguments(handle,
	                (int) (0x9c2fac3 ^ 0x9c2fac3), bargs);
	            snapshot.setTarget(MethodHandles.explicitCastArguments(handle,
	                type));
	        } catch (Exception exc) {
	            // The failure message carries the site name and its type, so the failing site can
	            // be identified.
	            throw new RuntimeException(new StringBuilder("").append("")
	                .append(name).append("").append(type.toString())
	                .toString(), exc);
	        }
	    if (aborted) {
	        throw null;
	    }
	    return snapshot;
	}

	static {
	    // First layer: a cipher keyed from the class key decrypts the packed string group by
	    // group. The first group is 16 chars long. After each group, the char at the next position
	    // gives the following group's length, and position++ at the loop top then skips that
	    // length char. Each decoded string is interned and stored as a second-layer ciphertext.
	    Cipher cipher;
	    int length;
	    try {
			threadCache = new HashMap(13);
	        long derivedKey = key ^ 0xfa6f293c1c49497aL ^ 0xfa6f2178b9b33f7eL;
	        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        SecretKeyFactory keyFactory
	            = SecretKeyFactory.getInstance("DES");
	        byte[] keyBytes = new byte[(int)
	            (0x3d4cafb8 ^ 0x3d4cafb0)];
	        keyBytes[(int)
	            (0x74255ea9 ^ 0x74255ea9)]
	            |= (byte) (derivedKey >>> 56);
	        int j = (int) (0x150eb997 ^ 0x150eb996);
	        while (j < (int) (0x899b20fb ^ 0x899b20f3)) {
	            keyBytes[j]
	                |= (byte) (derivedKey << j * 8 >>> 56);
	            j++;
	            if (aborted) {
	                throw null;
	            }
	        }
	        SecretKey sk = keyFactory.generateSecret(new DESKeySpec(keyBytes));
	        cipher.init((int)
	            (0x27b4fd4c ^ 0x27b4fd4e), sk,
	            new IvParameterSpec(new byte[(int)
	                (158384641 ^ 158384649)]));
			final String names = "";
			length = names.length();
	        String[] decoded;
	        decoded = new String[3];
	        int i = (int) (0x4ec32e67 ^ 0x4ec32e67);
	        int position = -1;
	        int groupSize = 16;
	        while (true) {
	            position++;
	            String group
	                = (names.substring(position, position + groupSize));
	            if (aborted) {
	                throw null;
	            }
	            String s
	                = (decodeBytes(cipher.doFinal(group.getBytes
	                    (StandardCharsets.ISO_8859_1)))
	                    .intern());
	            if (aborted) {
	                throw null;
	            }
	            decoded[i++] = s;
	            if ((position += groupSize) >= length) {
	                break;
	            }
	            groupSize = (int) names.charAt(position);
	            if (aborted) {
	                throw null;
	            }
	        }
	        // results gets the same three slots as strings, all null until decrypt fills them.
	        strings = decoded;
			results = new String[3];
			if (aborted) {
			    throw null;
			}
	    } catch (Throwable thrown) {
	        throw rethrow(thrown);
	    }
	}

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without being
     * declared. Returning RuntimeException lets callers write throw rethrow(...) so that the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this site after the first call, or caches the LinkageError so every later call
     * fails the same way. invokeExact needs the exact (int, long) String type that stringType
     * declares.
     */
    private static String resolveString0(int index, long stringKey) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the looked-up bootstrap: a static method of this class whose type
     * bootstrapType gives.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecoder13.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as resolveString0 but on cell 2, so each string gets its own site.
     */
    private static String resolveString1(int index, long stringKey) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 3.
     */
    private static String resolveString2(int index, long stringKey) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 caches the static method of this class with the type from constantType, which is the
     * shape bootstrapSite binds to.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(StringDecoder13.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown.
    private static final class Linkage {
        /**
         * Five cells: 0, 2 and 3 hold call sites, while 1 and 4 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first stored result if threads race. The returned entry may
         * therefore be another thread's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cell that failed to link rethrows the same error on every use instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals the requested
         * type in arguments[2]. Errors pass through as they are, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. For example,
         * NoSuchMethodException becomes NoSuchMethodError, and anything unmatched becomes
         * IncompatibleClassChangeError. A LinkageError cause is returned directly; otherwise the
         * cause, or the exception itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow technique as rethrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
