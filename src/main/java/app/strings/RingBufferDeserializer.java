/*
 * Turns a JSON object into a RingBuffer2 by reading an optional four-element float array and a
 * capacity that must be 0, 90, 180 or 270. The member names and error texts it uses are not
 * literals: each comes from a table of DES-encrypted strings built in the static initializer and
 * decrypted again on demand by decryptString, which caches each result. Each string is fetched
 * through a lazily created MutableCallSite held in a Linkage slot; on its first call the site
 * decrypts and then rebinds itself to a constant. The static initializer must finish before any
 * lookup, because decryptString reads encodedStrings and decodedCache.
 */
package app.strings;

import com.google.gson.JsonArray;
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

class RingBufferDeserializer implements JsonDeserializer<RingBuffer2> {

    /**
     * Computed once during class initialization from Bootstrap3; every DES key in this class is
     * this value XORed with a constant.
     */
    private static final long stringKey = Bootstrap3.resolve(
            0xf271249d8a4cc3daL ^ 0x81deaad182e50052L,
            0x5d280874f229b7c3L ^ 0xd7471d7b077be70aL,
            MethodHandles.lookup().lookupClass()
    ).scale(0x7d5ad15ab18688f1L ^ 0x7d5a3aaf7449e36bL);

    // per thread: cipher, key factory and IV
    private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);

    /**
     * Holds the output of the static initializer's first decryption, in chunk order; decryptString
     * decrypts an entry a second time with a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled twin of encodedStrings: a slot stays null until decryptString first decodes
     * the matching entry.
     */
    private static final String[] decodedCache;

    static {
        try {
            // Key for the table decryption; the CBC IV is a fixed eight-byte array reused for
            // every chunk.
            long seed = stringKey ^ (0x8cac0e2110582abbL ^ 0x8cac27c60c9ffa18L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the long big-endian, so 0x0102030405060708 gives the bytes 01 02 … 08; byte i
            // is taken by shifting it to the top and back down by 56.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (seed << (i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // the table is stored in two parts; each chunk is preceded by its length
            String[] encoded = new String[7];
            int idx = 0;
            String key = "";
            int keyLen = key.length();
            // The first chunk of part one is 16 characters long; every later chunk length is read
            // from the character that comes after the previous chunk.
            int seedOffset = 16;
            int s = -1;
            boolean lastPart = false;
            do {
                // ++s runs before s + seedOffset is evaluated, so the chunk spans [s, s +
                // seedOffset) and the length character at the old s is skipped.
                String chunk = key.substring(++s, s + seedOffset);
                encoded[idx++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                s += seedOffset;
                // If a character remains after the chunk, it gives the length of the next chunk
                // and the loop continues within the same part.
                if (s < keyLen) {
                    seedOffset = key.charAt(s);
                    continue;
                }
                // Runs only when a part is used up: the first time it switches to part two with a
                // starting chunk length of 40, and the second time it ends the loop.
                if (lastPart) break;
                lastPart = true;
                key = "";
                keyLen = key.length();
                seedOffset = 40;
                s = -1;
            } while (true);
            encodedStrings = encoded;
            decodedCache = new String[7];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public RingBuffer2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // All parsing happens in parseBuffer, which is public so it can also be called directly.
        return parseBuffer(json, typeOfT, context);
    }

    private float[] parseValues(JsonObject obj) {
        long encKey = stringKey ^ (0xfa2e235a260cb5cL ^ 0xfa2ee7b50cebcdeL);
        String key = arrayKey(-393500652 ^ -393492841, 0xe30212038fe6d71aL ^ 0x9ee2b7906e815815L ^ encKey);
        // An absent array is not an error; the buffer then gets null data.
        if (!obj.has(key)) {
            return null;
        }
        key = arrayKeyForRead(-433353158 ^ -433342613, 0xf076f86291b3d89dL ^ 0xff1a8b6050180046L ^ encKey);
        JsonArray array = JsonUtil.requireArray(obj, key);
        int size = array.size();
        // Any length other than four is rejected, and the actual size is added to the end of the
        // message.
        if (size != 4) {
            throw new JsonParseException(sizeErrorPrefix(1582315337 ^ 1582326070,
                    0xdc5822e68d5a4d65L ^ 0xd0733f0af75f7a97L ^ encKey) + array.size());
        }
        size = 4;
        float[] data = new float[size];
        for (int i = 0;  i < data.length; i++) {
            // The name passed to requireFloat is a prefix followed by the element index, so a bad
            // third element is reported with suffix 2.
            data[i] = JsonUtil.requireFloat(array.get(i),
                    elementNamePrefix(-768579958 ^ -768593932, 0xaf85b04d70498dc8L ^ 0xef3cfda95429a538L ^ encKey) + i + "");
        }
        return data;
    }

    protected int parseCapacity(JsonObject obj) {
        long encKey = stringKey ^ (0x14053fc7d0b4467fL ^ 0x14051ac377c15f00L);
        // A missing capacity becomes 0, and 0 passes the check below.
        int capacity = JsonUtil.getIntOr(obj,
                capacityKey(876341989 ^ 876343346, 0x281e7d9f779f8f29L ^ 0x3e4bb22aef621a8cL ^ encKey), 0);
        // Only non-negative multiples of 90 whose quotient is at most 3 are accepted: 270 passes,
        // 360 fails because 4 > 3, and 100 fails because 100 % 90 is 10.
        if (capacity < 0 || (capacity % 90 != 0 ||
                capacity / 90 > 3)) {
            throw new JsonParseException(capacityErrorPrefix(1156720127 ^ 1156739661,
                    0x10b0179b31769246L ^ 0x12f3e18a7408ca80L ^ encKey) + capacity +
                    capacityErrorSuffix(468141749 ^ 468147217, 0x6bedf1b62fd14318L ^ 0x2981f7d1b49f56c9L ^ encKey));
        }
        return capacity;
    }

    public RingBuffer2 parseBuffer(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        // Gson throws IllegalStateException here when the element is not a JSON object.
        JsonObject obj = element.getAsJsonObject();
        float[] data = parseValues(obj);
        int capacity = parseCapacity(obj);
        return new RingBuffer2(data, capacity);
    }

    private static String decryptString(int id, long encKey) {
        try {
            // The slot index is the id XORed with the low 15 bits of the key and then with 713; it
            // selects the same slot in encodedStrings and decodedCache.
            int index = id ^ (int) (encKey & 32767) ^ 713;
            if (decodedCache[index] == null) {
                Object[] cipherState;
                try {
                    // The Cipher, key factory and IV are kept per thread, so a thread
                    // reinitializes only its own cipher with the call's key.
                    long threadId = Thread.currentThread().getId();
                    cipherState = threadCiphers.get(threadId);
                    if (cipherState == null) {
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
                        cipherState = new Object[]{ cipher, keyFactory, ivSpec };
                        threadCiphers.put(threadId, cipherState);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Derives the key bytes from encKey in the same big-endian way as the static
                // initializer.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) (encKey >>> 56);
                for (int i = 1; i < 8; i++)
                    bytes[i] = (byte) (encKey << (i * 8) >>> 56);
                DESKeySpec keySpec = new DESKeySpec(bytes);
                SecretKey key = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherState[2]);
                // ISO-8859-1 maps each char of the stored string to exactly one byte, giving back
                // the raw ciphertext.
                byte[] bytes2 = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeChars(((Cipher) cipherState[0]).doFinal(bytes2));
            }
            return decodedCache[index];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars; the result can be
     * shorter than the input, so only the first j chars are kept.
     */
    private static String decodeChars(byte[] arr) {
        int j = 0;
        char[] result = new char[arr.length];
        for (int i = 0; i < arr.length; i++) {
            int b = arr[i] & 255;
            if (b < 192) {
                result[j++] = (char) b;
                continue;
            }
            if (b < 224) {
                // Two-byte form: the low five bits of the lead byte and the low six bits of the
                // next byte. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                result[j++] = (char) (((b & 31) << 6) | (arr[++i] & 63));
                continue;
            }
            // A three-byte lead with fewer than two bytes after it is dropped without producing a
            // char.
            if (i >= arr.length - 2) continue;
            result[j++] = (char) (((b & 15) << 12) | ((arr[++i] & 63) << 6) | (arr[++i] & 63));
        }
        return new String(result, 0, j);
    }

    // replaces the call site target with the decrypted string as a constant
    private static Object createDecryptionKey(MethodHandles.Lookup lookup, MutableCallSite methodAccessHandler, String handlerType, Object[] decryptConstant) {
        // decryptConstant is the call's (int, long) pair gathered into an Object[] by asCollector,
        // so both values arrive boxed.
        String decryptedString = decryptString(((Integer) decryptConstant[0]).intValue(), ((Long) decryptConstant[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, decryptedString);
        // dropArguments lets the constant accept and ignore (int, long), which matches the site's
        // type, so later calls return the cached string without decrypting.
        methodAccessHandler.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{ int.class, long.class }));
        return decryptedString;
    }

    /**
     * Works as a bootstrap method: the site first points at createDecryptionKey with lookup, the
     * site itself and the name bound in front of the collected call arguments.
     */
    private static CallSite getMethodAccessHandler(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodAccessor = MethodHandles.insertArguments(
                constantFactoryHandle().asCollector(
                    Object[].class, methodType.parameterCount()
                ), 0, lookup, mutableCallSite, methodName
            );

            // explicitCastArguments adapts the factory's Object return to the String return of the
            // requested type, so invokeExact on the site matches.
            mutableCallSite.setTarget(
                MethodHandles.explicitCastArguments(methodAccessor, methodType)
            );
        } catch (Exception e) {
            throw new RuntimeException(methodName + methodType.toString(), e);
        }
        return mutableCallSite;
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, propagate without a throws clause;
     * the RuntimeException return type lets callers write throw sneakyThrow(t) as a terminating
     * statement.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Fetches string slot cell, bootstrapping its call site on first use; if linking fails, the
     * LinkageError is stored so every later call rethrows it.
     */
    private static String linkedString(int cell, int id, long encKey) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // Requests the site with siteType, and Linkage.site rejects a site whose target
                // type differs from it.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long)String, which is why the result is cast
            // to String and the arguments keep their primitive types.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, encKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each string accessor uses its own fixed Linkage slot (0 and 2 to 7); slots 1 and 8 hold the
     * two method handles.
     */
    private static String arrayKey(int id, long encKey) {
        return linkedString(0, id, encKey);
    }

    /**
     * Cached in slot 1; on a lookup failure the error is converted and stored, so later calls
     * throw the same LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RingBufferDeserializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType) returning CallSite, which is the
     * signature getMethodAccessHandler has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String arrayKeyForRead(int id, long encKey) {
        return linkedString(2, id, encKey);
    }

    private static String sizeErrorPrefix(int id, long encKey) {
        return linkedString(3, id, encKey);
    }

    private static String elementNamePrefix(int id, long encKey) {
        return linkedString(4, id, encKey);
    }

    private static String capacityKey(int id, long encKey) {
        return linkedString(5, id, encKey);
    }

    private static String capacityErrorPrefix(int id, long encKey) {
        return linkedString(6, id, encKey);
    }

    private static String capacityErrorSuffix(int id, long encKey) {
        return linkedString(7, id, encKey);
    }

    /**
     * Cached in slot 8 in the same way as bootstrapHandle; its type matches createDecryptionKey's
     * parameters and Object return.
     */
    private static MethodHandle constantFactoryHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(RingBufferDeserializer.class, "", constantFactoryType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantFactoryType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // caches linked call sites and handles, or the error that linking produced
    private static final class Linkage {
        /**
         * Nine slots, indexed 0 to 8, shared by every caller in the class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored Linkage, so threads racing to link a slot all
         * get back the same value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored linking error on each access instead of returning null.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Mimics invokedynamic linking: the result must be a CallSite whose target type equals the
         * requested type (arguments[2]), Errors pass through unchanged, and any other Throwable is
         * wrapped in BootstrapMethodError.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity for the requested class casts it to that
                // type, and a mismatch fails there.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError subtype and falls back to
         * IncompatibleClassChangeError; an existing LinkageError cause is returned as is.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by linkedString to pass on whatever the
         * site's target throws.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
