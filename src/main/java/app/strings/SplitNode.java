/*
 * Holds the state of a structure piece laid out along a random horizontal direction: its length,
 * height, width and a ground-height score. The three dimensions and the score are written to and
 * read from a CompoundTag, and trySplit uses the score to lift the bounding box onto averaged
 * terrain height once. Tag key names are not literals. Each comes from its own linked call site,
 * which decrypts an entry of a static string table with DES on first use and then returns the
 * cached string. The static initializer fills that table, and the nested CallSiteLinkage class
 * memoizes each linked handle or its failure.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

abstract class SplitNode extends StructurePiece
{
    /**
     * Every guard in this class throws when this flag is true, so the decoding loops and accessors
     * only run to completion while it stays false.
     */
    public static boolean assertionsDisabled;
    /**
     * Encrypted table entries built by the static initializer; decryptString turns an entry back
     * into bytes with ISO-8859-1 and decrypts it.
     */
    private static final String[] strings;
    /**
     * Extent along the piece's facing axis; the constructor maps it to world x or z depending on
     * orientation.
     */
    protected int length;
    /**
     * Vertical extent; always mapped to world y.
     */
    protected int height;
    /**
     * Extent across the facing axis, mapped to whichever of x or z length does not take.
     */
    protected int width;
    /**
     * Averaged ground height once computed; a negative value marks it as not yet computed, and
     * trySplit uses that to decide whether to scan.
     */
    protected int score;
    
    /**
     * Plaintext per table index, filled lazily by decryptString; a null slot means that entry has
     * not been decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Class-wide 64-bit value from Bootstrap3; every key and seed in this class is formed by
     * XORing it with a constant.
     */
    private static final long key;
    /**
     * Cipher objects for decryptString, one set per thread id.
     */
    private static final Map cipherCache;
    
    // Decrypts the string table with a DES key derived from the class key
    static {
        key = Bootstrap3.create(0x7013d8844becea03L ^ 0xe71a4650572dddaeL, 0x40925948e0e6ca9eL ^ 0x406cf9fb11fbb5b8L, MethodHandles.lookup().lookupClass()).scale(0x3c37225282d54e32L ^ 0x3c37f8b199139bf6L);
        cipherCache = new HashMap<Object, Object>((int)((long)912748006 ^ 912748011));
        try {
            // The eight DES key bytes are cut from this value by shifts, so a different key gives
            // a different DES key for the whole table.
            final long keyBits = SplitNode.key ^ (0x4cd2f999906b5a6bL ^ 0x4cd2a929ea640ad1L);
            // Same transformation as the per-thread ciphers in decryptString, so both paths
            // decrypt the same way.
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)2026284139 ^ 2026284137);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)((long)-1322838575 ^ -1322838567)];
            keyBytes[(int)((long)1275976892 ^ 1275976892)] = (byte)(keyBits >>> (int)((long)-326531415 ^ -326531439));
            for (int i = (int)((long)-457147722 ^ -457147721); i < (int)((long)-28807694 ^ -28807686); ++i) {
                keyBytes[i] = (byte)(keyBits << i * (int)((long)603764694 ^ 603764702) >>> (int)((long)531628775 ^ 531628767));
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
            }
            // Initialised once for the whole table; doFinal returns the cipher to its initialised
            // state, so it can decrypt each chunk in turn.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)609318277 ^ 609318285)]));
            final String[] decoded = new String[(int)((long)960071318 ^ 960071326)];
            int count = (int)((long)-538843665 ^ -538843665);
            // Packed chunks laid end to end; every chunk after the first is preceded by one char
            // that holds its length.
            String data = "";
            int dataLength = "".length();
            // Length of the first chunk only; later lengths are read from the data itself.
            int chunkLength = (int)((long)-239946863 ^ -239946879);
            // Starts one before the data, so the increment below lands on the first chunk.
            int offset = (int)((long)-374919536 ^ 374919535);
        decodeLoop:
            while (true) {
                // Steps past the length char, or to index 0 on the first pass, before cutting the
                // next chunk.
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                // Chooses the switch branch: the first block is walked by the default case, and
                // later chunks take case 0 once the inner loop resets this.
                int pass = (int)((long)1138024930 ^ -1138024931);
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
                do {
                    // The ISO-8859-1 step maps each char back to a single byte; the decrypted
                    // bytes become text via bytesToString3 and are interned.
                    final String value = bytesToString3(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0: {
                            // Stores the value and, if data remains, reads the next chunk's length
                            // from the char right after this chunk.
                            decoded[count++] = value;
                            offset += chunkLength;
                            if (offset < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (SplitNode.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // The current block is exhausted, so the table is complete and
                            // decoding ends.
                            break decodeLoop;
                        }
                        default: {
                            decoded[count++] = value;
                            offset += chunkLength;
                            if (offset < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (SplitNode.assertionsDisabled) {
                                    throw null;
                                }
                                continue decodeLoop;
                            }
                            // The first block is exhausted: load the next block and restart the
                            // offsets so the inner loop continues with case 0.
                            data = "";
                            dataLength = "".length();
                            chunkLength = (int)((long)1624529847 ^ 1624529831);
                            offset = (int)((long)1959761946 ^ -1959761947);
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    pass = (int)((long)-587896277 ^ -587896277);
                } while (!SplitNode.assertionsDisabled);
                throw null;
            }
            // Assigned only after the loop finishes, so a failure part-way leaves the class
            // uninitialised rather than half-filled.
            strings = decoded;
            decodedCache = new String[(int)((long)146008199 ^ 146008207)];
            if (SplitNode.assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable initCause) {
            // Any throwable leaves unchanged through rethrow; a non-Error surfaces as
            // ExceptionInInitializerError.
            throw rethrow(initCause);
        }
    }
    
    /**
     * Places the box's minimum corner at (x, y, z); the score starts at -1 so the first trySplit
     * will scan the terrain.
     */
    protected SplitNode(final Random random, final int x, final int y, final int z, final int length, final int height, final int width) {
        super((int)((long)1497514549 ^ 1497514549));
        final long n3 = SplitNode.key ^ (0xc9d4d0e02002bea8L ^ 0xc9d4fa3877d30d8fL);
        this.score = (int)((long)2111220505 ^ -2111220506);
        this.length = length;
        this.height = height;
        this.width = width;
        // The orientation decides which world axis gets length: the first two mapped cases run it
        // along x, every other case along z.
        this.orientation = Direction.Plane.HORIZONTAL.randomDirection(random);
        switch (EnumOrdinalMap.directionCases[this.orientation.ordinal()]) {
            case 1:
            case 2: {
                // Maximum corners are inclusive, hence the minus one: with x = 10 and length 5 the
                // box covers x from 10 to 14.
                this.boundingBox = new Box(x, y, z, x + length - (int)((long)1745052794 ^ 1745052795), y + height - (int)((long)-1510789431 ^ -1510789432), z + width - (int)((long)-1807066076 ^ -1807066075));
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
                break;
            }
            default: {
                // Length and width swap axes here: with length 5, width 3, x = 10 and z = 20, the
                // box spans x from 10 to 12 and z from 20 to 24.
                this.boundingBox = new Box(x, y, z, x + width - (int)((long)-1748260107 ^ -1748260108), y + height - (int)((long)274974553 ^ 274974552), z + length - (int)((long)1664394021 ^ 1664394020));
                break;
            }
        }
    }
    
    /**
     * Builds each output char from one, two or three input bytes, choosing the form by the value
     * of the lead byte; later bytes add their masked bits.
     */
    private static String bytesToString3(final byte[] array) {
        int n = (int)((long)1660161071 ^ 1660161071);
        final int length = array.length;
        final char[] array2 = new char[length];
        for (int i = (int)((long)-1351217266 ^ -1351217266); i < length; ++i) {
            // The masked lead byte is what the range tests below compare against.
            final int n2 = (int)((long)379554826 ^ 379555061) & array[i];
            if (n2 < (int)((long)1955593762 ^ 1955593954)) {
                array2[n++] = (char)n2;
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
            }
            else if (n2 < (int)((long)-666952208 ^ -666952432)) {
                final char c = (char)((char)(n2 & (int)((long)-548442630 ^ -548442651)) << (int)((long)97270594 ^ 97270596));
                ++i;
                final char c2 = (char)(c | (char)(array[i] & (int)((long)1579989040 ^ 1579989007)));
                array2[n++] = c2;
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - (int)((long)1797033139 ^ 1797033137)) {
                final char c3 = (char)((char)(n2 & (int)((long)1937130208 ^ 1937130223)) << (int)((long)-270851774 ^ -270851762));
                ++i;
                final char c4 = (char)(c3 | (char)(array[i] & (int)((long)278184232 ^ 278184215)) << (int)((long)701028778 ^ 701028780));
                ++i;
                array2[n++] = (char)(c4 | (char)(array[i] & (int)((long)-1707034937 ^ -1707034888)));
            }
            if (SplitNode.assertionsDisabled) {
                throw null;
            }
        }
        // Only the first n chars are kept, since multi-byte forms leave the array longer than the
        // text.
        return new String(array2, (int)((long)1307975445 ^ 1307975445), n);
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static PayloadException passThrough(final PayloadException ex) {
        return ex;
    }
    
    @Override
    protected void writeAdditional(final CompoundTag compoundTag) {
        // n ties each getter's seed to key; each id and seed pair selects both the table entry and
        // the DES key for one tag name.
        final long n = SplitNode.key ^ (0xa8125ec9d33394cdL ^ 0xa8120db4cdacdf1bL);
        // Writes the four fields under four separate decrypted names; readAdditional must resolve
        // the same names for the values to round-trip.
        compoundTag.putInt(linkedString0((int)((long)-490498236 ^ -490480966), 0x82ad1a4bf2e536c9L ^ 0xa0729b3c02261942L ^ n), this.length);
        compoundTag.putInt(linkedString1((int)((long)254470948 ^ 254458186), 0xea3eb1559961b3f6L ^ 0xa438ae0405b983eaL ^ n), this.height);
        compoundTag.putInt(linkedString2((int)((long)-946955793 ^ -946941233), 0xff4150045af1dbdbL ^ 0xb758eb19e4a1728cL ^ n), this.width);
        compoundTag.putInt(linkedString3((int)((long)1333717851 ^ 1333711545), 0x19b7fd4b1ab76293L ^ 0x21084465931db901L ^ n), this.score);
    }
    
    @Override
    protected void readAdditional(final CompoundTag compoundTag) {
        final long n = SplitNode.key ^ (0x3b37146a1d31fd34L ^ 0x3b374925147efcadL);
        // Reads back what writeAdditional stored; a negative score read here makes the next
        // trySplit scan the terrain again.
        this.length = compoundTag.getInt(linkedString4((int)((long)-1614658218 ^ -1614661013), 0x4d578f4b1fb9ea94L ^ 0x6342f4b1fd43d97L ^ n));
        this.height = compoundTag.getInt(linkedString5((int)((long)345510710 ^ 345514785), 0x5ea90285f66dc682L ^ 0x513314a15af8dea9L ^ n));
        this.width = compoundTag.getInt(linkedString6((int)((long)-270098609 ^ -270087175), 0x7621424315e5dd92L ^ 0x10c18f317492a11dL ^ n));
        this.score = compoundTag.getInt(linkedString7((int)((long)1585240015 ^ 1585243599), 0x5dcba8710c5fa512L ^ 0x378b4bbe49afbf29L ^ n));
    }
    
    // Moves the bounding box to the average ground height of the columns inside box, once.
    protected boolean trySplit(final World flags, final Box box, final int n) {
        final long n2 = SplitNode.key ^ (0x37240756ff2e1a5cL ^ 0x37241dfa662b554bL);
        // A non-negative score means the box was already moved, so it returns true at once without
        // scanning or moving again.
        int total = this.score;
        if (total >= 0) {
            if (SplitNode.assertionsDisabled) {
                throw null;
            }
            return ((int)((long)2087251321 ^ 2087251320) & 1) != 0;
        }
        // Sums the top height, raised to at least sea level, of every footprint column that lies
        // inside box.
        total = (int)((long)-1113852334 ^ -1113852334);
        int count = (int)((long)-2058376061 ^ -2058376061);
        for (int z = this.boundingBox.minZ; z <= this.boundingBox.maxZ; ++z) {
            for (int x = this.boundingBox.minX; x <= this.boundingBox.maxX; ++x) {
                // The containment test uses this column's x and z with a fixed probe y.
                final BlockPos blockPos = new BlockPos(x, (int)((long)-1745468448 ^ -1745468512), z);
                final boolean inside = box.containsPoint(blockPos);
                if (SplitNode.assertionsDisabled) {
                    throw null;
                }
                if (inside) {
                    // Columns below sea level count as sea level: tops 60 and 70 with sea level 63
                    // average to (63 + 70) / 2 = 66.
                    total += Math.max(flags.getTopPosition(blockPos).getY(), flags.getSeaLevel());
                    ++count;
                }
            }
        }
        // No footprint column falls inside box: returns false and leaves the score negative, so a
        // later call can try again.
        if (count == 0) {
            if (SplitNode.assertionsDisabled) {
                throw null;
            }
            return ((int)((long)-473959459 ^ -473959459) & 1) != 0;
        }
        // Integer division truncates; translate shifts only y so that minY becomes score + n, e.g.
        // minY 64, score 70 and n 1 move the box up 7.
        this.score = total / count;
        this.boundingBox.translate((int)((long)1837520383 ^ 1837520383), this.score - this.boundingBox.minY + n, (int)((long)-113818813 ^ -113818813));
        return ((int)((long)-1911018689 ^ -1911018690) & 1) != 0;
    }
    
    /**
     * Sets only the score, to -1, so trySplit will scan; the dimensions keep their defaults until
     * assigned elsewhere.
     */
    public SplitNode() {
        this.score = (int)((long)-2129419597 ^ 2129419596);
    }
    
    /**
     * The new site's target packs lookup, the site itself, the name and all call arguments into an
     * Object[] for bootstrapHandle0's method, cast to methodType.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount()), (int)((long)-1797313767 ^ -1797313767), new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            // The message carries the name and type so the failing site can be identified.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), ex);
        }
        if (SplitNode.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Runs on the first call through a site: it decrypts the string for the passed id and seed,
     * then retargets the site to a constant that ignores its int and long arguments. Later calls
     * skip decryption, and this first call still gets the value returned.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = decryptString(((Integer)array[(int)((long)-217576492 ^ -217576492)]).intValue(), ((Long)array[(int)((long)-1819777746 ^ -1819777745)]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] types = new Class[(int)((long)-2103641139 ^ -2103641137)];
        types[(int)((long)1743970294 ^ 1743970294)] = int.class;
        types[(int)((long)1616344497 ^ 1616344496)] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int)((long)-1760682724 ^ -1760682724), types));
        return value;
    }
    
    // Decrypts one table entry on first use and caches it
    private static String decryptString(final int id, final long seed) {
        try {
            // The index depends on both id and the low bits of seed, so a caller must pass the
            // matching pair.
            final int index = id ^ (int)(seed & (0xfa6e938df029eee6L ^ 0xfa6e938df0299119L)) ^ (int)((long)-780901899 ^ -780900848);
            if (SplitNode.decodedCache[index] == null) {
                Object[] ciphers;
                // One cipher set per thread, keyed by thread id
                cached: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[])SplitNode.cipherCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        // Stores the cipher, key factory and IV at positions 0, 1 and 2, which the
                        // code below reads back by position.
                        ciphers = new Object[(int)((long)1379338281 ^ 1379338282)];
                        ciphers[(int)((long)351087057 ^ 351087057)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int)((long)-1126150124 ^ -1126150123)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int)((long)717404556 ^ 717404558)] = new IvParameterSpec(new byte[(int)((long)1380110052 ^ 1380110060)]);
                        SplitNode.cipherCache.put(threadId, ciphers);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (SplitNode.assertionsDisabled) {
                        throw null;
                    }
                }
                // Here the DES key comes from seed, cut the same way as in the static initializer,
                // so each entry can have its own key.
                final byte[] keyBytes = new byte[(int)((long)-1917980613 ^ -1917980621)];
                keyBytes[(int)((long)-2009721627 ^ -2009721627)] = (byte)(seed >>> (int)((long)572990296 ^ 572990304));
                for (int i = (int)((long)948116611 ^ 948116610); i < (int)((long)-826038464 ^ -826038456); ++i) {
                    keyBytes[i] = (byte)(seed << i * (int)((long)598756885 ^ 598756893) >>> (int)((long)258053622 ^ 258053582));
                    if (SplitNode.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)ciphers[(int)((long)-693126294 ^ -693126293)]).generateSecret(spec);
                ((Cipher)ciphers[(int)((long)334149958 ^ 334149958)]).init((int)((long)-192948899 ^ -192948897), secretKey, (IvParameterSpec)ciphers[(int)((long)-653103734 ^ -653103736)]);
                final byte[] bytes = SplitNode.strings[index].getBytes("ISO-8859-1");
                // Caches the text so later calls with this index return it without decrypting.
                SplitNode.decodedCache[index] = bytesToString3(((Cipher)ciphers[(int)((long)2126146477 ^ 2126146477)]).doFinal(bytes));
            }
            return SplitNode.decodedCache[index];
        }
        catch (Throwable t) {
            // Checked exceptions, such as an unsupported encoding, leave undeclared through
            // rethrow.
            throw rethrow(t);
        }
    }
    
    /**
     * Throws t unchanged, checked or not, without declaring it: the cast to T is unchecked, and
     * the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Resolves, once, the static handle with bootstrapMethodType's shape and memoizes it in cell
     * 0; a failed lookup is memoized too and rethrown on every call.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(SplitNode.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException thrown) {
                // Reflective failures become the matching LinkageError so get() can rethrow them
                // without a checked exception.
                callSiteLinkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(thrown));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    private static MethodType bootstrapMethodType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Links its own call site once, in cell 1, through bootstrapHandle1 with decryptType's (int,
     * long) to String shape, then invokes the site's current target, which returns the cached
     * constant after the first call.
     */
    private static String linkedString0(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String type, which CallSiteLinkage.site
            // checked while linking.
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // Whatever the target throws is rethrown unchanged.
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Cell 2 memoizes the bootstrap handle shared by all eight linkedString methods, with the same
     * failure memoization as bootstrapHandle0.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(SplitNode.class, "", bootstrapSiteType()), null);
            }
            catch (ReflectiveOperationException thrown) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(thrown));
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }
    
    /**
     * Shape of a call-site bootstrap: Lookup, name and MethodType in, CallSite out.
     */
    private static MethodType bootstrapSiteType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Type every linked string site must have: an int id and a long seed, giving the String.
     */
    private static MethodType decryptType() {
        final Class<?>[] array = { int.class, long.class };
        return MethodType.methodType(String.class, array);
    }
    
    /**
     * Same as linkedString0 but with cell 3; each getter has its own site and so caches its own
     * string.
     */
    private static String linkedString1(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, error);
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
     * Same pattern with cell 4.
     */
    private static String linkedString2(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, error);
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
     * Same pattern with cell 5.
     */
    private static String linkedString3(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(5, null, error);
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
     * Same pattern with cell 6.
     */
    private static String linkedString4(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(6, null, error);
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
     * Same pattern with cell 7.
     */
    private static String linkedString5(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(7, null, error);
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
     * Same pattern with cell 8.
     */
    private static String linkedString6(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(8, null, error);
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
     * Same pattern with cell 9.
     */
    private static String linkedString7(final int n, final long n2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                callSiteLinkage = CallSiteLinkage.keep(9, null, error);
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
     * Write-once holder per cell of a linked value or its LinkageError; the first holder stored in
     * a cell wins, so racing threads all end up using the same result.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Ten slots: 0 and 2 hold bootstrap handles, while 1 and 3 to 9 hold the call sites of the
         * eight linkedString methods.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(10);
        }
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty cell; reading back returns whichever holder won,
         * even if it was stored by another thread.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        /**
         * Rethrows a memoized failure on each call instead of retrying the lookup.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Requires a bootstrap handle with at least two parameters whose first is a Lookup, and
         * casts its result through identity for the class at array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError subclass, with
         * IncompatibleClassChangeError as the default; a cause that is already a LinkageError is
         * returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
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
            // The cause is the exception's own cause when there is one, otherwise the exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Accepts the bootstrap result only as a CallSite whose target type equals array[2]; a
         * wrong type or a non-site fails as BootstrapMethodError through the catch below.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (invokeWithArguments instanceof CallSite) {
                    if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                        throw new WrongMethodTypeException();
                    }
                }
                else {
                    throw new ClassCastException();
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
         * Same unchecked rethrow as rethrow, used by the linked string getters.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
