/*
 * Runs the server side of one player's login on a NetworkManager connection, as a LoginState
 * machine that starts at HELLO. A LoginSuccessPacket stores the profile and then either moves to
 * KEY and sends the public key and a random verify token, or moves straight to READY_TO_ACCEPT. A
 * matching EncryptionRequestPacket turns on encryption and starts a SessionJoinThread. tick()
 * calls advance() once the state is READY_TO_ACCEPT, and advance() builds the player. All log and
 * message text comes from a DES-encrypted string table, which is decrypted lazily through
 * method-handle call sites cached in Linkage.
 */
package app.strings;

import com.google.common.base.Charsets;
import com.mojang.authlib.GameProfile;

import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginHandler implements PacketHandler, ClientPacketHandler {
    /**
     * Assigned near the end of the static initializer, so any earlier failure there leaves it
     * unset.
     */
    private static final Logger logger;
    /**
     * Each SessionJoinThread takes the next value as its name suffix, so concurrent logins get
     * distinct thread names.
     */
    private static final AtomicInteger threadCounter;
    /**
     * Filled with SecureRandom bytes in the constructor. It is sent out in
     * EncryptionResponsePacket and must match the token that handle(EncryptionRequestPacket)
     * decrypts with the private key.
     */
    private final byte[] verifyToken = new byte[((int) ((long) -623854142 ^ -623854138))];
    /**
     * Only the constructor assigns it in this class. It is sent with the public key and read
     * through getServerId.
     */
    private String serverId;
    /**
     * Encrypted entries, one per decrypted segment in the static initializer; decryptString reads
     * them by index and decrypts them.
     */
    private static final String[] strings;
    /**
     * Compared before it is incremented, so the timeout branch in tick() fires on exactly one
     * call.
     */
    private int tickCount;
    public final NetworkManager connection;
    /**
     * Filled lazily by decryptString at the same index as strings; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    private static final Random random;
    /**
     * Maps thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString never
     * shares a Cipher between threads.
     */
    private static final Map threadParams;
    /**
     * Stays null until handle(EncryptionRequestPacket) has checked the verify token.
     */
    private SecretKey sharedSecret;
    private LoginState state;
    public static boolean assertionsDisabled;
    /**
     * Base seed for string keys: each method XORs it with its own constant, and the result is
     * folded into the long key it passes to its decryptSite call.
     */
    private static final long keySeed = Bootstrap3.forClass(0x64cede944ab8c5cL ^ 0xff418f6407643f55L,
            0xfb375c99729d8509L ^ 0xec2154b9db58ba24L, MethodHandles.lookup().lookupClass())
            .derive(0xa024709450ed95d2L ^ 0xa024da109f32928cL);
    /**
     * Set from LoginSuccessPacket; advance() may replace it with an offline profile. advance() and
     * getDescription read it.
     */
    private GameProfile profile;
    /**
     * Supplies the key pair, the online-mode flag, the compression threshold and the player list.
     */
    private final Server session;

    static {
        // Builds the table cipher, then decrypts the two chunks into strings. strings must be
        // assigned before decryptedCache, and both must be set before any decryptString call can
        // run.
        try {
            threadParams = new HashMap<>((int) ((long) -1684631355 ^ -1684631352));
            // The DES key bytes are cut from this seed by shifts that depend on each byte's index,
            // the same way decryptString derives its keys.
            long seed = keySeed ^ (0xf1e47c53f1941333L ^ 0xf1e471ace6f2c402L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1636729619 ^ -1636729617);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -100277002 ^ -100276994)];
            keyBytes[(int) ((long) -1374517300 ^ -1374517300)] = (byte) (seed >>> (int) ((long) 357777604 ^ 357777660));
            int keyIndex = (int) ((long) -1854714371 ^ -1854714372);
            while (keyIndex < (int) ((long) 649135108 ^ 649135116)) {
                keyBytes[keyIndex] = (byte) (seed << keyIndex * (int) ((long) -535834049 ^ -535834057)
                        >>> (int) ((long) 1296221977 ^ 1296221985));
                keyIndex++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -37021580 ^ -37021572)]));
            String[] decrypted = new String[(int) ((long) -748773914 ^ -748773907)];
            int count = (int) ((long) 246276055 ^ 246276055);
            // The encrypted string table is stored in two chunks.
            count = decryptChunk(cipher, "", (int) ((long) 764557784 ^ 764557808), decrypted, count);
            decryptChunk(cipher, "", (int) ((long) -754425947 ^ -754425971), decrypted, count);
            // The second chunk continues at the count the first one returned, so one array holds
            // both chunks.
            strings = decrypted;
            decryptedCache = new String[(int) ((long) 365697640 ^ 365697635)];
            threadCounter = new AtomicInteger((int) ((long) -779350819 ^ -779350819));
            logger = LogManager.getLogger();
            random = new SecureRandom();
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, so class initialization fails with it
            // rather than with a wrapper created here.
            throw rethrow(throwable);
        }
    }

    // Each segment of a chunk is preceded by its length, except the first one, whose length is given.
    private static int decryptChunk(Cipher cipher, String data, int segmentLength, String[] out, int count)
            throws Exception {
        int length = data.length();
        int index = -1;
        do {
            index++;
            String segment = data.substring(index, index + segmentLength);
            // ISO-8859-1 maps each char to exactly one byte, so the segment turns back into its
            // raw ciphertext bytes.
            out[count++] = decodeUtf8(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
            index += segmentLength;
            if (index < length) {
                segmentLength = data.charAt(index);
            }
        } while (index < length);
        return count;
    }

    /**
     * Decodes bytes into chars with a one-, two- or three-byte pattern chosen by the range of the
     * lead byte, as in UTF-8. Each char uses at least one byte, so a char array the size of the
     * input is always big enough, and count gives the real length.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value;
            // The lead byte is masked to an unsigned value first, so negative Java bytes compare
            // correctly against the range bounds.
            if ((value = ((int) ((long) 534275371 ^ 534275540) & bytes[index])) < ((int) ((long) -710570889 ^ -710570825))) {
                chars[count++] = (char) value;
            } else if (value < ((int) ((long) 823331348 ^ 823331572))) {
                char c = (char) ((char) (value & (int) ((long) 1530814508 ^ 1530814515)) << ((int) ((long) 16343445 ^ 16343443)));
                ++index;
                c = (char) (c | (char) (bytes[index] & ((int) ((long) -2042305426 ^ -2042305455))));
                chars[count++] = c;
            } else if (index < length - ((int) ((long) 1829704394 ^ 1829704392))) {
                char c = (char) ((char) (value & (int) ((long) 1652108009 ^ 1652108006)) << ((int) ((long) 23474339 ^ 23474351)));
                ++index;
                c = (char) (c | (char) (bytes[index] & ((int) ((long) 1972958928 ^ 1972958959))) << ((int) ((long) 1784852153 ^ 1784852159)));
                ++index;
                c = (char) (c | (char) (bytes[index] & ((int) ((long) -1858224443 ^ -1858224390))));
                chars[count++] = c;
            }
            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    static Logger getLogger() {
        return logger;
    }

    // Decrypts the string once and then binds the call site to the result.
    private static Object constant(MethodHandles.Lookup lookup, MutableCallSite constantCallSite, String methodName, Object[] bootstrapArgs) {
        String s;
        MethodHandle constantGetter = MethodHandles.constant(String.class, s = LoginHandler.decryptString(((Integer) bootstrapArgs[(int) ((long) -1030371398 ^ -1030371398)]).intValue(), ((Long) bootstrapArgs[(int) ((long) -611426517 ^ -611426518)]).longValue()));
        constantCallSite.setTarget(MethodHandles.dropArguments(constantGetter, (int) ((long) 492333379 ^ 492333379), new Class[]{Integer.TYPE, Long.TYPE}));
        return s;
    }

    /**
     * The table index is the int argument XORed with masked low bits of the key and a fixed
     * constant. On a cache miss, the thread's cipher objects are built once, a DES key is cut from
     * the long key with index-based shifts, and strings[index] is decrypted and stored in
     * decryptedCache.
     */
    private static String decryptString(int n, long key) {
        try {
            int index = n ^ (int) (key & (0x6d7feac500172421L ^ 0x6d7feac500175bdeL)) ^ ((int) ((long) -700558036 ^ -700558666));
            if (decryptedCache[index] == null) {
                Long threadId = Thread.currentThread().getId();
                Object[] params = (Object[]) threadParams.get(threadId);
                if (params == null) {
                    try {
                        params = new Object[((int) ((long) 1108214124 ^ 1108214127))];
                        params[(int) ((long) -930832924 ^ -930832924)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        params[((int) ((long) 1022405182 ^ 1022405183))] = SecretKeyFactory.getInstance("DES");
                        params[((int) ((long) 266622001 ^ 266622003))] = new IvParameterSpec(new byte[(int) ((long) 2078730698 ^ 2078730690)]);
                        threadParams.put(threadId, params);
                    }
                    catch (Exception exception) {
                        // Creation failures surface as a RuntimeException that keeps the original
                        // as its cause.
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) -946996862 ^ -946996854)];
                keyBytes[(int) ((long) -733258976 ^ -733258976)] = (byte) (key >>> (int) ((long) -447861984 ^ -447861992));
                int keyIndex = (int) ((long) 1848713336 ^ 1848713337);
                while (keyIndex < (int) ((long) 2128232112 ^ 2128232120)) {
                    keyBytes[keyIndex] = (byte) (key << keyIndex * (int) ((long) 537017027 ^ 537017035) >>> (int) ((long) 555106530 ^ 555106522));
                    ++keyIndex;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) params[(int) ((long) 1766500054 ^ 1766500055)]).generateSecret(desKeySpec);
                ((Cipher) params[(int) ((long) -578781037 ^ -578781037)]).init((int) ((long) 227466061 ^ 227466063), secretKey, (IvParameterSpec) params[(int) ((long) 2133921238 ^ 2133921236)]);
                byte[] encrypted = strings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = LoginHandler.decodeUtf8(((Cipher) params[(int) ((long) 1664034998 ^ 1664034998)]).doFinal(encrypted));
            }
            return decryptedCache[index];
        }
        catch (Throwable throwable) {
            // Any failure, including a bad index, propagates unchanged.
            throw LoginHandler.rethrow(throwable);
        }
    }

    /**
     * Throws the argument unchecked. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static GameProfile getProfile(LoginHandler loginHandler) {
        return loginHandler.profile;
    }

    @Override
    public void visit(Node node) {
        long seed = keySeed ^ (0xfebb7a37de19643dL ^ 0xfebb78b3de2eecceL);
        // The log line is this connection's description, then decrypted text, then the node's
        // kind.
        logger.info(this.getDescription() + LoginHandler.decryptSite0((int) ((long) -968755183 ^ -968754711), 0xd9dbe63043b83057L ^ 0xcc2ab745b63661c8L ^ seed) + node.getKind());
    }

    static LoginState setState(LoginHandler loginHandler, LoginState loginState) {
        loginHandler.state = loginState;
        return loginState;
    }

    static SecretKey getSharedSecret(LoginHandler loginHandler) {
        return loginHandler.sharedSecret;
    }

    static String getServerId(LoginHandler loginHandler) {
        return loginHandler.serverId;
    }

    @Override
    public void handle(EncryptionRequestPacket packet) {
        long seed = keySeed ^ (0x1db6b67aa672eb78L ^ 0x1db6d12a102ecbb1L);
        // Validate.validState throws IllegalStateException with the decrypted message unless the
        // state is KEY.
        if (this.state == LoginState.KEY && assertionsDisabled) {
            throw null;
        }
        Validate.validState((this.state == LoginState.KEY ? (int) ((long) -1670621249 ^ -1670621250) : (int) ((long) -251226578 ^ -251226578)) != 0, LoginHandler.decryptSite1((int) ((long) -2048360506 ^ -2048377664), 0xae449fa4f69bb344L ^ 0xcfc0191104198810L ^ seed), new Object[(int) ((long) 310613621 ^ 310613621)]);
        PrivateKey privateKey = this.session.getKeyPair().getPrivate();
        // The decrypted token must equal the one sent in EncryptionResponsePacket, otherwise login
        // stops with IllegalStateException.
        if (!Arrays.equals(this.verifyToken, packet.decryptToken(privateKey))) {
            throw new IllegalStateException(LoginHandler.decryptSite2((int) ((long) -513242184 ^ -513244432), 0xfd24417a0ccaa1d5L ^ 0xe9fcf877c34250c1L ^ seed));
        }
        // The secret is stored and the state set before encryption is enabled and the join thread
        // starts, so both the connection and the thread see them.
        this.sharedSecret = packet.decryptSecret(privateKey);
        this.state = LoginState.AUTHENTICATING;
        this.connection.enableEncryption(this.sharedSecret);
        new SessionJoinThread(this, LoginHandler.decryptSite3((int) ((long) -1187969285 ^ -1187956790), 0x4d932514f23d1cc3L ^ 0x2dae66cdd3aed5abL ^ seed) + threadCounter.incrementAndGet()).start();
    }

    /**
     * Logs the text, sends it to the client in an Envelope and then disconnects with the same
     * message. Sending first puts the text ahead of the disconnect. Failures are logged rather
     * than thrown, so callers such as tick() carry on.
     */
    public void sendHandshake(String string) {
        long seed = keySeed ^ (0x7569fa120244b9ceL ^ 0x7569956115196dfcL);
        try {
            logger.info(LoginHandler.decryptSite4((int) ((long) -2145881745 ^ -2145886547), 0x6fd8081e9cd147d3L ^ 0x28632327faa264baL ^ seed) + this.getDescription() + LoginHandler.decryptSite5((int) ((long) 561473598 ^ 561472513), 0xab7c42158c1ee0d1L ^ 0x8b627345d853604eL ^ seed) + string);
            TextMessage textMessage = new TextMessage(string);
            this.connection.send(new Envelope(textMessage));
            this.connection.disconnect(textMessage);
        }
        catch (Exception exception) {
            logger.error(LoginHandler.decryptSite6((int) ((long) -542365182 ^ -542374986), 0xb60c9ab2e8e0e0b0L ^ 0x932591e7679e45a1L ^ seed), exception);
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void handle(LoginSuccessPacket packet) {
        // Requires HELLO. Offline mode or a local connection skips encryption and goes straight to
        // READY_TO_ACCEPT. Otherwise the state becomes KEY and the server id, public key and
        // verify token go out, and handle(EncryptionRequestPacket) continues from there.
        long seed = keySeed ^ (0xa52af7f0befbafaeL ^ 0xa52aa438eb36d054L);
        block10 : {
            if (this.state == LoginState.HELLO && assertionsDisabled) {
                throw null;
            }
            Validate.validState((this.state == LoginState.HELLO ? (int) ((long) -394815128 ^ -394815127) : (int) ((long) -329020659 ^ -329020659)) != 0, LoginHandler.decryptSite7((int) ((long) -1473211979 ^ -1473186524), 0x35fd08077ec17887L ^ 0x21f752a5c3aa3b7dL ^ seed), new Object[(int) ((long) -379651005 ^ -379651005)]);
            this.profile = packet.getProfile();
            if (!this.session.isOnlineMode() || this.connection.isLocal()) break block10;
            this.state = LoginState.KEY;
            this.connection.send(new EncryptionResponsePacket(this.serverId, this.session.getKeyPair().getPublic(), this.verifyToken));
            return;
        }
        this.state = LoginState.READY_TO_ACCEPT;
    }

    // Bootstrap for the string call sites: the first call resolves the string through constant(...).
    private static CallSite constantCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = LoginHandler.constantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] arrobject = new Object[(int) ((long) 1249971088 ^ 1249971091)];
            arrobject[(int) ((long) -337232363 ^ -337232363)] = lookup;
            arrobject[(int) ((long) -1700591869 ^ -1700591870)] = mutableCallSite;
            arrobject[(int) ((long) 1966443452 ^ 1966443454)] = methodName;
            MethodHandle methodHandle2 = MethodHandles.insertArguments(methodHandle, (int) ((long) 811073913 ^ 811073913), arrobject);
            methodHandle2 = MethodHandles.explicitCastArguments(methodHandle2, methodType);
            mutableCallSite.setTarget(methodHandle2);
        }
        catch (Exception exception) {
            // Linking failures name the site and its type in the message and keep the cause.
            throw new RuntimeException("" + "" + methodName + "" + methodType.toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    @Override
    public void tick() {
        long seed = keySeed ^ (0x1a2713f4ab896e6L ^ 0x1a22e754d3cbbdfL);
        // advance() is what moves the state on from READY_TO_ACCEPT.
        if (this.state == LoginState.READY_TO_ACCEPT) {
            this.advance();
            if (assertionsDisabled) {
                throw null;
            }
        }
        // When the counter reaches the fixed limit, the client is sent decrypted text and
        // disconnected through sendHandshake.
        if (this.tickCount++ == (int) ((long) 715034188 ^ 715033620)) {
            this.sendHandshake(LoginHandler.decryptSite8((int) ((long) -509661051 ^ -509661092), 0x1ec149fa708362a2L ^ 0x8adfdc6e2ea17daL ^ seed));
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from a decrypted prefix plus the player name in
     * UTF-8, so the same name always maps to the same UUID. The name itself is kept unchanged.
     */
    protected GameProfile createOfflineProfile(GameProfile gameProfile) {
        long seed = keySeed ^ (0x523f1b78d73e548L ^ 0x523b30537e9c8eeL);
        UUID uUID = UUID.nameUUIDFromBytes((LoginHandler.decryptSite9((int) ((long) -588911856 ^ -588918719), 0x17c275386845e0c6L ^ 0x74dd4d2856b7aea2L ^ seed) + gameProfile.getName()).getBytes(Charsets.UTF_8));
        return new GameProfile(uUID, gameProfile.getName());
    }

    /**
     * With a profile, returns profile text, a decrypted separator and the remote address. Without
     * one, String.valueOf turns a null address into "null" instead of throwing.
     */
    public String getDescription() {
        long seed = keySeed ^ (0xea26731fd3db88a4L ^ 0xea26196808abded9L);
        if (this.profile != null) {
            String description = this.profile.toString() + LoginHandler.decryptSite10((int) ((long) -530255749 ^ -530274956), 0xbbf0d77df4677a55L ^ 0xb2dcb90369cd21b1L ^ seed) + this.connection.getRemoteAddress().toString() + "";
            if (assertionsDisabled) {
                throw null;
            }
            return description;
        }
        return String.valueOf(this.connection.getRemoteAddress());
    }

    static GameProfile setProfile(LoginHandler loginHandler, GameProfile gameProfile) {
        loginHandler.profile = gameProfile;
        return gameProfile;
    }

    /**
     * Precondition: profile is set, since it is dereferenced at once. When Flags.flags() is zero,
     * an incomplete profile gets an offline one, and a non-null login message from the player list
     * rejects the client. Otherwise the state becomes ACCEPTED, and the optional compression
     * packet and the profile are sent. Every path that does not return ends by creating the player
     * and attaching the connection.
     */
    public void advance() {
        int flag = Flags.flags();
        if (flag == 0 && !this.profile.isComplete()) {
            if (assertionsDisabled) {
                throw null;
            }
            this.profile = this.createOfflineProfile(this.profile);
        }
        String string = this.session.getPlayerList().getLoginMessage(this.connection.getRemoteAddress(), this.profile);
        if (flag == 0) {
            if (string != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.sendHandshake(string);
                return;
            }
            this.state = LoginState.ACCEPTED;
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (flag == 0) {
            // Compression is announced only for a non-negative threshold and a remote connection.
            // LoginHandler$1 is attached as the send listener.
            if (this.session.getCompressionThreshold() >= 0 && !this.connection.isLocal()) {
                this.connection.sendPacketWithListener(new ClientStatusPacket(this.session.getCompressionThreshold()), new LoginHandler$1(this), new GenericFutureListener[(int) ((long) 1147306938 ^ 1147306938)]);
            }
            this.connection.send(new ProfileUpdatePacket(this.profile));
        }
        this.session.getPlayerList().initializeConnection(this.connection, this.session.getPlayerList().createPlayer(this.profile));
    }

    static Server getSession(LoginHandler loginHandler) {
        return loginHandler.session;
    }

    /**
     * Every handler starts in HELLO with a fresh random verify token, so tokens are never reused
     * between connections.
     */
    public LoginHandler(Server session, NetworkManager connection) {
        this.state = LoginState.HELLO;
        this.serverId = "";
        this.session = session;
        this.connection = connection;
        random.nextBytes(this.verifyToken);
    }

    /**
     * Links cell 0 on first use and then invokes that call site for visit()'s log text.
     * invokeExact needs the (int, long)String signature exactly, which siteType() supplies. A
     * LinkageError is cached, so every later call rethrows the same error.
     */
    private static String decryptSite0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle for the call-site bootstrap, typed (Lookup, String,
     * MethodType)CallSite like constantCallSite. Reflective failures are turned into LinkageErrors
     * so they can be cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LoginHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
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

    /**
     * Every decryptSite call site has this type; Linkage.site rejects any site whose target
     * differs.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2: the message used when handle(EncryptionRequestPacket) finds the wrong state.
     */
    private static String decryptSite1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3: the message used when the verify token does not match.
     */
    private static String decryptSite2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4: the SessionJoinThread name prefix.
     */
    private static String decryptSite3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5: the text before the description in sendHandshake's log line.
     */
    private static String decryptSite4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: the text between the description and the message in that log line.
     */
    private static String decryptSite5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: the message logged when sendHandshake fails.
     */
    private static String decryptSite6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: the message used when handle(LoginSuccessPacket) finds the wrong state.
     */
    private static String decryptSite7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9: the text tick() sends when its counter reaches the limit.
     */
    private static String decryptSite8(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: the prefix hashed into offline UUIDs, so changing it changes every offline player's
     * UUID.
     */
    private static String decryptSite9(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11: the separator in getDescription.
     */
    private static String decryptSite10(int p0, long p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 holds the handle to constant(...), which constantCallSite bakes into each new call
     * site.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findStatic(LoginHandler.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match constant(...)'s parameters; findStatic fails with NoSuchMethodError, through
     * failure(), if it does not.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Thirteen slots for cells 0 to 12. A slot stays null until its first link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever result was stored first. Returning the stored cell means
         * racing threads all use that one result, even if they linked separately.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap, then requires a CallSite whose target type equals arguments[2],
         * the expected MethodType. An Error passes through unchanged; everything else, including
         * these two checks, becomes a BootstrapMethodError, which the decryptSite methods catch
         * and cache as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. Its result goes
         * through identity of the class in arguments[2], which casts it to that type. Non-Error
         * failures are wrapped as BootstrapMethodError.
         */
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

        /**
         * A LinkageError cause is returned as it is. Otherwise the error type is picked by the
         * exception type, falling back to IncompatibleClassChangeError, and its cause is the
         * original cause or, if there is none, the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked-throw helper as rethrow, so callers can write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
