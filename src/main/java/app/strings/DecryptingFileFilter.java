/*
 * Accepts regular files whose name ends with one suffix and directories that hold a regular file
 * with another name, both names being recovered at run time by DES decryption. Each lookup goes
 * through its own mutable call site: the first call is routed through linkCallSite and linkString,
 * which decrypt the string and then pin it as a constant target, so later calls skip decryption.
 * Decrypted strings are also kept in s_cache, and cipher objects are built once per thread. Method
 * handles and call sites are memoized in CallSiteLinkage.cells, where a linkage failure is stored
 * and rethrown on every later use.
 */
package app.strings;

import java.io.File;
import java.io.FileFilter;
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
 * Implements {@link FileFilter} by accepting regular files whose name ends with
 * a certain suffix and directories that contain a certain file.
 */
final class DecryptingFileFilter implements FileFilter {

    /**
     * Base seed mixed with per-call constants in accept and in the static block; every derived key
     * and index depends on it.
     */
    private static final long s_keySeed = Bootstrap3.forClass(0xd9420327047c75b9L ^ 0x9a450711bc89ed99L,
            0x8dfc27f29f0a737cL ^ 0x8ae0eb16786291aL, MethodHandles.lookup().lookupClass())
            .getSeed(0x206db6cb22a1e1f0L ^ 0x206d58a146d2e017L);

    /* cipher, secret key factory and IV instance mapped to current thread id */
    private static final Map s_cipherByThread = new HashMap(13);

    /* cache of decrypted strings */
    private static final String[] s_cache;

    /* encrypted strings */
    private static final String[] encryptedStrings;

