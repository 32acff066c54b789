/*
 * Gson deserializer that turns a JSON object into a Descriptor2. deserialize reads the block, the
 * metadata and the name through JsonFields, then hands the same object to the context as a
 * RingBuffer2. Each field key comes from a stringSite method. That method links a call site once
 * per slot in BootstrapLinkage.cells, and the call site's target runs decryptString. The static
 * initializer must run first: it derives key from Bootstrap3 and fills encodedStrings.
 * decryptString then decrypts one entry a second time and caches the text in decodedStrings.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

class DescriptorDeserializer implements JsonDeserializer {
    /**
     * Computed once in the static initializer. Each of the three field readers mixes it into the
     * long argument it passes, and the table's DES key is derived from it.
     */
    private static final long key;
    /**
     * Three entries, filled in order by the static initializer with the output of the first
     * decryption pass. decryptString reads them back as ISO-8859-1 bytes for its second pass.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of fully decrypted text; null means the entry has not been requested yet.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to an array of its own Cipher, SecretKeyFactory and IvParameterSpec, so a
     * thread's Cipher state is not reinitialised by another thread's work.
     */
    private static final Map cipherPool;
    private static boolean assertionsOff;
    
    /**
     * The element must be a JSON object, since getAsJsonObject throws IllegalStateException
     * otherwise. Fields are read in the order block, metadata, name.
     */
    @Override
    public Descriptor2 deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context) {
        final JsonObject asJsonObject = element.getAsJsonObject();
        final Direction block = readBlock(asJsonObject);
        final int metadata = readMetadata(asJsonObject);
        final String name = readName(asJsonObject);
        // The whole object, not a member of it, is given to the context, so the RingBuffer2
        // adapter sees the same fields read above.
        final RingBuffer2 settings = (RingBuffer2)context.deserialize(asJsonObject, RingBuffer2.class);
        return new Descriptor2(block, metadata, name, settings);
    }
    
    // Decodes the modified UTF-8 bytes produced by the cipher.
    private static String decodeBytes(final byte[] b) {
        int pos = 0;
        final int size = b.length;
        // Each char takes at least one byte, so the byte count is an upper bound and pos marks how
        // much is used.
        final char[] c = new char[size];
        for (int i = 0; i < size; ++i) {
            // Masking gives the unsigned value 0 to 255 so the range tests below work on bytes of
            // 0x80 and above.
            final int in = b[i] & 0xFF;
            // Values below 192 are copied as one char, including stray continuation bytes from 128
            // to 191.
            if (in < 192) {
                c[pos++] = (char)in;
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
            }
            else if (in < 224) {
                // Two-byte form, for example C3 A9: (0x03 << 6) | 0x29 gives 0xE9. A lead byte
                // that is the last byte reads past the end and throws
                // ArrayIndexOutOfBoundsException.
                c[pos++] = (char)(((in & 0x1F) << 6) | (b[++i] & 0x3F));
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
            }
            else if (i < size - 2) {
                c[pos++] = (char)(((in & 0x0F) << 12) | ((b[++i] & 0x3F) << 6) | (b[++i] & 0x3F));
            }
            if (DescriptorDeserializer.assertionsOff) {
                throw null;
            }
        }
        return new String(c, 0, pos);
    }
    
    /**
     * The (int, long) pair goes to stringSite0, and decryptString recovers the table index from
     * it. The key text that comes back names the field whose string value is required.
     */
    private String readName(final JsonObject object) {
        return JsonFields.requireString(object, stringSite0(-633792718 ^ -633796615,
                0x85DEF7F51401BB60L ^ 0xCD2B877D8B9FF9CFL ^ (DescriptorDeserializer.key ^ (0x69ee5896d5316b2dL ^ 0x69ee0260293e147cL))));
    }
    
    /**
     * Runs on the first call through a call site. It decrypts the entry, then retargets the site
     * to a constant handle, so later calls return the cached String without decrypting.
     */
    private static Object bootstrapStringConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] paramTypes) {
        final String result = decryptString((int)paramTypes[0], (long)paramTypes[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, result);
        // Dropping the int and long parameters keeps the new target's type (int, long)String, the
        // type the call site was created with.
        final MethodHandle target = MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE });
        callSite.setTarget(target);
        return result;
    }
    
    /**
     * Same key lookup as readName but through stringSite1; -1 is passed to getIntOr as the
     * fallback value.
     */
    protected int readMetadata(final JsonObject object) {
        return JsonFields.getIntOr(object, stringSite1(-1452112598 ^ -1452109453,
                0x4B15A2D192B575CCL ^ 0x5CBA822B5F04DEFEL ^ (DescriptorDeserializer.key ^ (0xd948af903936e4eeL ^ 0xd948c9c04296f6b1L))), -1);
    }
    
    static {
        // Must be assigned first, because the DES key built below is derived from it.
        key = Bootstrap3.create(0x97158610F67C01B7L ^ 0x90023D9C2AA0E838L, 0xD699C9CA4CCAD72BL ^ 0x830B09768BC580ADL,
                DescriptorDeserializer.class).scale(0xf13a1e7b8c9a6aeaL ^ 0xf13a90b49540999aL);
        encodedStrings = new String[3];
        decodedStrings = new String[3];
        // Initial capacity 13 for the per-thread cipher pool.
        cipherPool = new HashMap(13);
        // Decrypts the encoded string table with a DES key derived from the program key.
        try {
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Holds the 64-bit DES key material for the table, taken from key by a fixed XOR.
            final long codePoint = DescriptorDeserializer.key ^ (0x2F5CDECFD62A32DBL ^ 0x2F5CB6D6D101C878L);
            int pos = 0;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Bytes are taken big-endian: for a value 0x0102030405060708 the array becomes 01 02
            // 03 04 05 06 07 08. Each loop step shifts the wanted byte to the top and then down to
            // the bottom.
            keyBytes[pos] = (byte)(codePoint >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte)(codePoint << 8 * j >>> 56);
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
            }
            // DESKeySpec uses these eight bytes as the DES key.
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // The IV is eight zero bytes, so decryption depends only on the key and the
            // ciphertext.
            final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            int n = 0;
            final String bytes = "";
            final int length = bytes.length();
            // Each chunk is prefixed by its length; the first chunk is 16 characters long.
            int charIndex = 16;
            // Starts at -1 so the increment at the top of the loop gives 0 for the first chunk. On
            // later passes the increment steps over the length char that precedes each chunk.
            int start = -1;
            while (true) {
                ++start;
                final String s = bytes.substring(start, start + charIndex);
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
                final int index = n++;
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk's
                // chars become the ciphertext bytes unchanged.
                final String intern = decodeBytes(cipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
                DescriptorDeserializer.encodedStrings[index] = intern;
                start += charIndex;
                // Stops when the offset reaches the end of the data, so the last chunk needs no
                // length char after it.
                if (start >= length) {
                    break;
                }
                // The next chunk's length is the numeric value of the char at the current offset.
                charIndex = bytes.charAt(start);
                if (DescriptorDeserializer.assertionsOff) {
                    throw null;
                }
            }
            if (DescriptorDeserializer.assertionsOff) {
                throw null;
            }
        }
        catch (Throwable thrown) {
            // Any failure escapes the initializer unwrapped by rethrow, so class initialization
            // fails with ExceptionInInitializerError or with the Error itself.
            throw rethrow(thrown);
        }
    }
    
    // Decrypts one entry of the string table on first use, caching one cipher set per thread.
    private static String decryptString(final int encoded, final long param) {
        try {
            // The low 15 bits of param and a fixed constant are XORed out of encoded to give the
            // table index. An index outside 0 to 2 makes the array access throw.
            final int decrypted = encoded ^ (int)(param & 0x7FFF) ^ 30023;
            if (DescriptorDeserializer.decodedStrings[decrypted] == null) {
                Object[] entry;
                lookup: {
                    try {
                        // A boxed thread id is the pool key, so each thread builds its cipher
                        // objects once and reuses them for every entry it decrypts.
                        final Long threadId = Thread.currentThread().getId();
                        entry = (Object[])DescriptorDeserializer.cipherPool.get(threadId);
                        if (entry != null) {
                            break lookup;
                        }
                        final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
                        final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
                        entry = new Object[] { decipher, secretKeyFactory, ivParameterSpec };
                        DescriptorDeserializer.cipherPool.put(threadId, entry);
                    }
                    catch (Exception ex) {
                        // Failure to obtain the DES provider objects is wrapped with an empty
                        // message and the original cause.
                        throw new RuntimeException("", ex);
                    }
                    if (DescriptorDeserializer.assertionsOff) {
                        throw null;
                    }
                }
                final Cipher decipher = (Cipher)entry[0];
                final SecretKeyFactory secretKeyFactory = (SecretKeyFactory)entry[1];
                final IvParameterSpec ivParameterSpec = (IvParameterSpec)entry[2];
                final byte[] keyBytes = new byte[8];
                // The whole 64-bit param becomes the DES key, split big-endian exactly as in the
                // static initializer.
                keyBytes[0] = (byte)(param >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(param << 8 * i >>> 56);
                    if (DescriptorDeserializer.assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
                decipher.init(2, secretKey, ivParameterSpec);
                // Second pass: the stored first-pass text is turned back into bytes and decrypted
                // with the per-call key.
                final byte[] encrypted = DescriptorDeserializer.encodedStrings[decrypted].getBytes("ISO-8859-1");
                final String decodedString = decodeBytes(decipher.doFinal(encrypted));
                DescriptorDeserializer.decodedStrings[decrypted] = decodedString;
            }
            return DescriptorDeserializer.decodedStrings[decrypted];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Reads the block key through stringSite2 with an empty-string fallback, then resolves the
     * resulting text with Direction.byName.
     */
    private Direction readBlock(final JsonObject object) {
        return Direction.byName(JsonFields.getStringOr(object, stringSite2(-1125457239 ^ -1125480859,
                0x3B2B9839A4CC57B8L ^ 0x30054F6C2FD3E658L ^ (DescriptorDeserializer.key ^ (0xaf6a0f05cf915004L ^ 0xaf6a7cdd2c06a81fL))), ""));
    }
    
    /**
     * T is inferred as RuntimeException at each call, so checked Throwables pass through without
     * wrapping. The return type lets callers write throw rethrow(...) so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Uses slot 0. On first use it links a call site from bootstrapHandle0 with the type from
     * bootstrapType1. A LinkageError is stored instead, so every later call rethrows that same
     * error.
     */
    private static String stringSite0(final int encoded, final long param) {
        BootstrapLinkage linked = BootstrapLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = BootstrapLinkage.keep(0, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = BootstrapLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape; the arguments are primitives
            // and the result is cast to String, matching bootstrapType1.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, param);
        }
        catch (Throwable thrown) {
            throw BootstrapLinkage.pass(thrown);
        }
    }
    
    /**
     * Uses slot 1. A ReflectiveOperationException from the lookup is turned into the matching
     * LinkageError by failure and cached like any other linkage error.
     */
    private static MethodHandle bootstrapHandle0() {
        BootstrapLinkage linked = BootstrapLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = BootstrapLinkage.keep(1, MethodHandles.lookup().findStatic(DescriptorDeserializer.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = BootstrapLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Shape of bootstrapCallSite: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType0() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * Type every string call site is created with and invoked at.
     */
    private static MethodType bootstrapType1() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * Same linking as stringSite0 but cached in slot 2.
     */
    private static String stringSite1(final int encoded, final long param) {
        BootstrapLinkage linked = BootstrapLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = BootstrapLinkage.keep(2, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = BootstrapLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, param);
        }
        catch (Throwable thrown) {
            throw BootstrapLinkage.pass(thrown);
        }
    }
    
    /**
     * Uses slot 3 and looks up a static method with the shape of bootstrapStringConstant.
     */
    private static MethodHandle bootstrapHandle1() {
        BootstrapLinkage linked = BootstrapLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = BootstrapLinkage.keep(3, MethodHandles.lookup().findStatic(DescriptorDeserializer.class, "", bootstrapType2()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = BootstrapLinkage.keep(3, null, BootstrapLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = BootstrapLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Shape of bootstrapStringConstant: (Lookup, MutableCallSite, String, Object[]) returning
     * Object.
     */
    private static MethodType bootstrapType2() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    /**
     * Creates a MutableCallSite whose first target forwards to bootstrapStringConstant with
     * lookup, the site itself and name bound in front. The call's own arguments are packed into
     * the Object[] parameter.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            final MethodHandle callee = bootstrapHandle1();
            // Replaces the trailing Object[] parameter with as many separate parameters as the
            // site type has, two for (int, long).
            final MethodHandle collector = callee.asCollector(Object[].class, type.parameterCount());
            final Object[] collected = { lookup, callSite, name };
            // Binds lookup, callSite and name as the first three arguments, leaving only the
            // site's own parameters open.
            final MethodHandle target = MethodHandles.insertArguments(collector, 0, collected);
            // Boxes the int and long into Object parameters and casts the Object result to String,
            // so the handle matches the site type exactly.
            final MethodHandle result = MethodHandles.explicitCastArguments(target, type);
            callSite.setTarget(result);
        }
        catch (Exception ex) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), ex);
        }
        if (DescriptorDeserializer.assertionsOff) {
            throw null;
        }
        return callSite;
    }
    
    /**
     * Same linking as stringSite0 but cached in slot 4.
     */
    private static String stringSite2(final int encoded, final long param) {
        BootstrapLinkage linked = BootstrapLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = BootstrapLinkage.keep(4, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = BootstrapLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, param);
        }
        catch (Throwable thrown) {
            throw BootstrapLinkage.pass(thrown);
        }
    }
    
    // Caches each linked call site or handle, or the error raised while linking it.
    private static final class BootstrapLinkage
    {
        /**
         * Five slots: 0, 2 and 4 hold the three string call sites, 1 and 3 the two looked-up
         * handles.
         */
        static final AtomicReferenceArray<BootstrapLinkage> cells;
        final LinkageError error;
        final Object value;
        
        static {
            cells = new AtomicReferenceArray(5);
        }
        
        BootstrapLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps only the first result stored in a slot. When threads race, all of
         * them return that same stored linkage.
         */
        static BootstrapLinkage keep(final int slot, final Object value, final LinkageError error) {
            BootstrapLinkage.cells.compareAndSet(slot, null, new BootstrapLinkage(value, error));
            return (BootstrapLinkage)BootstrapLinkage.cells.get(slot);
        }
        
        /**
         * A stored error is thrown again on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with lookup, name and type, and accepts only a CallSite whose target
         * type equals the requested type. Errors pass through unchanged, and any other Throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrapHandle, final Object lookup, final Object identity, final Object type) {
            try {
                final Object site = bootstrapHandle.invokeWithArguments(new Object[] { lookup, identity, type });
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(type)) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * The bootstrap must take at least two parameters with a Lookup first. The result is
         * passed through an identity handle for the Class in arguments[2], which casts it to that
         * type.
         */
        static Object constant(final MethodHandle bootstrapHandle, final Object... arguments) {
            try {
                final MethodType type = bootstrapHandle.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrapHandle.invokeWithArguments(arguments));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * A LinkageError cause is returned as is. Otherwise the later checks override the earlier
         * ones, and the new error's cause is the exception's own cause when it has one, else the
         * exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used when a call-site invocation fails.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
