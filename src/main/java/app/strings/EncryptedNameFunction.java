/*
 * Supplies a display name for an ItemStack, choosing one of two strings by the low bit of the
 * stack's data value. The static initializer DES-decrypts a packed string table into
 * encryptedStrings. decryptString then decrypts one of those entries a second time, using a key
 * built from key and the caller's arguments, and caches the plain text in decryptedStrings. Each
 * string is fetched through a call site that is built on first use and whose handles are cached in
 * CallSiteCell. bootstrapConstant then relinks the site to a constant, so later calls skip
 * decryption.
 */
package app.strings;

import com.google.common.base.Function;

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

final class EncryptedNameFunction
implements Function {
    /**
     * Computed once at class load. Each DES key below is this value XORed with a constant, so
     * every decryption depends on what Bootstrap3.of(...).derive(...) returns.
     */
    private static final long key = Bootstrap3.of(0xcb27c032a76768f1L ^ 0xf1cc17283358d152L,
            0xdce6ca3da8b18f4aL ^ 0x7d6bae441dc84be8L, MethodHandles.lookup().lookupClass())
            .derive(0xe953185e44e0724eL ^ 0xe9539e4f4dc83c57L);
    /**
     * The static initializer fills this with the output of the first decryption pass.
     * decryptString treats each entry as ciphertext for a second pass and reads it back as
     * ISO-8859-1 bytes.
     */
    private static final String[] encryptedStrings;
    // per-thread cipher, key factory and IV
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Lazy plain-text cache indexed like encryptedStrings. A null slot means that entry has not
     * been decrypted yet.
     */
    private static final String[] decryptedStrings;
    private static boolean $assertionsOff;

    static {
        try {
            long l = key ^ (0xc472945539ca48cfL ^ 0xc472f5284296f9f6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Spreads the long into 8 key bytes, most significant first, so byte i holds bits
            // 63-8i down to 56-8i. For example, 0x0102030405060708L gives {1, 2, 3, 4, 5, 6, 7,
            // 8}.
            keyBytes[0] = (byte)(l >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
                ++i;
                if ($assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop writes one entry per chunk, so this table has room for exactly two chunks.
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk always has a fixed length of 16 chars.
            int chunk = 16;
            int offset = -1;
            while (true) {
                // offset starts at -1, so the first increment lands on 0. For later chunks the
                // increment steps past the length char: a length char at 16 puts the next chunk at
                // 17 up to 17+chunk.
                ++offset;
                String part = data.substring(offset, offset + chunk);
                if ($assertionsOff) {
                    throw null;
                }
                // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, which
                // turns the text back into ciphertext bytes. The decrypted bytes are then decoded
                // and interned.
                String decoded = EncryptedNameFunction.decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ($assertionsOff) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunk) >= length) {
                    break;
                }
                // each following chunk is prefixed with its length
                chunk = data.charAt(offset);
                if ($assertionsOff) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if ($assertionsOff) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            // rethrowUnchecked passes any failure, checked or not, out of the initializer
            // unchanged, so the class fails to initialize.
            throw EncryptedNameFunction.rethrowUnchecked(throwable);
        }
    }

    EncryptedNameFunction() {
    }

    /**
     * Call-site bootstrap of type (Lookup, String, MethodType)CallSite. It returns a
     * MutableCallSite whose first target hands the lookup, the site itself, the name and the
     * collected call arguments to the handle from bootstrapHandle0. Passing the site in lets that
     * handle replace the target.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs all type.parameterCount() call arguments into the trailing
            // Object[]. For the (int, long) string sites that is a two-element array.
            MethodHandle handle = EncryptedNameFunction.bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            Object[] objectArray = new Object[3];
            objectArray[0] = lookup;
            objectArray[1] = site;
            objectArray[2] = name;
            // explicitCastArguments adapts the Object return and the boxed arguments to the site's
            // own type, so that invokeExact through the site matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, objectArray), type));
        }
        catch (Exception exception) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
        }
        if ($assertionsOff) {
            throw null;
        }
        return site;
    }

    @Override
    public Object apply(Object input) {
        return this.decode((ItemStack)input);
    }

    public String decode(ItemStack stack) {
        long l = key ^ (0x3bb2d37668524983L ^ 0x3bb2f37532557db5L);
        String s;
        try {
            // Odd data values such as 3 take the first string. Even values such as 2 fall through
            // to the second.
            if ((stack.getData() & 1) == 1) {
                // The int selects the table slot and the long becomes the DES key in
                // decryptString.
                s = EncryptedNameFunction.invokeSite0(10364, 0x19b16732e6be228eL ^ 0x6459d8d4054488cL ^ l);
                if ($assertionsOff) {
                    throw null;
                }
                return s;
            }
        }
        catch (PayloadException failure) {
            throw EncryptedNameFunction.wrapError(failure);
        }
        s = EncryptedNameFunction.invokeSite1(31513, 0x3ea03feab4a102c9L ^ 0x4dcd6cbcf7c5bbafL ^ l);
        return s;
    }

    /**
     * The first call through a site lands here. It decrypts the string named by the (Integer,
     * Long) arguments and returns it for this call. It also relinks the site to a constant handle
     * that drops its int and long arguments, so later calls return the same String directly.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = EncryptedNameFunction.decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] classArray = new Class[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Long.TYPE;
        MethodHandle methodHandle2 = MethodHandles.dropArguments(methodHandle, 0, classArray);
        site.setTarget(methodHandle2);
        return value;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars. Bytes below 0xC0, including
     * stray continuation bytes, map to the char of the same value. For example, C3 A9 gives (0x03
     * << 6) | 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length;
        // One char per byte is the most the output can need, because every char consumes at least
        // one byte. count tracks how many chars were written.
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int current;
            if ((current = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char)current;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (current < 0xE0) {
                char high = (char)((char)(current & 0x1F) << 6);
                ++i;
                char value = (char)(high | (char)(bytes[i] & 0x3F));
                chars[count++] = value;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char)((char)(current & 0x0F) << 12);
                ++i;
                char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                char value = (char)(middle | (char)(bytes[i] & 0x3F));
                chars[count++] = value;
            }
            ++i;
            if ($assertionsOff) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Decrypts a table entry on its first request and returns the cached text afterwards. The slot
     * comes from id and the low 15 bits of l, while the full 64-bit l becomes the DES key.
     */
    private static String decryptString(int id, long l) {
        try {
            // For example, when id XOR (l & 0x7FFF) equals 0x6EDB the index is 0. The result has
            // to be 0 or 1 to fit the two-entry tables.
            int index = id ^ (int)(l & 0x7FFFL) ^ 0x6EDB;
            if (decryptedStrings[index] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // A Cipher keeps state between init and doFinal, so each thread reuses its
                        // own set. That set is created on the thread's first call and stored under
                        // its thread id.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[])cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                    catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                // Same byte layout as in the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(l >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(l << i * 8 >>> 56);
                    ++i;
                    if ($assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
                ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // Stores the text so that later requests for this index skip decryption.
                decryptedStrings[index] = EncryptedNameFunction.decodeUtf8(((Cipher)cached[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable throwable) {
            // Checked exceptions from the cipher escape unchanged even though this method declares
            // none.
            throw EncryptedNameFunction.rethrowUnchecked(throwable);
        }
    }

    private static PayloadException wrapError(PayloadException error) {
        return error;
    }

    /**
     * The cast to T is erased, so a checked throwable is thrown as is without being declared. The
     * RuntimeException return type lets callers write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }

    private static MethodHandle bootstrapHandle0() {
        // Slot 0 caches either the handle or its lookup failure. The lookup searches this class
        // for a static method of type bootstrapType0, which is the type of bootstrapConstant.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(0, MethodHandles.lookup().findStatic(EncryptedNameFunction.class, "", EncryptedNameFunction.bootstrapType0()), null);
            }
            catch (ReflectiveOperationException callSiteCell2) {
                // Reflection errors become the matching LinkageError and are cached, so every
                // later call rethrows that error from get().
                callSiteCell = CallSiteCell.keep(0, null, CallSiteCell.failure(callSiteCell2));
            }
            catch (LinkageError callSiteCell3) {
                callSiteCell = CallSiteCell.keep(0, null, callSiteCell3);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }

    private static MethodType bootstrapType0() {
        Class[] classArray = new Class[4];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = MutableCallSite.class;
        classArray[2] = String.class;
        classArray[3] = Object[].class;
        return MethodType.methodType(Object.class, (Class<?>[])classArray);
    }

    private static String invokeSite0(int n, long l) {
        // Slot 1 caches the first string's call site. The site is built once, through the handle
        // from bootstrapHandle1, with the type from stringType.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(1, CallSiteCell.site(EncryptedNameFunction.bootstrapHandle1(), MethodHandles.lookup(), "", EncryptedNameFunction.stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String signature, which the site has because
            // site() checked it.
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable callSiteCell2) {
            // Rethrows whatever the target throws, checked or not, without wrapping.
            throw CallSiteCell.pass(callSiteCell2);
        }
    }

    private static MethodHandle bootstrapHandle1() {
        // Slot 2 caches a static method of type bootstrapType1, the same type as bootstrapSite.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(2, MethodHandles.lookup().findStatic(EncryptedNameFunction.class, "", EncryptedNameFunction.bootstrapType1()), null);
            }
            catch (ReflectiveOperationException callSiteCell2) {
                callSiteCell = CallSiteCell.keep(2, null, CallSiteCell.failure(callSiteCell2));
            }
            catch (LinkageError callSiteCell3) {
                callSiteCell = CallSiteCell.keep(2, null, callSiteCell3);
            }
        }
        return (MethodHandle)callSiteCell.get();
    }

    private static MethodType bootstrapType1() {
        Class[] classArray = new Class[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, (Class<?>[])classArray);
    }

    private static MethodType stringType() {
        Class[] classArray = new Class[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Long.TYPE;
        return MethodType.methodType(String.class, (Class<?>[])classArray);
    }

    private static String invokeSite1(int n, long l) {
        // Same steps as invokeSite0, but the site is kept in slot 3, so the two strings link
        // independently.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.site(EncryptedNameFunction.bootstrapHandle1(), MethodHandles.lookup(), "", EncryptedNameFunction.stringType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCell = CallSiteCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCell.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable callSiteCell2) {
            throw CallSiteCell.pass(callSiteCell2);
        }
    }

    /**
     * Write-once holder for a lazily built value or for the LinkageError raised while building it.
     * Slots 0 and 2 hold bootstrap handles, and slots 1 and 3 hold the two call sites.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int n, Object value, LinkageError throwable) {
            // compareAndSet stores only into an empty slot. When threads race, the first stored
            // cell wins and every caller gets that cell back.
            cells.compareAndSet(n, null, new CallSiteCell(value, throwable));
            return cells.get(n);
        }

        Object get() {
            // A cached failure is rethrown on each access instead of retrying the build.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals that type, objectArray[2]. Any other result or checked failure becomes an
         * error, while Errors pass through unchanged.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite && !((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                if (object instanceof CallSite) {
                    return object;
                }
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap of at least two parameters whose first parameter is a Lookup. It
         * then casts the result to the Class in objectArray[2] through an identity handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)((Class)objectArray[2])).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the three specific reflective
         * exceptions map to their Error counterparts, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, and the reflective
            // exception itself otherwise.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
