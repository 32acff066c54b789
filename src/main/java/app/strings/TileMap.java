/*
 * Serves terrain tile types (Biome values) over regions of a world. Two ImageFilter samplers
 * produce integer cell ids that are mapped to Biome objects, and a TileCache answers single-point
 * and aligned-block lookups. findRandomCell and allTilesIn sample the primary filter on a coarser
 * grid, found by shifting block coordinates. getTilesCached and getLevels sample the secondary
 * filter at the requested resolution. Crash-report text lives in a ciphertext table: the static
 * initializer fills encrypted, and decryptString decrypts single entries of it on demand. Failures
 * inside sampling loops become CrashReport objects that carry the request's arguments, and rethrow
 * throws them on unchecked.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileMap {

    /**
     * Sampler used by getTiles, findRandomCell and allTilesIn. The three-argument constructor sets
     * it; the protected no-argument constructor alone leaves it null.
     */
    private ImageFilter primaryMapper;
    /**
     * Sampler used by the uncached path of getTilesCached and by getLevels.
     */
    private ImageFilter secondaryMapper;
    /**
     * Raw list of Biome values filled by the no-argument constructor. getAllowedTypes hands out
     * this same list, so changes a caller makes are seen here.
     */
    private List allowedTypes;
    /**
     * Built during field initialization, before any constructor body runs, with a reference back
     * to this map. tileAtOr, getTilesCached and reset all go through it.
     */
    private TileCache grid = new TileCache(this);
    private String name;
    /**
     * Per-entry results of decryptString, indexed like encrypted. A null slot means that entry has
     * not been decrypted yet.
     */
    private static final String[] decrypted;
    private static boolean assertionsOff;
    /**
     * Mixed into every per-method seed, and so into each DES key derived from one.
     */
    private static final long key;
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so each thread reuses its own
     * Cipher instance.
     */
    private static final Map threadCache;
    /**
     * Table produced by the static initializer. decryptString decrypts one entry of it at a time.
     */
    private static final String[] encrypted;

    static {
        // key must be assigned first because the table seed below is derived from it.
        key = Bootstrap3.create(0x62e1a835d9829e89L ^ 0x8c9ea592234fe348L, 0x5c3338cdfff6a79bL ^ 0x5a58b27c433661b5L, MethodHandles.lookup().lookupClass()).scale(0x64142a383b5ba81bL ^ 0x6414c68a75c551bfL);
        threadCache = new HashMap(-818472715 ^ -818472712);
        // Decrypts the string table in chunks; each chunk length is stored before the chunk.
        try {
            long seed = key ^ (0x1592705281a74291L ^ 0x15922ed550672399L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = -2038207356 ^ -2038207354;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec reads the first eight bytes of this array as the key.
            byte[] keyBytes = new byte[-1879215657 ^ -1879215649];
            keyBytes[-851791945 ^ -851791945] = (byte) (seed >>> (-2092689570 ^ -2092689562));
            int keyIndex = 266675932 ^ 266675933;
            while (keyIndex < (-1822729152 ^ -1822729144)) {
                // Each later key byte is taken by shifting the seed left by a multiple of keyIndex
                // and keeping only its high bits. This walks the seed from its most significant
                // byte downward.
                keyBytes[keyIndex] = (byte) (seed << keyIndex * (-284292921 ^ -284292913) >>> (1696626505 ^ 1696626545));
                keyIndex++;
                if (assertionsOff) throw null;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1534270611 ^ 1534270619]));
            String[] strings = new String[1312572529 ^ 1312572538];
            int count = 1065259090 ^ 1065259090;
            String data = "";
            int length = "".length();
            int chunkLength = 952112979 ^ 952113011;
            int index = 1350416151 ^ -1350416152;
            outer:
            while (true) {
                index++;
                String chunk = data.substring(index, index + chunkLength);
                int part = -641969435 ^ 641969434;
                if (assertionsOff) throw null;
                while (true) {
                    // ISO-8859-1 maps each char of the chunk to exactly one byte, so the
                    // ciphertext bytes survive being stored in a String. The result is decoded by
                    // decodeUtf8 and interned.
                    String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    if (part == 0) {
                        strings[count++] = value;
                        if ((index += chunkLength) >= length) {
                            // Once the last chunk is read, the collected strings become the
                            // encrypted table and an empty decrypted array is allocated for the
                            // lazy results.
                            encrypted = strings;
                            decrypted = new String[-888926073 ^ -888926068];
                            break outer;
                        }
                        chunkLength = data.charAt(index);
                        if (assertionsOff) throw null;
                    } else {
                        strings[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = data.charAt(index);
                            if (assertionsOff) throw null;
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = -1285970623 ^ -1285970607;
                        index = -1042388627 ^ 1042388626;
                    }
                    index++;
                    chunk = data.substring(index, index + chunkLength);
                    part = 2051180829 ^ 2051180829;
                    if (assertionsOff) throw null;
                }
            }
        } catch (Throwable t) {
            // The JVM wraps anything other than an Error thrown here in
            // ExceptionInInitializerError, and the class cannot then be used.
            throw rethrow(t);
        }
    }

    /**
     * Chains to the protected constructor for the allowed-type list, then replaces its empty name
     * and takes both samplers from the array that ImageFilter.create builds from the seed, channel
     * and name.
     */
    public TileMap(long seed, Channel2 channel, String name) {
        this();
        this.name = name;
        ImageFilter[] mappers = ImageFilter.create(seed, channel, name);
        primaryMapper = mappers[-225257754 ^ -225257754];
        secondaryMapper = mappers[1268265749 ^ 1268265748];
    }

    /**
     * Sets only the empty name and the fixed list of seven Biome values; both samplers stay null.
     */
    protected TileMap() {
        this.name = "";
        this.allowedTypes = Lists.newArrayList();
        this.allowedTypes.add(Biome.mutated);
        this.allowedTypes.add(Biome.sandMesa);
        this.allowedTypes.add(Biome.terrainLayerF);
        this.allowedTypes.add(Biome.birchForest);
        this.allowedTypes.add(Biome.swamp);
        this.allowedTypes.add(Biome.stoneBeach);
        this.allowedTypes.add(Biome.river);
    }

    public TileMap(World flags) {
        // Uses the world's generator options string as the name passed on to ImageFilter.create.
        this(flags.getSeed(), flags.getWorldInfo().getChannel(), flags.getWorldInfo().getGeneratorOptions());
    }

    /**
     * Returns one block position chosen among the coarse cells inside the square around (x, z)
     * whose biome is in allowed, or null if none match. random drives the choice.
     */
    public BlockPos findRandomCell(int x, int z, int radius, List allowed, Random random) {
        try {
            long seed = key ^ (0x444cc4df518074bfL ^ 0x444cbdabcb427a3eL);
            ArrayFactory.recycle();
            // The subtraction or addition happens before the shift, because + and - bind tighter
            // than >>. The arithmetic shift rounds toward negative infinity, so negative
            // coordinates fall into the cell below them.
            int minX = x - radius >> (896905900 ^ 896905902);
            int minZ = z - radius >> (-168704096 ^ -168704094);
            int maxX = x + radius >> (-131361336 ^ -131361334);
            int maxZ = z + radius >> (-1888372987 ^ -1888372985);
            // The added constant counts both end cells of the inclusive range.
            int width = maxX - minX + (1039372931 ^ 1039372930);
            int depth = maxZ - minZ + (1470168807 ^ 1470168806);
            // The samples are row-major: cell = dz * width + dx, which the % and / below reverse.
            int[] cells = this.primaryMapper.sampleRegion(minX, minZ, width, depth);
            BlockPos found = null;
            int matches = 342520569 ^ 342520569;
            int cell = 274975589 ^ 274975589;
            while (true) {
                try {
                    if (cell >= width * depth) {
                        return found;
                    }
                    // Shifting left by the same amount as the earlier right shift gives the cell's
                    // corner in block coordinates, not the original (x, z).
                    int cellX = minX + cell % width << (-321799803 ^ -321799801);
                    int cellZ = minZ + cell / width << (-200446760 ^ -200446758);
                    Biome biome = Biome.getBiome(cells[cell]);
                    if (allowed.contains(biome)) {
                        // Reservoir sampling: each matching cell replaces the pick with chance 1/(matches + 1).
                        if (found == null || random.nextInt(matches + (229853173 ^ 229853172)) == 0) {
                            // The y coordinate is a fixed constant; only x and z come from the
                            // cell.
                            found = new BlockPos(cellX, 1780290500 ^ 1780290500, cellZ);
                            matches++;
                        }
                    }
                    cell++;
                } catch (PayloadException e) {
                    // unwrap returns the exception unchanged, so this passes it to the outer
                    // handler.
                    throw unwrap(e);
                }
                if (assertionsOff)
                    throw null;
            }
        } catch (Throwable t) {
            // rethrow throws t as it is, checked exceptions included, without wrapping.
            throw rethrow(t);
        }
    }

    public Biome tileAt(BlockPos pos) {
        // null is passed as the fallback handed to tileOrDefault.
        return this.tileAtOr(pos, (Biome) null);
    }

    public Biome tileAtOr(BlockPos pos, Biome fallback) {
        // Only x and z of pos are used; its height plays no part.
        return this.grid.tileOrDefault(pos.getX(), pos.getZ(), fallback);
    }

    /**
     * Fills biomes with one Biome per cell of a width by depth region, sampled by the primary
     * filter at the given origin. The caller's array is reused when it has room.
     */
    public Biome[] getTiles(Biome[] biomes, int x, int z, int width, int depth) {
        try {
            long seed = key ^ (0xcb59cc5cce5c9feeL ^ 0xcb59a6d560bc7015L);
            ArrayFactory.recycle();
            // A longer array is kept, and entries past width * depth stay untouched. For example,
            // width 4 and depth 4 need 16 slots, so a 20-slot array is reused and slots 16 to 19
            // keep their old values.
            if (biomes == null || biomes.length < width * depth) {
                biomes = new Biome[width * depth];
            }
            int[] cells = this.primaryMapper.sampleRegion(x, z, width, depth);
            try {
                int cell = 486074832 ^ 486074832;
                while (true) {
                    if (cell >= width * depth) {
                        return biomes;
                    }
                    // Biome.defaultBiome is passed as the fallback for ids that byId cannot
                    // resolve.
                    biomes[cell] = Biome.byId(cells[cell], Biome.defaultBiome);
                    ++cell;
                    if (assertionsOff)
                        throw null;
                }
            } catch (Throwable t) {
                // A failure in the loop becomes a crash report whose category records the array
                // length and the requested x, z, width and depth. The PayloadException then
                // reaches the outer catch and is rethrown.
                CrashReport report = ErrorReport.fromThrowable(t, decryptString(-752981718 ^ -752976835, 0x66e95341de4c2eb6L ^ 0x5f0bc26e645beec6L ^ seed));
                CrashReportCategory category = report.addCategory(decryptString(-664378771 ^ -664374578, 0x1917cd06de50a2aaL ^ 0x470fdf03a23fe768L ^ seed));
                category.addEntry(decryptString(-220654360 ^ -220636789, 0x2d1583cc7b3f2dfcL ^ 0x488ffe6aa85735f9L ^ seed), biomes.length);
                category.addEntry("", x);
                category.addEntry("", z);
                category.addEntry("", width);
                category.addEntry("", depth);
                throw new PayloadException(report);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Tests whether every coarse cell covering the square around (x, z) has a biome in allowed,
     * using the same grid as findRandomCell.
     */
    public boolean allTilesIn(int x, int z, int radius, List allowed) {
        try {
            long seed = key ^ (0xb347391c9f48f691L ^ 0xb34716d8cac75d32L);
            ArrayFactory.recycle();
            int minX = x - radius >> (-1276206674 ^ -1276206676);
            int minZ = z - radius >> (1687956339 ^ 1687956337);
            int maxX = x + radius >> (1059633569 ^ 1059633571);
            int maxZ = z + radius >> (-1957335235 ^ -1957335233);
            int width = maxX - minX + (-342609846 ^ -342609845);
            int depth = maxZ - minZ + (-417827280 ^ -417827279);
            int[] cells = this.primaryMapper.sampleRegion(minX, minZ, width, depth);
            try {
                int cell = 1738736207 ^ 1738736207;
                while (cell < width * depth) {
                    // Returns false at the first cell outside allowed, so later cells are never
                    // looked up.
                    if (!allowed.contains(Biome.getBiome(cells[cell]))) {
                        return (-1538095630 ^ -1538095630) != 0;
                    }
                    ++cell;
                    if (assertionsOff)
                        throw null;
                }
                return (1360349481 ^ 1360349480) != 0;
            } catch (Throwable t) {
                // The crash report records the primary sampler's toString, the centre, the radius
                // and the allowed list.
                CrashReport report = ErrorReport.fromThrowable(t, decryptString(-1571366561 ^ -1571369912, 0xcb0f1732b381d6feL ^ 0xf2edc350f2f952d6L ^ seed));
                CrashReportCategory category = report.addCategory(decryptString(-1167407895 ^ -1167403264, 0xb47e951fe6c529dL ^ 0x592a6136c4e9d041L ^ seed));
                category.addEntry(decryptString(1273418433 ^ 1273405394, 0x135f74e4b09cf918L ^ 0x5124219af6c3a53fL ^ seed), this.primaryMapper.toString());
                category.addEntry("", x);
                category.addEntry("", z);
                category.addEntry(decryptString(-1536487546 ^ -1536485444, 0x3c1c71c103834cccL ^ 0x7fcf4d36de45c1L ^ seed), radius);
                category.addEntry(decryptString(761472001 ^ 761487410, 0x1dff57569d5a982dL ^ 0x6d94c31f11244d26L ^ seed), allowed);
                throw new PayloadException(report);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public Biome[] getTilesRegion(Biome[] biomes, int x, int z, int width, int depth) {
        // Always requests the cache path.
        return this.getTilesCached(biomes, x, z, width, depth, (-1837840275 ^ -1837840276) != 0);
    }

    /**
     * useCache matters only for a request that matches a whole aligned cache block. Every other
     * request is sampled afresh through the secondary filter.
     */
    public Biome[] getTilesCached(Biome[] biomes, int x, int z, int width, int depth, boolean useCache) {
        try {
            long seed = key ^ (0x7c7b7dea8238a73aL ^ 0x7c7b3d8d599abb38L);
            ArrayFactory.recycle();
            if (biomes == null || biomes.length < width * depth) {
                biomes = new Biome[width * depth];
            }
            try {
                try {
                    // A whole aligned 16x16 block can be served from the cache.
                    if (useCache && width == (2052530767 ^ 2052530783) && depth == (-1131420877 ^ -1131420893) && (x & (1845083496 ^ 1845083495)) == 0 && (z & (-442103388 ^ -442103381)) == 0) {
                        // Copies width * depth entries from the cached block into biomes, starting
                        // at index 0 of both arrays.
                        System.arraycopy(this.grid.tilesAt(x, z), 1238205956 ^ 1238205956, biomes, -447555968 ^ -447555968, width * depth);
                        return biomes;
                    }
                } catch (PayloadException e) {
                    throw unwrap(e);
                }
                int[] cells = this.secondaryMapper.sampleRegion(x, z, width, depth);
                int cell = 216219090 ^ 216219090;
                while (cell < width * depth) {
                    biomes[cell] = Biome.byId(cells[cell], Biome.defaultBiome);
                    ++cell;
                    if (assertionsOff)
                        throw null;
                }
            } catch (PayloadException e) {
                throw unwrap(e);
            }
            return biomes;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns value unchanged; offset is ignored.
     */
    public float adjust(float value, int offset) {
        return value;
    }

    /**
     * Returns its argument as is; callers throw the result themselves.
     */
    private static Throwable unwrap(Throwable e) {
        return e;
    }

    public void reset() {
        // Leaves cache upkeep to the tile cache.
        this.grid.evictStale();
    }

    public List getAllowedTypes() {
        return this.allowedTypes;
    }

    /**
     * Writes each cell's rainfall as a float, read from the secondary filter's samples for the
     * region.
     */
    public float[] getLevels(float[] levels, int x, int z, int width, int depth) {
        try {
            long seed = key ^ (0xfed0c9f97b1632e7L ^ 0xfed0a3b28885b6e6L);
            // mode is read once per call and decides whether results are stored.
            int mode = Flags.currentFlags();
            ArrayFactory.recycle();
            if (mode == 0 && (levels == null || levels.length < width * depth)) {
                levels = new float[width * depth];
            }
            int[] cells = this.secondaryMapper.sampleRegion(x, z, width, depth);
            int cell = 980452032 ^ 980452032;
            while (cell < width * depth) {
                try {
                    // Dividing by 65536 treats getRainfallFixedPoint as a 16.16 fixed-point
                    // number: 32768 gives 0.5, and 98304 gives 1.5, which the next step caps at
                    // 1.0.
                    float level = Biome.byId(cells[cell], Biome.defaultBiome).getRainfallFixedPoint() / 65536.0F;
                    if (mode == 0) {
                        if (level > 1.0F) {
                            level = 1.0F;
                        }
                        levels[cell] = level;
                    }
                } catch (Throwable t) {
                    // The crash report records the failing cell index and the array length,
                    // followed by the region arguments.
                    CrashReport report = ErrorReport.fromThrowable(t, decryptString(1393081017 ^ 1393085897, 0x994d43ba2518b907L ^ 0xa7ef5942fd8ff0e9L ^ seed));
                    CrashReportCategory category = report.addCategory(decryptString(-598187409 ^ -598210446, 0x7ce2e3610cd9cabfL ^ 0x6d2cd0ebb1099e3bL ^ seed));
                    category.addEntry(decryptString(-1099894636 ^ -1099918737, 0x916ea12351c3aa4dL ^ 0x86f993ed1d4df629L ^ seed), cell);
                    category.addEntry(decryptString(1726774267 ^ 1726747115, 0x8f1d87940fba238cL ^ 0xc477673fa80df704L ^ seed), levels.length);
                    category.addEntry("", x);
                    category.addEntry("", z);
                    category.addEntry("", width);
                    category.addEntry("", depth);
                    throw new PayloadException(report);
                }
                if (assertionsOff)
                    throw null;
                cell++;
                // When mode is nonzero, nothing is allocated or stored and the loop ends after the
                // first cell. levels is then returned as passed in, possibly null.
                if (mode != 0) {
                    break;
                }
            }
            return levels;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the compiler accepts throwing a checked Throwable
     * that is never declared. The RuntimeException return type lets callers write throw rethrow(t)
     * so flow analysis sees the branch end; the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the table entry for the given id lazily, using a DES cipher cached per thread.
    private static String decryptString(int id, long seed) {
        try {
            // The slot comes from id mixed with the low bits of seed, so the same id maps to a
            // different slot under a different seed.
            int index = id ^ (int) (seed & (0xd33a4dbdf4f84724L ^ 0xd33a4dbdf4f838dbL)) ^ (484748788 ^ 484752602);
            // Each slot is decrypted once; later calls return the stored string.
            if (decrypted[index] == null) {
                Object[] cipherState;
                try {
                    Long threadId = Thread.currentThread().getId();
                    // Keyed by thread id, so each thread builds and reuses its own cipher state.
                    cipherState = (Object[]) threadCache.get(threadId);
                    if (cipherState == null) {
                        // The array holds the Cipher, the SecretKeyFactory and the IV spec, which
                        // the casts below read back.
                        cipherState = new Object[-684580181 ^ -684580184];
                        cipherState[405910107 ^ 405910107] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[-1923130229 ^ -1923130230] = SecretKeyFactory.getInstance("DES");
                        cipherState[-32371395 ^ -32371393] = new IvParameterSpec(new byte[496109749 ^ 496109757]);
                        threadCache.put(threadId, cipherState);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Same byte packing as the static initializer, so seed alone determines the key.
                byte[] keyBytes = new byte[-1075010466 ^ -1075010474];
                keyBytes[1999190884 ^ 1999190884] = (byte) (seed >>> (475034718 ^ 475034726));
                int keyIndex = -1971650136 ^ -1971650135;
                while (keyIndex < (-62335892 ^ -62335900)) {
                    keyBytes[keyIndex] = (byte) (seed << keyIndex * (302931485 ^ 302931477) >>> (1233676134 ^ 1233676126));
                    keyIndex++;
                    if (assertionsOff)
                        throw null;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1501540473 ^ 1501540472]).generateSecret(keySpec);
                ((Cipher) cipherState[-1913169299 ^ -1913169299]).init(-1890857070 ^ -1890857072, secretKey, (IvParameterSpec) cipherState[1796446905 ^ 1796446907]);
                // ISO-8859-1 turns each char back into the single byte it holds.
                byte[] data = encrypted[index].getBytes("ISO-8859-1");
                decrypted[index] = decodeUtf8(((Cipher) cipherState[1163278891 ^ 1163278891]).doFinal(data));
            }
            return decrypted[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes bytes as one-, two- and three-byte UTF-8 sequences. The char array is sized at the
     * byte count, an upper bound because no sequence yields more than one char.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = -1586627536 ^ -1586627536;
        char[] chars = new char[bytes.length];
        int index = -520176581 ^ -520176581;
        while (true) {
            if (index >= chars.length) {
                // count, not chars.length, is the real length, since multi-byte sequences yield
                // fewer chars than bytes.
                return new String(chars, -1811589179 ^ -1811589179, count);
            }
            int value;
            // The lead byte's high bits choose the form: below the first bound it is a char on its
            // own, below the second it combines with one following byte, and otherwise with two.
            if ((value = bytes[index] & (-1903196042 ^ -1903196023)) < (479597524 ^ 479597332)) {
                chars[count++] = (char) value;
            } else if (value < (268610071 ^ 268610295)) {
                chars[count++] = (char) (((char) (value & (-914414211 ^ -914414238))) << (1643046655 ^ 1643046649) | ((char) (bytes[++index] & (26104814 ^ 26104785))));
            } else if (index < chars.length - (1324258085 ^ 1324258087)) {
                chars[count++] = (char) (((char) (((char) (value & (1096899943 ^ 1096899944))) << (-647957876 ^ -647957888) | ((char) ((bytes[++index] & (781224097 ^ 781224094)) << (291226795 ^ 291226797))))) | ((char) (bytes[++index] & (-1923815831 ^ -1923815850))));
            }
            ++index;
        }
    }
}
