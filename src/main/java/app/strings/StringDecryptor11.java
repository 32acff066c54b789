/*
 * Finds, once per instance, a declared constructor of the class that a ReflectiveClass supplies
 * whose parameters fit the requested types, makes it accessible and caches it, and logs a message
 * when none fits. The message text comes from an encrypted string table: the static initializer
 * decrypts a length-prefixed payload into a table, and decryptString decrypts one entry again on
 * demand, with a key the caller passes, and caches it. Each message is fetched through a
 * MutableCallSite that CallSiteLinkage links once per slot. The first call on a site runs
 * bootstrap, which decrypts the string and rebinds the site to return it as a constant.
 */
package app.strings;

import static java.lang.invoke.MethodHandles.constant;
import static java.lang.invoke.MethodHandles.dropArguments;
import static java.lang.invoke.MethodHandles.explicitCastArguments;
import static java.lang.invoke.MethodHandles.insertArguments;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Lazily resolves and caches a constructor of a provided class that matches the given parameter types.
 */
public class StringDecryptor11 {

	/**
	 * Maps a thread id (a boxed Long) to that thread's Object[3] of Cipher, SecretKeyFactory and
	 * IvParameterSpec, filled in by decryptString on the thread's first miss.
	 */
	private final static Map cache = new HashMap(13);

    
    private ReflectiveClass provider = null;
    /**
     * True once a resolution attempt has run, whether or not it found a constructor; it stops
     * resolveConstructor from searching again.
     */
    private boolean resolved = false;
    private Class[] parameterTypes = null;
    private Constructor cachedConstructor = null;
    
    /**
     * Plaintext per index, filled lazily and the same length as encrypted; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decrypted;
    /**
     * Chunks produced by the static initializer, in payload order; decryptString decrypts them
     * once more with its own per-call key.
     */
    private static final String[] encrypted;
    /**
     * Declared before the static block so its initializer runs first. The block and
     * resolveConstructor derive their key and salt by XORing this value, and moving the block
     * above it would leave it 0 when the block reads it.
     */
    private static final long key = Bootstrap3.create(0xfda664567a4df19fL ^ 0x9f268e2166950b1dL, 0xefbddcbf0cb37f0aL ^ 0x8b5fb56b3f24e888L, MethodHandles.lookup().lookupClass()).scale(0xe79bf3fb2eb58c4aL ^ 0xe79b5522f0d40d61L);

