/*
 * Turns text lines that match a compiled regular expression into locator objects, and serves
 * string constants that are stored DES-encrypted and decrypted on first use. The static
 * initializer decrypts a packed table into encryptedStrings, using key bytes taken from seed, and
 * then builds the pattern from one of those entries. Each string accessor lazily links its own
 * MutableCallSite. On the first call the site runs decodeString, then rebinds itself to return the
 * decoded text as a constant. parse and matchesLine need the pattern, and parse and describe need
 * the string sites, so class initialization must finish before any of them can run.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Locator extends LocatorBase {

    /**
     * Compiled once in the static initializer and shared by parse and matchesLine, each of which
     * creates its own Matcher per call.
     */
    private static final Pattern pattern;
    /**
     * Five entries filled by the static initializer. Each entry is itself DES ciphertext, read
     * back as ISO-8859-1 bytes when decodeString decrypts it.
     */
    private static final String[] encryptedStrings;
    /**
     * Runs parallel to encryptedStrings. A null slot means the string is not decoded yet; once
     * filled, the slot is returned as is.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a boxed thread id to an Object[3] holding a Cipher, a DES key factory and an IV. Each
     * thread therefore re-initializes only its own Cipher.
     */
    private static final Map threadCiphers;
    /**
     * When true, every guarded step executes throw null, which raises a NullPointerException and
     * aborts the method or the static initializer at that point.
     */
    public static boolean assertionsDisabled;
    /**
     * Computed once. Every method XORs it with its own constant to get a local j, and the keys
     * passed to the string sites depend on that j.
     */
    private static final long seed = Bootstrap3.forClass(0xa9e927c2e262baadL ^ 0x86bcec58098b232cL,
            0xcbd36c76a15f175fL ^ 0xfbf3260f3e6f7b12L, MethodHandles.lookup().lookupClass())
            .derive(0xaabc93d3f9d98de1L ^ 0xaabcc9443008254bL);

    // Decrypts the string table and compiles the line pattern
    static {
        try {
            // This j serves both as the DES key material for the table and as one term of the key
            // handed to patternSite.
            long j = seed ^ (0xad10e806cf33248eL ^ 0xad10c5e665dadda6L);
            threadCiphers = new HashMap<>(13);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits j into eight big-endian bytes, so byte i holds bits 63-8i down to 56-8i. For
            // example, j = 0x0102030405060708 gives the bytes 01, 02 and so on up to 08.
            keyBytes[0] = (byte) (j >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (j << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // A single Cipher is reused for every chunk, because doFinal returns it to its
            // initialized state for the next call.
            c.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The two blocks together must yield exactly five chunks. A sixth chunk would overrun
            // this array.
            String[] ph = new String[5];
            int count = 0;
            String rawConfig = "";
            int length = rawConfig.length();
            int chunkLength = 32;
            // pos starts one before the data because the loop increments it before each read.
            // After a chunk, pos lands on the next length char, and that increment steps past it.
            int pos = -1;
            boolean lastBlock = false;
            while (true) {
                pos++;
                String chunk = rawConfig.substring(pos, pos + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                // Each char of the chunk is taken as one ISO-8859-1 byte, so every char must be
                // below 256. The bytes are decrypted, turned into text by fromBytes and interned.
                ph[count++] = fromBytes(c.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // The length is the numeric value of a single char, not digits. For example, a
                // char with code 40 means the next chunk is forty chars long.
                if ((pos += chunkLength) < length) {
                    // Each following chunk is prefixed by its length
                    chunkLength = rawConfig.charAt(pos);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    continue;
                }
                // When the first block runs out, the state is reset for the second block, whose
                // first chunk is 120 chars. When the second block runs out, lastBlock is already
                // true and the loop ends.
                if (lastBlock) {
                    break;
                }
                // Switch to the second block of encrypted strings
                rawConfig = "";
                length = rawConfig.length();
                chunkLength = 120;
                pos = -1;
                lastBlock = true;
            }
            encryptedStrings = ph;
            decodedStrings = new String[5];
            if (assertionsDisabled) {
                throw null;
            }
            // The regex text is a stored string fetched through patternSite. Its key mixes j, so
            // this lookup relies on seed as initialized above.
            pattern = Pattern.compile(patternSite(5116, 0x3b3e2f9830fdc339L ^ 0x363fd83c26e6bf93L ^ j));
        } catch (Throwable thrown) {
            // rethrow passes any Throwable on unchanged. A failure that is not an Error surfaces
            // from class initialization as an ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when the line does not match the pattern, or when group 1 did not take part in
     * the match or is empty. Otherwise it returns a new instance that is marked unmodified.
     */
    public static CipherString parse(String line, String basePrefix) {
        long j = seed ^ (0x485d8186ee9f6460L ^ 0x485dd1c0ba861fc4L);
        // Apply our regex
        Matcher matcher = pattern.matcher(line);
        try {
            if (!matcher.matches()) {
                // Doesn't match our regex, skip.
                if (assertionsDisabled) {
                    throw null;
                }
                return null;
            }
        } catch (GuardException e) {
            throw relay(e);
        }
        // The groups are read in the order cipher, reference, IV, but the constructor takes
        // cipher, IV, reference, so keep the two orders aligned when editing.
        String cipher = matcher.group(1);
        String refString = matcher.group(2);
        String ivString = matcher.group(3);

        String prefix = cipher;
        if (cipher == null) {
            // This line can't be crypted
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (cipher.length() <= 0) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Combine the base prefix with a decoded constant
        try {
            // Only this combined value reaches the constructor. It is basePrefix joined with a
            // stored string whose key is derived from j.
            prefix = PrefixUtil.combine(basePrefix,
                    prefixPartSite(25440, 0xd9fece3a71ac9fb5L ^ 0xcb6c900a93a7910cL ^ j));
        } catch (GuardException e) {
            throw relay(e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        // setModified(false) follows construction, so a freshly parsed locator starts in the
        // unmodified state.
        Locator instance = new Locator(cipher, ivString, refString, prefix);
        instance.setModified(false);
        return instance;
    }

    public Locator(String cipher, String ivStr, String referenceStr, String prefix) {
        super(cipher, ivStr, referenceStr, prefix);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String describe() {
        long j = seed ^ (0xda566374dd04104dL ^ 0xda567761c9928638L);
        // Joins three stored strings with the prefix and with getCurrent, which appears twice.
        // Each site receives j XOR its own constant, and decodeString turns that value into both a
        // slot and a key.
        return describeHeadSite(12029, 0x4513a76adda6c97bL ^ 0x6d916ba048f5e78cL ^ j) + getPrefix()
                + describeMiddleSite(16603, 0xaaf576418d4a619cL ^ 0xc8798dca539f214eL ^ j)
                + getCurrent()
                + describeTailSite(20712, 0x192184ce68dd5498L ^ 0x2e279367ec45847cL ^ j)
                + getCurrent();
    }

    /**
     * Tells whether the specified plain text line matches this string locator.
     * @param line The line.
     * @return True if the line matches this string line.
     */
    @Override
    public boolean matchesLine(String line) {
        long j = seed ^ (0x6fd8bb79d091af81L ^ 0x6fd890a3e429e52cL);
        // Apply our regex
        Matcher matcher = pattern.matcher(line);
        try {
            if (!matcher.matches()) {
                // Doesn't match our regex.
                return false;
            }
        } catch (GuardException e) {
            throw relay(e);
        }

        // Tests the same group that parse treats as cipher text against getPrefix().
        String filename = matcher.group(1);

        // The captured text must match the current prefix pattern
        return filename.matches(getPrefix());
    }

    @Override
    public boolean isEnabled() {
        // Always reports disabled, whatever the instance holds.
        return false;
    }

    /**
     * Returns its argument unchanged, which lets callers write throw relay(e).
     */
    private static GuardException relay(GuardException e) {
        return e;
    }

    /**
     * Unpacks the id as Integer and the key as Long, then decodes the string. It then retargets
     * the site to a constant handle that ignores both arguments, so later calls skip decryption.
     * The first call still gets the string from this return.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String name, Object[] args) {
        String cipher = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, cipher);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // Once decoded, the call site returns the string directly
        callsite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return cipher;
    }

    /**
     * Builds a site of the requested type whose first target is bootstrapConstant, with the
     * lookup, the site itself and the name bound in front.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup locator, String callSiteName, MethodType methodType) {
        MutableCallSite callsite = new MutableCallSite(methodType);
        try {
            // Collects the site's trailing arguments into the Object[]. For the (int,long) string
            // sites that is two elements, which explicitCastArguments boxes into Integer and Long.
            // The same call also casts the Object result back to String.
            MethodHandle mh = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = locator;
            leading[1] = callsite;
            leading[2] = callSiteName;
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, leading),
                    methodType));
        } catch (Exception e) {
            // Any failure while wiring the handles is wrapped together with the site's name and
            // type.
            throw new RuntimeException(new StringBuilder().append("").append("").append(callSiteName).append("")
                    .append(methodType.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callsite;
    }

    private static String decodeString(int id, long rnd) {
        try {
            // The slot comes from id mixed with the low bits of rnd and a constant. Only an id and
            // key pair that lands in 0..4 selects a slot; any other result fails on the array
            // access.
            int index = id ^ (int) (rnd & (0x3e623835a4fadcbdL ^ 0x3e623835a4faa342L)) ^ 4506;
            // A filled slot is returned straight away, without touching any cipher.
            if (decodedStrings[index] == null) {
                Object[] cipherObj;
                cached: {
                    try {
                        // Looks up the calling thread's cached cipher set. It is created and
                        // stored only on that thread's first decode.
                        Long threadId = Thread.currentThread().getId();
                        cipherObj = (Object[]) threadCiphers.get(threadId);
                        if (cipherObj != null) {
                            break cached;
                        }
                        cipherObj = new Object[3];
                        cipherObj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherObj[1] = SecretKeyFactory.getInstance("DES");
                        cipherObj[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherObj);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Uses the same big-endian byte split as the static initializer, but applied to
                // rnd, so each string is decrypted with a key taken from its caller's key
                // argument.
                keyBytes[0] = (byte) (rnd >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (rnd << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKeyFactory keyFactory = (SecretKeyFactory) cipherObj[1];
                Cipher cipher = (Cipher) cipherObj[0];
                IvParameterSpec params = (IvParameterSpec) cipherObj[2];
                SecretKey key = keyFactory.generateSecret(keySpec);
                // The cipher is re-initialized on every decode because the key changes from string
                // to string.
                cipher.init(Cipher.DECRYPT_MODE, key, params);
                byte[] encryptedBytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = fromBytes(cipher.doFinal(encryptedBytes));
            }
            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Converts a byte array to the corresponding string.
     * @param data The byte array to convert in string.
     * @return The string representation of the byte array.
     */
    private static String fromBytes(byte[] data) {
        // The char array is sized to the byte count, since each char consumes at least one byte.
        // count tracks how many chars were actually written.
        int count = 0;
        int length;
        char[] array = new char[length = data.length];
        int i = 0;
        while (i < length) {
            int c;
            // Bytes below 0xC0 become one char each, so 0x80 to 0xBF pass through unchanged. A
            // lead byte from 0xC0 to 0xDF takes one continuation byte. For example, C3 A9 gives
            // (0x03<<6)|0x29 = 0xE9.
            if ((c = 0xFF & data[i]) < 0xC0) {
                array[count++] = (char) c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c < 0xE0) {
                char high = (char) ((char) (c & 0x1F) << 6);
                i++;
                array[count++] = (char) (high | (char) (data[i] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (c & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (data[i] & 0x3F) << 6);
                i++;
                array[count++] = (char) (middle | (char) (data[i] & 0x3F));
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(array, 0, count);
    }

    /**
     * The cast to T is erased, so thrown leaves as it is, checked or not. The declared return type
     * lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this site. The first call links it through the site bootstrap handle, and a
     * LinkageError is stored so that later calls rethrow it. invokeExact needs the target type to
     * be exactly (int,long)String, which Linkage.site checks.
     */
    private static String patternSite(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of Locator with siteBootstrapType. Reflective
     * failures are turned into a matching LinkageError by failure and cached in the same way.
     */
    private static MethodHandle siteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Locator.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        // Lookup, String and MethodType returning CallSite, which is the parameter list
        // bootstrapSite declares.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        // Every string site takes an int id and a long key, and bootstrapConstant's rebinding
        // drops exactly these two.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like patternSite but uses cell 2. Each string accessor owns its own cell, and so its
     * own MutableCallSite and its own rebinding.
     */
    private static String prefixPartSite(int id, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 caches the handle to bootstrapConstant's signature, which bootstrapSite uses as the
     * first target of each site.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(Locator.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        // Matches bootstrapConstant: lookup, site, name and the collected argument array.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking scheme, using cell 4. This string is the first part of describe.
     */
    private static String describeHeadSite(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking scheme, using cell 5. This string sits between the prefix and the first
     * getCurrent in describe.
     */
    private static String describeMiddleSite(int id, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking scheme, using cell 6. This string precedes the final getCurrent in describe.
     */
    private static String describeTailSite(int id, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell each
    private static final class Linkage {
        /**
         * Seven slots. Cells 0, 2, 4, 5 and 6 hold call sites, and cells 1 and 3 hold method
         * handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first stored result survives. A thread that loses the race gets the
            // winner's cell back, so all callers share one site or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every use instead of retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap with lookup, name and type. It rejects a result that is not a
                // CallSite, or whose target type differs from arguments[2]. Errors pass through
                // unchanged, and other throwables are wrapped in BootstrapMethodError.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two bootstrap parameters with Lookup first. The result is then
                // cast through an identity handle typed by the class in arguments[2].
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the exception maps to
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and anything else becomes
            // IncompatibleClassChangeError.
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
            // Chains the original cause when one exists, and otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Lets a stored or call-site throwable escape unchanged, with the same erased-cast
            // technique as rethrow.
            throw (T) thrown;
        }
    }
}
