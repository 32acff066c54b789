package app.strings;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class MappingLoader {

    /**
     * Per-slot cache filled by decryptString; a null entry means that slot has not been decrypted
     * yet.
     */
    private static final String[] decryptedNames;
    /**
     * Results of the static block's first decryption pass; decryptString decrypts an entry a
     * second time with a per-call key, reading its chars back as ISO-8859-1 bytes.
     */
    private static final String[] encryptedNames;
    /**
     * Compiled from a decrypted string in the static block; readMappings runs replaceAll with it
     * on every stored value.
     */
    private static final Pattern obfuscatedNamePattern;
    /**
     * Splits at the first '=' only, so values may hold more '=' signs: "a=b=c" gives "a" and
     * "b=c".
     */
    private static final Splitter pairSplitter;
    /**
     * Base key mixed into every per-method key. Field initializers run in textual order, so this
     * is set before the static block below uses it.
     */
    private static final long seed = Bootstrap3.create(0x3a5bb0c56235d891L ^ 0x6506198cede9703cL,
            0x969fdb58f42e2aefL ^ 0x2ecd5521fdb415e0L, MethodHandles.lookup().lookupClass())
            .derive(0x71ee03d2cbcefee5L ^ 0x71ee415518241fabL);
    /**
     * Keyed by thread id; each value is an array of Cipher, SecretKeyFactory and zero IV that
     * decryptString creates for that thread.
     */
    private static final Map threadCache;

    /**
     * Builds one or two candidate resource paths and merges every matching file, from the current
     * pack first and then each pack from getResourcePacks, into the translation map.
     */
    public static void loadMappings() {
        // Each method XORs the shared seed with its own constant, and the decrypt helpers below
        // XOR that key again with a per-call constant.
        long key = seed ^ (0xa7e66f37409fff9L ^ 0xa7e68df5830023eL);
        Map translations = LocalizationHub.getTranslations();
        ArrayList<String> paths = new ArrayList<>();
        String prefix = decryptPrefix(1735186329 ^ 1735185934, 0xc6758d342a68e84eL ^ 0xea85f72327c8eeabL ^ key);
        String defaultKeyword = decryptDefaultKeyword(-227793677 ^ -227784663,
                0xf0804a51adc17db0L ^ 0x91b0a500a389161cL ^ key);
        String suffix = decryptSuffix(1941684076 ^ 1941681280, 0x5ac4654a7b00950fL ^ 0x763df312ce259997L ^ key);

        // The default-keyword path is always tried; the configured keyword adds a second path only
        // when it differs, so the same file is not read twice per pack.
        paths.add(prefix + defaultKeyword + suffix);
        if (!Config.getCurrent().keyword.equals(defaultKeyword)) {
            paths.add(prefix + Config.getCurrent().keyword + suffix);
        }

        String[] names = paths.toArray(new String[paths.size()]);
        // readMappings uses put, so for a key present in several packs, the value from the pack
        // read last remains.
        loadFromSources(Config.getResourcePack(), names, translations);
        ResourcePack[] packs = Config.getResourcePacks();

        for (int i = 0; i < packs.length; ++i) {
            loadFromSources(packs[i], names, translations);
        }

    }

    /**
     * Decrypts a key string and returns LocalizationHub's format of it with no arguments;
     * getRootName, getDescription, getName and getKeyword follow the same steps with their own
     * constants.
     */
    public static String getVersion() {
        long key = seed ^ (0x4de1cbb951a12beaL ^ 0x4de1e28b28a3c39fL);
        return LocalizationHub.format(decryptVersion(285527215 ^ 285530567,
                0x7a920b0dd6236cdeL ^ 0x7a618b3d0d436b73L ^ key), new Object[0]);
    }

    /**
     * Turns one-, two- and three-byte UTF-8 sequences into chars without checking continuation
     * bytes. The char buffer has one slot per byte, which is enough, because each sequence yields
     * at most one char.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;

        while (index < length) {
            int first = 255 & bytes[index];
            // Lead bytes 0x00 to 0xBF, which include stray continuation bytes, each become one
            // char unchanged.
            if (first < 192) {
                chars[count++] = (char) first;
            } else if (first < 224) {
                char high = (char) ((char) (first & 31) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (first & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            // This shared increment steps past the last byte read by whichever branch ran.
            ++index;
        }

        // Only the first count chars are kept, since multi-byte sequences leave the end of the
        // buffer unused.
        return new String(chars, 0, count);
    }

    /**
     * Reads each named resource that the pack reports and that yields a non-null stream. An
     * IOException is printed and ends the loop for this pack, so it never reaches loadMappings.
     */
    private static void loadFromSources(ResourcePack pack, String[] names, Map map) {
        try {
            for (String name : names) {
                ResourceIdentifier identifier = new ResourceIdentifier(name);
                if (pack.hasResource(identifier)) {
                    InputStream stream = pack.openStream(identifier);

                    if (stream != null) {
                        readMappings(stream, map);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as getVersion, with this method's own key and decrypt helper.
     */
    public static String getRootName() {
        long key = seed ^ (0xdd810f756a82e308L ^ 0xdd8165f9e291b655L);
        return LocalizationHub.format(decryptRootName(-854203753 ^ -854201373,
                0x879161f6ec7b3f4L ^ 0x2f846aeb45319561L ^ key), new Object[0]);
    }

    /**
     * Maps index to a slot by XOR with the masked low bits of key and a constant, decrypts
     * encryptedNames[slot] on the first request, and returns the cached string afterwards. The
     * slot must fall within the ten-entry arrays.
     */
    private static String decryptString(int index, long key) {
        try {
            int slot = index ^ (int) (key & (0xc29b7439c683cd46L ^ 0xc29b7439c683b2b9L)) ^ (-17020296 ^ -17008734);
            if (decryptedNames[slot] == null) {
                // one cipher set per thread
                Object[] cached;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) threadCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // The DES key is the eight bytes of key, most significant first: key
                // 0x0102030405060708 gives bytes 01 through 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);

                for (int i = 1; i < 8; ++i) {
                    // Shifting left by i*8 and then unsigned right by 56 isolates byte i, counted
                    // from the top.
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                // ISO-8859-1 maps each char to one byte, so this gives back the exact bytes stored
                // by the static block.
                byte[] bytes = encryptedNames[slot].getBytes("ISO-8859-1");
                // The thread's Cipher is initialised again on every cache miss, because each slot
                // may use a different key.
                decryptedNames[slot] = decodeModifiedUtf8(((Cipher) cached[0]).doFinal(bytes));
            }

            return decryptedNames[slot];
        } catch (Throwable thrown) {
            // rethrow throws the original throwable unchanged, checked ones included, so callers
            // see the real cause.
            throw rethrow(thrown);
        }
    }

    /**
     * Makes a mutable call site of the requested type. Its first target packs the call's arguments
     * into an Object[] and calls the handle from constantBootstrapHandle, with lookup, the site
     * and name in front.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector gathers the trailing parameterCount arguments, an int and a long for
            // decryptType, into one array parameter.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            // explicitCastArguments adapts the handle's Object return to the site's String return,
            // so invokeExact in the helpers matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }

        return site;
    }

    /**
     * Same steps as getVersion, with this method's own key and decrypt helper.
     */
    public static String getDescription() {
        long key = seed ^ (0xfc4aceb569e5524L ^ 0xfc4ebcd81f314f1L);
        return LocalizationHub.format(decryptDescription(-1106506588 ^ -1106503343,
                0x4b71b97ee499f81bL ^ 0x31a6a767eafa5686L ^ key), new Object[0]);
    }

    /**
     * Same steps as getVersion, with this method's own key and decrypt helper.
     */
    public static String getName() {
        long key = seed ^ (0xcf5ba3cfdafbeac7L ^ 0xcf5bfa21396c1b36L);
        return LocalizationHub.format(decryptName(1379881394 ^ 1379885726,
                0x6e5c269de43185e4L ^ 0x1ffafa10a66d3d8eL ^ key), new Object[0]);
    }

    /**
     * Runs on the first call through a site: decrypts with that call's int and long, then replaces
     * the site's target with a constant handle that drops both arguments. Later calls return the
     * same string without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    /**
     * Reads every line as UTF-8 and skips empty lines and lines starting with '#'. Each key=value
     * pair is stored with the pattern replaced in the value, so "a.b=Hi" puts "a.b" with the
     * replaced form of "Hi".
     */
    public static void readMappings(InputStream stream, Map map) throws IOException {
        long key = seed ^ (0x2343ea3f806d447eL ^ 0x2343e31afc3df1b2L);
        // The flag is read once, so one value governs the whole stream.
        int readFlag = Flags.getReadFlag();
        Iterator iterator = IOUtils.readLines(stream, Charsets.UTF_8).iterator();

        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            // with the flag set the line checks are skipped and only the first line is read
            if (readFlag != 0 || !line.isEmpty()) {
                // With the flag clear, first is the line's first char; with it set, first is 1 or
                // 0 and so never equals '#'.
                int first = readFlag != 0 ? (line.isEmpty() ? 1 : 0) : line.charAt(0);
                if (first != '#') {
                    String[] parts = Iterables.toArray(pairSplitter.split(line), String.class);
                    // A line with no '=' splits into one part and is skipped by the length check.
                    if (readFlag != 0 || parts != null && parts.length == 2) {
                        // replaceAll treats '$' and '\' in the replacement string as group
                        // references and escapes. The call site returns a cached constant after
                        // its first use, so this decrypts only once.
                        map.put(parts[0], obfuscatedNamePattern.matcher(parts[1]).replaceAll(
                                decryptReplacement(-1158932949 ^ -1158935159, 0x76a3d3ff16c55b65L ^ 0xcf2824d85328fbfL ^ key)));
                    }
                }
            }
            if (readFlag != 0) {
                break;
            }
        }

    }

    /**
     * A null result, or one equal to the key itself, counts as untranslated; for example, if
     * format("x.y") returns "x.y", fallback is returned.
     */
    public static String lookupOrDefault(String name, String fallback) {
        String translated = LocalizationHub.format(name, new Object[0]);
        return translated != null && !translated.equals(name) ? translated : fallback;
    }

    /**
     * Unlike lookupOrDefault, returns the hub's result as is, with no fallback.
     */
    public static String lookup(String name) {
        return LocalizationHub.format(name, new Object[0]);
    }

    /**
     * Same steps as getVersion, with this method's own key and decrypt helper.
     */
    public static String getKeyword() {
        long key = seed ^ (0xef2bac0b849443dfL ^ 0xef2bfdfc13ffa5a6L);
        return LocalizationHub.format(decryptKeyword(-1044877573 ^ -1044881839,
                0xc79b1aef5cc8c6cL ^ 0x20eb2f0a2d12a009L ^ key), new Object[0]);
    }

    // Decrypts the packed string table with a key derived from the class.
    static {
        try {
            // Key for the first decryption pass; it is also mixed into the decryptPattern call at
            // the end of this block.
            long key = seed ^ (0x2a3f258363620b36L ^ 0x2a3f0a30bd3091e3L);
            // threadCache is final, so it has to be assigned here, before any decryptString call
            // reads it.
            threadCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            // Uses the same byte layout for the key as decryptString, with DES/CBC, PKCS5 padding
            // and an all-zero IV.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] names = new String[10];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // The first chunk length is fixed; each later length is the char right after a chunk.
            // From offset -1, chunk 0..31 is read, offset becomes 32, charAt(32) gives the next
            // length, and the pre-increment moves to 33.
            int chunkLength = 32;
            int offset = -1;
            boolean secondPart = false;

            while (true) {
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Entries are stored in decryption order; intern makes equal strings share one
                // instance.
                names[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // The loop ends only after the second packed string runs out.
                if (secondPart) {
                    break;
                }

                // the table continues in a second packed string
                packed = "";
                packedLength = packed.length();
                // The second packed string uses 48 as its first chunk length.
                chunkLength = 48;
                offset = -1;
                secondPart = true;
            }

            // Both arrays have ten entries, and decryptedNames starts all null, so each slot is
            // decrypted when first used.
            encryptedNames = names;
            decryptedNames = new String[10];
            pairSplitter = Splitter.on('=').limit(2);
            // decryptPattern reaches decryptString, which reads both arrays, so they must be
            // assigned before this line.
            obfuscatedNamePattern = Pattern.compile(decryptPattern(626381204 ^ 626369920,
                    0x12a3b7e2df54a843L ^ 0x10ec42f04c53c30L ^ key));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown undeclared;
     * the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each call site is linked once through the bootstrap method and then cached.
    private static String decryptPattern(int p0, long p1) {
        // Cell 0 holds this helper's call site. If linking failed, the stored LinkageError is
        // thrown again by get on every later call, not retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long) String, which
            // Linkage.site checks against decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves once, into cell 1, a static method of this class with the signature from
     * bootstrapType, the signature bootstrap has. Reflective failures are turned into the matching
     * LinkageError by failure and stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MappingLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the standard shape of an invokedynamic
     * bootstrap method.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String; it is both the type requested for each site and the type the
     * site's target must have.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as decryptPattern, using cell 2; loadMappings uses its result as the path
     * prefix.
     */
    private static String decryptPrefix(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; its result is compared with the configured keyword in loadMappings.
     */
    private static String decryptDefaultKeyword(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the path suffix.
     */
    private static String decryptSuffix(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; used by getVersion.
     */
    private static String decryptVersion(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; used by getRootName.
     */
    private static String decryptRootName(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves once, into cell 7, a static method of this class with the signature from
     * constantBootstrapType, which is bootstrapConstant's signature; failures are stored as in
     * bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, MethodHandles.lookup().findStatic(MappingLoader.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(7, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, matching the handle that
     * bootstrap prepends three arguments to.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 8; used by getDescription.
     */
    private static String decryptDescription(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; used by getName.
     */
    private static String decryptName(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the replacement string in readMappings.
     */
    private static String decryptReplacement(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; used by getKeyword.
     */
    private static String decryptKeyword(int p0, long p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError raised while resolving it. cells has one
     * entry for each of the twelve helper indexes, 0 to 11.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps whichever result was stored first when threads race, and
            // returning cells.get makes every thread use that same value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2]. Errors pass through unchanged; any other throwable becomes a
         * BootstrapMethodError.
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
         * Requires at least two bootstrap parameters with Lookup first, then invokes the bootstrap
         * and casts the result through identity on the class in arguments[2].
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
         * Converts a reflective exception to a LinkageError. A cause that is already a
         * LinkageError is returned as is; otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, and anything
         * else to IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast throw as rethrow, used by the helpers so the target's exceptions reach
         * callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
