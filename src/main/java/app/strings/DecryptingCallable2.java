/*
 * Supplies one of two pooled strings, depending on whether the owner's context has an integrated
 * server. The pool is decrypted with DES/CBC when the class loads, using a key derived from a
 * seed. call() reaches each string through its own dynamically linked call site, kept in a
 * four-slot atomic cache. On its first call, a site lands in bootstrapConstant. That method
 * decrypts the entry and rebinds the site to a constant, so later calls skip decryption. The
 * static block must finish before decrypt runs, because decrypt reads encryptedStrings.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings("unused")
class DecryptingCallable2 implements Callable<String> {

    /**
     * Computed once at class initialisation. Every key in this class is this value XORed with a
     * constant. Static initialisers run in text order, so seed is ready before the static block
     * below reads it.
     */
    private static final long seed = Bootstrap3.create(0x8bb20cb1e1bafeabL ^ 0xe2052326ea785067L, 0xec22ea9f9210c53cL ^ 0xe1b0b20e091e3ad8L, MethodHandles.lookup().lookupClass()).scale(0xbac390f1ab55c938L ^ 0xbac3aa25d72b01e8L);

    /**
     * encryptedStrings holds the records cut from the packed data. decryptedStrings is a lazily
     * filled cache with the same indexing, written by decrypt.
     */
    private static final String[] encryptedStrings, decryptedStrings;

    // Per-thread cipher state, keyed by thread id
    private static final Map cipherCache = new HashMap(13);
    /**
     * The holder whose context call() asks for an integrated server.
     */
    final ResourceHolder owner;
    private static boolean assertionsOff;

    DecryptingCallable2(ResourceHolder owner) {
        this.owner = owner;
    }

    // Decrypts the string pool when the class is loaded
    static {
        String data = "";
        Cipher cipher;

        try {

            // The first key is the seed XORed with a constant. The lines below spread it
            // big-endian into eight key bytes: byte i is the key shifted left 8·i bits and then
            // right 56. For i = 1, that gives the second-highest byte.
            long initKey = (seed ^ (0xe92c74cc8c8e63faL ^ 0xe92c6bee147c632fL));

            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (initKey >>> 56);
            for (int i = 1; i < bytes.length; i++) {
                bytes[i] = (byte) (initKey << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(bytes);
            SecretKey key1 = keyFactory.generateSecret(keySpec);
            IvParameterSpec params = new IvParameterSpec(new byte[8]);
            cipher.init(mode, key1, params);

            String[] stringPool = new String[2];
            int currentOffset = 0;
            int defaultLength = data.length();
            int blockSize = 64;
            // Record layout: the first record is 64 chars. Each later record follows a single
            // length char. Tracing it: i goes from -1 to 0, chars [0, 64) are read, and i becomes
            // 64. If data continues, the char at 64 becomes the next length, and i moves to 65 for
            // the next read.
            for (int i = -1; ; ) {

                i++;
                String currentSubstring = data.substring(i, i + blockSize);

                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
                // bytes come back unchanged.
                byte[] bytesToDecrypt = currentSubstring.getBytes("ISO-8859-1");
                String decryptedString = unpackString(cipher.doFinal(bytesToDecrypt)).intern();

                stringPool[currentOffset++] = decryptedString;
                i += blockSize;

                if (i >= defaultLength)
                    break;
                blockSize = data.charAt(i);
            }
            encryptedStrings = stringPool;
            decryptedStrings = new String[2];

        } catch (final Throwable encryptionFoundation) {
            // A checked crypto exception is rethrown unwrapped, so class initialisation fails and
            // the class cannot be used afterwards.
            throw sneakyThrow(encryptionFoundation);
        }
    }

    /**
     * The link step for one call site. It creates a MutableCallSite of the requested type. Its
     * first target gathers the call's arguments into an Object[] and puts the lookup, the site and
     * the name ahead of them. That matches bootstrapConstant's parameter order, so the first call
     * lands there and replaces the target.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String lifecycle, final MethodType signature) {
        final MutableCallSite site = new MutableCallSite(signature);
        try {
            MethodHandle method = bootstrapConstantHandle()
                    .asCollector(Object[].class, signature.parameterCount());
            Object[] extra = new Object[3];
            extra[0] = lookup;
            extra[1] = site;
            extra[2] = lifecycle;
            method = MethodHandles.insertArguments(method, -85 ^ -85, extra);
            // explicitCastArguments adapts the Object-returning handle to the site's exact type,
            // so invokeExact with (int, long) and a String result accepts it.
            site.setTarget(MethodHandles.explicitCastArguments(method, signature));
        } catch (final Exception exception) {
            throw new RuntimeException(
                    "" +
                            "" +
                            lifecycle +
                            "" +
                            signature.toString(),
                    exception);
        }
        return site;
    }

    /**
     * Returns its argument unchanged, so call() can write throw in front of it.
     */
    private static PayloadException passThrough(PayloadException notification) {
        return notification;
    }

    // Decodes one-, two- and three-byte character sequences
    private static String unpackString(byte[] chunk) {
        // Decodes variable-length UTF-8-style sequences. A byte below 0xC0 is copied as one char.
        // A lead byte from 0xC0 to 0xDF joins its low 5 bits with 6 bits from the next byte: C3 A9
        // gives (3 << 6) | 0x29 = 0xE9. A lead byte of 0xE0 or more joins 4 + 6 + 6 bits.
        int index = 0, length = 0, type = 0;
        char[] result = new char[length = chunk.length];
        for (int i = -465067047 ^ -465067047; i < length; i++) {
            // A three-byte lead that has fewer than two bytes after it writes nothing, so that
            // byte is dropped.
            if ((type = 0xFF & chunk[i]) < 0xC0)
                result[index++] = (char) type;
            else if (type < 0xE0)
                result[index++] = (char) ((type & 0x1F)
                        << 6
                        | (char) (chunk[++i] & 0x3F));
            else if (i < length - 2) result[index++] =
                    (char) ((type & 0xF)
                            << 12
                            | (char) (chunk[++i] & 0x3F) << 6
                            | (char) (chunk[++i] & 0x3F));
        }
        // Only index chars are kept, because multi-byte sequences produce fewer chars than bytes.
        return new String(result, 67033562 ^ 67033562, index);
    }

    /**
     * Runs on a site's first call. extra holds that call's int and long, boxed by asCollector. The
     * decrypted string becomes a constant handle that ignores both arguments. The site is rebound
     * to it, so later calls through this site return the string without decrypting. The first call
     * gets the same value through the return.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String lifecycle, final Object[] extra) {
        final String result = decrypt(
                ((Integer) extra[0]),
                ((Long) extra[48904007 ^ 48904006]));
        MethodHandle fold = MethodHandles.constant(String.class, result);
        fold = MethodHandles.dropArguments(fold, 0,
                int.class,
                ((long.class)));
        site.setTarget(fold);
        return result;
    }

    /**
     * The pool index is i XORed with the low 15 bits of the key and a constant, so each caller
     * must pair its i with the matching key. Each entry is decrypted at most once for the cache,
     * though two threads that race can both decrypt it.
     */
    private static String decrypt(int i, long key) {
        try {
            int index = (i ^ (int) (key & 0x7FFF) ^ (432378620 ^ 432389097));
            if (decryptedStrings[index] == null) {
                Object[] state;
                try {
                    // Cipher objects carry mutable state, so each thread id gets its own Cipher,
                    // key factory and IV. The three are created on that thread's first miss.
                    long tid = Thread.currentThread().getId();
                    state = (Object[]) cipherCache.get(tid);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(tid, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // These key bytes are derived the same big-endian way as in the static block, from
                // the per-string key.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) (key >>> 56);
                for (int j = 1; j < 8; j++)
                    bytes[j] = (byte) (key << j * 8 >>> 56);
                DESKeySpec keySpec = new DESKeySpec(bytes);
                SecretKey k = ((SecretKeyFactory) state[1]).generateSecret(keySpec);

                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, k, (IvParameterSpec) state[2]);
                byte[] chunk = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = unpackString(((Cipher) state[0]).doFinal(chunk));
            }
            return decryptedStrings[index];
        } catch (final Throwable encryptionFoundation) {
            throw sneakyThrow(encryptionFoundation);
        }
    }

    @Override
    public String call() {
        // A per-call base is derived from seed. Each branch XORs it with its own constants to form
        // the key that goes with its index.
        long localSerial = seed ^ (0x7177155ad8626bd5L ^ 0x7177504998db03f4L);
        try {
            // With no integrated server, the first string is returned; otherwise the second. A
            // PayloadException from the context lookup is rethrown unchanged.
            if (ResourceHolder.getContext(owner).getIntegratedServer() == null) {
                return invokeDecryptA(1793902414 ^ 1793913330, localSerial ^ 0x4357889e9812f866L ^ 0x1bd3c0ee671fe2a8L);
            }
        } catch (final PayloadException executionProblem) {
            throw passThrough(executionProblem);
        }
        return invokeDecryptB(922559127 ^ 922580485, localSerial ^ 0x5f7f08559257ba8aL ^ 0x11c9ee55f8cd426bL);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Slot 0 caches the handle to the bootstrapConstant-shaped method. Cache.keep stores with
        // compareAndSet, so racing threads all end up with the first entry stored. A lookup
        // failure is also cached, and it is rethrown on every later get.
        Cache entry = Cache.cells.get(0 ^ 0);
        if (entry == null) {
            try {
                entry = Cache.keep(0 ^ 0, MethodHandles.lookup().findStatic(app.strings.DecryptingCallable2.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException failure) {
                // A reflective exception is converted by Cache.failure into the matching
                // LinkageError, so the cache only ever stores LinkageErrors.
                entry = Cache.keep(0 ^ 0, null, Cache.failure(failure));
            } catch (LinkageError failure) {
                entry = Cache.keep(0 ^ 0, null, failure);
            }
        }
        return (MethodHandle) entry.get();
    }

    private static MethodType bootstrapConstantType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    @SuppressWarnings(value = "all")
    private static String invokeDecryptA(int i, long key) {
        // Slot 1 holds the site for the first string, and slot 3 the site for the second. Keeping
        // them apart lets each site rebind to its own constant.
        Cache entry = Cache.cells.get(1);
        if (entry == null) {
            try {
                Object site = Cache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
                entry = Cache.keep(1, site, null);
            } catch (LinkageError failure) {
                entry = Cache.keep(1, null, failure);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) returning String.
            // Cache.site checked this when it linked the site.
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw Cache.pass(throwable);
        }
    }

    /**
     * Slot 2 holds the link-method handle that both invoke methods use when they first create
     * their sites.
     */
    private static MethodHandle bootstrapHandle() {
        Cache entry = Cache.cells.get(2);
        if (entry == null) {
            try {
                entry = Cache.keep(2, MethodHandles.lookup().findStatic(app.strings.DecryptingCallable2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                entry = Cache.keep(2, null, Cache.failure(failure));
            } catch (LinkageError failure) {
                entry = Cache.keep(2, null, failure);
            }
        }
        return (MethodHandle) entry.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    @SuppressWarnings(value = "all")
    private static String invokeDecryptB(int i, long key) {
        Cache entry = Cache.cells.get(3);
        if (entry == null) {
            try {
                Object site = Cache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType());
                entry = Cache.keep(3, site, null);
            } catch (LinkageError failure) {
                entry = Cache.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(i, key);
        } catch (Throwable throwable) {
            throw Cache.pass(throwable);
        }
    }

    private static final class Cache {
        /**
         * Slots: 0 is the constant-bootstrap handle, 1 the first site, 2 the link handle and 3 the
         * second site. An empty slot means not yet resolved.
         */
        static final AtomicReferenceArray<Cache> cells = new AtomicReferenceArray(4 ^ 0);
        final Object value;
        final LinkageError error;

        Cache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot. Reading the slot back makes a thread that lost
         * the race use the winner's entry.
         */
        static Cache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Cache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the link method with (lookup, name, type). It then checks that the result is a
         * CallSite whose target has exactly the requested type, args[2]. Errors propagate
         * unchanged, and any other throwable is wrapped in BootstrapMethodError, as the JVM does
         * when it links a dynamic call.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a link method with at least two parameters, the first being a Lookup. Its
         * result then passes through identity of the class in args[2], which casts or converts it
         * to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().
                        parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * When the cause is already a LinkageError, it is reused. Otherwise the later checks
         * override the IncompatibleClassChangeError default: an IllegalAccessException becomes
         * IllegalAccessError, and so on. The cause is kept for tracing.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
