/*
 * Runs the client side of a login handshake. On an EncryptionResponsePacket it makes a shared
 * secret key, builds a hex server hash, registers the join with the session service, and replies;
 * encryption is switched on once that reply has been written. Other packets set the compression
 * threshold, disconnect with the server's message, or, on a profile update, store the profile,
 * move the channel to PLAY and hand the connection to a Config2 visitor. User-facing texts come
 * from a DES-encrypted string table that is decrypted lazily. Each text is fetched through a
 * cached MutableCallSite whose first call decrypts it and then pins it as a constant, and link
 * outcomes, failures included, sit in a shared atomic slot array.
 */
package app.strings;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.exceptions.AuthenticationUnavailableException;
import com.mojang.authlib.exceptions.InvalidCredentialsException;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EncryptionLoginHandler implements ServerPacketHandler {
    /**
     * Ciphertexts, set by the static block, indexed by the slot that decryptString computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled plaintext cache of the same length; a null entry means that slot has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Base seed: every seed in the class is this value XORed with a per-method constant, so
     * changing it changes every key. Static initializers run in textual order, so it is set before
     * the static block reads it.
     */
    private static final long cipherKey = Bootstrap3.create(0xd1ca7f8809a0ad8bL ^ 0xda5993870ed00c6fL, 0x1f638774a44c9ba9L ^ 0x58e02ba6ff2869aaL, MethodHandles.lookup().lookupClass()).scale(0x4fadb2ed103e8e1aL ^ 0x4fad11eddb088e2bL);
    /**
     * Per-thread cipher objects keyed by thread id, so each thread reuses its own Cipher, key
     * factory and IV.
     */
    private static final Map cipherCache = new HashMap(13);

    private final GameClient serverContext;
    private final NetworkManager connection;
    private final Screen component;
    private GameProfile profile;
    private static final Logger logger;

    /**
     * Lets the anonymous listener in handle(EncryptionResponsePacket) reach the connection field.
     */
    static NetworkManager getConnection(EncryptionLoginHandler handler) {
        return handler.connection;
    }

    // Decrypts the string at the given index on first use and caches it
    private static String decryptString(int index, long seed) {
        try {
            // The slot is the index XORed with the masked low bits of the seed and with 4501; a
            // caller's index and seed must together give a slot from 0 to 4, or the array access
            // fails.
            int i = index ^ (int) (seed & (0x2f5542225fec157bL ^ 0x2f5542225fec6a84L)) ^ 4501;
            // Only the first request for a slot decrypts; later calls return the cached plaintext.
            if (decryptedStrings[i] == null) {
                Object[] crypto;
                try {
                    long id = Thread.currentThread().getId();
                    crypto = (Object[]) cipherCache.get(id);
                    if (crypto == null) {
                        crypto = new Object[3];
                        crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[1] = SecretKeyFactory.getInstance("DES");
                        // Zero IV of 8 bytes, the DES block size, the same IV the static block
                        // uses.
                        crypto[2] = new IvParameterSpec(new byte[1 << 3]);

                        cipherCache.put(id, crypto);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Key bytes are the seed in big-endian order: seed 0x0102030405060708 gives
                // {1,2,...,8}.
                byte[] key = new byte[1 << 3];
                key[0] = (byte) (seed >>> 56);

                for (int c = 1; c < 8; ++c) {
                    // For c = 1 the shift left by 8 drops the top byte, and the shift right by 56
                    // keeps the next one, 0x02 in the example.
                    key[c] = (byte) (seed << c * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(key);
                SecretKey secretKey = ((SecretKeyFactory) crypto[1]).generateSecret(keySpec);

                ((Cipher) crypto[0]).init(1 << 1, secretKey, (IvParameterSpec) crypto[2]);

                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext kept
                // as a String turns back into its original bytes.
                byte[] data = encryptedStrings[i].getBytes("ISO-8859-1");

                decryptedStrings[i] = decodeUtf(((Cipher) crypto[0]).doFinal(data));
            }

            return decryptedStrings[i];
        } catch (Throwable t) {
            // rethrow throws the original throwable unchanged, including checked exceptions,
            // without wrapping it.
            throw rethrow(t);
        }
    }

    // Links a call site to a handle that decrypts its string on first call
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        // The site takes the caller's type, which for the decrypt sites is (int,long)String.
        MutableCallSite site = new MutableCallSite(type);

        try {
            // The collector packs all call arguments into one Object[], the last parameter of the
            // constant handle.
            MethodHandle constant = constantHandle().asCollector(Object[].class, type.parameterCount());

            Object[] args = new Object[3];

            args[0] = caller;
            args[1] = site;
            args[2] = name;

            // Prepends caller, site and name, so the only input left open is the packed argument
            // array.
            MethodHandle bootstrap = MethodHandles.insertArguments(constant, 0, args);

            // Casts the Object return to the site's String type; setTarget requires the new
            // target's type to equal the site's exactly.
            MethodHandle build = MethodHandles.explicitCastArguments(bootstrap, type);

            site.setTarget(build);
        } catch (Exception e) {
            // Linking failures are wrapped with the site name and type to show which site failed.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }

        return site;
    }

    /**
     * Keeps the connection, the client, and the screen that failure panels return to.
     */
    public EncryptionLoginHandler(NetworkManager connection, GameClient minecraft, Screen previousScreen) {
        this.connection = connection;
        this.serverContext = minecraft;
        this.component = previousScreen;
    }

    @Override
    public void handle(ProfileUpdatePacket packet) {
        this.profile = packet.getProfile();
        // The channel moves to PLAY before the new visitor is installed, so the visitor takes over
        // a connection already in play state.
        this.connection.setState(ChannelState.PLAY);
        this.connection.setVisitor(new Config2(this.serverContext, this.component, this.connection, this.profile));
    }

    @Override
    public void visit(Node reason) {
        // Seed for this method's text; the XORed literal in the next line turns it into that
        // string's seed.
        long seed = cipherKey ^ (0x97360e94f16fc12eL ^ 0x97364fa622bff481L);
        // Shows a text panel over the previous screen with a decrypted title and the disconnect
        // reason.
        this.serverContext.setScreen(new TextListPanel(this.component, decryptSite5(6261, 0xd600d880eb649920L ^ 0xee2e737e62f24738L ^ seed), reason));
    }

    @Override
    public void handle(ClientStatusPacket req) {
        // When Flags.value() is non-zero and the channel is open, the threshold is left unchanged.
        if (Flags.value() != 0 && this.connection.isChannelOpen()) {
            return;
        }
        this.connection.setCompressionThreshold(req.getThreshold());
    }

    @Override
    public void handle(EncryptionResponsePacket packet) {
        long seed = cipherKey ^ (0xc17322ee126c586bL ^ 0xc1730ddc5e9b584fL);
        // A fresh secret key is generated for each handshake.
        final SecretKey secretKey = CryptoUtil.generateSecretKey();
        String name = packet.getName();
        PublicKey publicKey = packet.getPublicKey();
        
        // BigInteger reads the signed bytes as two's complement, so a digest with its top bit set
        // prints as negative hex with a leading '-'; 1 << 4 is radix 16.
        String hash = (new BigInteger(CryptoUtil.sign(name, publicKey, secretKey))).toString(1 << 4);
        
        try {
            // The join must be registered before the reply is sent; any authentication failure
            // disconnects and returns without replying.
            this.sessionService().joinServer(this.serverContext.getSession().getProfile(), this.serverContext.getSession().getAccessToken(), hash);
        } catch (AuthenticationUnavailableException unavailable) {
            // The two narrower catches come before AuthenticationException; Java rejects a
            // subclass catch placed after its superclass.
            this.connection.disconnect(new ChatMessage(decryptSite0(18159, 0xc9479ea689186398L ^ 0xe8c2920b51645690L ^ seed), new Object[]{new ChatMessage(decryptSite1(8176, 0x52704bf8f1e90dd2L ^ 0x6e82a44de96de1c7L ^ seed), new Object[0])}));
            return;
        } catch (InvalidCredentialsException invalidCredentials) {
            this.connection.disconnect(new ChatMessage(decryptSite2(30758, 0x21fc1c6ba6d5e5cbL ^ 0x152554a95626ee09L ^ seed), new Object[]{new ChatMessage(decryptSite3(15505, 0xc362c2c0e025b28eL ^ 0xcc6c02347b0e7dfdL ^ seed), new Object[0])}));
            return;
        } catch (AuthenticationException failure) {
            // Unlike the two cases above, the failure's own message is passed as the text
            // argument.
            this.connection.disconnect(new ChatMessage(decryptSite4(30758, 0x28775c4842f21d1fL ^ 0x1cae148ab20116ddL ^ seed), new Object[]{failure.getMessage()}));
            return;
        }

        // The listener runs only after the write completes, so this packet leaves unencrypted and
        // traffic after it is encrypted with the same key.
        this.connection.sendPacketWithListener(new EncryptionRequestPacket(secretKey, publicKey, packet.getSignature()), new GenericFutureListener() {
            public void operationComplete(Future future) {
                EncryptionLoginHandler.getConnection(EncryptionLoginHandler.this).enableEncryption(secretKey);
            }
        }, new GenericFutureListener[0]);
    }

    // Replaces the call site target with the decrypted string as a constant
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
        // args[0] is the boxed int index and args[1] the boxed long seed, in the order of the
        // site's (int,long) type.
        String decrypted = decryptString(((Integer) args[0]).intValue(), ((Long) args[0 + 0 + 1]).longValue());

        MethodHandle constant = MethodHandles.constant(String.class, decrypted);

        // Dropping (int,long) lets the constant accept and ignore the site's two arguments,
        // keeping the type equal to the site's.
        constant = MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class});

        // Later calls through this site return the constant without calling decryptString again.
        site.setTarget(constant);

        // Serves the first call; the cast added in bootstrap turns this Object into a String.
        return decrypted;
    }

    // Decrypts the string table, which is stored in two parts
    static {
        try {
            long seed = cipherKey ^ (0x34873ee0f01718a1L ^ 0x3487175454568de5L);
            // Uses the same cipher, key derivation and zero IV as decryptString, but with a local
            // Cipher rather than the per-thread cache.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);

            for (int c = 1; c < 8; ++c) {
                key[c] = (byte) (seed << c * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

            String[] strings = new String[5];
            int j = 0;
            String raw = "";
            int r = raw.length();
            // Layout: the first piece is 24 chars long; after each piece, the char at the next
            // position gives the length of the following piece. For example, if charAt(24) is 40,
            // the next pass reads [25, 65).
            int chunk = 24;
            int s = -1;
            boolean lastPart = false;

            while (true) {
                ++s;
                String part = raw.substring(s, s + chunk);
                // Each decrypted piece is interned and stored in order, so piece n goes to slot n.
                strings[j++] = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((s += chunk) < r) {
                    chunk = raw.charAt(s);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                // The second part is read the same way with a first piece of 80 chars; lastPart
                // ends the loop once it is used up.
                raw = "";
                r = raw.length();
                chunk = 80;
                s = -1;
                lastPart = true;
            }

            // The decrypted pieces become the table that decryptString reads by slot.
            encryptedStrings = strings;
            decryptedStrings = new String[5];
            // The logger is set only after the table, inside the same try, so any failure aborts
            // class initialisation.
            logger = LogManager.getLogger();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private MinecraftSessionService sessionService() {
        return this.serverContext.getSessionService();
    }

    /**
     * Decodes UTF-8-style bytes by hand. Bytes below 192 map straight to chars, so 0x41 becomes
     * 'A'. Two-byte forms join 5 and 6 bits: 0xC3 0xA9 becomes (3 << 6) | 0x29 = 0xE9.
     */
    private static String decodeUtf(byte[] bytes) {
        int index = 0;
        char[] dest = new char[bytes.length];
        
        for (int i = 0; i < bytes.length; i++) {
            int v1 = 255 & bytes[i];
            if (v1 < 192) {
                dest[index++] = (char) v1 ;
            } else if (v1 < 224) {
                char ch = (char) ((v1 & 31) << 6);
                ch |= (char) (bytes[++i] & 63);
                dest[index++] = ch;
            } else if (i < bytes.length - 2) {
                char ch = (char) ((v1 & 15) << 12);
                ch |= (char) ((bytes[1 + i++] & 63) << 6);
                ch |= (char) (bytes[1 + i++] & 63);
                dest[index++] = ch;
            }
        }
        // dest is sized to the byte count, an upper bound; only the first index chars are used.
        return new String(dest, 0, index);
    }

    @Override
    public void handle(Envelope packet) {
        // Disconnects with the message carried by the packet.
        this.connection.disconnect(packet.getMessage());
    }

    /**
     * T is inferred as an unchecked type at the call site, so any throwable passes through
     * undeclared. The return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Holds the outcome of one link attempt: either a value or the LinkageError to rethrow.
     */
    private static final class CallSiteLinkage {
        /**
         * Slot 0 holds the constant handle, slot 2 the bootstrap handle, and slots 1 and 3 to 7
         * one decrypt site each.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first stored outcome, so racing threads all read back the
            // same linkage.
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));

            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown as the same error instance on every later call.
                throw error;
            }

            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            int valid;
            try {
                // Requires at least two parameters, the first of type Lookup; otherwise it throws
                // BootstrapMethodError.
                valid = (bootstrap.type().parameterCount() >= 2) ? 1 : -1;
                if (valid != 1|| bootstrap.type().parameterType(valid - 1) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // An identity on args[2] used as the class casts the result to that type; a
                // mismatch becomes a wrapped exception.
                MethodHandle identity = MethodHandles.identity((Class) args[2]);

                Object value = bootstrap.invokeWithArguments(args);

                return identity.invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable ignored) {
                throw new BootstrapMethodError(ignored);
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // The returned site's target type must equal the requested MethodType in args[2],
                // or linking fails.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable ignored) {
                throw new BootstrapMethodError(ignored);
            }
        }

        /**
         * Maps reflective exceptions to matching link errors; for example, NoSuchMethodException
         * becomes NoSuchMethodError with the same message. Other types fall back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ignored) {
            LinkageError err;

            // If the cause is already a LinkageError, it is returned as is.
            if (ignored.getCause() instanceof LinkageError) {
                return (LinkageError) ignored.getCause();
            }

            err = new IncompatibleClassChangeError(ignored.getMessage());

            if (ignored instanceof IllegalAccessException) {
                err = new IllegalAccessError(ignored.getMessage());
            }

            if (ignored instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ignored.getMessage());
            }

            if (ignored instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ignored.getMessage());
            }

            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            err.initCause((ignored.getCause() == null) ? ignored : ignored.getCause());

            return err;
        }

        /**
         * Same unchecked rethrow as rethrow, for use by the site methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Looks up the slot-0 handle once, typed by constantType; a failed lookup is cached and
     * rethrown on every call.
     */
    private static MethodHandle constantHandle() {
        Object o;
        int slot = 0;
        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(slot);

        if (linkage == null) {
            try {
                o = MethodHandles.lookup().findStatic(EncryptionLoginHandler.class, "", constantType());

                linkage = CallSiteLinkage.keep(slot, o, null);
            } catch (ReflectiveOperationException var4) {
                linkage = CallSiteLinkage.keep(slot, null, CallSiteLinkage.failure(var4));
            } catch (LinkageError var5) {
                linkage = CallSiteLinkage.keep(slot, null, var5);
            }
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType constantType() {
        // Matches bootstrapConstant's parameters: lookup, site, name and packed arguments.
        Class[] types = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};

        return MethodType.methodType(Object.class, types);
    }

    private static MethodType decryptType() {
        // (int,long)String, the type every decrypt site and its invokeExact call must match.
        Class[] types = new Class[]{int.class, long.class};

        return MethodType.methodType(String.class, types);
    }

    /**
     * Links the call site in slot 1 on first use, then calls its target with the index and seed.
     */
    private static String decryptSite0(int key, long type) {
        int slot = 1;
        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(slot);

        if (linkage == null) {
            try {
                Object[] args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                Object temp = CallSiteLinkage.site(bootstrapHandle(), args);

                linkage = CallSiteLinkage.keep(slot, temp, null);
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(slot, null, err);
            }
        }

        try {
            CallSite cs = (CallSite) linkage.get();
            MethodHandle target = cs.getTarget();
            // invokeExact needs exactly (int,long)String at the call, which the int and long
            // parameters and the String cast supply.
            String result = (String) target.invokeExact(key, type);

            return result;
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType)CallSite, the parameter shape of bootstrap.
        Class[] types = new Class[3];
        types[0] = MethodHandles.Lookup.class;
        types[1] = String.class;
        types[1+1] = MethodType.class;

        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Slot 2 holds the bootstrap handle that every decrypt site shares, so it is looked up at most
     * once.
     */
    private static MethodHandle bootstrapHandle() {
        int slot = 2;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(slot);

        Object v;
        if (linkage == null) {
            try {
                v = MethodHandles.lookup().findStatic(EncryptionLoginHandler.class, "", bootstrapType());

                linkage = CallSiteLinkage.keep(slot, v, null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(slot, null, e);
            } catch (ReflectiveOperationException var3) {
                linkage = CallSiteLinkage.keep(slot, null, CallSiteLinkage.failure(var3));
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Same linking as decryptSite0, for slot 3.
     */
    private static String decryptSite1(int key, long type) {
        int i;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(i = 3);
        Object[] args;

        if (linkage == null) {
            try {
                args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                linkage = CallSiteLinkage.keep(i, CallSiteLinkage.site(bootstrapHandle(), args), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(i, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(key, type);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same linking as decryptSite0, for slot 4.
     */
    private static String decryptSite2(int key, long type) {
        int i;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(i = 4);
        Object[] args;

        if (linkage == null) {
            try {
                args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                linkage = CallSiteLinkage.keep(i, CallSiteLinkage.site(bootstrapHandle(), args), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(i, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(key, type);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same linking as decryptSite0, for slot 5.
     */
    private static String decryptSite3(int key, long type) {
        int i;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(i = 5);
        Object[] args;

        if (linkage == null) {
            try {
                args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                linkage = CallSiteLinkage.keep(i, CallSiteLinkage.site(bootstrapHandle(), args), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(i, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(key, type);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same linking as decryptSite0, for slot 6.
     */
    private static String decryptSite4(int key, long type) {
        int i;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(i = 6);
        Object[] args;

        if (linkage == null) {
            try {
                args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                linkage = CallSiteLinkage.keep(i, CallSiteLinkage.site(bootstrapHandle(), args), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(i, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(key, type);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same linking as decryptSite0, for slot 7, the last slot in the array.
     */
    private static String decryptSite5(int key, long type) {
        int i;

        CallSiteLinkage linkage = (CallSiteLinkage) CallSiteLinkage.cells.get(i = 7);
        Object[] args;

        if (linkage == null) {
            try {
                args = new Object[]{MethodHandles.lookup(), "", decryptType()};

                linkage = CallSiteLinkage.keep(i, CallSiteLinkage.site(bootstrapHandle(), args), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(i, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(key, type);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }
}
