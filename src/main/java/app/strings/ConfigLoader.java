/*
 * Reads entity settings from properties resources, parses float values and indexed float arrays
 * from them, and redirects resource paths to a replacement directory when a replacement resource
 * exists. Every literal text it needs, such as path suffixes, key prefixes and log messages, is
 * kept DES-encrypted in a string table that the static initializer loads. Each entry is decrypted
 * on first use by decodeString. The decodeSite methods reach decodeString through a lazily linked
 * MutableCallSite: the first call runs bootstrap and bootstrapConstant, which decrypt the entry
 * and rebind the site to a constant, so later calls return the string directly. Linkage keeps each
 * resolved handle, call site or linkage failure in a fixed slot so that only the first result per
 * slot is used.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConfigLoader {

    /**
     * Base value that every method XORs with two constants to form its seed. It is declared before
     * the static block, so it is initialized before that block reads it.
     */
    private static final long cacheKey = Bootstrap3.create(0x7862ad5c0aedea73L ^ 0x382e4900c11aa5baL, 0x666c7432cde8f6f4L ^ 0x3ba2974c10420cb6L, MethodHandles.lookup().lookupClass()).mix(0x7bb54dc105e8781eL ^ 0x7bb5015ba4fdb061L);
    private static boolean assertionsOff;
    /**
     * Ciphertext per entry, indexed the same way as decodedStrings. The static block fills it
     * once.
     */
    private static final String[] encodedStrings;
    // Decrypts the string table, which is stored as two blocks of length-prefixed chunks
    static {
        try {
            // Key material for the table's DES key, derived from cacheKey in the same way as the
            // per-method seeds.
            long data = cacheKey ^ 0x2e18f498b52c170dL ^ 0x2e188752f68cee04L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] rawKey = new byte[8];
            // The long is split big-endian into eight key bytes: shifting left by 8*i and then
            // unsigned right by 56 keeps the i-th byte from the top, so 0x0102030405060708 gives
            // 01, 02, through 08.
            rawKey[0] = (byte) (data >>> 56);
            for (int i = 1; i < 8; i++) {
                rawKey[i] = (byte) (data << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(rawKey);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // The IV is all zeros, and each chunk is decrypted separately with doFinal, so chunks
            // do not chain into one another.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // The table has eight slots, and the chunk loop must produce no more chunks than that.
            String[] strArr = new String[8];
            int stringIndex = 0;
            String str = "";
            int length = str.length();
            // The first chunk's length is fixed at 32 chars. j starts at -1 because the loop
            // increments it before reading, which steps over the length char that precedes every
            // later chunk.
            int ch = 32;
            int j = -1;
            boolean lastBlock = false;
            while (true) {
                j++;
                // ISO-8859-1 maps each char back to exactly one byte, which turns the chars into
                // raw ciphertext.
                String decoded = bytesToString(cipher.doFinal(str.substring(j, j + ch).getBytes("ISO-8859-1"))).intern();
                strArr[stringIndex++] = decoded;
                // After the chunk, j points at the next length char. For example, a chunk at 0..31
                // leaves j at 32, the char there gives the next length, and the next pass reads
                // from 33.
                j += ch;
                if (j < length) {
                    ch = str.charAt(j);
                    continue;
                }
                // When the first block is used up, the loop resets str, length, ch and j for the
                // second block. When the second block ends, the table is published.
                if (lastBlock) {
                    encodedStrings = strArr;
                    // The cache array has the same size as the ciphertext table, and its entries
                    // stay null until decodeString fills them.
                    decodedStrings = new String[8];
                    break;
                }
                str = "";
                length = str.length();
                ch = 32;
                j = -1;
                lastBlock = true;
            }
        } catch (Throwable e) {
            // rethrow passes checked crypto exceptions through unchanged, so class initialization
            // fails with the original exception.
            throw rethrow(e);
        }
    }

    private static final String[] decodedStrings;

    /**
     * Returns defaultValue when the property is absent or cannot be used, and otherwise the parsed
     * number.
     */
    public static float getFloatProperty(Properties entityConfig, String name, float defaultValue) {
        // The seed is XORed with each call's constant to form the key argument that decodeString
        // uses.
        long seed = ConfigLoader.cacheKey ^ 0xc25df1ddb6f446dcL ^ 0xc25db1600dc37a7bL;
        String value;
        if ((value = entityConfig.getProperty(name)) == null) {
            return defaultValue;
        }
        float number = Config.parseFloat(value, Float.MIN_VALUE);
        // Float.MIN_VALUE is passed to Config.parseFloat as the fallback and then tested as the
        // failure marker, so any input that comes back as exactly that value also takes the
        // warning path.
        if (number == Float.MIN_VALUE) {
            Config.warn(decodeSite0(27756, 0x885c10137243dea2L ^ 0x86afac0204b6305bL ^ seed) + name + decodeSite1(14721, 0xfd31e478bbbd9607L ^ 0x840d6c5d2e002d10L ^ seed) + value);
            return defaultValue;
        }
        return number;
    }

    public static Properties loadEntityConfig2(ResourceIdentifier location) {
        // Every return path yields prop. It stays empty unless the derived resource opens and
        // loads.
        long seed = ConfigLoader.cacheKey ^ 0x7412a90bdc9c475aL ^ 0x7412dd35f04c9023L;
        String configLocation = location.getPath();
        Properties prop = new Properties();
        String suffix = decodeSite2(27405, 0xafae41aee89d67a6L ^ 0xcc0dfd50f3a2e5e1L ^ seed);
        String propertiesPath = configLocation;
        // Only locations whose path ends with the decrypted suffix have a companion properties
        // file.
        if (!configLocation.endsWith(suffix)) {
            return prop;
        }
        // The suffix is cut off by length and the second decrypted suffix is appended. For
        // example, with a 4-char suffix on a 20-char path, the first 16 chars are kept. The
        // namespace is unchanged.
        propertiesPath = configLocation.substring(0, configLocation.length() - suffix.length()) + decodeSite3(1694, 0xea384ec56ee45504L ^ 0x97fe1282c84fbad7L ^ seed);
        ResourceIdentifier propertiesLocation = new ResourceIdentifier(location.getNamespace(), propertiesPath);
        InputStream inputStream = null;

        try {
            inputStream = Config.openResource(Config.getBase(), propertiesLocation);
            // A null stream from Config.openResource is treated as a missing resource and falls
            // through to the empty result.
            if (inputStream != null) {
                Config.info(decodeSite4(13933, 0xc4886397f88a2538L ^ 0xd48a7cb434cc7a1cL ^ seed) + propertiesPath);
                prop.load(inputStream);
                return prop;
            }
        } catch (FileNotFoundException e) {
            return prop;
        } catch (IOException e) {
            e.printStackTrace();
            return prop;
        }

        return prop;
    }


    /**
     * Writes floats[index] for each key of the form prefix plus index. Slots with no matching key
     * keep their old values.
     */
    public static void readFloatsInto(Properties entityConfig, float[] floats) {
        long seed = ConfigLoader.cacheKey ^ 0x341309e2abeebb0dL ^ 0x34131962b093770dL;
        Set keySet = entityConfig.keySet();
        for (String key : (Set<String>) keySet) {
            // The prefix is decoded on every pass, but after the first call its call site returns
            // a constant, so repeated calls are cheap.
            String prefix = decodeSite5(8660, 0xcd93a471bd15b5f5L ^ 0x83c2d95c11aa6616L ^ seed);
            if (key.startsWith(prefix)) {
                int index = Config.parseIndex(key.substring(prefix.length()), -1);
                // Out-of-range indices are ignored. A suffix that Config.parseIndex cannot read
                // gets the fallback -1, which this test also drops. For example, with length 4,
                // key prefix+3 writes slot 3 and prefix+7 does nothing.
                if (index >= 0 && index < floats.length) {
                    float value = Config.parseFloat(entityConfig.getProperty(key), -1.0F);
                    // -1.0F is the parse fallback, and any result below zero is skipped, so only
                    // non-negative values are stored.
                    if (value >= 0.0F) {
                        floats[index] = value;
                    }
                }
            }
        }

    }

    /**
     * Maps each thread id to that thread's Cipher, SecretKeyFactory and IV, because a Cipher keeps
     * state between init and doFinal.
     */
    private static final Map cipherCache = new HashMap(13);

    // Decrypts the string with the given key once and caches it, using per-thread cipher objects
    private static String decodeString(int i, long data) {
        try {
            // The slot comes from i, the low 15 bits of data and a constant, and must fall in
            // 0..7. For example, i = 2 with low bits 0x215C gives 0x215E ^ 0x2159 = 7.
            int index = i ^ (int) (data & 0x7FFFL) ^ 0x2159;
            // Each entry is decrypted once and then served from decodedStrings. Concurrent first
            // callers may each decrypt it, but they all store the same text.
            if (decodedStrings[index] == null) {

                Object[] perThreadObjects;
                try {
                    Long threadId = Thread.currentThread().getId();

                    if ((perThreadObjects = (Object[]) cipherCache.get(threadId)) == null) {
                        // Slot 0 holds the Cipher, slot 1 the key factory and slot 2 the zero IV.
                        // The reads below depend on this order.
                        perThreadObjects = new Object[3];

                        perThreadObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        perThreadObjects[1] = SecretKeyFactory.getInstance("DES");
                        perThreadObjects[2] = new IvParameterSpec(new byte[8]);

                        cipherCache.put(threadId, perThreadObjects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }


                SecretKeyFactory keyFactory = (SecretKeyFactory) perThreadObjects[1];
                Cipher cipher = (Cipher) perThreadObjects[0];

                byte[] rawKey = new byte[8];
                // The same big-endian split as in the static block: the full 64 bits of data form
                // the key, while only its low 15 bits take part in the index.
                rawKey[0] = (byte) (data >>> 56);
                for (int j = 1; j < 8; j++) {
                    rawKey[j] = (byte) (data << j * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(rawKey);
                SecretKey secretKey = keyFactory.generateSecret(keySpec);
                cipher.init(2, secretKey, (IvParameterSpec) perThreadObjects[2]);

                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = bytesToString(cipher.doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Decodes UTF-8-style bytes into chars. Bytes below 0xC0, including 0x80..0xBF, become single
     * chars. 0xC0..0xDF starts a 2-byte sequence, and 0xE0 and above starts a 3-byte sequence.
     */
    private static String bytesToString(byte[] decoded) {
        char[] arr;
        int len =0;
        {
            char[] ret;
            int pos = 0;
            // A byte array this long is an upper bound because every char takes at least one byte,
            // and len trims off the unused tail.
            ret = new char[decoded.length];
            for (int i = 0; i < decoded.length; i = i + 1) {
                int c = decoded[i] & 255;
                if (c < 192) {
                    ret[pos++] = (char) c;
                } else if (c < 224) {
                    // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    ret[pos++] = (char) ((c & 31) << 6 | decoded[i + 1] & 63);
                    i++;
                } else if (i < decoded.length - 2) {
                    ret[pos++] = (char) ((c & 15) << 12 | (decoded[i + 1] & 63) << 6 | decoded[i + 2] & 63);
                    i++;
                    i++;
                }
            }
            len = pos;
            arr = ret;
        }
        String encodedString = new String(arr, 0, len);
        return encodedString;
    }

    /**
     * Returns loc unchanged when Config is disabled, when loc is null, or when its path lacks the
     * decrypted directory prefix.
     */
    public static ResourceIdentifier resolveResource(ResourceIdentifier loc) {
        long seed = ConfigLoader.cacheKey ^ 0x6282fc254ad6c6aeL ^ 0x6282c2dd0458d7c5L;
        if (!Config.isEnabled()) {
            return loc;
        } else if (loc == null) {
            return loc;
        } else {
            String path = loc.getPath();
            String entityDir = decodeSite6(16275, 0xe0e4480ab392073fL ^ 0xb86f9fb7814417f2L ^ seed);
            String replacement = decodeSite7(31080, 0xe0ddd4bdb1e4802bL ^ 0x920130dfb13d561eL ^ seed);
            if (!path.startsWith(entityDir)) {
                return loc;
            } else {
                String relativePath = path.substring(entityDir.length());
                // The prefix is swapped for the replacement. The new location is used only if
                // Config.exists finds it under the base, so callers never get a redirect to a
                // resource that is absent.
                String newPath = replacement + relativePath;
                ResourceIdentifier newLocation = new ResourceIdentifier(loc.getNamespace(), newPath);
                return Config.exists(Config.getBase(), newLocation) ? newLocation : loc;
            }
        }
    }

    /**
     * Creates a call site of the requested type whose first target is bootstrapConstant, which is
     * reached through resolveHandle1.
     */
    private static CallSite bootstrap(MethodHandles.Lookup thisLookup, String bootstrapLookup, MethodType bsmType) {
        MutableCallSite callSite = new MutableCallSite(bsmType);
        try {
            // asCollector packs the call's arguments into an Object[], so for (int,long)String the
            // arguments id and seed arrive as args[0] and args[1].
            MethodHandle bootstrap = Linkage.resolveHandle1().asCollector(Object[].class, bsmType.parameterCount());
            // The lookup, the site itself and the name are bound in front. explicitCastArguments
            // then adapts the Object result to String and the handle to bsmType.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, new Object[]{thisLookup, callSite, bootstrapLookup}), bsmType));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + bootstrapLookup + "" + bsmType.toString(), e);
        }
        return callSite;
    }

    /**
     * Runs only on the first invocation through a site. It returns the decrypted text for that
     * call and rebinds the site for all later calls.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
        String arg0 = decodeString((int) args[0], (long) args[1]);
        MethodHandle constant = MethodHandles.constant(String.class, (String) arg0);
        // The constant ignores its int and long arguments, which keeps the site's (int,long)String
        // type that invokeExact requires.
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class}));
        return arg0;
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slots 1 and 6 hold the two bootstrap handles. Slots 0, 2, 3, 4, 5, 7, 8 and 9 hold the call
     * sites of the decodeSite methods, so all ten slots are in use.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(10);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet keeps the first stored cell, and the later get returns that cell to losing
         * callers, so racing resolutions settle on one result.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }
        /**
         * A stored LinkageError is thrown on every get, so a failed resolution fails every later
         * use in the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Resolves the three-argument (Lookup, String, MethodType) bootstrap handle and caches it,
         * or caches its failure, in slot 1.
         */
        static MethodHandle resolveHandle0() {
            Linkage site = Linkage.cells.get(1);
            if (site == null) {
                try {
                    site = Linkage.keep(1, MethodHandles.lookup().findStatic(ConfigLoader.class, "", Linkage.bootstrapType()), null);
                } catch (ReflectiveOperationException e) {
                    site = Linkage.keep(1, null, Linkage.failure(e));
                } catch (LinkageError e) {
                    site = Linkage.keep(1, null, e);
                }
            }
            return (MethodHandle) site.get();
        }
        /**
         * Calls the bootstrap with the lookup, the name and the type. It accepts the result only
         * if it is a CallSite whose target type equals the requested type. Errors pass through,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle spinner, Object... args) {
            try {
                Object result = spinner.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        private static MethodType bootstrapType() {
            Class<?>[] types = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, types);
        }
        /**
         * Resolves the four-argument handle that bootstrap installs as each site's first target,
         * caching it in slot 6.
         */
        static MethodHandle resolveHandle1() {
            Linkage site = Linkage.cells.get(6);
            if (site == null) {
                try {
                    site = Linkage.keep(6, MethodHandles.lookup().findStatic(ConfigLoader.class, "", Linkage.constantBootstrapType()), null);
                } catch (ReflectiveOperationException e) {
                    site = Linkage.keep(6, null, Linkage.failure(e));
                } catch (LinkageError e) {
                    site = Linkage.keep(6, null, e);
                }
            }
            return (MethodHandle) site.get();
        }
        static Object constant(MethodHandle name, Object... args) {
            try {
                if (name.type().parameterCount() < 2 || name.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(name.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        private static MethodType constantBootstrapType() {
            Class<?>[] types = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
            return MethodType.methodType(Object.class, types);
        }
        /**
         * Maps a reflective exception to the matching LinkageError subclass, with
         * IncompatibleClassChangeError as the default. A cause that is already a LinkageError is
         * returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result =  new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result =  new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            result.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return result;
        }
        /**
         * Throws any throwable without wrapping it. The RuntimeException return type lets callers
         * write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T)cause;
        }
    }

    /**
     * Links slot 0 on first use, then invokes the site. The String cast and the (int,long)
     * arguments must match decodeType exactly, or invokeExact fails.
     */
    private static String decodeSite0(int id, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * (int,long)String, which must match the invokeExact calls and the argument types dropped in
     * bootstrapConstant.
     */
    private static MethodType decodeType() {
        Class<?>[] types = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, types);
    }
    /**
     * Same as decodeSite0, using slot 2.
     */
    private static String decodeSite1(int id, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 7.
     */
    private static String decodeSite5(int id, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 3.
     */
    private static String decodeSite2(int id, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 4.
     */
    private static String decodeSite3(int id, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 9.
     */
    private static String decodeSite7(int id, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 5.
     */
    private static String decodeSite4(int id, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Same as decodeSite0, using slot 8.
     */
    private static String decodeSite6(int id, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(Linkage.resolveHandle0(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
