/*
 * Implements a Resolver whose resolve returns a Response built from two strings, each fetched
 * through its own lazily created MutableCallSite. The static initializer derives a DES key from
 * seed, splits a packed string into length-prefixed chunks, decrypts each into cipherStrings and
 * allocates the plainStrings cache. On first use a decryptSite method asks the handle returned by
 * bootstrapHandle for a call site. That site's target forwards to a handle shaped like
 * linkConstant, which runs decryptString and rebinds the site to a constant. Linkage cells cache
 * each call site or handle, or the LinkageError from building it, so a failure is rethrown on
 * every later call.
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

class StringDecryptor2 implements Resolver {

    /**
     * Every key in this class derives from this value by XOR with constants, so its result from
     * Bootstrap3.create and scale decides all decryption output.
     */
    private static final long seed = Bootstrap3.create(0x861c8015c22045e5L ^ 0xc2d231b70d575319L, 0xaf20569c257fbf09L ^ 0x73de4e54356636edL, MethodHandles.lookup().lookupClass()).scale(0xa59338428792881bL ^ 0xa593e4666bbb6facL);
    /**
     * Defaults to false; while it stays false each guarded throw null is skipped, and setting it
     * true makes every such check throw a NullPointerException.
     */
    public static boolean $assertionsDisabled$;
    static {

        try {
            long current = seed ^ (0xe9f2a41cb352b32dL ^ 0xe9f29c7486aa5aa8L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: byte i is (current << 8*i) >>> 56, so a current of
            // 0x0102030405060708 gives keyBytes 01, 02, ..., 08.
            keyBytes[0] = (byte) (current >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
                keyBytes[keyIndex] = (byte) (current << keyIndex * 8 >>> 56);
                keyIndex++;
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // Left at its default contents; decryptString builds its IV the same way, so both
            // stages use matching CBC parameters.
            byte[] ivBytes = new byte[8];
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(ivBytes));
            // Sized for exactly two chunks; a packed string with more chunks would overrun this
            // array.
            final String[] decryptedStrings = new String[2];
            int index = 0;
            final String encrypted = "";
            int n = encrypted.length();
            int limit = 24;
            // Starts at -1 because each pass increments offset before reading, which also steps
            // over the length char that precedes every chunk after the first.
            int offset = -1;
            // each chunk is followed by the length of the next one
            while (true) {
                offset++;
                String toDecrypt = encrypted.substring(offset, offset + limit);
                if ($assertionsDisabled$) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0-255 to one byte, so the chunk's chars pass to the
                // cipher unchanged.
                String decrypted = decodeBytes(cipher.doFinal(toDecrypt.getBytes("ISO-8859-1"))).intern();
                if ($assertionsDisabled$) {
                    throw null;
                }
                decryptedStrings[index++] = decrypted;
                // Example: the first chunk is chars 0-23, offset becomes 24, the char at 24 gives
                // the next length L, and the next pass reads chars 25 to 24+L.
                if ((offset += limit) >= n) {
                    break;
                }
                limit = encrypted.charAt(offset);
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // These entries are still ciphertext; decryptString decrypts each one again with a
            // per-call key.
            cipherStrings = decryptedStrings;
            plainStrings = new String[2];
            if ($assertionsDisabled$) {
                throw null;
            }
        } catch (Throwable e) {
            // rethrow lets checked exceptions escape the initializer, where the JVM wraps any
            // non-Error in ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    final LayerPipeline outer;

    StringDecryptor2(final LayerPipeline outer){
        this.outer = outer;
    }

    /**
     * Parallel to cipherStrings; a null entry means that index has not been decrypted yet.
     */
    private static final String[] plainStrings;
    private static final String[] cipherStrings;

    // Decrypts the string on first use, then binds the call site to it as a constant.
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        // The call site's int and long arguments arrive boxed because bootstrap packs them into an
        // Object[] with asCollector.
        String plain = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, plain);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments makes the constant accept and ignore the site's (int, long) arguments so
        // its type matches, and later calls return plain without decrypting.
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return plain;
    }

    // Decodes one-, two- and three-byte UTF-8 sequences into chars.
    private static String decodeBytes(byte[] utf8) {
        int n = 0;
        int size;
        char[] chars = new char[size = utf8.length];
        int i = 0;
        while (i < size) {
            int c;
            // Any byte below 0xC0, including a stray continuation byte, is copied as one char.
            if ((c = 0xFF & utf8[i]) < 0xC0) {
                chars[n++] = (char) c;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (c < 0xE0) {
                // Two-byte form: lead 0xC3 and trail 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (c & 0x1F) << 6);
                i++;
                chars[n++] = (char) (high | (char) (utf8[i] & 0x3F));
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (i < size - 2) {
                char high = (char) ((char) (c & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (utf8[i] & 0x3F) << 6);
                i++;
                chars[n++] = (char) (middle | (char) (utf8[i] & 0x3F));
            }
            i++;
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        // chars was sized to the byte count, since each char consumes at least one byte, and n
        // counts only the chars actually written.
        return new String(chars, 0, n);
    }

    private static String decryptString(int stringIndex, long seed) {
        try {
            // stringIndex is XORed with the masked low bits of seed and 27279; callers must pass a
            // pair that lands on 0 or 1.
            int index = stringIndex ^ (int) (seed & (0xb3dbdb65718d37caL ^ 0xb3dbdb65718d4835L)) ^ 27279;
            if (plainStrings[index] == null) {
                Cipher cipher;
                SecretKeyFactory secretKeyFactory;
                IvParameterSpec ivSpec;
                // Cipher instances hold state, so one Cipher, factory and IV set is created per
                // thread and kept in threadParams under the thread id.
                Object[] lists = (Object[]) threadParams.get(Thread.currentThread().getId());
                if (lists == null) {
                    try {
                        lists = new Object[3];
                        lists[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        lists[1] = SecretKeyFactory.getInstance("DES");
                        lists[2] = new IvParameterSpec(new byte[8]);
                        threadParams.put(Thread.currentThread().getId(), lists);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                cipher = (Cipher) lists[0];
                secretKeyFactory = (SecretKeyFactory) lists[1];
                ivSpec = (IvParameterSpec) lists[2];
                byte[] desKey = new byte[8];
                // Same big-endian byte layout as the static initializer, but taken from the seed
                // argument.
                desKey[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    desKey[i] = (byte) (seed << i * 8 >>> 56);
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(desKey);
                SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                byte[] utf8 = cipherStrings[index].getBytes("ISO-8859-1");
                // Caching the result means repeated calls for one index return the same String and
                // decrypt only once.
                plainStrings[index] = decodeBytes(cipher.doFinal(utf8));
            }
            return plainStrings[index];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Response resolve(ItemStack itemStack) {
        // Each call site gets its own seed derived from the class seed, paired with the index
        // passed alongside it.
        long current = seed ^ (0x90df481ac8b0af53L ^ 0x90df4a80e0aadf14L);
        return new Response(
                decryptSite0(13038, current ^ (0x16bd929252010277L ^ 0x44b44608630fe75eL)),
                decryptSite1(16462, current ^ (0xdd450a734f8589bdL ^ 0xf6ba4b577aa39e35L)));
    }

    /**
     * Keys are thread ids and values are the three-element arrays built in decryptString.
     */
    private static final Map threadParams = new HashMap(13);
    private static CallSite bootstrap(MethodHandles.Lookup callerContext, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // asCollector packs all of the site's arguments into one Object[]; for a type (int,
            // long)String this gives {Integer, Long}.
            MethodHandle smokescreen = linkHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = callerContext;
            args[1] = callSite;
            args[2] = name;
            // insertArguments fixes lookup, site and name ahead of that array, and
            // explicitCastArguments adapts the boxed form and Object return back to the site's
            // exact type.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(smokescreen, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return callSite;
    }
    /**
     * T is inferred as RuntimeException at call sites, so checked throwables pass without being
     * declared; the method never returns, which lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
    private static MethodHandle linkHandle() {
        // Cell 3 holds this handle, or the error from looking it up.
        Linkage b = Linkage.cells.get(3);
        if (b == null) {
            try {
                b = Linkage.keep(3, MethodHandles.lookup().findStatic(StringDecryptor2.class, "", linkType()), null);
            } catch (ReflectiveOperationException e) {
                b = Linkage.keep(3, null, Linkage.fail(e));
            } catch (LinkageError e) {
                b = Linkage.keep(3, null, e);
            }
        }
        return (MethodHandle) b.get();
    }
    private static final class Linkage {
        /**
         * Cells 0 and 2 hold the two call sites, cell 1 the bootstrap handle and cell 3 the link
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int num, Object value, LinkageError error) {
            Linkage b = new Linkage(value, error);
            // compareAndSet lets the first writer win, so racing threads all end up using the
            // single stored entry.
            cells.compareAndSet(num, null, b);
            return cells.get(num);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        static LinkageError fail(ReflectiveOperationException realCause) {
            // A LinkageError cause is returned as is; otherwise each reflective exception maps to
            // the matching LinkageError subclass, keeping its cause.
            if (realCause.getCause() instanceof LinkageError) return (LinkageError) realCause.getCause();

            LinkageError e = new IncompatibleClassChangeError(realCause.getMessage());
            if (realCause instanceof IllegalAccessException) e = new IllegalAccessError(realCause.getMessage());
            if (realCause instanceof NoSuchMethodException) e = new NoSuchMethodError(realCause.getMessage());
            if (realCause instanceof NoSuchFieldException) e = new NoSuchFieldError(realCause.getMessage());
            e.initCause(realCause.getCause() == null ? realCause : realCause.getCause());
            return e;
        }
        static Object site(MethodHandle boots, Object... args) {
            Object cs = null;
            try {
                cs = boots.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) throw new ClassCastException();
                // args[2] is the expected MethodType, so a site whose target type differs is
                // rejected.
                if (!((CallSite) cs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            } catch (Error e) {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return cs;
        }
        static Object constant(MethodHandle boots, Object... args) {
            try {
                if (boots.type().parameterCount() < 2 || boots.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // The bootstrap result is passed through an identity handle of the class in
                // args[2] to convert it to that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(boots.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

    private static String decryptSite0(int encryptedInput, long encryptedSeed) {
        // Cell 0 keeps this site's call site, so bootstrapping runs at most once unless threads
        // race, in which case keep retains one result.
        Linkage decryptSlot = Linkage.cells.get(0);
        if (decryptSlot == null) {
            try {
                decryptSlot = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError decryptErr) {
                decryptSlot = Linkage.keep(0, null, decryptErr);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type that decryptType gives the call
            // site.
            return (String) ((CallSite) decryptSlot.get()).getTarget().invokeExact(encryptedInput, encryptedSeed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage b = Linkage.cells.get(1);
        if (b == null) {
            try {
                // The handle found must match bootstrapType, which is the signature of bootstrap.
                b = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                b = Linkage.keep(1, null, Linkage.fail(e));
            } catch (LinkageError e) {
                b = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) b.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }
    private static String decryptSite1(int encryptedInput, long encryptedSeed) {
        // A separate cell from decryptSite0, so each site binds its own constant.
        Linkage decryptSlot = Linkage.cells.get(2);
        if (decryptSlot == null) {
            try {
                decryptSlot = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError decryptErr) {
                decryptSlot = Linkage.keep(2, null, decryptErr);
            }
        }
        try {
            return (String) ((CallSite) decryptSlot.get()).getTarget().invokeExact(encryptedInput, encryptedSeed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }


    private static MethodType linkType() {
        // Matches linkConstant's parameters: lookup, call site, name and the collected argument
        // array.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
}
