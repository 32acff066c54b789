/*
 * A server command that sets the world spawn point, either to the position given by getOwner on
 * the player required from the sender when no arguments are given, or to three parsed coordinates,
 * then broadcasts a HeaderPacket carrying that position and logs feedback with its x, y and z. Its
 * name, description, usage error and feedback texts are stored encrypted: the static initializer
 * derives a DES key from seed and decrypts the blobs into encryptedStrings. Each siteString
 * accessor links a MutableCallSite once; its first call decrypts one entry through
 * decryptString47, and later calls return the cached constant. CallSiteLinkage keeps every linked
 * handle, site or linkage error in a six-slot atomic array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor20 extends BaseCommand
{
    /**
     * Second-layer ciphertexts produced by the static initializer; an entry is read back as
     * ISO-8859-1 bytes, so each char must stay within 0 to 255.
     */
    private static final String[] encryptedStrings;
    /**
     * Keyed by thread id, because a Cipher keeps state between init and doFinal and cannot be
     * shared by threads decrypting at once; each value holds a Cipher, a SecretKeyFactory and a
     * zero IV, in that order.
     */
    private static final Map<Long, Object[]> cipherByThread;
    /**
     * Decrypted results by index, the same length as encryptedStrings; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decryptedCache6;
    /**
     * Every key in this class is this value XORed with a constant, so it must be assigned before
     * anything else in the static initializer.
     */
    private static final long seed;
    // guard flag: when set, every guarded path throws a NullPointerException
    public static boolean assertionsDisabled = false;
    
    private static String decryptString47(final int n, final long n2) {
        try {
            // The index mixes n with the low 15 bits of n2, e.g. n = 21194 with those bits all
            // zero gives index 0; any result outside 0 to 3 throws an index exception, which is
            // rethrown unchanged.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 21194;
            if (StringDecryptor20.decryptedCache6[n3] == null) {
                Object[] array;
                // one cipher set per thread, created on first use
                lookup: {
                    try {
                        final long id = Thread.currentThread().getId();
                        array = StringDecryptor20.cipherByThread.get(id);
                        if (array != null) {
                            break lookup;
                        }
                        StringDecryptor20.cipherByThread.put(id, array = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) });
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (StringDecryptor20.assertionsDisabled) {
                        throw null;
                    }
                }
                // The key is n2 split big-endian: byte i is (n2 << 8i) >>> 56, so n2 =
                // 0x0102030405060708 yields key bytes 01 02 03 04 05 06 07 08.
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte)(n2 << i * 8 >>> 56);
                    if (StringDecryptor20.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(array2);
                final Cipher cipher = (Cipher)array[0];
                // Mode 2 is Cipher.DECRYPT_MODE; init runs on every uncached call because the key
                // differs per call while the cipher object is reused.
                cipher.init(2, ((SecretKeyFactory)array[1]).generateSecret(keySpec), (IvParameterSpec)array[2]);
                // ISO-8859-1 maps each char below 256 to exactly one byte, so the stored chars
                // turn back into the original ciphertext bytes.
                StringDecryptor20.decryptedCache6[n3] = decodeModifiedUtf(cipher.doFinal(StringDecryptor20.encryptedStrings[n3].getBytes("ISO-8859-1")));
            }
            return StringDecryptor20.decryptedCache6[n3];
        }
        catch (Throwable t) {
            // The checked or unchecked throwable escapes as it is, without wrapping.
            throw rethrow(t);
        }
    }
    
    @Override
    public List collect(final CommandSender commandSender, final String[] array, final BlockPos blockPos) {
        // No suggestions for zero arguments or more than three; one to three arguments are
        // completed as coordinates starting at index 0.
        if (array.length <= 0 || array.length > 3) {
            return null;
        }
        if (StringDecryptor20.assertionsDisabled) {
            throw null;
        }
        final List list = suggestCoordinates(array, 0, blockPos);
        if (StringDecryptor20.assertionsDisabled) {
            throw null;
        }
        return list;
    }
    
    @Override
    public String describe(final CommandSender commandSender) {
        // The int and the XORed long together select and unlock one stored string.
        return siteString0(27874, 0x6DE36F55E2E99C68L ^ (StringDecryptor20.seed ^ 0x3E68CDE9099EL));
    }
    
    @Override
    public void execute(final CommandSender commandSender, final String[] array) throws CommandException {
        // One key serves both strings used by execute.
        final long key = StringDecryptor20.seed ^ 0x29BE52F40569L;
        if (StringDecryptor20.assertionsDisabled) {
            throw null;
        }
        BlockPos blockPos;
        if (array.length == 0) {
            blockPos = requirePlayer(commandSender).getOwner();
        }
        else {
            // One, two, or more than three arguments fail with the usage text, as does a sender
            // whose getRules returns null, which also protects the setSpawnPoint call below.
            if (array.length != 3 || commandSender.getRules() == null) {
                throw new CommandFailure(siteString1(32202, 0x51AA3C7F152E01B6L ^ key), new Object[0]);
            }
            blockPos = parsePosition(commandSender, array, 0, true);
        }
        // The spawn is stored first, then all players get the packet, and feedback is logged last
        // with the three coordinates.
        commandSender.getRules().setSpawnPoint(blockPos);
        Server.getInstance().getPlayerList().sendToAll(new HeaderPacket(blockPos));
        logFeedback(commandSender, this, siteString2(19796, 0x4DFE4CE6DDCDB12AL ^ key), new Object[] { blockPos.getX(), blockPos.getY(), blockPos.getZ() });
    }
    
    @Override
    public int getPermissionLevel() {
        return 2;
    }
    
    /**
     * Decodes a modified-UTF-8 style byte sequence into chars. A byte below 192 becomes one char
     * as it is, a lead byte 192 to 223 takes one continuation byte, and a lead of 224 or more
     * takes two, but only if two bytes remain after it, otherwise it is dropped. Example: C3 A9
     * gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeModifiedUtf(final byte[] array) {
        int length = 0;
        // Each char consumes at least one byte, so the byte count bounds the char count; length
        // tracks how many are filled.
        final char[] array2 = new char[array.length];
        for (int i = 0; i < array.length; ++i) {
            final int n = 0xFF & array[i];
            if (n < 192) {
                array2[length++] = (char)n;
            }
            else if (n < 224) {
                array2[length++] = (char)((char)(n & 0x1F) << 6 | (char)(array[++i] & 0x3F));
            }
            else if (i < array.length - 2) {
                array2[length++] = (char)((char)(n & 0xF) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
            if (StringDecryptor20.assertionsDisabled) {
                throw null;
            }
        }
        return new String(array2, 0, length);
    }
    
    static {
        // The seed comes from Bootstrap3, bound to this class through its lookup.
        seed = Bootstrap3.create(0x58dafe7d0a8a130L ^ 0x74f70de7255c3e2dL, 0x598bbea9ceea7131L ^ 0x112f42b27c38a63bL, MethodHandles.lookup().lookupClass()).scale(0x9d7e0c49f618bc25L ^ 0x9d7ea9182876a251L);
        try {
            cipherByThread = new HashMap<Long, Object[]>(13);
            // Outer key for the blobs below, split into bytes the same way decryptString47 splits
            // its key.
            final long key = seed ^ 0x72690343F725L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // Decrypt mode with an all-zero IV, matching the per-thread cipher sets.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Four slots, matching decryptedCache6; a fifth chunk would overflow the array.
            final String[] strings = new String[4];
            int count = 0;
            // each blob is a run of encrypted chunks; every chunk after the first is preceded by its length as a char
            for (final String blob : new String[] { "", "" }) {
                final int length = blob.length();
                // The first chunk is 56 chars; after it, offset points at a length char. Trace:
                // offset goes from -1 to 0, chunk [0, 56) is read, offset becomes 56, charAt(56)
                // gives the next length, and the next chunk starts at 57.
                int chunkLength = 56;
                int offset = -1;
                while (true) {
                    ++offset;
                    final String chunk = blob.substring(offset, offset + chunkLength);
                    // Decrypted chunks are interned, so equal texts share one instance.
                    strings[count++] = decodeModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    offset += chunkLength;
                    if (offset >= length) {
                        break;
                    }
                    chunkLength = blob.charAt(offset);
                }
            }
            encryptedStrings = strings;
            decryptedCache6 = new String[4];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public String getName() {
        return siteString3(22332, 0x6C0116C130CB62E8L ^ (StringDecryptor20.seed ^ 0x17C4C567CCC2L));
    }
    
    private static Exception passThrough(final Exception ex) {
        return ex;
    }
    
    /**
     * T is inferred as an unchecked type at each call site, so any throwable leaves without a
     * throws clause; the return type lets callers write throw rethrow(t) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Uses slot 4. A LinkageError during linking is stored too, so every later call rethrows that
     * same error instead of retrying. invokeExact needs the target type to be exactly (int,
     * long)String, which site checks when linking.
     */
    private static String siteString3(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Builds the call site whose first target collects the int and long into an Object[], binds
     * lookup, the site itself and the name in front, and casts the result to the site type; a call
     * through it reaches bootstrapConstant.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = bootstrapConstantHandle();
            methodHandle = methodHandle.asCollector(Object[].class, methodType.parameterCount());
            methodHandle = MethodHandles.insertArguments(methodHandle, 0, new Object[] { lookup, mutableCallSite, s });
            // explicitCastArguments boxes the int and long into the collected array and casts the
            // Object result back to String, so the site keeps its declared type.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            mutableCallSite.setTarget(methodHandle);
        }
        catch (Exception ex) {
            throw new RuntimeException("" + "" + s + "" + methodType.toString(), ex);
        }
        if (StringDecryptor20.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    private static MethodType bootstrapConstantType() {
        // Signature of bootstrapConstant: lookup, the site to rebind, the name, then the collected
        // arguments.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    private static MethodType stringSiteType() {
        // The exact type every siteString accessor invokes with; changing it breaks invokeExact at
        // each of them.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
    
    /**
     * Runs on the first call through a site: it unboxes the collected int and long, decrypts once,
     * and returns the text for that call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString47 = decryptString47((int)array[0], (long)array[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString47);
        // later calls get the decrypted string directly
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class<?>[] { Integer.TYPE, Long.TYPE }));
        return decryptString47;
    }
    
    /**
     * Uses slot 3; linking follows the same steps as siteString3.
     */
    private static String siteString2(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Slot 5 caches the handle to the per-call decrypt step. A reflective failure is turned into
     * the matching LinkageError and stored, so lookup is tried only once.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(StringDecryptor20.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodType bootstrapCallSiteType() {
        // Bootstrap shape: lookup, name and requested type in, call site out.
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    /**
     * Uses slot 0; same linking steps as siteString3.
     */
    private static String siteString0(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Uses slot 2; same linking steps as siteString3.
     */
    private static String siteString1(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Slot 1 caches the handle to bootstrapCallSite, shared by all four string accessors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor20.class, "", bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * A once-set cell holding either a linked value or the LinkageError that linking raised.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet from null means the first record stored wins; a thread that loses the race
         * gets the winner's record back.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * A stored error is thrown again on every access rather than returning null.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with lookup, name and type, and accepts only a CallSite whose
         * target type equals the requested type at array[2]; Errors pass through as they are, and
         * other throwables become a BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle must take a Lookup first and at least two parameters; its result is
                // converted to the class given at array[2].
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError. Later checks override earlier
         * ones, so the default IncompatibleClassChangeError is replaced for access, method and
         * field failures. The cause is the exception's own cause when it has one, otherwise the
         * exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            // Six slots: string sites use 0, 2, 3 and 4, the bootstrap handle 1, and the decrypt
            // handle 5.
            cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        }
    }
}
