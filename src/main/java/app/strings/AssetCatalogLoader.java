/*
 * Builds a render group from a JSON catalog. parseEntries walks an array of entry objects and
 * skips disabled or incomplete ones. For each remaining entry it fetches a layout JSON over HTTP
 * through loadEntry, and, unless the resulting renderer is already enabled, it fetches a texture
 * image through loadImage and attaches it. The JSON keys, URL prefixes, charset name and warning
 * texts come from StringDecoder call sites. Each call site decrypts one DES-encrypted string from
 * the table built by the static initializer on first use, then rebinds itself to return that
 * string as a constant. Every index and key passed to a site is XORed with a per-method seed taken
 * from cipherSeed, so the class initializer must finish before any loader method runs. A failed
 * fetch or parse in the per-entry helpers is logged and yields null, so one bad entry drops out of
 * the group instead of aborting it.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import javax.imageio.ImageIO;

/**
 * Instances differ only in basePath, which appears in error messages and in the default texture
 * path built by parseEntries; all cipher state is static and shared by every instance.
 */
public class AssetCatalogLoader {
    /**
     * Set once by the constructor; a null basePath is only concatenated into strings, so it shows
     * up as the text "null" rather than failing.
     */
    private String basePath = null;

    /**
     * Fetches fileName under a decoded URL prefix, through the GameClient proxy, and parses the
     * body as a JSON object that ShapeParser.parseLayout turns into a renderer. Any Exception on
     * this path (network failure, bad charset, malformed JSON, or a ClassCastException when the
     * top-level value is not an object) is logged with the file name, exception class and message,
     * and turned into null.
     */
    private SceneRenderer loadEntry(String fileName) {
        // The constant pair folds into a fixed per-method mask; the keys below are built so that,
        // XORed with this seed, they recover the right string, so changing either side breaks
        // every string decoded in this method.
        long seed = cipherSeed ^ (0xb5cf2f283bbb76ffL ^ 0xb5cf41a3d3fb37d0L);
        // Both arguments are XORs of fixed constants; only the key also depends on seed, so the
        // string this site resolves to depends on cipherSeed.
        String entryUrl = StringDecoder.stringSite3(-1854290576 ^ -1854295830, 0x85c12d9147363a1dL ^ 0xe34bcd4f1d61cd80L ^ seed) + fileName;

        try {
            byte[] data = HttpClient2.fetch(entryUrl, GameClient.getInstance().getProxy());
            // The charset name is itself a decoded string; an unknown name throws
            // UnsupportedEncodingException, which the catch below turns into a warning and null.
            String json = new String(data, StringDecoder.stringSite4(-678370704 ^ -678392133, 0x7920aaa90e6d3362L ^ 0xb2ef69edae2ddadL ^ seed));
            // The cast assumes a top-level object; an array or primitive root fails here with
            // ClassCastException and lands in the catch below.
            JsonObject root = (JsonObject) new JsonParser().parse(json);
            new ShapeParser();
            return ShapeParser.parseLayout(root);
        } catch (Exception e) {
            Config.warn(
                    StringDecoder.stringSite5(1442063854 ^ 1442055125, 0x2842e8facff0274cL ^ 0x10ea0d11f0da0368L ^ seed) + fileName + StringDecoder.stringSite6(297639796 ^ 297642809, 0x8cbe1d058a564c70L ^ 0x81b995ccd0f8fa3cL ^ seed) + e.getClass().getName() + StringDecoder.stringSite7(1940600027 ^ 1940586646, 0xb08cd54767f68d1aL ^ 0xbd8b5d8e3d583b56L ^ seed)
                            + e.getMessage()
            );
            // parseEntries reads null as "skip this entry", so a failed layout never reaches the
            // group.
            return null;
        }
    }

