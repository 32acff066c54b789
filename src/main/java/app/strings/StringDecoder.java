/*
 * Supplies a tile entity's name and default title by decrypting strings held in a two-entry table.
 * The static block fills the table once: it DES-decrypts length-prefixed blocks with a key taken
 * from seedKey. lookupString decrypts an entry a second time with a key from the caller and caches
 * the text. getName and getTitle reach lookupString through call sites that are linked lazily and
 * stored in CallSiteLinker cells. A bootstrap then rebinds each site to a constant, so the
 * decryption runs once per site.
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

public class StringDecoder extends TileEntityInventory {
    /**
     * Holds the output of the static block's decryption, and lookupString treats each entry as
     * ISO-8859-1 ciphertext for a second DES pass.
     */
    private static final String[] encodedStrings;
    /**
     * Caches second-pass results by index, and its two slots match the table size, so an index
     * must be 0 or 1.
     */
    private static final String[] decodedCache = new String[2];
    public static boolean assertionsDisabled;
    /**
     * Maps a thread id to a cipher, a DES key factory and a zero IV, so threads don't share one
     * Cipher between init and doFinal.
     */
    private static final Map threadCiphers4 = new HashMap(13);
    private static final long seedKey = Bootstrap3.create(0x8900a48c60ea5beeL ^ 0x2acdf42e8be56487L, 0xa27df267dcc3bf8fL ^ 0xa5c9cc20590d1306L, MethodHandles.lookup().lookupClass()).scale(0xc02a3aae6aaafcd9L ^ 0xc02a5220aecc65a7L);
    static {
        try {
            // Each byte of the DES key is one byte of this long, most significant first. For
            // example, for 0x0102030405060708, (keySeed << 8 >>> 56) yields 0x02 and the whole key
            // reads 01 through 08.
            long keySeed = seedKey ^ 0x964317defd76ea36L ^ 0x9643060abc6e0c5dL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (keySeed >>> 56), (byte) (keySeed << 8 >>> 56), (byte) (keySeed << 16 >>> 56), (byte) (keySeed << 24 >>> 56), (byte) (keySeed << 32 >>> 56), (byte) (keySeed << 40 >>> 56), (byte) (keySeed << 48 >>> 56), (byte) (keySeed << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int slot = 0;
            String data = "";
            int length = data.length();
            // Only the first block has the fixed length of 32 chars.
            int chunk = 32;
            // Starting at -1 makes the first increment land on 0, and each later increment steps
            // past a block's length char.
            int offset = -1;
            // Each block after the first is preceded by a char holding its length.
            while (true) {
                offset++;
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, so the ciphertext
                // survives being stored as a String.
                String block = data.substring(offset, offset + chunk);
                strings[slot++] = decodeChars(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                // The char's numeric value becomes the next block's length.
                chunk = data.charAt(offset);
            }
            encodedStrings = strings;
        } catch (Throwable cause) {
            // rethrow throws the cause unchanged, so a checked failure leaves class initialization
            // without being wrapped here.
            throw rethrow(cause);
        }
    }

    /**
     * Builds a mutable call site of the caller's type whose first target packs the call arguments
     * into an Object[]. It passes them, together with the lookup, the site itself and the name, to
     * the handle from constantBootstrapHandle, which has bootstrapConstant6's type.
     */
    private static CallSite bootstrap4(MethodHandles.Lookup lookup, String name, MethodType callerMethodType) {
        MutableCallSite result = new MutableCallSite(callerMethodType);
        try {
            MethodHandle constant = constantBootstrapHandle().asCollector(Object[].class, callerMethodType.parameterCount());
            Object[] args = new Object[]{lookup, result, name};
            // explicitCastArguments adapts the Object-returning handle to the caller's type, such
            // as (int, long)String.
            result.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constant, 0, args), callerMethodType));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(callerMethodType.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return result;
    }

    /**
     * Decodes a UTF-8-like byte form: bytes below 0xC0 are copied as chars, and 0xC0 to 0xDF start
     * two-byte chars. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A higher lead byte
     * forms a three-byte char only when two bytes follow it, and otherwise it is dropped.
     */
    private static String decodeChars(final byte[] bytes) {
        var count = 0;
        final var length = bytes.length;
        // The output never has more chars than there are input bytes, so the array sized to the
        // byte count suffices.
        final var chars = new char[length];
        var i = 0;
        int current;
        while (i < length) {
            current = 0xff & bytes[i];
            if (current < 0xc0) {
                chars[count++] = (char) current;
            } else if (current < 0xe0) {
                chars[count++] = (char) ((current & 0x1f) << 6 | (bytes[++i] & 0x3f));
            } else if (i < length - 2) {
                chars[count++] = (char) ((current & 0xf) << 12 | (bytes[++i] & 0x3f) << 6 | (bytes[++i] & 0x3f));
            }
            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Maps the hash and the masked low bits of seedBits to a table index and decrypts that entry
     * on first use, with a DES key made of seedBits' eight bytes. Later calls with the same index
     * return the cached text without using seedBits again.
     */
    private static String lookupString(int hash, long seedBits) {
        try {
            int index = hash ^ (int) (seedBits & (0x4e246f13b42004f0L ^ 0x4e246f13b4207b0fL)) ^ (1673919202 ^ 1673903618);
            if (decodedCache[index] == null) {
                Object[] threadState;
                try {
                    Long threadId = Thread.currentThread().getId();
                    if ((threadState = (Object[]) threadCiphers4.get(threadId)) == null) {
                        threadState = new Object[3];
                        threadState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadState[1] = SecretKeyFactory.getInstance("DES");
                        threadState[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers4.put(threadId, threadState);
                    }
                } catch (Exception e) { throw new RuntimeException("", e); }
                long hi = seedBits;
                byte[] keyBytes = new byte[]{(byte) (hi >>> 56), (byte) (hi << 8 >>> 56), (byte) (hi << 16 >>> 56), (byte) (hi << 24 >>> 56), (byte) (hi << 32 >>> 56), (byte) (hi << 40 >>> 56), (byte) (hi << 48 >>> 56), (byte) (hi << 56 >>> 56)};
                if (assertionsDisabled) {
                    throw null;
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKeyFactory skf = (SecretKeyFactory) threadState[1];
                SecretKey key = skf.generateSecret(spec);
                Cipher cipher = (Cipher) threadState[0];
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, key, (IvParameterSpec) threadState[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeChars(cipher.doFinal(bytes));
            }
            return decodedCache[index];
        } catch (Throwable cause) {
            throw rethrow(cause);
        }
    }

    private static PayloadException wrapFailure(PayloadException failure) {
        return failure;
    }

    /**
     * Runs on a site's first call: it decodes the string from the int and long arguments. It then
     * retargets the MutableCallSite passed as name to a constant that ignores both arguments, so
     * later calls skip lookupString.
     */
    private static Object bootstrapConstant6(MethodHandles.Lookup caller, MutableCallSite name, String type, Object[] callSite) {
        String result = lookupString(((Integer) callSite[0]).intValue(), ((Long) callSite[1]).longValue());
        MethodHandle value = MethodHandles.constant(String.class, result);
        value = MethodHandles.dropArguments(value, 0, Integer.TYPE, Long.TYPE);
        name.setTarget(value);
        return result;
    }

    /**
     * The generic cast lets a checked Throwable be thrown undeclared, and the return type only
     * lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }

    /**
     * Links cell 0 once, by invoking the handle from bootstrapHandle with a lookup, a name and the
     * type (int, long)String. It then calls the site's current target with exact types.
     */
    private static String nameSite(int hash, long seedBits) {
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                // Storing the error makes every later call rethrow the same LinkageError instead
                // of retrying the link.
                linker = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(hash, seedBits);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Resolves cell 1 once and turns reflective failures into matching LinkageErrors through
     * failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Resolves cell 2 the same way, and bootstrap4 uses this handle as its target's delegate.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(StringDecoder.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(2, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(2, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Works like nameSite, but links and uses cell 3, so the title has its own call site.
     */
    private static String titleSite(int hash, long seedBits) {
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(hash, seedBits);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    @Override
    public String getName() {
        long key = seedKey ^ (0xcfe6c36a3c6a12e9L ^ 0xcfe6d4213c39a67cL);
        // seedKey is folded into the long, so lookupString receives key bits that depend on the
        // class-load seed.
        return nameSite(14606239 ^ 14582204, 0x44709f3160f20053L ^ 0x1904bc36b5a303f9L ^ key);
    }

    @Override
    public String getTitle() {
        long key = seedKey ^ (0xe43027af90cbd1fbL ^ 0xe4301f766f3638f2L);
        // A non-zero flag or an enabled entity returns customName, and otherwise the decoded
        // default title is returned.
        if (Flags.getFlags() != 0 || this.isEnabled()) {
            if (assertionsDisabled) {
                throw null;
            }
            return this.customName;
        }
        return titleSite(-1556327958 ^ -1556347640, 0x3c8e32b291908eeeL ^ 0x3e338fbd81875a18L ^ key);
    }

    /**
     * Holds, for each cell from 0 to 3, either a linked value or the LinkageError raised while
     * linking it.
     */
    private static final class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinker keep(int cellIndex, Object value, LinkageError error) {
            // The first writer wins, and racing threads all read back the stored cell, so each
            // thread sees the same value or error.
            cells.compareAndSet(cellIndex, null, new CallSiteLinker(value, error));
            return cells.get(cellIndex);
        }
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a bootstrap with lookup, name and type, and requires a CallSite whose target
         * type equals the requested type in args[2]. Errors propagate unchanged, and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a Lookup as the bootstrap's first parameter and at least two parameters.
         * Applying identity of the Class in args[2] to the result casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a cause that is already a LinkageError unchanged, and otherwise maps the
         * exception to its error counterpart. For example, a NoSuchMethodException without a cause
         * becomes a NoSuchMethodError with the same message and that exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable current) throws T {
            throw (T) current;
        }
    }
}
