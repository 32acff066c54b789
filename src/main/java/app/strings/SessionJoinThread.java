/*
 * Runs one player's server-side login check on its own thread. It hashes the handler's server id,
 * public key and shared secret, asks the session service whether the named player has joined, and
 * stores the returned profile on the handler. From that result, a state flag and whether
 * unverified players are allowed, it either marks the login ready, substitutes an offline profile,
 * or sends a handshake message and logs an error. Log and handshake texts come from a
 * DES-encrypted string table that the static initializer builds and decryptString decrypts per
 * entry on first use. Method-handle helpers can bind an invokedynamic call site to such a string
 * as a constant.
 */
package app.strings;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationUnavailableException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SessionJoinThread extends Thread {

    /**
     * Handler whose profile, session and state run reads and writes, mostly through static
     * accessors that take this instance.
     */
    final LoginHandler loginHandler;
    /**
     * Nine entries built by the static initializer and decrypted again by decryptString, which
     * reads each one as ISO-8859-1 bytes.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache parallel to encryptedStrings with the same nine slots, where a null slot means the
     * entry is not decrypted yet.
     */
    private static final String[] decryptedStrings;
    // per-thread cipher, key factory and IV, keyed by thread id
    private static final Map<Long, Object[]> cipherCache;
    /**
     * Computed once at class load, and every key used in run and in the static initializer is this
     * value XORed with a constant.
     */
    private static final long keySeed = Bootstrap3.create(0x823bd4da189d8c2eL ^ 0xf841235b9ac507beL,
            0xb8572587581a2ee1L ^ 0x4f71b4b0d29dad06L, MethodHandles.lookup().lookupClass())
            .derive(0x92fb6cfb9d110ba1L ^ 0x92fb18bdd2116757L);

    // looks up the encrypted string table entry for the given index and key, decrypting it on first use
    private static String decryptString(int index, long key) {
        try {
            // The slot is the index XORed with the low 15 bits of the key and a constant, and it
            // must land in 0..8 or the array access throws.
            int slot = index ^ (int) (key & 0x7fffL) ^ 0x4af8;
            // Only the first lookup of a slot decrypts, and later lookups return the cached
            // string.
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread gets its
                    // own set, stored under its thread id.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                }
                catch (Exception exception) {
                    // Failing to obtain a cipher or key factory is wrapped here, and the outer
                    // catch passes it on unchanged.
                    throw new RuntimeException("", exception);
                }
                byte[] keyBytes = new byte[8];
                // Spreads the key big-endian over eight bytes, since shifting left by i*8 and then
                // right by 56 isolates byte i; for key 0x0102030405060708 the bytes are 01, 02, …,
                // 08.
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored text
                // turns back into its raw ciphertext bytes.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeChars(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        }
        catch (Throwable thrown) {
            // Throws the original throwable, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    // decodes a modified UTF-8 style byte sequence into a string
    private static String decodeChars(byte[] bytes) {
        // Decodes one-, two- and three-byte sequences. Lead bytes below 192 become a char
        // directly, 192–223 join 5 bits with 6 from the next byte, and 224 or more join 4+6+6 bits
        // only when two more bytes follow, otherwise the lead byte is dropped. For example, C3 A9
        // gives (3<<6)|0x29 = 0xE9.
        int count = 0;
        int length = bytes.length;
        // Sized to the byte count because every char consumes at least one byte, and count holds
        // the number actually written.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 255 & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                ++index;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            // Steps past the last byte the chosen branch consumed.
            ++index;
        }
        return new String(chars, 0, count);
    }

    SessionJoinThread(LoginHandler loginHandler, String name) {
        // The name goes to Thread, and the check runs on a new thread only when started with
        // start().
        super(name);
        this.loginHandler = loginHandler;
    }

    static {
        // Builds the string table at class load, and any failure propagates through rethrow, so
        // class initialization fails.
        try {
            // Created here so it exists before any decryptString call, which can only run once the
            // class is initialized.
            cipherCache = new HashMap<>(13);
            long key = keySeed ^ (0xc5470f5506f0a360L ^ 0xc5471a1d726f605cL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Nine slots, matching decryptedStrings.
            final String[] strings = new String[9];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk has a fixed length and no prefix, which is why offset starts at -1.
            // Each later chunk is preceded by one char whose code is its length, so after a
            // 104-char chunk the length is read at offset 104 and the chunk starts at 105.
            int chunkLength = 104;
            int offset = -1;
            outer:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int part = -1;
                while (true) {
                    // Each chunk is decrypted and decoded on its own, then interned.
                    final String value = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // part is -1 while the first data block is read and 0 for the second. When the
                    // first block runs out, parsing restarts on the second with a 96-char first
                    // chunk, and the end of the second block ends the loop.
                    if (part == 0) {
                        strings[count++] = value;
                        offset += chunkLength;
                        if (offset >= dataLength) {
                            break outer;
                        }
                        chunkLength = data.charAt(offset);
                    } else {
                        strings[count++] = value;
                        offset += chunkLength;
                        if (offset < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        // second block of encrypted data
                        data = "";
                        dataLength = data.length();
                        chunkLength = 96;
                        offset = -1;
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    part = 0;
                }
            }
            // The decrypted chunks become the ciphertext that decryptString decrypts once more per
            // slot.
            encryptedStrings = strings;
            decryptedStrings = new String[9];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void run() {
        long key = keySeed ^ (0x7fbbeefa4ee23194L ^ 0x7fbbb57f5ecbfc20L);
        // Read once. Only 0 allows the success path and the offline fallback, and any other value
        // always ends in sendHandshake and an error log.
        int state = Flags.state();
        // Captured before the lookup overwrites the handler's profile, so the original name is
        // used for the query, the error message and createOfflineProfile.
        GameProfile profile = LoginHandler.getProfile(this.loginHandler);
        try {
            // BigInteger reads the bytes as signed two's complement, so a hash whose first byte is
            // 0x80 or above prints in hex with a leading minus sign.
            String serverHash = new BigInteger(CryptoUtil.sign(LoginHandler.getServerId(this.loginHandler),
                    LoginHandler.getSession(this.loginHandler).getKeyPair().getPublic(),
                    LoginHandler.getSharedSecret(this.loginHandler))).toString(16);
            // Queries by name only, with a null UUID, and the result replaces the handler's
            // profile and is checked for null below.
            LoginHandler.setProfile(this.loginHandler, LoginHandler.getSession(this.loginHandler).getSessionService()
                    .hasJoinedServer(new GameProfile((UUID) null, profile.getName()), serverHash));
            if (state == 0) {
                if (LoginHandler.getProfile(this.loginHandler) != null) {
                    LoginHandler.getLogger().info(decryptString(-316235876 ^ -316230558,
                            0x382daff2344c9457L ^ 0x6fd95ed2b940ce84L ^ key)
                            + LoginHandler.getProfile(this.loginHandler).getName()
                            + decryptString(-1129764193 ^ -1129774629, 0x5591433a0f800a47L ^ 0x76a70a041bf4d02cL ^ key)
                            + LoginHandler.getProfile(this.loginHandler).getId());
                    // A verified profile marks the login ready, and returning ends the thread.
                    LoginHandler.setState(this.loginHandler, LoginState.READY_TO_ACCEPT);
                    return;
                }
                // Verification failed, but the session accepts unverified players, so an offline
                // profile built from the original one is used instead.
                if (LoginHandler.getSession(this.loginHandler).allowsUnverifiedPlayers()) {
                    LoginHandler.getLogger().warn(decryptString(-1652086728 ^ -1652085383,
                            0x254328cfc5c28f1L ^ 0x577cc24586e0dc98L ^ key));
                    LoginHandler.setProfile(this.loginHandler, this.loginHandler.createOfflineProfile(profile));
                    LoginHandler.setState(this.loginHandler, LoginState.READY_TO_ACCEPT);
                    return;
                }
            }
            // Reached when state is nonzero or verification failed with no fallback.
            this.loginHandler.sendHandshake(decryptString(-1951865243 ^ -1951880349,
                    0x3d0e9284e6823954L ^ 0x441f7f3b41dc857eL ^ key));
            LoginHandler.getLogger().error(decryptString(202052228 ^ 202055456,
                    0x42e47ae8baaea630L ^ 0x6299fc0bc6a15abeL ^ key)
                    + profile.getName()
                    + decryptString(1960054677 ^ 1960075685, 0xdc67abc08d63ee07L ^ 0xc8c842198883f11cL ^ key));
        }
        catch (AuthenticationUnavailableException exception) {
            // An unavailable auth service gets the same fallback rule as a failed lookup: offline
            // profile only when state is 0 and unverified players are allowed.
            if (state == 0 && LoginHandler.getSession(this.loginHandler).allowsUnverifiedPlayers()) {
                LoginHandler.getLogger().warn(decryptString(-1892318002 ^ -1892318480,
                        0x64e7082c37e8fe51L ^ 0x5ca1eec5e74d0941L ^ key));
                LoginHandler.setProfile(this.loginHandler, this.loginHandler.createOfflineProfile(profile));
                LoginHandler.setState(this.loginHandler, LoginState.READY_TO_ACCEPT);
                return;
            }
            this.loginHandler.sendHandshake(decryptString(1705204016 ^ 1705186266,
                    0x21fa72db87466385L ^ 0x6f45056baecf5849L ^ key));
            LoginHandler.getLogger().error(decryptString(421781290 ^ 421761593,
                    0x4c1d091ab1376e5eL ^ 0x3bb5b8c5ad56d264L ^ key));
        }
    }

    private static AuthenticationUnavailableException passThrough(AuthenticationUnavailableException authenticationUnavailableException) {
        return authenticationUnavailableException;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // resolves a string call site to a constant once the string has been decrypted
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        // The call site's first two arguments are the int index and long key for decryptString.
        String s = SessionJoinThread.decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, s);
        Class[] droppedTypes = new Class[]{Integer.TYPE, Long.TYPE};
        // The constant handle ignores the int and long arguments, so once the target is swapped
        // later calls return the string without decrypting.
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, (Class<?>[]) droppedTypes);
        mutableCallSite.setTarget(methodHandle);
        return s;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        StringBuilder stringBuilder;
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // Collects every call argument into one Object[] and prepends the lookup, the site and
            // the name, so the first invocation goes to linkConstant, and explicitCastArguments
            // adapts its Object result to the site's type.
            MethodHandle methodHandle = SessionJoinThread.linkConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] arguments = new Object[]{lookup, mutableCallSite, name};
            MethodHandle bound = MethodHandles.insertArguments(methodHandle, 0, arguments);
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(bound, methodType));
            return mutableCallSite;
        }
        catch (Exception exception) {
            stringBuilder = new StringBuilder();
            // Wraps a linking failure with the call site's name and type in the message.
            throw new RuntimeException(stringBuilder.append("").append("").append(name).append("").append(methodType.toString()).toString(), exception);
        }
    }

    private static MethodHandle linkConstantHandle() {
        // Turns reflective failures into the matching LinkageError: a LinkageError cause is
        // rethrown as is, IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
        // becomes NoSuchMethodError, and anything else becomes IncompatibleClassChangeError.
        try {
            return MethodHandles.lookup().findStatic(SessionJoinThread.class, "linkConstant", SessionJoinThread.linkConstantType());
        }
        catch (ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                throw (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            throw error;
        }
    }

    private static MethodType linkConstantType() {
        // Must match linkConstant's parameters and return type exactly, since findStatic resolves
        // by exact type.
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameterTypes);
    }
}
