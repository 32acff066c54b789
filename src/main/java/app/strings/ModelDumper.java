/*
 * Writes debug dumps of model data to Config.log. dumpModel logs a Resolver2's flags and result,
 * then the Callback2 buffers for each Direction value and then all entries, while logEntry and
 * dumpFloats print each buffer's header and four vertex records read from its int data. The label
 * text in those log lines is stored DES-encrypted and decrypted lazily through per-label call
 * sites; each site first routes to resolveString and is then rebound to the plain constant. The
 * static block must fill encryptedStrings before any lookup, and decrypt caches its results in
 * decryptedStrings while keeping one cipher set per thread. copy, copyList and copyModel build
 * copies of buffers and models, cloning the int data of every buffer.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModelDumper {
    /**
     * Base seed, computed once from Bootstrap3 for this class. It is declared before the static
     * block, so Java initialises it first. Each method XORs it with its own constant to get the
     * local seed it passes with each label lookup.
     */
    private static final long key = Bootstrap3.forClass(0x374a0d5cc4755bb6L ^ 0x4862cd8d98e19017L,
            0xf7b8689aff5b3488L ^ 0x2893b6c32cc29e0eL, MethodHandles.lookup().lookupClass())
            .next(0x1c21197a16a9e8d2L ^ 0x1c212edc9cb5bad0L);
    // per-thread cipher, key factory and IV, keyed by thread id
    private static final Map<Long, Object[]> cipher = new HashMap<>(13);
    /**
     * Ciphertext for each of the 18 slots, held as ISO-8859-1 strings so each char maps back to
     * exactly one byte. Only the static block fills it.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazy cache parallel to encryptedStrings; a null entry means that slot has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;

    /**
     * Maps index and seed to a slot. On the first request for that slot it builds a DES key from
     * the seed's eight bytes, high byte first, decrypts the slot's ciphertext in CBC mode with an
     * eight-byte zero IV, and caches the decoded text. Any failure, checked or not, is rethrown
     * unchanged.
     */
    private static String decrypt(int index, long seed) {
        try {
            // The slot is index XOR the low 15 bits of seed XOR a fixed mask; for example, if
            // index ^ (seed & 0x7fff) equals 21776 ^ 3, the slot is 3. Only slots 0 to 17 exist,
            // so any other result throws ArrayIndexOutOfBoundsException.
            int slot = index ^ (int)(seed & 0x7fff) ^ 21776;
            if (decryptedStrings[slot] == null) {
                Object[] state;
                try {
                    // A Cipher keeps mutable init state, so each thread gets its own Cipher, key
                    // factory and IV, reused on later misses from that thread.
                    Long threadId = Thread.currentThread().getId();
                    state = cipher.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipher.put(threadId, state);
                    }
                } catch (Exception e) {
                    // Failures to obtain the DES algorithms surface as an unchecked exception that
                    // carries the cause.
                    throw new RuntimeException("", e);
                }
                // Splits the 64-bit seed into eight bytes, most significant first. Byte i is the
                // seed shifted left by 8*i and then right by 56, so a seed of 0x0102030405060708
                // gives bytes 01 02 03 04 05 06 07 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)((int)(seed >>> 56));

                for(int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The init call that follows uses mode 2, Cipher.DECRYPT_MODE. The cipher is
                // re-initialised on every miss because each seed yields its own key.
                SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(keySpec);
                ((Cipher)state[0]).init(2, secretKey, (IvParameterSpec)state[2]);
                // ISO-8859-1 turns each char back into its single raw ciphertext byte.
                byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
                // doFinal removes the PKCS5 padding; the plaintext is decoded by decodeUtf rather
                // than a standard charset.
                decryptedStrings[slot] = decodeUtf(((Cipher)state[0]).doFinal(encrypted));
            }

            return decryptedStrings[slot];
        } catch (Throwable e) {
            // passThrough rethrows the original Throwable without wrapping it, even when it is a
            // checked exception.
            throw passThrough(e);
        }
    }

    /**
     * Each decryptPartN has its own cell in CallSiteLinkage.cells. On the first call it creates a
     * call site via callSiteHandle and caches it, or caches the LinkageError so that every later
     * call rethrows the same error. It then invokes the site's current target with (index, seed).
     * This method, in cell 1, supplies a logEntry label.
     */
    private static String decryptPart0(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // keep uses compareAndSet, so when two threads race, both end up returning the
                // linkage that was stored first.
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (int, long)String, which the String cast and
            // the primitive arguments provide. The target resolves the string on the first call
            // and is a constant after that.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable from the target unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linkage as decryptPart0, stored in cell 3; used for a logEntry label.
     */
    private static String decryptPart1(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4; used for a logEntry label.
     */
    private static String decryptPart2(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5; used for a logEntry label.
     */
    private static String decryptPart3(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6; used for a logEntry label.
     */
    private static String decryptPart4(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7; gives the prefix logEntry puts before fileName when calling
     * dumpFloats.
     */
    private static String decryptPart5(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8; used in dumpFloats' header line.
     */
    private static String decryptPart6(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 9; used in dumpFloats' header line.
     */
    private static String decryptPart7(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 10; used in dumpFloats' per-record lines.
     */
    private static String decryptPart8(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 11; used in dumpFloats' per-record lines.
     */
    private static String decryptPart9(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 12; used in dumpFloats' per-record lines.
     */
    private static String decryptPart10(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 13; used in dumpModel's header line.
     */
    private static String decryptPart11(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 14; used in dumpModel's header line.
     */
    private static String decryptPart12(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 15; used in dumpModel's header line.
     */
    private static String decryptPart13(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 16; used in dumpModel's header line.
     */
    private static String decryptPart14(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 17; used in dumpModel's header line.
     */
    private static String decryptPart15(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 18; gives the tag dumpModel passes for each Direction.
     */
    private static String decryptPart16(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 19; gives the lemma dumpModel uses for all entries.
     */
    private static String decryptPart17(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 20, the last of the 21 cells; gives the tag for the all-entries dump.
     */
    private static String decryptPart18(int index, long seed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    static {
        // Builds a DES decryptor from key XOR a constant, then unpacks the packed parts. Each part
        // is decrypted once here, and the result, which is still ciphertext for decrypt, goes into
        // its slot.
        try {
            long seed = key ^ (0x8d3a114997d4f0a2L ^ 0x8d3a475397ccdc1cL);
            Cipher stringCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            stringCipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
            // Eighteen slots, matching decryptedStrings and the slot range decrypt accepts.
            String[] strings = new String[18];
            int count = 0;
            // Two packed blobs; the first entry of each has a fixed length,
            // every later entry is preceded by a char holding its length.
            String blob = "";
            int blobLength = "".length();
            int partLength = 16;
            // Starts at -1 because each pass increments first. For later parts that same increment
            // steps over the length char. For example, a first part occupies chars 0 to 15, char
            // 16 holds the next length L, and that part occupies chars 17 to 16+L.
            int offset = -1;
            boolean lastBlob = false;

            while(true) {
                offset++;
                String part = blob.substring(offset, offset + partLength);
                strings[count++] = decodeUtf(stringCipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // Moves past the part just read; if text remains, the char at the new offset gives
                // the next part's length.
                if ((offset += partLength) < blobLength) {
                    partLength = blob.charAt(offset);
                    continue;
                }
                // When the second source runs out the loop ends; after the first, it switches to
                // the second source, whose first part is 32 chars.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = "".length();
                partLength = 32;
                offset = -1;
                lastBlob = true;
            }

            encryptedStrings = strings;
            decryptedStrings = new String[18];
        } catch (Throwable e) {
            // Any failure here aborts class initialisation, so later uses of ModelDumper fail too.
            throw passThrough(e);
        }
    }

    /**
     * Decodes a UTF-8 style byte sequence into chars. Bytes below 0xC0 are copied as is, 0xC0 to
     * 0xDF start a two-byte form, and 0xE0 and above start a three-byte form. For example, C3 A9
     * gives (3 << 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is
     * skipped.
     */
    private static String decodeUtf(byte[] bytes) {
        int length = 0;
        // Each char consumes at least one byte, so bytes.length is enough room; length counts the
        // chars actually filled.
        char[] chars = new char[bytes.length];

        for(int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 255;
            if (value < 192) {
                chars[length++] = (char)value;
            } else if (value < 224) {
                chars[length++] = (char)((value & 31) << 6 | bytes[++i] & 63);
            } else if (i < bytes.length - 2) {
                chars[length++] = (char)((value & 15) << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
            }
        }

        return new String(chars, 0, length);
    }

    /**
     * Generic rethrow: T is inferred as an unchecked type at the call site, so a checked Throwable
     * passes without a throws clause. The RuntimeException return type lets callers write throw
     * passThrough(e) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Has callSiteType's signature. It creates a MutableCallSite of the requested type whose first
     * target collects the call's arguments into an Object[] and calls bootstrapStringHandle's
     * method with lookup, site and name bound in front. explicitCastArguments adapts the boxed
     * arguments and the Object result to type, for example (int, long)String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type){
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle target = bootstrapStringHandle()
                    .asCollector(Object[].class, (type.parameterCount()));
            // Binding three leading arguments at position 0 leaves only the collected Object[],
            // matching bootstrapStringType once they are inserted.
            site.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(
                            target,
                            0,
                            lookup,
                            site,
                            methodName),
                    type));
        } catch (Exception e) {
            // The exception message carries the name and type of the site that failed to link.
            throw new RuntimeException("" + "" + methodName + "" + type.toString(), e);
        }
        return site;
    }

    // Decrypts on first use, then binds the call site to the plain constant.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String methodName, Object[] arguments) {
        // arguments holds the boxed int index and long seed collected from the original call.
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // The constant handle takes no parameters, so dropArguments adds (int, long) back in front
        // and the new target matches the site's type. Later calls then return the cached string
        // without calling decrypt.
        Class<?>[] dropped = new Class<?>[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        // The target swap affects only later invocations, so this first call returns the value
        // directly.
        return value;
    }

    /**
     * Looks up, once, a static method of this class with bootstrapStringType's signature. It
     * caches the handle in cell 0, or the converted failure, which is then rethrown on every call.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ModelDumper.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object, the same shape resolveString has.
     */
    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Write-once holder for a linkage result or its error. cells has 21 slots: 0 and 2 for the two
     * handle lookups, and 1 plus 3 to 20 for the decryptPart sites.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(21);
        final Object value; final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error){
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store for a cell wins. A thread that loses the race gets the stored
         * winner, so all callers see one outcome.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error){
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every access, so a failed link fails the same way each
         * time instead of being retried.
         */
        Object get(){
            if (error != null){ throw error; }
            return value;
        }

        /**
         * Runs a bootstrap handle that must take at least two parameters with Lookup first, then
         * passes its result through an identity handle of the class in arguments[2], which casts
         * it to that type. Errors pass through; any other throwable becomes BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments){
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return (MethodHandles.identity((Class<?>) (arguments[2]))).invoke(bootstrap.invokeWithArguments(arguments));
            } catch(Error e){ throw e; }
            catch(Throwable t){ throw new BootstrapMethodError(t); }
        }

        /**
         * Invokes boot and requires a CallSite whose target type equals arguments[2]. For the
         * decryptPart methods that is stringSiteType, so the target must be (int, long)String.
         */
        static Object site(MethodHandle boot, Object... arguments){
            try {
                Object result = boot.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) result).getTarget().type().equals(arguments[2]))) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch(Error e){ throw e; }
            catch(Throwable t){ throw new BootstrapMethodError(t); }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error counterparts and anything else becomes
         * IncompatibleClassChangeError, with the cause chained.
         */
        static LinkageError failure(ReflectiveOperationException bootstrapMethodError){
            if (bootstrapMethodError.getCause() instanceof LinkageError){ return (LinkageError) (bootstrapMethodError.getCause()); }
            LinkageError error = new IncompatibleClassChangeError(bootstrapMethodError.getMessage());
            if (bootstrapMethodError instanceof IllegalAccessException) { error = new IllegalAccessError(bootstrapMethodError.getMessage()); }
            if (bootstrapMethodError instanceof NoSuchMethodException) { error = new NoSuchMethodError(bootstrapMethodError.getMessage()); }
            if (bootstrapMethodError instanceof NoSuchFieldException) { error = new NoSuchFieldError(bootstrapMethodError.getMessage()); }
            error.initCause((bootstrapMethodError.getCause() == null) ? bootstrapMethodError : bootstrapMethodError.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as passThrough, for use by the linkage code.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Finds, once, a static method with callSiteType's signature and caches it in cell 2; every
     * decryptPart site is built by invoking it.
     */
    private static MethodHandle callSiteHandle(){
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ModelDumper.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) (linkage.get());
    }

    private static MethodType callSiteType(){
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The shape every decryptPart site must have; it is used both to request the site and to check
     * it in site.
     */
    private static MethodType stringSiteType(){
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Clones the int data so that edits to the copy's vertices leave the source untouched. count,
     * owner and bounds are passed on as the getters return them, with no copying here.
     */
    public static Callback2 copy(Callback2 source) {
        int[] copiedData = source.getData().clone();
        return new Callback2(copiedData, source.getCount(), source.getOwner(), source.getBounds());
    }

    /**
     * The raw List is treated as List<Callback2>, so an element of another type throws
     * ClassCastException in the loop. Order and size are kept, and an empty list gives an empty
     * list.
     */
    public static List copyList(List source) {
        List<Callback2> sourceBuffers = source;
        List<Callback2> copiedBuffers = new ArrayList<>();
        for (Callback2 buffer : sourceBuffers) {
            copiedBuffers.add(copy(buffer));
        }
        return copiedBuffers;
    }

    /**
     * Copies the entries and, for each Direction in declaration order, the buffers findAll
     * returns, so affected.get(i) lines up with Direction.values()[i]. Enabled, ready, result and
     * source are carried over unchanged into a new RuleSet.
     */
    public static Resolver2 copyModel(Resolver2 original) {
        List entries = copyList(original.getEntries());
        Direction[] dimensions = Direction.values();
        List<List<Callback2>> affected = new ArrayList<>();
        for (int i = 0; i < dimensions.length; i++) {
            List inDimension = original.findAll(dimensions[i]);
            List copiedBuffers = copyList(inDimension);
            affected.add(copiedBuffers);
        }
        return new RuleSet(entries, affected, original.isEnabled(), original.isReady(), original.getResult(), original.getSource());
    }

    /**
     * Logs each buffer with the same lemma and tag, in list order.
     */
    private static void logAll(String lemma, List buffers, String tag) {
        List<Callback2> entries = buffers;
        for (Callback2 model : entries) {
            logEntry(lemma, model, tag);
        }
    }

    /**
     * Logs one line holding the tag, the buffer's runtime class name, the lemma, owner, count and
     * bounds, separated by decrypted labels. It then dumps the buffer's vertex data under a
     * decrypted prefix followed by fileName.
     */
    public static void logEntry(String mesh, Callback2 model, String fileName) {
        // Each label seed below is this value XOR a per-call constant, so every label depends on
        // key.
        long seed = key ^ (0xd36c5f859765541dL ^ 0xd36c26a2573bcb66L);
        Config.log(fileName + decryptPart0(1717049167 ^ 1717073525, 0xf5d0a8998dc0252aL ^ 0x910dc5bcedc86dadL ^ seed)
                + model.getClass().getName()
                + decryptPart1(-363723509 ^ -363696224, 0x2c10056042227d05L ^ 0x865718ed251be1bL ^ seed) +
                mesh + decryptPart2(-27644574 ^ -27643722, 0x16bee99cbdd17234L ^ 0x4e0111f9aa534650L ^ seed) + model.getOwner() +
                decryptPart3(-1691174266 ^ -1691183478, 0x4b96400fe9278375L ^ 0x58a30c22bc1886c5L ^ seed) + model.getCount() +
                decryptPart4(558154661 ^ 558152168, 0xadf65e8caa38788bL ^ 0xee1e31512652ab77L ^ seed) + model.getBounds()) ;
        ModelDumper.dumpFloats(model.getData(), decryptPart5(-1444066188 ^ -1444083716, 0xd4552ff10b04c7adL ^ 0x9370a1908cb2a596L ^ seed)
                + fileName);
    }

    public static void dumpModel(Resolver2 model) {
        long seed = key ^ (0xf71ea13de5e82d17L ^ 0xf71ebdca268dd33cL);
        // A null model produces no output.
        if (model == null) {
            return;
        }
        Config.log(decryptPart11(1450611984 ^ 1450611839, 0x9cab7ba9c81884fbL ^ 0x937533e8534f4d70L ^ seed)
                + model
                + decryptPart12(-529506284 ^ -529518405, 0x28a4cafeaca26d5L ^ 0x7785f66f6d563e85L ^ seed)
                + model.isEnabled()
                + decryptPart13(762509860 ^ 762508958, 0x6bc63be2140f2cbcL ^ 0x52855d2234dbe8f8L ^ seed)
                + model.isReady()
                + decryptPart14(705520468 ^ 705503437, 0x7fbfa6b55d02beacL ^ 0x300401fb001635d7L ^ seed)
                + model.isClosed()
                + decryptPart15(-1921714015 ^ -1921715615, 0x73969eb28c7103acL ^ 0x75e79b4ab733c183L ^ seed) +
                model.getResult());
        // Iterates the Direction values in declaration order, logging each one's buffers under its
        // name before the full entry list is logged.
        Direction[] dimensions = Direction.values();
        int i = 0;
        while (i < dimensions.length) {
            Direction dimension = dimensions[i];
            List inDimension = model.findAll(dimension);
            logAll(dimension.getName(), inDimension, decryptPart16(-515197433 ^ -515196219, 0x4f6ba184a4de0643L ^ 0x696974afe947c26bL ^ seed));
            ++i;
        }
        List all = model.getEntries();
        logAll(decryptPart17(-1691564343 ^ -1691550067, 0x88f6938f03b4fedfL ^ 0xd6be21967bd88e7dL ^ seed), all, decryptPart18(-1955291247 ^ -1955277799, 0xd584180fd84bf0e2L ^ 0x92a1f3be5cc6f389L ^ seed));
    }

    /**
     * Treats data as four equal records of stride ints and logs the first six ints of each: x, y
     * and z as float bits, a raw int colour, then u and v. The last read is data[3*stride + 5],
     * which must be in range, so short arrays throw.
     */
    public static void dumpFloats(int[] data, String tag) {
        long seed = key ^ (0x66807b9fa62c40e6L ^ 0x668022c493168339L);
        // Integer division drops leftover ints: 30 ints give stride 7, records start at 0, 7, 14
        // and 21, and ints 28 and 29 are never read.
        int stride = data.length / 4;
        Config.log(tag + decryptPart6(-1192723421 ^ -1192752048, 0x57fa9feea18b5301L ^ 0x1da7f334216dd66eL ^ seed)
                + data.length + decryptPart7(-260586571 ^ -260572983, 0xd1e7662a92f8134aL ^ 0xbbcb361926325d25L ^ seed)
                + stride);
        int i = 0;
        while (i < 4) {
            int offset = i * stride;
            float x = Float.intBitsToFloat(data[offset + 0]);
            float y = Float.intBitsToFloat(data[offset + 1]);
            float z = Float.intBitsToFloat(data[offset + 2]);
            // The colour is logged as the raw packed int, with no float conversion.
            int color = data[offset + 3];
            float u = Float.intBitsToFloat(data[offset + 4]);
            float v = Float.intBitsToFloat(data[offset + 5]);
            Config.log(tag + i + decryptPart8(273800583 ^ 273777952, 0xff5049c0a917021bL ^ 0xd641da045e652fa3L ^ seed) +
                    x + "" +
                    y + "" +
                    z + decryptPart9(-1451138437 ^ -1451135953, 0xe98e5349ba373016L ^ 0xe3ab0907c3cbcb58L ^ seed)
                    +
                    color + decryptPart10(1956637065 ^ 1956634274, 0x390c5bed60884948L ^ 0x24a69f9165bf0b7eL ^ seed) + u + "" +
                    v);
            ++i;
        }
    }
}
