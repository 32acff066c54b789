/*
 * A container block entity that keeps item slots, counts the players viewing it, eases a 0-to-1
 * power value toward open or closed on each tick with sounds at the turning points, pairs with
 * neighbouring Repeater entities, and saves its slots and optional name to NBT. Every NBT key,
 * sound name and default title is fetched by index and key through one stringSite method per call
 * place. On its first call, a stringSite method builds a call site, and that call site calls
 * decryptString4 once and then keeps the result as a constant. decryptString4 reads from
 * cipherTexts and fills plainCache, so the static initializer must have run first.
 * IndyLinkage.cells holds each link result, so every link is made once per class.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Repeater extends AbstractSettingsNode implements PacketHandler, ItemContainer, Clearable {
    public static boolean assertionsDisabled;

	/**
	 * Neighbour links filled by resolveSources: sourceA is the east neighbour, sourceB south,
	 * sourceC west and sourceD north, each null when no linked Repeater stands there.
	 */
	public Repeater sourceA;
	public Repeater sourceB;
	public Repeater sourceC;
	public Repeater sourceD;
	/**
	 * While set, resolveSources returns without scanning. onSourceChanged and reset clear it so
	 * that the next resolveSources call scans the four neighbours again.
	 */
	public boolean locked;
	/**
	 * Cached delay; getDelay replaces it with the Redirect block's power when it still holds the
	 * sentinel that getDelay checks for.
	 */
	private int delayTicks;
	/**
	 * Number of players that have this container open. openInventory and closeInventory change it,
	 * a block event copies it to the other side through shouldTick, and tick recounts it on the
	 * server.
	 */
	public int countdown;
	/**
	 * Ticks since load; tick uses it together with the block coordinates to choose when to recount
	 * viewers.
	 */
	private int age;
	private ItemStack[] slots;
	/**
	 * Opening amount between 0 and 1 that tick moves by a fixed step. lastPower holds the value
	 * from before the latest step.
	 */
	public float power;
	public float lastPower;
	private String name;
    /**
     * Parallel arrays indexed by the same pool index: cipherTexts holds the encrypted entries, and
     * plainCache fills lazily with their decrypted text.
     */
    private static final String[] plainCache, cipherTexts;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
     * decryptString4 reuses them instead of creating new ones on each cache miss.
     */
    private static final Map threadCache;
    private static final long key5;

    static {
        // Class key obtained once from Bootstrap3 for this class; every key in this file comes
        // from it by XOR with a per-method constant.
        key5 = Bootstrap3.forClass(0xc3a37217e9a73c81L ^ 0x53b3feae378ccd67L, 0xcc32c1c266ab4250L ^ 0xcef5263e9bc6c8f3L, MethodHandles.lookup ().lookupClass ()).deriveKey(0x9b10d69744c9dea0L ^ 0x9b10da5eacdf3640L);
        // Any failure below is rethrown unchecked, so class initialization fails and no
        // half-filled pool is published.
        try {
            threadCache = new HashMap<> ((int)(790890006 ^ 790890011));
            long sourceWord = key5 ^ (0xb1e5cff8982e1ff8L ^ 0xb1e5b755dfecc824L);
            Cipher decoder = Cipher.getInstance ("DES/CBC/PKCS5Padding");
            int decryptMode = (int)(-1236794886 ^ -1236794888);
            SecretKeyFactory factory = SecretKeyFactory.getInstance ("DES");
            // the DES key is built from the bytes of the class key, highest byte first
            byte[ ] decodeKey = new byte[(int)(1005061027 ^ 1005061035)];
            decodeKey[(int)(1816672397 ^ 1816672397)] = (byte)(sourceWord >>> (int)(-1157653478 ^ -1157653470));
            for (int i = (int)(-796607104 ^ -796607103); i < (int)(-1195128153 ^ -1195128145); i ++)
                decodeKey[i] = (byte)(sourceWord << i * (int)(1749634865 ^ 1749634873) >>> (int)(-1017963779 ^ -1017963835));
            decoder.init (decryptMode, factory.generateSecret (new DESKeySpec (decodeKey)), new IvParameterSpec (new byte [(int)(-384248769 ^ -384248777)]));
            String[] decoded = new String[(int)(452753537 ^ 452753547)];
            int decodedIndex = (int)(1279650577 ^ 1279650577);
            String blockString = "";
            int bsLen = "".length ();
            int blockLength = (int)(-1834522968 ^ -1834523000);
            // The cursor starts just before the first block, and the increment at the top of the
            // loop lands it on that block's first character.
            int bsOffset = (int)(1141317923 ^ -1141317924);
            // the first pool is read with stage -1, the second one with stage 0
            outer:
            while (true) {
                // Steps past the length character that was just read, so the substring covers only
                // the block's ciphertext.
                bsOffset ++;
                String currentBlock = blockString.substring (bsOffset, bsOffset + blockLength);
                int stage = (int)(1703174673 ^ -1703174674);
                while (true) {
                    // Each block is decrypted as a whole and interned, then stored at the next
                    // free slot. decodedIndex runs on across both pools.
                    String plain = bytesToString (decoder.doFinal (currentBlock.getBytes ("ISO-8859-1"))).intern ();
                    if (stage == 0) {
                        decoded[decodedIndex ++] = plain;
                        // Second pool: once the cursor passes its end, the decoded entries become
                        // cipherTexts and plainCache is created empty, which ends the initializer.
                        if ((bsOffset += blockLength) >= bsLen) {
                            cipherTexts = decoded;
                            plainCache = new String [(int)(-1768177785 ^ -1768177779)];
                            break outer;
                        }
                        // Otherwise the character at the cursor gives the length of the next
                        // block.
                        blockLength = blockString.charAt (bsOffset);
                    } else {
                        decoded[decodedIndex ++] = plain;
                        // First pool: while blocks remain, read the next length and restart the
                        // outer loop, which keeps stage at its first-pool value.
                        if ((bsOffset += blockLength) < bsLen) {
                            blockLength = blockString.charAt (bsOffset);
                            continue outer;
                        }
                        // The first pool is exhausted, so the cursor, length and source switch to
                        // the second pool, and the stage changes to 0 below.
                        blockString = "";
                        bsLen = "".length ();
                        blockLength = (int)(1859877293 ^ 1859877253);
                        bsOffset = (int)(354502866 ^ -354502867);
                    }
                    bsOffset ++;
                    currentBlock = blockString.substring (bsOffset, bsOffset + blockLength);
                    stage = (int)(-1995608612 ^ -1995608612);
                }
            }
        }
        catch (Throwable ill) {
            throw rethrowUnchecked (ill);
        }
    }

    /**
     * Builds the empty slot array and stores a fixed delay, so getDelay never looks at the block.
     */
    public Repeater (int delayTicks) {
        this.slots = new ItemStack [(int)(2056291557 ^ 2056291582)];
        this.delayTicks = delayTicks;
    }

    /**
     * Stores a fixed default delay. getDelay compares against its own sentinel to decide whether
     * to read the delay from the Redirect block.
     */
    public Repeater () {
        this.slots = new ItemStack [(int)(-686860264 ^ -686860285)];
        this.delayTicks = (int)(810730245 ^ -810730246);
    }

    /**
     * Throws any Throwable without declaring it, because the generic cast is erased. The
     * RuntimeException return type lets callers write throw in front of the call to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked (Throwable ill) throws T {
        throw (T)ill;
    }

    /**
     * Runs on the first call through a string call site: decrypts the entry from the int and long
     * arguments, then retargets the site to a constant that drops both arguments. Later calls
     * return the cached String without decrypting, whatever arguments they pass.
     */
    private static Object bootstrapConstant (MethodHandles.Lookup lookup, MutableCallSite site, String name, Object [ ] bootstrapArgs) {
        String keyword = decryptString4 (((Integer)bootstrapArgs[(int)(2047288025 ^ 2047288025)]).intValue (), ((Long)bootstrapArgs[(int)(600794030 ^ 600794031)]).longValue ());
        MethodHandle staticConstant = MethodHandles.constant (String.class, keyword);
        // dropArguments at position 0 with int and long makes the constant handle match the site
        // type (int, long) -> String that stringSiteType declares.
        site.setTarget (MethodHandles.dropArguments (staticConstant, (int)(2137494837 ^ 2137494837), new Class [ ] { int.class, long.class }));
        return keyword;
    }

    private static MethodType constantBootstrapType () {
        return MethodType.methodType (Object.class, new Class [ ] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[ ].class } );
    }

    private static MethodHandle constantBootstrapHandle () {
        // Cell 6 holds the handle of the constant bootstrap. A failed lookup is stored as a
        // LinkageError, so every later call rethrows it instead of retrying.
        IndyLinkage linkage = IndyLinkage.cells.get (6);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (6, MethodHandles.lookup ().findStatic (Repeater.class, "", constantBootstrapType ()), null);
            }
            catch (ReflectiveOperationException epicFail) {
                linkage = IndyLinkage.keep (6, null, IndyLinkage.failure (epicFail));
            }
            catch (LinkageError failedLink) {
                linkage = IndyLinkage.keep (6, null, failedLink);
            }
        }
        return (MethodHandle)linkage.get ();
    }

    /**
     * Creates a MutableCallSite whose first target is the constant bootstrap. The handle is given
     * the site's own lookup, the site itself and the name ahead of the call arguments, which are
     * collected into an Object array, so the first invocation relinks the site.
     */
    private static CallSite bootstrapSite (MethodHandles.Lookup lookup, String name, MethodType dynamicSiteType) {
        MutableCallSite dynamicSite = new MutableCallSite (dynamicSiteType);
        try {
            MethodHandle delegate;
            delegate = constantBootstrapHandle ().asCollector (Object [ ].class, dynamicSiteType.parameterCount ());
            Object [ ] adapterArgs = new Object[(int)(-2041741514 ^ -2041741515)];
            adapterArgs[(int)(-1761571804 ^ -1761571804)] = lookup; adapterArgs[(int)(-1785436026 ^ -1785436025)] = dynamicSite; adapterArgs[(int)(1280586905 ^ 1280586907)] = name;
            MethodHandle adapter = MethodHandles.insertArguments (delegate, (int)(1358843706 ^ 1358843706), adapterArgs);
            // explicitCastArguments turns the Object-typed adapter into exactly the site type;
            // without it setTarget would reject the handle for a type mismatch.
            adapter = MethodHandles.explicitCastArguments (adapter, dynamicSiteType);
            dynamicSite.setTarget (adapter);
        }
        catch (Exception ill) {
            // Wraps a linking failure with the name and site type in the message.
            throw new RuntimeException (new StringBuilder ().append ("").append ("").append (name).append ("").append (dynamicSiteType.toString ()).toString (), ill);
        }
        return dynamicSite;
    }

    private static MethodType bootstrapSiteType () {
        return MethodType.methodType (CallSite.class, new Class [ ] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodHandle bootstrapSiteHandle () {
        // Cell 1 caches the handle of bootstrapSite. All stringSite methods share it, and only the
        // first caller to store into the cell wins.
        IndyLinkage linkage = IndyLinkage.cells.get (1);
        if (linkage == null) {
            MethodHandle delegate;
            try {
                delegate = MethodHandles.lookup ().findStatic (Repeater.class, "", bootstrapSiteType ());
                linkage = IndyLinkage.keep (1, delegate, null);
            }
            catch (ReflectiveOperationException epicFail) {
                linkage = IndyLinkage.keep (1, null, IndyLinkage.failure (epicFail));
            } 
            catch (LinkageError failedLink) {
                linkage = IndyLinkage.keep (1, null, failedLink);
            }
        }
        return (MethodHandle)linkage.get ();
    }

    private static MethodType stringSiteType () {
        return MethodType.methodType (String.class, new Class [ ] { int.class, long.class });
    }

    /**
     * Used only by getTitle. Cell 0 caches its call site, so the bootstrap runs once. Because the
     * site keeps the first result as a constant, the arguments must stay the same on every call.
     */
    private static String stringSite0 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (0);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (0, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (0, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            // invokeExact needs the exact (int, long) -> String signature; the String cast on the
            // result is what makes the call type match.
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by getName, with its call site kept in cell 2.
     */
    private static String stringSite1 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (2);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (2, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (2, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by writeToNbt for the slot index key, with its call site kept in cell 3.
     */
    private static String stringSite2 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (3);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (3, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (3, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by writeToNbt for the key of the item list, with its call site kept in cell 4.
     */
    private static String stringSite3 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (4);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (4, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (4, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by writeToNbt for the name key, with its call site kept in cell 5.
     */
    private static String stringSite4 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (5);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (5, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (5, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by readFromNbt for the key of the item list, with its call site kept in cell 7.
     */
    private static String stringSite5 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (7);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (7, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (7, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by readFromNbt to test for the name key, with its call site kept in cell 8.
     */
    private static String stringSite6 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (8);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (8, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (8, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by readFromNbt to read the name, with its call site kept in cell 9.
     */
    private static String stringSite7 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (9);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (9, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (9, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by readFromNbt for the slot index key, with its call site kept in cell 10.
     */
    private static String stringSite8 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (10);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (10, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (10, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by tick for the opening sound, with its call site kept in cell 11.
     */
    private static String stringSite9 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (11);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (11, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (11, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Used only by tick for the closing sound, with its call site kept in cell 12.
     */
    private static String stringSite10 (int poolIndex, long key) {
        IndyLinkage linkage = IndyLinkage.cells.get (12);
        if (linkage == null) {
            try {
                linkage = IndyLinkage.keep (12, IndyLinkage.site (bootstrapSiteHandle (), MethodHandles.lookup (), "", stringSiteType ()), null);
            }
            catch (LinkageError bootstrapFailure) {
                linkage = IndyLinkage.keep (12, null, bootstrapFailure);
            }
        }
        try {
            CallSite dynamicSite = (CallSite)linkage.get ();
            return (String)dynamicSite.getTarget ().invokeExact (poolIndex, key);
        }
        catch (Throwable x) {
            throw IndyLinkage.pass (x);
        }
    }

    /**
     * Returns the pool entry chosen by the index and the low bits of the key, decrypting it on the
     * first request and serving it from plainCache afterwards.
     */
    private static String decryptString4 (int stringHash, long key) {
        String plainText = null;
        try {
            Cipher cryptoStub = null;
            SecretKeyFactory factory;
            DESKeySpec keySpec;
            SecretKey key2;
            IvParameterSpec vector;
            // The pool index mixes the caller's index, the low bits of the key and a constant. A
            // caller whose key does not match gets a different slot or an index out of range.
            int hash = stringHash ^ (int) (key & (0x44f80c65ac092d7dL ^ 0x44f80c65ac095282L)) ^ (int) (409909514 ^ 409904276);
            if (plainCache[hash] == null) {
                Object [ ] cryptoParams = null;
                // each thread keeps its own cipher, key factory and IV
                try {
                    // The boxed thread id is the map key, so each thread finds its own cipher
                    // objects again on later misses.
                    Long threadId = Thread.currentThread ().getId ();
                    cryptoParams = (Object [ ])threadCache.get (threadId);
                    if (cryptoParams == null) {
                        cryptoParams = new Object[(int)(-2066920969 ^ -2066920972)];
                        cryptoParams[(int)(674420379 ^ 674420379)] = Cipher.getInstance ("DES/CBC/PKCS5Padding");
                        cryptoParams[(int)(-2105655326 ^ -2105655325)] = SecretKeyFactory.getInstance ("DES");
                        cryptoParams[(int)(567659345 ^ 567659347)] = new IvParameterSpec (new byte[(int)(-834140028 ^ -834140020)]);
                        threadCache.put (threadId, cryptoParams);
                    }
                }
                catch (Exception problem) {
                    throw new RuntimeException ("", problem);
                }
                cryptoStub = (Cipher)cryptoParams[(int)(-1467974473 ^ -1467974473)];
                factory = (SecretKeyFactory)cryptoParams[(int)(111210336 ^ 111210337)];
                vector = (IvParameterSpec)cryptoParams[(int)(-34672779 ^ -34672777)];
                byte[ ] encodeKey3 = new byte[(int)(252560259 ^ 252560267)];
                // The 8-byte DES key is laid out from the long, highest byte first, the same way
                // as in the static initializer.
                encodeKey3[(int)(-1306426695 ^ -1306426695)] = (byte)(key >>> (int)(-1369424470 ^ -1369424494)); for (int i = (int)(-1623446420 ^ -1623446419); i < (int)(767499087 ^ 767499079); i ++)
                    encodeKey3[i] = (byte)(key << i * (int)(-1873671229 ^ -1873671221) >>> (int)(99775269 ^ 99775261));
                keySpec = new DESKeySpec (encodeKey3);
                key2 = factory.generateSecret (keySpec);
                // The cipher is initialised again on each miss because each call brings its own
                // key; the IV object is shared.
                cryptoStub.init ((int)(1359598187 ^ 1359598185), key2, vector);
                String literal = cipherTexts[hash];
                byte[ ] bytes = literal.getBytes ("ISO-8859-1");
                byte[ ] plain3 = cryptoStub.doFinal (bytes);
                String result3 = bytesToString (plain3);
                plainCache[hash] = result3;
            }
            plainText = plainCache[hash];
            return plainText;
        }
        catch (Throwable ill) {
            throw rethrowUnchecked (ill);
        }
    }

    /**
     * Stores the stack and cuts its count down to getRevision(), so no slot holds more than that
     * limit, then marks the entity dirty. A null stack empties the slot.
     */
    @Override
    public void sendStack (int i, ItemStack itemStack) {
        this.slots[i] = itemStack;
        if (itemStack == null) {}
        else if (itemStack.count > this.getRevision ()) {
            itemStack.count = this.getRevision ();
        }
        this.markDirty ();
    }

    /**
     * Returns the Repeater in the given direction only when the block there is a Redirect whose
     * power equals this delay. It also tells that neighbour which side the caller is on, so the
     * neighbour can drop an old link.
     */
    protected Repeater findSource (Direction direction) {
        BlockPos sourcePos = this.position.offsetByDirection (direction);
        if (this.isPowered (sourcePos)) {
            TileEntity sourceEntity = this.world.getTileEntity (sourcePos);
            if (sourceEntity instanceof Repeater) {
                Repeater source = (Repeater)sourceEntity;
                source.onSourceChanged (this, direction.getOpposite ());
                return source;
            }
        }
        return null;
    }

    // decodes the modified UTF-8 form written by the string encoder
    private static String bytesToString (byte[ ] input) {
        int offset = (int)(562753544 ^ 562753544);
        int length;
        char [ ] output = new char [length = input.length];
        for (int i = (int)(-59444478 ^ -59444478); i < length; i ++) {
            // Masking turns the signed byte into its unsigned value before the range tests pick a
            // one-, two- or three-byte form.
            int byte1 = (int)(994510216 ^ 994510199) & input[i];
            if (byte1 < (int)(1354200012 ^ 1354199820)) {
                output[offset ++] = (char)byte1;
            } else if (byte1 < (int)(297654283 ^ 297654507)) {
                char ch = (char)((char)(byte1 & (int)(2113342584 ^ 2113342567)) << (int)(-17214869 ^ -17214867));
                i ++;
                ch = (char)(ch | (char)(input[i] & (int)(-1979358127 ^ -1979358098)));
                output[offset ++] = ch;
            } else if (i < length - (int)(-1468506005 ^ -1468506007)) {
                char ch = (char)((char)(byte1 & (int)(-41548703 ^ -41548690)) << (int)(-2002237920 ^ -2002237908));
                i ++;
                ch = (char)(ch | (char)(input[i] & (int)(-705618508 ^ -705618549)) << (int)(-2085909239 ^ -2085909233));
                i ++;
                ch = (char)(ch | (char)(input[i] & (int)(1483481291 ^ 1483481332)));
                output[offset ++] = ch;
            }
        }
        return new String (output, (int)(-1857763817 ^ -1857763817), offset);
    }

    /**
     * Runs on the neighbour that findSource found. If the caller is active, the lock is cleared.
     * Otherwise a locked neighbour keeps its links only if its stored source on that side is the
     * caller. For example, a caller that searches EAST passes WEST, so the neighbour checks
     * sourceC.
     */
    private void onSourceChanged (Repeater source, Direction direction) {
        if (source.isActive ()) {
            this.locked = false;
        } else if (this.locked) {
            switch (direction) {
                case NORTH:
                    if (this.sourceD != source) {
                        this.locked = false;
                        return;
                    }
                    break;
                case SOUTH:
                    if (this.sourceB != source) {
                        this.locked = false;
                        return;
                    }
                    break;
                case WEST:
                    if (this.sourceC != source) {
                        this.locked = false;
                        return;
                    }
                    break;
                case EAST:
                    if (this.sourceA != source) {
                        this.locked = false;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * reset clears locked before resolveSources runs, so an activated entity always scans its
     * neighbours fresh.
     */
    @Override
    public void activate () {
        super.activate ();
        this.reset ();
        this.resolveSources ();
    }

    /**
     * Without a world, or when the block at the position is not a Redirect, this is false.
     * Otherwise it is true when that block's power equals this entity's delay, which ties linking
     * to matching delays.
     */
    private boolean isPowered (BlockPos sourcePos) {
        if (this.world == null) {
            return (int)(1785027140 ^ 1785027140) != 0;
        }
        Block targetBlock = this.world.getBlockState (sourcePos).getBlock ();
        if (!(targetBlock instanceof Redirect)) {
            return (int)(1785027140 ^ 1785027140) != 0;
        }
        return ((Redirect)targetBlock).power == this.getDelay ();
    }

    @Override
    public void tick () {
        // Per-method key that stringSite9 and stringSite10 need for the two sound names.
        long key = key5 ^ (0xeae852e46f2770aL ^ 0xeaeba2e4c26cfcdL);
        this.resolveSources ();
        int i = this.position.getX ();
        int j1 = this.position.getY ();
        int k = this.position.getZ ();
        this.age += (int)(1540686762 ^ 1540686763);
        // The recount runs on the server only, and only while countdown is nonzero. Adding the
        // coordinates to age staggers the recount across entities at different positions.
        if (!this.world.isRemote && this.countdown != 0 && (this.age + i + j1 + k) % (int)(205347808 ^ 205347624) == 0) {
            this.countdown = (int)(-146076958 ^ -146076958);
            float triggerRadius = 5.0f;
            // Counts every player within 5 blocks of the block in each direction whose open
            // TiledLayout shows this container, or a ConcatSource that accepts it.
            Iterator iterator = this.world.getEntitiesOfType (Player.class, new BoundingBox (i - triggerRadius, j1 - triggerRadius, k - triggerRadius, i + (int)(1047283216 ^ 1047283217) + triggerRadius, j1 + (int)(-20830347 ^ -20830348) + triggerRadius, k + (int)(443597493 ^ 443597492) + triggerRadius)).iterator ();
            while (iterator.hasNext ()) {
                Player player = (Player)iterator.next ();
                if (!(player.openContainer instanceof TiledLayout))
                    continue;
                ItemContainer container = ((TiledLayout)player.openContainer).getSource ();
                if (container == this || container instanceof ConcatSource && ((ConcatSource)container).acceptsFrom (this))
                    this.countdown += (int)(-1667435110 ^ -1667435109);
            }
        }

        this.lastPower = this.power;
        float initialDecay = 0.1f;

        // Opening sound: it plays only when the lid starts from fully closed and this entity has
        // no east or north partner, so a linked pair makes one sound. The sound moves half a block
        // toward a west or south partner.
        if (this.countdown > 0 && this.power == 0.0f && this.sourceA == null && this.sourceD == null) {
            double explosionX = i + 0.5;
            double explosionZ = k + 0.5;
            if (this.sourceC != null)
                explosionZ += 0.5;
            if (this.sourceB != null)
                explosionX += 0.5;
            this.world.playSound (explosionX, j1 + 0.5, explosionZ, stringSite9 ((int)(681151990 ^ 681150131), 0xa35d40d09b82cb05L ^ 0xb2772b0ea45bafe4L ^ key), 0.5F, this.world.random.nextFloat () * 0.1F + 0.9F);
        }

        // Returns early when the power is already settled: fully closed with no viewers, or fully
        // open while viewed.
        if (!(this.countdown == 0 && this.power > 0.0f || this.countdown > 0 && this.power < 1.0f))
            return;

        float previousPower = this.power;
        // Steps 0.1 toward 1 while viewed and toward 0 otherwise, so a full swing takes about ten
        // ticks.
        if (this.countdown > 0)
            this.power += initialDecay;
        else
            this.power -= initialDecay;

        if (this.power > 1.0f)
            this.power = 1.0f;
        float threshold = 0.5f;
        // Closing sound when the step crosses 0.5 downward, for example from 0.55 to 0.45. The
        // same partner rules as for the opening sound apply.
        if (this.power < threshold && previousPower >= threshold && this.sourceA == null && this.sourceD == null) {
            double explosionX = i + 0.5;
            double explosionZ = k + 0.5;
            if (this.sourceC != null)
                explosionZ += 0.5;
            if (this.sourceB != null)
                explosionX += 0.5;
            this.world.playSound (explosionX, j1 + 0.5, explosionZ, stringSite10 ((int)(-1595559202 ^ -1595550106), 0x79f995c0b91052e4L ^ 0x7415b69fc589d9f5L ^ key), 0.5F, this.world.random.nextFloat () * 0.1F + 0.9F);
        }
        // The lower clamp comes after the threshold test, so a drop from 0.05 to below 0 is still
        // compared before being clamped.
        if (this.power < 0.0f)
            this.power = 0.0f;
    }

    // The chest renderer asks for the world and block only once the chest stands in a world.
    public boolean isSourced () {
        // True once the entity has a world.
        return this.hasWorld();
    }

    public Block getPathfinder () {
        return this.getBlockType();
    }

    /**
     * Returns the cached delay unless it still holds the sentinel. Then, when in a world with a
     * Redirect block, it reads that block's power and caches it, and otherwise returns 0 without
     * caching.
     */
    public int getDelay () {
        if (this.delayTicks != (int)(1419786895 ^ -1419786896)) {
            return this.delayTicks;
        }
        if (this.world == null) {
            return (int)(2066443513 ^ 2066443513);
        }
        if (!(this.getBlockType() instanceof Redirect)) {
            return (int)(2066443513 ^ 2066443513);
        }
        this.delayTicks = ((Redirect)this.getBlockType()).power;
        return this.delayTicks;
    }

    /**
     * Scans all four sides and stores a link for each. While locked it does nothing, so the links
     * stay fixed until onSourceChanged, reset or activate clears the lock.
     */
    public void resolveSources () {
        if (this.locked) {
            return;
        }
        this.locked = (int)(2023730305 ^ 2023730304) != 0;
        this.sourceD = this.findSource (Direction.NORTH);
        this.sourceB = this.findSource (Direction.SOUTH);
        this.sourceA = this.findSource (Direction.EAST);
        this.sourceC = this.findSource (Direction.WEST);
    }

    @Override
    public int getSize () {
        return (int)(1419713517 ^ 1419713526);
    }

    @Override
    public int getSlotCount () {
        return (int)(-635400476 ^ -635400476);
    }

    @Override
    public int getRevision () {
        return (int)(828104476 ^ 828104540);
    }

    /**
     * Empties every slot without marking the entity dirty.
     */
    public void clear () {
        for (int i = (int)(1925086124 ^ 1925086124); i < this.slots.length; i ++)
            this.slots[i] = null;
    }

    @Override
    public ItemStack getSlot (int i) {
        return this.slots[i];
    }

    /**
     * Takes the whole stack out of the slot and leaves the slot empty; this path does not mark the
     * entity dirty.
     */
    @Override
    public ItemStack getStack (int i) {
        if (this.slots[i] != null) {
            ItemStack itemStack = this.slots[i];
            this.slots[i] = null;
            return itemStack;
        }
        return null;
    }

    /**
     * Takes up to j items from slot i. If the slot holds more than j, it splits off j items and
     * clears the slot only if the split left zero. Otherwise it hands over the whole stack. Both
     * paths mark the entity dirty.
     */
    @Override
    public ItemStack getStackAt (int i, int j) {
        if (this.slots[i] == null) {
            return null;
        }
        if (this.slots[i].count > j) {
            ItemStack itemStack2;
            itemStack2 = this.slots[i].split (j);
            if (this.slots[i].count == 0) {
                this.slots[i] = null;
            }
            this.markDirty ();
            return itemStack2;
        }
        ItemStack itemStack2 = this.slots[i];
        this.slots[i] = null;
        this.markDirty ();
        return itemStack2;
    }

    @Override
    public void swapSlots (int i, int j) {
    }

    @Override
    public boolean setStack (int i, ItemStack itemStack) {
        return (int)(936630620 ^ 936630621) != 0;
    }

    /**
     * Usable only while this is still the entity at its position and the player stands within a
     * squared distance of 64 from the block centre, that is, within 8 blocks.
     */
    @Override
    public boolean isUsableByPlayer (Player player) {
        return this.world.getTileEntity (this.position) == this && player.getDistanceSq (this.position.getX () + 0.5, this.position.getY () + 0.5, this.position.getZ () + 0.5) <= 64.0;
    }

    /**
     * Spectators do not count as viewers. The new count goes out as a block event, and neighbours
     * at this position and below are notified.
     */
    @Override
    public void closeInventory (Player player) {
        if (player.isSpectator ()) {
            return;
        }
        if (!(this.getBlockType() instanceof Redirect)) {
            return;
        }
        this.countdown -= (int)(878373325 ^ 878373324);
        this.world.addBlockEvent (this.position, this.getBlockType(), (int)(413422945 ^ 413422944), this.countdown);
        this.world.notifyNeighbors (this.position, this.getBlockType());
        this.world.notifyNeighbors (this.position.stepDown (), this.getBlockType());
    }

    /**
     * A negative count is first raised to 0, so the first real viewer always gives 1.
     */
    @Override
    public void openInventory (Player player) {
        if (player.isSpectator ()) {
            return;
        }
        if (this.countdown < 0) {
            this.countdown = (int)(214550704 ^ 214550704);
        }
        ++ this.countdown;
        this.world.addBlockEvent (this.position, this.getBlockType(), (int)(64382798 ^ 64382799), this.countdown);
        this.world.notifyNeighbors (this.position, this.getBlockType());
        this.world.notifyNeighbors (this.position.stepDown (), this.getBlockType());
    }

    @Override
    public Container createRenderer (PlayerInventory context, Player player) {
        return new TiledLayout (context, this, player);
    }

    /**
     * Rebuilds the slot array at getSize() and then fills only those slots whose stored index,
     * masked to its unsigned value, falls inside the array. The name is read only when its key is
     * present with the expected tag type.
     */
    @Override
    public void readFromNbt (CompoundTag nbtTagCompound) {
        long key = key5 ^ (0x23695823ef27c732L ^ 0x23691128cd1be9a3L);
        super.readFromNbt (nbtTagCompound);
        ListTag nbtTagList = nbtTagCompound.getList (stringSite5 ((int)(-1818401744 ^ -1818403503), 0x16145c99b4e9a5dcL ^ 0x2b3c554cc6f9e545L ^ key), (int)(1438739067 ^ 1438739057));
        this.slots = new ItemStack [this.getSize ()];
        if (nbtTagCompound.hasKeyOfType (stringSite6 ((int)(1783943443 ^ 1783951357), 0xe5678c08fe222512L ^ 0xf692ab0653cfe207L ^ key), (int)(-434779738 ^ -434779730))) this.name = nbtTagCompound.getString (stringSite7 ((int)(-1697156861 ^ -1697175349), 0x3661c20b0cf4eb1dL ^ 0x924a41c95044b2fL ^ key));
        for (int i = (int)(-1905916403 ^ -1905916403); i < nbtTagList.size (); ++ i) {
            CompoundTag nbtTagCompound2 = nbtTagList.getCompound (i);
            int j = nbtTagCompound2.getByte (stringSite8 ((int)(1709107910 ^ 1709111640), 0x668266b876241ec3L ^ 0x645154f481e774a4L ^ key)) & (int)(393526031 ^ 393526256);
            if (j >= 0 && j < this.slots.length)
                this.slots[j] = ItemStack.fromNbt (nbtTagCompound2);
        }
    }

    /**
     * Writes only the slots that are filled, each with its index as a byte. The name is stored
     * only when isEnabled finds it non-empty, so an empty or null name is never written.
     */
    @Override
    public void writeToNbt (CompoundTag nbtTagCompound) {
        long key = key5 ^ (0x1be534773b5226ffL ^ 0x1be53a3ce9946dbcL);
        super.writeToNbt (nbtTagCompound);
        ListTag nbtTagList = new ListTag ();
        for (int i = (int)(1382676773 ^ 1382676773); i < this.slots.length; ++ i) {
            if (this.slots[i] != null) {
                CompoundTag nbtTagCompound2 = new CompoundTag ();
                nbtTagCompound2.putByte (stringSite2 ((int)(1235103192 ^ 1235105236), 0x63ad453cd642455fL ^ 0x166db2780691417dL ^ key), (byte)i);
                this.slots[i].writeToNbt (nbtTagCompound2);
                nbtTagList.add (nbtTagCompound2);
            }
        }
        nbtTagCompound.put (stringSite3 ((int)(680243193 ^ 680232275), 0x6dee2d0cefce6344L ^ 0x302df1fc11a8d5c2L ^ key), nbtTagList);
        if (!this.isEnabled ()) {
            return;
        }
        nbtTagCompound.putString (stringSite4 ((int)(143855455 ^ 143873687), 0x64b42bc90423287eL ^ 0x5bf10a9e6d29ed9eL ^ key), this.name);
    }

    /**
     * Takes the count carried by a block event for the event id tested here as the new countdown
     * and reports the event handled. Other ids go to the superclass.
     */
    @Override
    public boolean shouldTick (int p, int n) {
        if (p == (int)(-1441275107 ^ -1441275108)) {
            this.countdown = n;
            return (int)(-75421969 ^ -75421970) != 0;
        }
        return super.shouldTick (p, n);
    }

    /**
     * Clears locked after the superclass reset so that the next resolveSources call scans again.
     */
    @Override
    public void reset () {
        super.reset ();
        this.locked = (int)(-1309082192 ^ -1309082192) != 0;
    }

    @Override
    public boolean isEnabled () {
        return this.name != null && this.name.length () > 0;
    }

    /**
     * A custom name takes priority. Otherwise the default title comes from the string pool through
     * stringSite0.
     */
    @Override
    public String getTitle () {
        long key = key5 ^ (0x519332e0d5062e9cL ^ 0x51937ea83018a09dL);
        if (this.isEnabled ()) {
            return this.name;
        }
        return stringSite0 ((int)(541761553 ^ 541768538), 0xe98138d2a0c40e33L ^ 0x9e29fbbc53ef4c15L ^ key);
    }

    @Override
    public String getName () {
        return stringSite1 ((int)(996733743 ^ 996710401), 0x21b31bc906a9ea2fL ^ 0x774af6c9b4f785feL ^ (key5 ^ (0x4e8fa1b1940e6e91L ^ 0x4e8fc26b8ebebd0cL)));
    }

    public void setName (String name) {
        this.name = name;
    }

    /**
     * Always 0, whatever the slot contents.
     */
    @Override
    public int getComparatorValue (int i) {
        return (int)(1500229545 ^ 1500229545);
    }

    /**
     * Result of one link step: either a value or the LinkageError it failed with. get rethrows the
     * error on every call, so a failed link fails the same way each time.
     */
    private static final class IndyLinkage {
        final Object value;
        final LinkageError error;
        /**
         * One cell for each link made in this file: two bootstrap handles and eleven string call
         * sites.
         */
        static final AtomicReferenceArray<IndyLinkage> cells = new AtomicReferenceArray<> (13);

        IndyLinkage (Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes the first result for the cell atomically. A thread that loses the race throws
         * away its own result and uses the winner's, so every caller sees the same link.
         */
        static IndyLinkage keep (int index, Object value, LinkageError error) {
            IndyLinkage linkage = new IndyLinkage (value, error);
            if (IndyLinkage.cells.compareAndSet (index, null, linkage))
                return linkage;
            return cells.get (index);
        }

        Object get () {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals the MethodType argument. Other Errors pass through as they are, and any
         * other throwable is wrapped in a BootstrapMethodError.
         */
        static Object site (MethodHandle bootstrap, Object ... arguments) {
            Object result;

            try {
                result = bootstrap.invokeWithArguments (arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException ();
                if (((CallSite)result).getTarget ().type ().equals (arguments[(int)(1299145453 ^ 1299145455)]))
                    return result;
                throw new WrongMethodTypeException ();
            } 
            catch (Error error) {
                throw error;
            }
            catch (Throwable fault) {
                throw new BootstrapMethodError (fault);
            }
        }

        static Object constant (MethodHandle bootstrap, Object ... arguments) {
            try
            {
                if (bootstrap.type ().parameterCount () < 2
                        || bootstrap.type ().parameterType ((int)(1496185137 ^ 1496185137)) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError ();
                return MethodHandles.identity ((Class)arguments[(int)(1299145453 ^ 1299145455)]).invoke (bootstrap.invokeWithArguments (arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable fault) {
                throw new BootstrapMethodError (fault);
            }
        }

        /**
         * Rethrows any Throwable unchecked through generic erasure, the same way as
         * rethrowUnchecked.
         */
        static <T extends Throwable> RuntimeException pass (Throwable x) throws T  {
            throw (T)x;
        }

        /**
         * Maps a reflective exception to the LinkageError subclass that matches it, and reuses the
         * cause when the cause is already a LinkageError. The cause, or the exception itself, is
         * attached so no trace is lost.
         */
        static LinkageError failure (ReflectiveOperationException x) {
            if (x.getCause () instanceof LinkageError)
                return (LinkageError)x.getCause ();
            LinkageError result = new IncompatibleClassChangeError (x.getMessage ());
            if (x instanceof IllegalAccessException)
                result = new IllegalAccessError (x.getMessage ());
            if (x instanceof NoSuchMethodException)
                result = new NoSuchMethodError (x.getMessage ());
            if (x instanceof NoSuchFieldException)
                result = new NoSuchFieldError (x.getMessage ());
            result.initCause (x.getCause () != null ? x.getCause () : x);

            return result;
        }
    }
}