    /**
     * Maps the scrambled index back to a slot, then returns the cached string or decrypts it with
     * a DES key taken from the eight bytes of seed.
     */
    private static String decrypt(int index, long seed) {
        try {
            // Keeps only the low bits of seed, so the slot depends on both the caller's index and
            // its seed.
            int offset = (int) (seed & (0x7064b313e8aa1949L ^ 0x7064b313e8aa66b6L));
            index ^= offset ^ 0x6B52;
            // Decryption runs at most once per slot as long as it succeeds; a failure leaves the
            // slot null and the next call tries again.
            if (s_cache[index] == null) {

                Object[] cipherInfo;

                try {
                    // Cipher, key factory and IV are kept per thread id, because a Cipher instance
                    // holds state and must not be initialised by two threads at once.
                    Long keyThreadId = Thread.currentThread().getId();
                    cipherInfo = ((Object[]) s_cipherByThread.get(keyThreadId));
                    if (cipherInfo == null) {
                        cipherInfo = new Object[3];
                        cipherInfo[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherInfo[1] = SecretKeyFactory.getInstance("DES");
                        cipherInfo[2] = new IvParameterSpec(new byte[8]);
                        s_cipherByThread.put(keyThreadId, cipherInfo);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Key bytes are the seed in big-endian order, for example seed 0x0102030405060708
                // gives key {1,2,3,4,5,6,7,8}.
                byte[] key = new byte[8];
                key[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    key[i] = (byte) (seed << (i * 8) >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(key);
                SecretKey secretKey = ((SecretKeyFactory) cipherInfo[1]).generateSecret(keySpec);

                ((Cipher) cipherInfo[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherInfo[2]);

                // ISO-8859-1 turns each char back into exactly one byte, which the ciphertext
                // needs.
                byte[] value = encryptedStrings[index].getBytes("ISO-8859-1");
                s_cache[index] = decode(((Cipher) cipherInfo[0]).doFinal(value));
            }

            return s_cache[index];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static {

        Cipher c;
        int KEY_LENGTH = 8;
        // The static block uses its own derived seed, so its key differs from the ones passed to
        // decrypt.
        long KEY_SEED = s_keySeed ^ (0xb5dcbf6a9c16fa02L ^ 0xb5dcbc3933312a9cL);
        try {
            c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

            byte[] key = new byte[KEY_LENGTH];
            key[0] = (byte) (KEY_SEED >>> 56);
            for (int i = 1; i < KEY_LENGTH; i++) {
                key[i] = (byte) (KEY_SEED << (i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(key);
            SecretKey secretKey = factory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[KEY_LENGTH]);
            c.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            String[] decrypted = new String[2];
            int count = 0;
            String s = "";
            int length = s.length();

            // each block is preceded by a char holding the length of the next block
            int blockSize = 8;
            int decryptPos = -1;
            while (true) {
                decryptPos++;
                String part = s.substring(decryptPos, decryptPos + blockSize);
                byte[] value = c.doFinal(part.getBytes("ISO-8859-1"));
                decrypted[count++] = decode(value).intern();
                if ((decryptPos += blockSize) >= length) {
                    break;
                }
                blockSize = s.charAt(decryptPos);
            }
            // Both tables have two slots, so any index that decrypt computes must come out as 0 or
            // 1.
            encryptedStrings = decrypted;
            s_cache = new String[2];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean accept(File file) {
        // Per-call seed; each decryptLinked call mixes it with a further constant to form the key
        // for its own string.
        long seed = s_keySeed ^ (0xefd3a3f1effe6138L ^ 0xefd3c01fa3c3206aL);
        // A nonzero flag skips both name checks, so accept then returns just file.isFile().
        int flow = Flags.state();
        try {

            boolean isFile = file.isFile();
            if (flow == 0 && isFile) {
                // A regular file passes only if its name ends with the decrypted suffix.
                isFile = file.getName().endsWith(decryptLinked0(4305, 0x965a80749f38e107L ^ 0xc8a535cf2ee8b33dL ^ seed));
            }

            boolean isSourceDir = file.isDirectory();
            if (flow == 0 && isSourceDir) {
                // A directory passes only if it directly contains a regular file with the
                // decrypted name.
                isSourceDir = new File(file, decryptLinked1(18910, 0x35a928538d06c30cL ^ 0x33f296dddb99c838L ^ seed)).isFile();
            }

            if (flow != 0) {
                return isFile;
            }
            return isFile || isSourceDir;
        } catch (PayloadException _e) {
            throw wrapException(_e);
        }
    }

    /**
     * Returns the exception unchanged, so it is rethrown as it was caught.
     */
    private static PayloadException wrapException(PayloadException _e) {
        return _e;
    }

    /**
     * Decodes UTF-8-style byte sequences into chars: a lead byte below 192 is one char, 192–223
     * starts a two-byte sequence, and a higher lead byte starts a three-byte one.
     */
    private static String decode(byte[] bytes) {
        int n = 0;
        char[] result = new char[bytes.length];

        for (int i = 0; i < result.length; i++) {
            int b = 0xFF & bytes[i];
            if (b < 192) {
                result[n++] = (char) b;
            } else if (b < 224) {
                // For example 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, which is 'é'.
                result[n++] = (char) ((char) (b & 31) << 6 | (char) (bytes[++i] & 63));
            } else if (i < (result.length - 2)) {
                result[n++] = (char) ((char) (b & 15) << 12 | (char) (bytes[++i] & 63) << 6 | (char) (bytes[++i] & 63));
            }
        }

        return new String(result, 0, n);
    }

    /**
     * Throws any Throwable, checked ones included, without declaring them; the return type only
     * lets callers write "throw rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The first call through a call site ends up here: it decrypts the string, then makes the site
     * always return that string while ignoring its int and long arguments.
     */
    private static Object linkString(final MethodHandles.Lookup caller, final MutableCallSite callsite, final String name, final Object[] args) {
        String mt2 = decrypt((int) args[0], (long) args[1]);
        MethodHandle mtx = MethodHandles.constant(String.class, mt2);
        callsite.setTarget(MethodHandles.dropArguments(mtx, 0, int.class, long.class));
        return mt2;
    }

    private static CallSite linkCallSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        MutableCallSite callsite = new MutableCallSite(type);
        try {
            // Gathers all call arguments into the Object[] parameter of linkString.
            MethodHandle handle = linkStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = caller;
            leading[1] = callsite;
            leading[2] = name;
            // Binds lookup, call site and name as leading arguments, and casts the Object result
            // to the site's String return type.
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        return callsite;
    }

    private static MethodType linkStringType() {
        return java.lang.invoke.MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Must match decryptLinked's invokeExact call exactly, with int and long in and String out, or
     * that call throws WrongMethodTypeException.
     */
    private static MethodType decryptType() {
        return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static MethodHandle linkCallSiteHandle() {
        // Slot 1 memoizes the bootstrap handle, or the error raised while finding it.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DecryptingFileFilter.class, "", linkCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                // Converts the reflective exception to a LinkageError, so every later call
                // rethrows the same error.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkCallSiteType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, java.lang.String.class, MethodType.class});
    }

    /**
     * Uses slot 0 for its own call site, so the suffix pinned there does not mix with the name
     * pinned by decryptLinked1.
     */
    private static String decryptLinked0(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // The String cast and the int and long arguments give exactly the (int,long)String
            // type that invokeExact requires.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme as decryptLinked0, but with slot 2 and its own call site.
     */
    private static String decryptLinked1(int index, long seed) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle linkStringHandle() {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(DecryptingFileFilter.class, "", linkStringType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Holds either a linked value or the error from linking it; get returns the value or throws
     * the stored error.
     */
    private static final class CallSiteLinkage {

        final Object value;
        final LinkageError error;
        /**
         * Slots 0 and 2 hold call sites, 1 holds the bootstrap handle, and 3 holds the linkString
         * handle.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);

        CallSiteLinkage(Object args, LinkageError linkageerror) {
            this.value = args;
            this.error = linkageerror;
        }

        /**
         * compareAndSet makes the first stored result win when threads race, and every caller gets
         * back whatever the slot holds.
         */
        static CallSiteLinkage keep(int n, Object args, LinkageError linkageerror) {
            cells.compareAndSet(n, null, new CallSiteLinkage(args, linkageerror));
            return (CallSiteLinkage) cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap handle and checks that it returned a CallSite whose target type
         * equals args[2], the requested type.
         */
        static Object site(MethodHandle methodhandle, Object... args) {
            try {
                Object object = methodhandle.invokeWithArguments(args);

                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return object;
                }
            } catch (java.lang.Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodhandle, Object... args) {
            try {
                if (methodhandle.type().parameterCount() >= 2 && methodhandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object object = methodhandle.invokeWithArguments(args);

                    return MethodHandles.identity((Class) args[2]).invoke(object);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (java.lang.Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, and falls back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception) {
            LinkageError linkageerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());

            // A cause that is already a LinkageError is returned itself instead of being wrapped.
            if (reflectiveoperationexception.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveoperationexception.getCause();
            } else {
                if (reflectiveoperationexception instanceof IllegalAccessException) {
                    linkageerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
                }

                if (reflectiveoperationexception instanceof NoSuchMethodException) {
                    linkageerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
                }

                if (reflectiveoperationexception instanceof NoSuchFieldException) {
                    linkageerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
                }

                // The cause is the original exception's cause, or the exception itself if it has
                // none.
                linkageerror.initCause(reflectiveoperationexception.getCause() == null ? reflectiveoperationexception : reflectiveoperationexception.getCause());
                return linkageerror;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, so thrown values leave invokeExact unwrapped.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
