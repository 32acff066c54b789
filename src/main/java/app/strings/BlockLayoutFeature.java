/*
 * Lays out a fixed pattern of blocks for a MazeBuilder piece. generate makes a hard-coded sequence
 * of fillWithBlocks and placeBlock calls on the given World and Box, then calls spawnEntity once
 * and returns true. The Random argument is not used, so every call produces the same layout. Calls
 * that reach the same coordinates run in source order, so moving a call can change the result.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class BlockLayoutFeature extends MazeBuilder {
    /**
     * Computed once at class load by Bootstrap3.create, which gets this class from the lookup, and
     * then passed through scale.
     */
    private static final long hashKey = Bootstrap3.create(
            0xb79bd576eda91c6L ^ 0xa48fd0c9a14ebbf7L,
            0xf1895b88952672adL ^ 0x7c72b99d2f7c536cL,
            MethodHandles.lookup().lookupClass()).scale(0x64be58c838fabdc9L ^ 0x64be5d0f63f02df1L);
    public static boolean assertionsDisabled;

    /**
     * Builds the full layout and returns true.
     */
    @Override
    public boolean generate(World ds, Random r, Box b) {
        long salt = hashKey ^ (0xc4f993fdaa31fdbbL ^ 0xc4f9d1ee3a05af48L);
        // The first five fills have -1 in the middle slot of both corner triples: a wallBlock
        // area, then four stoneBlock strips.
        fillWithBlocks(ds, b,
                2, -1, 2,
                11, -1, 11,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                0, -1, 0,
                1, -1, 11,
                stoneBlock, stoneBlock, false);
        fillWithBlocks(ds, b,
                12, -1,
                0, 13,
                -1, 11,
                stoneBlock, stoneBlock, false);
        fillWithBlocks(ds, b,
                2, -1,
                0, 11,
                -1, 1,
                stoneBlock, stoneBlock, false);
        fillWithBlocks(ds, b,
                2, -1,
                12, 11,
                -1, 13,
                stoneBlock, stoneBlock, false);

        // The next four fills use 0 in the middle slot and place wallBlock along the edges with 0
        // and 13 as bounds.
        fillWithBlocks(ds, b,
                0, 0,
                0, 0,
                0, 13,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                13, 0,
                0, 13,
                0, 13,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                1, 0,
                0, 12,
                0, 0,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                1, 0,
                13, 12,
                0, 13,
                wallBlock, wallBlock, false);

        int pos = 2;
        // pos takes the values 2, 5, 8 and 11; the next value, 14, ends the loop. These spaceBlock
        // placements run after the edge fills that share their coordinates.
        for (; pos <= 11; pos += 3) {
            placeBlock(ds, spaceBlock,
                    0, 0,
                    pos, b);
            placeBlock(ds, spaceBlock,
                    13, 0,
                    pos, b);
            placeBlock(ds, spaceBlock,
                    pos, 0, 0,
                    b);
        }
        fillWithBlocks(ds, b,
                2, 0,
                3, 4,
                0, 9,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                9, 0,
                3, 11,
                0, 9,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                4, 0,
                9, 9,
                0, 11,
                wallBlock, wallBlock, false);
        placeBlock(ds, wallBlock,
                5, 0,
                8, b);
        placeBlock(ds, wallBlock,
                8, 0,
                8, b);
        placeBlock(ds, wallBlock,
                10, 0,
                10, b);
        placeBlock(ds, wallBlock,
                3, 0,
                10, b);
        fillWithBlocks(ds, b,
                3, 0,
                3, 3,
                0, 7,
                pathBlock, pathBlock, false);
        fillWithBlocks(ds, b,
                10, 0,
                3, 10,
                0, 7,
                pathBlock, pathBlock, false);
        fillWithBlocks(ds, b,
                6, 0,
                10, 7,
                0, 10,
                pathBlock, pathBlock, false);
        int x = 3;
        // The first pass uses x = 3 and the second uses x = 10. Each pass runs z through 2, 5 and
        // 8, so six fills are made. Each fill has the same x and z in both corners, with 0 and 2
        // in the middle slots.
        for (int pass = 0; pass < 2; pass++) {
            for (int z = 2; z <= 8; z += 3) {
                fillWithBlocks(ds, b,
                        x, 0,
                        z, x, 2,
                        z, wallBlock, wallBlock, false);
            }
            // 第二遍换到另一侧
            x = 10;
        }

        fillWithBlocks(ds, b,
                5, 0,
                10, 5,
                2, 10,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                8, 0,
                10, 8,
                2, 10,
                wallBlock, wallBlock, false);
        fillWithBlocks(ds, b,
                6, -1,
                7, 7,
                -1, 8,
                pathBlock, pathBlock, false);
        // This airBlock fill is the last fill in the sequence.
        fillWithBlocks(ds, b,
                6, -1,
                3, 7,
                -1, 4,
                airBlock, airBlock, false);
        // Runs only after every block call above has been made.
        spawnEntity(ds, b,
                6, 1,
                6);
        return true;
    }

    /**
     * Passes the direction and bounding box to the MazeBuilder constructor.
     */
    public BlockLayoutFeature(Direction s, Box bb) {
        super(s, bb);
    }

    public BlockLayoutFeature() {
    }
}