    /**
     * Returns a MutableCallSite whose first target calls the handle typed like bootstrap, so the
     * first invocation decrypts and then rebinds the site; any failure is rethrown unchecked with
     * the name and type in its message.
     */
    private static CallSite bootstrapCallSite(Lookup lookup, String name, MethodType type)  {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
        	// asCollector gathers the site's arguments (for the String(int, long) sites, the int
        	// and the long) into the trailing Object[] that the bootstrap signature expects.
        	MethodHandle mh = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
        	Object[] args = new Object[3];
        	args[0] = lookup;
        	args[1] = callSite;
        	args[2] = name;
            
            MethodHandle target =  insertArguments(mh, 0, args);
            // With lookup, callSite and name bound, only the collected arguments remain;
            // explicitCastArguments reshapes the Object return to the site's exact type so
            // invokeExact callers match.
            MethodHandle typeSafe = explicitCastArguments(target, type);
            
            callSite.setTarget(typeSafe);
        }  catch (Exception e) { 
           throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    // Marks the constructor as resolved and drops the cached one.
    public void reset() {
        // Because resolved is set rather than cleared, later resolveConstructor calls return null
        // at once instead of searching again.
        resolved = true;
        cachedConstructor = null;
    }
    
    public boolean isResolved() {
    	// When Flags.state() is 0 and an attempt has already run, this answers from the cache;
    	// otherwise it goes through resolveConstructor, which itself returns the cache once
    	// resolved is set.
    	if (Flags.state() == 0 && this.resolved) {
    		return cachedConstructor != null;
    	}
    	return resolveConstructor() != null;
    }
    
    // Decrypts the string table once at class load.
    static {
        try {
            Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            long tmp = key ^ (0x1802f736851a93aL ^ 0x1805d463dad7c3eL);
            // Splits the derived long into eight key bytes, most significant first. For tmp =
            // 0x0102030405060708 the loop yields 01 02 03 04 05 06 07 08, because shifting left by
            // 8*k and then right by 56 keeps byte k counted from the top.
            keyBytes[0] = (byte)(tmp >>> 56);

            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte)(tmp << 8 * k >>> 56);
            }
            
            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            des.init(mode, secretKey, iv);

            String payload = "";
            int length = payload.length();
            int size = 64;
            String[] strings = new String[2];

            // Each chunk after the first is prefixed by a char holding its length.
            int i = 0;
            // idx starts at -1 so the increment at the loop head lands on 0 for the first chunk
            // and afterwards skips each length char. With a first chunk of 64, the next length is
            // read at 64 and its chunk starts at 65.
            int idx = -1;
            while (true) {
                idx++;
                String chunk = payload.substring(idx, idx + size);
                // Chunk characters map one-to-one to bytes through ISO-8859-1 before decryption,
                // and the decoded text is interned.
                strings[i++] = decodeUtf8(des.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Stops once the position after the chunk reaches the payload length; otherwise
                // the char there gives the next chunk's size.
                if ((idx += size) >= length) {
                    break;
                }
                size = payload.charAt(idx);
            }
            encrypted = strings;
            decrypted = new String[strings.length];
        } catch (Throwable e) {
            // Any failure, checked or not, is thrown out of the initializer as is, so the class
            // cannot finish initializing.
            throw StringDecryptor11.<RuntimeException> rethrow(e);
        }
    }
    
    public Constructor resolveConstructor() {
        // The salt is computed before the resolved check and XORed into the long argument of each
        // decryptSite call.
        long salt = key ^ (0x433eb54c3cb8a619L ^ 0x433e8149755b5934L);
        if (resolved) return cachedConstructor;
        
        // Marked before loading, so a null class or a throwing search is not retried on later
        // calls.
        this.resolved = true;
        
        Class clazz = provider.loadClass();
        if (clazz == null) return null;
        
        try {
            cachedConstructor = findConstructor(clazz, parameterTypes);
            if (cachedConstructor == null) {
                // The log line puts the class name between two decrypted pieces and ends with a
                // description of the requested parameter types.
                Debug.log(decryptSite0(171854581 ^ 171837121, 0x853416005120cdf1L ^ 0xd70a8eac5b0692fdL ^ salt) + clazz.getName()
                        + decryptSite1(1890219576 ^ 1890219132, 0x2fdab93576cb23a1L ^ 0x45d6e87bdceb32dcL ^ salt)
                        + Debug.describe((Object[]) parameterTypes));
            }
            if (cachedConstructor != null) {
                // Made accessible so that callers can invoke non-public constructors from the
                // cache.
                cachedConstructor.setAccessible(true);
            }
        } catch (Throwable t) {
            // Failures are printed and swallowed; the method then returns whatever was cached,
            // possibly null.
            t.printStackTrace();
        }
        return cachedConstructor;
    }
    
