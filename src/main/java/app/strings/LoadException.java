/*
 * Builds the message of a load failure from a list of MessageSection objects plus a detail string,
 * and recovers the fixed text around them at runtime by DES decryption. The constructors start the
 * list with one section. startSection gives the front section a header and pushes a new one in
 * front, addLine writes to that front section, and getMessage reads the section at the back. Each
 * fixed fragment is fetched through decryptText0, decryptText1 or decryptText2, which link a
 * mutable call site once, decrypt on the first call and then return a bound constant. The static
 * initializer must fill stringTable and decryptedCache before any fragment is read.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LoadException extends IOException {
    // Base value that every string seed of this class is mixed with
    private static final long keyBase = Bootstrap3.forClass(0xe3007e1dce6d9477L ^ 0x48268c851cd3fad7L,
            0xc4c1b52beaf021e5L ^ 0x4a478568764c43a8L, MethodHandles.lookup().lookupClass())
            .derive(0xd3cb5a49321fcfafL ^ 0xd3cbe4e0204d7026L);
    // Per thread: cipher, key factory and IV
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Holds the intermediate ciphertexts from the static initializer, one per fragment index;
     * decrypt reads each back as ISO-8859-1 bytes, so each char maps to exactly one byte.
     */
    private static final String[] stringTable;
    private final String detail;
    /**
     * Index 0 is the newest section, the one addLine writes to; the last element stays the section
     * made by the constructor.
     */
    private final List<MessageSection> sections = Lists.<MessageSection>newArrayList();
    /**
     * Parallel to stringTable: a null slot means that fragment is not decrypted yet, and a filled
     * slot is returned without touching a cipher again.
     */
    private static final String[] decryptedCache;

    /**
     * Starts with exactly one empty section, so sections.get(0) in startSection and addLine always
     * has an element.
     */
    public LoadException(String detail, Throwable cause) {
        super(cause);
        this.sections.add(new MessageSection());
        this.detail = detail;
    }

    public LoadException(String detail) {
        this.sections.add(new MessageSection());
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        // Each fragment call below XORs this seed again with its own constants to form the DES key
        // for that fragment.
        long seed = keyBase ^ (0x6a454bdb89025ca1L ^ 0x6a453e34a7235d62L);
        StringBuilder message = new StringBuilder(decryptText0(-757454917 ^ -757450718, 0x6cc0192946d57ccL ^ 0x1ffe32dfb703baafL ^ seed));
        // The last element is the constructor's section, because startSection only inserts at
        // index 0; after one startSection call the list is [new, original], and the original, now
        // carrying its header, is what appears here.
        message.append(((MessageSection)this.sections.get(this.sections.size() - 1)).toString());
        message.append(decryptText1(-1829084005 ^ -1829105260, 0x54da40e014d93826L ^ 0x64644c56f529bfd1L ^ seed));
        // StringBuilder appends a null detail as the text null.
        message.append(this.detail);
        return message.toString();
    }

    /**
     * An existing LoadException comes back unchanged, so wrapping twice does not nest; any other
     * cause must be non-null because its getMessage is called.
     */
    public static LoadException wrap(Exception cause) {
        long seed = keyBase ^ (0x15a24aba0b95024cL ^ 0x15a200710fd168d2L);
        if (cause instanceof LoadException) {
            return (LoadException)cause;
        } else {
            String message = cause.getMessage();
            // A FileNotFoundException keeps its place as cause but its message is replaced by a
            // fixed fragment.
            if (cause instanceof FileNotFoundException) {
                message = decryptText2(1164101543 ^ 1164106772, 0x2598b7d4b139a194L ^ 0x7265fa79e6aa381L ^ seed);
            }
            return new LoadException(message, cause);
        }
    }

    /**
     * Order matters: the header goes on the current front section first, then a fresh empty
     * section is inserted before it, so later addLine calls fill the new one.
     */
    public void startSection(String header) {
        MessageSection.setHeader((MessageSection)this.sections.get(0), header);
        this.sections.add(0, new MessageSection());
    }

    public void addLine(String line) {
        MessageSection.addLineTo((MessageSection)this.sections.get(0), line);
    }

    static {
        try {
            // The outer DES key is the same for every chunk, unlike the per-fragment seeds that
            // decrypt uses later.
            long key = keyBase ^ (0x1ba3b332b49d1ac1L ^ 0x1ba3dea44be4a6b5L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            // Splits the long into eight big-endian bytes: byte k is (key << 8k) >>> 56, so
            // 0x0102030405060708L gives 01, 02, up to 08.
            keyBytes[0] = ((byte) (int) (key >>> 56));

            for (int k = 1; k < keyBytes.length; ++k) {
                keyBytes[k] = ((byte) (int) (key << k * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE; CBC with an all-zero IV and PKCS5 padding has to
            // match how the chunks were encrypted.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            String[] strings = new String[3];
            int idx = 0;
            String s = "";
            int length = "".length();
            // The first chunk has a fixed size of 32 chars; the increment of start at the top of
            // each pass steps over the length char before a later chunk.
            int size = 32;
            int start = -1;
            // Every chunk after the first is preceded by a char holding its length
            while (true) {
                start++;
                String chunk = s.substring(start, start + size);
                strings[idx++] = decodeText(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((start += size) >= length) {
                    break;
                }
                // Trace: after the first chunk start is 32, size becomes the char value at 32, and
                // the next pass moves start to 33 and reads size chars from there.
                size = s.charAt(start);
            }
            stringTable = strings;
            decryptedCache = new String[3];
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves unwrapped, so the class fails to initialize.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes in UTF-8 style: a byte below 0xC0 is one char, 0xC0 to 0xDF starts a two-byte char,
     * and higher starts a three-byte char. Example: C3 A9 gives (3 << 6) | 0x29 = 233, and E2 82
     * AC gives (2 << 12) | (2 << 6) | 0x2C = 8364. A three-byte lead without two bytes after it is
     * dropped.
     */
    private static String decodeText(byte[] data) {
        char[] cs = new char[data.length];
        int len = 0;

        for (int i = 0, n = cs.length; i < n; i++) {
            int b;
            if ((b = data[i] & 255) < 192) {
                cs[len++] = (char) b;
            } else if (b < 224) {
                cs[len++] = (char) ((char) ((char) (b & 31) << 6) | (char) (data[++i] & 63));
            } else if (i < n - 2) {
                cs[len++] = (char) ((char) ((char) ((char) ((char) (b & 15) << 6) | (char) (data[++i] & 63)) << 6) | (char) (data[++i] & 63));
            }
        }
        // cs is sized for one char per byte; only the first len slots are filled.
        return new String(cs, 0, len);
    }

    // Creates a call site that resolves its string on first use
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // The call's own arguments, an int key and a long seed, are packed into an Object[],
            // and caller, site and name are bound in front, so the first call runs bootstrapString
            // with that key and seed.
            MethodHandle target = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[] { caller, site, name };
            // explicitCastArguments turns the Object return into the site's String return, which
            // is the exact type site() checks.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }

        return site;
    }

    // Decrypts the string and binds it as a constant target of the call site
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        int key = ((Integer)args[0]).intValue();
        long seed = ((Long)args[1]).longValue();
        String result = decrypt(key, seed);
        MethodHandle target = MethodHandles.constant(String.class, result);
        // From here on, the site returns this string and ignores its two arguments, so later calls
        // skip decryption even if they pass a different key or seed.
        site.setTarget(MethodHandles.dropArguments(target, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return result;
    }

    private static String decrypt(int key, long seed) {
        try {
            // Folds the low part of the seed into key to get the table index; an index outside the
            // three slots throws, and rethrow passes that on.
            key ^= (int)(seed & (0xa6bc1e2d45fd4552L ^ 0xa6bc1e2d45fd3aadL)) ^ (-1910381798 ^ -1910401080);

            if (decryptedCache[key] == null) {
                Object[] cache;
                try {
                    Long threadId = Thread.currentThread().getId();
                    // Cipher objects are reused per thread id, because a Cipher holds state
                    // between init and doFinal.
                    if ((cache = (Object[])cipherCache.get(threadId)) == null) {
                        cache = new Object[3];
                        cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1] = SecretKeyFactory.getInstance("DES");
                        cache[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cache);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes = new byte[8];
                // Same big-endian split as in the static initializer, but taken from this call's
                // seed, so each fragment has its own DES key.
                keyBytes[0] = ((byte)(int)(seed >>> 56));

                for (int i = 1; i < keyBytes.length; i++) {
                    keyBytes[i] = ((byte)(int)(seed << i * 8 >>> 56));
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(keySpec);
                ((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
                byte[] encrypted = stringTable[key].getBytes("ISO-8859-1");
                decryptedCache[key] = decodeText(((Cipher)cache[0]).doFinal(encrypted));
            }
            return decryptedCache[key];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static PayloadException passThrough(PayloadException failure) {
        return failure;
    }

    /**
     * Casting to an inferred type parameter lets a checked throwable escape without a throws
     * clause; the method never returns, and callers write throw rethrow(x) only to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T)exception;
    }

    private static String decryptText0(int key, long seed) {
        // Cell 0 caches this site or the error from linking it; cell 1 is the call site bootstrap
        // handle, 2 and 3 the other sites, and 4 the string bootstrap handle.
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) try {
            link = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError error) {
            link = CallSiteLinkage.keep(0, null, error);
        }
        try {
            CallSite site = (CallSite) link.get();
            // invokeExact needs the static types int, long and String to match the site's type
            // exactly.
            return (String) site.getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) try {
            // Resolved at most once; a failure is cached as a LinkageError and rethrown on every
            // later call instead of being retried.
            link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LoadException.class, "", callSiteBootstrapType()), null);
        } catch (ReflectiveOperationException error) {
            link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
        } catch (LinkageError error) {
            link = CallSiteLinkage.keep(1, null, error);
        }
        return (MethodHandle) link.get();
    }

    private static MethodType callSiteBootstrapType() {
        Class<?>[] types = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Every fragment call site has this type, and site() rejects a target of any other type.
     */
    private static MethodType decryptType() {
        Class<?>[] types = new Class<?>[] { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Same steps as decryptText0, with its own site in cell 2.
     */
    private static String decryptText1(int key, long seed) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) try {
            link = CallSiteLinkage.keep(2, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError error) {
            link = CallSiteLinkage.keep(2, null, error);
        }
        try {
            CallSite site = (CallSite) link.get();
            return (String) site.getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as decryptText0, with its own site in cell 3.
     */
    private static String decryptText2(int key, long seed) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) try {
            link = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError error) {
            link = CallSiteLinkage.keep(3, null, error);
        }
        try {
            CallSite site = (CallSite) link.get();
            return (String) site.getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle stringBootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) try {
            link = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(LoadException.class, "", stringBootstrapType()), null);
        } catch (ReflectiveOperationException error) {
            link = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
        } catch (LinkageError error) {
            link = CallSiteLinkage.keep(4, null, error);
        }
        return (MethodHandle) link.get();
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] types = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Each cell keeps the once-only outcome of a link step: either its value or the LinkageError
     * that stopped it.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only the first outcome for a cell; a thread that loses the race
            // gets the stored one, so all callers agree.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A site is accepted only if it is a CallSite whose target has the requested type
                // in args[2]; errors pass through, and other throwables become
                // BootstrapMethodError.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException failure) {
            // Maps a reflective failure to its linkage error, for example NoSuchMethodException to
            // NoSuchMethodError, with IncompatibleClassChangeError when no specific mapping
            // applies; a LinkageError cause is returned as it is.
            if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
            throw (T)failure;
        }
    }
}
