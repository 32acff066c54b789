/*
 * Handles a server's replies to a status ping, and keeps the text it logs or shows in encrypted
 * form. A status response in mode 0 copies the online-player count into serverPingData.owner,
 * sends a LongPacket stamped with the current time and sets receivedResponse; a Node is logged
 * only while that flag is still false, and a LongValuePacket ends the connection with a message.
 * Each piece of message text comes from a decryptSite method, which links a call site once,
 * decrypts the string on first use and afterwards returns the cached text. The seed, the string
 * tables and the per-thread ciphers are static state that is set up when the class loads.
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

class ConnectionHandler2 implements PacketVisitor2
{
    /**
     * Cache indexed like encodedStrings; a slot stays null until decryptString first fills it.
     */
    private static final String[] decodedStrings;
    public static boolean assertionsDisabled;
    private boolean receivedResponse;
    /**
     * Maps a thread id to an array of cipher, key factory and IV, so each thread reuses its own
     * Cipher instance.
     */
    private static final Map threadCiphers;
    final NetworkManager networkManager;
    final ConnectionManager2 connectionManager;
    private static final String[] encodedStrings;
    /**
     * Computed once at class load; every per-method key in the class is this seed XORed with
     * constants.
     */
    private static final long seed = Bootstrap3.create(0x0BEB398EF84B4326L ^ 0x5F5D3CA35B0DF2F5L,
            0xD23FE93CECA14F16L ^ 0x7A80818B83A53CFCL, MethodHandles.lookup().lookupClass())
            .derive(0x5A2BB31961F53C5FL ^ 0x5A2B93EC70F09DEDL);
    final String address;
    final SessionRecord serverPingData;
    
    /**
     * Returns the exception unchanged, so callers can write throw passThrough(ex).
     */
    static PayloadException passThrough(final PayloadException ex) {
        return ex;
    }
    
    ConnectionHandler2(final ConnectionManager2 connectionManager, final SessionRecord serverPingData, final NetworkManager networkManager, final String address) {
        super();
        this.connectionManager = connectionManager;
        this.serverPingData = serverPingData;
        this.networkManager = networkManager;
        this.address = address;
        this.receivedResponse = false;
    }

    private static String decryptString(final int id, final long key) {
        try {
            // The slot comes from id mixed with the low bits of key, so the same id and key pair
            // always maps to the same slot.
            final int index = id ^ (int)(key & (0x3B6671336E56BF82L ^ 0x3B6671336E56C07DL)) ^ 0x17F1;
            // Decryption runs only on the first request for a slot; later calls return the cached
            // string.
            if (ConnectionHandler2.decodedStrings[index] == null) {
                Object[] ciphers;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[])ConnectionHandler2.threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
                        ConnectionHandler2.threadCiphers.put(threadId, ciphers);
                    }
                }
                catch (Exception cause) {
                    throw new RuntimeException("", cause);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    // Key bytes are taken big-endian: byte i holds bits 63-8i down to 56-8i, so a
                    // key of 0x0102030405060708 gives the bytes 01 through 08.
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(keySpec);
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored chars come back as
                // the raw cipher bytes.
                final byte[] bytes = ConnectionHandler2.encodedStrings[index].getBytes("ISO-8859-1");
                ConnectionHandler2.decodedStrings[index] = bytesToString(((Cipher)ciphers[0]).doFinal(bytes));
            }
            return ConnectionHandler2.decodedStrings[index];
        }
        catch (Throwable undeclared) {
            // Any throwable, checked or not, escapes unchanged through rethrow.
            throw rethrow(undeclared);
        }
    }
    
    @Override
    public void visit(final Node node) {
        final long key = ConnectionHandler2.seed ^ 0x986FE5C1C47C445DL ^ 0x986FC8D51CB3395BL;
        try {
            // Once a status response has been handled, later events of this kind are not logged.
            if (this.receivedResponse) {
                return;
            }
            ConnectionManager2.getLog().error(decryptSite0(289, 0x264ADD4051D1E0FFL ^ 0x56C0DB2964E6A1D6L ^ key) + this.address + decryptSite1(31066, 0x5CD2A6F76BDC092AL ^ 0x471A586700F4B079L ^ key) + node.getKind());
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    @Override
    public void visit(final JsonPacket jsonPacket) {
        final long key = ConnectionHandler2.seed ^ 0xFDE5E19F026F9701L ^ 0xFDE5C8244D9FA24AL;
        // Any mode other than 0 returns before the ping is sent, so receivedResponse stays false.
        final int mode = Flags.mode();
        final ServerStatus settings = jsonPacket.getSettings();
        try {
            if (mode != 0) {
                return;
            }
            // Without player data, owner keeps whatever it held before.
            if (settings.getPlayers() != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.serverPingData.owner = String.valueOf(settings.getPlayers().getOnline());
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        // The time ping is sent and the flag is set only after the status has been read.
        this.networkManager.send(new LongPacket(GameClient.getSystemTime()));
        this.receivedResponse = true;
    }
    
    @Override
    public void visit(final LongValuePacket longValuePacket) {
        final long key = ConnectionHandler2.seed ^ 0x75EC1CAE5D9B0264L ^ 0x75EC2DD9FF585D87L;
        // The connection is always closed here, with a message built from decrypted text.
        this.networkManager.disconnect(new TextMessage(decryptSite2(18273, 0x9B0530A88AC9F4E1L ^ 0xA983964E6470D16EL ^ key)));
    }
    
    /**
     * On its first call this decrypts the string and then rebinds the call site to a constant that
     * ignores its int and long arguments, so later calls skip decryption entirely.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decoded = decryptString((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decoded), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decoded;
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The starting target collects the call's arguments into an Object[] and passes them
            // to constantHandle after lookup, site and name; explicitCastArguments adapts the
            // Object result to the String the site's type needs.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, (Object)mutableCallSite, s }), methodType));
        }
        catch (Exception e) {
            throw new RuntimeException("" + "" + s + "" + methodType.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                // Lookup failures are turned into a LinkageError and cached in the cell too, so
                // every later call rethrows the same error.
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(ConnectionHandler2.class, "", constantMethodType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType constantMethodType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }
    
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // Same caching scheme as constantHandle, using cell 1 and the bootstrap signature.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConnectionHandler2.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapMethodType() {
        return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType decryptMethodType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    private static String decryptSite0(final int p0, final long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long) returning String,
            // which decryptMethodType supplies.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    private static String decryptSite1(final int p0, final long p1) {
        // Same as decryptSite0, but with its own cell, so each call site is linked and cached
        // separately.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    private static String decryptSite2(final int p0, final long p1) {
        // Cells 0, 2 and 4 hold the three call sites, while 1 and 3 hold the bootstrap and
        // constant handles.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptMethodType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final char[] chars = new char[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            final int value;
            // Bytes below 192, including 128 to 191, become one char each; 192 to 223 start a
            // two-byte pair, and higher values start a three-byte group. For example, 0xC3 0xA9
            // gives (0x03<<6)|0x29 = 0xE9.
            if ((value = 0xFF & array[i]) < 192) {
                chars[n++] = (char)value;
            }
            else if (value < 224) {
                chars[n++] = (char)((char)(value & 0x1F) << 6 | (char)(array[++i] & 0x3F));
            }
            else if (i < length - 2) {
                chars[n++] = (char)((char)(value & 0xF) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
            }
        }
        // n counts only the chars produced, so the string can be shorter than the byte array.
        return new String(chars, 0, n);
    }

    /**
     * The generic cast is erased and unchecked, so the original throwable propagates without being
     * declared; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    // Decrypts the packed string table with a key derived from the class seed.
    static {
        try {
            threadCiphers = new HashMap<>(13);
            final long key = ConnectionHandler2.seed ^ 0xBB06A83FAC2A0A6BL ^ 0xBB06C9CBC9392474L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (ConnectionHandler2.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(2, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Three slots, matching decodedStrings, so the indexes in decryptString line up across
            // both arrays.
            final String[] strings = new String[3];
            int n = 0;
            final String s = "";
            final int length = "".length();
            // The first chunk is 16 chars long; after each chunk, the char that follows it gives
            // the length of the next chunk.
            int chunkLength = 16;
            int i = -1;
            while (true) {
                ++i;
                final String substring = s.substring(i, i + chunkLength);
                if (ConnectionHandler2.assertionsDisabled) {
                    throw null;
                }
                // Each decrypted chunk is interned and stored in order as one entry of the table.
                final String intern = bytesToString(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (ConnectionHandler2.assertionsDisabled) {
                    throw null;
                }
                strings[n++] = intern;
                i += chunkLength;
                if (i >= length) {
                    break;
                }
                chunkLength = s.charAt(i);
                if (ConnectionHandler2.assertionsDisabled) {
                    throw null;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[3];
            if (ConnectionHandler2.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    private static final class CallSiteLinkage
    {
        /**
         * Five slots, one for each call site or handle that is linked lazily.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps whichever value is stored first when threads race, and every
            // caller then gets that same value back.
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                // A failed link is remembered and thrown again on every use.
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The call site is rejected unless its target has exactly the requested type,
                // which is array[2].
                if (!((CallSite)made).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors pass through unchanged, while every other throwable is wrapped in a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                // Requires at least two parameters with a Lookup first; the result is then run
                // through identity for the class in args[2], which checks its type.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as-is; otherwise the exception type picks the
            // matching error, and IncompatibleClassChangeError covers all other cases.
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
        
        /**
         * Throws t unchanged by the same erased-cast means as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
