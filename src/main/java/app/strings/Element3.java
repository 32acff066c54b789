/*
 * Element3 is a tree node whose label serves as its tag, with deep copying through copy() and
 * getValue() and equality by label plus the superclass check. toString joins the label, children
 * and attributes with three text fragments, each fetched through its own lazily linked
 * MutableCallSite. The first call on a site runs bootstrapConstant, which decrypts the fragment
 * with DES in decrypt and rebinds the site to a constant, so each fragment is decrypted only once.
 * Linked handles and sites are kept in the five CallSiteLinkage cells, and plaintexts are cached
 * in decodedStrings. The static initializer must finish first, because decrypt relies on key4 and
 * encodedStrings.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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
 * A piece of chat text that stands for the entities that its selector matches; the names are put in
 * when the message is sent.
 */
public class Element3 extends TreeNode implements ChatMessage2 {
    
    
    
    /**
     * Returned as the tag and compared in equals, so it must not be null for equals to work.
     */
    private final String label;

    public Element3(String label) {
        this.label = label;
    }

    public String getLabel3() {
        return label;
    }


    // Resolves the string once and rebinds the call site to a constant handle.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String str, Object[] args) {
        // args holds the site's two call arguments, the int index and the long key, gathered into
        // an Object[] by the asCollector step in bootstrap.
        String d2 = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle mHandleCons = MethodHandles.constant(String.class, d2);
        // The constant handle ignores the (int, long) arguments, so later calls skip decryption;
        // dropArguments keeps the site's type (int, long)String, which setTarget requires.
        callSite.setTarget(MethodHandles.dropArguments(mHandleCons, 0, (Class<?>[]) new Class[]{Integer.TYPE, Long.TYPE}));
        // Only this first call returns the value directly; later calls are answered by the new
        // target.
        return d2;
    }

    @Override
    public Node getValue() {
        // Returns a deep copy, which copy() relies on for each child.
        return copy();
    }

    // Per-thread cipher, key factory and IV, keyed by thread id.
    private static final Map<Long, Object[]> PC_CACHE = new HashMap<>(13);

    private static String decrypt(int index, long randNum) {
        try {
            // Mixes the low 15 bits of randNum and a fixed mask into the index; the result must
            // fall in 0..2, the length of both string arrays.
            int index2 = index ^ ((int) (randNum & 0x7fff)) ^ (-1176294359 ^ -1176297977);
            // Each slot is decrypted once, and later calls return the cached plaintext.
            if (decodedStrings[index2] == null) {
                Object[] decryptEnvValues = null;
                try {
                    long id = Thread.currentThread().getId();
                    Object[] decryptEnvValues2 = (Object[]) PC_CACHE.get(id);
                    decryptEnvValues = decryptEnvValues2;
                    Cipher decryptCipher;
                    if (decryptEnvValues2 == null) {
                        decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

                        SecretKeyFactory decryptKeyFactory = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec ivSpec2 = new IvParameterSpec(new byte[8]);
                        decryptEnvValues = new Object[]{decryptCipher, decryptKeyFactory, ivSpec2};
                        PC_CACHE.put(id, decryptEnvValues);
                    }
                } catch (Exception e) {
                    // Turns a missing algorithm or provider into an unchecked exception.
                    throw new RuntimeException("", e);
                }
            Cipher decryptCipher2 = (Cipher) decryptEnvValues[0];
            SecretKeyFactory decryptKeyFactory2 = (SecretKeyFactory) decryptEnvValues[1];
            IvParameterSpec ivSpec3 = (IvParameterSpec) decryptEnvValues[2];
                // Splits randNum into 8 big-endian key bytes: byte i is (randNum << 8i) >>> 56, so
                // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (randNum >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) ((randNum << (i * 8)) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = decryptKeyFactory2.generateSecret(keySpec);
                // Mode 2 is Cipher.DECRYPT_MODE; the key changes per call, so init runs every
                // time.
                decryptCipher2.init(0x2, key, ivSpec3);
                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored chars come
                // back as the raw cipher bytes.
                byte[] bytes = encodedStrings[index2].getBytes("ISO-8859-1");
                decodedStrings[index2] = decodeModifiedUtf8(decryptCipher2.doFinal(bytes));
            }

            return decodedStrings[index2];
        } catch (Throwable th) {
            // Rethrows the original Throwable unchanged, without wrapping it.
            throw rethrow(th);
        }
    }

    /**
     * Builds a tree that shares no nodes with this one: the attributes are copied, and each child
     * is copied through getValue.
     */
    public Element3 copy() {
        Element3 other = new Element3(label);
        other.setAttributes(getAttributes().copy());
        for (Node child : getChildren()) {
            other.addChild(child.getValue());
        }
        return other;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check comes first; after that, both the label and the superclass comparison
        // must match.
        return this == obj
                || obj instanceof Element3
                && label.equals(((Element3) obj).label)
                && super.equals(obj);
    }

    @Override
    public String getTag() {
        return label;
    }

    @Override
    public String toString() {
        // key is derived from key4; each second argument below XORs it back in, so decrypt
        // receives a key that depends on key4.
        long key = key4 ^ (0x86cdb00e589082f6L ^ 0x86cdd271c8c161aaL);
        // Yields fragment0 + label + ' + fragment1 + children + fragment2 + attributes + }.
        return decryptSite0(1128399742 ^ 1128399169, 0xdf96bc3b3010664eL ^ 0xfcc7f9f8b2e90d1eL ^ key)
                + label
                + '\''
                + decryptSite1(626697138 ^ 626703495, 0x788923f44f5fc9f5L ^ 0x4872122684993facL ^ key)
                + children
                + decryptSite2(1079637111 ^ 1079625134, 0xc23965d6b0dc18e3L ^ 0xc6bc7f15defdc054L ^ key)
                + getAttributes()
                + '}';
    }

    /**
     * Cipher text for each slot, itself produced by decrypting the packed table in the static
     * initializer.
     */
    private final static String[] encodedStrings;

     
    /**
     * Plaintext cache filled lazily by decrypt, one slot per entry of encodedStrings.
     */
    private static final String[] decodedStrings;
    private static final long key4;

    static {
        // Computed once at class load from Bootstrap3, with this class passed in; toString and the
        // table key below both depend on it.
        key4 = Bootstrap3.create(0xfbf64714373a850bL ^ 0x690cd0ede1a2a5e0L, 0x5bdc1d37e2438c7eL ^ 0xfc813da811bc967fL,
                MethodHandles.lookup().lookupClass()).scale(0x7457604b2428364L ^ 0x74580290427fa6eL);
          
        // Decrypts the packed string table; each chunk's length is stored in the char that follows it.
        try {
            // Derives the key of the packed table from key4; it differs from the per-fragment
            // keys.
            long key2 = key4 ^ (0xb93e872dbc442c4bL ^ 0xb93ef86580d219bfL);
            Cipher d = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int decryptMode = 2;
            SecretKeyFactory decryptKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key2 >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key2 << (i * 8)) >>> 56);
            }
            // The bytes are split big-endian as in decrypt, with a zero IV in CBC mode.
            d.init(decryptMode, decryptKeyFactory.generateSecret( new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[3];
            int count = 0;
            String str = "";
            int len = str.length();
            int chunkLength = 32;
            int index = -1;
            // The first chunk is 32 chars long, and the char right after each chunk gives the next
            // chunk's length; index++ skips that char. Trace: chunk 0..31, then the length L is
            // read at index 32, and the next chunk is 33..33+L.
            while (true) {
                index++;
                String str2 = str.substring(index, index + chunkLength);
                byte[] strBytes = str2.getBytes("ISO-8859-1");
                // Each chunk decrypts to a further cipher text, stored in order; at most three
                // fit.
                strings[count++] = decodeModifiedUtf8(d.doFinal(strBytes)).intern();
                // The loop stops once the chunks end exactly at the end of the string.
                if ((index += chunkLength) >= len) {
                    break;
                }
                chunkLength = str.charAt(index);
            }
            encodedStrings = strings;
            decodedStrings = new String[3];
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Decodes modified UTF-8: bytes below 192 map straight to chars, while 110xxxxx leads a
     * two-byte form (C3 A9 gives U+00E9) and 1110xxxx a three-byte form (E2 82 AC gives U+20AC).
     */
    private static String decodeModifiedUtf8(byte[] ascii) {
        char[] chx = new char[ascii.length];
        int j = 0;
        for (int i = 0; i < ascii.length; i++) {
            int b1 = ascii[i] & 255;
            if (b1 < 192) {
                chx[j++] = (char) b1;
            } else if (b1 < 224) {
                chx[j++] = (char) (((b1 & 31) << 6) | (ascii[++i] & 63));
            } else if (i < ascii.length - 2) {
                chx[j++] = (char) (((b1 & 15) << 12) | ((ascii[++i] & 63) << 6) | (ascii[++i] & 63));
            }
        }
        // j counts the chars written, so the result is trimmed to the decoded length.
        return new String(chx, 0, j);
    }
    
    private static MethodHandle constantBootstrapHandle() {
        // Cell 4 holds the handle with bootstrapConstant's shape; a failed lookup is stored too,
        // so every later call rethrows the same error.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get( 4);
if ( linkage == null) {
	try {
		linkage = CallSiteLinkage
			.keep(4,
				MethodHandles.lookup().findStatic(Element3.class, "", constantBootstrapType()), (LinkageError) null);
	} catch (ReflectiveOperationException exc22) {
		linkage = CallSiteLinkage.keep( 4, (Object) null, (LinkageError)CallSiteLinkage.failure((ReflectiveOperationException) exc22));
	} catch (LinkageError exc22) {
		linkage = CallSiteLinkage.keep( 4, (Object) null, (LinkageError) exc22);
	}
}

return (MethodHandle) (Object) linkage.get( );
}
    
    private static MethodType constantBootstrapType() {
        // Lookup, the site to rebind, the name and the collected call arguments, returning Object.
        Class<?>[] types2 = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, types2);
    }
    
    /**
     * T is inferred as an unchecked type, so any Throwable escapes without being declared; the
     * call never returns, which lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
    
    
    
    // Lazily linked call sites and method handles, one cell each.
    private static final class CallSiteLinkage {
	/**
	 * Exactly one of value and error is set.
	 */
	final Object                           value;
	final LinkageError                     error;
	/**
	 * Cells 0, 2 and 3 hold the three fragment sites, cell 1 the bootstrap handle and cell 4 the
	 * constant bootstrap handle.
	 */
	static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>( 5);

	/**
	 * Requires a handle whose first parameter is Lookup, and casts its result through identity on
	 * the type in objArr[2]; Errors pass through, and any other Throwable becomes a
	 * BootstrapMethodError.
	 */
	static Object constant(MethodHandle handle, Object[] objArr) {
		try {
			if (handle.type().parameterCount() < 2 || handle.type().parameterType( 0) != Lookup.class) {
				throw new BootstrapMethodError();
			}
			return MethodHandles.identity((Class<?>) objArr[2]).invoke(handle.invokeWithArguments(objArr));
		} catch (Error err) {
			throw err;
		} catch (Throwable th) {
			throw new BootstrapMethodError(th);
		}
	}

	/**
	 * Keeps a LinkageError cause as it is; otherwise it maps IllegalAccessException,
	 * NoSuchMethodException and NoSuchFieldException to their matching errors, and anything else
	 * to IncompatibleClassChangeError.
	 */
	static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
		LinkageError linkageError;
		if (reflectiveOperationException.getCause() instanceof LinkageError) {
			linkageError = (LinkageError) reflectiveOperationException.getCause();
		} else {
			linkageError = new IncompatibleClassChangeError( reflectiveOperationException.getMessage( ));
			if (reflectiveOperationException instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError( reflectiveOperationException.getMessage( ));
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError( reflectiveOperationException.getMessage( ));
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError( reflectiveOperationException.getMessage( ));
			}
			// The new error's cause is the exception's own cause when present, else the exception
			// itself.
			linkageError.initCause( reflectiveOperationException.getCause( ) != null
				? reflectiveOperationException.getCause( )
				: reflectiveOperationException);
		}
		return linkageError;
	}

	CallSiteLinkage(Object value, LinkageError error) {
		this.value = value;
		this.error = error;
	}

	static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
		throw (T) th;
	}

	Object get() {
		// A stored error is thrown on every call, so a link that failed once never yields a value.
		if (this.error != null) {
			throw this.error;
		}
		return this.value;
	}
	
	static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
		
		// Only the first store into an empty cell wins, and every racing thread then returns that
		// stored linkage.
		cells.compareAndSet( n, null, new CallSiteLinkage(object, linkageError));
		return (CallSiteLinkage) cells.get( n);
	}
	
	/**
	 * Runs a bootstrap with (lookup, name, type) and requires a CallSite whose target type equals
	 * that type; Errors pass through, and any other Throwable is wrapped.
	 */
	static Object site(MethodHandle handle, Object[] objArr) {
		try {
			Object object = handle.invokeWithArguments(objArr);
			if (!(object instanceof CallSite)) {
				throw new ClassCastException();
			}
			if (!((CallSite) object).getTarget().type().equals(objArr[2])) {
				throw new WrongMethodTypeException();
			}
			return object;
		} catch (Error exc5) {
			throw exc5;
		} catch (Throwable th6) {
			throw new BootstrapMethodError(th6);
		}
	}

}

    /**
     * Creates a site of type (int, long)String whose target collects both call arguments into an
     * Object[] and prepends lookup, site and name, so the first call reaches the constant
     * bootstrap, which rebinds the site.
     */
    private static CallSite bootstrap(Lookup lookup, String methodName, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle dmh0 = Element3.constantBootstrapHandle();
            dmh0 = dmh0.asCollector(Object[].class, methodType.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = mutableCallSite;
            args[2] = methodName;
            MethodHandle newptypes = MethodHandles.insertArguments(dmh0, 0, args);
            // explicitCastArguments turns the Object result into String to match the site's type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(newptypes, methodType));
            return mutableCallSite;
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + methodName + " : " + methodType.toString(), e);
        }
    }

    /**
     * Cell 0 is this fragment's site; invokeExact needs exactly (int, long)String, the type given
     * by decryptType.
     */
    private static String decryptSite0(int index, long randNum) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage
                    .keep(0, CallSiteLinkage.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptType()}), (LinkageError) null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, randNum);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Same pattern for the second fragment on cell 2, so its constant is cached apart from the
     * others.
     */
    private static String decryptSite1(int index, long randNum) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage
                    .keep(2, CallSiteLinkage.site(Element3.bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptType()}), (LinkageError) null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, randNum);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }
    /**
     * Cell 1 holds the handle of type (Lookup, String, MethodType)CallSite, the shape of
     * bootstrap; lookup failures are mapped to LinkageErrors and kept.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage
                    .keep(1, MethodHandles.lookup().findStatic(Element3.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e2) {
                linkage = CallSiteLinkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] types = new Class[]{Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Same pattern for the third fragment on cell 3.
     */
    private static String decryptSite2(int index, long randNum) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage
                    .keep(3, CallSiteLinkage.site(Element3.bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", Element3.decryptType()}), (LinkageError) null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, randNum);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * The call type shared by every fragment site and by the constant that bootstrapConstant
     * installs.
     */
    private static MethodType decryptType() {
        Class<?>[] types = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, types);
    }

}
