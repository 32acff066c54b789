/*
 * Copies the parent's grid unchanged, except that a zero cell whose four diagonal neighbours are
 * also zero becomes Biome.ocean2's id when a nextInt(100) draw returns 0. getValues fetches the
 * parent region padded by one cell on each side, so every output cell has its diagonals available.
 * Before any draw, it calls initPositionSeed with the cell's world coordinates.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MedianFilter extends ImageFilter {
    public static boolean assertionsDisabled;
    private static final long seed = Bootstrap3.of(0xfe85e49134535b5L ^ 0xbea0bcc104b5a5c6L,
            0x12dcf55bc71457a0L ^ 0x96df10474bfa97a9L, MethodHandles.lookup().lookupClass())
            .derive(0xac8fdbdb84ddbf65L ^ 0xac8f1c29c61b4371L);

    /**
     * min goes to the superclass, and source becomes the parent that getValues reads from.
     */
    public MedianFilter(long min, ImageFilter source) {
        super(min);
        this.parent = source;
    }

    @Override
    public int[] getValues(int originX, int originY, int width, int height) {
        long key = seed ^ (0x3d4d19a5aa576272L ^ 0x3d4d4e38d51c5b8dL);
        int flow = Flags.current();
        // A padded row is width + 2 long, so width 3 gives a stride of 5, and the parent is asked
        // for a 5-wide block that starts one cell left of and above the origin.
        int stride = width + 2;
        int[] data = this.parent.getValues(originX - 1, originY - 1, stride, height + 2);
        int[] result = ArrayFactory.borrow(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // These are the corners of the 3x3 block around output (x, y); for x = 0 and y = 0
                // they read indices 0, 2, 2*stride and 2 + 2*stride.
                int topLeft = data[x + y * stride];
                int topRight = data[x + 2 + y * stride];
                int bottomLeft = data[x + (y + 2) * stride];
                int bottomRight = data[x + 2 + (y + 2) * stride];
                int center = data[x + 1 + (y + 1) * stride];
                initPositionSeed(x + originX, y + originY);
                if (flow != 0) {
                    break;
                }
                if (center == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // An empty cell whose diagonal neighbours are all empty becomes an island one time in a hundred
                    if (topLeft == 0 && topRight == 0 && bottomLeft == 0 && bottomRight == 0
                            && nextInt(100) == 0) {
                        result[x + y * width] = Biome.ocean2.id; // id 14, the mushroom island
                        continue;
                    }
                }
                // Non-zero cells keep the parent's value, and so do zero cells that fail the
                // diagonal test or miss the one-in-a-hundred draw.
                result[x + y * width] = center;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (flow != 0) {
                return result;
            }
        }

        return result;
    }
}
