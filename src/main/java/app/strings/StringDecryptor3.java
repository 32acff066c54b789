/*
 * Supplies three encrypted strings at runtime and registers each with `TypeRegistry` next to a
 * class literal. The static initializer DES-decrypts packed chunks into `encryptedStrings`. A
 * lookup then goes through a `MutableCallSite` made by `bootstrap`; its first call runs
 * `bootstrapString` and `decrypt`, which applies a second DES layer keyed from the caller's seed,
 * and then rebinds the site to a constant. `LinkageCell` keeps each method handle, call site or
 * linkage failure in a fixed slot, so every lookup and every error is settled once.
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

public class StringDecryptor3 {

    /**
     * Maps a thread id to an array holding the `Cipher`, `SecretKeyFactory` and IV, in that order.
     * A `Cipher` carries state between `init` and `doFinal`, so these objects are not shared
     * across thread ids.
     */
    private final static Map cache = new HashMap<Long, Object[]>(13);

    /**
     * Static initializers run in textual order, so this key is set before the static block below
     * reads it. `registerClasses` also derives its seed from it.
     */
    private static final long key = Bootstrap3.forClass(0x8E4EFCEF9AC66294L ^ 0x1844F0576229649CL, 0x3C875D9EBB4DBC12L ^ 0xE9EDEE2CA56541FEL, MethodHandles.lookup().lookupClass()).deriveKey(0xC987FBB6F5E0D22DL ^ 0xC98767EF202FBF4AL);

    /**
     * Plaintext results, one slot per string. A null slot means that string has not been decrypted
     * yet.
     */
    private final static String[] strings = new String[3];

    /**
     * Output of the first decryption layer; `decrypt` treats each entry as ciphertext for the
     * second layer.
     */
    private final static String[] encryptedStrings;

    /**
     * Remaps `index` by XOR with the masked low bits of `seed` and a fixed value. The result must
     * lie in 0..2, or the array access throws. The DES key is the eight bytes of `seed`, so a
     * different seed gives a different key. Every throwable, checked or not, leaves unchanged
     * through `rethrow`.
     */
    private static String decrypt(int index, long seed) {
        try {
            if (strings[index = index ^ (int) (seed & (0xD9CD49A623472111L ^ 0xD9CD49A623475EEEL)) ^ 0x5104] == null) {
                Object[] services;
                try {
                    Long k;
                    // one cipher set per thread
                    if ((services = (Object[])cache.get(k = Thread.currentThread().getId())) == null) {
                        services = new Object[3];
                        services[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        services[1] = SecretKeyFactory.getInstance("DES");
                        services[2] = new IvParameterSpec(new byte[8]);
                        cache.put(k, services);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // The key bytes are taken most significant first. For seed `0x0102030405060708`,
                // `keyParts` becomes 01, 02 … 08: shifting left by `i*8` moves byte `i` to the
                // top, and `>>> 56` brings it back down.
                final byte[] keyParts = new byte[8];
                keyParts[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyParts[i] = (byte) ((seed << i * 8) >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyParts);
                SecretKey secretKey = ((SecretKeyFactory) services[1]).generateSecret(spec);
                ((Cipher) services[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) services[2]);

                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored text
                // turns back into the raw ciphertext bytes.
                final byte[] encryptedBytes = encryptedStrings[index].getBytes( "ISO-8859-1" );
                // The result is cached before returning. Later calls that resolve to the same
                // index skip the cipher, whatever seed they pass.
                strings[index] = unpack(((Cipher)services[0]).doFinal(encryptedBytes));
            }

            return strings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Decodes a modified-UTF-8-style byte stream. A byte below `0xC0` becomes one char;
     * `0xC0`–`0xDF` starts a two-byte sequence; `0xE0` or above starts a three-byte one. For
     * example, `0xC3 0xA9` gives `(0x03 << 6) | 0x29 = 0xE9`. The char array is sized for one char
     * per byte and trimmed to `iChar`.
     */
    private static String unpack(final byte[] bytes) {
        final int length = bytes.length;
        final char[] chars = new char[length];

        int iByte = 0;
        int iChar = 0;
        for (; iByte < length; iByte++) {
            int header = 0xFF & bytes[iByte];
            if (header < 0xC0) {
                chars[iChar++] = (char) header;
            } else if (header < 0xE0) {
                chars[iChar++] = (char) (((header & 0x1F) << 6) | ((char) (bytes[iByte + 1] & 0x3F)));
                iByte++;
            } else if (iByte < (length - 2)) {
                chars[iChar++] = (char) (((header & 0x0F) << 12) | (char) ((bytes[iByte + 1] & 0x3F) << 6) | ((char) (bytes[iByte + 2] & 0x3F)));
                iByte += 2;
            }
        }

        return new String(chars, 0, iChar);
    }

    /**
     * Runs on a call site's first invocation. It decrypts with the site's int and long arguments,
     * then replaces the target with a constant that ignores those two arguments, so every later
     * call through this site returns the same value without decrypting.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        String value = decrypt((Integer) args[0], (Long) args[1]);
        MethodHandle swh = MethodHandles.constant(String.class, value);
        MethodHandle dh = MethodHandles.dropArguments(swh, 0, int.class, long.class);
        callSite.setTarget( dh );
        return value;
    }

    /**
     * Builds a call site whose first target leads into `bootstrapString`. The handle from
     * `bootstrapHandle0` gathers all call arguments into an `Object[]`, with `lookup`, `callSite`
     * and `name` bound in front, and `explicitCastArguments` adapts it to `type`. A failure is
     * wrapped with the name and type in its message.
     */
    private static  CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite( type );
        try {
            final MethodHandle mh = bootstrapHandle0().asCollector(Object[].class,type.parameterCount());
            final Object[] args = new Object[] { lookup, callSite, name };

            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh,
                    0,
                    args),
                    type));
        } catch (final Exception exception) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), exception );
        }

        return callSite;
    }


    // The temple pieces: the desert pyramid, the jungle temple and the witch hut.
    public static void registerClasses() {
        // Each `siteString` call gets a seed that mixes a per-call constant with `key`, so the
        // registered strings depend on `key` holding its class-load value.
        final long seed = key ^ (0x20D8F13DF50875C0L ^ 0x20D8C529E8FF2311L);
        TypeRegistry.registerClass(StringScrambler.class,
                siteString0(14064, 0xE1C48508B70B4E2FL ^ 0xA3C2D2E98663EF5AL ^ seed));
        TypeRegistry.registerClass(Hall.class,
                siteString1(29398, 0x911794A21D144593L ^ 0xEBC74444C7FE20C2L ^ seed));
        TypeRegistry.registerClass(Room.class,
                siteString2(19057, 0x0E18D33A06395CA3L ^ 0x4740194D177B0156L ^ seed));
    }

    static {
        // Builds the DES key from the class key in the same byte order as `decrypt` and decrypts
        // each chunk into `encryptedStrings`. If this throws, class initialisation fails, and
        // later uses of the class raise `NoClassDefFoundError`.
        try {
            final long key = StringDecryptor3.key ^ 0x4C01DD0905AEFF73L ^ 0x4C01A51DF97B4617L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyParts = new byte[8];
            keyParts[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyParts[i] = (byte) ((key << i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyParts)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[3];
            final String packed = "";
            final int textLength = packed.length();
            // The first chunk is 16 chars long; every later chunk is preceded by a char holding its length.
            int chunkSize = 16;
            int stringIndex = 0;
            // Each pass first steps one char forward. On the first pass that step moves to 0; on
            // later passes it skips the length char read at the end of the previous pass.
            int start = -1;
            while (true) {
                start++;
                final byte[] asciiBytes = packed.substring(start, start + chunkSize).getBytes( "ISO-8859-1" );
                // `strings` holds three entries, so a fourth chunk would throw on the array index.
                strings[stringIndex++] = unpack(cipher.doFinal(asciiBytes)).intern();
                if ((start += chunkSize) >= textLength) {
                    break;
                }
                chunkSize = packed.charAt(start);
            }

            encryptedStrings = strings;
        } catch (Throwable t) {
            throw StringDecryptor3.rethrow(t);
        }
    }

    /**
     * Holds either a resolved value or the `LinkageError` raised while resolving it. Slots 0 and 2
     * of `cells` hold handles and slots 1, 3 and 4 hold call sites, so each lookup is attempted
     * once.
     */
    private static final class LinkageCell {

        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);

        final static LinkageCell keep(int slot, Object payload, LinkageError defect) {
            // `compareAndSet` only stores into an empty slot, and the slot is then read back. When
            // threads race, every caller gets the cell that won, not necessarily its own.
            cells.compareAndSet(slot, null, new LinkageCell(payload, defect));

            return cells.get(slot);
        }

        final Object payload;

        final LinkageError defect;

        LinkageCell(Object payload, LinkageError defect) {
            this.payload = payload;
            this.defect = defect;
        }

        /**
         * Throws the stored error on every call, so a failed lookup fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (this.defect != null) {
               throw this.defect;
            }
            return payload;
        }

        /**
         * Runs a bootstrap handle and requires a `CallSite` whose target type equals `args[2]`,
         * the requested `MethodType`. Errors pass through as they are; any other throwable becomes
         * a `BootstrapMethodError`.
         */
        final static Object site(final MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);

                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError( t );
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a `Lookup`. It passes the
         * handle's result through an identity handle of the class in `args[2]`, which casts the
         * result to that class or throws.
         */
        final static Object constant(final MethodHandle mh,
                         Object... args) {
            MethodHandle cv = null;
            try {
                if ( mh.type().parameterCount() < 2
                     || mh.type().parameterType(0) != MethodHandles.Lookup.class )
                    throw new BootstrapMethodError();

                cv = MethodHandles.identity( (Class<?>) args[2] );
                return cv.invoke( mh.invokeWithArguments(args) );

            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError( t );
            }
        }

        /**
         * Maps a reflective failure to a `LinkageError`. A `LinkageError` cause is returned
         * directly. Otherwise `IllegalAccessException`, `NoSuchMethodException` and
         * `NoSuchFieldException` become the matching `Error`, and anything else becomes
         * `IncompatibleClassChangeError`. These three exception types are siblings, so at most one
         * of the reassignments applies.
         */
        final static LinkageError failure(ReflectiveOperationException nature) {
            if (nature.getCause() instanceof LinkageError) {
                return (LinkageError) nature.getCause();
            }

            LinkageError defect = new IncompatibleClassChangeError(nature.getMessage());

            defect = nature instanceof IllegalAccessException ? new IllegalAccessError(nature.getMessage()) : defect;

            defect = nature instanceof NoSuchMethodException ? new NoSuchMethodError(nature.getMessage()) : defect;

            defect = nature instanceof NoSuchFieldException ? new NoSuchFieldError(nature.getMessage()) : defect;

            // The cause is the original exception's cause when there is one, and otherwise the
            // reflective exception itself.
            defect.initCause( nature.getCause() == null ? nature : nature.getCause() );

            return defect;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

    /**
     * `T` is erased, so the cast does nothing at runtime and the throwable is thrown as it is,
     * even when checked. The `RuntimeException` return type only lets callers write `throw
     * rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Resolves the handle for slot 0 once. A lookup failure is stored as a `LinkageError` and
     * thrown again by `get` on this call and every later one.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCell inst = LinkageCell.cells.get(0);
        if (inst == null) {
            try {
                MethodHandles.Lookup l = MethodHandles.lookup();
                MethodHandle m = l.findStatic(StringDecryptor3.class, "", bootstrapType0());
                inst = LinkageCell.keep(0, m, null);
            } catch (ReflectiveOperationException roe) {
               inst = LinkageCell.keep(0, null, LinkageCell.failure(roe));
            } catch(LinkageError le) {
               inst = LinkageCell.keep(0, null, le);
            }
        }
        return (MethodHandle)inst.get();
    }

    /**
     * Matches `bootstrapString`: the lookup, the call site and the name, with the call's own
     * arguments gathered into `Object[]`.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    /**
     * On first use, links a call site through the handle from `bootstrapHandle1` with
     * `decryptType` and caches it, or its error, in slot 1. `invokeExact` needs exactly int, long
     * and a `String` result, which match `decryptType`. Throwables from the call escape unchanged
     * through `pass`.
     */
    private static String siteString0(int bytecodeOffset, long bytecodeHash) {
        LinkageCell inst = LinkageCell.cells.get(1);
        if (inst == null) {
            try {
                MethodHandle mh = bootstrapHandle1();
                MethodHandles.Lookup l = MethodHandles.lookup();
                Object res = LinkageCell.site(mh, l, "", decryptType());
                inst = LinkageCell.keep(1, res, null);
            } catch(LinkageError le) {
               inst = LinkageCell.keep(1, null, le);
            }
        }
        if (inst.defect != null) {
           throw inst.defect;
        }
        CallSite callSite = (CallSite) inst.payload;
        try 
        {
           return (String)callSite.getTarget().invokeExact(bytecodeOffset, bytecodeHash);
        } catch (Throwable t) {
           throw LinkageCell.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle1() {
        LinkageCell inst = LinkageCell.cells.get(2);
        if (inst == null) {
            try {
                MethodHandles.Lookup l = MethodHandles.lookup();
                MethodHandle m = l.findStatic(StringDecryptor3.class, "", bootstrapType1());
                inst = LinkageCell.keep(2, m, null);
            } catch (ReflectiveOperationException roe) {
               inst = LinkageCell.keep(2, null, LinkageCell.failure(roe));
            } catch(LinkageError le) {
               inst = LinkageCell.keep(2, null, le);
            }
        }
        return (MethodHandle)inst.get();
    }

    /**
     * Matches `bootstrap`: lookup, name and requested type, returning a `CallSite`.
     */
    private static MethodType bootstrapType1() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    /**
     * Every string site is linked with this type. `bootstrapString` drops exactly these two
     * arguments once the site is rebound.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }
    /**
     * Same steps as `siteString0`, but with its own slot 3. It owns a separate call site, so the
     * value from its first call is returned for all later calls.
     */
    private static String siteString1(int bytecodeOffset, long bytecodeHash) {
        LinkageCell inst = LinkageCell.cells.get(3);
        if (inst == null) {
            try {
                MethodHandle mh = bootstrapHandle1();
                MethodHandles.Lookup l = MethodHandles.lookup();
                Object res = LinkageCell.site(mh, l, "", decryptType());
                inst = LinkageCell.keep(3, res, null);
            } catch(LinkageError le) {
               inst = LinkageCell.keep(3, null, le);
            }
        }
        if (inst.defect != null) {
           throw inst.defect;
        }
        CallSite callSite = (CallSite) inst.payload;
        try 
        {
           return (String)callSite.getTarget().invokeExact(bytecodeOffset, bytecodeHash);
        } catch (Throwable t) {
           throw LinkageCell.pass(t);
        }
    }
    /**
     * Same steps again with slot 4; after the first call its result no longer depends on the
     * arguments.
     */
    private static String siteString2(int bytecodeOffset, long bytecodeHash) {
        LinkageCell inst = LinkageCell.cells.get(4);
        if (inst == null) {
            try {
                MethodHandle mh = bootstrapHandle1();
                MethodHandles.Lookup l = MethodHandles.lookup();
                Object res = LinkageCell.site(mh, l, "", decryptType());
                inst = LinkageCell.keep(4, res, null);
            } catch(LinkageError le) {
               inst = LinkageCell.keep(4, null, le);
            }
        }
        if (inst.defect != null) {
           throw inst.defect;
        }
        CallSite callSite = (CallSite) inst.payload;
        try 
        {
           return (String)callSite.getTarget().invokeExact(bytecodeOffset, bytecodeHash);
        } catch (Throwable t) {
           throw LinkageCell.pass(t);
        }
    }
}
