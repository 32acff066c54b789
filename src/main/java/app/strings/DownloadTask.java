/*
 * Downloads a URL through a proxy into a local file: run sets the request headers, opens the
 * stream, compares any existing file's length with the reported content length, then copies the
 * body in 4096-byte chunks while checking an optional size limit and reporting progress to an
 * optional listener. The message texts used by run come from eleven decryptStringN helpers. Each
 * helper links its own call site on first use through bootstrap and bootstrapConstant, and from
 * then on returns the decrypted text as a constant. Class initialization derives key, decrypts the
 * string table into encryptedStrings and allocates decodedStrings, which decrypt fills on demand.
 * The nested Linkage class stores each resolved handle or call site in one of thirteen shared
 * cells, each set at most once by compare-and-set.
 */
package app.strings;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Holds the settings for one download. All fields are final and are set only by the constructor,
 * so every run of a task uses the same inputs.
 */
final class DownloadTask implements Runnable {
    final String url;
    final TextWriter listener;
    /**
     * A raw map. run casts each key and value to String, so a non-String entry fails with
     * ClassCastException, which is then caught inside run.
     */
    final Map headers;
    final File target;
    /**
     * In bytes. Zero or a negative value turns the limit off. Otherwise both the reported length
     * and the running byte count are checked against it.
     */
    final int maxSize;
    /**
     * Passed to URLConnection via openConnection(Proxy). A null proxy makes that call throw
     * IllegalArgumentException, which run catches.
     */
    final Proxy proxy;

    // Bootstrap for the string call sites: links each site to a collector that resolves the constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {

        // A MutableCallSite is used so that bootstrapConstant can later replace the target with a
        // constant.
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs all of the site's arguments (an int and a long for the decrypt
            // sites) into one Object[], which matches the last parameter of constantType.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading;
            (leading = new Object[3])[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // Binds lookup, site and name as the first three arguments, so the handle takes only
            // the collected array.
            MethodHandle bound = MethodHandles.insertArguments(handle, 0, leading);
            // Adapts the handle to the exact site type (int, long)String. Without this,
            // Linkage.site would reject the site with WrongMethodTypeException and invokeExact
            // would not match.
            MethodHandle target = MethodHandles.explicitCastArguments(bound, type);
            // This is the first target, so the first call through the site runs bootstrapConstant.
            site.setTarget(target);
        } catch (Exception e) {
            // The message carries the name and type for diagnosis. Linkage.site wraps this
            // exception in BootstrapMethodError.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }

        return site;
    }

    // Resolves the string on first call and relinks the site to a constant handle.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {

        // The collector boxed the int argument, so arguments[0] arrives as an Integer and
        // arguments[1] as a Long.
        int index = ((Integer)arguments[0]).intValue();

        long stringKey = ((Long)arguments[1]).longValue();

        // decrypt also caches its result by slot, so sites that resolve to the same slot share one
        // String.
        String value = decrypt(index, stringKey);
        MethodHandle handle = MethodHandles.constant(String.class, value);

        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;

        MethodHandle constant;
        // dropArguments lets the constant accept and ignore the (int, long) pair, so the site
        // keeps its type and later invokeExact calls still match.
        constant = MethodHandles.dropArguments(handle, 0, dropped);

