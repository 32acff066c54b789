/*
 * Keeps four strings in a doubly encrypted table and hands them out one at a time, then uses some
 * of them as method names for reflective calls on System and Base64. The static initializer turns
 * the class key into a DES key, decrypts length-prefixed chunks into encryptedStrings, and fills
 * the class and lookup fields. Each name helper links a MutableCallSite through bootstrap once,
 * stores it in a CallSiteLinkage cell, and calls it with an (int, long) pair. The first call runs
 * bootstrapConstant, which decrypts through decryptString and rebinds the site to a constant, so
 * later calls on that site do no decryption.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class StringCrypto
{
    /**
     * Receiver class for getEncoder's getDeclaredMethod lookup.
     */
    private static final Class base64Class;
    /**
     * Set by the static initializer and used as the receiver in getEncoder.
     */
    private static Base64 base64;
    private static System system;
    /**
     * One slot per entry of encryptedStrings, filled the first time decryptString resolves that
     * index.
     */
    private static final String[] decryptCache;
    /**
     * Used by invokeVoidStatic to find a static method on System.
     */
    private static final MethodHandles.Lookup lookup;
    /**
     * 64-bit value from deriveKey on the object Bootstrap3.forClass returns for this class; each
     * method XORs it with its own constant to get a per-method seed.
     */
    private static final long key = Bootstrap3.forClass(0x61B9DB1CE33C3D47L ^ 0x8FCE034E46A7DD2BL, 0xF7782F716B2BE0A8L ^ 0x2962A5C7EAB97C8BL, MethodHandles.lookup().lookupClass()).deriveKey(0x101CA2F3115A6EFEL ^ 0x101C7893DF80435EL);
    private static final Class systemClass;
    /**
     * Never assigned in this class, so it stays false and every guard that tests it is skipped.
     */
    private static boolean assertionsOff;
    private static final Class intClass;
    /**
     * First-stage plaintexts from the static initializer; each is still ciphertext that
     * decryptString decrypts with a key taken from the call site's long argument.
     */
    private static final String[] encryptedStrings;
    private static final Class stringClass;
    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map callCache = new HashMap<>(13);
    
    static {
        try {
            // The initializer's own DES key material: the class key XORed with a fixed mask.
            final long l = StringCrypto.key ^ (0x3F8FE3B0DAB9A3DCL ^ 0x3F8FF71E6C42B8BBL);
            final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            final byte[] bytes = new byte[8];
            // The long is spread big-endian, so 0x0102030405060708 gives the bytes 01 through 08.
            bytes[0] = (byte)(int)(l >>> 56);
            for (int i = 1; i < 8; i += 1) {
                // Shifting left by i*8 brings byte i to the top and >>> 56 brings it back down; i
                // = 1 takes bits 55 to 48.
                bytes[i] = (byte)(int)(l << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            // CBC with an all-zero IV; the stream is only ever decrypted with this same IV.
            c.init(mode, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // Four slots, the same size as decryptCache, so every index decryptString accepts has
            // an entry here.
            final String[] array = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // Chunks in the first block are 16 chars long; the second block starts with length 32.
            int chunkLength = 16;
            // Starts at -1 because the loop adds one before each substring, which also skips the
            // length char stored between chunks.
            int offset = -1;
            // Decrypts length-prefixed chunks of two packed string blocks
            outer:
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // -1 sends results to the default branch (first block); 0 is set once the second
                // block begins.
                int stage = -1;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext
                    // survives being held in a String.
                    final String value = bytesToString(c.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            array[count++] = value;
                            // A char after the chunk gives the next chunk's length; breaking out
                            // of the switch reaches the offset++ below, which skips that char.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // The second block is exhausted, so the decrypted table and the rest
                            // of the static state are published here.
                            encryptedStrings = array;
                            decryptCache = new String[4];
                            if (assertionsOff) {
                                throw null;
                            }
                            lookup = MethodHandles.lookup();
                            intClass = int.class;
                            systemClass = System.class;
                            stringClass = String.class;
                            base64Class = Base64.class;
                            try {
                                StringCrypto.system = (System) systemClass.newInstance();
                                StringCrypto.base64 = (Base64) base64Class.newInstance();
                            }
                            catch (InstantiationException | IllegalAccessException ex) {
                                // Whether or not the instances can be created, the loop ends and
                                // the initializer completes.
                                break outer;
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            // First block: store the value, then read the next length char if more
                            // data remains.
                            array[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // First block finished; switch to the second block, reset the offset
                            // and use chunk length 32, then fall through to read its first chunk
                            // with stage 0.
                            data = "";
                            dataLength = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!assertionsOff);
                throw null;
            }
        }
        catch (Throwable cause) {
            // Passes checked exceptions out of the initializer unchanged.
            throw rethrow(cause);
        }
    }
    
    /**
     * Produces a call site of the requested type whose first target is bootstrapConstant with
     * caller, site and name already bound; a call with (id, seed) becomes
     * bootstrapConstant(caller, site, name, new Object[]{id, seed}).
     */
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the call's arguments into the trailing Object[] parameter.
            final MethodHandle bootstrapHandle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] value = new Object[3];
            value[0] = caller;
            value[1] = site;
            value[2] = name;
            // explicitCastArguments boxes the int and long and casts the Object result to String,
            // so the target matches the site's type exactly.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle, 0, value), type));
        }
        catch (Exception cause) {
            // The message carries the site name and type for diagnosis.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), cause);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }
    
    // Decodes UTF-8 style encoded bytes (one to three bytes per char)
    private static String bytesToString(final byte[] bytes) {
        int n2 = 0;
        final int length;
        // The byte count is the largest number of chars the input can produce; n2 counts the chars
        // actually written.
        final char[] array = new char[length = bytes.length];
        int n = 0;
        while (n < length) {
            final int n4;
            // Lead bytes below 0xC0 are copied as one char each, so 0x80 to 0xBF also pass through
            // unchanged.
            if ((n4 = 0xFF & bytes[n]) < 192) {
                array[n2++] = (char)n4;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (n4 < 224) {
                final char high = (char)((char)(n4 & 0x1F) << 6);
                n++;
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                final char combined = (char)(high | (char)(bytes[n] & 0x3F));
                array[n2++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (n < length - 2) {
                final char high = (char)((char)(n4 & 0x0F) << 12);
                n++;
                final char middle = (char)(high | (char)(bytes[n] & 0x3F) << 6);
                n++;
                // For example, 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                final char combined = (char)(middle | (char)(bytes[n] & 0x3F));
                array[n2++] = combined;
            }
            n++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(array, 0, n2);
    }
    
    /**
     * Calls a one-String method on System whose name comes from systemStringMethodName, with s as
     * its argument; any reflective failure yields null.
     */
    public static String invokeSystemString(final String s) {
        final long n = StringCrypto.key ^ (0x32A21068EC0BBC2EL ^ 0x32A27FDA2A438556L);
        try {
            final Class clazz = StringCrypto.systemClass;
            // The seed depends on the class key through n, so the name site gets the right DES key
            // only when key has its expected value.
            final String methodName = systemStringMethodName(218389169 ^ 218380693, 0x70775E974E6C4528L ^ 0x28E425069BEBD486L ^ n);
            final Class[] parameterTypes = new Class[1];
            parameterTypes[0] = StringCrypto.stringClass;
            final Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            final System target = StringCrypto.system;
            final Object[] args = new Object[1];
            args[0] = s;
            return (String)declaredMethod.invoke(target, args);
        }
        catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
            return null;
        }
    }
    
    // Decrypts the string at the index derived from id and key, caching the result
    private static String decryptString(final int n, final long n2) {
        try {
            // Derives the table index from n and the low bits of n2; a result outside 0 to 3
            // throws an index exception, which rethrow passes on.
            final int n3 = n ^ (int)(n2 & (0xC2320150134C375EL ^ 0xC2320150134C48A1L)) ^ (2118733627 ^ 2118739389);
            // Only the first call for an index decrypts; later calls return the cached string.
            if (StringCrypto.decryptCache[n3] == null) {
                Object[] value;
                cached: {
                    try {
                        // Each thread gets its own Cipher because an initialized Cipher keeps
                        // state between init and doFinal.
                        final Long threadId = Thread.currentThread().getId();
                        value = (Object[])StringCrypto.callCache.get(threadId);
                        if (value != null) {
                            break cached;
                        }
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        StringCrypto.callCache.put(threadId, value);
                    }
                    catch (Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The same big-endian byte spreading as the static initializer, applied to n2, so
                // the call site's long argument is the DES key.
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(int)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte)(int)(n2 << i * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(array2);
                final SecretKey secretKey = ((SecretKeyFactory)value[1]).generateSecret(spec);
                ((Cipher)value[0]).init(2, secretKey, (IvParameterSpec)value[2]);
                final byte[] bytes = StringCrypto.encryptedStrings[n3].getBytes("ISO-8859-1");
                StringCrypto.decryptCache[n3] = bytesToString(((Cipher)value[0]).doFinal(bytes));
            }
            return StringCrypto.decryptCache[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Works like invokeSystemString but takes its method name from cell 3 and its own seed.
     */
    public static String invokeSystemGetter(final String s) {
        final long n = StringCrypto.key ^ (0xC6BA6712BC3C9237L ^ 0xC6BA6CA35DD7088FL);
        try {
            final Class clazz = StringCrypto.systemClass;
            final String methodName = systemGetterMethodName(-1305255928 ^ -1305261248, 0xB9D926E48391E982L ^ 0xBF882529B3639382L ^ n);
            final Class[] parameterTypes = new Class[1];
            parameterTypes[0] = StringCrypto.stringClass;
            final Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            final System target = StringCrypto.system;
            final Object[] args = new Object[1];
            args[0] = s;
            return (String)declaredMethod.invoke(target, args);
        }
        catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
            return null;
        }
    }
    
    /**
     * Finds a static void method taking an int on System, with the name from voidStaticMethodName,
     * and calls it with 0; any Throwable is swallowed.
     */
    public static void invokeVoidStatic() {
        final long n = StringCrypto.key ^ (0x7DC66C0423FC3EC2L ^ 0x7DC66C636BBF52B5L);
        try {
            StringCrypto.lookup.findStatic(StringCrypto.systemClass, voidStaticMethodName(1551215090 ^ 1551228897, 0x5B947556EC56BDD9L ^ 0x51FAEC2510FF6C4CL ^ n), MethodType.methodType(void.class, StringCrypto.intClass)).invoke(0);
        }
        catch (Throwable t) {
            return;
        }
        if (assertionsOff) {
            throw null;
        }
    }
    
    /**
     * Runs only on a site's first call; after setTarget the site returns name2 straight away and
     * ignores its int and long arguments.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] args) {
        final String name2 = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, name2);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(target, 0, dropped));
        return name2;
    }
    
    /**
     * Calls a no-argument method on Base64, named by encoderMethodName, with base64 as the
     * receiver; a reflective failure yields null.
     */
    public static Base64.Encoder getEncoder() {
        final long n = StringCrypto.key ^ (0x4C289ED473B8B58FL ^ 0x4C28C58BC476BE63L);
        try {
            return (Base64.Encoder)StringCrypto.base64Class.getDeclaredMethod(encoderMethodName(-1462222002 ^ -1462227649, 0xCD3BFC09D046505L ^ 0x3401C40FAA124B6BL ^ n), new Class[0]).invoke(StringCrypto.base64, new Object[0]);
        }
        catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
            return null;
        }
    }
    
    /**
     * T is inferred as RuntimeException at call sites, so a checked exception escapes undeclared;
     * the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Cell 0 holds the handle for bootstrapConstant; a failed lookup is stored as a LinkageError
     * and thrown again on every later call.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringCrypto.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Must match bootstrapConstant's parameter list for findStatic to succeed.
     */
    private static MethodType bootstrapConstantType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Cell 1 holds this helper's site; invokeExact needs exactly (int, long) to String, which
     * nameSiteType fixes and CallSiteLinkage.site checks.
     */
    private static String systemStringMethodName(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Cell 2 holds the bootstrap handle shared by all four name helpers.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StringCrypto.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Must match bootstrap's parameter list.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * The shape of every name site: an int id and a long seed in, the decrypted string out.
     */
    private static MethodType nameSiteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same linking as systemStringMethodName, using cell 3.
     */
    private static String systemGetterMethodName(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same linking, using cell 4.
     */
    private static String voidStaticMethodName(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Same linking, using cell 5.
     */
    private static String encoderMethodName(final int id, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameSiteType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Stores one link result per index, either a value or the LinkageError to throw, so each link
     * is tried at most once per index that sticks.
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
         * compareAndSet lets the first writer win a race; every caller then gets the stored entry,
         * and a losing thread's own entry is discarded.
         */
        static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(index);
        }
        
        /**
         * Throwing the stored error on every call makes a failed link fail the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]; Errors pass through and anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object invokeWithArguments = bootstrap.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Requires a Lookup as the first of at least two parameters, then passes the bootstrap
         * result through identity of the class in array[2], which casts it to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... array) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(bootstrap.invokeWithArguments(array));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Converts a reflective exception into the matching LinkageError, for example
         * NoSuchMethodException into NoSuchMethodError with the same message; a cause that is
         * already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError detailMessage = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                detailMessage = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                detailMessage = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                detailMessage = new NoSuchFieldError(ex.getMessage());
            }
            detailMessage.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return detailMessage;
        }
        
        /**
         * Same unchecked rethrow as the outer class's rethrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // Six cells, for indices 0 to 5 as used by the outer class.
            cells = new AtomicReferenceArray<>(6);
        }
    }
}
