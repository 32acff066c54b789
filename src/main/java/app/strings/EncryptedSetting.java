/*
 * EncryptedSetting is a TimedEntry that reads and writes one optional string member of a JSON
 * object, and it takes that member's name from a two-layer DES-encrypted string table instead of a
 * literal. The static initializer removes the first layer into decodedStrings. Each decryptSite
 * method links a MutableCallSite through bootstrap once; the first call runs bootstrapString,
 * which decrypts the entry in decryptString and then rebinds the site to a constant.
 * readOptionalString feeds the JSON constructor, and serialize writes getProfile() under the
 * decrypted name before the superclass fields. LinkageCell slots hold each resolved handle, site
 * or LinkageError, so later calls reuse the first stored result.
 */
package app.strings;

import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedSetting extends TimedEntry {
    private static final String[] decodedStrings;
    /**
     * Class-wide long; each method XORs it with its own constant to get a local mask, so every DES
     * key and string index below depends on it.
     */
    private static final long key = Bootstrap3.forClass(0xb5b2f9c620b7ea97L ^ 0x90eaec96a330bd8aL,
            0xd65e4ab05cd84e19L ^ 0xa72783f12cf861bfL, MethodHandles.lookup().lookupClass())
            .derive(0x644a18a01e94bad1L ^ 0x644ace3876e4b96cL);
    /**
     * Tested between steps throughout the class; when true, the following throw null raises a
     * NullPointerException and aborts the method.
     */
    public static boolean tamperFlag;
    /**
     * Keyed by thread id; each value is an Object[3] holding a Cipher, a SecretKeyFactory and a
     * zero IV, created on the first decryptString call from that thread.
     */
    private static final Map threadCiphers2 = new HashMap<>(13);
    /**
     * Parallel to decodedStrings; a slot stays null until decryptString fills it, so each entry is
     * decrypted at most once per slot write.
     */
    private static final String[] decodedCache;

    // Decrypts the packed string table with a DES key derived from the class key.
    static {
        try {
            long mask = key ^ (0x8978e3705f4e0737L ^ 0x8978ac3f0ad7776eL);
            Cipher _cdes = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Takes the mask's bytes most significant first: shifting left by b*8 and then
            // unsigned right by 56 keeps byte b, so mask 0x0102030405060708 gives key bytes
            // {1,2,3,4,5,6,7,8}.
            keyBytes[0] = (byte) (mask >>> 56);
            int _b = 1;
            while (_b < 8) {
                keyBytes[_b] = (byte) (mask << _b * 8 >>> 56);
                _b++;
                if (tamperFlag) {
                    throw null;
                }
            }
            // Zero IV, the same as in decryptString, so both layers use DES/CBC with an all-zero
            // IV and differ only in key.
            _cdes.init((Cipher.DECRYPT_MODE), factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] table = new String[2];
            int _ix = 0;
            String packed = "";
            int _limit = packed.length();
            // The first chunk is 16 characters long; after each chunk, the character at the next
            // offset gives the length of the following chunk, and _off++ at the loop top steps
            // past it.
            int _spread = 16;
            int _off = -1;
            while (true) {
                _off++;
                String chunk = packed.substring(_off, _off + _spread);
                int marker = -1;
                if (tamperFlag) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the packed characters
                // carry the ciphertext bytes unchanged.
                String decoded = decodeModifiedUtf8(_cdes.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (tamperFlag) {
                    throw null;
                }
                table[_ix++] = decoded;
                // With _off at the end of this chunk, reaching _limit ends the loop; otherwise
                // charAt(_off) is the next length prefix.
                if ((_off += _spread) >= _limit) {
                    break;
                }
                _spread = packed.charAt(_off);
                if (tamperFlag) {
                    throw null;
                }
            }
            // The entries are still encrypted under a second key, which decryptString applies per
            // entry.
            decodedStrings = table;
            decodedCache = new String[2];
            if (tamperFlag) {
                throw null;
            }
        } catch (Throwable e) {
            // A Throwable raised in a static initializer reaches callers as
            // ExceptionInInitializerError unless it is already an Error.
            throw rethrow(e);
        }
    }

    /**
     * Returns null when the member is absent; otherwise returns its string value, and Gson's
     * getAsString throws when the member is not a primitive.
     */
    private static String readOptionalString(JsonObject json) {
        long mask = key ^ (0xe49709527f9b04a9L ^ 0xe497137e8d96f228L);
        JsonObject source;
        String member;
        found: {
            try {
                source = json;
                // The int and the long become the table index and the DES key inside
                // decryptString; because the long is XORed with mask, both depend on key.
                member = decryptSite0(-1368374818 ^ -1368381225, 0x690ef6a9f10010fdL ^ 0x5760fa8a42d6ac45L ^ mask);
                if (!source.has(member)) {
                    return null;
                }
            } catch (FlowException e) {
                try {
                    // constant returns its argument unchanged, so both catch levels rethrow the
                    // same FlowException.
                    throw constant(e);
                } catch (FlowException again) {
                    throw constant(again);
                }
            }
            try {
                if (tamperFlag) {
                    throw null;
                }
                source = json;
                // The name used for reading comes from a separate site (slot 2) from the one used
                // in the has check (slot 0).
                member = decryptSite1(1407984736 ^ 1407995241, 0xb63a83ab84ccbbb5L ^ 0x88548f88371a070dL ^ mask);
            } catch (FlowException e) {
                throw constant(e);
            }
            if (tamperFlag) {
                throw null;
            }
        }
        // Reached only after both try blocks set source and member, so neither is unset here.
        String value = source.get(member).getAsString();
        if (tamperFlag) {
            throw null;
        }
        return value;
    }

    @Override
    protected void serialize(JsonObject json) {
        long mask = key ^ (0x1303d2497cc7783L ^ 0x1306ecb1ac20cc5L);
        // A nonzero state skips the profile property and writes only the superclass fields.
        int state = Flags.writeState();
        EncryptedSetting entry;
        written: {
            try {
                entry = this;
                if (state != 0) {
                    break written;
                }
                // With state zero and no profile, the method returns before superSerialize, so not
                // even the superclass fields are written.
                if (entry.getProfile() == null) {
                    return;
                }
            } catch (FlowException e) {
                try {
                    throw constant(e);
                } catch (FlowException again) {
                    throw constant(again);
                }
            }
            try {
                if (tamperFlag) {
                    throw null;
                }
                // The property name comes from the third call site (slot 4); the cast throws
                // ClassCastException if getProfile returns a non-String.
                json.addProperty(decryptSite2(-991582602 ^ -991589811,
                        0xfad636964abd09ccL ^ 0xa645b96616367d80L ^ mask), (String) getProfile());
                entry = this;
            } catch (FlowException e) {
                throw constant(e);
            }
            if (tamperFlag) {
                throw null;
            }
        }
        // Goes through the private helper because super.serialize cannot be called on the local
        // entry reference.
        entry.superSerialize(json);
    }

    private static FlowException constant(FlowException e) {
        return e;
    }

    private static String decodeModifiedUtf8(byte[] s) {
        int _c = 0;
        int _length = s.length;
        char[] _chars = new char[_length];
        int _ix = 0;
        while (_ix < _length) {
            // Masks to 0–255; bytes below 0xC0, including lone continuation bytes 0x80–0xBF, are
            // copied as one char each.
            int _byte = 255 & s[_ix];
            if (_byte < 192) {
                _chars[_c++] = (char) _byte;
                if (tamperFlag) {
                    throw null;
                }
            } else if (_byte < 224) {
                // Two-byte form: bytes C3 A9 give ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xC0 | 0x29 =
                // 0xE9.
                char _high = (char) ((char) (_byte & 31) << 6);
                _ix++;
                _chars[_c++] = (char) (_high | (char) (s[_ix] & 63));
                if (tamperFlag) {
                    throw null;
                }
            } else if (_ix < _length - 2) {
                char _high = (char) ((char) (_byte & 15) << 12);
                _ix++;
                char _middle = (char) (_high | (char) (s[_ix] & 63) << 6);
                _ix++;
                _chars[_c++] = (char) (_middle | (char) (s[_ix] & 63));
            }
            _ix++;
            if (tamperFlag) {
                throw null;
            }
        }
        // At most one char per input byte, so the array sized to the input never overflows and _c
        // trims it.
        return new String(_chars, 0, _c);
    }

    // Decrypts one string table entry once and caches it; ciphers are kept per thread.
    private static String decryptString(int index, long mask) {
        try {
            // XOR undoes the caller's encoding, so the slot is found only when index and mask
            // match the values the caller was built with.
            final int _ix = index ^ (int) (mask & 0x7fffL) ^ (2098200328 ^ 2098178584);
            if (decodedCache[_ix] == null) {
                Object[] _tcds;
                cached: {
                    try {
                        Long tid = Thread.currentThread().getId();
                        _tcds = (Object[]) threadCiphers2.get(tid);
                        if (_tcds != null) {
                            break cached;
                        }
                        _tcds = new Object[3];
                        _tcds[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        _tcds[1] = SecretKeyFactory.getInstance("DES");
                        _tcds[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers2.put(tid, _tcds);
                    } catch (Exception e) {
                        throw new RuntimeException(EMPTY_STRING, e);
                    }
                    if (tamperFlag) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian byte layout as the static initializer, with this call's mask as
                // key.
                keyBytes[0] = (byte) (mask >>> 56);
                int _b = 1;
                while (_b < 8) {
                    keyBytes[_b] = (byte) (mask << _b * 8 >>> 56);
                    _b++;
                    if (tamperFlag) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) _tcds[1]).generateSecret(desKeySpec);
                ((Cipher) _tcds[0]).init((Cipher.DECRYPT_MODE), secretKey, ((IvParameterSpec) _tcds[2]));
                byte[] bytes = decodedStrings[_ix].getBytes("ISO-8859-1");
                decodedCache[_ix] = decodeModifiedUtf8(((Cipher) _tcds[0]).doFinal(bytes));
            }
            return decodedCache[_ix];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * T is inferred as an unchecked type at call sites, so checked exceptions pass without being
     * declared; the return type lets callers write throw rethrow(e) to end control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public EncryptedSetting(String name) {
        // Leaves expiration, value, date and format null.
        this(name, null, null, null, null);
    }

    public EncryptedSetting(String name, Date expirationDate, String value, Date date, String dateFormat) {
        super(name, expirationDate, value, date, dateFormat);
    }

    public EncryptedSetting(JsonObject jsonObject) {
        // The name may be null when the JSON lacks the member.
        super(readOptionalString(jsonObject), jsonObject);
    }

    private void superSerialize(JsonObject json) {
        super.serialize(json);
    }

    /**
     * Slots 0, 2 and 4 hold linked call sites, and slots 1 and 3 hold the two bootstrap method
     * handles.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null stores only the first result; a racing thread gets the cell
            // that won, not its own.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed lookup is stored as its error and rethrown on every later use, so it fails
            // the same way each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a target of another type is rejected
                // as the JVM would for dynamic linkage.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors pass through unchanged, and any other Throwable is wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take a Lookup first and at least two parameters; the result
                // is then cast to the Class in arguments[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // An existing LinkageError cause is returned as is; otherwise later instanceof checks
            // override the IncompatibleClassChangeError default.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(
                    exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null
                    ? exception : exception.getCause());
            return error;
        }
    }

    // Bootstrap for the string call sites; each site resolves to its decrypted constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts at bootstrapString with lookup, the site itself and name bound;
        // asCollector packs the call's own arguments into Object[], and explicitCastArguments
        // adapts the Object result to the site's return type.
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapStringHandle()
                    .asCollector(Object[].class, type.parameterCount());
            callSite.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(handle, 0, new Object[] { lookup, callSite, name }),
                    type));
        } catch (Exception e) {
            throw new RuntimeException(EMPTY_STRING + " : "
                    + name + " : " + type.toString(), e);
        }
        if (tamperFlag) {
            throw null;
        }
        return callSite;
    }

    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] parameters) {
        // The asCollector step boxed the site arguments, so parameters[0] is the Integer index and
        // parameters[1] the Long mask.
        final String value = decryptString(((Integer) parameters[0]).intValue(), ((Long) parameters[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Later calls hit a constant that ignores (int, long), so decryption runs only on the
        // first call through each site; this call returns value directly.
        callSite.setTarget(MethodHandles.dropArguments(target, 0, dropped));
        return value;
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell cached = LinkageCell.cells.get(1);
        if (cached == null) {
            try {
                // Looks up the static method named by EMPTY_STRING with the bootstrap type and
                // keeps the result or its mapped error in slot 1.
                cached = LinkageCell.keep(1, MethodHandles.lookup().findStatic(EncryptedSetting.class,
                        EMPTY_STRING, bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cached = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cached = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodHandle bootstrapStringHandle() {
        LinkageCell cached = LinkageCell.cells.get(3);
        if (cached == null) {
            try {
                // Same lookup with the string-bootstrap type, cached in slot 3.
                cached = LinkageCell.keep(3, MethodHandles.lookup().findStatic(EncryptedSetting.class,
                        EMPTY_STRING, bootstrapStringType()), null);
            } catch (ReflectiveOperationException e) {
                cached = LinkageCell.keep(3, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                cached = LinkageCell.keep(3, null, e);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, (Class<?>[]) new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static String decryptSite0(int p0, long p1) {
        LinkageCell cached = LinkageCell.cells.get(0);
        if (cached == null) {
            try {
                // Links through bootstrap with decryptType, so the target is (int, long) String.
                cached = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), EMPTY_STRING, decryptType()), null);
            } catch (LinkageError e) {
                cached = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type; site has already checked the
            // target against decryptType.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            // Rethrows any Throwable from the target unchanged and undeclared.
            throw LinkageCell.pass(e);
        }
    }

    private static String decryptSite1(int p0, long p1) {
        LinkageCell cached = LinkageCell.cells.get(2);
        if (cached == null) {
            try {
                // Separate slot from decryptSite0, so this site links and caches its own constant.
                cached = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), EMPTY_STRING, decryptType()), null);
            } catch (LinkageError e) {
                cached = LinkageCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw LinkageCell.pass(e);
        }
    }

    private static String decryptSite2(int p0, long p1) {
        LinkageCell cached = LinkageCell.cells.get(4);
        if (cached == null) {
            try {
                // Slot 4 serves the property name used by serialize.
                cached = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), EMPTY_STRING, decryptType()), null);
            } catch (LinkageError e) {
                cached = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw LinkageCell.pass(e);
        }
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, (Class<?>[]) new Class<?>[] { int.class, long.class });
    }

    private static final String EMPTY_STRING = "";
}