    /**
     * Same fetch pattern as loadEntry but only IOException is caught; a runtime exception from the
     * fetch or decoder propagates out of parseEntries and aborts the whole group. ImageIO.read
     * also returns null when no installed reader recognises the bytes, which the caller treats
     * like a failed fetch.
     */
    private BufferedImage loadImage(String address) {
        long seed = cipherSeed ^ (0xd523a98417bd5cecL ^ 0xd523fc7879522a87L);
        String imagePath = StringDecoder.stringSite21(690471839 ^ 690468490, 0x2043a169b008cde3L ^ 0x320a0165fac80db7L ^ seed) + address;

        try {
            byte[] data = HttpClient2.fetch(imagePath, GameClient.getInstance().getProxy());
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            Config.warn(
                    StringDecoder.stringSite22(2063065868 ^ 2063052371, 0xf3e80261b0b0370dL ^ 0xcc104b9b4bd34f03L ^ seed) + address + StringDecoder.stringSite23(-2113455232 ^ -2113447658, 0xe9c17926ba9acef3L ^ 0xef10fd0a7daf9927L ^ seed) + e.getClass().getName() + StringDecoder.stringSite24(1628548411 ^ 1628543350, 0x2ca124d53dbded4bL ^ 0x21a6976be1bc6c43L ^ seed) + e.getMessage()
            );
            // The caller skips the entry on null, so its already-loaded renderer is dropped.
            return null;
        }
    }

    /**
     * Turns the catalog object into a RenderGroup whose children keep the array order of the
     * entries that survive. An entry is dropped when its flag is false, its check path is missing,
     * its layout fails to load, or it needs a texture that fails to load. Example: entries [A
     * loads with an enabled renderer, B has the flag false, C lacks a check path] yield a group
     * holding only A. A null element throws JsonParseException naming basePath. A non-object root
     * or entry throws ClassCastException uncaught.
     */
    public RenderGroup parseEntries(JsonElement pathElement) {
        long seed = cipherSeed ^ (0x114fab8a6d0db2f3L ^ 0x114fa90ac9efcdf5L);
        // Null is the only input rejected outright; a missing entries array further down just
        // yields an empty group.
        if (pathElement == null) {
            throw new JsonParseException(StringDecoder.stringSite8(1342783142 ^ 1342767609, 0xfafb85ba1fabbd8bL ^ 0x85076b3a179ebeebL ^ seed) + this.basePath);
        }

        JsonObject rootObj = (JsonObject) pathElement;
        RenderGroup group = new RenderGroup();
        // The array is looked up under a decoded key; a value of another JSON type fails this cast
        // with ClassCastException.
        JsonArray entries = (JsonArray) rootObj.get(StringDecoder.stringSite9(829682113 ^ 829679704, 0x35ce413dae7e48a2L ^ 0x193f46eded696d03L ^ seed));
        if (entries != null) {
            for (int idx = 0; idx < entries.size(); ++idx) {
                JsonObject entry = (JsonObject) entries.get(idx);
                // A missing flag counts as true, so only an explicit false disables an entry.
                boolean enabled = JsonFields2.getBoolean(entry, StringDecoder.stringSite10(313232499 ^ 313250240, 0x2ed12c990f06ffdL ^ 0x8b8a26b085c8e67L ^ seed), true);
                if (!enabled) {
                    continue;
                }

                String checkPath = JsonFields2.getString(entry, StringDecoder.stringSite11(1968220519 ^ 1968214045, 0xd31ed732da78ed56L ^ 0xdbf0b60c97fc681fL ^ seed));

                // The check path is the one required field: it feeds both default file names
                // below, so without it the entry is logged with basePath and skipped.
                if (checkPath == null) {
                    Config.warn(StringDecoder.stringSite12(462793112 ^ 462812942, 0x4787cd0eb3cb796eL ^ 0x491b5e7843c49bcaL ^ seed) + this.basePath);
                    continue;
                }

                String entryFile = JsonFields2.getString(entry, StringDecoder.stringSite13(-649990003 ^ -650003250, 0x314f2945a73847fL ^ 0x5160a38b91497408L ^ seed));

                // With no explicit file, the layout name is built as a decoded prefix, then
                // checkPath, then a decoded suffix.
                if (entryFile == null) {
                    entryFile = StringDecoder.stringSite14(-754724412 ^ -754734667, 0x1787331fceef8f90L ^ 0x3304334dbd994bcaL ^ seed) + checkPath + StringDecoder.stringSite15(1627397564 ^ 1627414991, 0x15baee62615a3e74L ^ 0x6dbbf8393d727e3dL ^ seed);
                }

                SceneRenderer renderer = this.loadEntry(entryFile);
                if (renderer == null) {
                    continue;
                }

                // An enabled renderer goes in as-is; only renderers that come back not enabled go
                // on to fetch a texture.
                if (renderer.isEnabled()) {
                    group.addChild(renderer);
                    continue;
                }

                String texturePath = JsonFields2.getString(entry, StringDecoder.stringSite16(-1595700570 ^ -1595688707, 0x3ff45ea537c6f193L ^ 0x34cb0c9897da7ffdL ^ seed));

                // The default texture path combines checkPath and this loader's basePath between
                // decoded pieces, so two loaders with different base paths request different
                // images for the same entry.
                if (texturePath == null) {
                    texturePath = StringDecoder.stringSite17(-1912493659 ^ -1912474011, 0xb1e7fcce3e75754fL ^ 0xa3c13ea4ae8696b1L ^ seed) + checkPath + StringDecoder.stringSite18(247088585 ^ 247093859, 0xa2f4c5e555e17a1bL ^ 0xb69cc6b0297b598cL ^ seed) + this.basePath + StringDecoder.stringSite19(1609999518 ^ 1609990627, 0x61706ea4e94f9522L ^ 0x6c7487cbae048c66L ^ seed);
                }

                BufferedImage img = this.loadImage(texturePath);

                // No image means no child: a renderer needing a texture is never added without
                // one.
                if (img == null) {
                    continue;
                }

                renderer.setImage(img);
                // The viewport id pairs a decoded first component with the same texturePath that
                // was fetched, so the id and the image stay in step even when the path was
                // defaulted.
                renderer.setViewport(new ResourceIdentifier(StringDecoder.stringSite20(-1111661317 ^ -1111667521, 0x9a9281a18b58e92L ^ 0x7a36a7b37779aedL ^ seed), texturePath));
                group.addChild(renderer);
            }

        }
        return group;
    }