        // After this relink, later calls through this site skip both bootstrapConstant and
        // decryption.
        site.setTarget(constant);
        // The first call gets the value directly, because the new target only applies to later
        // calls.
        return value;
    }

    /**
     * Computed once during class initialization. The static block and run each XOR it with a
     * different fixed mask, so changing any of these masks changes every decrypted string.
     */
    private static final long key = Bootstrap3.create(0xb0400e4f6792304dL ^ 0x6de931f73e1d9521L,
            0x2a9e61c74b7bababL ^ 0x2575ea9cda938e01L, MethodHandles.lookup().lookupClass())
            .derive(0xc25c007597326a45L ^ 0xc25c6b0524f572a8L);

    /**
     * Keyed by thread id. It holds one Cipher, key factory and IV per thread, because a Cipher
     * keeps state between init and doFinal.
     */
    private static final Map cipherCache = new HashMap<>(13);

    /**
     * Eleven entries set by the static block. Each entry is still ciphertext that decrypt opens
     * with its own per-call key.
     */
    private static final String[] encryptedStrings;

    /**
     * Same size as encryptedStrings. A null slot means that entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;

    // Decrypts and caches the string table entry selected by the given index and key.
    private static String decrypt(int index, long stringKey) {
        try {
            // Maps the index passed by the caller to a table slot using the low 15 bits of
            // stringKey. For example, if those bits are 0x6945 the two masks cancel and the index
            // is used unchanged. An out-of-range result throws ArrayIndexOutOfBoundsException.
            index ^= (int)(stringKey & 0x7FFFL) ^ 0x6945;
            // Each slot is decrypted at most once in the normal case. Later calls return the
            // cached text without touching any cipher.
            if (decodedStrings[index] == null) {
                Object[] ciphers = null;

                try {
                    // The boxed thread id serves as the map key, so each thread reuses the cipher
                    // objects it created earlier.
                    Long threadId = Thread.currentThread().getId();
                    if ((ciphers = (Object[])cipherCache.get(threadId)) == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        // The IV is eight zero bytes and is shared by every entry.
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                byte[] keyBytes;
                (keyBytes = new byte[8])[0] = (byte)((int)(stringKey >>> 56));

                for(int position = 1; position < 8; ++position) {
                    // Unpacks stringKey big-endian: shifting left by 8*position and then
                    // unsigned-right by 56 isolates byte position. For example,
                    // 0x0102030405060708L gives the bytes 1 through 8. DES treats the low bit of
                    // each byte as parity.
                    keyBytes[position] = (byte)((int)(stringKey << 8 * position >>> 56));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 maps each char from 0 to 255 to the same single byte, so the string's
                // chars become the raw ciphertext bytes. Chars above 255 would become '?'.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                // The init call above uses mode 2, which is Cipher.DECRYPT_MODE. doFinal strips
                // the PKCS5 padding, and a wrong key typically fails here with
                // BadPaddingException.
                decodedStrings[index] = decodeBytes(((Cipher)ciphers[0]).doFinal(encrypted));
            }

            return decodedStrings[index];
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions, such as GeneralSecurityException, leave this method
            // unwrapped even though it has no throws clause.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bytes) {

        // count tracks the chars written. chars is sized to the byte count because each byte
        // sequence yields at most one char.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        int position = 0;

        while(position < length) {
            int lead;
            // The 255 mask removes sign extension (byte -61 becomes 195). Any byte below 0xC0,
            // including a stray continuation byte, is copied as one char.
            if ((lead = 255 & bytes[position]) < 192) {
                chars[count++] = (char)lead;
            } else if (lead < 224) {
                // Two-byte sequence. For example, 0xC3 0xA9 gives (3 << 6) | 41 = 233. A lead byte
                // in the last position reads past the end and throws
                // ArrayIndexOutOfBoundsException.
                chars[count++] = (char)((char)(31 & lead) << 6 | (char)(63 & bytes[++position]));
            } else if (position < length - 2) {
                char high = (char)(15 & lead);
                ++position;
                char middle = (char)(63 & bytes[position]);
                chars[count++] = (char)(high << 12 | middle << 6 | (char)(63 & bytes[++position]));
            }

            // Steps past the last byte consumed by whichever branch ran.
            ++position;
        }

        // Only the first count chars are filled, so the rest of the array is ignored.
        return new String(chars, 0, count);
    }

    // Decrypts the string table; it is stored as length-prefixed chunks in two blobs.
    static {
        try {
            // The table key uses its own mask, so it differs from the seed that run derives from
            // the same key.
            long tableKey = key ^ (0x2e8172e5463d9b0aL ^ 0x2e8177943e4da4e1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Same big-endian unpacking as in decrypt.
            keyBytes[0] = (byte)((int)(tableKey >>> 56));
            int position = 1;

            while(position < 8) {
                keyBytes[position] = (byte)((int)(tableKey << 8 * position >>> 56));
                ++position;
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(spec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(mode, secretKey, iv);
            // Eleven slots, matching decodedStrings and the eleven call-site helpers.
            String[] strings = new String[11];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            // The first chunk's length is given here. Each later length is read from the blob
            // itself.
            int chunkLength = 56;
            // Starts at -1 so that the ++offset at the top of the loop lands on 0. For later
            // chunks, that increment skips the length char.
            int offset = -1;
            boolean lastBlob = false;

            while (true) {
                ++offset;
                String chunk = blob.substring(offset, offset + chunkLength);
                byte[] decrypted = cipher.doFinal(chunk.getBytes("ISO-8859-1"));
                // Interning makes equal texts share one instance.
                strings[count++] = decodeBytes(decrypted).intern();
                // Moves past the chunk. If text remains, the next char's numeric value is the
                // length of the next chunk.
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }

                // Stops once the second blob has been consumed.
                if (lastBlob) {
                    break;
                }

                // Switches to the second blob with its own first length and a reset offset.
                // lastBlob makes the loop end after this pass.
                blob = "";
                blobLength = "".length();
                chunkLength = 96;
                offset = -1;
                lastBlob = true;
            }

            // count is not checked against 11, so more than eleven chunks would throw
            // ArrayIndexOutOfBoundsException during class initialization.
            encryptedStrings = strings;
            decodedStrings = new String[11];
        } catch (Throwable thrown) {
            // Any failure here fails class initialization, and later uses of the class then fail
            // with NoClassDefFoundError.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at each call site and the cast is erased, so the original
     * throwable propagates unchanged. The declared return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 12. It resolves a handle of the constantType shape and caches either that handle
     * or the LinkageError.
     */
    private static MethodHandle constantHandle() {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(12)) == null) {
            try {
                // Whether the lookup succeeds or fails, the outcome is kept through Linkage.keep,
                // so later calls reuse it instead of retrying.
                linked = DownloadTask.Linkage.keep(12, MethodHandles.lookup().findStatic(DownloadTask.class, "", constantType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                linked = DownloadTask.Linkage.keep(12, (Object)null, DownloadTask.Linkage.failure(error));
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(12, (Object)null, error);
            }
        }

        // Throws the cached LinkageError on every call if resolution failed.
        return (MethodHandle)linked.get();
    }

    /**
     * The shape is (Lookup, MutableCallSite, String, Object[]) returning Object, matching
     * bootstrapConstant's parameters.
     */
    private static MethodType constantType() {
        Class[] parameters = new Class[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        MethodType type;
        type = MethodType.methodType(Object.class, parameters);


        return type;
    }

    /**
     * Uses cell 0. Each helper has its own cell and therefore its own MutableCallSite, which
     * caches only the string for its own index and key.
     */
    private static String decryptString0(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(0)) == null) {
            try {
                // Runs bootstrap with a fresh lookup, an empty name and decryptType. Linkage.site
                // checks that the result is a CallSite of that type.
                linked = DownloadTask.Linkage.keep(0, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String type. The int and long arguments and
            // the String cast produce exactly that descriptor.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, including checked ones.
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same as decryptString0, but uses cell 2.
     */
    private static String decryptString1(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(2)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(2, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String decryptString2(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(3)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(3, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String decryptString3(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(4)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(4, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5.
     */
    private static String decryptString4(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(5)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(5, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6.
     */
    private static String decryptString5(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(6)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(6, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 7.
     */
    private static String decryptString6(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(7)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(7, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 8.
     */
    private static String decryptString7(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(8)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(8, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 9.
     */
    private static String decryptString8(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(9)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(9, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 10.
     */
    private static String decryptString9(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(10)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(10, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 11, the last call-site cell.
     */
    private static String decryptString10(int index, long stringKey) {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(11)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(11, DownloadTask.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, stringKey);
        } catch (Throwable thrown) {
            throw DownloadTask.Linkage.pass(thrown);
        }
    }

    /**
     * The (int, long)String type that every string site must have. Linkage.site compares the
     * returned site's target type against it.
     */
    private static MethodType decryptType() {
        Class[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        MethodType type;
        type = MethodType.methodType(String.class, parameters);


        return type;
    }

    /**
     * Uses cell 1, which all eleven helpers share, so the bootstrap handle is looked up at most
     * once when resolution succeeds.
     */
    private static MethodHandle bootstrapHandle() {
        DownloadTask.Linkage linked;
        if ((linked = (DownloadTask.Linkage)DownloadTask.Linkage.cells.get(1)) == null) {
            try {
                linked = DownloadTask.Linkage.keep(1, MethodHandles.lookup().findStatic(DownloadTask.class, "", bootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                linked = DownloadTask.Linkage.keep(1, (Object)null, DownloadTask.Linkage.failure(error));
            } catch (LinkageError error) {
                linked = DownloadTask.Linkage.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * The shape is (Lookup, String, MethodType) returning CallSite, which matches bootstrap's
     * signature.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        MethodType type;
        type = MethodType.methodType(CallSite.class, parameters);


        return type;
    }

    /**
     * Stores its arguments without checks. A null url, headers or target fails inside run and is
     * caught there.
     */
    DownloadTask(TextWriter listener, String url, Proxy proxy, Map headers, File target, int maxSize) {
        this.listener = listener;
        this.url = url;
        this.proxy = proxy;
        this.headers = headers;
        this.target = target;
        this.maxSize = maxSize;
    }

    @Override
    public void run() {
        // Each message key below is a fixed constant XORed with this seed, so decryption depends
        // on key and on this mask.
        long seed = key ^ (0x4543ac74eccb140aL ^ 0x4543a24aaaeb8564L);
        InputStream input = null;
        DataOutputStream output = null;

        if (this.listener != null) {
            // The index and key arguments are XOR expressions evaluated at run time. A null
            // listener skips all progress output.
            this.listener.writeText(decryptString0(2088521636 ^ 2088526772, 0xdfe37b6dc5f6fff5L ^ 0xd3197e808736a641L ^ seed));
            this.listener.writeName(decryptString1(1434884817 ^ 1434892926, 0x91daf09cae379a22L ^ 0x8ac8d2bcd0824f2aL ^ seed));
        }

        // Every failure below, including the two size-limit IOExceptions, ends in the catch that
        // prints the stack trace. As a result, run returns normally and its caller cannot tell
        // failure from success.
        try {
            byte[] buffer;
            // 1048576 ^ 1052672 is 4096, so the body is read in chunks of up to 4096 bytes.
            buffer = new byte[1048576 ^ 1052672];

            URLConnection connection = new URL(this.url).openConnection(this.proxy);
            float progress = 0.0F;
            // A float count so that the division gives a fraction; four headers report 25, 50, 75
            // and 100. An empty map never enters the loop, so it never divides by zero.
            float headerCount = (float)this.headers.entrySet().size();
            Iterator iterator = this.headers.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
                if (this.listener != null) {
                    this.listener.writeIndent((int)((progress += 1.0F) / headerCount * 100.0F));
                }
            }

            // Sends the request. Connection and HTTP errors surface here as IOException.
            input = connection.getInputStream();
            // getContentLength returns -1 when the length is unknown. A negative totalSize makes
            // the check against maxSize false.
            float totalSize = (float)connection.getContentLength();
            // Kept as an int for the exact comparison with the existing file's length.
            int contentLength = connection.getContentLength();
            if (this.listener != null) {
                // Dividing by 1000 twice gives decimal megabytes; for example, 2500000 bytes
                // becomes 2.5.
                this.listener.writeName(String.format(decryptString2(1463133118 ^ 1463155531, 0xf78732156653790fL ^ 0x9ec3e8c5e3d2545fL ^ seed), totalSize / 1000.0F / 1000.0F));
            }

            if (this.target.exists()) {
                long existingLength = this.target.length();
                // Equal lengths count as complete, and no content is compared. With an unknown
                // length of -1, an existing file never matches.
                if (existingLength == (long)contentLength) {
                    // Already fully downloaded.
                    if (this.listener != null) {
                        this.listener.flush();
                    }

                    // The finally block still runs on this early return and closes input.
                    return;
                }

                // Logs the target, the expected length and the found length before the file is
                // replaced.
                HttpClient.getLogger().warn(decryptString3(-246857118 ^ -246859190, 0x5d3bb3b3e6878708L ^ 0x385c136a4afb0a83L ^ seed) + this.target + decryptString4(-1035162804 ^ -1035150963, 0xebb433ba634d7a21L ^ 0xd764947456ab7d42L ^ seed) + contentLength + decryptString5(-785583821 ^ -785584214, 0xe93a011a2b5a9e06L ^ 0xcc669bd57353f533L ^ seed) + existingLength + decryptString6(1486388594 ^ 1486387919, 0x1e4fd534a9d140c9L ^ 0x2fb6017862b732d4L ^ seed));
                // A failed delete is ignored. The FileOutputStream below truncates the file
                // anyway.
                FileUtils.deleteQuietly(this.target);
            } else if (this.target.getParentFile() != null) {
                // The mkdirs result is not checked. A failure shows up as FileNotFoundException at
                // the next step.
                this.target.getParentFile().mkdirs();
            }

            // Creates or truncates the target before either size check, so a rejected download
            // still leaves a file behind.
            output = new DataOutputStream(new FileOutputStream(this.target));

            // Rejects by reported length before any of the body is read.
            if (this.maxSize > 0 && totalSize > (float)this.maxSize) {
                if (this.listener != null) {
                    this.listener.flush();
                }

                throw new IOException(decryptString7(-1708340585 ^ -1708335701, 0xfb3193754c567c1eL ^ 0x809b8bc5eed79e8fL ^ seed) + progress + decryptString8(-613631461 ^ -613631522, 0xc5db8034052b06f9L ^ 0x9ea3d51c156f7092L ^ seed) + this.maxSize + "");
            }

            int read;

            // read returns -1 at end of stream. A zero-length read loops again.
            while((read = input.read(buffer)) >= 0) {
                progress += (float)read;
                if (this.listener != null) {
                    this.listener.writeIndent((int)(progress / totalSize * 100.0F));
                }

                // Checked before the write, so the chunk that crosses the limit is not written and
                // the file keeps only the earlier chunks.
                if (this.maxSize > 0 && progress > (float)this.maxSize) {
                    if (this.listener != null) {
                        this.listener.flush();
                    }

                    throw new IOException(decryptString9(-1211466580 ^ -1211490181, 0x7531983e55b24297L ^ 0x4b28c6571a4d6be1L ^ seed) + progress + decryptString10(1762891408 ^ 1762900516, 0x8383e85e2d1f4b82L ^ 0x8f8eecf43a019290L ^ seed) + this.maxSize + "");
                }

                // Writes only the read bytes, because the buffer may hold stale data past read.
                output.write(buffer, 0, read);
            }

            if (this.listener != null) {
                this.listener.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // closeQuietly accepts null, so a stream that was never opened is skipped. Both
            // streams are closed on every path: normal end, early return or exception.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Holds one resolution result, which is either a value or the LinkageError that replaced it.
     */
    private static final class Linkage {
        /**
         * Thirteen cells: 0 and 2 to 11 hold call sites, 1 holds the bootstrap handle and 12 holds
         * the constant handle.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static DownloadTask.Linkage keep(int cell, Object value, LinkageError error) {
            // The compare-and-set only succeeds on an empty cell, so the first stored result wins.
            // A racing thread's result is discarded and both threads get the stored one.
            cells.compareAndSet(cell, (Object)null, new DownloadTask.Linkage(value, error));
            return (DownloadTask.Linkage)cells.get(cell);
        }

        /**
         * The error is rethrown on every call, so a failed resolution is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] must be the MethodType, because the returned site's target type is compared
         * against it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made;
                if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through as they are, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters with Lookup first, and treats arguments[2] as
         * the result class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // invoke, unlike invokeExact, adapts the call, so the identity handle casts the
                // bootstrap result to that class.
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            // A LinkageError cause is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                // This is the default. The checks below replace it; for example,
                // NoSuchMethodException becomes NoSuchMethodError.
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the exception's own cause when it has one, and otherwise the
                // exception itself.
                error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Works like rethrow: the erased cast lets checked throwables escape unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
