/*
 * Wraps an InputStream so that one garbage-collected without being closed can be reported along
 * with where it was opened. The constructor builds an origin message from three looked-up text
 * pieces, the resource location, the pack name and the current stack trace. finalize logs that
 * message through FallbackResourceManager's logger. The text pieces come through decodeSite0 to
 * decodeSite2, and each links a MutableCallSite on first use. The site's first call goes to
 * decodeString, which decrypts an entry of the table built in the static initializer and caches
 * it. The site's target is then replaced with a constant. CallSiteLinker stores each linked handle
 * or linkage failure in one slot of a shared atomic array, so linking happens at most once per
 * slot.
 */
package app.strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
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

class TrackedInputStream extends InputStream
{
    private final InputStream source;
    /**
     * Set only by close and read only by finalize.
     */
    private boolean closed;
    /**
     * Built eagerly in the constructor, so every wrapped stream pays for a stack trace whether or
     * not it is closed.
     */
    private final String origin;
    private static final long seed = Bootstrap3.create(0x80aabbb0a09c7566L ^ 0xb43a5551cf41aeefL, 0x3415dd5df007683cL ^ 0xde778bad6a4d33dL, MethodHandles.lookup().lookupClass()).scale(0x66709e2475814ea8L ^ 0x667026240d8da0b1L);
    /**
     * Output of the static initializer's decryption; decodeString decrypts these entries again
     * with a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache filled by decodeString; all slots start null.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to an Object[3] holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, so a thread reuses its own cipher objects.
     */
    private static final Map threadCiphers;
    
    public TrackedInputStream(final InputStream source, final ResourceLocation full, final String resourcePackName) {
        this.closed = false;
        // Each decodeSite key argument below is XORed with this value before use.
        final long serialVersionUID = TrackedInputStream.seed ^ (0x9e7948c3c8e080fcL ^ 0x9e79456dfacfdc61L);
        this.source = source;
        final ByteArrayOutputStream bythis = new ByteArrayOutputStream();
        // The creation stack is captured by printing a fresh Exception into the buffer; toString
        // uses the platform default charset.
        new Exception().printStackTrace(new PrintStream(bythis));
        // Message order: first piece, location, second piece, pack name, third piece, then the
        // stack text.
        this.origin = decodeSite0(2144867212 ^ 2144876594, 0xad701c90acf30dd2L ^ 0x8a99e3116bd4ee00L ^ serialVersionUID) + full + decodeSite1(1256105827 ^ 1256115989, 0x52d5980e1d241059L ^ 0x179239eb6bd5b041L ^ serialVersionUID) + resourcePackName + decodeSite2(-1651912501 ^ -1651927495, 0x28094c20969793d9L ^ 0x3c432443d7919d44L ^ serialVersionUID) + bythis.toString();
    }
    
    @Override
    public int read() throws IOException {
        // Only the single-byte read is overridden; InputStream's bulk read methods fall back to
        // calling this once per byte.
        return this.source.read();
    }
    
    @Override
    public void close() throws IOException {
        // closed is set only after source.close returns, so if closing throws, finalize still
        // treats the stream as unclosed.
        this.source.close();
        this.closed = true;
    }
    
    @Override
    protected void finalize() throws Throwable {
        final long serialVersionUID = TrackedInputStream.seed ^ (0x1348ecfbb8867c92L ^ 0x13488eeea1ff6fe5L);
        // The warning is suppressed whenever Flags.getFlags() returns a non-zero value, even for a
        // stream that was never closed.
        if (Flags.getFlags() == 0 && !this.closed) {
            FallbackResourceManager.getLogger().warn(this.origin);
        }
        super.finalize();
    }
    