    /**
     * The only constructor; basePath is the sole per-instance state.
     */
    public AssetCatalogLoader(String basePath) {
        this.basePath = basePath;
    }

    /**
     * The three public constants are decoded once in the static initializer through the first
     * three string sites and are not changed afterwards.
     */
    public static final String nameKey;
    public static final String entryKeyName;
    public static final String pathKey;
    /**
     * Root of every derived seed in the class; each method XORs it with its own constant pair
     * before building keys.
     */
    private static final long cipherSeed;
    /**
     * One slot per table string, filled lazily by decryptString; a null slot means not yet
     * decrypted.
     */
    private static final String[] decryptedCache;
    /**
     * Holds the outputs of the first decryption pass in the static initializer; decryptString
     * treats each one as ciphertext for a second DES pass keyed per call site.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread
     * reuses its own stateful Cipher.
     */
    private static final Map threadCipherCache;

    static {
        try {
            // Everything in the class depends on this value, obtained from Bootstrap3 for the
            // lookup class; if it changes, both decryption passes produce garbage or padding
            // errors.
            cipherSeed = Bootstrap3.forClass(0x5d7c16746404e5dbL ^ 0xe308cd005e53563aL, 0x658d376f224c5be6L ^ 0xb7670c317a1b006fL, MethodHandles.lookup().lookupClass()).getKey(0x1e14b930a58e51bbL ^ 0x1e1430dfc21dce79L);
            // Initial capacity only; the map grows with the number of threads that decrypt
            // strings.
            threadCipherCache = new HashMap<>(13);
            {
                // Key for the first pass, which unpacks the table; per-site keys for the second
                // pass come from the methods' own seeds.
                long seed = cipherSeed ^ (0x47db0affe81c0aebL ^ 0x47db64ac1c33117aL);
                // Setup DES cipher
                Cipher seedCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                // The key bytes are laid out big-endian from seed: byte i is bits 63-8i down to
                // 56-8i. For example, seed 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
                // DES ignores the low bit of each byte, so seeds differing only in those bits give
                // the same key.
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int i = 1; i < 8; i++) {
                    // Shifting left by 8i drops the higher bytes, and the unsigned shift right by
                    // 56 keeps the next one with no sign fill.
                    keyBytes[i] = (byte) (seed << (i * 8L) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // CBC with an all-zero IV, so each fragment decrypts independently of the others.
                seedCipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

                // Load encrypted strings from two packed blocks; every fragment but the first of a block is preceded by its length
                String rawData = "";
                // Sized for exactly 23 fragments across both blocks; more would overflow writePos
                // and fail the whole initializer.
                String[] decryptedStrings = new String[23];
                int rawLength = rawData.length();

                // readPos starts one before the data because the loop increments before reading.
                // Trace: the first fragment spans 0..15, and readPos becomes 16. If more data
                // remains, the char at 16 is the next length L; the increment then moves to 17 and
                // reads 17..17+L.
                int readPos = -1;
                // The first fragment of each block has a fixed 16-char length, as no length char
                // precedes it.
                int fragmentLength = 16;
                int writePos = 0;
                boolean secondBlock = false;

                while (true) {
                    readPos++;
                    String fragment = rawData.substring(readPos, readPos + fragmentLength);
                    // ISO-8859-1 maps each char 0-255 to one byte, so chars carry raw ciphertext
                    // bytes unchanged. Interning shares the decoded strings with any equal
                    // literals.
                    decryptedStrings[writePos++] = decodeModifiedUtf8(seedCipher.doFinal(fragment.getBytes("ISO-8859-1"))).intern();
                    // After consuming a fragment, readPos lands on the next fragment's length
                    // char; that char's code is the length to read.
                    if ((readPos += fragmentLength) < rawLength) {
                        fragmentLength = rawData.charAt(readPos);
                        continue;
                    }
                    // When a block is exhausted, the first time the loop switches to the second
                    // block with fresh position and length state; the second time it stops.
                    if (secondBlock) {
                        break;
                    }
                    secondBlock = true;
                    rawData = "";
                    rawLength = rawData.length();
                    fragmentLength = 16;
                    readPos = -1;
                }

                // Slots keep fragment order, so the index a call site computes in decryptString
                // must match the fragment's position across both blocks.
                encryptedStrings = decryptedStrings;
                decryptedCache = new String[23];

                // These three reads are the first string-site calls, so they also link the
                // bootstrap handle in cell 1 and the resolver in cell 9.
                entryKeyName = StringDecoder.stringSite0(1527443977 ^ 1527424586, 0x1d2b565195e1e309L ^ 0x738ed3e3c275efedL ^ seed);
                nameKey = StringDecoder.stringSite1(2111934439 ^ 2111949492, 0xad96589c89d9a966L ^ 0xa6ff535f34a63495L ^ seed);
                pathKey = StringDecoder.stringSite2(-453010976 ^ -453000862, 0xe698d94341554340L ^ 0x8774b59ed9a84364L ^ seed);
            }
        } catch (Throwable ex) {
            // Any failure, checked or not, is rethrown unchanged. An Error propagates as is, while
            // any other exception surfaces from class initialisation as
            // ExceptionInInitializerError, and later uses of the class then get
            // NoClassDefFoundError.
            throw unreachable(ex);
        }
    }

    // Reverse transformation for modified UTF-8
    private static String decodeModifiedUtf8(byte[] data) {
        // Decodes one-, two- and three-byte sequences; bytes below 0xC0 pass through as single
        // chars. Example two-byte: C3 A9 gives (0x03<<6)|0x29 = 0xE9. Example three-byte: E2 82 AC
        // gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC. A three-byte lead without two following bytes
        // is dropped. Output never has more chars than input bytes, so the char array sized to the
        // input always fits.
        int writeIndex = 0;
        int length = data.length;
        char[] chars = new char[length];
        int readIndex = 0;

        while (readIndex < length) {
            int firstByte = data[readIndex] & 0xFF;
            if (firstByte < 0xC0) {
                chars[writeIndex++] = (char) firstByte;
            } else if (firstByte < 0xE0) {
                char result = (char) ((firstByte & 0x1F) << 6);
                result |= (char) (data[++readIndex] & 0x3F);
                chars[writeIndex++] = result;
            } else if (readIndex < length - 2) {
                char result = (char) ((firstByte & 0x0F) << 12);
                result |= (char) (data[++readIndex] & 0x3F) << 6;
                result |= (char) (data[++readIndex] & 0x3F);
                chars[writeIndex++] = result;
            }
            readIndex++;
        }
        return new String(chars, 0, writeIndex);
    }

    // Helper method for string decryption
    private static String decryptString(int index, long seed) {
        // Maps a call site's (index, key) to a table slot and returns that slot's plaintext,
        // decrypting it on first use. The slot is index ^ (low 15 bits of key) ^ 0x6A36. For
        // example, index 0x6B33 with low bits 0x0100 gives 0x6B33^0x0100^0x6A36 = 5. A wrong pair
        // yields an out-of-range slot and ArrayIndexOutOfBoundsException.
        try {
            int arrayPos = (int) (seed & 0x7FFFL);
            int cacheIndex = index ^ arrayPos ^ 0x6A36;
            // Two threads missing together both decrypt; they compute the same string, so the
            // later write stores an equal value.
            if (decryptedCache[cacheIndex] == null) {
                Object[] cipherData;
                try {
                    // Cache ciphers per thread ID
                    Long threadId = Thread.currentThread().getId();
                    // Lookup by the boxed thread id; a thread reuses its triple on every later
                    // miss, but the key is re-derived and the cipher re-initialised each time.
                    cipherData = (Object[]) threadCipherCache.get(threadId);

                    if (cipherData == null) {
                        // Initialize cipher for this thread
                        Cipher cip = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                        cipherData = new Object[]{cip, skf, iv};
                        threadCipherCache.put(threadId, cipherData);
                    }
                } catch (Exception e) {
                    // Rethrown below through unreachable unchanged, so callers see this
                    // RuntimeException with the original as its cause.
                    throw new RuntimeException("", e);
                }

                // Generate DES key from seed
                byte[] keyBytes = new byte[8];
                // Same big-endian byte layout as the static initializer, but taken from the
                // per-site key instead of the class seed.
                keyBytes[0] = (byte) (seed >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyBytes[j] = (byte) (seed << (j * 8L) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cipherData[1]).generateSecret(keySpec);
                ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherData[2]);

                // Decrypt string at index
                byte[] encryptedBytes = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
                // The plaintext is cached before returning, so each slot pays for DES only once
                // per class load.
                decryptedCache[cacheIndex] = decodeModifiedUtf8(((Cipher) cipherData[0]).doFinal(encryptedBytes));
            }

            return decryptedCache[cacheIndex];
        } catch (Throwable ex) {
            throw unreachable(ex);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException unreachable(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any throwable, checked or not, leaves unchanged.
        // The declared return type lets callers write "throw unreachable(ex)", which tells the
        // compiler the path ends there.
        throw (T) thrown;
    }

    // Lazily links each string site to its decrypted constant
    private static final class StringDecoder {
        /**
         * Resolves the static bootstrap method with factoryType's signature once and memoises the
         * outcome in cell 1. A reflective failure becomes a LinkageError through failure; it is
         * stored like a success, so every later call rethrows the same error instead of retrying
         * the lookup.
         */
        private static MethodHandle callSiteFactory() {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(1);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(1, MethodHandles.lookup().findStatic(AssetCatalogLoader.class, "", factoryType()), null);
                } catch (ReflectiveOperationException error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(1, null, StringDecoder.CallSiteLinkCell.failure(error));
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(1, null, error);
                }
            }
            return (MethodHandle) linked.get();
        }

        /**
         * Same memoised pattern as callSiteFactory, using cell 9 and resolverType's signature.
         */
        private static MethodHandle resolverHandle() {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(9);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(9, MethodHandles.lookup().findStatic(AssetCatalogLoader.class, "", resolverType()), null);
                } catch (ReflectiveOperationException error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(9, null, StringDecoder.CallSiteLinkCell.failure(error));
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(9, null, error);
                }
            }
            return (MethodHandle) linked.get();
        }

