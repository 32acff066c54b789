/*
 * Implements a game-mode command whose user-visible texts are stored as ciphertext and decrypted
 * only when first needed. The static block decrypts length-prefixed chunks into the
 * encryptedStrings table, using a DES key derived from baseKey. Later, decodeString decrypts one
 * entry of that table with a second DES key taken from its long argument, and caches the text in
 * decryptedStrings. Each decryptSiteN method links one call site, once, through the bootstrap
 * handle with bootstrapSite's signature. That site's first call runs bootstrapConstant, which
 * decodes the text and rebinds the site to a constant. The command methods fetch every decrypted
 * text through these sites, passing an index and a long mixed with a per-method key derived from
 * baseKey.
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

/**
 * All working state is static: every instance shares the string tables, the per-thread cipher map
 * and the call-site cells, which are filled during class initialization or on first use.
 */
public class GameModeCommand extends BaseCommand
{

    /**
     * Derived once, during class initialization, from Bootstrap3 with this class as context. It
     * must be declared before the static block, because static initializers run in textual order
     * and the block reads it. Each method XORs it with its own literal to get a per-method key,
     * and each decryptSite call XORs that key again with two literals to form its long argument.
     */
    private static final long baseKey = Bootstrap3.create(0x5b20e00de4b802b2L ^ 0x6bc7d4b9dfdaf344L, 0xf699695477b438a8L ^ 0xb06013f14a2a2badL, MethodHandles.lookup().lookupClass()).scale(0xcfe4624ea3cf091bL ^ 0xcfe40d805a3fb8a0L);
    /**
     * Filled by the static block with the output of the first decryption pass. Each entry is still
     * DES ciphertext, one byte per char, which decodeString decrypts a second time with a
     * per-entry key.
     */
    private static String[] encryptedStrings;
    /**
     * Indexed like encryptedStrings. A null slot means that entry has not been decoded yet;
     * decodeString fills it on the first request.
     */
    private static String[] decryptedStrings;
    /**
     * Every guarded point in this class throws a NullPointerException, through throw null, when
     * this is true; while it is false the guards have no effect.
     */
    public static boolean assertionsDisabled;
    /**
     * Maps a boxed thread id to an Object[] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec. The array is created on that thread's first cache miss in decodeString and
     * reused for its later misses.
     */
    private static final Map cipherByThread;

