/*
 * Builds a Rule from a JSON object: a target name, a min and max version combined into a Baker, an
 * enabled flag and a priority, with false and 1 passed to JsonFields as their fallbacks. The
 * target becomes a ResourceIdentifier whose path gets a decoded prefix. The strings passed to
 * JsonFields and used in the error message come from accessor methods. Each accessor links its own
 * MutableCallSite lazily; the site's first call decrypts one entry of names and then rebinds to a
 * constant handle. The static initializer fills names from length-prefixed blobs, and
 * CallSiteLinkage stores each link result or error once for every later call.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RuleDeserializer implements JsonDeserializer {

    /**
     * Fields are read in the order name, range, enabled, priority. A failure in any of them ends
     * the parse before a Rule is made.
     */
    public Rule parseRule(JsonElement element, Type type, JsonDeserializationContext context) {

        JsonObject object = element.getAsJsonObject();

        String target;
        Baker range;

        target = readName(object);
        range = readRange(object);

        boolean enabled;
        enabled = readEnabled(object);
        int priority = readPriority(object);
        return new Rule(parseTarget(target), range, enabled, priority);
    }


    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return parseRule(jsonElement, type, jsonDeserializationContext);
    }


    protected String readName(JsonObject object) {

        String name;
        // Both arguments are folded from constant XORs, and the seed also mixes in key.
        // decodeString turns the pair into a cache slot and a DES key.
        name = JsonFields.requireString(object, nameKey((int) ((long) -194178564 ^ -194160538),
                0x50e91d78b1a338c4L ^ 0x61466e8c0aa64ed2L ^ (key ^ (0xfda744c3ca7bef26L ^ 0xfda71f0f590fa337L))));
        return name;
    }

    protected Baker readRange(JsonObject object) {
        // siteKey is shared by the two message fragments below, and each XORs it with its own
        // constant to form its seed.
        long siteKey = key ^ (0x9056220d35cbc6c3L ^ 0x905603ed67cd3ab8L);
        int active = Flags.active();

        int minVersion;
        int maxVersion;

        minVersion = JsonFields.getIntOr(object, "", 0);
        maxVersion = JsonFields.getIntOr(object, "", 0);
        Baker range = Baker.of(minVersion, maxVersion);
        // The range is returned whenever Flags.active() is 0 or Baker.of gave a non-null value. A
        // null range with the flag set throws, with a message that joins two decoded fragments
        // with the min and max values.
        if (active == 0 || range != null) {
            return range;
        }
        throw new JsonParseException(messageHead((int) ((long) 475970617 ^ 475960045),
                0xd607b323c4b68d72L ^ 0xdab409dd677dac47L ^ siteKey) + minVersion
                + messageTail((int) ((long) 1793019294 ^ 1793004712),
                0x298929dbaf112bbaL ^ 0x138e26edbcaa7d6cL ^ siteKey) + maxVersion);
    }

    private boolean readEnabled(JsonObject object) {

        return JsonFields.getBooleanOr(object, enabledKey((int) ((long) 1807828421 ^ 1807816282),
                0x67a40d674d96db97L ^ 0x7970314ea704f2d6L ^ (key ^ (0x3d3e60b7cc822e64L ^ 0x3d3e3808e6eb2724L))),
                false);
    }

    protected int readPriority(JsonObject object) {

        return JsonFields.getIntOr(object, priorityKey((int) ((long) -1015384051 ^ -1015384008),
                0x9b925ed4b4521d33L ^ 0xf78f61f1e7066753L ^ (key ^ (0x4055dc3f571acfa4L ^ 0x4055f50440dbc66dL))),
                1);
    }

    private ResourceIdentifier parseTarget(String string) {
        long siteKey = key ^ (0xdc176a6b0d99072bL ^ 0xdc176b6ca6a95332L);

        // The input is parsed once to split it into namespace and path. A new identifier is then
        // built with the same namespace and the decoded prefix placed in front of the path.
        ResourceIdentifier parsedIdentifier = new ResourceIdentifier(string);
        return new ResourceIdentifier(parsedIdentifier.getNamespace(),
                targetPrefix((int) ((long) 2015310750 ^ 2015301403),
                        0xf08b83f1061f59aL ^ 0x8e8a73ab80d6e99L ^ siteKey) + parsedIdentifier.getPath());
    }


    private final static String[] names;

    // Decrypts the string at the given index once and caches it.
    private static String decodeString(int index, long seed) {
        try {
            // The slot is index XOR the low 15 bits of seed XOR 0x2F65. For example, index 3 with
            // low bits 0x2F66 gives 3^3 = slot 0. Callers must pass pairs that land in 0..5.
            int slot = index ^ (int) (seed & 0x7FFF) ^ 0x2F65;
            // Decryption runs only on a cache miss. Later calls return the stored string.
            if (cache[slot] == null) {
                Object[] cipherData;
                try {
                    // Each thread id maps to its own Cipher, key factory and IV, because a Cipher
                    // keeps state between init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    cipherData = (Object[]) threadCaches.get(threadId);
                    if (cipherData == null) {
                        cipherData = new Object[3];
                        cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherData[1] = SecretKeyFactory.getInstance("DES");
                        cipherData[2] = new IvParameterSpec(new byte[8]);
                        threadCaches.put(threadId, cipherData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // The seed is split into eight key bytes the same big-endian way as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int position = 1;
                while (position < 8) {
                    keyBytes[position] = (byte) (seed << (8 * position) >>> 56);
                    position++;
                }

                DESKeySpec desKeySpec1 = new DESKeySpec(keyBytes);
                SecretKey secretKey1 = ((SecretKeyFactory) cipherData[1]).generateSecret(desKeySpec1);
                ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, secretKey1, (IvParameterSpec) cipherData[2]);
                // ISO-8859-1 maps chars 0..255 one-to-one to bytes, so the names entry turns back
                // into the exact byte sequence, which is then decrypted again under this call's
                // key.
                byte[] bytes = names[slot].getBytes("ISO-8859-1");

                cache[slot] = decodeBytes(((Cipher) cipherData[0]).doFinal(bytes));
            }
            return cache[slot];
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    // Decodes the modified UTF-8 form of the decrypted bytes.
    private static String decodeBytes(byte[] data) {
        // Decodes the same way as the copy in ProfileDeserializer: one char from each one-, two-
        // or three-byte form.
        int count = 0;
        int length = data.length;
        char[] buffer = new char[length];
        int j = 0;

        while (j < length) {
            int ch = 0xFF & data[j];
            if (ch < 0xC0) {
                buffer[count++] = (char) ch;
            } else if (ch < 0xE0) {
                char high = (char) ((char) (ch & 0x1F) << 6);
                j++;
                buffer[count++] = (char) (high | (char) (data[j] & 0x3F));
            } else if (j < length - 2) {
                char high = (char) ((char) (ch & 0x0F) << 12);
                j++;
                char middle = (char) (high | (char) (data[j] & 0x3F) << 6);
                j++;
                buffer[count++] = (char) (middle | (char) (data[j] & 0x3F));
            }
            j++;
        }

        return new String(buffer, 0, count);
    }

    /**
     * Holds one decoded string for each names entry, filled lazily by decodeString. The same slot
     * indexes both arrays.
     */
    private final static String[] cache;

    /**
     * Maps a thread id to that thread's cipher objects, created on the thread's first cache miss.
     */
    private final static Map threadCaches;

    private static final long key = Bootstrap3.create(0x40bca55d740dc41bL ^ 0xb66f402717a4d616L, 0xa1b182ded7046115L ^ 0x3708ccd50a6530b2L, MethodHandles.lookup().lookupClass()).scale(0x0bd81019ad378a6cL ^ 0x0bd8627c27f6bd82L);

    // Decrypts the encrypted strings; each block after the first is prefixed by its length.
    static {
        try {
            threadCaches = new HashMap<>(13);
            long seed = key ^ (0x12b6e1f2261c97d9L ^ 0x12b6b30c8556cfdaL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[6];
            int count = 0;
            String[] blobs = {"", ""};
            // Each blob is split into chunks. The first chunk is 16 chars, and after each chunk
            // one char gives the length of the next chunk; the position++ at the top of the loop
            // skips that char. For example, a 25-char blob yields chunk 0..16, then the char at 16
            // (value 8) selects chunk 17..25, and the loop stops at position 25.
            for (String blob : blobs) {
                int length = blob.length();
                int chunk = 16;
                int position = -1;
                while (true) {
                    position++;
                    String part = blob.substring(position, position + chunk);
                    // Chunks are decrypted and decoded one at a time and numbered in order across
                    // both blobs. That order fixes the entries decodeString indexes.
                    decrypted[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    if ((position += chunk) >= length) {
                        break;
                    }
                    chunk = blob.charAt(position);
                }
            }
            // names and cache are both six long, which matches the slot range decodeString
            // computes.
            names = decrypted;
            cache = new String[6];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handles the first call on a linked site. It decrypts the string for the index and seed, then
     * replaces the site's target with a constant handle that drops its (int, long) arguments, so
     * later calls return the value without calling decodeString again.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        handle = MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class});
        site.setTarget(handle);
        return value;
    }


    /**
     * Resolves, once into cell 0, a static method of this class with bootstrapConstantType's
     * signature. A lookup failure is stored as a LinkageError, and get rethrows it on every call.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(RuleDeserializer.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links this accessor's call site in cell 1 on first use, then invokes its target with the
     * index and seed. The other key accessors follow the same pattern with cells 3 to 7.
     */
    private static String priorityKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the primitive arguments
            // and the String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows the decryption's checked exceptions without wrapping them.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String messageHead(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String messageTail(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String nameKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String enabledKey(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String targetPrefix(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves, once into cell 2, the static method of this class with the (Lookup, String,
     * MethodType)CallSite shape that CallSiteLinkage.site invokes for each accessor.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(RuleDeserializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decodeStringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Makes a MutableCallSite of the requested type. Its first target gathers the call's arguments
     * into an Object[] and forwards them, after the lookup, the site and the name, to the constant
     * handle. explicitCastArguments adapts the Object result to the site's return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's parameterCount arguments, two for the (int, long)
            // accessors, into the trailing Object[] parameter.
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(
                    "").append(name).append("").append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Once-only holder of a link result: each cell keeps either a value or the LinkageError from
     * the first attempt, and get returns the value or throws the error.
     */
    private static final class CallSiteLinkage {

        /**
         * Eight cells, one for each of indexes 0 to 7 used by the handle and accessor methods.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored when threads race. The returned value is
            // whatever the cell then holds, so every caller sees the same outcome.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null)
                throw error;

            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals the type at index 2. Errors pass through unchanged, while any
         * other throwable becomes a BootstrapMethodError.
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
         * Requires a handle with at least two parameters, the first a Lookup. It invokes the
         * handle and converts the result to the class given as the third argument through an
         * identity handle.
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
         * Turns a reflective lookup failure into a LinkageError. An existing LinkageError cause is
         * returned as is; otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError is
         * chosen by exception type, and IncompatibleClassChangeError covers the rest.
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
                // The exception, or its cause when there is one, is attached so that the
                // reflective detail stays available.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The cast to T is erased, so callers can throw checked exceptions without declaring them.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
