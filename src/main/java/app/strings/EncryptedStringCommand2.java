/*
 * Implements a server command that disconnects a named player, optionally with a reason taken from
 * the later arguments, then logs feedback and offers player-name completions. Its name,
 * description and message texts are stored as DES/CBC ciphertext and recovered lazily. Each
 * decryptSiteN builds, once per slot of the shared CallSiteCache.cells array, a call site whose
 * first call collects its int and long into an array, decrypts through decryptString39, and
 * rebinds the site to return that string as a constant. The static initializer must finish first,
 * because it fills encryptedStrings and keySeed, which every decryption reads.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStringCommand2 extends BaseCommand {
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a DES SecretKeyFactory and a zero IV.
     * Each thread gets its own Cipher because init and doFinal change that object's state.
     */
    private static final Map decryptionCache;
    /**
     * Plaintext cache with the same slots as encryptedStrings; a null entry means that slot has
     * not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Base value for every key in this class. Each use XORs it with a different constant pair, so
     * no two paths share a derived key unless those constants cancel.
     */
    private static final long keySeed = Bootstrap3.create(0x443945dc3e882aa0L ^ 0x632d6e9edfeba0e3L,
            0xb5e18a30017d7c3fL ^ 0xe4a2c10ca68f64ffL, MethodHandles.lookup().lookupClass())
            .deriveKey(0xe2036b7160e7523bL ^ 0xe20394de14691f44L);
    // When set, the guarded paths fail with a NullPointerException.
    public static boolean disabled;
    /**
     * Six entries, each already decrypted once under the class key. decryptString39 decrypts them
     * a second time under a key supplied by the caller.
     */
    private static final String[] encryptedStrings;

    static {
        try {
            decryptionCache = new HashMap(13);
            // Key for the outer decryption layer used by this initializer only.
            final long key = keySeed ^ (0x842176c36beaa629L ^ 0x84213d06a0b98e53L);
            final Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            final int mode = 2;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] key3 = new byte[8];
            // The long is split big-endian into eight key bytes. For example, 0x0102030405060708
            // becomes {01, 02, 03, 04, 05, 06, 07, 08}: byte j is the value shifted left by 8*j,
            // then right by 56.
            key3[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; ++j) {
                key3[j] = (byte) (key << j * 8 >>> 56);
            }
            // The all-zero IV means the first CBC block decrypts with nothing XORed in, so the
            // same key must be paired with this same IV when decrypting.
            decryptCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(key3)), new IvParameterSpec(new byte[8]));
            // Six slots. Storing a seventh chunk would throw ArrayIndexOutOfBoundsException.
            final String[] strings = new String[6];
            int count = 0;
            String encryptedString = "";
            int n = "".length();
            // m is the length of the next chunk in chars; the first chunk of a segment has a fixed
            // length rather than a prefix.
            int m = 16;
            int offset = -1;
            boolean lastSegment = false;
            // Each further chunk is preceded by a character holding its length.
            while (true) {
                // offset starts at -1, and this increment steps past the length character, or onto
                // position 0 for the first chunk.
                ++offset;
                final String chunk = encryptedString.substring(offset, offset + m);
                // ISO-8859-1 maps each char 0-255 to one byte, so the chunk's chars are turned
                // back into the raw cipher bytes one-for-one.
                strings[count++] = decode(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // The offset now points at the next length character; the loop continues while one
                // lies inside the current segment.
                if ((offset += m) < n) {
                    m = encryptedString.charAt(offset);
                    continue;
                }
                // The second segment ends the loop. The first segment instead loads the second
                // segment's data with a starting chunk length of 56.
                if (lastSegment) {
                    break;
                }
                encryptedString = "";
                n = "".length();
                m = 56;
                offset = -1;
                lastSegment = true;
            }
            // Holds the partly decrypted values. decryptedStrings starts empty and is filled per
            // slot on demand.
            encryptedStrings = strings;
            decryptedStrings = new String[6];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Site bootstrap with the signature siteBootstrapType describes. It returns a MutableCallSite
     * of the requested type, whose target forwards to the handle from bootstrapHandle.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's own arguments (an int and a long for decryptType) into
            // one Object[], matching the last parameter of bootstrapType.
            final MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = s;
            // After the lookup, the site and the name are prepended, a call to the site becomes
            // handle(lookup, site, s, [int, long]). explicitCastArguments then adapts the Object
            // return to the site's String type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        if (disabled) {
            throw null;
        }
        return site;
    }

    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    /**
     * Runs on the first call through a site, with array holding the site's int and long. It
     * decrypts once, then points the site at a constant handle. Later calls through getTarget
     * return the same string without decrypting.
     */
    private static Object bootstrapString14(final MethodHandles.Lookup caller, final MutableCallSite callSite, final String s, final Object[] array) {
        int i = 0;
        // The boxed int is the slot selector and the boxed long is the key; see decryptString39.
        final String string = decryptString39((int)array[i], (long)array[i + 1]);
        MethodHandle methodHandle = MethodHandles.constant((Class)String.class, (Object)string);
        final MethodHandle methodHandle2 = methodHandle;
        final int pos = 0;
        final Class[] ptypes = new Class[2];
        final Class[] array2 = ptypes;
        final int n = 0;
        final Class clazz = Integer.TYPE;
        array2[n] = clazz;
        final Class[] array3 = ptypes;
        i = 1;
        final Class clazz2 = Long.TYPE;
        array3[i] = clazz2;
        // dropArguments makes the constant accept and ignore the (int, long) pair, so the new
        // target keeps the site's type as MutableCallSite.setTarget requires.
        callSite.setTarget(MethodHandles.dropArguments(methodHandle2, pos, ptypes));
        return string;
    }

    /**
     * Handles the command. When flowState is 0, it disconnects args[0]'s player, using the text
     * parsed from args[1] onward as the reason or a stored default, then logs one of two feedback
     * messages. Any Throwable leaves unchecked through sneakyThrow.
     */
    @Override
    public void execute(final CommandSender sender, final String[] args) throws CommandException {
        try {
            // Per-call key. Each decryptSite argument below also XORs its long constant with this,
            // so the effective key depends on keySeed.
            final long key = keySeed ^ (0x1dfe039235bb8f11L ^ 0x1dfe73687c6c00c4L);
            // A non-zero state takes the alternate branches below.
            final int flowState = Flags.state();
            try {
                int length = args.length;
                // With flowState 0, the size check below measures the first argument's length, not
                // the argument count. ["Steve"] gives 5 and proceeds, while [] or a one-character
                // name falls through to CommandFailure.
                if (flowState == 0 && length > 0) {
                    if (disabled) {
                        throw null;
                    }
                    length = args[0].length();
                    if (disabled) {
                        throw null;
                    }
                }
                // With a non-zero flowState, length is still args.length, so at least two
                // arguments are needed to enter.
                if (length > 1) {
                    final ServerPlayer player = Server.getInstance().getPlayerList().getPlayerByName(args[0]);
                    // Default disconnect text, used when no reason argument is given.
                    String text = decryptSite0(697016591 ^ 697035671, 0x243df096a0b6903fL ^ 0x58129f597f004c91L ^ key);
                    int reasonGiven = 0;
                    // An unknown name stops here, before any disconnect or feedback.
                    if (player == null) {
                        throw new EncryptedMessage();
                    }
                    // On this branch no disconnect happens here. Both feedback messages are
                    // logged, and the method ends in the CommandFailure below.
                    if (flowState != 0) {
                        reasonGiven = args.length;
                    }
                    else {
                        // Arguments from index 1 on are parsed as a text component and flattened
                        // to plain text. Reason-less feedback is used only when this is skipped.
                        if (args.length >= 2) {
                            if (disabled) {
                                throw null;
                            }
                            text = parseComponentAt(sender, args, 1).toPlainText();
                            reasonGiven = 1;
                        }
                        // Disconnect happens before feedback, so a failure while logging does not
                        // undo the kick.
                        player.connection.disconnect(text);
                        if (disabled) {
                            throw null;
                        }
                    }
                    // Feedback with a reason is passed the player name and the text.
                    if (reasonGiven != 0) {
                        logFeedback(sender, this, decryptSite1(633598084 ^ 633595213, 0x922b1d740ef8a56eL ^ 0xc54089e97beca696L ^ key), new Object[] { player.getName(), text });
                        if (flowState == 0) {
                            return;
                        }
                        if (disabled) {
                            throw null;
                        }
                    }
                    if (disabled) {
                        throw null;
                    }
                    // Feedback without a reason is passed only the player name.
                    logFeedback(sender, this, decryptSite2(505853714 ^ 505871813, 0x1421cde64fa6dfceL ^ 0x353e92619492832eL ^ key), new Object[] { player.getName() });
                    if (flowState == 0) {
                        return;
                    }
                }
                // Reached when the size check fails; also the end of the non-zero flowState path.
                throw new CommandFailure(decryptSite3(-1968569467 ^ -1968561922, 0x177efbc0d5d751cbL ^ 0x53b72c4cd4f3e480L ^ key), new Object[0]);
            }
            catch (CommandException ex) {
                // CommandException is rethrown unchanged so it keeps its checked type for callers.
                throw passThrough(ex);
            }
        }
        catch (Throwable t) {
            // Rethrows any Throwable without wrapping, even checked ones execute does not declare.
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getName() {
        // The command name comes from slot 7 of the call-site cache, through decryptSite5.
        return decryptSite5(940472608 ^ 940465411, 0x673d9d11428727bbL ^ 0xa1b1064364bdc06L ^ (keySeed ^ (0xfba7b20c746d4b08L ^ 0xfba7fc8caa290d76L)));
    }

    @Override
    public int getPermissionLevel() {
        // Senders need level 3 to run this command.
        return 3;
    }

    @Override
    public String describe(final CommandSender sender) {
        // Usage text from slot 6, through decryptSite4.
        return decryptSite4(1479752034 ^ 1479760705, 0xd245d3f49f125803L ^ 0xdb83ecdca5fc20e3L ^ (keySeed ^ (0x9c9be0786f3b2501L ^ 0x9c9b8754b9f1a623L)));
    }

    // Decodes one-, two- and three-byte character sequences.
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int b = 255 & bytes[i];
            // Values below 192 become one char directly, including 0x80-0xBF, which are not
            // checked as continuation bytes.
            if (b < 192) {
                chars[count++] = (char) b;
                if (disabled) {
                    throw null;
                }
            }
            else if (b < 224) {
                // Two-byte form: five bits from the lead byte and six from the next. For example,
                // C3 A9 gives (3<<6)|41 = 233, which is 'é'.
                final char c = (char) ((char) (b & 31) << 6);
                ++i;
                chars[count++] = (char) (c | (char) (bytes[i] & 63));
                if (disabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char c = (char) ((char) (b & 15) << 12);
                ++i;
                final char c1 = (char) (c | (char) (bytes[i] & 63) << 6);
                ++i;
                chars[count++] = (char) (c1 | (char) (bytes[i] & 63));
            }
            ++i;
            if (disabled) {
                throw null;
            }
        }
        // count can be below bytes.length, so only the filled prefix of chars is used.
        return new String(chars, 0, count);
    }

    /**
     * Decrypts slot i of encryptedStrings with keySeed as the DES key and caches the plaintext. A
     * later call for the same slot returns the cached value, whatever key it passes.
     */
    private static String decryptString39(final int index, final long keySeed) {
        try {
            // The slot is the caller's int XORed with the key's masked low bits and a constant.
            // The result must fall in 0..5, or the array access throws.
            final int i = index ^ (int) (keySeed & (0x6cde80288986b29cL ^ 0x6cde80288986cd63L)) ^ (1443933225 ^ 1443927210);
            if (EncryptedStringCommand2.decryptedStrings[i] == null) {
                Object[] o;
                cached: {
                    try {
                        // The thread id is boxed to a Long so it can act as the map key.
                        final Long id = Thread.currentThread().getId();
                        o = (Object[]) EncryptedStringCommand2.decryptionCache.get(id);
                        if (o != null) {
                            break cached;
                        }
                        o = new Object[3];
                        o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[1] = SecretKeyFactory.getInstance("DES");
                        o[2] = new IvParameterSpec(new byte[8]);
                        EncryptedStringCommand2.decryptionCache.put(id, o);
                    }
                    catch (Exception obj) {
                        throw new RuntimeException("", obj);
                    }
                    if (disabled) {
                        throw null;
                    }
                }
                // Same big-endian key-byte layout as the static initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (keySeed >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte) (keySeed << j * 8 >>> 56);
                    if (disabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory) o[1]).generateSecret(keySpec);
                ((Cipher) o[0]).init(2, key, (IvParameterSpec) o[2]);
                // Chars back to raw bytes, one per char, as in the static initializer.
                final byte[] bytes = EncryptedStringCommand2.encryptedStrings[i].getBytes("ISO-8859-1");
                // doFinal strips the PKCS5 padding. A wrong key usually shows up as a
                // BadPaddingException, which leaves through sneakyThrow.
                EncryptedStringCommand2.decryptedStrings[i] = decode(((Cipher) o[0]).doFinal(bytes));
            }
            return EncryptedStringCommand2.decryptedStrings[i];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as-is. The
     * RuntimeException return type only lets callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds the handle for the bootstrapType signature. The first caller resolves it, and a
     * lookup failure is stored as a LinkageError that every later get rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        final int n = 0;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                // findStatic searches this class by name and bootstrapType, with a Lookup from
                // this class so private methods are visible.
                callSiteCache = CallSiteCache.keep(n2, MethodHandles.lookup().findStatic(EncryptedStringCommand2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                callSiteCache = CallSiteCache.keep(n2, null, CallSiteCache.failure(error));
            }
            catch (LinkageError error2) {
                callSiteCache = CallSiteCache.keep(n2, null, error2);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape bootstrapString14
     * has.
     */
    private static MethodType bootstrapType() {
        final Class[] array2;
        final Class[] parameterArray = array2 = new Class[4];
        int n;
        final int n2 = n = 0;
        final Class<MethodHandles.Lookup> clazz = MethodHandles.Lookup.class;
        array2[n2] = clazz;
        array2[n = 1] = MutableCallSite.class;
        array2[n = 2] = String.class;
        array2[n = 3] = Object[].class;
        return MethodType.methodType(Object.class, parameterArray);
    }

    /**
     * Cell 1. It builds its call site once through the site bootstrap, then calls through the
     * site's current target on every call, which after the first call returns the constant string.
     */
    private static String decryptSite0(final int int1, final long long1) {
        final int n = 1;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape that decryptType declares; the
            // String cast and the argument types make the call match.
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 2 caches the handle for the siteBootstrapType signature, shared by every decryptSite
     * method.
     */
    private static MethodHandle siteBootstrapHandle() {
        final int n = 2;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, MethodHandles.lookup().findStatic(EncryptedStringCommand2.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                callSiteCache = CallSiteCache.keep(n2, null, CallSiteCache.failure(error));
            }
            catch (LinkageError error2) {
                callSiteCache = CallSiteCache.keep(n2, null, error2);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape bootstrapSite has.
     */
    private static MethodType siteBootstrapType() {
        final Class[] array2;
        final Class[] parameterArray = array2 = new Class[3];
        int n;
        final int n2 = n = 0;
        final Class<MethodHandles.Lookup> clazz = MethodHandles.Lookup.class;
        array2[n2] = clazz;
        array2[n = 1] = String.class;
        array2[n = 2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    /**
     * (int, long) returning String: the type of every decrypting call site.
     */
    private static MethodType decryptType() {
        final Class[] array2;
        final Class[] parameterArray = array2 = new Class[2];
        int n;
        final int n2 = n = 0;
        final Class clazz = Integer.TYPE;
        array2[n2] = clazz;
        array2[n = 1] = Long.TYPE;
        return MethodType.methodType(String.class, parameterArray);
    }

    /**
     * Same as decryptSite0 but on cell 3. Each decryptSite method owns its own cell, so each keeps
     * its own call site and constant.
     */
    private static String decryptSite1(final int int1, final long long1) {
        final int n = 3;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite2(final int int1, final long long1) {
        final int n = 4;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite3(final int int1, final long long1) {
        final int n = 5;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite4(final int int1, final long long1) {
        final int n = 6;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite5(final int int1, final long long1) {
        final int n = 7;
        CallSiteCache callSiteCache = CallSiteCache.cells.get(n);
        if (callSiteCache == null) {
            final int n2 = n;
            try {
                callSiteCache = CallSiteCache.keep(n2, CallSiteCache.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(n2, null, error);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(int1, long1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Suggests online player names filtered against the arguments once at least one argument
     * exists. With no arguments it returns null.
     */
    @Override
    public List collect(final CommandSender sender, final String[] argArray, final BlockPos pos) {
        try {
            List list;
            try {
                if (argArray.length >= 1) {
                    list = filterSuggestions(argArray, Server.getInstance().getPlayerNames());
                    if (disabled) {
                        throw null;
                    }
                    return list;
                }
            }
            catch (PayloadException failure) {
                throw passThrough(failure);
            }
            // An empty argument array reaches here and yields null.
            list = null;
            return list;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A slot holding either a resolved value or the LinkageError from resolving it. Each slot is
     * filled once and shared by all threads.
     */
    private static final class CallSiteCache {
        /**
         * Eight cells: 0 and 2 hold bootstrap handles, 1 and 3-7 hold the six decrypting call
         * sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell. When threads race, all of them
            // return the first stored entry and later results are dropped.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a site bootstrap with (lookup, name, type) and checks the result. Errors pass
         * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site whose target differs is
                // rejected.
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
         * Requires a bootstrap taking at least two parameters with a Lookup first. It runs the
         * bootstrap and passes its result through an identity handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke converts the result to that class, so a mismatched result fails here and
                // is wrapped.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError, using the exception's own
         * LinkageError cause when it has one.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default for any other ReflectiveOperationException; the checks below replace it
            // for the three known subtypes.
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
         * Same unchecked rethrow trick as sneakyThrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
