/*
 * An IllegalArgumentException subtype whose three constructors build their messages with
 * String.format, taking each format string from an encrypted table instead of a literal. The
 * static initializer derives a DES key from the class key and decrypts the packed table into
 * encryptedTable. decryptString applies a second DES pass to one entry, keyed by a per-call seed,
 * then decodes and caches it. The constructors fetch strings through intFormat, textFormat and
 * causeFormat. Each of these lazily builds a MutableCallSite with bootstrapCall and keeps it in a
 * CallSiteCell slot; the first call through that site runs bootstrap, which resolves the string
 * and rebinds the site to a constant.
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

public class StringDecodeException extends IllegalArgumentException {

    /**
     * Checked after many steps; if it were true, the step would throw a NullPointerException
     * through throw null.
     */
    private static boolean assertionsOff;
    /**
     * Maps a thread id (boxed Long) to an Object[] holding that thread's Cipher, SecretKeyFactory
     * and IvParameterSpec, so decryptString can reuse them on later calls.
     */
    private static final Map cipherCache;
    /**
     * Holds fully decoded strings by table index; a null slot means that entry has not been
     * resolved yet.
     */
    private static final String[] decodedCache;
    /**
     * Static initializers run in textual order, so key is set before the static block reads it;
     * its value comes from Bootstrap3.create, given this class via lookupClass.
     */
    private static final long key = Bootstrap3.create(0x25d8a3d5eb6393e2L ^ 0xfb095e40f9b17a42L, 0xbc47295efb39b3c4L ^ 0xa40cd3085c2fb60L, MethodHandles.lookup().lookupClass()).scale(0xc24e559cf57ef6adL ^ 0xc24ebacb72ae77c0L);
    /**
     * Holds the first-pass decryption results, which decryptString decrypts again, one entry at a
     * time.
     */
    private static final String[] encryptedTable;

    // Decrypts the packed string table with DES.
    static {
        try {
            // The HashMap argument is only an initial capacity; the map grows as more threads add
            // entries.
            cipherCache = new HashMap((int) (50515547 ^ 50515542));
            // Mixes the class key with a constant to get the 64 bits that the DES key bytes are
            // cut from.
            long derived = key ^ (0x2cea08fcc2dc8d81L ^ 0x2cea76548b4c0811L);
            Cipher instance;
            // The same Cipher is reachable as both instance and cipherInstance; init goes through
            // one name and doFinal through the other.
            Cipher cipherInstance = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int DECRYPT = (int) (1061138470 ^ 1061138468);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[((int) (((long) -1788217806) ^ -1788217798))];
            // The first key byte comes from the high end of derived, using an unsigned shift so
            // the sign bit does not spread.
            keyBytes[(int) (1738877803 ^ 1738877803)] = (byte) (int) (derived >>> (int) (823763189 ^ 823763149));
            int i = (int) (-1490009204 ^ -1490009203);
            while (i < (int) (-691849482 ^ -691849474)) {
                // Shifting left by a multiple of i and then unsigned right by a fixed amount takes
                // a different slice of derived for each key byte.
                keyBytes[i] = (byte) (int) (derived << (i * (int) (-167162046 ^ -167162038)) >>> (int) (1704725582 ^ 1704725622));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV is a fresh all-zero array, so every entry is decrypted with the same IV; the
            // mode comes from DECRYPT.
            cipherInstance.init(DECRYPT, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (656070828 ^ 656070820)]));
            String[] array = new String[(int) (-1814440263 ^ -1814440262)];
            int index = (int) (328716713 ^ 328716713);
            String packed = "";
            int ecSt = packed.length();
            int ecLen = (int) (-92630331 ^ -92630395);
            // This start value is raised at the top of the loop before the first substring is
            // taken.
            int ecStart = (int) (1068457641 ^ -1068457642);
            // Each entry is prefixed by its length as a char.
            while (true) {
                // On later passes this steps over the length char that was read at the end of the
                // previous pass.
                ecStart++;
                // Takes exactly ecLen chars as the ciphertext of one entry.
                String encBytes = packed.substring(ecStart, ecStart + ecLen);
                int spare = (int) (-1801488109 ^ 1801488108);
                if (assertionsOff) {
                    throw null;
                }
                // ISO-8859-1 maps each char below 256 to one byte, which turns the chars back into
                // ciphertext bytes. The result is decoded as modified UTF-8 and interned, so equal
                // strings share one instance.
                String decoded = decodeBytes(instance.doFinal(encBytes.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                array[index++] = decoded;
                // Moves past the entry just read and stops once the position reaches or passes the
                // packed length.
                if ((ecStart += ecLen) >= ecSt) {
                    break;
                }
                // The char at the new position gives the length of the next entry.
                ecLen = packed.charAt(ecStart);
                if (assertionsOff) {
                    throw null;
                }
            }
            encryptedTable = array;
            decodedCache = new String[(int) (((long) -1350108485) ^ -1350108488)];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable th) {
            // Passes the original throwable on unwrapped; because this is a static initializer,
            // the JVM reports any non-Error throwable as an ExceptionInInitializerError.
            throw rethrow(th);
        }
    }

    // Resolves the string once and rebinds the call site to a constant.
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        // The two call-site arguments arrive boxed in args, as an Integer id and a Long seed.
        String value = decryptString(((Integer) args[(int) (1406957951 ^ 1406957951)]).intValue(), ((Long) args[(int) (-1308470392 ^ -1308470391)]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) (-65968957 ^ -65968959)];
        dropped[(int) (690045378 ^ 690045378)] = Integer.TYPE;
        dropped[(int) (-1675125229 ^ -1675125230)] = Long.TYPE;
        // Dropping the int and long parameters keeps the site's (int,long)String type, so later
        // calls get the constant without decrypting again.
        callSite.setTarget(MethodHandles.dropArguments(constant, (int) (-541406928 ^ -541406928), dropped));
        // Returns the value for this first call; later calls go to the new target.
        return value;
    }

    public StringDecodeException(ChatMessage message, int value) {
        // The seed passed on is a constant XORed with the class key, so the resolved string
        // depends on key.
        super(String.format(intFormat((int) (2000652729 ^ 2000655255), 0x182e14bdac00549bL ^ 0x5c5b6e2173a53237L ^ (key ^ (0x65ef17ae1d3f64a3L ^ 0x65ef384d1f5a2137L))), new Object[]{Integer.valueOf(value), message}));
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bytes) {
        int count = (int) (-1423721159 ^ -1423721159);
        int length;
        // Sized to the byte count as an upper bound, since each char uses at least one byte; count
        // tracks how many slots are actually filled.
        char[] chars = new char[length = bytes.length];
        int i = (int) (1851792672 ^ 1851792672);
        while (i < length) {
            int current;
            // Masking makes the byte unsigned before the range checks; values below the first
            // threshold are taken directly as the char.
            if ((current = (int) (-1213354360 ^ -1213354377) & bytes[i]) < (int) (-2127396215 ^ -2127396279)) {
                chars[count++] = (char) current;
                if (assertionsOff) {
                    throw null;
                }
            } else if (current < (int) (352975249 ^ 352975217)) {
                // Two-byte form: the lead byte's low bits become the high part of the char.
                char high = (char) ((char) (current & (int) (2068449330 ^ 2068449325))
                        << (int) (1728972345 ^ 1728972351));
                i++;
                // The continuation byte's masked bits fill the low part of the char.
                char combined = (char) (high | (char) (bytes[i] & (int) (611614920 ^ 611614967)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - (int) (1987865083 ^ 1987865081)) {
                char high = (char) ((char) (current & (int) (-480689481 ^ -480689480))
                        << (int) (-1002246861 ^ -1002246849));
                i++;
                // The middle byte's masked bits are shifted into the middle of the char.
                char middle = (char) (high | (char) (bytes[i] & (int) (-1282052585 ^ -1282052568))
                        << (int) (894030500 ^ 894030498));
                i++;
                char combined = (char) (middle | (char) (bytes[i] & (int) (661779701 ^ 661779658)));
                chars[count++] = combined;
            }
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars are used, because multi-byte forms leave the array partly
        // unused.
        return new String(chars, (int) (-1856453078 ^ -1856453078), count);
    }

    public StringDecodeException(ChatMessage message, String text) {
        // Gets its format through textFormat with its own id and seed; message and text fill the
        // placeholders in that order.
        super(String.format(textFormat((int) (-1690826069 ^ -1690814537), 0x1ab21f1690502ebL ^ 0x3d6eccee8c1b9591L ^ (key ^ (0x944b7f70c05cf1fL ^ 0x944f8563437dc6dL))), new Object[]{message, text}));
    }

    // Lazily decrypts and caches a table entry, using per-thread cipher state.
    private static String decryptString(int id, long seed) {
        String string;
        try {
            // The table index comes from the id, the low bits of the seed and a constant; the same
            // id and seed always give the same index.
            int index = ((id ^ ((int) (seed & (0x213ba080072e545dL ^ 0x213ba080072e2ba2L)))) ^ ((int) (-632575368 ^ -632564352)));
            // A cached entry is returned before any cipher work.
            if (decodedCache[index] != null) {
                return decodedCache[index];
            }
            // Cipher objects keep state, so each thread gets its own set, keyed by the current
            // thread id.
            Object[] state = (Object[]) cipherCache.get(Long.valueOf(Thread.currentThread().getId()));
            if (state == null) {
                try {
                    Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                    Object[] tempState = new Object[(int) (-502632979 ^ -502632978)];
                    tempState[(int) (410267799 ^ 410267799)] = cipherInstance;
                    tempState[(int) (984585877 ^ 984585876)] = keyFactory;
                    tempState[(int) (-1726889614 ^ -1726889616)] = new IvParameterSpec(new byte[(int) (-1163307252 ^ -1163307260)]);
                    cipherCache.put(Long.valueOf(Thread.currentThread().getId()), tempState);
                    state = tempState;
                } catch (Exception e) {
                    // Provider lookup failures are wrapped in a RuntimeException with the original
                    // as its cause.
                    throw new RuntimeException("", e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            int ecSt = 1715622661 ^ 1715622669;
            byte[] keyBytes = new byte[ecSt];
            // Builds the per-entry DES key from seed the same way the static block builds its key
            // from derived.
            keyBytes[(int) (1090664201 ^ 1090664201)] = (byte) (int) (seed >>> (int) (676457714 ^ 676457674));
            int i2 = (int) (-1480547101 ^ -1480547102);
            while (i2 < (int) (1416787640 ^ 1416787632)) {
                keyBytes[i2] = (byte) (int) (seed << (i2 * (int) (1845972151 ^ 1845972159)) >>> (int) (-2014654239 ^ -2014654247));
                i2++;
                if (assertionsOff) {
                    throw null;
                }
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey deskey = ((SecretKeyFactory) state[(int) (-305166941 ^ -305166942)]).generateSecret(keySpec);
            ((Cipher) state[(int) (1317929448 ^ 1317929448)]).init((int) (472847343 ^ 472847341), deskey, (IvParameterSpec) state[(int) (1667935142 ^ 1667935140)]);
            // Turns the entry's chars back into bytes one for one, like the static block does.
            byte[] encrypted = encryptedTable[index].getBytes("ISO-8859-1");
            // Second-pass plaintext is decoded and stored, so later calls with the same index take
            // the early return.
            decodedCache[index] = decodeBytes(((Cipher) state[(int) (542467434 ^ 542467434)]).doFinal(encrypted));
            string = decodedCache[index];
        } catch (Throwable th) {
            // Rethrows the original throwable as is, including checked ones such as decryption
            // failures.
            throw rethrow(th);
        }
        return string;
    }

    private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // The collector gathers the site's (int, long) arguments into one Object[], which
            // matches bootstrap's last parameter.
            MethodHandle collector = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int) (-1787379534 ^ -1787379535)];
            leading[(int) (1561780584 ^ 1561780584)] = lookup;
            leading[(int) (-436649189 ^ -436649190)] = callSite;
            leading[(int) (524172465 ^ 524172467)] = name;
            // lookup, callSite and name are bound as bootstrap's first three arguments, and
            // explicitCastArguments makes the handle fit the site's declared type, including its
            // String return.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, (int) (1482062337 ^ 1482062337), leading), type));
        } catch (Exception e) {
            // The message holds the name and the method type to show which linkage failed.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return callSite;
    }

    public StringDecodeException(ChatMessage message, Throwable e) {
        // Only message fills the format; e becomes the cause of this exception.
        super(String.format(causeFormat((int) (1388127644 ^ 1388123727), 0xf1120101d3edc2ccL ^ 0xebdcf8e45d6ce3f7L ^ (key ^ (0x7406feb1735600a1L ^ 0x7406dfff0d1dab5eL))), new Object[]{message}), e);
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, leaves without a throws clause;
     * the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    private static String intFormat(int id, long seed) {
        int round = 0;
        // Slot 0 of cells holds this method's call site; textFormat and causeFormat use their own
        // slots.
        CallSiteCell site = (CallSiteCell) CallSiteCell.cells.get(round);
        if (site == null) {
            try {
                site = CallSiteCell.keep(round, CallSiteCell.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError err) {
                // A LinkageError is stored instead of a site, so every later call rethrows the
                // same error from get.
                site = CallSiteCell.keep(round, null, err);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which the String cast and the
            // primitive arguments provide.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable err2) {
            throw CallSiteCell.pass(err2);
        }
    }

    private static MethodHandle bootstrapCallHandle() {
        // Slot 1 caches the handle to bootstrapCall, shared by all three format methods.
        CallSiteCell site = (CallSiteCell) CallSiteCell.cells.get(1);
        if (site == null) {
            try {
                return (MethodHandle) CallSiteCell.keep(1, MethodHandles.lookup().findStatic(StringDecodeException.class, "", bootstrapCallType()), null).get();
            } catch (ReflectiveOperationException err) {
                // Reflective exceptions are turned into matching LinkageErrors before they are
                // stored.
                return (MethodHandle) CallSiteCell.keep(1, null, CallSiteCell.failure(err)).get();
            } catch (LinkageError err2) {
                return (MethodHandle) CallSiteCell.keep(1, null, err2).get();
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Matches bootstrapCall's parameters and return type.
     */
    private static MethodType bootstrapCallType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType((Class<?>) CallSite.class, (Class<?>[]) parameters);
    }

    /**
     * The type of every string call site, matching decryptString's signature.
     */
    private static MethodType decryptStringType() {
        Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType((Class<?>) String.class, (Class<?>[]) parameters);
    }

    private static String textFormat(int id, long seed) {
        int round = 2;
        // Slot 2 holds textFormat's own call site.
        CallSiteCell site = (CallSiteCell) CallSiteCell.cells.get(round);
        if (site == null) {
            try {
                site = CallSiteCell.keep(round, CallSiteCell.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError err) {
                site = CallSiteCell.keep(round, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable err2) {
            throw CallSiteCell.pass(err2);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 3 caches the handle to bootstrap, which bootstrapCall wraps.
        CallSiteCell site = (CallSiteCell) CallSiteCell.cells.get(3);
        if (site == null) {
            try {
                return (MethodHandle) CallSiteCell.keep(3, MethodHandles.lookup().findStatic(StringDecodeException.class, "", bootstrapType()), null).get();
            } catch (ReflectiveOperationException err) {
                return (MethodHandle) CallSiteCell.keep(3, null, CallSiteCell.failure(err)).get();
            } catch (LinkageError err2) {
                return (MethodHandle) CallSiteCell.keep(3, null, err2).get();
            }
        }
        return (MethodHandle) site.get();
    }

    /**
     * Matches bootstrap's parameters and its Object return.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType((Class<?>) Object.class, (Class<?>[]) parameters);
    }

    private static String causeFormat(int id, long seed) {
        int round = 4;
        // Slot 4 holds causeFormat's own call site.
        CallSiteCell site = (CallSiteCell) CallSiteCell.cells.get(round);
        if (site == null) {
            try {
                site = CallSiteCell.keep(round, CallSiteCell.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError err) {
                site = CallSiteCell.keep(round, null, err);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable err2) {
            throw CallSiteCell.pass(err2);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, in one of five shared
     * slots.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);
        final LinkageError error;
        final Object value;

        CallSiteCell(Object obj, LinkageError err) {
            this.value = obj;
            this.error = err;
        }

        static CallSiteCell keep(int sd, Object instance, LinkageError err) {
            // compareAndSet lets only the first writer fill a slot; racing threads all read back
            // that same cell.
            cells.compareAndSet(sd, null, new CallSiteCell(instance, err));
            return cells.get(sd);
        }

        Object get() {
            // A failed resolution is rethrown each time the cell is read.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object instance = bootstrapMethod.invokeWithArguments(args);
                if (!(instance instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a site whose target has a different type is
                // rejected.
                if (!((CallSite) instance).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return instance;
            } catch (Error err) {
                // Errors pass through unchanged, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw err;
            } catch (Throwable err2) {
                throw new BootstrapMethodError(err2);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // The bootstrap handle must take at least two parameters, with a Lookup first.
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // An identity handle on the requested class casts the bootstrap result to that
                // type.
                MethodHandle identity = MethodHandles.identity((Class) args[2]);
                Object instance = bootstrapMethod.invokeWithArguments(args);
                return identity.invoke(instance);
            } catch (Error err) {
                throw err;
            } catch (Throwable err2) {
                throw new BootstrapMethodError(err2);
            }
        }

        static LinkageError failure(ReflectiveOperationException err) {
            // A cause that is already a LinkageError is returned as is.
            if (err.getCause() instanceof LinkageError) {
                return (LinkageError) err.getCause();
            }
            LinkageError failure = new IncompatibleClassChangeError(err.getMessage());
            // Later checks override earlier ones; IncompatibleClassChangeError remains for other
            // reflective failures.
            if (err instanceof IllegalAccessException) {
                failure = new IllegalAccessError(err.getMessage());
            }
            if (err instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(err.getMessage());
            }
            if (err instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(err.getMessage());
            }
            // The cause is the original exception's cause if it has one, else the exception
            // itself.
            failure.initCause(err.getCause() == null ? err : err.getCause());
            return failure;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, used to pass call-site failures on
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }
}
