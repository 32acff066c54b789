/*
 * Keeps a CompoundTag handler that is read from and written to a parent tag under keys decrypted
 * at run time, and stores child tags under "[start,end]" keys. The static initializer derives a
 * DES key from the class key and fills encryptedStrings from a packed table. decrypt maps an index
 * and key to a table slot, DES-decrypts that entry and caches the result per slot. detach and
 * attach reach decrypt through lazily built MutableCallSites: the first call decrypts, then
 * rebinds the site to return that string as a constant. Linkage caches each looked-up handle or
 * its error in one of four atomic cells.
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

public class StringDecryptor6 extends SavedData {
    private static final String[] encryptedStrings;
    /**
     * Class-wide long; the table key and every per-call key passed to decrypt are derived from it
     * by XOR.
     */
    private static final long key = Bootstrap3.create(0xf458e454c86b1e11L ^ 0x21520667c45b0438L,
            0xa0252b842d76e087L ^ 0x2ad6c3f74326c362L, MethodHandles.lookup().lookupClass())
            .scale(0xb895001282e3bc09L ^ 0xb89544b49ff70848L);
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and zero IV. Each thread reuses
     * its own Cipher, because init changes a Cipher's state.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Starts as an empty tag and is replaced by detach.
     */
    private CompoundTag handler = new CompoundTag();
    /**
     * Every guard of the form "if (assertionsDisabled) throw null" reads this flag; while it is
     * false, those guards do nothing.
     */
    public static boolean assertionsDisabled;

    // Decrypts the packed string table with a DES key derived from the class key.
    static {
        try {
            // The table key differs from the class key by a fixed XOR mask.
            long tmpKey = key ^ (0xa1b84ddb3c7471efL ^ 0xa1b858105fbf7f6aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory desFactory = SecretKeyFactory.getInstance("DES");
            byte[] b = new byte[8];
            // Unpacks tmpKey big-endian: byte 0 is the top 8 bits.
            b[0] = (byte) (tmpKey >>> 56);
            int i = 1;
            while (i < 8) {
                // Shifting left by 8*i drops the higher bytes and >>> 56 keeps the next byte; for
                // i=1 this yields bits 55..48.
                b[i] = (byte) (tmpKey << i * 8 >>> 56);
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // CBC with an all-zero IV, the same setup decrypt uses later.
            cipher.init(mode, desFactory.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
            // Two entries, matching the size of decryptedCache.
            String[] result = new String[2];
            int resultIndex = 0;
            String s = "";
            int length = s.length();
            // The first chunk is 32 chars long. After each chunk, one char gives the length of the
            // next chunk.
            int step = 32;
            int j = -1;
            while (true) {
                j++;
                // j starts at -1 and is incremented first, so the first chunk covers chars 0..31.
                // After j += step, j points at the length char, and the next j++ skips it. For
                // example, with a first chunk of 32 chars, the length char sits at 32 and the
                // second chunk starts at 33.
                String part = s.substring(j, j + step);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 turns each char 0..255 into exactly one byte, which is the byte the
                // cipher expects.
                String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                result[resultIndex++] = decoded;
                j += step;
                if (j >= length) {
                    break;
                }
                step = s.charAt(j);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = result;
            decryptedCache = new String[2];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable t) {
            // Rethrows any failure unchanged, so class initialization fails with the original
            // throwable.
            throw rethrow(t);
        }
    }

    // Decodes the one-, two- and three-byte character encoding used by the string table.
    private static String decodeBytes(byte[] bytes) {
        int length = bytes.length;
        // Each output char uses at least one byte, so the input length is an upper bound on the
        // char count.
        char[] chars = new char[length];
        int charIndex = 0;
        int i = 0;
        while (length > i) {
            int byte1 = 255 & bytes[i];
            // Bytes below 0xC0, including 0x80..0xBF, become a char with the same value.
            if (byte1 < 192) {
                chars[charIndex++] = (char) byte1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (byte1 < 224) {
                // Two-byte form: the low 5 bits of the lead byte are followed by the low 6 bits of
                // the next byte. For example, C3 A9 gives (3<<6)|41 = 233.
                char char1 = (char) ((char) (byte1 & 31) << 6);
                i++;
                char char2 = (char) (char1 | (char) (63 & bytes[i]));
                chars[charIndex++] = char2;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - 2) {
                // Lead byte low 4 bits, then 6 bits from each of the next two bytes. For example,
                // E2 82 AC gives (2<<12)|(2<<6)|44 = 8364.
                char char1 = (char) ((char) (byte1 & 15) << 12);
                i++;
                char char2 = (char) (char1 | (char) (63 & bytes[i]) << 6);
                i++;
                char char3 = (char) (char2 | (char) (63 & bytes[i]));
                chars[charIndex++] = char3;
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, charIndex);
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so a checked
     * throwable escapes without a throws clause. The return type lets callers write "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decrypt(int i, long key) {
        try {
            // The slot comes from the index XOR the low 15 bits of the key XOR 4236. For example,
            // if those key bits are 0, index 4237 selects slot 1.
            int j = i ^ (int) (key & 32767) ^ 4236;
            // Each slot is decrypted on first use and then served from decryptedCache.
            if (decryptedCache[j] == null) {
                Object[] objects;
                long currentThreadId = Thread.currentThread().getId();
                Object[] cachedObjects = (Object[]) threadCiphers.get(currentThreadId);
                if (cachedObjects != null) {
                    objects = cachedObjects;
                } else {
                    try {
                        objects = new Object[3];
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[0] = cipher;
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(currentThreadId, objects);
                    } catch (Exception exception) {
                        // Cipher or factory lookup failures are wrapped, and no entry is stored
                        // for the thread.
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian unpacking as the initializer, here applied to the per-call key.
                keyBytes[0] = (byte) (key >>> 56);
                int k = 1;
                while (k < 8) {
                    keyBytes[k] = (byte) (key << k * 8 >>> 56);
                    k++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec des_key = new DESKeySpec(keyBytes);
                SecretKeyFactory des_factory = ((SecretKeyFactory) objects[1]);
                SecretKey des_secret = des_factory.generateSecret(des_key);
                ((Cipher) objects[0]).init(2, des_secret, ((IvParameterSpec) objects[2]));
                // Reverses the char-per-byte mapping used when the table was built.
                byte[] bytes = encryptedStrings[j].getBytes("ISO-8859-1");
                decryptedCache[j] = decodeBytes(((Cipher) objects[0]).doFinal(bytes));
            }
            return decryptedCache[j];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * For example, formatPair(3, 7) returns "[3,7]".
     */
    public static String formatPair(int a, int b) {
        return "[" + a + "," + b + "]";
    }

    public StringDecryptor6(String bytecode) {
        super(bytecode);
    }

    @Override
    public void detach(CompoundTag tag) {
        // Replaces handler with the compound stored in the given tag under a decrypted key. The
        // key's long argument combines fixed masks with the class key.
        this.handler = tag.getCompound(decryptCallSite(21222,
                0x24583204b5d0b3a1L ^ 0x5349d40a75cf6c61L ^ (key ^ (0xc2f78d51ea77c484L ^ 0xc2f79f6140ec089eL))));
    }

    @Override
    public void attach(CompoundTag tag) {
        // Writes the current handler into the given tag under a key obtained through the second
        // call site.
        tag.put(decryptCallSiteAlt(23460,
                0x260370d618653a24L ^ 0x8ed7248e861356L ^ (key ^ (0x6e98f41d4298e2acL ^ 0x6e98de5111095147L))),
                this.handler);
    }

    public void attachRange(CompoundTag handler, int start, int end) {
        // Stores the tag under the "[start,end]" key; storing the same range again replaces the
        // earlier entry.
        this.handler.put(formatPair(start, end), handler);
    }

    public CompoundTag getHandler() {
        // Returns the field itself, so changes made by the caller affect this object's handler.
        return this.handler;
    }


/**
 * Holds either a resolved value or the LinkageError from resolving it, so a failed lookup rethrows
 * the same error on every later use.
 */
private static final class Linkage {
    /**
     * There are four cells: 0 is decryptCallSite's call site, 1 the call-site bootstrap handle, 2
     * the constant bootstrap handle, and 3 decryptCallSiteAlt's call site.
     */
    static final AtomicReferenceArray cells;
    final Object value;
    final LinkageError error;

    private Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static Linkage keep(int _index, Object _value, LinkageError _error) {
        // Installs only into an empty cell, then reads the cell back, so threads racing on one
        // index all get the first stored Linkage.
        cells.compareAndSet(_index, null, new Linkage(_value, _error));
        return (Linkage) cells.get(_index);
    }

    Object get() {
        if (error != null) {
            throw error;
        }
        return value;
    }

    /**
     * Runs the bootstrap with (lookup, name, type). The result must be a CallSite whose target
     * type equals _arguments[2]. Errors pass through, and other throwables become
     * BootstrapMethodError.
     */
    static Object site(MethodHandle _bootstrap, Object... _arguments) {
        try {
            Object _obj = _bootstrap.invokeWithArguments(_arguments);
            if (!(_obj instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite) _obj).getTarget().type().equals(_arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return _obj;
        } catch (Error _error) {
            throw _error;
        } catch (Throwable _throwable) {
            throw new BootstrapMethodError(_throwable);
        }
    }

    static Object constant(MethodHandle _bootstrap, Object... _arguments) {
        try {
            // Accepts only bootstraps with at least two parameters whose first is a Lookup. The
            // result then passes through an identity handle for the class _arguments[2].
            if (_bootstrap.type().parameterCount() < 2 || _bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) _arguments[2]).invoke(_bootstrap.invokeWithArguments(_arguments));
        } catch (Error _error) {
            throw _error;
        } catch (Throwable _throwable) {
            throw new BootstrapMethodError(_throwable);
        }
    }

    static LinkageError failure(ReflectiveOperationException _exception) {
        LinkageError _error;
        // A LinkageError cause is returned as is. Otherwise the error type follows the exception
        // type, defaulting to IncompatibleClassChangeError.
        if (_exception.getCause() instanceof LinkageError) {
            return (LinkageError) _exception.getCause();
        }
        _error = new IncompatibleClassChangeError(_exception.getMessage());
        if (_exception instanceof IllegalAccessException) {
            _error = new IllegalAccessError(_exception.getMessage());
        }
        if (_exception instanceof NoSuchMethodException) {
            _error = new NoSuchMethodError(_exception.getMessage());
        }
        if (_exception instanceof NoSuchFieldException) {
            _error = new NoSuchFieldError(_exception.getMessage());
        }
        // The cause becomes the exception's own cause, or the exception itself when it has none.
        _error.initCause((_exception.getCause() == null) ? _exception : _exception.getCause());
        return _error;
    }

    /**
     * Same unchecked-rethrow trick as rethrow.
     */
    static <T extends Throwable> RuntimeException pass(Throwable _throwable) throws T {
        throw (T) _throwable;
    }

    static {
        cells = new AtomicReferenceArray(4);
    }
}

private static String decryptCallSiteAlt(int _index, long _key) {
    Linkage _linkage = (Linkage) Linkage.cells.get(3);
    if (_linkage == null) {
        try {
            // Builds cell 3's call site on first use. A LinkageError raised while building is
            // cached, so later calls rethrow it.
            _linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError _error) {
            _linkage = Linkage.keep(3, null, _error);
        }
    }
    try {
        // invokeExact needs the (int, long)String type exactly, which decryptType supplies.
        return (String) ((CallSite) _linkage.get()).getTarget().invokeExact(_index, _key);
    } catch (Throwable _throwable) {
        throw Linkage.pass(_throwable);
    }
}

private static CallSite bootstrapCallSite(MethodHandles.Lookup _lookup, String _name, MethodType _type) {
    MutableCallSite _site = new MutableCallSite(_type);
    try {
        // asCollector packs the call's int and long into an Object[]. insertArguments then binds
        // lookup, site and name in front.
        MethodHandle _constant = bootstrapConstantHandle().asCollector(Object[].class, _type.parameterCount());
        Object[] _args = new Object[3];
        _args[0] = _lookup;
        _args[1] = _site;
        _args[2] = _name;
        // explicitCastArguments adapts the Object result to the site's String return, so the first
        // invocation runs bootstrapConstant.
        _site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(_constant, 0, _args), _type));
    } catch (Exception _exception) {
        throw new RuntimeException("" + " : " + _name + " : " + _type.toString(), _exception);
    }
    if (assertionsDisabled) {
        throw null;
    }
    return _site;
}

private static Object bootstrapConstant(MethodHandles.Lookup _caller, MutableCallSite _callsite, String _name, Object[] _arguments) {
    // The arguments arrive boxed from the collector array: Integer index first, then Long key.
    String _value = decrypt(((Integer) _arguments[0]).intValue(), ((Long) _arguments[1]).longValue());
    MethodHandle _constant = MethodHandles.constant(String.class, _value);
    // Rebinds the site to a constant that ignores its int and long, so later calls return this
    // string without decrypting again.
    _callsite.setTarget(MethodHandles.dropArguments(_constant, 0, new Class[]{int.class, long.class}));
    return _value;
}

private static MethodType bootstrapType() {
    // The signature of a call-site bootstrap: (Lookup, String, MethodType) returning CallSite.
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
}

private static MethodType decryptType() {
    return MethodType.methodType(String.class, new Class[]{int.class, long.class});
}

private static MethodType constantBootstrapType() {
    // The signature of bootstrapConstant, matching the arguments bound in bootstrapCallSite.
    return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
}

private static String decryptCallSite(int _index, long _key) {
    // Same pattern as decryptCallSiteAlt, but using cell 0.
    Linkage _linkage = (Linkage) Linkage.cells.get(0);
    if (_linkage == null) {
        try {
            _linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
        } catch (LinkageError _error) {
            _linkage = Linkage.keep(0, null, _error);
        }
    }
    try {
        return (String) ((CallSite) _linkage.get()).getTarget().invokeExact(_index, _key);
    } catch (Throwable _throwable) {
        throw Linkage.pass(_throwable);
    }
}

private static MethodHandle bootstrapHandle() {
    Linkage _linkage = (Linkage) Linkage.cells.get(1);
    if (_linkage == null) {
        try {
            _linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor6.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException _exception) {
            // Reflective lookup failures are converted to the matching LinkageError and cached in
            // cell 1.
            _linkage = Linkage.keep(1, null, Linkage.failure(_exception));
        } catch (LinkageError _error) {
            _linkage = Linkage.keep(1, null, _error);
        }
    }
    return (MethodHandle) _linkage.get();
}

private static MethodHandle bootstrapConstantHandle() {
    // Lazily looks up the constant bootstrap with constantBootstrapType and caches it, or its
    // error, in cell 2.
    Linkage _linkage = (Linkage) Linkage.cells.get(2);
    if (_linkage == null) {
        try {
            _linkage = Linkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor6.class, "", constantBootstrapType()), null);
        } catch (ReflectiveOperationException _exception) {
            _linkage = Linkage.keep(2, null, Linkage.failure(_exception));
        } catch (LinkageError _error) {
            _linkage = Linkage.keep(2, null, _error);
        }
    }
    return (MethodHandle) _linkage.get();
}
}
