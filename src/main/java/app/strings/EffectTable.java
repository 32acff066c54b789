/*
 * Loads per-dimension lists of DayCycleColor keyframes from resource property files and draws the
 * visible ones for the world being rendered. reload clears the static entries table and, when
 * Config.isEnabled(), rebuilds it through loadEntries. hasEntriesFor and applyEffects both pick
 * the row for the world's dimension id, and each returns early when the table is null, the render
 * distance is below 8 or the row is missing. Resource paths and log texts come from decryptSite0
 * to decryptSite5, which link a MutableCallSite once, keep it in LinkageCells, and get their text
 * from decryptString. Shared state is the entries table, the ciphered string table with its
 * plain-text cache, and the per-thread cipher objects.
 */
package app.strings;

import java.io.FileNotFoundException;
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
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EffectTable {
    /**
     * Computed once at class initialisation; each method XORs it with its own constant to get the
     * key it passes to the decrypt sites.
     */
    private static final long seed = Bootstrap3.create(0xfeeefe720040bef6L ^ 0x72de69275fc5db90L, 0x3c40bb35bbee11dbL ^ 0x1b25e8cb8bf3c955L, MethodHandles.lookup().lookupClass()).deriveKey(0x1c3338c9d0333238L ^ 0x1c33e45eb7027224L);

    /**
     * Ciphered strings filled by the static block, six slots, read by decryptString through the
     * same index as decryptCache.
     */
    private static final String[] stringTable;

    /**
     * Null means disabled or nothing found; the outer index is the dimension id and the inner
     * array keeps keyframes in file-number order.
     */
    private static DayCycleColor[][] entries = null;

    /**
     * Parallel to stringTable; a slot stays null until decryptString first decodes it, then holds
     * the plain text.
     */
    private static final String[] decryptCache;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher carries
     * state between init and doFinal.
     */
    private static final Map threadArgs;
    static {
        try {
            threadArgs = new HashMap(13);

            long decryptKey = seed ^ (0xecf87ed4488e4fe3L ^ 0xecf81d62ae9b0dffL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int opmode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");

            // The key is split big-endian: byte i is taken by shifting left 8*i bits and then
            // right 56, so i = 1 yields the second-highest byte.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (decryptKey << i * 8
                        >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(bytes);
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            cipher.init(opmode, secretKey, new IvParameterSpec(new byte[8]));

            String[] staticTable = new String[6];
            String encryptedSource = "";
            int start = 0;
            int len = encryptedSource.length();
            // The first chunk of the first source is 32 chars long; every later chunk gets its
            // length from the char stored just before it.
            int maxRemaining = 32;
            // Starting at -1 makes the increment at the top of the loop land on 0 for the first
            // chunk, and later it steps over the length char.
            int charsRead = -1;
            boolean lastSource = false;
            // Every chunk after the first one of a source is preceded by a char holding its length.
            while (true) {
                charsRead++;

                String correctlyEncryptedString = encryptedSource.substring(charsRead, (charsRead + maxRemaining));

                // ISO-8859-1 turns each char in 0 to 255 into exactly one byte, so the char count
                // equals the ciphertext length.
                byte[] encryptedBytes = correctlyEncryptedString.getBytes("ISO-8859-1");

                byte[] finalEncryptedBytes = cipher.doFinal(encryptedBytes);

                final String decryptedString = decodeModifiedUtf8(finalEncryptedBytes);
                staticTable[start++] = decryptedString.intern();

                charsRead += maxRemaining;
                // Trace: after a first chunk at 0, charsRead is 32; if the source is longer, char
                // 32 gives the next length and the loop reads from 33.
                if (charsRead < len) {
                    maxRemaining = encryptedSource.charAt(charsRead);
                    continue;
                }
                // After the first source runs out, one more pass over a second source starts with
                // a 40-char chunk, and lastSource stops the loop once that pass ends.
                if (lastSource) {
                    break;
                }
                lastSource = true;
                encryptedSource = "";
                len = encryptedSource.length();
                maxRemaining = 40;

                charsRead = -1;
            }

            stringTable = staticTable;
            decryptCache = new String[6];
        } catch (Throwable thrown) {
            // rethrow throws the same Throwable without wrapping it or declaring it.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences in the modified UTF-8 layout without checking
     * continuation bytes. Any byte below 192 is copied as one char, continuation bytes 128 to 191
     * included. A lead byte of 224 or more with fewer than two bytes after it is dropped. The
     * output can never hold more chars than there are bytes, which is why out has the byte length.
     * Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int c, char2, char3;
        int utfIndex = 0;
        int length = bytes.length;
        char[] out = new char[length];
        int i = 0;
        while (i < length) {
            c = 0xFF & bytes[i];
            if (c < 192) {
                out[utfIndex++] = (char) c;
            } else if (c < 224) {
                char2 = (char) ((char) (c & 31) << 6);
                i++;
                out[utfIndex++] = (char) (char2 | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                char2 = (char) ((char) (c & 15) << 12);
                i++;
                char3 = (char) (char2 | (char) (bytes[i] & 63) << 6);
                i++;
                out[utfIndex++] = (char) (char3 | (char) (bytes[i] & 63));
            }
            i++;
        }
        return new String(out, 0, utfIndex);
    }

    /**
     * reset runs first, so a disabled config leaves the table null instead of keeping old entries.
     */
    public static void reload() {

        reset();

        if (Config.isEnabled()) {
            entries = loadEntries();
        }

    }

    public static void reset() {
        entries = null;
    }

    /**
     * Returns true only when entries are loaded, the render distance is at least 8, the dimension
     * id is inside the table and its row is non-empty; negative ids give false.
     */
    public static boolean hasEntriesFor(World flags) {

        if (entries == null) {
            return false;
        }

        if (Config.getOptions().renderDistance < 8) {
            return false;
        }

        int weatherType = flags.provider.getDimension();
        if (weatherType < 0 || weatherType >= entries.length) {
            return false;
        }

        DayCycleColor[] entriesForWeather = entries[weatherType];
        // Rows built by loadEntries are empty arrays rather than null; this check still guards any
        // null row.
        if (entriesForWeather == null) {
            return false;
        }

        if (entriesForWeather.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Draws each visible keyframe of the world's dimension at x, y, using the same guards as
     * hasEntriesFor, then hands y to StringDecryptor4.prepareDraw.
     */
    public static void applyEffects(World flags, HandlerRegistry manager, float x, float y) {

        long decryptKey = seed ^ (0x3c9025217a9a8838L ^ 0x3c901409dd510d81L);
        if (entries == null) {
            return;
        }

        if (Config.getOptions().renderDistance < 8) {
            return;
        }

        int weatherType = flags.provider.getDimension();
        if (weatherType < 0 || weatherType >= entries.length) {
            return;
        }

        DayCycleColor[] entriesForWeather = entries[weatherType];
        if (entriesForWeather == null) {
            return;
        }

        // Time within the 24000-tick day: a total of 30000 gives 6000. Java's remainder keeps the
        // sign, so a negative total gives a negative value.
        int dayFrac = (int) (flags.getTotalTime() % 24000L);

        // Entries are checked and drawn in keyframe file order, so later keyframes draw over
        // earlier ones.
        for (int i = 0; i < entriesForWeather.length; i ++) {
            DayCycleColor entry = entriesForWeather[i];
            if (entry.isVisible(flags, dayFrac)) {
                entry.render(dayFrac, x, y);
            }
        }

        // Runs after the loop whatever number of entries were drawn, but not when one of the early
        // returns above was taken.
        StringDecryptor4.prepareDraw(y);

    }

    /**
     * Scans dimension rows 0 to 9 and, for each, keyframes 1 to 999. A path is location, then the
     * row number, a suffix, the keyframe number and another suffix. A row's scan stops at the
     * first missing file.
     */
    private static DayCycleColor[][] loadEntries() {

        long decryptKey = seed ^ (0x4cebc88957038444L ^ 0x4cebf961d29e2f6aL);

        int lastEntry = -1;
        // Every row starts as an empty array, so a row with no keyframes is never null.
        DayCycleColor[][] entries = new DayCycleColor[10][0];

        String location = decryptSite0(-38919040 ^ -38900635,
                0x893cfbba13d5087dL ^ 0x8793989ef697da27L ^ decryptKey);

        for (int weather = 0; weather < entries.length; weather++) {

            String baseLocation = location + weather + decryptSite1(1206853711 ^ 1206847718, 0xbd191b1f23f3f733L ^ 0x86e235b2903e4527L ^ decryptKey);

            ArrayList possibleEntries = new ArrayList();

            for (int keyframe = 1; keyframe < 1000; keyframe++) {

                String keyframeLocation = baseLocation + keyframe + decryptSite2(1627517082 ^ 1627506214, 0xb99d9a07114a6523L ^ 0xebb5d1fe46f3c923L ^ decryptKey);

                try {

                    InputStream in = Config.getResourceStream(new ResourceIdentifier(keyframeLocation));
                    // A null stream ends this row's scan: if keyframe 3 is missing, keyframes 4
                    // and on are never read.
                    if (in == null) {
                        break;
                    }

                    Properties data = new Properties();

                    data.load(in);
                    in.close();

                    Config.log(decryptSite3(431708789 ^ 431702183, 0x8b6b96c28f7c92ccL ^ 0xe3c6e4eee64092a5L ^ decryptKey) + keyframeLocation);
                    String textureLocation = baseLocation + keyframe + decryptSite4(1295066131 ^ 1295072553, 0x174062e88d16e891L ^ 0x240d42ae2328eb11L ^ decryptKey);

                    DayCycleColor entry = new DayCycleColor(data, textureLocation);
                    // A keyframe that DayCycleColor rejects is skipped, but the scan goes on to
                    // the next number.
                    if (!entry.accepts(keyframeLocation)) {
                        continue;
                    }

                    ResourceIdentifier texture = new ResourceIdentifier(entry.label);
                    Texture2 textureEntity = GraphicsUtil.loadEntry(texture);
                    // When the texture can't be loaded, a warning is logged and the keyframe is
                    // dropped without ending the scan.
                    if (textureEntity == null) {

                        Config.warn(decryptSite5(-846733106 ^ -846742809, 0xb61dd184a230576L ^ 0x44094b305902c5e1L ^ decryptKey) + texture);

                        continue;
                    }
                    entry.textureId = textureEntity.getTextureId();
                    possibleEntries.add(entry);
                    in.close();
                } catch (FileNotFoundException noFile) {

                    // A missing file ends the row just as a null stream does, while other IO
                    // errors only print a trace and move to the next keyframe.
                    break;
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                }
            }
            if (possibleEntries.size() > 0) {
                entries[weather] = (DayCycleColor[]) possibleEntries.toArray(new DayCycleColor[possibleEntries.size()]);
                // Tracks the highest dimension id that got at least one entry, so the result can
                // be trimmed.
                lastEntry = weather;
            }

        }

        // Null when no row has entries, which callers treat as disabled.
        if (lastEntry < 0) {
            return null;
        }
        // Trims unused trailing rows: with entries only in rows 0 and 3, lastEntry is 3, the
        // result has length 4, and rows 1 and 2 stay empty.
        DayCycleColor[][] fixedEntries = new DayCycleColor[lastEntry + 1][0];
        for (int i = 0; i < fixedEntries.length; i ++) {
            fixedEntries[i] = entries[i];
        }
        return fixedEntries;

    }

    /**
     * Returns the plain text for one stringTable slot, decoding it on first use and caching it in
     * decryptCache. The slot is cipherIndex XOR the low 15 bits of decryptKey XOR 1408, and it has
     * to come out in 0 to 5.
     */
    private static String decryptString(int cipherIndex, long decryptKey) {
        try {
            int cacheIndex = cipherIndex ^ (int) (decryptKey & 0x7fffL) ^ 1408;
            if (decryptCache[cacheIndex] == null) {
                Object[] args;
                try {
                    getCipherInfo:
                    {

                        // Cipher objects are looked up by thread id and created on that thread's
                        // first call.
                        Long tid = Thread.currentThread().getId();
                        args = (Object[]) threadArgs.get(tid);
                        if (args != null) {
                            break getCipherInfo;
                        }

                        args = new Object[3];
                        args[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        args[1] = SecretKeyFactory.getInstance("DES");
                        args[2] = new IvParameterSpec(new byte[8]);
                        threadArgs.put(tid, args);
                    }
                } catch (Exception ex) {
                    // Failure to build the JCE objects is wrapped in an unchecked exception with
                    // an empty message.
                    throw new RuntimeException("", ex);
                }
                // Same big-endian key split as in the static block.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) (decryptKey >>> 56);
                for (int i = 1; i < 8; i++) {
                    bytes[i] = (byte) (decryptKey << i * 8
                            >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(bytes);
                SecretKey secretKey = ((SecretKeyFactory) args[1]).generateSecret(desKeySpec);

                ((Cipher) args[0]).init(
                        2,
                        secretKey,
                        (IvParameterSpec) args[2]
                );

                String encryptedString = stringTable[cacheIndex];

                byte[] encryptedBytes = encryptedString.getBytes("ISO-8859-1");

                byte[] correctlyEncryptedBytes = ((Cipher) args[0]).doFinal(encryptedBytes);

                decryptCache[cacheIndex] = decodeModifiedUtf8(correctlyEncryptedBytes);

            }

            return decryptCache[cacheIndex];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so checked exceptions leave without being
     * declared. The RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exc) throws T {
        throw (T) exc;
    }

    /**
     * Returns its argument as it is.
     */
    private static Exception passThrough(Exception ex) {
        return ex;
    }

    // Replaces the call site's target with a constant handle for the decrypted string.
    private static Object linkConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        // args[0] and args[1] are the boxed int and long that bootstrapSite's collector packed
        // from the call.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] params = new Class[2];
        params[0] = int.class;
        params[1] = long.class;
        // dropArguments makes the constant accept and ignore (int, long), so it fits the site's
        // type and later calls return the text without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, params));
        return value;
    }

    /**
     * Uses cell 0. The first call builds the call site through bootstrapHandle0, and a
     * LinkageError raised then is stored, so every later call throws that same error.
     */
    private static String decryptSite0(int r1, long r2) {
        LinkageCells linked = LinkageCells.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(0, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type that stringType gives the site.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r1, r2);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle looked up with bootstrapType's shape. A reflective failure is
     * turned into the matching LinkageError and stored.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCells linked = LinkageCells.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(1, MethodHandles.lookup().findStatic(EffectTable.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCells.keep(1, null, LinkageCells.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCells.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape of bootstrapSite.
     */
    private static MethodType bootstrapType() {
            Class params[] = {MethodHandles.Lookup.class, String.class, MethodType.class};
            MethodType type;
            type = MethodType.methodType(CallSite.class, params);
            return type;
        }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of linkConstant.
     */
    private static MethodType constantType() {
            Class params[] = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
            MethodType type;
            type = MethodType.methodType(Object.class, params);
            return type;
        }

    /**
     * Same caching pattern as bootstrapHandle0, using cell 7 and constantType.
     */
    private static MethodHandle bootstrapHandle1() {
        LinkageCells linked = LinkageCells.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(7, MethodHandles.lookup().findStatic(EffectTable.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCells.keep(7, null, LinkageCells.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCells.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType stringType() {
            Class params[] = {int.class, long.class};
            MethodType type;
            type = MethodType.methodType(String.class, params);
            return type;
        }

    /**
     * Creates a MutableCallSite whose first target forwards the call's arguments as an Object[],
     * with caller, site and name put in front. Trace: a call (5, 9L) reaches the handle as
     * (caller, site, name, [5, 9L]).
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
            MutableCallSite site = new MutableCallSite(type);
            try {
                MethodHandle target = bootstrapHandle1();
                // Collects the site's two trailing parameters into one Object[].
                target = target.asCollector(Object[].class, type.parameterCount());
                Object[] options = new Object[3];
                options[0] = caller;
                options[1] = site;
                options[2] = name;
                target = MethodHandles.insertArguments(target, 0, options);
                // Casts the boxed parameters and the Object result back to the site's (int,
                // long)String type so setTarget accepts it.
                target = MethodHandles.explicitCastArguments(target, type);
                site.setTarget(target);
            } catch (Exception ex) {
                throw new RuntimeException(""
                        + "" + name + "" + type.toString(), ex);
            }
            return site;
        }

    /**
     * Same pattern as decryptSite0, using cell 2; decryptSite2 to decryptSite5 use cells 3 to 6.
     */
    private static String decryptSite1(int r2, long r3) {
        LinkageCells linked = LinkageCells.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(2, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r2, r3);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    private static String decryptSite2(int r2, long r3) {
        LinkageCells linked = LinkageCells.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(3, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r2, r3);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    private static String decryptSite3(int r2, long r3) {
        LinkageCells linked = LinkageCells.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(4, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r2, r3);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    private static String decryptSite4(int r2, long r3) {
        LinkageCells linked = LinkageCells.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(5, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r2, r3);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    private static String decryptSite5(int r2, long r3) {
        LinkageCells linked = LinkageCells.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCells.keep(6, LinkageCells.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = LinkageCells.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(r2, r3);
        } catch (Throwable thrown) {
            throw LinkageCells.rethrow(thrown);
        }
    }

    /**
     * Holds the one-time result of each linking step: cells 0 and 2 to 6 hold call sites, 1 and 7
     * hold bootstrap handles.
     */
    private static final class LinkageCells {
        static final AtomicReferenceArray<LinkageCells> cells;
        final Object value;
        final LinkageError error;

        LinkageCells(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first stored result win, so racing threads all get the
         * result that was stored first.
         */
        static LinkageCells keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCells(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with args (lookup, name, type). It requires a CallSite whose target
         * type equals args[2], and wraps any non-Error throwable in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
         * result through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * returned as is. Otherwise IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                converted = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(error.getMessage());
            }
            // The cause is the original exception's cause, or the exception itself when it has
            // none.
            converted.initCause(error.getCause() == null ? error : error.getCause());
            return converted;
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
            throw (T) error;
        }

        static {
            // Eight slots, one for each index 0 to 7 used above.
            cells = new AtomicReferenceArray<>(8);
        }
    }

}
