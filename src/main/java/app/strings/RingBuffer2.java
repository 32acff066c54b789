/*
 * Reads entries 0 to 3 of a float array through an index rotated by capacity / 90 quarter turns,
 * and raises a NullPointerException when the array is missing. The message for that exception
 * comes from a two-entry string table that the static initializer decrypts with DES from
 * length-prefixed chunks. Each message method links a MutableCallSite once and keeps it in a
 * Linkage cell. The site's first call decrypts the wanted entry and retargets itself to a
 * constant, so later calls skip decryption. Decrypted strings are also cached by index in
 * decodedCache.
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

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RingBuffer2 {

    /**
     * Divided by 90 to give the rotation in quarter turns: 90 gives 1, 180 gives 2, 270 gives 3,
     * and anything under 90 gives 0.
     */
    public final int capacity;
    public float[] values;

    public RingBuffer2(float[] values, int capacity) {
        this.values = values;
        this.capacity = capacity;
    }

    public void setData(float[] data) {
        // Only a null array is replaced; once values is set, later calls leave it as is.
        if (values != null) return;
        this.values = data;
    }

    public float getValue(int localIndex) {
        // Mixes this method's constant with stringKey, so the message key depends on the
        // class-wide key.
        long encKey = stringKey ^ (0x7896341d2159fddL ^ 0x789690ea9c8aa77L);
        // the flag decides which of the checks below are performed
        int flag = Flags.primaryFlag();
        // With values null and flag 0, no message is built, but the array read below still throws
        // NullPointerException.
        if (flag != 0 && values == null) {
            throw new NullPointerException(nullValuesMessage(5187569 ^ 5186458,
                    0xd5ec821ddbf81461L ^ 0xbd4374189679926bL ^ encKey));
        }
        // This is the forward rotation, despite the variable's name; unrotateIndex undoes it.
        int unrotatedIndex = rotateIndex(localIndex);
        if (flag != 0 && unrotatedIndex == 0) {return values[1];}
        // Every rotated index other than 3 returns values[3]; only 3 reads values[1].
        if (unrotatedIndex != 3) {return values[3];}
        return values[1];
    }

    public float getScaled(int index) {
        long encKey = stringKey ^ (0xe2c5b1d7ad85a8daL ^ 0xe2c5eb67904cdbfdL);
        // the flag decides which of the checks below are performed
        int flag = Flags.secondaryFlag();
        // Here the message is built when the flag is 0, the reverse of getValue.
        if (flag == 0 && values == null) {
            throw new NullPointerException(nullValuesScaledMessage(-486045903 ^ -486024840,
                    0xea4ace63e3e03b45L ^ 0x9c6e89d1d82121e1L ^ encKey));
        }
        int unrotatedIndex = rotateIndex(index);
        if (flag == 0 && unrotatedIndex == 0) {return values[0];}
        // Rotated index 1 reads values[0]; every other index reads values[2].
        if (unrotatedIndex != 1) {return values[2];}
        return values[0];
    }

    public int unrotateIndex(int localIndex) {
        // Adds 4 - n instead of subtracting n, so the sum stays non-negative for localIndex 0 to
        // 3. With capacity 90, rotateIndex(2) is 3 and unrotateIndex(3) is (3 + 3) % 4 = 2.
        return (localIndex + (4 - capacity / 90)) % 4;
    }

    private int rotateIndex(int index) {
        // For a negative index the Java remainder can be negative, e.g. (-3 + 1) % 4 = -2. Only
        // indexes from -n upward stay in 0 to 3.
        return (index + capacity / 90) % 4;
    }

    /**
     * Declared above the static block that reads it, so it is set before the table is decrypted.
     * Every key in this class is an XOR of it with a constant.
     */
    private static final long stringKey = Bootstrap3.resolve(
            0xee663434d2a65659L ^ 0x84b3584051310fbeL,
            0x2ddf209c5558f202L ^ 0xc2d15760f0b35802L,
            MethodHandles.lookup().lookupClass()
    ).scale(0xcb6ed90be247b787L ^ 0xcb6e09da44fbeb1dL);

    // per thread: cipher, key factory and IV
    private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);

    /**
     * Results of the first decryption pass; decryptString decrypts each entry again with its own
     * key.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as the table. An entry stays null until decryptString first fills it.
     */
    private static final String[] decodedCache;

    static {
        try {
            long seed = stringKey ^ (0x7a68d719e451e481L ^ 0x7a68e88299519a3fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The key bytes are the seed's eight bytes, most significant first: a seed of
            // 0x0102030405060708 gives bytes 01 to 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (seed << (i * 8) >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // each chunk of the table is preceded by its length
            String[] encoded = new String[2];
            int idx = 0;
            String key = "";
            int keyLen = key.length();
            int seedOffset = 16;
            int s = -1;
            do {
                // The pre-increment skips the length char in front of each chunk. Starting from
                // -1, the first chunk begins at 0 with no length char and is 16 long.
                String chunk = key.substring(++s, s + seedOffset);
                // The chunk's chars are read back one byte each with ISO-8859-1, then decrypted,
                // decoded and interned.
                encoded[idx++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                s += seedOffset;
                // Stops once the position reaches or passes the end of the packed text.
                if (s >= keyLen) break;
                // The char right after a chunk gives the next chunk's length.
                seedOffset = key.charAt(s);
            } while (true);
            encodedStrings = encoded;
            decodedCache = new String[2];
        } catch (Throwable t) {
            // sneakyThrow rethrows whatever failed unchanged, checked exceptions included, so
            // class initialization fails with it.
            throw sneakyThrow(t);
        }
    }

    private static String decryptString(int id, long encKey) {
        try {
            // The table index is id XOR the low 15 bits of encKey XOR 23573, so id and key must be
            // passed as a matching pair.
            int index = id ^ (int) (encKey & 32767) ^ 23573;
            // Only the first request for an index decrypts; later requests return the cached
            // string.
            if (decodedCache[index] == null) {
                Object[] cipherState;
                try {
                    // Cipher objects are kept per thread id, because a Cipher is reinitialized for
                    // each entry and holds state between init and doFinal.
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
                    // A failure to get the DES algorithms surfaces as a RuntimeException with the
                    // cause attached.
                    throw new RuntimeException("", e);
                }
                // Same byte order as the static block, here taken from encKey.
                byte[] bytes = new byte[8];
                bytes[0] = (byte) (encKey >>> 56);
                for (int i = 1; i < 8; i++)
                    bytes[i] = (byte) (encKey << (i * 8) >>> 56);
                DESKeySpec keySpec = new DESKeySpec(bytes);
                // The key is rebuilt from encKey on every miss, since each entry has its own key.
                SecretKey key = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherState[2]);
                byte[] bytes2 = encodedStrings[index].getBytes("ISO-8859-1");
                // Second pass: the entry produced by the static block is decrypted again, decoded
                // and cached.
                decodedCache[index] = decodeChars(((Cipher) cipherState[0]).doFinal(bytes2));
            }
            return decodedCache[index];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static String decodeChars(byte[] arr) {
        int j = 0;
        char[] result = new char[arr.length];
        for (int i = 0; i < arr.length; i++) {
            int b = arr[i] & 255;
            // Bytes below 0xC0, including 0x80 to 0xBF, become one char each.
            if (b < 192) {
                result[j++] = (char) b;
                continue;
            }
            // Two-byte form: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
            if (b < 224) {
                result[j++] = (char) (((b & 31) << 6) | (arr[++i] & 63));
                continue;
            }
            // A three-byte lead with fewer than two bytes after it is dropped.
            if (i >= arr.length - 2) continue;
            result[j++] = (char) (((b & 15) << 12) | ((arr[++i] & 63) << 6) | (arr[++i] & 63));
        }
        // j counts the chars written, which is at most the byte count, so the array is trimmed to
        // j.
        return new String(result, 0, j);
    }

    // replaces the call site target with the decrypted string as a constant
    private static Object createDecryptionKey(MethodHandles.Lookup lookup, MutableCallSite methodAccessHandler, String handlerType, Object[] decryptConstant) {
        // Bootstrap target for a string call site; the arguments array carries the call's id and
        // key.
        String decryptedString = decryptString(((Integer) decryptConstant[0]).intValue(), ((Long) decryptConstant[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, decryptedString);
        // Retargets the site to a constant that ignores the int and long arguments, so every later
        // call through this site returns the same string without decrypting.
        methodAccessHandler.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{ int.class, long.class }));
        return decryptedString;
    }

    private static CallSite getMethodAccessHandler(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The initial target collects the call's arguments into an Object[] and prepends
            // lookup, the site itself and the name. This matches the (Lookup, MutableCallSite,
            // String, Object[]) shape of constantFactoryType.
            MethodHandle methodAccessor = MethodHandles.insertArguments(
                constantFactoryHandle().asCollector(
                    Object[].class, methodType.parameterCount()
                ), 0, lookup, mutableCallSite, methodName
            );

            // explicitCastArguments fits the Object result and the collected arguments to the
            // site's declared type.
            mutableCallSite.setTarget(
                MethodHandles.explicitCastArguments(methodAccessor, methodType)
            );
        } catch (Exception e) {
            // The message carries the name and type of the site that failed.
            throw new RuntimeException(" : " + methodName + " : " + methodType.toString(), e);
        }
        return mutableCallSite;
    }

    /**
     * The unchecked cast lets any Throwable leave without a throws clause. The RuntimeException
     * return type lets callers write throw sneakyThrow(t), so the branch ends in a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String nullValuesMessage(int id, long encKey) {
        // Cell 0 holds this method's linked site, which is linked on first use only.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links with the bootstrap from cell 1 and siteType's (int, long) to String type;
                // Linkage.site checks the result's type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linking error is stored as well, so every later call rethrows it instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String shape, hence the cast on the
            // result.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, encKey);
        } catch (Throwable thrown) {
            // Whatever the site raises passes out unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1: a static method of this class with bootstrapType's (Lookup, String, MethodType) to
     * CallSite shape.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RingBuffer2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is stored as the matching LinkageError from
                // Linkage.failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String nullValuesScaledMessage(int id, long encKey) {
        // Works like nullValuesMessage, but uses cell 2 for its own site.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, encKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3: a static method with the constantFactoryType shape, used as getMethodAccessHandler's
     * initial target.
     */
    private static MethodHandle constantFactoryHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(RingBuffer2.class, "", constantFactoryType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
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
         * Cells 0 and 2 hold the two message sites, cell 1 the bootstrap handle and cell 3 the
         * constant factory handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored. A thread that loses the race gets the
            // winner's Linkage back, so all callers share one value or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every call, with no retry.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap must return a CallSite whose target type equals the requested type
                // in arguments[2]. Otherwise a ClassCastException or WrongMethodTypeException is
                // raised and wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are; other throwables become a BootstrapMethodError
                // with the cause kept.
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
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starting from IncompatibleClassChangeError, the three checks replace it with the
            // error that matches the exception's kind.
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
            // The cause is the exception's own cause when it has one, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used for failures from invoking a linked site.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