    // decrypts the string table with a key derived from the seed
    static {
        try {
            threadCiphers = new HashMap(13);
            final long serialVersionUID = TrackedInputStream.seed ^ (0xacaee71d6bf73039L ^ 0xacae87de5e521592L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(serialVersionUID >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(serialVersionUID << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table holds at most three entries, which matches the three decodeSite methods.
            final String[] value = new String[3];
            int i = 0;
            final String s = "";
            final int length = s.length();
            int k1 = 40;
            int k2 = -1;
            while (true) {
                ++k2;
                // The first chunk is 40 chars long. Each later chunk is preceded by one char
                // giving its length: k2 lands on that length char, and the ++k2 at the top of the
                // loop steps past it. Example: the first pass reads [0, 40); if char 40 holds n,
                // the next pass reads [41, 41 + n).
                final String s2 = s.substring(k2, k2 + k1);
                value[i++] = bytesToString(cipher.doFinal(s2.getBytes("ISO-8859-1"))).intern();
                // The loop ends once the offset reaches the string length.
                if ((k2 += k1) >= length) {
                    break;
                }
                k1 = s.charAt(k2);
            }
            encodedStrings = value;
            // The cache stays empty here; entries are decrypted only when decodeString first asks
            // for them.
            decodedStrings = new String[3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Same decoder as FallbackResourceManager.bytesToString: one, two or three input bytes per
     * output char, with a truncated three-byte group dropped.
     */
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
            ++index;
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Runs on a site's first call only. It decodes the string and swaps the site's target for a
     * constant handle that ignores the (int, long) arguments, so later calls skip decryption. It
     * returns the decoded string to satisfy that first call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] parameters) {
        final String decoded = decodeString(((Integer)parameters[0]).intValue(), ((Long)parameters[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, decoded);
        final Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(target, 0, types));
        return decoded;
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // The initial target gathers the call's arguments into an Object[]. It binds lookup,
            // site and name in front, then adapts the Object result to the site's declared type
            // with explicitCastArguments.
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name }), type));
        }
        catch (Exception e) {
            // Any linking failure is wrapped in an exception whose message carries the site name
            // and type.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }
    
    // decrypts and caches the string for a call site, using per-thread cipher objects
    private static String decodeString(final int id, final long key) {
        try {
            // id and the low bits of key are mixed with a constant to pick a table slot; a result
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            final int index = id ^ (int)(key & (0xb956a89a425dcf3L ^ 0xb956a89a425a30cL)) ^ (1284229103 ^ 1284219656);
            if (TrackedInputStream.decodedStrings[index] == null) {
                Object[] variable;
                try {
                    // The thread id is boxed to a Long so it can serve as the map key.
                    final Long threadId = Thread.currentThread().getId();
                    variable = (Object[])TrackedInputStream.threadCiphers.get(threadId);
                    if (variable == null) {
                        variable = new Object[3];
                        variable[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        variable[1] = SecretKeyFactory.getInstance("DES");
                        variable[2] = new IvParameterSpec(new byte[8]);
                        TrackedInputStream.threadCiphers.put(threadId, variable);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Key bytes come from the passed key in big-endian order, using the same shifting
                // as the static initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte)(key << j * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)variable[1]).generateSecret(keySpec);
                ((Cipher)variable[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)variable[2]);
                final byte[] final1 = TrackedInputStream.encodedStrings[index].getBytes("ISO-8859-1");
                TrackedInputStream.decodedStrings[index] = bytesToString(((Cipher)variable[0]).doFinal(final1));
            }
            // On a hit, the cached string is returned without touching any cipher.
            return TrackedInputStream.decodedStrings[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Lets checked throwables leave decodeString unchanged, through an unchecked generic cast.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Uses slot 0. The first call links the site, and a LinkageError is stored in the slot so
     * every later call rethrows the same error. invokeExact requires the exact (int, long) to
     * String shape that decodeSiteType describes.
     */
    private static String decodeSite0(final int id, final long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Slot 1 caches the bootstrap method handle found by findStatic. Reflective failures are
     * turned into linkage errors by failure and stored as well.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TrackedInputStream.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches bootstrap: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * Shape shared by all three decodeSite call sites.
     */
    private static MethodType decodeSiteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same scheme as decodeSite0, using slot 2.
     */
    private static String decodeSite1(final int id, final long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Same scheme as decodeSite0, using slot 3.
     */
    private static String decodeSite2(final int id, final long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
    
    /**
     * Slot 4 caches the handle for the constant bootstrap step, with the same failure handling as
     * bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, MethodHandles.lookup().findStatic(TrackedInputStream.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(4, null, CallSiteLinker.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType constantBootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Holds either a linked value or the LinkageError from trying to link it; get hands back one
     * or rethrows the other.
     */
    private static final class CallSiteLinker
    {
        static final AtomicReferenceArray<TrackedInputStream.CallSiteLinker> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only to an empty slot, so when threads race, the first holder
         * stored wins and every caller gets that same holder back.
         */
        static TrackedInputStream.CallSiteLinker keep(final int n, final Object o, final LinkageError linkageError) {
            TrackedInputStream.CallSiteLinker.cells.compareAndSet(n, null, new TrackedInputStream.CallSiteLinker(o, linkageError));
            return TrackedInputStream.CallSiteLinker.cells.get(n);
        }
        
        /**
         * A stored error is rethrown on each call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with args (lookup, name, type) and accepts the result only if
         * it is a CallSite whose target type equals args[2]. Errors pass through unchanged; any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object callSite = methodHandle.invokeWithArguments(args);
                if (callSite instanceof CallSite) {
                    if (((CallSite)callSite).getTarget().type().equals(args[2])) {
                        return callSite;
                    }
                    throw new WrongMethodTypeException();
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }
        
        /**
         * Accepts only handles with at least two parameters whose first is a Lookup. It invokes
         * the handle and passes the result through an identity handle of the class in args[2],
         * which checks its type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }
        
        /**
         * Turns a reflective exception into the matching linkage error while keeping the cause.
         * Example: a NoSuchMethodException becomes a NoSuchMethodError with the same message. An
         * existing LinkageError cause is returned as is.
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
            error.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return error;
        }
        
        /**
         * Unchecked generic cast that rethrows t unchanged from decodeSite catch blocks.
         */
        static <X extends Throwable> RuntimeException pass(final Throwable t) throws X {
            throw (X)t;
        }
        
        static {
            // Five slots: 0, 2 and 3 hold the three decodeSite call sites, and 1 and 4 hold the
            // two bootstrap method handles.
            cells = new AtomicReferenceArray<TrackedInputStream.CallSiteLinker>(5);
        }
    }
}