    // Decrypts the packed string table into encryptedStrings
    static
    {
        // Any failure, including checked cryptography or encoding exceptions, is rethrown
        // unchanged through rethrow, which aborts class initialization.
        try
        {
            // Starts empty; decodeString adds one entry for each thread that misses the cache.
            cipherByThread = new HashMap<>((int) ((long) -1439429198 ^ -1439429185));
            // Key for the first pass only. decodeString builds its key from the long argument of
            // each request instead.
            long key = baseKey ^ (0xa828ddabe0af0875L ^ 0xa82882ac48ee0eb0L);
            Cipher cipherInstance;
            // DES in CBC mode with PKCS5 padding, so each chunk must hold whole 8-byte blocks;
            // doFinal strips the padding.
            Cipher cipher = cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 539567341 ^ 539567343);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec uses the first eight bytes of this array as the key.
            byte[] keyBytes = new byte[(int) ((long) 22992658 ^ 22992666)];
            // The first key byte is taken from the top of key by an unsigned right shift; the loop
            // below fills the remaining bytes.
            keyBytes[(int) ((long) 594435466 ^ 594435466)] = (byte) (int) (key >>> (int) ((long) -1591755292 ^ -1591755300));
            int index = (int) ((long) 1523063465 ^ 1523063464);
            // Each later byte shifts key left by a multiple of index and then right, so every
            // position takes a different byte-sized slice of key.
            while (index < (int) ((long) 1308414743 ^ 1308414751))
            {
                keyBytes[index] = (byte) (int)
                        (key << index * (int) ((long) 500529590 ^ 500529598)
                                >>> (int) ((long) -1840629195 ^ -1840629235));
                index++;
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
            }
            // Initialized once and reused for every chunk. After each doFinal the cipher returns
            // to its initialized key and IV, so every chunk decrypts independently from the start
            // of the chain.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -149705627 ^ -149705619)]));
            // Sized for the entries of both segments together; outIndex advances once per chunk.
            String[] result = new String[(int) ((long) 685925709 ^ 685925696)];
            int outIndex = (int) ((long) 759641058 ^ 759641058);
            // The layout read here repeats a chunk of chunkLength chars followed by one char
            // holding the next chunk's length.
            String source = "";
            int sourceLength = "".length();
            int chunkLength = (int) ((long) -500909707 ^ -500909739);
            int pos = (int) ((long) 523101217 ^ -523101218);
            outer:
            while (true)
            {
                // Steps over the length char that the previous iteration read at pos.
                pos++;
                // Chunk chars map one-to-one to ciphertext bytes through the ISO-8859-1 conversion
                // below.
                String chunk = source.substring(pos, pos + chunkLength);
                // phase selects the switch branch that handles each chunk. It becomes zero only
                // after the first segment is used up and the second is loaded.
                int phase = (int) ((long) 824297165 ^ -824297166);
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
                do
                {
                    // Decrypts the chunk, decodes it as modified UTF-8 and interns it, so equal
                    // texts share one String instance.
                    String decoded = decodeModifiedUtf8(cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase)
                    {
                        case 0 ->
                        {
                            // Second-segment chunk: after storing it, either the next length is
                            // read and the do-loop continues with phase zero, or the table is
                            // complete.
                            result[outIndex++] = decoded;
                            if ((pos += chunkLength) < sourceLength)
                            {
                                chunkLength = source.charAt(pos);
                                if (GameModeCommand.assertionsDisabled)
                                {
                                    throw null;
                                }
                            }
                            else
                            {
                                // Publishes the finished table and allocates the cache that
                                // decodeString fills. Leaving the outer loop ends the static block
                                // normally.
                                encryptedStrings = result;
                                decryptedStrings = new String[(int) ((long) -2140443473 ^ -2140443486)];
                                if (GameModeCommand.assertionsDisabled)
                                {
                                    throw null;
                                }
                                break outer;
                            }
                        }
                        default ->
                        {
                            // First-segment chunk: stored as in case 0, but the next chunk is
                            // reached by restarting the outer loop, which resets phase to its
                            // initial value.
                            result[outIndex++] = decoded;
                            if ((pos += chunkLength) < sourceLength)
                            {
                                chunkLength = source.charAt(pos);
                                if (GameModeCommand.assertionsDisabled)
                                {
                                    throw null;
                                }
                                continue outer;
                            }
                            else
                            {
                                // First segment used up: loads the second segment and resets
                                // chunkLength and pos to their starting values. Control then falls
                                // to the do-loop's tail, where phase becomes zero.
                                source = "";
                                sourceLength = "".length();
                                chunkLength = (int) ((long) -1102829012 ^ -1102829052);
                                pos = (int) ((long) 1093817926 ^ -1093817927);
                                break;
                            }
                        }
                    }
                    pos++;
                    chunk = source.substring(pos, pos + chunkLength);
                    phase = (int) ((long) 386861982 ^ 386861982);
                }
                while (!GameModeCommand.assertionsDisabled);
                // Reached only when assertionsDisabled is true, since the do-while ends only then.
                throw null;
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Turns one-, two- and three-byte sequences into chars without checking continuation bytes.
     * The char array is sized to the byte count, since each char consumes at least one byte, and
     * count records how many chars were produced. A three-byte lead without enough bytes after it
     * yields no char and is skipped.
     */
    private static String decodeModifiedUtf8(byte[] bs)
    {
        int count = (int) ((long) -1282366535 ^ -1282366535);
        int length;
        char[] cs = new char[length = bs.length];
        int i1 = (int) ((long) 339844905 ^ 339844905);
        while (i1 < length)
        {
            int i2;
            // i2 is the lead byte after masking; its value decides whether the char takes one, two
            // or three bytes.
            if ((i2 = (int) ((long) 1246278995 ^ 1246279084) & bs[i1]) < (int) ((long) 1426896693 ^ 1426896885))
            {
                cs[count++] = (char) i2;
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (i2 < (int) ((long) 984563268 ^ 984563364))
            {
                // Two-byte form: the lead's low bits become the high part of the char and the next
                // byte's low bits the low part; i1 moves onto that continuation byte.
                char c = (char) ((char) (i2 & (int) ((long) -1296731038 ^ -1296731011)) << (int) ((long) -117615934 ^ -117615932));
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & (int) ((long) -1686354693 ^ -1686354748)));
                cs[count++] = c1;
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
            }
            else if (i1 < length - (int) ((long) 924186311 ^ 924186309))
            {
                char c = (char) ((char) (i2 & (int) ((long) 1668855701 ^ 1668855706)) << (int) ((long) -210756163 ^ -210756175));
                i1++;
                char c1 = (char) (c | (char) (bs[i1] & (int) ((long) -2046626476 ^ -2046626453)) << (int) ((long) -1345548427 ^ -1345548429));
                i1++;
                char c2 = (char) (c1 | (char) (bs[i1] & (int) ((long) 1695785413 ^ 1695785466)));
                cs[count++] = c2;
            }
            // Moves past the last byte consumed for this char.
            i1++;
            if (GameModeCommand.assertionsDisabled)
            {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte sequences leave the tail of cs
        // unfilled.
        return new String(cs, (int) ((long) 1776191373 ^ 1776191373), count);
    }

    /**
     * Bootstrap taking a Lookup, a name and a MethodType. It returns a MutableCallSite of the
     * requested type whose first target is bootstrapConstantHandle, with lookup, the site itself
     * and s bound in front and the call's own arguments gathered into an Object[]. For the (int,
     * long) sites used here, the first call therefore runs bootstrapConstant(lookup, site, s, {i,
     * l}). A failure while building the target becomes a RuntimeException whose message includes s
     * and the type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String s, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);
        try
        {
            // Gathers as many trailing arguments as the site type has parameters into the Object[]
            // that bootstrapConstant takes last.
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] os = new Object[(int) ((long) -1393789842 ^ -1393789843)];
            os[(int) ((long) 368154299 ^ 368154299)] = lookup;
            os[(int) ((long) 76940675 ^ 76940674)] = site;
            os[(int) ((long) -447559022 ^ -447559024)] = s;
            // After the three leading parameters are bound, the handle takes boxed Object
            // parameters and returns Object. explicitCastArguments adapts it to the exact site
            // type, so invokeExact with (int, long) returning String matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1387408826 ^ 1387408826), os), type));
        }
        catch (Exception e)
        {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        if (GameModeCommand.assertionsDisabled)
        {
            throw null;
        }
        return site;
    }

    /**
     * Runs on a call site's first invocation. It decodes the text for the index and key in os,
     * then retargets the site to a constant handle that ignores the (int, long) arguments. Later
     * calls through that site therefore return the same String without reaching decodeString. The
     * decoded text is also returned as the result of this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] os)
    {
        // os holds the boxed int and long collected from the original call, in that order.
        String s1 = decodeString(((Integer) os[(int) ((long) 2011448152 ^ 2011448152)]).intValue(), ((Long) os[(int) ((long) -725273066 ^ -725273065)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s1);
        Class[] cs = new Class[(int) ((long) -1026704525 ^ -1026704527)];
        cs[(int) ((long) 2100106969 ^ 2100106969)] = int.class;
        cs[(int) ((long) 141854614 ^ 141854615)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -241356506 ^ -241356506), cs));
        return s1;
    }

    /**
     * Returns e unchanged, so the callers' throw wrapException(e) rethrows the caught exception
     * itself.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }

    /**
     * Links cell 0 on first use to a call site built by the bootstrap handle from
     * bootstrapSiteHandle with decryptSiteType, then calls the site's current target with (i, l).
     * A LinkageError raised while linking is cached in the cell, so every later call rethrows it
     * instead of retrying. parseGameMode gets its spectator alias here, and the other decryptSite
     * methods repeat this pattern with their own cells.
     */
    private static String decryptSite0(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try
        {
            // invokeExact needs exactly (int, long) returning String, which site() has already
            // checked against decryptSiteType. Throwables from the target pass through unchanged
            // via pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds, once, the static method of this class with bootstrapSiteType's signature and caches
     * the handle in cell 1. A reflective failure is converted by failure into the matching
     * LinkageError and cached, so every later call rethrows it.
     */
    private static MethodHandle bootstrapSiteHandle()
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(GameModeCommand.class, "", bootstrapSiteType()), null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the same parameters bootstrapSite declares.
     */
    private static MethodType bootstrapSiteType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String, the shape of every decryptSiteN call and of the sites those
     * methods link.
     */
    private static MethodType decryptSiteType()
    {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and call as decryptSite0, using cell 2; getName takes its text from here.
     */
    private static String decryptSite1(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Works like bootstrapSiteHandle, but for bootstrapConstantType's signature and cached in cell
     * 3. bootstrapSite collects and binds arguments onto this handle.
     */
    private static MethodHandle bootstrapConstantHandle()
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(GameModeCommand.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the same parameters
     * bootstrapConstant declares.
     */
    private static MethodType bootstrapConstantType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking and call as decryptSite0, using cell 4; execute takes its missing-argument
     * message from here.
     */
    private static String decryptSite2(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 5; execute takes the game-rule name it checks from here.
     */
    private static String decryptSite3(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6; this is the message sent directly to the player.
     */
    private static String decryptSite4(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 7; this is the text placed before the mode key in the feedback
     * component.
     */
    private static String decryptSite5(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 8; this is the format for telling the sender about another player's
     * change.
     */
    private static String decryptSite6(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 9; this is the format of the final feedback.
     */
    private static String decryptSite7(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 10; this is the first mode name offered by collect.
     */
    private static String decryptSite8(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 11; this is the second mode name offered by collect.
     */
    private static String decryptSite9(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 12; this is the third mode name offered by collect.
     */
    private static String decryptSite10(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 13; this is the fourth mode name offered by collect.
     */
    private static String decryptSite11(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 14; describe returns this text.
     */
    private static String decryptSite12(int i, long l)
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError error)
            {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try
        {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        }
        catch (Throwable thrown)
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Decrypts the table entry selected by the two keys, caching it and the per-thread cipher
    private static String decodeString(int i, long l)
    {
        try
        {
            // The table index combines i, the low bits of l and a fixed literal. The pair must
            // land inside both tables, otherwise the ArrayIndexOutOfBoundsException is rethrown.
            int i1 = i ^ (int) (l & (0xcd1fa72e7fb00c17L ^ 0xcd1fa72e7fb073e8L)) ^ (int) ((long) -601302258 ^ -601297663);
            // Only a miss decrypts; once the slot is set, the cached String is returned without
            // touching any cipher.
            if (GameModeCommand.decryptedStrings[i1] == null)
            {
                Object[] os;
                cached:
                {
                    try
                    {
                        Long threadId = Thread.currentThread().getId();
                        os = (Object[]) cipherByThread.get(threadId);
                        if (os != null)
                        {
                            break cached;
                        }
                        // First miss on this thread: creates its Cipher, key factory and IV holder
                        // and stores them for the thread's later misses.
                        os = new Object[(int) ((long) -1871890648 ^ -1871890645)];
                        os[(int) ((long) -40822987 ^ -40822987)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[(int) ((long) 746365258 ^ 746365259)] = SecretKeyFactory.getInstance("DES");
                        os[(int) ((long) 1435386125 ^ 1435386127)] = new IvParameterSpec(new byte[(int) ((long) 965674625 ^ 965674633)]);
                        cipherByThread.put(threadId, os);
                    }
                    catch (Exception e)
                    {
                        // A provider lookup failure surfaces as a RuntimeException, with the
                        // original exception as its cause.
                        throw new RuntimeException("", e);
                    }
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                }
                // Builds the DES key from l the same way the static block builds it from its key:
                // one byte from an unsigned shift, the rest from left-then-right shifts by index.
                byte[] bs = new byte[(int) ((long) 1345035816 ^ 1345035808)];
                bs[(int) ((long) -1443071137 ^ -1443071137)] = (byte) (int) (l >>> (int) ((long) 445832727 ^ 445832751));
                int index = (int) ((long) 268862574 ^ 268862575);
                while (index < (int) ((long) -1860468493 ^ -1860468485))
                {
                    bs[index] = (byte) (int)
                            (l << index * (int) ((long) -538181471 ^ -538181463)
                                    >>> (int) ((long) -747725632 ^ -747725576));
                    index++;
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(bs);
                // The cipher is re-initialized on every miss because each entry has its own key in
                // l.
                SecretKey secretKey = ((SecretKeyFactory) os[(int) ((long) -1879649860 ^ -1879649859)]).generateSecret(spec);
                ((Cipher) os[(int) ((long) 1528482630 ^ 1528482630)]).init(
                        (int) ((long) 1283866611 ^ 1283866609),
                        secretKey, (IvParameterSpec)
                        os[(int) ((long) 2003401107 ^ 2003401105)]);
                // ISO-8859-1 turns each char back into the single byte it stands for.
                byte[] bytes = GameModeCommand.encryptedStrings[i1]
                        .getBytes("ISO-8859-1");
                // After this store, a repeated request for the same entry returns the cached
                // String.
                GameModeCommand.decryptedStrings[i1] = decodeModifiedUtf8(((Cipher)
                        os[(int) ((long) -327239815 ^ -327239815)])
                        .doFinal(bytes));
            }
            return GameModeCommand.decryptedStrings[i1];
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the cast to T is erased, so the
     * compiler accepts it and the original object is thrown at run time. The RuntimeException
     * return type only lets callers write throw rethrow(x); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
            throws T
    {
        throw (T) throwable;
    }

    /**
     * Matches input, ignoring case, against each mode's key and one further alias, trying
     * survival, creative, adventure and then spectator. A match breaks out of that mode's labeled
     * block, and the return just after the block gives the mode, so the nesting fixes which test
     * wins. Input that matches none is parsed as an integer, bounded above by a value derived from
     * ConfigEntry.values().length, and mapped by SpriteOptions.modeOf. A CommandException from
     * that parse propagates unchanged.
     */
    protected ConfigEntry parseGameMode(CommandSender sender, String input) throws CommandException
    {
        try
        {
            // Per-method key, mixed into the long argument of the spectator alias lookup.
            long key = baseKey ^ (0xe711b8e641b7cc8bL ^ 0xe71183f5548aa073L);
            survival:
            {
                if (input.equalsIgnoreCase(ConfigEntry.SURVIVAL.getKey()))
                {
                    break survival;
                }
                if (input.equalsIgnoreCase(""))
                {
                    break survival;
                }
                creative:
                {
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    if (input.equalsIgnoreCase(ConfigEntry.CREATIVE.getKey()))
                    {
                        break creative;
                    }
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    if (input.equalsIgnoreCase(""))
                    {
                        break creative;
                    }
                    adventure:
                    {
                        if (GameModeCommand.assertionsDisabled)
                        {
                            throw null;
                        }
                        if (input.equalsIgnoreCase(ConfigEntry.ADVENTURE.getKey()))
                        {
                            break adventure;
                        }
                        if (GameModeCommand.assertionsDisabled)
                        {
                            throw null;
                        }
                        if (input.equalsIgnoreCase(""))
                        {
                            break adventure;
                        }
                        spectator:
                        {
                            if (GameModeCommand.assertionsDisabled)
                            {
                                throw null;
                            }
                            if (input.equalsIgnoreCase(ConfigEntry.SPECTATOR.getKey()))
                            {
                                break spectator;
                            }
                            if (GameModeCommand.assertionsDisabled)
                            {
                                throw null;
                            }
                            // This is the only alias in this method that is fetched through a
                            // decryptSite call.
                            if (input.equalsIgnoreCase(decryptSite0((int) ((long) 1111448146 ^ 1111439944), 0x27e1ca0ad7b54025L ^ 0x4bb1a457526a6f5cL ^ key)))
                            {
                                break spectator;
                            }
                            try
                            {
                                if (GameModeCommand.assertionsDisabled)
                                {
                                    throw null;
                                }
                                // Numeric fallback: parseIntInRange applies the zero lower bound
                                // and the values()-based upper bound before modeOf maps the
                                // number.
                                ConfigEntry parsed = SpriteOptions.modeOf(this.parseIntInRange(input, (int) ((long) 108621127 ^ 108621127), ConfigEntry.values().length - (int) ((long) -521278620 ^ -521278618)));
                                if (GameModeCommand.assertionsDisabled)
                                {
                                    throw null;
                                }
                                return parsed;
                            }
                            catch (CommandException e)
                            {
                                throw wrapException(e);
                            }
                        }
                        if (GameModeCommand.assertionsDisabled)
                        {
                            throw null;
                        }
                        return ConfigEntry.SPECTATOR;
                    }
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    return ConfigEntry.ADVENTURE;
                }
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
                return ConfigEntry.CREATIVE;
            }
            // Reached by any break out of the survival block.
            return ConfigEntry.SURVIVAL;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Supplies the candidates that collect filters for the player argument.
     */
    protected String[] getAllowedNames()
    {
        return Server.getInstance().getPlayerNames();
    }

    @Override
    public String getName()
    {
        // After the first call, the site is bound to a constant, so every later call returns the
        // same String object.
        return decryptSite1((int) ((long) -1579575400 ^ -1579561818), 0x6f48c511ab0bb36L ^ 0x4b62809b2fb1b113L ^ (baseKey ^ (0x2121c6284c0080f9L ^ 0x2121f4a63b697272L)));
    }

    /**
     * Sets a game mode from args[0] for the player named in args[1], or for the sender when there
     * is no second argument, then sends feedback. A non-zero Flags.current() messages the player
     * and sends the final feedback to that player. A zero value clears fall distance and messages
     * the player only if the sender's game rules contain the decrypted rule name. It then notifies
     * the sender either with the other-player notice or, when the player is the sender, with the
     * final feedback.
     */
    @Override
    public void execute(CommandSender sender, String[] args)
            throws CommandException
    {
        try
        {
            long key = baseKey ^ (0x20fb43adc37a0480L ^ 0x20fb4f5923803fa0L);
            // Read once, so the same choice governs every step below.
            boolean flag = Flags.current() != 0;
            try
            {
                // Missing mode argument: fails with a CommandFailure carrying a decrypted message
                // and an empty argument array.
                if (args.length <= 0)
                {
                    throw new CommandFailure(decryptSite2((int) ((long) 509914574 ^ 509908337), 0x845f198fb33629e8L ^ 0x87f531f9419989e6L ^ key), new Object[(int) ((long) -1194948482 ^ -1194948482)]);
                }
            }
            catch (CommandException e)
            {
                throw wrapException(e);
            }
            // The mode is parsed before the player is resolved, so an invalid mode is reported
            // even when args[1] names no known player.
            ConfigEntry gameMode = this.parseGameMode(sender, args[0]);
            ServerPlayer player;
            resolved:
            {
                try
                {
                    // A second argument names the target; otherwise requirePlayer decides whether
                    // the sender itself can be used.
                    if (args.length >= (int) ((long) -962947877 ^ -962947879))
                    {
                        player = this.resolvePlayer(sender, args[1]);
                        if (GameModeCommand.assertionsDisabled)
                        {
                            throw null;
                        }
                        break resolved;
                    }
                }
                catch (CommandException e)
                {
                    throw wrapException(e);
                }
                player = this.requirePlayer(sender);
            }
            feedback:
            {
                // The mode is applied before any feedback, so a later feedback failure leaves the
                // change in place.
                player.setGameMode(gameMode);
                if (!flag)
                {
                    // Fall distance is cleared only on the zero-flag path.
                    player.fallDistance = 0.0F;
                    // If the sender's rules lack this decrypted name, the player gets no direct
                    // message, but the feedback below still runs.
                    if (!sender.getRules()
                            .getGameRules()
                            .contains(decryptSite3((int) ((long) 1204181819 ^ 1204172461), 0x20fda8bb7c767322L ^ 0x785ec7c4da1c8606L ^ key)))
                    {
                        break feedback;
                    }
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                }
                player.sendMessage(new ChatMessage(decryptSite4((int) ((long) -1090146241 ^ -1090142698), 0x88b3327e7b2f37fdL ^ 0xca6b8679eca52169L ^ key), new Object[(int) ((long) 1659596162 ^ 1659596162)]));
            }
            // Mode text is the decrypted prefix followed by the key of the chosen ConfigEntry.
            ChatMessage component = new ChatMessage(decryptSite5((int) ((long) -1577882154 ^ -1577889292), 0xe78fa1905ffe9770L ^ 0xb6b3115ce1d0b3ebL ^ key) + gameMode.getKey(), new Object[(int) ((long) -2022924795 ^ -2022924795)]);
            CommandSender target;
            chooseTarget:
            {
                if (flag)
                {
                    target = player;
                    break chooseTarget;
                }
                // Changing another player's mode: the sender gets a formatted notice with that
                // player's name and the mode text as its two arguments.
                if (player != sender)
                {
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    String format = decryptSite6((int) ((long) -1233440601 ^ -1233425015), 0x11d3088278e99132L ^ 0xd7cacb72b9dd4a2L ^ key);
                    Object[] formatArgs = new Object[(int) ((long) 841977643 ^ 841977641)];
                    formatArgs[(int) ((long) 1095358205 ^ 1095358205)] = player.getName();
                    formatArgs[(int) ((long) -2130192843 ^ -2130192844)] = component;
                    logFeedbackAt(sender, this, (int) ((long) -1709471670 ^ -1709471669), format, formatArgs);
                    // flag is false on this path, so this returns. The sender-targeted feedback
                    // below therefore runs only when the player is the sender.
                    if (!flag)
                    {
                        return;
                    }
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                }
                target = sender;
                if (GameModeCommand.assertionsDisabled)
                {
                    throw null;
                }
            }
            // Final feedback, with the mode text as its only argument, sent to whichever target
            // chooseTarget set.
            String format = decryptSite7((int) ((long) -1857644635 ^ -1857625455), 0xc207015df78adbebL ^ 0x9594ce2160cdb660L ^ key);
            Object[] formatArgs = new Object[(int) ((long) 1142694221 ^ 1142694220)];
            formatArgs[(int) ((long) 1861805678 ^ 1861805678)] = component;
            logFeedbackAt(target, this, (int) ((long) 1730054717 ^ 1730054716), format, formatArgs);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * True for exactly one argument position and false for every other. The first literal pair
     * holds two different numbers, so its XOR is non-zero; the second pair repeats one number, so
     * its XOR is zero.
     */
    @Override
    public boolean matches(String[] args, int position)
    {
        try
        {
            long key = baseKey ^ (0x5e68d3f600c38b09L ^ 0x5e68dc449920f949L);
            int result;
            try
            {
                if (position == (int) ((long) 1785647712 ^ 1785647713))
                {
                    result = (int) ((long) -788535298 ^ -788535297);
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    return result != 0;
                }
            }
            catch (GuardException e)
            {
                throw wrapException(e);
            }
            result = (int) ((long) -703382545 ^ -703382545);
            return result != 0;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Offers four decrypted mode names for one argument count and server player names for another,
     * each narrowed by filterSuggestions using args. Any other count returns null rather than an
     * empty list.
     */
    @Override
    public List collect(CommandSender sender, String[] args, BlockPos pos)
    {
        try
        {
            long key = baseKey ^ (0xaf99445afd44defcL ^ 0xaf9916bd784db216L);
            List list;
            try
            {
                if (args.length == (int) ((long) -1733736641 ^ -1733736642))
                {
                    // The four names come from call sites 10 to 13, each decoded once and then
                    // reused.
                    String[] modes = new String[(int) ((long) 1296710868 ^ 1296710864)];
                    modes[(int) ((long) -1066609498 ^ -1066609498)] = decryptSite8((int) ((long) -2124095132 ^ -2124105345), 0x998a239bb0cadec2L ^ 0x9b373fd415f749abL ^ key);
                    modes[(int) ((long) -1726500758 ^ -1726500757)] = decryptSite9((int) ((long) 1468565039 ^ 1468581979), 0x6af47f917f1ccffeL ^ 0x3580de2d61d84efaL ^ key);
                    modes[(int) ((long) 1496616666 ^ 1496616664)] = decryptSite10((int) ((long) 27400339 ^ 27411617), 0xc91ab74ea70d6a86L ^ 0xdc422b14486c79c2L ^ key);
                    modes[(int) ((long) -53097419 ^ -53097418)] = decryptSite11((int) ((long) 1580937648 ^ 1580927791), 0x18913bb5fcaabe5eL ^ 0x320611212ebacbbeL ^ key);
                    list = filterSuggestions(args, modes);
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    return list;
                }
            }
            catch (GuardException e)
            {
                throw wrapException(e);
            }
            try
            {
                if (args.length == (int) ((long) -1326912093 ^ -1326912095))
                {
                    list = filterSuggestions(args, this.getAllowedNames());
                    if (GameModeCommand.assertionsDisabled)
                    {
                        throw null;
                    }
                    return list;
                }
            }
            catch (GuardException e)
            {
                throw wrapException(e);
            }
            list = null;
            return list;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    @Override
    public int getPermissionLevel()
    {
        return (int) ((long) -1185898615 ^ -1185898613);
    }

    @Override
    public String describe(CommandSender sender)
    {
        // Returns the decrypted description from the last call site; the sender does not affect
        // the result.
        return decryptSite12((int) ((long) 436946356 ^ 436953078), 0x8f7b7e3749951cdfL ^ 0xe19823f3ca6092d9L ^ (baseKey ^ (0xddcd4e73755ed55bL ^ 0xddcd55510ab9e28cL)));
    }

    /**
     * Holds the result of linking one call site or method handle, or the LinkageError that linking
     * raised. Cells 1 and 3 hold the two bootstrap handles. Cells 0, 2 and 4 through 14 hold the
     * sites of decryptSite0 to decryptSite12, in order.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Fifteen slots, indexed by the cell numbers passed to keep; a null slot means that entry
         * is not linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only while the slot is still empty, then returns whatever the slot holds. When
         * threads race, every caller gets the first stored linkage and any later result is
         * discarded.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a failed link fails the same way each
         * time without relinking.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through as they are. Any other
         * throwable, including the ClassCastException and WrongMethodTypeException these checks
         * raise, becomes a BootstrapMethodError, which callers then cache as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then invokes it.
         * The result passes through an identity handle for the class in arguments[2], so a result
         * not of that class fails the cast. Failures other than Errors become
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error)
            {
                throw error;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. An existing LinkageError cause is
         * returned as is. Otherwise the exception type selects IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, falling back to IncompatibleClassChangeError. The
         * message is kept, and the cause is chained, or the exception itself when it has no cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
            if (thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same undeclared rethrow as rethrow, used for throwables coming from call-site
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
