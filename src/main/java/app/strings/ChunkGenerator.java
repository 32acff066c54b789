/*
 * Supplies chunks for a world where every column holds stone at a fixed height, and selected
 * columns also hold one entry from a list of every valid block state in the block registry. The
 * static initializer fills that list, derives a square grid side length from its size, and fills
 * the name returned by getName from a DES pass over embedded bytes. getChunk lays out blocks
 * through getCachedTile, wraps them in a Chunk bound to the world given to the constructor, and
 * then copies biome ids from that world's biome source. Most other interface methods are empty or
 * return constants.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChunkGenerator implements WorldAccess2 {
    /**
     * Raw list of every valid state of every registered block, in registry iteration order; filled
     * once in the static initializer and read only by index in getCachedTile.
     */
    private static final List entries;
    /**
     * World whose biome source feeds getChunk and whose biomes feed findEntities.
     */
    private final World source;
    /**
     * Methods XOR this with local constants into unused locals; the static initializer mixes it
     * into the long whose bytes become the DES key.
     */
    private static final long keyHash = Bootstrap3.create(0xe8cc46a9665b9794L ^ 0xb7c994516e202957L, 0x431d57f563229c86L ^ 0xf52d4292b12d614eL, MethodHandles.lookup().lookupClass()).scale(0xe331a592dab39a7aL ^ 0xe3311a7f8a965e50L);
    private static final String name;
    /**
     * Side of the smallest square that holds every entry, ceil(sqrt(size)): 100 states give 10,
     * 101 give 11.
     */
    private static final int gridSize;
    public static boolean assertionsDisabled;

    /**
     * Returns the exception unchanged, so callers can write throw passThrough(e).
     */
    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    @Override
    public boolean isDirty() {
        // A value XORed with itself is zero, so this always reports false.
        return (int)((long)-510838065 ^ -510838065) != 0;
    }

    @Override
    public String getName() {
        long l = keyHash ^ (0xe235d8458ddf7507L ^ 0xe235dfc73e660799L);
        return name;
    }

    @Override
    public void flush() {
    }

    @Override
    public void setChunk(Chunk chunk, int n, int n2) {
    }

    @Override
    public void copyTo(WorldAccess2 worldAccess2, int n, int n2) {
    }

    @Override
    public BlockPos resolveBlock(World flags, String string, BlockPos blockPos) {
        return null;
    }

    // Every column gets stone at one height and, where the grid has one, a cached tile state above it.
    @Override
    public Chunk getChunk(int n, int n2) {
        long l = keyHash ^ (0x5719c1dff0cd45b3L ^ 0x5719bfe651e40157L);
        // Filled in local column coordinates n4 and n5, while n6 and n7 are the matching world
        // block coordinates used for the grid lookup.
        CipherStrings blockData = new CipherStrings();
        for (int n4 = 0; n4 < 16; ++n4) {
            for (int n5 = 0; n5 < 16; ++n5) {
                // World coordinate from chunk and local column: chunk 2, column 3 gives 35.
                int n6 = n * 16 + n4;
                int n7 = n2 * 16 + n5;
                blockData.setSlot(n4, 60, n5, Blocks.stone.getDefaultState());
                BlockState tile = getCachedTile(n6, n7);
                if (tile != null) {
                    blockData.setSlot(n4, 70, n5, tile);
                }
            }
        }
        Chunk chunk = new Chunk(this.source, blockData, n, n2);
        chunk.refresh();
        // Region starts at the chunk's first block; the loop below reads blocks[n9] for every
        // biome id slot, so the returned array must be at least as long as the chunk's id array.
        Biome[] blocks = this.source.getBiomeSource().getTilesRegion((Biome[])null, n * (int)((long)-928549496 ^ -928549480), n2 * (int)((long)1999421495 ^ 1999421479), (int)((long)2011988152 ^ 2011988136), (int)((long)-1791884467 ^ -1791884451));
        byte[] blockIds = chunk.getBiomeIds();
        for (int n9 = 0; n9 < blockIds.length; ++n9) {
            // Each biome id is narrowed to a byte when stored.
            blockIds[n9] = (byte)blocks[n9].id;
        }
        chunk.refresh();
        return chunk;
    }

    @Override
    public int size() {
        // XOR of equal values, so the count is always zero.
        return (int)((long)-289742599 ^ -289742599);
    }

    @Override
    public Chunk getChunkFor(BlockPos blockPos) {
        // Arithmetic right shifts round negative block coordinates toward negative infinity, so a
        // block just west of the origin lands in a negative chunk rather than chunk zero.
        return this.getChunk(blockPos.getX() >> (int)((long)-2019108869 ^ -2019108865), blockPos.getZ() >> (int)((long)-1559596301 ^ -1559596297));
    }

    public ChunkGenerator(World flags) {
        this.source = flags;
    }

    @Override
    public boolean isEmpty() {
        // The two operands differ only in the lowest bit, so this always returns true.
        return (int)((long)-545976767 ^ -545976768) != 0;
    }

    @Override
    public boolean swapChunk(WorldAccess2 worldAccess2, Chunk chunk, int n, int n2) {
        // Equal operands XOR to zero, so this always returns false.
        return (int)((long)-596189 ^ -596189) != 0;
    }

    // Decodes modified UTF-8 bytes (one to three bytes per char) into a string.
    private static String decodeString(byte[] bytes) {
        int n = (int)((long)-1203654498 ^ -1203654498);
        int n2;
        // One byte yields at most one char, so the byte count bounds the chars written; n counts
        // those actually written.
        char[] chars = new char[n2 = bytes.length];
        int n3 = (int)((long)-1525803906 ^ -1525803906);
        while (n3 < n2) {
            int n4;
            // The byte is masked to its unsigned value before the range checks pick the one-, two-
            // or three-byte form.
            if ((n4 = bytes[n3] & (int)((long)-591550153 ^ -591550008)) < (int)((long)-361841305 ^ -361841241)) {
                chars[n++] = (char)n4;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n4 < (int)((long)1467335611 ^ 1467335515)) {
                // Low bits of the lead byte move above the six bits taken from the continuation
                // byte.
                char c = (char)((char)(n4 & (int)((long)-1931787230 ^ -1931787203)) << (int)((long)473676887 ^ 473676881));
                ++n3;
                char c1 = (char)(c | (char)(bytes[n3] & (int)((long)752694313 ^ 752694294)));
                chars[n++] = c1;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n3 < n2 - (int)((long)1532452962 ^ 1532452960)) {
                char c = (char)((char)(n4 & (int)((long)-78538602 ^ -78538599)) << (int)((long)-1227075487 ^ -1227075475));
                ++n3;
                char c1 = (char)(c | (char)(bytes[n3] & (int)((long)345091029 ^ 345091050)) << (int)((long)1447993865 ^ 1447993871));
                ++n3;
                char c2 = (char)(c1 | (char)(bytes[n3] & (int)((long)-384184873 ^ -384184856)));
                chars[n++] = c2;
            }
            ++n3;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first n slots are used, since multi-byte forms leave the tail of chars empty.
        return new String(chars, (int)((long)2006345880 ^ 2006345880), n);
    }

    @Override
    public List findEntities(CreatureType region, BlockPos blockPos) {
        return this.source.getBiome(blockPos).getSpawns(region);
    }

    @Override
    public boolean trySetState(boolean bl, TextWriter textWriter) {
        // Operands differ only in the lowest bit, so this always returns true.
        return (int)((long)-1801279802 ^ -1801279801) != 0;
    }

    // Maps odd, positive coordinates onto a square grid of all collected entries.
    public static BlockState getCachedTile(int n, int n2) {
        long l = keyHash ^ (0xbb82bffd3b97e28dL ^ 0xbb82db0d932471fbL);
        BlockState tile = null;
        PayloadException e;
        // Every catch here rethrows the same PayloadException, so control flows as if they were
        // absent.
        try {
            try {
                // Zero and negative coordinates never get a tile.
                if (n <= 0 || n2 <= 0) {
                    return tile;
                }
            }
            catch (PayloadException e1) {
                throw ChunkGenerator.passThrough(e1);
            }
            if (assertionsDisabled) {
                throw null;
            }
            // Even x coordinates fall between grid cells and get no tile; the same rule follows
            // for z.
            if (n % (int)((long)132675528 ^ 132675530) == 0) {
                return tile;
            }
        }
        catch (PayloadException e1) {
            try {
                throw ChunkGenerator.passThrough(e1);
            }
            catch (PayloadException e2) {
                e = e2;
                throw ChunkGenerator.passThrough(e);
            }
        }
        try {
            if (assertionsDisabled) {
                throw null;
            }
            if (n2 % (int)((long)746997224 ^ 746997226) == 0) {
                return tile;
            }
        }
        catch (PayloadException e1) {
            e = e1;
            throw ChunkGenerator.passThrough(e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Halving maps the odd coordinates onto cells: x=3 and z=5 give cells 1 and 2.
        int n3 = n / (int)((long)889781096 ^ 889781098);
        int n4 = n2 / (int)((long)-645767060 ^ -645767058);
        try {
            // A cell index equal to gridSize still passes; such cells and any beyond the list's
            // end yield null at the size check below.
            if (n3 > gridSize || n4 > gridSize) {
                return tile;
            }
        }
        catch (PayloadException e1) {
            throw ChunkGenerator.passThrough(e1);
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Row-major index: with gridSize 10, cell (1, 2) reads entry 12.
        int n5 = MathHelper.abs(n3 * gridSize + n4);
        if (n5 < entries.size()) {
            tile = (BlockState)entries.get(n5);
        }
        return tile;
    }

    @Override
    public boolean isLoaded(int n, int n2) {
        // Operands differ only in the lowest bit, so every chunk reports as loaded.
        return (int)((long)311137914 ^ 311137915) != 0;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // At the call site T is inferred as an unchecked type, so checked exceptions escape
        // without a throws clause; the return type lets callers write throw.
        throw (T) throwable;
    }

    static {
        try {
            long l = ChunkGenerator.keyHash ^ (0x3843f81fb60d590L ^ 0x3842ebfdde6d25bL);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int)((long)-1074627927 ^ -1074627925);
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
            byte[] bs = new byte[(int)((long)-1042739468 ^ -1042739460)];
            // The first key byte takes the top eight bits of l.
            bs[(int)((long)1750491760 ^ 1750491760)] = (byte)(int)(l >>> (int)((long)932298038 ^ 932297998));
            int i1 = (int)((long)-2021174022 ^ -2021174021);
            while (i1 < (int)((long)1053039520 ^ 1053039528)) {
                // Each later byte shifts l left by eight bits per index and keeps the top byte, so
                // bs holds l's bytes from most to least significant.
                bs[i1] = (byte)(int)(l << i1 * (int)((long)-2046947417 ^ -2046947409) >>> (int)((long)-1298360818 ^ -1298360778));
                ++i1;
                if (ChunkGenerator.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(i, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[(int)((long)-1644573041 ^ -1644573049)]));
            int i2 = (int)((long)-1184379427 ^ 1184379426);
            if (ChunkGenerator.assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char of the literal to one byte; the decrypted bytes are then
            // decoded by decodeString and interned.
            String s = ChunkGenerator.decodeString(instance.doFinal(""
            		.getBytes("ISO-8859-1"))).intern();
            if (ChunkGenerator.assertionsDisabled) {
                throw null;
            }
            name = s;
            if (ChunkGenerator.assertionsDisabled) {
                throw null;
            }
            // Order follows registry iteration, which fixes which state each grid cell shows.
            entries = Lists.newArrayList();
            for (Block n : (Iterable<Block>)Block.REGISTRY) {
                entries.addAll(n.getBlockState().getValidStates());
                if (ChunkGenerator.assertionsDisabled) {
                    throw null;
                }
            }
            // Computed only after entries is complete, so getCachedTile is consistent only once
            // class initialization finishes.
            gridSize = MathHelper.ceil(MathHelper.sqrt((float)entries.size()));
        }
        catch (Throwable throwable) {
            // Any failure, including a cipher or encoding error, escapes unchecked and aborts
            // class initialization.
            throw ChunkGenerator.rethrow(throwable);
        }
    }
}
