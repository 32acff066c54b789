/*
 * Decrypts this class's own string constants on demand and keeps a table of rules, indexed by
 * depth, that rewrite applies to mesh data. The static initializer runs a DES cipher keyed from
 * seed over a packed table to fill encryptedStrings with 19 inner ciphertexts, and it starts rules
 * empty. Each stringSiteN method lazily links a MutableCallSite through siteHandle and bootstrap,
 * keeping it in one slot of CallSiteLinkage.cells. The first call through a site decrypts its
 * entry with decryptString and rebinds the site to that constant. loadRules fills rules from a
 * text resource, and until it does, findRule returns null and rewrite returns its input.
 */
package app.strings;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor8
{
    /**
     * Inner ciphertexts, one per string index 0..18, set once by the static initializer;
     * decryptString turns each char back into one byte through ISO-8859-1.
     */
    private static final String[]        encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings; a null entry means that index has not yet been
     * decrypted.
     */
    private static final String[]        decodedStrings;
    /**
     * Per-thread crypto objects keyed by the boxed Thread.getId() value; each value is an
     * Object[3] holding the Cipher, the SecretKeyFactory and the all-zero IV.
     */
    private static final Map             cipherCache;
    
    /**
     * Indexed by ConfigSource2.getDepth(); entries may be null where loadRules left gaps, and
     * loadRules replaces the whole array rather than editing it.
     */
    private static StringVault5[]              rules;
    /**
     * Base key for the class; each method XORs it with two constants to get its local n. It is
     * declared before the static block, and static initializers run in textual order, so the value
     * is set before that block derives the table key from it.
     */
    private static final long            seed = Bootstrap3.create(0x309DAA641E24E5A7L ^ 0xE182D618363C4827L, 0xB41C1846F2E4C93FL ^ 0x51AF320B8ECD2D5FL, MethodHandles.lookup().lookupClass()).derive(0xA0AFD8E84B7BCFC1L ^ 0xA0AF868449FD40C9L);
    
    /**
     * Slot 1 of cells; its string names the resource that loadRules reads. The first call builds
     * the site through siteHandle and stores it with keep, while a LinkageError is stored in its
     * place and rethrown by get on this and every later call.
     */
    private static String stringSite0(final int n, final long n2)
    {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which stringSiteType supplies;
            // pass rethrows any Throwable unchanged and unchecked.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Returns a site whose target packs the call's arguments into an Object[], puts lookup, the
     * site itself and the name in front, and calls the method found by bootstrapHandle. That
     * method can then replace the site's target.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // For a type with two parameters, asCollector turns the trailing Object[] into two
            // Object parameters, and insertArguments binds the first three, leaving a handle of
            // shape (Object,Object)Object.
            final MethodHandle insertArguments = MethodHandles.insertArguments(bootstrapHandle().asCollector((Class)Object[].class, type.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s });
            // explicitCastArguments adapts that handle to the requested type; for (int,long)String
            // it boxes the int and the long into Integer and Long and casts the Object result to
            // String.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(insertArguments, type));
        }
        catch (Exception ex) {
            // Any failure while building the handle surfaces as a RuntimeException whose message
            // carries the name and the method type.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(type.toString()).toString(), ex);
        }
        return mutableCallSite;
    }
    
    /**
     * Picks a variant for one block from a hash of its position and the mesh owner and hands it to
     * the matching rule. The input is returned unchanged when it has no bounds or no rule matches.
     * getBounds must return a ConfigSource2 or null, since any other type makes the cast throw
     * ClassCastException.
     */
    public static Callback2 rewrite(final BlockPos blockPos, final Callback2 meshData) {
        final long n = StringDecryptor8.seed ^ 0x17CD31AF528F6094L ^ 0x17CD7F023ED76BD9L;
        final ConfigSource2 bounds = (ConfigSource2) meshData.getBounds();
        if (bounds == null) {
            return meshData;
        }
        final StringVault5 rule = findRule(bounds);
        if (rule == null) {
            return meshData;
        }
        final int hash = Config.resolve(blockPos, Hashing2.hash(meshData.getOwner()));
        int n2 = 0;
        int n3 = 0;
        // With mode above 1 the low two hash bits give a value in 0..3; for example, a hash of 14
        // (binary 1110) gives 2, and a hash of 13 gives 1.
        if (rule.mode > 1) {
            n2 = (hash & 0x3);
        }
        // Mode 2 rounds down to an even value, so only 0 or 2 can result: 13 gives 1, which
        // becomes 0, while 14 stays at 2. With mode 0 or 1 the value stays 0.
        if (rule.mode == 2) {
            n2 = n2 / 2 * 2;
        }
        // The flag comes from bit 2 of the same hash: for 14, 14 & 4 is 4, so the flag is true,
        // while 11 & 4 is 0, so it is false.
        if (rule.enabled) {
            n3 = (((hash & 0x4) != 0x0) ? 1 : 0);
        }
        return rule.transformCached(meshData, n2, n3 != 0);
    }
    
    /**
     * Looks up the rule by the source's depth. The instanceof test also turns a null argument into
     * a null result. A depth that is negative or at least rules.length gives null; for example,
     * with three rules, depth 3 gives null. A gap that loadRules left in range can also give null.
     */
    public static StringVault5 findRule(final ConfigSource2 configSource2) {
        final long n = StringDecryptor8.seed ^ 0x98AF1C9724916459L ^ 0x98AF5A6DB8C364B0L;
        if (!(configSource2 instanceof ConfigSource2)) {
            return null;
        }
        final int getDepth = configSource2.getDepth();
        if (getDepth < 0 || getDepth >= StringDecryptor8.rules.length) {
            return null;
        }
        return StringDecryptor8.rules[getDepth];
    }
    
    /**
     * Target of every string site on its first call: array[0] and array[1] are the Integer and
     * Long that bootstrap boxed from the call.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // A failure here propagates to the caller and leaves the site unchanged, so the next call
        // tries decryption again.
        final String decryptString = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        // later calls through this site return the decrypted value directly
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, decryptString), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decryptString;
    }
    
    private static String stringSite10(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String stringSite9(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    private static String decryptString(int n, final long n2) {
        try {
            n = ((n ^ (int)(n2 & (0x12A7D7D13568463AL ^ 0x12A7D7D1356839C5L))) ^ 0x15DC);
            // An entry is decrypted only once, since later calls return the cached plaintext.
            if (StringDecryptor8.decodedStrings[n] == null) {
                Object[] array;
                // cipher objects are cached per thread
                try {
                    final Long n3 = Thread.currentThread().getId();
                    array = (Object[])StringDecryptor8.cipherCache.get(n3);
                    if (array == null) {
                        final Object[] array3 = new Object[3];
                        array3[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array3[1] = SecretKeyFactory.getInstance("DES");
                        array3[2] = new IvParameterSpec(new byte[8]);
                        StringDecryptor8.cipherCache.put(n3, array3);
                        array = array3;
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // The key is n2 split into eight bytes with the most significant first, so n2 =
                // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
                final byte[] key = new byte[8];
                key[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    // Shifting left by i*8 discards the i higher bytes, and the unsigned shift
                    // right by 56 then leaves byte i alone in the low eight bits.
                    key[i] = (byte)(n2 << i * 8 >>> 56);
                }
                // DESKeySpec reads the first eight bytes as the key, and the DES provider ignores
                // each byte's low parity bit.
                final DESKeySpec desKeySpec = new DESKeySpec(key);
                ((Cipher)array[0]).init(2, ((SecretKeyFactory)array[1]).generateSecret(desKeySpec), (IvParameterSpec)array[2]);
                // ISO-8859-1 encodes each char as exactly one byte, so this gives back the
                // ciphertext bytes only if every char is at most 0xFF.
                final byte[] bytes = StringDecryptor8.encryptedStrings[n].getBytes("ISO-8859-1");
                StringDecryptor8.decodedStrings[n] = decodeChars(((Cipher)array[0]).doFinal(bytes));
            }
            return StringDecryptor8.decodedStrings[n];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Resets rules to empty, then reads the resource named by site 0, splits it into entries, and
     * builds one rule per accepted key/value pair, placed at the index given by its tile's depth.
     * rules is replaced only after the loop finishes, so each early return leaves the table empty.
     * A FileNotFoundException is logged as a warning, and any other exception is printed to
     * standard error.
     */
    public static void loadRules() {
        final long n = StringDecryptor8.seed ^ 0x9A861CDC7F71E807L ^ 0x9A86180A5C51ED88L;
        // The mode is read once and governs every check below.
        final int diagnoseMode = Flags.snapshot();
        StringDecryptor8.rules = new StringVault5[0];
        if (!Config.isEnabled()) {
            return;
        }
        final String stringSite0 = stringSite0(1192867587 ^ 1192879712, 0xBDC02BA477C453C7L ^ 0x88BC7760F8075EE1L ^ n);
        try {
            final ResourceIdentifier resourceIdentifier = new ResourceIdentifier(stringSite0);
            // When diagnoseMode is 0, a resource that does not exist ends loading with an info
            // message. When it exists, tracked is recomputed from isTracked. For any other mode,
            // tracked keeps the result of exists.
            boolean tracked = Config.exists(resourceIdentifier);
            if (diagnoseMode == 0) {
                if (!tracked) {
                    Config.info(stringSite1(1364765822 ^ 1364786559, 0xD8DD3E8406D998B7L ^ 0xD49F8EC27B5315FCL ^ n) + stringSite0 + stringSite2(1235915654 ^ 1235919845, 0x807B020F13D1C720L ^ 0x92BD5B3860E4AB0CL ^ n));
                    return;
                }
                tracked = Config.isTracked(resourceIdentifier);
            }
            final InputStream open = Config.open(resourceIdentifier);
            final ArrayList list = new ArrayList(256);
            // The whole stream is read into memory before it is closed and split.
            final String all = Config.readAll(open);
            open.close();
            final String[] split = Config.split(all, stringSite3(346007780 ^ 346012485, 0x5549B71A2342FD81L ^ 0x40E326B6E405B268L ^ n));
            // Logs either two info messages (mode 0 with a tracked resource) or one, both built
            // around the resource name.
            if (diagnoseMode == 0 && tracked) {
                Config.info(stringSite4(969635078 ^ 969629626, 0x462B7706A16C02C1L ^ 0x3939A0B1AC15F43CL ^ n) + stringSite0 + "");
                Config.info(stringSite5(-590023260 ^ -590053085, 0x44026B9D821E80F5L ^ 0xC49EA25F836282FL ^ n));
            }
            else {
                Config.info(stringSite6(-1387643116 ^ -1387638994, 0x95AD1E132AE6BBC1L ^ 0xA534F606EBD417B2L ^ n) + stringSite0 + "");
            }
            // The session is fetched once, and every key in the loop is looked up against it.
            final TileMap2 currentSession = GraphicsUtil.currentSession();
            for (int i = 0; i < split.length; ++i) {
                final String trim = split[i].trim();
                // With a nonzero mode, the first entry ends the method before rules is assigned,
                // so rules stays empty.
                if (diagnoseMode != 0) {
                    return;
                }
                if (trim.startsWith("")) {
                    continue;
                }
                final String[] split2 = Config.split(trim, "");
                // Each entry must split into exactly two parts; any other count logs a warning
                // with the raw line and moves on to the next entry.
                if (split2.length != 2) {
                    Config.warn(stringSite7(380821560 ^ 380809635, 0xD190F3899AF65F68L ^ 0x868EF46C73EE52B3L ^ n) + stringSite0 + stringSite8(-266333617 ^ -266335969, 0x205E261A6F8D74F9L ^ 0x12BEF2B5C75533EBL ^ n) + trim);
                    continue;
                }
                final String trim2 = split2[0].trim();
                final String trim3 = split2[1].trim();
                // The key is looked up as a tile after a fixed prefix is placed in front of it; an
                // unknown name logs a warning and skips the entry.
                final ConfigSource2 configSource3 = currentSession.findTileByName(stringSite9(-294979943 ^ -294998500, 0x91F6582A715832A3L ^ 0x82C36C1CB5683661L ^ n) + trim2);
                if (configSource3 == null) {
                    Config.warn(stringSite10(-2061249972 ^ -2061248943, 0xD7E249857A40B5ECL ^ 0xF1C737513CEC6DBCL ^ n) + stringSite0 + stringSite11(-332961869 ^ -332967700, 0xD8B54FF923D21A77L ^ 0xEBA8BC18A4407166L ^ n) + trim);
                    continue;
                }
                final int getDepth = configSource3.getDepth();
                // A negative depth cannot index the list, so the entry is skipped with a warning.
                if (getDepth < 0) {
                    Config.warn(stringSite12(-1136798865 ^ -1136809406, 0x510D24C9CCDB6372L ^ 0x5C4B5BB27CAC614L ^ n) + stringSite0 + stringSite13(-37812108 ^ -37798101, 0x49C4C3AF6BECA318L ^ 0x7AD9304EEC7EC809L ^ n) + trim);
                    continue;
                }
                // When the main resource is tracked, each key's own resource must be tracked as
                // well; the first one that is not ends the whole load and leaves rules empty.
                if (tracked && !Config.isTracked(new ResourceIdentifier(stringSite14(-128722232 ^ -128719133, 0xB4968E91B7F43F74L ^ 0xF3930505D2835F1BL ^ n) + trim2 + stringSite15(1181411937 ^ 1181392160, 0x9C74B36BADA1077FL ^ 0xF33498833BA4AC61L ^ n)))) {
                    return;
                }
                final StringVault5 stringVault = new StringVault5(trim3);
                // A parsed rule that reports itself disabled is dropped without a message.
                if (!stringVault.isEnabled()) {
                    continue;
                }
                // Pads with nulls so set can reach the index; for depth 5 on an empty list, six
                // nulls are added at 0..5, then index 5 is replaced. A later entry with the same
                // depth overwrites an earlier one.
                while (list.size() <= getDepth) {
                    list.add(null);
                }
                list.set(getDepth, stringVault);
                Config.info(stringSite16(-2030947224 ^ -2030951735, 0xDA569F1AFF996762L ^ 0xAC77F671E009AD8FL ^ n) + trim2 + stringSite17(-430335933 ^ -430339222, 0x57CB4F427EB5F283L ^ 0x5EB7A526CE0EBDF6L ^ n) + trim3);
            }
            // Slots that no entry filled stay null, and findRule returns null for them.
            StringDecryptor8.rules = (StringVault5[])list.toArray(new StringVault5[list.size()]);
        }
        catch (FileNotFoundException cause) {
            Config.warn(stringSite18(-792947696 ^ -792921071, 0x8E3A29FA6EF9F1AL ^ 0x31AC7C50565AB5DL ^ n) + stringSite0 + stringSite19(2017344204 ^ 2017337932, 0xF3DA037C344A2723L ^ 0xE26782CB2CE7E3E0L ^ n));
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    // decodes one-, two- and three-byte character sequences
    private static String decodeChars(final byte[] array) {
        // Each sequence yields one char, so the char count never exceeds the byte count and the
        // result is trimmed to n.
        int n = 0;
        final char[] value = new char[array.length];
        for (int n2 = 0; n2 < array.length; ++n2) {
            final int n3 = (0xFF & array[n2]);
            // Bytes below 192, including 0x80..0xBF, are copied through unchanged as single chars.
            if (n3 < 192) {
                value[n++] = (char)n3;
            }
            else if (n3 < 224) {
                // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                value[n++] = (char)(((char)(n3 & 0x1F) << 6 | (char)(array[++n2] & 0x3F)));
            }
            else if (n2 < array.length - 2) {
                value[n++] = (char)(((char)(n3 & 0xF) << 12 | (char)((array[++n2] & 0x3F) << 6) | (char)(array[++n2] & 0x3F)));
                continue;
            }
        }
        return new String(value, 0, n);
    }
    
    /**
     * Slot 7; loadRules adds its string as a second info message when mode is 0 and the resource
     * is tracked.
     */
    private static String stringSite5(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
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
     * Slot 0 holds a handle to a static method of this class whose shape is bootstrapType, the
     * shape of bootstrapConstant. A ReflectiveOperationException is turned by failure into the
     * matching LinkageError and stored, so every later call throws that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecryptor8.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * Slot 5; its string is the separator that loadRules uses to split the resource text into
     * entries.
     */
    private static String stringSite3(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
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
     * Slot 16; its string goes before a key to name that key's own resource when tracking is
     * checked.
     */
    private static String stringSite14(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(16);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(16, null, linkageError);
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
     * Slot 17; its string goes after the key in that per-key resource name.
     */
    private static String stringSite15(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(17);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(17, null, linkageError);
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
     * Slot 6; its string starts the first info message of the mode-0, tracked path.
     */
    private static String stringSite4(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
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
     * Slot 20; its string starts the warning logged on FileNotFoundException.
     */
    private static String stringSite18(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(20);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(20, null, linkageError);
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
     * Slot 21; its string follows the resource name in that same warning.
     */
    private static String stringSite19(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(21);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(21, null, linkageError);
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
     * Slot 2 holds the handle that CallSiteLinkage.site invokes with (lookup, name, type) for
     * every string site; its shape is siteBootstrapType, matching bootstrap.
     */
    private static MethodHandle siteHandle() {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(StringDecryptor8.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * Slot 4; its string follows the resource name in the message logged when Config.exists is
     * false.
     */
    private static String stringSite2(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
     * Slot 8; its string starts the info message logged when the mode is nonzero or the resource
     * is not tracked.
     */
    private static String stringSite6(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, linkageError);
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
     * Slot 14; its string starts the warning for a negative depth.
     */
    private static String stringSite12(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(14, null, linkageError);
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
     * Slot 9; its string starts the warning for an entry that does not split into two parts.
     */
    private static String stringSite7(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, linkageError);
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
     * Slot 15; its string follows the resource name in the negative-depth warning.
     */
    private static String stringSite13(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(15);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(15, null, linkageError);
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
     * Slot 10; its string goes between the resource name and the raw line in the malformed-entry
     * warning.
     */
    private static String stringSite8(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(10, null, linkageError);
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
     * Slot 13; its string follows the resource name in the unknown-tile warning.
     */
    private static String stringSite11(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    static {
        try {
            // The cache is created first so that decryptString can use it on any later call.
            cipherCache = new HashMap(13);
            // This key is the same eight-byte big-endian split of n that decryptString performs,
            // applied here to the table key.
            final long n = StringDecryptor8.seed ^ 0xDE50D1EF08D6E1CFL ^ 0xDE50C4C495BB9385L;
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            final int n2 = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            for (int n3 = 1; n3 < 8; ++n3) {
                array[n3] = (byte)(n << n3 * 8 >>> 56);
            }
            instance.init(n2, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final String[] array2 = new String[19];
            int n4 = 0;
            final String s = "";
            // the table is stored as two runs of chunks; each following chunk is prefixed by its length
            String s2 = "";
            int n5 = "".length();
            // The first chunk of the first run is 72 chars long. After each chunk, the char at the
            // next position gives the next chunk's length: with n7 at 0 and n6 at 72, n7 becomes
            // 72, charAt(72) gives the length, and the next chunk starts at 73.
            int n6 = 72;
            int n7 = -1;
            Label_outer:
            while (true) {
                ++n7;
                String substring = s2.substring(n7, n7 + n6);
                int n8 = -1;
                while (true) {
                    // Each chunk is decrypted, turned back into chars with decodeChars and
                    // interned; array2 must hold exactly as many entries as there are chunks in
                    // both runs together.
                    final String s3 = decodeChars(instance.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                    // n8 is -1 while the first run is read and 0 for the second run; only case 0
                    // leaves the outer loop once its run is used up.
                    switch (n8) {
                        case 0: {
                            array2[n4++] = s3;
                            if ((n7 += n6) < n5) {
                                n6 = s2.charAt(n7);
                                break;
                            }
                            break Label_outer;
                        }
                        default: {
                            array2[n4++] = s3;
                            if ((n7 += n6) < n5) {
                                n6 = s2.charAt(n7);
                                continue Label_outer;
                            }
                            // When the first run is used up, reading switches to the second run,
                            // whose first chunk is 16 chars long.
                            s2 = s;
                            n5 = s.length();
                            n6 = 16;
                            n7 = -1;
                            break;
                        }
                    }
                    ++n7;
                    substring = s2.substring(n7, n7 + n6);
                    n8 = 0;
                }
            }
            encryptedStrings = array2;
            decodedStrings = new String[19];
            // An empty table lets findRule and rewrite return without a rule before loadRules
            // runs.
            StringDecryptor8.rules = new StringVault5[0];
        }
        catch (Throwable t) {
            // A Throwable from this block fails class initialization, and the JVM wraps any
            // exception that is not an Error in an ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    
    /**
     * Throws t as is without declaring it; the generic cast is unchecked, so checked exceptions
     * pass through unwrapped. The declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Shape (Lookup, MutableCallSite, String, Object[])Object, the shape of bootstrapConstant and
     * of the handle that bootstrap binds.
     */
    private static MethodType bootstrapType() {
        final Class[] array = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Shape (int,long)String, shared by every stringSiteN method and by the call sites built for
     * them.
     */
    private static MethodType stringSiteType() {
        final Class[] array = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * Shape (Lookup, String, MethodType)CallSite, the shape of bootstrap.
     */
    private static MethodType siteBootstrapType() {
        final Class[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Slot 3; its string starts the message logged when Config.exists is false.
     */
    private static String stringSite1(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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
     * Slot 19; its string goes between the key and the value in the info message logged for each
     * stored rule.
     */
    private static String stringSite17(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(19);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(19, null, linkageError);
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
     * Slot 18; its string starts that per-rule info message.
     */
    private static String stringSite16(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = (CallSiteLinkage)CallSiteLinkage.cells.get(18);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(18, null, linkageError);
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
     * One write-once slot per linked handle or call site, holding either a value or the
     * LinkageError hit while linking it. Slots 0 and 2 hold the handles, slot 1 holds string site
     * 0, and slot N+2 holds string site N for N from 1 to 19.
     */
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals array[2], the requested type. An Error passes through, and any
         * other Throwable becomes a BootstrapMethodError.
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
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by the string sites so that any
         * Throwable from invokeExact leaves unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        /**
         * Rethrows the stored error on each call, so a slot that failed to link fails every time
         * it is used.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Requires a handle with at least two parameters, the first of them a Lookup, invokes it
         * with array, and converts the result through identity on the class held in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static {
            // 22 slots, one for each index from 0 to 21 used by the methods above.
            cells = new AtomicReferenceArray(22);
        }
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Turns a reflective failure into a LinkageError: a cause that is already a LinkageError
         * is returned as is. Otherwise the exception type picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError as the
         * fallback, and the cause is attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            Object o = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                o = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                o = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                o = new NoSuchFieldError(ex.getMessage());
            }
            ((Error)o).initCause((ex.getCause() == null) ? ex : ex.getCause());
            return (LinkageError)o;
        }
        
        /**
         * compareAndSet lets only the first writer fill a slot. Every caller then reads the slot
         * back, so threads racing on the same site all get the same stored site or error.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return (CallSiteLinkage)CallSiteLinkage.cells.get(n);
        }
    }
}
