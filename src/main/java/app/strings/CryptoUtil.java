/*
 * Offers cryptographic helpers built on the standard Java security and crypto APIs: key pair and
 * secret key generation, public key decoding, encryption and decryption through crypt and
 * getCipher, secret key unwrapping, and a digest over text and two key encodings. Algorithm names,
 * a charset name and log messages are not literals here. Each one is read through an accessor that
 * links a MutableCallSite via bootstrap. Its first call runs bootstrapConstant, which uses
 * decryptString to decrypt one entry of the table that the static initializer built. The call site
 * is then rebound to return that string as a constant. LinkageCell keeps each linked site or
 * handle in a fixed slot so linking happens once per accessor.
 */
package app.strings;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CryptoUtil {

    /**
     * Table of still-encrypted strings filled by the static initializer, 11 entries; each entry is
     * decrypted again by decryptString with its own key.
     */
    private static final String[] ciphertexts;

    /**
     * Plaintext results parallel to ciphertexts and indexed by the same slot; a null entry means
     * that slot has not been decrypted yet.
     */
    private static final String[] cache;
    /** Logger. */
    private static final Logger logger;
    /**
     * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and zero IvParameterSpec, so
     * each thread reuses its own cipher objects in decryptString instead of building new ones per
     * string.
     */
    private static final Map cipherCache;
    /**
     * Root value from the Bootstrap3 call. Every seed in this class is baseKey XORed with a
     * method-specific constant, so a different baseKey changes every derived DES key and every
     * string lookup.
     */
    private static final long baseKey = Bootstrap3.create(0xbdb0504ffea2cd0dL ^ 0xdf49843c867e2a62L,
            0x7c19663cd63d80c2L ^ 0x217b0e32ee2bf165L, MethodHandles.lookup().lookupClass())
            .derive(0x246308d4718dfa48L ^ 0x2463c6d7ba351a26L);
    private static boolean assertionsOff;

    // Decrypts the packed string table with a DES key derived from baseKey.
    static {
        try {
            cipherCache = new HashMap<>(13);
            // Key for the outer layer of the packed table; it differs from the per-string keys
            // that decryptString receives.
            long seed = baseKey ^ (0x8ad284e1af861166L ^ 0x8ad2aa77e764bf2eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit seed into 8 big-endian bytes: byte i is the seed shifted left by
            // 8*i and then right by 56. For example, a seed of 0x0102030405060708 gives bytes 01
            // through 08 in order.
            keyBytes[0] = (byte) (seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) ((seed << i * 8) >>> 56);
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV is eight zero bytes, and decryptString uses the same kind of IV; both layers
            // must have been encrypted with that IV for doFinal to succeed.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Holds exactly 11 entries, which matches the size of cache; a packed table with more
            // entries would overflow this array.
            String[] table = new String[11];
            int index = 0;
            String packed = "";
            int length = ""
                    .length();
            // The first entry of each packed segment has a fixed length: 16 here and 48 for the
            // second segment. Every later entry is preceded by one char that gives its length.
            int chunk = 16;
            int pos = -1;
            // Walks two packed segments in turn. While stage is -1 (the default branch), entries
            // come from the first segment. When that segment ends, the walk switches to the second
            // segment and sets stage to 0. Each pass reads the piece at pos, decrypts it and
            // appends it to table. It then advances pos past the piece and reads the next length
            // char. The pos++ before each substring skips that length char, or the -1 start
            // position.
            outer: while (true) {
                pos++;
                String piece = packed.substring(pos, pos + chunk);
                int stage = -1;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // The ISO-8859-1 round trip maps each char from 0 to 255 to one byte, so the
                    // ciphertext bytes survive being stored in a String. Interning makes equal
                    // decoded strings share one instance.
                    String decoded = unpackString(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            table[index++] = decoded;
                            // If more data follows, the char at pos is the next entry's length.
                            // The break leaves only the switch and falls through to the pos++
                            // below, which steps over that char.
                            if ((pos += chunk) < length) {
                                chunk = packed.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // Publishes the table only after the second segment has been fully
                            // read, so ciphertexts is assigned exactly once, as a static final
                            // field requires.
                            ciphertexts = table;
                            cache = new String[11];
                            if (assertionsOff) {
                                throw null;
                            }
                            // The logger is assigned last in class initialization; the error paths
                            // that call logger.error all run after the class has initialized.
                            logger = LogManager.getLogger();
                            break outer;
                        default:
                            table[index++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = packed.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The first segment is exhausted. The walk restarts on the second
                            // segment with a 48-char first entry, and stage becomes 0 after the
                            // substring below.
                            packed = "";
                            length = ""
                                    .length();
                            chunk = 48;
                            pos = -1;
                            break;
                    }
                    pos++;
                    piece = packed.substring(pos, pos + chunk);
                    stage = 0;
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow throws the original throwable unchanged. Because it is thrown from a static
            // initializer, the JVM wraps any non-Error in ExceptionInInitializerError and the
            // class becomes unusable.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string table entry selected by the index and key.
    private static String decryptString(int index, long key) {
        try {
            // Maps the caller's index and the low 15 bits of key onto a table slot. For example,
            // if index XOR (key & 0x7fff) equals 27936, the slot is 0. The result must fall in 0
            // to 10, or the array access throws.
            int slot = index ^ (int) (key & 0x7fff) ^ 27936;
            // Decryption runs only on a cache miss; later calls for the same slot return the
            // stored string without touching the cipher.
            if (cache[slot] == null) {
                Object[] cipherState;
                lookup: {
                    try {
                        // The id is boxed to a Long so that it matches the map key stored by put
                        // below.
                        Long threadId = Thread.currentThread().getId();
                        cipherState = (Object[]) cipherCache.get(threadId);
                        if (cipherState != null) {
                            break lookup;
                        }
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        // Stored before first use, so a thread builds its cipher objects only
                        // once.
                        cipherCache.put(threadId, cipherState);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The same big-endian split as in the static initializer, applied to the key
                // argument instead of the seed.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) ((key << i * 8) >>> 56);
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);
                byte[] bytes = ciphertexts[slot].getBytes("ISO-8859-1");
                // The plaintext is decoded with the same modified UTF-8 rules as the table itself,
                // then cached in the slot.
                cache[slot] = unpackString(((Cipher) cipherState[0]).doFinal(bytes));
            }
            return cache[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds and initializes a Cipher for the given mode, using a transformation name read from
     * the string table. Security exceptions are wrapped in RuntimeException.
     */
    public static Cipher createCipher(int mode, Key key) {
        long seed = baseKey ^ (0xd91436e448952ab8L ^ 0xd91430ebe2decef2L);
        try {
            Cipher cipher = Cipher.getInstance(transformationName(29865,
                    0x5d6e717be4a9743L ^ 0x28ed5df10b3caa25L ^ seed));
            // The IV is the key's own encoded bytes, so the key length must equal the cipher's
            // block size for init to accept it.
            cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    // Decodes the packed modified UTF-8 form used by the string table.
    private static String unpackString(byte[] bytes) {
        int count = 0;
        int length;
        // The output can never be longer than the input because each char consumes at least one
        // byte; count tracks how much of chars is used.
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value;
            // A byte below 0xC0 becomes one char with the same value. For example, 0x41 gives 'A'.
            // Bytes from 0x80 to 0xBF are also copied as single chars, not rejected.
            if ((value = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 0xE0) {
                // A two-byte form takes 5 bits from the lead byte and 6 bits from the next byte.
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                char combined = (char) (high | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                char combined = (char) (middle | (char) (bytes[i] & 0x3F));
                chars[count++] = combined;
            }
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars are used, so extra space left in chars by multi-byte forms is
        // dropped.
        return new String(chars, 0, count);
    }

    private static NoSuchAlgorithmException propagate(NoSuchAlgorithmException e) {
        return e;
    }

    /**
     * Decodes an X.509 SubjectPublicKeyInfo encoding with a key factory algorithm read from the
     * string table. It returns null after logging if the algorithm is unavailable or the encoding
     * is invalid, so callers must check for null.
     */
    public static PublicKey decodePublicKey(byte[] encoded) {
        long seed = baseKey ^ (0xaf23f24912e218c4L ^ 0xaf23d6e2759f76ebL);
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
            return KeyFactory.getInstance(keyFactoryAlgorithm(22661,
                    0x35de7dbf9a7093b0L ^ 0x1474a1a340b98891L ^ seed)).generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            if (assertionsOff) {
                throw null;
            }
        } catch (InvalidKeySpecException e) {
        }
        // This point is reached only from the two catch blocks, because a successful decode
        // returns inside the try.
        logger.error(publicKeyErrorMessage(2842, 0x9220fbfbcc433751L ^ 0x900103db4bbe7fe3L ^ seed));
        return null;
    }

    /**
     * Creates a 1024-bit key pair with an algorithm read from the string table. If the algorithm
     * is missing, it prints the stack trace, logs an error and returns null.
     */
    public static KeyPair generateKeyPair() {
        long seed = baseKey ^ (0x92bcf820d838f1c4L ^ 0x92bc9839e894cb9eL);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(keyPairAlgorithm(1405,
                    0xf789c90c3bbb8b19L ^ 0x98e0839cf1da19bdL ^ seed));
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            logger.error(keyPairErrorMessage(32674, 0xc80bc54a77cb53d2L ^ 0x9dd806786ae83ba8L ^ seed));
            return null;
        }
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE; see crypt for the failure behaviour.
     */
    public static byte[] decrypt(Key key, byte[] data) {
        return crypt(2, key, data);
    }

    /**
     * Bootstrap with the usual Lookup, name and type parameters. It returns a MutableCallSite
     * whose first target routes calls into bootstrapConstant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the call's own arguments into an Object[] (the index and key for
            // stringType), which bootstrapConstant reads as Integer and Long.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // Prepends lookup, site and name, then uses explicitCastArguments to box the int and
            // long and cast the Object result to String. The target then has exactly the requested
            // type, which LinkageCell.site checks.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Decrypts the wrapped bytes with the private key and uses them as raw key material under an
     * algorithm name read from the string table.
     */
    public static SecretKey unwrapSecretKey(PrivateKey key, byte[] wrapped) {
        long seed = baseKey ^ (0x38d56fd12bcda5b7L ^ 0x38d533754db1998aL);
        return new SecretKeySpec(decrypt(key, wrapped),
                secretKeyAlgorithm(13672, 0x8b1b6dfd02e236L ^ 0x70cbf06715fdc6e7L ^ seed));
    }

    /**
     * Creates a Cipher for the transformation and initializes it with the key alone. It returns
     * null after printing the stack trace and logging if the key is invalid or the transformation
     * is unavailable.
     */
    private static Cipher getCipher(int mode, String transformation, Key key) {
        long seed = baseKey ^ (0x89443eea345ab136L ^ 0x89442c974cdc36eaL);
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            if (assertionsOff) {
                throw null;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (assertionsOff) {
                throw null;
            }
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        logger.error(cipherErrorMessage(29662, 0xac0d3cf207b20b55L ^ 0xd3d02010658d52d7L ^ seed));
        return null;
    }

    /**
     * Shared by encrypt (mode 1) and decrypt (mode 2). It uses the key's algorithm name as the
     * whole transformation, so the provider defaults apply for mode and padding.
     */
    private static byte[] crypt(int mode, Key key, byte[] data) {
        long seed = baseKey ^ (0x3592701c145c0c3eL ^ 0x3592644b15366b86L);
        try {
            // Block-size and padding failures are printed and logged, and the method then returns
            // null.
            return getCipher(mode, key.getAlgorithm(), key).doFinal(data);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            if (assertionsOff) {
                throw null;
            }
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        logger.error(cryptErrorMessage(2830, 0xde9a1190168be63eL ^ 0x84067d3bcb5fa700L ^ seed));
        return null;
    }

    /**
     * Hashes the parts in array order with one MessageDigest and returns the digest; it returns
     * null if the algorithm is unavailable.
     */
    private static byte[] digest(String algorithm, byte[][] parts) {
        long seed = baseKey ^ (0xaa70f6cb71336428L ^ 0xaa70bbbafa825806L);
        // The value is read once before the loop; if it is nonzero, the loop stops before the
        // first update and the result is the digest of no input.
        int flag = Flags.current();
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            int length = parts.length;
            int i = 0;
            while (i < length) {
                byte[] part = parts[i];
                if (flag != 0) {
                    break;
                }
                digest.update(part);
                i++;
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a 128-bit secret key with an algorithm read from the string table. A missing
     * algorithm is raised as an Error rather than returned as null.
     */
    public static SecretKey generateSecretKey() {
        long seed = baseKey ^ (0xae75816f3d173e06L ^ 0xae758cd841550421L);
        try {
            KeyGenerator generator = KeyGenerator.getInstance(keyGeneratorAlgorithm(28511,
                    0x4055157cd7b523e6L ^ 0xcb0d530e7a25b1fL ^ seed));
            generator.init(128);
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new Error(e);
        }
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE; see crypt for the failure behaviour.
     */
    public static byte[] encrypt(Key key, byte[] data) {
        return crypt(1, key, data);
    }

    /**
     * Produces a digest over the text, the secret key encoding and the public key encoding. Both
     * keys must expose a non-null encoding, because MessageDigest.update rejects a null array.
     */
    public static byte[] sign(String text, PublicKey publicKey, SecretKey secretKey) {
        long seed = baseKey ^ (0x4c6ed56e975d386bL ^ 0x4c6eb9cf0d5c01d2L);
        try {
            String algorithm = digestAlgorithm(15982, 0x79f8fef38f098959L ^ 0x6377890862a8a307L ^ seed);
            // The order is fixed as text, secret key, public key; swapping the parts changes the
            // digest.
            byte[][] parts = new byte[3][];
            // The charset name also comes from the string table; if the platform does not support
            // it, the method returns null.
            parts[0] = text.getBytes(charsetName(4646, 0x9686ffd5994ffac8L ^ 0x8fc077dd4b5c7cd1L ^ seed));
            parts[1] = secretKey.getEncoded();
            parts[2] = publicKey.getEncoded();
            return digest(algorithm, parts);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves the string once and rebinds the call site to a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name,
            Object[] arguments) {
        // The boxed values come from the collector built in bootstrap: position 0 is the index and
        // position 1 is the key.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // From now on, the site ignores its int and long arguments and returns this string. Every
        // later call through this site skips decryptString entirely, even when it passes a
        // different index or key.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Throws the argument as an unchecked generic type, so checked exceptions pass through without
     * being declared. The RuntimeException return type lets callers write throw rethrow(x) so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Accessor for the transformation name in createCipher, kept in cell 0. Each accessor below
     * follows this pattern with its own cell number.
     */
    private static String transformationName(int index, long key) {
        // An empty cell means the site has not been linked. If two threads race, keep stores only
        // the first result and both use it.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError during linking is stored in the cell, so every later call through
                // this accessor throws the same error instead of retrying.
                linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type; the String cast and the int and
            // long arguments must match stringType, or it throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves the handle to the bootstrap method once and keeps it in cell 1, shared by every
     * string accessor.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CryptoUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is converted into the matching LinkageError before
                // it is stored.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrap: Lookup, String and MethodType returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call type of every string accessor: index and key in, string out.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Accessor for the key factory algorithm used by decodePublicKey, cell 2.
     */
    private static String keyFactoryAlgorithm(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the message logged when decodePublicKey fails, cell 3.
     */
    private static String publicKeyErrorMessage(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the key pair algorithm used by generateKeyPair, cell 4.
     */
    private static String keyPairAlgorithm(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the message logged when generateKeyPair fails, cell 5.
     */
    private static String keyPairErrorMessage(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves the handle to bootstrapConstant once and keeps it in cell 6, shared by every call
     * site that bootstrap creates.
     */
    private static MethodHandle constantBootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, MethodHandles.lookup().findStatic(CryptoUtil.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(6, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrapConstant: Lookup, the call site to rebind, the name and the collected
     * arguments, returning Object.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Accessor for the algorithm name given to SecretKeySpec in unwrapSecretKey, cell 7.
     */
    private static String secretKeyAlgorithm(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the message logged when getCipher fails, cell 8.
     */
    private static String cipherErrorMessage(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the message logged when crypt fails, cell 9.
     */
    private static String cryptErrorMessage(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the key generator algorithm used by generateSecretKey, cell 10.
     */
    private static String keyGeneratorAlgorithm(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the digest algorithm used by sign, cell 11.
     */
    private static String digestAlgorithm(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Accessor for the charset name used by sign, cell 12.
     */
    private static String charsetName(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Immutable record of one linking result: either a value (a call site or method handle) or the
     * LinkageError that linking raised.
     */
    private static final class LinkageCell {
        /**
         * Thirteen slots, numbered 0 to 12 and each owned by one accessor above; a slot is written
         * at most once.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so the first stored result wins. Reading the
         * slot back returns that winner even when this call lost the race.
         */
        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on each call, so a failed link fails the same way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with Lookup, name and type. The result must be a CallSite whose
         * target type equals the requested type in arguments[2]. Errors pass through unchanged,
         * and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is Lookup and which takes at least two
         * parameters. It invokes the bootstrap and casts the result through an identity handle for
         * the class in arguments[2]. Failures are wrapped in the same way as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause as-is if it is already a LinkageError. Otherwise it picks an error
         * matching the exception kind, such as NoSuchMethodError for NoSuchMethodException, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause when there is one, or else the reflective exception
            // itself, so the stack trace stays traceable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as CryptoUtil.rethrow, used so that invokeExact's Throwable
         * can leave the accessors undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
