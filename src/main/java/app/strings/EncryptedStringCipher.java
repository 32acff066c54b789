/*
 * Defines a structure piece that fills a fixed box with blocks and spawns neighbouring pieces
 * forward, left and right, with four random flags choosing which side links exist. create places a
 * rotated box only where no listed piece intersects it, the random constructor draws the flags,
 * generate fills the box with air fills gated by those flags, and addChildren spawns side children
 * from the same flags; the flags travel through a compound tag under computed key names. Those
 * names come from string data: the static initializer runs chunks through a DES/CBC cipher into
 * encoded, and each key accessor links a call site once and asks decryptString to run encoded[k]
 * through a second cipher pass keyed by its long argument, caching the result in decoded.
 * CallSiteCache keeps each linked site, or its linkage error, in one of ten atomic cells, so every
 * caller of a cell sees the same result.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Static state is built once in the initializer below and shared by all instances; the four flags
 * are the only per-piece state declared here.
 */
public class EncryptedStringCipher extends AbstractStructurePiece {

    // Per-thread cipher, key factory and IV, keyed by thread id.
    private static final Map threadKeys;
    /**
     * Chunk strings produced by the static initializer in parse order; decryptString reads slot k
     * and runs a second cipher pass over it.
     */
    private static final String[] encoded;
    /**
     * Lazy cache parallel to encoded: a null slot means that string has not been produced yet, and
     * decryptString fills it on first request.
     */
    private static final String[] decoded;
    /**
     * Base for every per-method stringKey; it is set once in the static initializer, so all key
     * values in this class follow from it.
     */
    private static final long classKey;
    /**
     * Side-link flags drawn in the random constructor and set from the tag in writeAdditional;
     * each gates one air fill in generate and one side child in addChildren.
     */
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private boolean flagD;

