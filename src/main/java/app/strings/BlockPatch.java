/*
 * Acts as a tile map where every position holds one Biome and one float level, both fixed at
 * construction. Array queries fill the first width*height slots, reusing the caller's array when
 * it is long enough. allTilesIn and findRandomCell reduce to whether the given list contains the
 * stored biome, and getTilesCached forwards to getTilesRegion.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BlockPatch extends TileMap {
    /**
     * Biome reported for every position and written into every slot of the tile arrays.
     */
    private Biome block;
    private static final long cacheKey = Bootstrap3.create(0xd1b72e14c74e76aaL ^ 0x6bf1a5b3313da40cL, 0xa20d285e0d7ba8d8L ^ 0x6356f344dd0c361fL, MethodHandles.lookup().lookupClass()).scale(0x1683ed7cf5686fe1L ^ 0x1683d13cd79a1be6L);
    private float padding;
    public static boolean assertionsDisabled;

    public BlockPatch(Biome tile, float obstruct) {
        this.block = tile;
        this.padding = obstruct;
    }

    /**
     * The position is ignored because the map holds one biome everywhere.
     */
    @Override
    public Biome tileAt(BlockPos pos) {
        return this.block;
    }

    @Override
    public Biome[] getTiles(Biome[] tileArray, int x, int y, int width, int height) {
        long key = cacheKey ^ (0xaf00f05bbaf05cd1L ^ 0xaf00a3c6259afffbL);
        int salt = Flags.currentSalt();
        // the array is only checked and replaced while the salt is clear
        if (salt == 0) {
            // For example, a 4 by 3 request needs 12 slots, so a 16-slot array is kept and a null
            // or 10-slot array is replaced.
            if (tileArray == null || tileArray.length < width * height) {
                tileArray = new Biome[width * height];
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Extra slots of a reused array keep their old contents, and x and y are unused because
        // all cells match.
        Arrays.fill(tileArray, 0, width * height, this.block);
        return tileArray;
    }

    @Override
    public Biome[] getTilesRegion(Biome[] tileArray, int x, int y, int width, int height) {
        long key = cacheKey ^ (0xf8ab4641a3f355eaL ^ 0xf8ab0bcc3c4c4894L);
        int salt = Flags.currentSalt();
        // the array is only checked and replaced while the salt is clear
        if (salt == 0) {
            if (tileArray == null || tileArray.length < width * height) {
                tileArray = new Biome[width * height];
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        Arrays.fill(tileArray, 0, width * height, this.block);
        return tileArray;
    }

    @Override
    public float[] getLevels(float[] levels, int x, int y, int width, int height) {
        long key = cacheKey ^ (0x834e7d9c536ff3f1L ^ 0x834e2ec391763b21L);
        if (levels == null || levels.length < width * height) {
            if (levels != null && assertionsDisabled) {
                throw null;
            }
            levels = new float[width * height];
        }
        Arrays.fill(levels, 0, width * height, this.padding);
        return levels;
    }

    /**
     * Every cell holds the stored biome, so the area lies wholly in the list exactly when the list
     * contains it.
     */
    @Override
    public boolean allTilesIn(int x, int y, int size, List tiles) {
        return tiles.contains(this.block);
    }

    @Override
    public Biome[] getTilesCached(Biome[] tileArray, int x, int y, int width, int height, boolean useCache) {
        // the cache flag changes nothing here
        return getTilesRegion(tileArray, x, y, width, height);
    }

    @Override
    public BlockPos findRandomCell(int x, int y, int range, List tiles, Random rng) {
        long key = cacheKey ^ (0xbb150c480561d122L ^ 0xbb154c28ae299372L);
        if (tiles.contains(this.block)) {
            // Each coordinate is uniform within range of the centre, so range 3 gives offsets -3
            // to 3 and range 0 returns (x, 0, y).
            BlockPos pos = new BlockPos(x - range + rng.nextInt(range * 2 + 1), 0, y - range + rng.nextInt(range * 2 + 1));
            if (assertionsDisabled) {
                throw null;
            }
            return pos;
        }
        // No cell can match a list that lacks the stored biome.
        return null;
    }
}