    private static String decryptString(int index, final long key) {
        try {
            // The caller's int is XORed with the key's low bits and a constant to get the table
            // slot, so callers pass a masked value rather than the slot number.
            index ^= (int) (key & (0x4685d584c030a7f0L ^ 0x4685d584c030d80fL)) ^ (946520330 ^ 946515011);
            // Only a null slot triggers decryption; a string decrypted earlier is returned without
            // touching the cipher.
            if (StringDecryptor11.decrypted[index] == null) {

                KeySpec keySpec;
                SecretKey secretKey;
                
                // Cipher, key factory and IV are kept per thread.
                Object[] cryptoBuffers;
                try {
                    final long threadId = Thread.currentThread().getId();
                    // Each thread id gets its own cipher objects, because Cipher.init changes the
                    // state of the object it is called on.
                    cryptoBuffers = (Object[]) cache.get(threadId);
                    if (cryptoBuffers == null) {
                        cryptoBuffers = new Object[3];
                        
                        cryptoBuffers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoBuffers[1] = SecretKeyFactory.getInstance("DES");
                        cryptoBuffers[2] = new IvParameterSpec(new byte[8]);
                        
                        cache.put(threadId, cryptoBuffers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                
                byte[] keyBytes = new byte[8];
                // Unlike the static block, this uses the whole caller-supplied long as the key,
                // split into bytes most significant first.
                long tmp = key;
                keyBytes[0] = (byte)(tmp >>> 56);

                for (int k = 1; k < 8; ++k) {
                    keyBytes[k] = (byte)(tmp << 8 * k >>> 56);
                }
                
                keySpec = new DESKeySpec(keyBytes);
                secretKey = ((SecretKeyFactory) cryptoBuffers[1]).generateSecret(keySpec);
                ((Cipher) cryptoBuffers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cryptoBuffers[2]);
                byte[] ciphertext = StringDecryptor11.encrypted[index].getBytes("ISO-8859-1");
                StringDecryptor11.decrypted[index] = decodeUtf8(((Cipher) cryptoBuffers[0]).doFinal(ciphertext));
            }
            return StringDecryptor11.decrypted[index];
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }
    
    /**
     * Runs on a site's first invocation. args holds the boxed int and long, and the string is
     * decrypted. The site is then retargeted to a constant handle that ignores both arguments, so
     * every later call through this site returns this same string whatever it is passed.
     */
    private static Object bootstrap(Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        int index = (Integer) args[0];
        long key = (Long) args[1];
        var string = decryptString(index, key);
        var handle1 = constant(String.class, string);
        handle1 = dropArguments(handle1, 0, int.class, long.class);
        callSite.setTarget(handle1);
        return string;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 forms into 16-bit chars. A byte below 192 becomes a
     * char directly, and a three-byte lead without two bytes after it is dropped. For example, C3
     * A9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xC0 | 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] bytes) {
        int len = 0;
        // Each char consumes at least one byte, so bytes.length chars is always room enough; len
        // counts the chars actually written.
        char[] buf = new char[bytes.length];
        int i = 0;

        for (int n = buf.length; i < n; ++i) {
            int a;
            if ((a = bytes[i] & 255) < 192) {
                buf[len++] = (char)a;
            } else if (a < 224) {
                char c = (char)((char)(a & 31) << 6);
                c = (char)(c | (char)(bytes[++i] & 63));
                buf[len++] = c;
            } else if (i < n - 2) {
                char c = (char)((char)(a & 15) << 12);
                c = (char)(c | (char)(bytes[++i] & 63) << 6);
                c = (char)(c | (char)(bytes[++i] & 63));
                buf[len++] = c;
            }
        }

        return new String(buf, 0, len);
    }
    
    /**
     * Throws e under the unchecked type parameter, letting checked exceptions escape undeclared.
     * The RuntimeException return type lets callers write throw rethrow(e) so that the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
    
    private static Throwable unwrap(Throwable e) {
        return e;
    }
    
    private static String decryptSite1(final int index, final long salt) {
        // Cell 3 holds this method's own call site, linked on first use; decryptSite0 uses cell 1.
        CallSite site = linkStringSite(3);
        
        try {
			// invokeExact needs the exact String(int, long) shape, which is why the cast and the
			// argument types match stringSiteType.
			return (String)site.getTarget().invokeExact(index, salt);
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
    }

    /**
     * Returns the first declared constructor, in the order getDeclaredConstructors reports them,
     * whose parameter types Dispatcher.matches accepts against the requested ones; returns null
     * when none does.
     */
    private static Constructor findConstructor(Class clazz, Class... parameterTypes) {
        final Constructor[ ] constructors =  clazz.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Constructor constructor = constructors[i];
            Class[] potentialParameterTypes = constructor.getParameterTypes();
            
            try {
                if (Dispatcher.matches(parameterTypes, potentialParameterTypes)) {
                    return constructor;
                }
            } catch (Exception e) {
                // An exception from the matcher propagates unchecked instead of moving on to the
                // next constructor.
                throw StringDecryptor11.<RuntimeException> rethrow(unwrap(e));
            }
            
        }
        return null;
    }
    
    public StringDecryptor11(ReflectiveClass provider, Class[] parameterTypes) {
        this.provider = provider;
        this.parameterTypes = parameterTypes;
        // Resolution runs eagerly here, so later calls normally return the cached result.
        resolveConstructor();
    }
    private static String decryptSite0(final int index, final long salt) {
        CallSite site = linkStringSite(1);
        
        try {
			return (String)site.getTarget().invokeExact(index, salt);
		} catch (Throwable e) {
			throw CallSiteLinkage.pass(e);
		}
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 0 caches a handle to a static method of this class typed like bootstrap.
        return CallSiteLinkage.lookup(0, "", MethodHandles.lookup(), StringDecryptor11.class, bootstrapType());
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static MethodHandle callSiteHandle() {
        // Cell 2 caches the handle typed like bootstrapCallSite, which creates each string site.
        return CallSiteLinkage.lookup(2, "", MethodHandles.lookup(), StringDecryptor11.class, callSiteType());
    }

    private static MethodType callSiteType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { Lookup.class, String.class, MethodType.class });
    }

    private static CallSite linkStringSite(int cell) {
        // Uses the shared cell 2 handle to create the site stored in the given cell, with the type
        // String(int, long).
        return CallSiteLinkage.link(cell, callSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    /**
     * Each slot of a four-cell array holds, once set, either a linked value or the LinkageError
     * raised while linking it.
     */
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static MethodHandle lookup(int cell, String name, Lookup lookup, Class<?> owner, MethodType type) {
            // A filled cell is returned without a new lookup, and a stored error is thrown again
            // on every call.
            CallSiteLinkage existing = cells.get(cell);
            if (existing != null) return (MethodHandle) existing.get();
            CallSiteLinkage created = null;
            try {
                created = keep(cell, lookup.findStatic(owner, name, type), null);
            } catch (ReflectiveOperationException error) {
                created = keep(cell, null, failure(error));
            } catch (LinkageError error) {
                created = keep(cell, null, error);
            }
            return (MethodHandle) created.get();
        }

        static CallSite link(int cell, MethodHandle boot, Lookup lookup, String name, MethodType type) {
            CallSiteLinkage existing = cells.get(cell);
            if (existing != null) return (CallSite) existing.get();
            CallSiteLinkage created = null;
            try {
                created = keep(cell, CallSiteLinkage.site(boot, lookup, name, type), null);
            } catch (LinkageError error) {
                created = keep(cell, null, error);
            }
            return (CallSite) created.get();
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored in a cell; a thread that loses the race
            // reads back and returns the winner's entry instead of its own.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals that type. Errors pass through, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle function, Object... args) {
            try {
                Object value = function.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                CallSite site = (CallSite) value;
                if (!site.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle taking at least two arguments with Lookup first, invokes it with args,
         * and passes the result through identity of the class in args[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle function, Object... args) {
            try {
                if (function.type().parameterCount() < 2
                        || function.type().parameterType(0) != Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        function.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective failure to a LinkageError. A LinkageError cause is returned as is;
         * otherwise the error type follows the exception type (IllegalAccessError,
         * NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError by default), with
         * the original cause, or else the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(error
                    .getMessage());
            if (error instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(error.getMessage());
            }
            linkage.initCause(error.getCause() == null ? error : error
                    .getCause());
            return linkage;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the decryptSite methods for
         * throwables from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error)
                throws T {
            throw (T) error;
        }

    }
}