    static {
        // Must be assigned first, since keySeed just below is derived from it.
        classKey = Bootstrap3.forClass(0x402728600a2fdb27L ^ 0x568e0e33241df2baL, 0x9a9a952bbb4fa157L ^ 0x25823bd63ba64fdcL, MethodHandles.lookup().lookupClass()).derive(0xfc8e739da161f0f3L ^ 0xfc8eb85eff0ed12fL);
        try {
            // Per-thread cipher cache read by decryptString; created here so it exists before any
            // string is requested.
            threadKeys = new HashMap<>((int) ((long) -1749265532 ^ -1749265527));
            long keySeed = classKey ^ (0xddd3ae65723d936aL ^ 0xddd3f362b7bd69c7L);
            // One cipher serves every chunk, because each doFinal call returns it to the state set
            // by init.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1443967816 ^ -1443967814);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is made of the eight bytes of the seed, most significant first.
            byte[] keyBytes = new byte[(int) ((long) 1340096210 ^ 1340096218)];
            // The left shift moves byte i to the top and the unsigned right shift drops everything
            // below it; for a seed starting 0x12 0x34, key bytes 0 and 1 are 0x12 and 0x34.
            keyBytes[(int) ((long) 1541288150 ^ 1541288150)] = (byte) (int) (keySeed >>> (int) ((long) -1706606314 ^ -1706606290));
            for (int i = (int) ((long) 1592266263 ^ 1592266262); i < (int) ((long) 1322302807 ^ 1322302815); i++) {
                keyBytes[i] = (byte) (int) (keySeed << i * (int) ((long) -477820503 ^ -477820511)
                        >>> (int) ((long) -652714846 ^ -652714854));
            }
            // init must precede the loop's doFinal calls; a key or parameter error here reaches
            // the catch below and the class fails to initialize.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1016178384 ^ -1016178376)]));
            // Output array has a fixed size, and the loop writes one slot per chunk across both
            // parts.
            String[] ss = new String[(int) ((long) 1504927865 ^ 1504927857)];
            int count = (int) ((long) -2111517772 ^ -2111517772);
            String s = "";
            int length = ""
                    .length();
            // Length of the first chunk of the first part; every later chunk length is read from
            // the data itself.
            int chunkLength = (int) ((long) 2045839290 ^ 2045839258);
            // Starts one before the first chunk because the loop increments pos before each
            // substring.
            int pos = (int) ((long) -374412850 ^ 374412849);
            boolean lastPart = false;
            // The data is split into two parts of encrypted chunks; every chunk after the first is prefixed by its length.
            while (true) {
                // Steps over the position before the chunk: for the first chunk this is the preset
                // offset, for later ones it is the length character just read.
                pos++;
                // ISO-8859-1 maps each char below 256 to one byte, so the string carries the
                // cipher input byte for byte.
                String chunk = s.substring(pos, pos + chunkLength);
                // Each chunk is run through the cipher, decoded and interned, then stored in parse
                // order; count advances once per chunk across both parts.
                ss[count++] = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Hypothetical case: a chunk of 8 chars at positions 1 to 8 leaves pos at 9; if
                // the data is longer, the char at 9 gives the next length and the next pass reads
                // from 10.
                if ((pos += chunkLength) < length) {
                    chunkLength = s.charAt(pos);
                    continue;
                }
                // Only the second part ends the loop; the first part reaching its end switches to
                // the second below.
                if (lastPart) {
                    break;
                }
                // Resets every cursor for the second part, mirroring the initial setup, and marks
                // it as the last.
                s = "";
                length = ""
                        .length();
                chunkLength = (int) ((long) 531932848 ^ 531932832);
                pos = (int) ((long) -916230118 ^ 916230117);
                lastPart = true;
            }
            // Assigned only after both parts parse; any failure skips both assignments and class
            // initialization fails.
            encoded = ss;
            decoded = new String[(int) ((long) -1684658157 ^ -1684658149)];
        } catch (Throwable thrown) {
            // rethrow passes the original throwable on unwrapped; leaving a static initializer, a
            // non-Error throwable is still wrapped by the JVM in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decode(byte[] bytes) {
        int count = (int) ((long) 1699011951 ^ 1699011951);
        int length;
        char[] chars = new char[length = bytes.length];
        int i = (int) ((long) -1659531752 ^ -1659531752);
        while (i < length) {
            int value;
            // value is the masked lead byte; the smallest values are one-byte chars copied
            // directly.
            if ((value = (int) ((long) 704080953 ^ 704081094) & bytes[i]) < (int) ((long) -2129228482 ^ -2129228290)) {
                chars[count++] = (char) value;
            } else if (value < (int) ((long) 825555835 ^ 825555867)) {
                char high = (char) ((char) (value & (int) ((long) -627752160 ^ -627752129))
                        << (int) ((long) 1959162590 ^ 1959162584));
                i++;
                char combined = (char) (high | (char) (bytes[i] & (int) ((long) 1858198066 ^ 1858198029)));
                chars[count++] = combined;
            } else if (i < length - (int) ((long) 883676767 ^ 883676765)) {
                char high = (char) ((char) (value & (int) ((long) -739301899 ^ -739301894))
                        << (int) ((long) 635466554 ^ 635466550));
                i++;
                char middle = (char) (high | (char) (bytes[i] & (int) ((long) -313681142 ^ -313681099))
                        << (int) ((long) 1931593331 ^ 1931593333));
                i++;
                char combined = (char) (middle | (char) (bytes[i] & (int) ((long) 1999820289 ^ 1999820350)));
                chars[count++] = combined;
            }
            // Shared step past the last byte consumed by whichever branch ran.
            i++;
        }
        // Only the first count chars are used, since the array was sized for one char per input
        // byte.
        return new String(chars, (int) ((long) 1085246365 ^ 1085246365), count);
    }

    /**
     * Fills the piece's box inside structurePieceBounds in a fixed order: a randomized shell,
     * decoration, flag-gated air fills, unconditional air, randomized, slab and plank layers, and
     * a torch last. Later fills overwrite earlier ones where regions overlap, so reordering calls
     * changes the result.
     */
    @Override
    public boolean generate(World rng, Random chunkRand, Box structurePieceBounds) {
        long stringKey = classKey ^ (0xc6944187c0f8f9e0L ^ 0xc69467d805d947b7L);
        boolean flag1 = isInsideBounds(rng, structurePieceBounds);
        // A value XORed with itself is zero, so this early exit returns false and places nothing.
        if (flag1) {
            return (int) ((long) -889132383 ^ -889132383) != 0;
        }
        // Each randomized fill is handed chunkRand, so adding or removing one shifts the draws
        // every later fill sees.
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) -1039369434 ^ -1039369434), (int) ((long) -64466583 ^ -64466583), (int) ((long) -1440151212 ^ -1440151212),
                (int) ((long) 1595821008 ^ 1595821017), (int) ((long) 413994603 ^ 413994595), (int) ((long) -278805298 ^ -278805308), (int) ((long) -951903129 ^ -951903130) != 0,
                chunkRand, WeightedFactories.getRegistry());
        // Uses the state chosen in the constructor.
        decorate(rng, chunkRand, structurePieceBounds, state, (int) ((long) -335782600 ^ -335782596), (int) ((long) 1672879037 ^ 1672879038),
                (int) ((long) 337637623 ^ 337637623));
        // Each flagged fill places air in one region; flagA and flagC here and flagB and flagD
        // below are the same flags addChildren uses for side children.
        if (flagA) {
            fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1026856804 ^ 1026856804), (int) ((long) -1792323292 ^ -1792323289), (int) ((long) 1519816039 ^ 1519816038),
                    (int) ((long) -1525468137 ^ -1525468137), (int) ((long) -1836722457 ^ -1836722462), (int) ((long) -1077910630 ^ -1077910631),
                    Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -1348833185 ^ -1348833185) != 0);
        }
        if (flagC) {
            fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1851793521 ^ 1851793528), (int) ((long) 896744058 ^ 896744057), (int) ((long) 812203084 ^ 812203085),
                    (int) ((long) 825942094 ^ 825942087), (int) ((long) 613647789 ^ 613647784), (int) ((long) -2002649928 ^ -2002649925),
                    Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 409538809 ^ 409538809) != 0);
        }
        if (flagB) {
            fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1814614976 ^ 1814614976), (int) ((long) -784577199 ^ -784577196),
                    (int) ((long) -1666382828 ^ -1666382829), (int) ((long) 1562087208 ^ 1562087208), (int) ((long) -1005911229 ^ -1005911228), (int) ((long) -783377982 ^ -783377973),
                    Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -2079365391 ^ -2079365391) != 0);
        }
        if (flagD) {
            fillWithBlocks(rng, structurePieceBounds, (int) ((long) 308266025 ^ 308266016), (int) ((long) -1023129419 ^ -1023129424), (int) ((long) -1296073191 ^ -1296073186),
                    (int) ((long) 210017577 ^ 210017568), (int) ((long) 903732879 ^ 903732872), (int) ((long) -1615250002 ^ -1615250009), Blocks.AIR.getDefaultState(),
                    Blocks.AIR.getDefaultState(), (int) ((long) -450668411 ^ -450668411) != 0);
        }
        // Unconditional air fill, so this region is cleared in every generated piece.
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1281401047 ^ 1281401042), (int) ((long) -2118565868 ^ -2118565867),
                (int) ((long) -938302264 ^ -938302270), (int) ((long) -183353608 ^ -183353601), (int) ((long) -1408030078 ^ -1408030079),
                (int) ((long) -767295325 ^ -767295319), Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -665905428 ^ -665905428) != 0);
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) 977407972 ^ 977407973), (int) ((long) 205855445 ^ 205855447),
                (int) ((long) 452826148 ^ 452826149), (int) ((long) 1796611337 ^ 1796611329), (int) ((long) 779944454 ^ 779944452),
                (int) ((long) 2071165473 ^ 2071165479), (int) ((long) -516508918 ^ -516508918) != 0, chunkRand,
                WeightedFactories.getRegistry());
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) 1306049507 ^ 1306049511), (int) ((long) -1427959127 ^ -1427959128),
                (int) ((long) -485473067 ^ -485473072), (int) ((long) 1928148296 ^ 1928148300), (int) ((long) 1885204267 ^ 1885204271),
                (int) ((long) -1107139480 ^ -1107139487), (int) ((long) -908548780 ^ -908548780) != 0, chunkRand,
                WeightedFactories.getRegistry());
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) 180622896 ^ 180622904), (int) ((long) 1090352110 ^ 1090352111),
                (int) ((long) 402522631 ^ 402522626), (int) ((long) -1992773720 ^ -1992773728), (int) ((long) 77766493 ^ 77766489),
                (int) ((long) 2077411527 ^ 2077411534), (int) ((long) -843322196 ^ -843322196) != 0, chunkRand,
                WeightedFactories.getRegistry());
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) -419105321 ^ -419105322), (int) ((long) 240386504 ^ 240386508),
                (int) ((long) -1800414688 ^ -1800414681), (int) ((long) 570638583 ^ 570638580), (int) ((long) 261856952 ^ 261856956),
                (int) ((long) -1089296429 ^ -1089296422), (int) ((long) -1543253074 ^ -1543253074) != 0, chunkRand,
                WeightedFactories.getRegistry());
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) -1762342797 ^ -1762342798), (int) ((long) 1389515166 ^ 1389515165),
                (int) ((long) 142480855 ^ 142480850), (int) ((long) 1050119756 ^ 1050119759), (int) ((long) 360846498 ^ 360846497),
                (int) ((long) -1375950515 ^ -1375950517), (int) ((long) 888556599 ^ 888556599) != 0, chunkRand, WeightedFactories.getRegistry());
        // Slab fills follow the randomized ones, so slabs replace those blocks where the regions
        // overlap.
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1819680159 ^ 1819680158), (int) ((long) 1099110287 ^ 1099110284),
                (int) ((long) -346213831 ^ -346213827), (int) ((long) -1947896512 ^ -1947896509),
                (int) ((long) -369542452 ^ -369542449), (int) ((long) -4048053 ^ -4048049), Blocks.SLAB.getDefaultState(),
                Blocks.SLAB.getDefaultState(), (int) ((long) 441652647 ^ 441652647) != 0);
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) 1798838987 ^ 1798838986), (int) ((long) 847413385 ^ 847413389),
                (int) ((long) -873049377 ^ -873049383), (int) ((long) 377934105 ^ 377934106), (int) ((long) 1053799044 ^ 1053799040),
                (int) ((long) -129346875 ^ -129346877), Blocks.SLAB.getDefaultState(), Blocks.SLAB.getDefaultState(),
                (int) ((long) -857261055 ^ -857261055) != 0);
        fillWithRandomizedBlocks(rng, structurePieceBounds, (int) ((long) 502041543 ^ 502041538), (int) ((long) 815679294 ^ 815679295),
                (int) ((long) -2115368767 ^ -2115368762), (int) ((long) 1858892933 ^ 1858892930), (int) ((long) 231758296 ^ 231758297),
                (int) ((long) 876061523 ^ 876061531), (int) ((long) -350509795 ^ -350509795) != 0, chunkRand,
                WeightedFactories.getRegistry());
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) -1661600132 ^ -1661600135), (int) ((long) 823658992 ^ 823658993),
                (int) ((long) 928429688 ^ 928429681), (int) ((long) -1930468903 ^ -1930468898),
                (int) ((long) -1438900212 ^ -1438900211), (int) ((long) -795021107 ^ -795021116),
                Blocks.SLAB.getDefaultState(), Blocks.SLAB.getDefaultState(), (int) ((long) 1903007753 ^ 1903007753) != 0);
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) 41634382 ^ 41634379), (int) ((long) -1121342606 ^ -1121342608),
                (int) ((long) -1496418411 ^ -1496418414), (int) ((long) -321235879 ^ -321235874),
                (int) ((long) -1355245349 ^ -1355245351), (int) ((long) 590811832 ^ 590811839),
                Blocks.SLAB.getDefaultState(), Blocks.SLAB.getDefaultState(), (int) ((long) 315881664 ^ 315881664) != 0);
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) -1223494100 ^ -1223494104), (int) ((long) 770964536 ^ 770964541),
                (int) ((long) 599607887 ^ 599607880), (int) ((long) 1449429485 ^ 1449429481),
                (int) ((long) -1993600277 ^ -1993600274), (int) ((long) 1234835641 ^ 1234835632), Blocks.SLAB.getDefaultState(),
                Blocks.SLAB.getDefaultState(), (int) ((long) 660023880 ^ 660023880) != 0);
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) -706675770 ^ -706675762), (int) ((long) -1518257115 ^ -1518257120),
                (int) ((long) -1542070046 ^ -1542070043), (int) ((long) -1518100174 ^ -1518100166), (int) ((long) -2065335380 ^ -2065335383),
                (int) ((long) 1828088940 ^ 1828088933), Blocks.SLAB.getDefaultState(), Blocks.SLAB.getDefaultState(),
                (int) ((long) 903157257 ^ 903157257) != 0);
        // Plank layer goes in after every slab fill.
        fillWithBlocks(rng, structurePieceBounds, (int) ((long) -1286343672 ^ -1286343667), (int) ((long) -1527479466 ^ -1527479469),
                (int) ((long) 1192590091 ^ 1192590092), (int) ((long) 869356735 ^ 869356728),
                (int) ((long) -2131666473 ^ -2131666478), (int) ((long) 190800514 ^ 190800523),
                Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) -831712369 ^ -831712369) != 0);
        // Placed last, so no later fill in this method overwrites the torch.
        placeBlock(rng, Blocks.TORCH.getDefaultState(), (int) ((long) 595198902 ^ 595198896), (int) ((long) -1566475087 ^ -1566475084),
                (int) ((long) -145331845 ^ -145331843), structurePieceBounds);
        // An even value and the next odd one differ only in the lowest bit, so the XOR is one and
        // a full build reports true.
        return (int) ((long) 835675485 ^ 835675484) != 0;
    }

    /**
     * Runs the superclass hook first, then reads the four flags from structure; each tag name
     * comes from a key accessor given an id and a long mixed with stringKey, so changing classKey
     * or either constant changes the name looked up.
     */
    @Override
    protected void writeAdditional(CompoundTag structure) {
        long stringKey = classKey ^ (0xabab7a10fb9df65bL ^ 0xabab2c01d3ccaef5L);
        super.writeAdditional(structure);
        flagA = structure.getBoolean(
                writeKeyA((int) ((long) -1264502756 ^ -1264502478), 0xfb8bdea5d9d0b0c2L ^ 0x909c2e2f71a0ea65L ^ stringKey));
        flagB = structure.getBoolean(
                writeKeyB((int) ((long) -248171645 ^ -248175976), 0xa9fd9504ff91e328L ^ 0xe9971a8dcd6229b8L ^ stringKey));
        flagC = structure.getBoolean(
                writeKeyC((int) ((long) 1220830469 ^ 1220826474), 0x6681351901490d22L ^ 0x79387be4359f66c5L ^ stringKey));
        flagD = structure.getBoolean(
                writeKeyD((int) ((long) -739962527 ^ -739966772), 0x97f7964f0818a383L ^ 0x96774d2a2a8ae9a2L ^ stringKey));
    }

    /**
     * Leaves all four flags false.
     */
    public EncryptedStringCipher() {
    }

    /**
     * After the superclass hook, stores the four current flags under names returned by readKeyA
     * through readKeyD, each key again mixed with this method's stringKey.
     */
    @Override
    protected void readAdditional(CompoundTag structure) {
        long stringKey = classKey ^ (0xa448228eaf510d9cL ^ 0xa4487aad90d01f7dL);
        super.readAdditional(structure);
        structure.putBoolean(
                readKeyA((int) ((long) 1327206876 ^ 1327229228), 0x4162cfa1b4eaac4eL ^ 0x3ff12742ef79457bL ^ stringKey), flagA);
        structure.putBoolean(
                readKeyB((int) ((long) -359088181 ^ -359083094), 0xefa4fd16e1017ed0L ^ 0xf2b8bb47c2b90373L ^ stringKey), flagB);
        structure.putBoolean(
                readKeyC((int) ((long) 291278749 ^ 291301888), 0x8d4b5647d9943f8cL ^ 0xbe6c775cba0bcbd1L ^ stringKey), flagC);
        structure.putBoolean(
                readKeyD((int) ((long) -1988937345 ^ -1988933509), 0xb024f37d29ed46dL ^ 0xa32e937abb0b4a8L ^ stringKey), flagD);
    }

    /**
     * Links a call site whose first call runs bootstrapString: the string bootstrap handle
     * collects the call's own arguments into an Object[] and gets lookup, the site and name bound
     * in front, then is cast to the site's type. Passing the site lets bootstrapString retarget it
     * later.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs type.parameterCount() trailing arguments, the int and long of
            // decryptType, into the Object[] parameter.
            MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) -1111786567 ^ -1111786566)];
            args[(int) ((long) -904690049 ^ -904690049)] = lookup;
            args[(int) ((long) -1941403701 ^ -1941403702)] = site;
            args[(int) ((long) 1679778128 ^ 1679778130)] = name;
            // Binding at position zero fills lookup, site and name in that order, matching
            // stringBootstrapType.
            handle = MethodHandles.insertArguments(handle, (int) ((long) -889701097 ^ -889701097), args);
            // Adapts the Object return and parameters to the exact site type, which invokeExact in
            // the key accessors needs.
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
        } catch (Exception e) {
            // The message carries the name and type text so the failed link can be identified.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Builds a rotated box from the given coordinates plus fixed offsets and sizes, and returns a
     * new piece only when isValidBox passes and no piece in list intersects it; otherwise it
     * returns null, so callers must check. The new piece draws from rng in its constructor.
     */
    public static EncryptedStringCipher create(List list, Random rng, int structureSeed, int chunkX, int chunkZ, Direction orientation,
            int chainLength) {
        long stringKey = classKey ^ (0x2e76aefcf37314cdL ^ 0x2e7693448422ca1bL);
        Box box = Box.createRotated(structureSeed, chunkX, chunkZ, (int) ((long) 1040054769 ^ -1040054771), (int) ((long) 436206451 ^ -436206450),
                (int) ((long) -2100031459 ^ -2100031459), (int) ((long) 1721608565 ^ 1721608575), (int) ((long) 1785219290 ^ 1785219283),
                (int) ((long) -1627393279 ^ -1627393270), orientation);
        return (EncryptedStringCipher) (isValidBox(box) && StructurePiece.findIntersecting(list, box) == null ? new EncryptedStringCipher(chainLength, rng, box, orientation) : null);
    }

    /**
     * Always requests a forward child, then one left or right child per flag, at a near or far
     * offset along the piece.
     */
    @Override
    public void addChildren(StructurePiece piece, List list, Random random) {
        long stringKey = classKey ^ (0xe806dea55e4f9cf2L ^ 0xe806e8ade765e8e3L);
        int nearOffset = (int) ((long) -10997755 ^ -10997754);
        int farOffset = (int) ((long) 456824592 ^ 456824597);
        // For WEST and NORTH each offset becomes a constant minus itself, so side children are
        // placed counted from the other end of the piece.
        if (orientation == Direction.WEST || orientation == Direction.NORTH) {
            nearOffset = (int) ((long) -1115313751 ^ -1115313759) - nearOffset;
            farOffset = (int) ((long) -878461212 ^ -878461204) - farOffset;
        }
        // The cast assumes piece is a CompositePiece; any other type throws ClassCastException
        // here.
        generateForward((CompositePiece) piece, list, random, (int) ((long) -877921343 ^ -877921340), (int) ((long) 468622943 ^ 468622942));
        if (flagA) {
            // flagA gives the near left child, flagB the far left, flagC the near right and flagD
            // the far right.
            generateLeft((CompositePiece) piece, list, random, nearOffset, (int) ((long) 1510184567 ^ 1510184566));
        }
        if (flagB) {
            generateLeft((CompositePiece) piece, list, random, farOffset, (int) ((long) 1725104576 ^ 1725104583));
        }
        if (flagC) {
            generateRight((CompositePiece) piece, list, random, nearOffset, (int) ((long) 982048120 ^ 982048121));
        }
        if (flagD) {
            generateRight((CompositePiece) piece, list, random, farOffset, (int) ((long) 531487645 ^ 531487642));
        }
    }

    /**
     * Draws from random in a fixed order: kind first, then flagA, flagB, flagC and one int for
     * flagD; the same seed therefore gives the same piece, and reordering draws changes every
     * piece built from it.
     */
    public EncryptedStringCipher(int chainLength, Random random, Box box, Direction orientation) {
        super(chainLength);
        long stringKey = classKey ^ (0xb19352cd936d4f54L ^ 0xb19371e325a4fbe1L);
        this.orientation = orientation;
        state = randomKind(random);
        this.boundingBox = box;
        flagA = random.nextBoolean();
        flagB = random.nextBoolean();
        flagC = random.nextBoolean();
        int flag = (int) ((long) 1854778881 ^ 1854778881);
        // nextInt(n) > 0 fails only on a draw of zero, so flagD is set in n-1 of n cases, more
        // often than the nextBoolean flags whenever n is above two.
        if (random.nextInt((int) ((long) 1812712698 ^ 1812712697)) > 0) {
            flag = (int) ((long) -319612264 ^ -319612263);
        }
        flagD = flag != 0;
    }

    /**
     * First call through a linked site: produces the string for the (int, long) arguments, then
     * retargets the site to a constant handle that drops those two arguments, so later calls
     * return the same string without reaching decryptString.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the collected call arguments: the int id first, then the long key.
        String value = decryptString((int) args[(int) ((long) 1013787704 ^ 1013787704)], (long) args[(int) ((long) -1042581975 ^ -1042581976)]);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int) ((long) -2120410664 ^ -2120410662)];
        types[(int) ((long) -1087961797 ^ -1087961797)] = int.class;
        types[(int) ((long) 632000216 ^ 632000217)] = long.class;
        handle = MethodHandles.dropArguments(handle, (int) ((long) -1362351528 ^ -1362351528), types);
        site.setTarget(handle);
        return value;
    }

    /**
     * Picks slot k from id, the low bits of args and a constant, runs encoded[k] through the
     * cipher on first request and caches the result in decoded[k]; later calls return the cached
     * string. The cipher key is built from all eight bytes of args.
     */
    private static String decryptString(int id, long args) {
        try {
            // k must fall inside encoded; a pair mapping elsewhere throws
            // ArrayIndexOutOfBoundsException, which the outer catch rethrows unchanged.
            int k = id ^ (int) (args & (0x240992db22a9d261L ^ 0x240992db22a9ad9eL))
                    ^ (int) ((long) 1345017883 ^ 1345006668);
            if (decoded[k] == null) {
                Object[] values;
                try {
                    // Each thread gets its own Cipher, key factory and IV, because a Cipher holds
                    // state between init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    values = (Object[]) threadKeys.get(threadId);
                    if (values == null) {
                        // Slot order is fixed as cipher, key factory, IV; the casts below rely on
                        // that order.
                        values = new Object[(int) ((long) 2012845749 ^ 2012845750)];
                        values[(int) ((long) -1287947766 ^ -1287947766)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        values[(int) ((long) -1563079805 ^ -1563079806)] = SecretKeyFactory.getInstance("DES");
                        values[(int) ((long) 1369344923 ^ 1369344921)] = new IvParameterSpec(new byte[(int) ((long) -1089796131
                                ^ -1089796139)]);
                        threadKeys.put(threadId, values);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }

                // Same byte layout as the static initializer: byte 0 from the top of args, each
                // later byte shifted to the top before being taken.
                byte[] raw = new byte[(int) ((long) 2099121462 ^ 2099121470)];
                raw[(int) ((long) -56048253 ^ -56048253)] = (byte) (int) (args >>> (int) ((long) 1023756244 ^ 1023756268));
                for (int i = (int) ((long) 997100678 ^ 997100679); i < (int) ((long) -1521080156 ^ -1521080148); i++) {
                    raw[i] = (byte) (int) (args << i * (int) ((long) 269141594 ^ 269141586)
                            >>> (int) ((long) -498012354 ^ -498012410));
                }
                DESKeySpec spec = new DESKeySpec(raw);
                SecretKey secretKey = ((SecretKeyFactory) values[(int) ((long) -1757503867 ^ -1757503868)])
                        .generateSecret(spec);
                ((Cipher) values[(int) ((long) 1570327766 ^ 1570327766)]).init((int) ((long) -681244882 ^ -681244884),
                        secretKey, (IvParameterSpec) values[(int) ((long) 1864560968 ^ 1864560970)]);
                // encoded holds chars below 256, so ISO-8859-1 returns the exact bytes produced by
                // the first pass.
                byte[] bytes = encoded[k].getBytes("ISO-8859-1");
                // init runs on every cache miss because the key differs per call; hits skip all of
                // this.
                decoded[k] = decode(((Cipher) values[(int) ((long) -330040219 ^ -330040219)]).doFinal(bytes));
            }

            return decoded[k];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any throwable, checked or not, without wrapping: the cast to T is erased, so the
     * compiler treats it as unchecked. The RuntimeException return type lets callers write throw
     * rethrow(t) so flow analysis sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Owns cell 0: the first call links a site through bootstrapHandle with decryptType and stores
     * either the site or the LinkageError, and every call then invokes the target with (id, key).
     * A stored error is rethrown on every later call.
     */
    private static String writeKeyA(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // A non-Error bootstrap failure arrives as BootstrapMethodError, a LinkageError,
                // and is cached in place of the site.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact decryptType shape: int and long in, String out, as the
            // cast and parameter types here give.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // Throwables from the target pass on unwrapped.
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Resolves the static bootstrap handle once into cell 1; a lookup failure becomes the matching
     * LinkageError through failure and is cached, so every later use throws it again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStringCipher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape required of the bootstrap: Lookup, name and MethodType in, CallSite out, matching
     * bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call shape shared by all eight key accessors and checked by CallSiteCache.site against the
     * linked target.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as writeKeyA, using cell 2.
     */
    private static String writeKeyB(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 3.
     */
    private static String writeKeyC(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 4.
     */
    private static String writeKeyD(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 5.
     */
    private static String readKeyA(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 6.
     */
    private static String readKeyB(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 7.
     */
    private static String readKeyC(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same linking pattern as writeKeyA, using cell 8.
     */
    private static String readKeyD(int id, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Cell 9 holds the handle bootstrap collects arguments into; its shape comes from
     * stringBootstrapType.
     */
    private static MethodHandle stringBootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, MethodHandles.lookup().findStatic(EncryptedStringCipher.class, "", stringBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(9, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, the site to retarget, the name and the collected arguments in, Object out, matching
     * bootstrapString.
     */
    private static MethodType stringBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One linked result per cell: either a value or the LinkageError met while producing it, never
     * replaced once stored.
     */
    private static final class CallSiteCache {

        /**
         * Ten cells: 0 and 2 through 8 for the key accessors, 1 for the bootstrap handle, 9 for
         * the string bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first result wins
         * and each caller gets the stored entry rather than its own.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same cached error object on every call.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and checks it returned a CallSite whose
         * target type equals the requested type at arguments[2]; Errors pass through and any other
         * throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                MethodType type = ((CallSite) made).getTarget().type();
                if (!type.equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Keeps a LinkageError cause as is; otherwise starts from IncompatibleClassChangeError,
         * replaced by the specific error for access, method or field failures, with the cause set
         * to the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            Object t;
            if (e.getCause() instanceof LinkageError) {
                t = (LinkageError) e.getCause();
            } else {
                t = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    t = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    t = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    t = new NoSuchFieldError(e.getMessage());
                }

                ((LinkageError) t).initCause(e.getCause() == null ? e : e.getCause());
            }

            return (LinkageError) t;
        }

        /**
         * Same unwrapped rethrow as the outer rethrow, used when a linked call fails.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
