/*
 * Resolves text at run time from DES-encrypted entries and reads a boolean flag of a Chunk through
 * reflection. The static initializer decrypts a packed string into encryptedStrings. decryptString
 * later decrypts one chosen entry with a per-call key and caches the result in decodedStrings.
 * Call sites built by createCallSite, or linked lazily through CallSiteLinkage slots, route (int,
 * long) requests to that decryption. readFlag keeps a cached Field and a resolved flag between
 * calls, finding the field with findBooleanField by toggling setDirty and watching which boolean
 * follows it.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCipher2 {
    /**
     * Base for every key in this class: each method XORs it with its own constant. It is
     * initialized before the static block below, which relies on it, because static initializers
     * run in textual order.
     */
    private static final long seed = Bootstrap3.create(0x1894d30925beb3dL ^ 0xb2a63cbfa31ead78L, 0xd5475d62dab03dd2L ^ 0xa3b991b3981a46f0L, MethodHandles.lookup().lookupClass()).scale(0xcf220e270d2af34cL ^ 0xcf224bcfe6360d5eL);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString reuses
     * one set per thread; entries are only ever added.
     */
    private static final Map cipherCache = new HashMap(13);

    /**
     * Returns its argument unchanged; readFlag passes the exception through it before rethrow.
     */
    private static Exception unwrapError(Exception error) {
        return error;
    }

    /**
     * Creates a mutable call site whose target is built from the static method returned by
     * stringBootstrapHandle, with lookup, site and name bound in front of the caller's own
     * arguments.
     */
    private static CallSite createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = stringBootstrapHandle();
            // Collects every call-site parameter into one trailing Object[], so the target
            // receives, for an (int, long) site, a boxed Integer and Long.
            handle = handle.asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[((int) (((long) (0x65da46d0L ^ 0x65da46d0L))))] = lookup;
            arguments[((int) (((long) (0xc58698d3L ^ 0xc58698d2L))))] = site;
            arguments[2] = name;
            // Binds lookup, site and name to the three leading parameters; passing the site lets
            // the target relink it.
            handle = MethodHandles.insertArguments(handle, ((int) (((long) (0xabd45f4eL ^ 0xabd45f4eL)))), arguments);
            // Adapts the remaining shape to the requested type, boxing primitive arguments and
            // casting the Object result back, for example to String.
            site.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception error) {
            throw new RuntimeException((("") + " : " + name + " : " + type.toString()), error);
        }

        return site;
    }

    /**
     * Handles the first call on a site: it decrypts the entry, then relinks the site to a
     * constant, so later calls skip decryption.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[((int) (((long) (0xe343a7bfL ^ 0xe343a7bfL))))]), ((Long) arguments[1]));
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[((int) (((long) (0x177eb9a9L ^ 0x177eb9a9L))))] = int.class;
        dropped[1] = long.class;
        // Dropping the int and long parameters gives the constant handle the (int, long)String
        // type the site was created with; setTarget needs that exact type.
        handle = MethodHandles.dropArguments(handle, ((int) (((long) (0x9c698feaL ^ 0x9c698feaL)))), dropped);
        site.setTarget(handle);
        // Returns the value as well, because this first call already went through the old target.
        return value;
    }

    // Decrypts the table entry chosen by id and key on first use, with one cipher set per thread.
    private static String decryptString(int id, long key) {
        try {
            // The slot is id XOR the low 15 bits of key XOR a fixed mask, so it must land inside
            // the two-entry tables. For example, id 0x4ab4 with low key bits 0 gives slot 0.
            int index = id ^ ((int) (key & 0x7fffL)) ^ 0x4ab4;
            // Each slot is decrypted on its first request; afterwards the cached string is
            // returned.
            if (decodedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread gets its
                    // own set instead of sharing one.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[((int) (((long) (0x1d3c089aL ^ 0x1d3c089aL))))] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        // An all-zero eight-byte IV, one DES block, the same form the static
                        // initializer uses.
                        ciphers[((int) (((long) (0xf23729e2L ^ 0xf23729e0L))))] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception error) {
                    throw new RuntimeException((""), error);
                }

                Cipher cipher = (Cipher) ciphers[0];
                SecretKeyFactory factory = (SecretKeyFactory) ciphers[1];
                IvParameterSpec iv = (IvParameterSpec) ciphers[2];
                byte[] keyBytes = new byte[8];
                // Splits key into eight bytes, most significant first. Byte i shifts its own eight
                // bits to the top and then down, so key 0x0102030405060708 yields 01 02 03 04 05
                // 06 07 08.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = factory.generateSecret(spec);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                // ISO-8859-1 maps every char from 0 to 255 to one byte, turning the stored string
                // back into raw ciphertext.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                // doFinal also strips the PKCS5 padding before the bytes are decoded.
                String decoded = decodeUtf8(cipher.doFinal(encrypted));
                decodedStrings[index] = decoded;
            }

            return decodedStrings[index];
        } catch (Throwable thrown) {
            // Rethrows whatever failed, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. The char array is sized for
     * the worst case of one char per byte.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            // Bytes below 0xC0, including stray continuation bytes 0x80 to 0xBF, become one char
            // of the same value.
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                // Two-byte form: for example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[count++] = (char) (((char) (value & 0x1F) << 6) | (char) (bytes[++i] & 0x3F));
            } else if (i < bytes.length - 2) {
                // Three-byte form, taken only when two more bytes remain: for example, E2 82 AC
                // gives 0x2000 | 0x80 | 0x2C = 0x20AC. A lead byte too near the end is dropped.
                chars[count++] = (char) (((char) (value & 0x0F) << 12) | ((char) (bytes[++i] & 0x3F) << 6) | (char) (bytes[++i] & 0x3F));
            }
        }

        // Only the count chars actually filled are kept.
        return new String(chars, 0, count);
    }

    // Reads the flag through the field found by findBooleanField; once that field is missing or unreadable, answers true.
    public static boolean readFlag(Chunk chunk) {
        // A per-method key; the log message below is decrypted with this key combined with fixed
        // constants.
        long key = seed ^ (0xb567fbb6e9eb3521L ^ 0xb567b13507a26890L);
        // Once a field is cached, each call reads it directly. A failed read logs, marks the field
        // as resolved and answers true, yet keeps the field, so the next call reads it again.
        if (cachedField != null) {
            try {
                return cachedField.getBoolean(chunk);
            } catch (Exception error) {
                Config.log(decryptStringSite(0x2a82, 0x50b794a2d49de577L ^ 0x1c4e85d1d7ba1b71L ^ key));
                Config.log(error.getClass().getName() + " " + error.getMessage());
                fieldResolved = ((int) (((long) (0x4b6447bbL ^ 0x4b6447bdL)))) != 0;
                return true;
            }
        } else if (fieldResolved) {
            return ((int) (((long) (0xb2cba98aL ^ 0xb2cba98bL)))) != 0;
        }

        try {
            // First use: searches for the field once, and remembers a failed search through
            // fieldResolved.
            cachedField = findBooleanField(chunk);
            if (cachedField == null) {
                fieldResolved = true;
                return true;
            }
        } catch (Exception error) {
            // A reflective failure during the search propagates unchanged to the caller.
            throw rethrow(unwrapError(error));
        }

        try {
            return cachedField.getBoolean(chunk);
        } catch (Exception error) {
            Config.log(decryptStringSite(0x2a82, 0x50b794a2d49de577L ^ 0x1c4e85d1d7ba1b71L ^ key));
            Config.log(error.getClass().getName() + " " + error.getMessage());
            // Sets fieldResolved to true, as the read failure in the cached branch above does.
            fieldResolved = ((int) (((long) (0xda8388e6L ^ 0xda8388e7L)))) != 0;
            return ((int) (((long) (0x10cf2580L ^ 0x10cf2581L)))) != 0;
        }
    }

    // Looks for the single boolean field that reads false after setDirty(false) and true after setDirty(true).
    private static Field findBooleanField(Chunk chunk) {
        // A per-method key used for the failure message logged at the end.
        long key = seed ^ (0xcfb402a517ec758fL ^ 0xcfb41499e6197d71L);

        try {
            ArrayList booleanFields = new ArrayList();
            ArrayList originalValues = new ArrayList();
            // Declared fields only, so a flag inherited from a superclass of Chunk is never
            // considered.
            Field[] declared = Chunk.class.getDeclaredFields();

            collect:
            {
                for (int i = 0; i < declared.length; i++) {
                    Field field = declared[i];
                    if (field.getType() == boolean.class) {
                        // Allows reading and writing private fields; a refused access throws and
                        // ends up logged below.
                        field.setAccessible(true);
                        booleanFields.add(field);
                        // Remembers each starting value so a matching field can be put back
                        // afterwards.
                        originalValues.add(field.get(chunk));
                    }
                }

                // After setDirty(false), the wanted field must read false.
                chunk.setDirty(false);
            }

            ArrayList clearedValues = new ArrayList();
            Iterator clearedIterator = booleanFields.iterator();

            while (clearedIterator.hasNext()) {
                Field field = (Field) clearedIterator.next();
                clearedValues.add(field.get(chunk));
            }

            // setDirty is now called with true, and the wanted field must read true.
            chunk.setDirty(((int) (((long) (0x664c7c1fL ^ 0x664c7c20L)))) != 0);
            ArrayList setValues = new ArrayList();
            Iterator setIterator = booleanFields.iterator();

            while (setIterator.hasNext()) {
                Field field = (Field) setIterator.next();
                setValues.add(field.get(chunk));
            }

            ArrayList matches = new ArrayList();

            for (int i = ((int) (((long) (0x7243a77L ^ 0x7243a77L)))); i < booleanFields.size(); i++) {
                Field field = (Field) booleanFields.get(i);
                Boolean cleared = (Boolean) clearedValues.get(i);
                Boolean set = (Boolean) setValues.get(i);
                // A match is a field that followed both calls: false after clearing and true after
                // setting.
                if (!cleared.booleanValue() && set) {
                    matches.add(field);
                    // Only matching fields get their starting value back; other fields keep
                    // whatever the setDirty calls left.
                    field.set(chunk, (Boolean) originalValues.get(i));
                }
            }

            // The field is accepted only when exactly one matches; zero or several fall through to
            // the log and null.
            if (matches.size() == ((int) (((long) (0x4065a99bL ^ 0x4065a99aL))))) {
                return (Field) matches.get(((int) (((long) (0x22900bddL ^ 0x22900bddL)))));
            }
        } catch (Exception error) {
            // Errors are logged rather than thrown, then handled like an ambiguous result.
            Config.log(error.getClass().getName() + " " + error.getMessage());
        }

        Config.log(decryptStringOther(15946, 0x6b8376e1a19e4ceL ^ 0x4ba5512271cedb4eL ^ key));
        return null;
    }

    /**
     * The field found by findBooleanField; null until a search succeeds.
     */
    private static Field cachedField = null;
    /**
     * True once the lookup has given a final answer, so readFlag stops searching.
     */
    private static boolean fieldResolved = ((int) (((long) (0x463c6a69L ^ 0x463c6a69L)))) != 0;
    /**
     * Ciphertext entries produced by the static initializer; decryptString decrypts them a second
     * time.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled plaintext, one slot per entry in encryptedStrings.
     */
    private static final String[] decodedStrings;

    /**
     * Returns the method handle used by createCallSite, resolving it once into slot 0. It has the
     * signature built by stringBootstrapType, the same shape as bootstrapString.
     */
    private static MethodHandle stringBootstrapHandle() {
        AtomicReferenceArray<CallSiteLinkage> carrier = CallSiteLinkage.cells;
        CallSiteLinkage value = carrier.get(((int) (((long) (0x3cc885d3L ^ 0x3cc885d3L)))));
        if (value == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                value = CallSiteLinkage.keep(
                        ((int) (((long) (0x4d7f1efbL ^ 0x4d7f1efbL)))),
                        lookup.findStatic(StringCipher2.class, "", stringBootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                value = CallSiteLinkage.keep(
                        ((int) (((long) (0x4218e9eaL ^ 0x4218e9eaL)))),
                        null,
                        CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                value = CallSiteLinkage.keep(
                        ((int) (((long) (0xb38adceaL ^ 0xb38adceaL)))),
                        null,
                        ex);
            }
        }
        // Throws the stored LinkageError instead, if resolving failed; every later call then fails
        // the same way.
        return (MethodHandle) value.get();
    }

    /**
     * Builds the type (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType stringBootstrapType() {
        Class<?>[] argumentTypes = new Class<?>[4];
        argumentTypes[((int) (((long) (0x3f90060bL ^ 0x3f90060bL))))] = MethodHandles.Lookup.class;
        argumentTypes[((int) (((long) (0x11eb9b32L ^ 0x11eb9b33L))))] = MutableCallSite.class;
        argumentTypes[((int) (((long) (0xd0074dbeL ^ 0xd0074dbcL))))] = String.class;
        argumentTypes[((int) (((long) (0x7f40b453L ^ 0x7f40b450L))))] = Object[].class;
        return MethodType.methodType(Object.class, argumentTypes);
    }

    /**
     * Links a call site of type (int, long)String once into slot 1, then invokes its current
     * target with the given id and key.
     */
    private static String decryptStringSite(int value, long value2) {
        AtomicReferenceArray<CallSiteLinkage> carrier = CallSiteLinkage.cells;
        CallSiteLinkage value3 = carrier.get(1);
        if (value3 == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Object site = CallSiteLinkage.site(
                        siteBootstrapHandle(),
                        lookup,
                        "",
                        decryptType());
                value3 = CallSiteLinkage.keep(1, site, null);
            } catch (LinkageError ex) {
                value3 = CallSiteLinkage.keep(1, null, ex);
            }
        }
        try {
            // invokeExact needs the call to match the target type exactly, hence the int and long
            // arguments and the String cast.
            return (String) ((CallSite) value3.get()).getTarget().invokeExact(value, value2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
    
    /**
     * Resolves into slot 2 the static method handle of type (Lookup, String, MethodType)CallSite
     * used to create sites for both decrypt helpers.
     */
    private static MethodHandle siteBootstrapHandle() {
        AtomicReferenceArray<CallSiteLinkage> carrier = CallSiteLinkage.cells;
        CallSiteLinkage value = carrier.get(((int) (((long) (0xab172369L ^ 0xab17236bL)))));
        if (value == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                value = CallSiteLinkage.keep(
                        2,
                        lookup.findStatic(StringCipher2.class, "", siteBootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                value = CallSiteLinkage.keep(
                        2,
                        null,
                        CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                value = CallSiteLinkage.keep(
                        ((int) (((long) (0xee6056ecL ^ 0xee6056eeL)))),
                        null,
                        ex);
            }
        }
        return (MethodHandle) value.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] argumentTypes = new Class<?>[3];
        argumentTypes[((int) (((long) (0xb8601608L ^ 0xb8601608L))))] = MethodHandles.Lookup.class;
        argumentTypes[1] = String.class;
        argumentTypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, argumentTypes);
    }
    
    /**
     * The (int, long)String type every decrypt call site is linked with.
     */
    private static MethodType decryptType() {
        Class<?>[] argumentTypes = new Class<?>[2];
        argumentTypes[((int) (((long) (0x3ab2938L ^ 0x3ab2938L))))] = int.class;
        argumentTypes[1] = long.class;
        return MethodType.methodType(String.class, argumentTypes);
    }

    /**
     * Same as decryptStringSite, but with its own site cached in slot 3.
     */
    private static String decryptStringOther(int value, long value2) {
        AtomicReferenceArray<CallSiteLinkage> carrier = CallSiteLinkage.cells;
        CallSiteLinkage value3 = carrier.get(3);
        if (value3 == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Object site = CallSiteLinkage.site(
                        siteBootstrapHandle(),
                        lookup,
                        "",
                        decryptType());
                value3 = CallSiteLinkage.keep(3, site, null);
            } catch (LinkageError ex) {
                value3 = CallSiteLinkage.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) value3.get()).getTarget().invokeExact(value, value2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    static {
        try {
            // The key for the table itself, different from the keys passed per entry to
            // decryptString.
            long key = seed ^ (0xdd08abf072b5718eL ^ 0xdd088302ad7e582aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[((int) (((long) (0x85e9c6f4L ^ 0x85e9c6fcL))))];
            keyBytes[((int) (((long) (0x77747923L ^ 0x77747923L))))] = (byte) (key >>> 56);

            for (int i = 1; i < ((int) (((long) (0x4349b7d3L ^ 0x4349b7dbL)))); i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(spec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            String[] decrypted = new String[2];
            int stored = 0;
            String packed = "";
            int length = packed.length();
            // The first entry has a fixed length of 56 chars; each later length is read from the
            // packed string.
            int partLength = 56;
            int offset = -1;

            // each entry after the first is preceded by one character holding its length
            while (true) {
                // Steps past the length char; starting from -1 makes the first entry begin at
                // offset 0.
                offset++;
                String part = packed.substring(offset, offset + partLength);
                // Interning makes equal entries share one String instance.
                String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                decrypted[stored++] = decoded;
                // offset now points at the next length char, or past the end once every entry is
                // read.
                if ((offset += partLength) >= length) {
                    break;
                }
                // A length char of value 56, for instance, makes the next part the 56 chars
                // following it.
                partLength = packed.charAt(offset);
            }

            // The number of entries must not exceed two, the size of the decrypted array.
            encryptedStrings = decrypted;
            decodedStrings = new String[2];
            cachedField = null;
            // Resets the field-lookup state so readFlag starts with a fresh search.
            fieldResolved = ((int) (((long) (0x2a0780f1L ^ 0x2a0780f1L)))) != 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable unchecked through a generic cast. The RuntimeException return type lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable>RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A once-only holder for a resolved linkage object or the error that stopped it.
     */
    private static final class CallSiteLinkage {
        /**
         * Slot 0 holds the string bootstrap handle, 1 and 3 the decrypt call sites, and 2 the site
         * bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<CallSiteLinkage>(4);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first record stored, so racing threads all return the same one.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a call-site bootstrap with (lookup, name, type). It rejects a result that is not a
         * CallSite, or whose target type differs from the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // Errors pass through unchanged; any other failure becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap whose first parameter is a Lookup and converts its result to the class
         * given in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as is; otherwise the default is IncompatibleClassChangeError.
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
         * Rethrows any Throwable unchecked, in the same way as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