        /**
         * Matches bootstrapSite's parameters and return type; the signature must agree exactly or
         * the lookup in callSiteFactory fails.
         */
        private static MethodType factoryType() {
            Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, parameters);
        }

        /**
         * Creates a rebindable site of the requested type. Its first target boxes the int and long
         * into an Object[2] and calls the resolver with lookup, site and name.
         * explicitCastArguments adapts the resolver's Object return to the site's String return.
         * The target is set before the site is returned, so no caller ever sees an unbound site.
         */
        private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
            MutableCallSite site = new MutableCallSite(type);
            try {
                // parameterCount is 2 for stringSiteType, so the collector gathers exactly the id
                // and key.
                MethodHandle collector = resolverHandle().asCollector(Object[].class, type.parameterCount());
                Object[] leading = new Object[]{lookup, site, name};
                MethodHandle target = MethodHandles.insertArguments(collector, 0, leading);
                target = MethodHandles.explicitCastArguments(target, type);
                site.setTarget(target);
                return site;
            } catch (Exception e) {
                // Any setup failure becomes an unchecked exception whose message carries the site
                // name and type.
                throw new RuntimeException("" + "" + name + "" + type.toString(), e);
            }
        }

        /**
         * Runs only on a site's first invocation: it decrypts, then replaces the site's target
         * with a constant that ignores its two arguments. Later calls therefore skip decryption
         * and ignore their id and key, so each string site must only ever be called with one (id,
         * key) pair.
         */
        private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
            String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
            MethodHandle constant = MethodHandles.constant(String.class, value);
            // Dropping the int and long parameters gives the constant the same (int,long)String
            // type as the site, which setTarget requires.
            constant = MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE});
            site.setTarget(constant);
            return value;
        }

        /**
         * The shape shared by every stringSite method; CallSiteLinkCell.site checks the bootstrap
         * result's target type against it.
         */
        private static MethodType stringSiteType() {
            Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
            return MethodType.methodType(String.class, parameters);
        }

        /**
         * Matches resolveString's signature exactly; the lookup in resolverHandle depends on it.
         */
        private static MethodType resolverType() {
            Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
            return MethodType.methodType(Object.class, parameters);
        }

        /**
         * Returns the string for the given id and key through a call site memoised in cell 0. The
         * first call builds the site through the bootstrap handle; a LinkageError is memoised in
         * the cell so later calls rethrow it. invokeExact needs the exact (int,long)String shape,
         * which the cast and parameter types provide. Any throwable from the target leaves
         * unchanged through pass. This site serves entryKeyName.
         */
        private static String stringSite0(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(0);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(0, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(0, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Uses cell 2 because cell 1 holds the bootstrap handle; serves nameKey during class
         * initialisation.
         */
        private static String stringSite1(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(2);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(2, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(2, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 3; serves pathKey during class initialisation.
         */
        private static String stringSite2(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(3);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(3, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(3, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 4; supplies the URL prefix that loadEntry puts before each file name.
         */
        private static String stringSite3(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(4);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(4, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(4, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 5; supplies the charset name loadEntry uses to decode the fetched bytes.
         */
        private static String stringSite4(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(5);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(5, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(5, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cells 6 to 8 (this method and the next two) supply the three text pieces of loadEntry's
         * warning.
         */
        private static String stringSite5(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(6);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(6, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(6, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite6(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(7);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(7, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(7, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite7(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(8);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(8, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(8, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 10, since cell 9 holds the resolver; supplies the message of the JsonParseException
         * for a null catalog.
         */
        private static String stringSite8(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(10);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(10, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(10, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 11; the key of the entries array in the catalog object.
         */
        private static String stringSite9(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(11);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(11, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(11, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 12; the key of the per-entry boolean flag that defaults to true.
         */
        private static String stringSite10(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(12);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(12, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(12, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 13; the key of the required check path.
         */
        private static String stringSite11(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(13);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(13, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(13, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 14; the warning logged when an entry has no check path.
         */
        private static String stringSite12(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(14);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(14, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(14, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 15; the key of the optional layout file name.
         */
        private static String stringSite13(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(15);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(15, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(15, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cells 16 and 17 (this method and the next) supply the prefix and suffix around checkPath
         * in the default layout file name.
         */
        private static String stringSite14(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(16);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(16, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(16, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite15(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(17);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(17, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(17, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 18; the key of the optional texture path.
         */
        private static String stringSite16(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(18);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(18, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(18, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cells 19 to 21 (this method and the next two) supply the three pieces placed around
         * checkPath and basePath in the default texture path.
         */
        private static String stringSite17(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(19);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(19, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(19, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite18(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(20);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(20, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(20, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite19(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(21);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(21, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(21, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 22; the first component of the ResourceIdentifier set as the viewport.
         */
        private static String stringSite20(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(22);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(22, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(22, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cell 23; the URL prefix that loadImage puts before each image address.
         */
        private static String stringSite21(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(23);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(23, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(23, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Cells 24 to 26 (this method and the next two) supply the three text pieces of
         * loadImage's warning.
         */
        private static String stringSite22(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(24);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(24, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(24, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite23(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(25);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(25, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(25, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        private static String stringSite24(int id, long key) {
            CallSiteLinkCell linked = StringDecoder.CallSiteLinkCell.cells.get(26);
            if (linked == null) {
                try {
                    linked = StringDecoder.CallSiteLinkCell.keep(26, StringDecoder.CallSiteLinkCell.site(callSiteFactory(), MethodHandles.lookup(), "", stringSiteType()), null);
                } catch (LinkageError error) {
                    linked = StringDecoder.CallSiteLinkCell.keep(26, null, error);
                }
            }

            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
            } catch (Throwable thrown) {
                throw StringDecoder.CallSiteLinkCell.pass(thrown);
            }
        }

        /**
         * Holds one slot per memoised link: cells 1 and 9 hold the two handles, and the other 25
         * cells hold the string call sites. Each cell keeps either a value or the LinkageError
         * raised while linking it, never both.
         */
        private static final class CallSiteLinkCell {
            static final AtomicReferenceArray<CallSiteLinkCell> cells = new AtomicReferenceArray<>(27);
            final Object value;
            final LinkageError error;

            CallSiteLinkCell(Object value, LinkageError error) {
                this.value = value;
                this.error = error;
            }

            /**
             * First writer wins. Example: two threads both build a site for cell 4; only one
             * compareAndSet succeeds, and both threads return that stored cell. Every invocation
             * of a site therefore goes through one MutableCallSite, and the losing thread's site
             * is never used.
             */
            static CallSiteLinkCell keep(int cell, Object value, LinkageError error) {
                cells.compareAndSet(cell, null, new CallSiteLinkCell(value, error));
                return cells.get(cell);
            }

            /**
             * Replays a memoised linkage failure on every access rather than retrying it.
             */
            Object get() {
                if (this.error != null) {
                    throw this.error;
                } else {
                    return this.value;
                }
            }

            /**
             * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
             * CallSite whose target type equals the requested type in arguments[2]. Errors pass
             * through unchanged; any other throwable is wrapped in BootstrapMethodError.
             */
            static Object site(MethodHandle bootstrap, Object... arguments) {
                try {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    if (!(made instanceof CallSite)) {
                        throw new ClassCastException();
                    } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } catch (Error error) {
                    throw error;
                } catch (Throwable thrown) {
                    throw new BootstrapMethodError(thrown);
                }
            }

            /**
             * Requires a bootstrap with at least two parameters whose first is a Lookup. The
             * result is passed through an identity handle for the class in arguments[2], so a
             * value of the wrong class fails with ClassCastException, which is then wrapped in
             * BootstrapMethodError.
             */
            static Object constant(MethodHandle bootstrap, Object... arguments) {
                try {
                    if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                    } else {
                        throw new BootstrapMethodError();
                    }
                } catch (Error error) {
                    throw error;
                } catch (Throwable thrown) {
                    throw new BootstrapMethodError(thrown);
                }
            }

            /**
             * Maps a reflective failure to the matching LinkageError: NoSuchMethodException
             * becomes NoSuchMethodError, and so on, with IncompatibleClassChangeError as the
             * default. A cause that is already a LinkageError is returned directly. The new error
             * keeps the original message, and its cause is the original exception, or that
             * exception's own cause if it has one.
             */
            static LinkageError failure(ReflectiveOperationException thrown) {
                if (thrown.getCause() instanceof LinkageError) {
                    return (LinkageError) thrown.getCause();
                } else {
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
                    error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                    return error;
                }
            }

            /**
             * Same erased-cast rethrow as unreachable, so checked throwables from invokeExact
             * reach callers unwrapped.
             */
            static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
