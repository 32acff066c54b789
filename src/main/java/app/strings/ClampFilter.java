/*
 * Replaces each non-zero cell of the parent's grid with a random 1, 3 or 4, and keeps zero cells
 * at zero. getValues asks the parent for a region one cell larger on every side but reads only the
 * centre of each 3x3 block. Before each cell's nextInt draw, it calls initPositionSeed with that
 * cell's world coordinates.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ClampFilter extends ImageFilter {
    public static boolean assertionsDisabled;
    private static final long seed = Bootstrap3.of(0x98bdf4a0aeb7e3a9L ^ 0xef22b420d23055e0L,
            0x5ba7481b23669ca9L ^ 0x34dfaea7b656ece6L, MethodHandles.lookup().lookupClass())
            .derive(0x3c7eeee378e73890L ^ 0x3c7efb7da92e266eL);

    @Override
    public int[] getValues(int originX, int originY, int width, int height) {
        long key = seed ^ (0xcc2142031b0a4cdcL ^ 0xcc2137392ac9b630L);
        // The parent area is padded by one cell on each side, so each row holds width + 2 values;
        // for example, width 4 gives a stride of 6.
        int stride = width + 2;
        int flow = Flags.current();
        int[] data = this.parent.getValues(originX - 1, originY - 1, stride, height + 2);
        int[] result = ArrayFactory.borrow(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Both axes are offset by one to skip the padding, so output (0, 0) reads data[1 +
                // stride].
                int center = data[x + 1 + (y + 1) * stride];
                // This call receives world coordinates (origin plus offset) and must precede the
                // nextInt draw below for this cell.
                initPositionSeed(x + originX, y + originY);
                if (flow != 0) {
                    break;
                }
                if (center == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    result[x + y * width] = 0;
                    continue;
                }

                // Non-empty cells get 4 one time in six, 3 one time in six, otherwise 1
                int roll = nextInt(6);
                if (assertionsDisabled) {
                    throw null;
                }
                int newValue;
                if (roll == 0) {
                    newValue = 4;
                } else if (roll > 1) {
                    newValue = 1;
                } else {
                    newValue = 3;
                }

                result[x + y * width] = newValue;
            }
            if (flow != 0) {
                return result;
            }
        }

        return result;
    }

    /**
     * min goes to the superclass, and source becomes the parent whose getValues supplies the input
     * grid.
     */
    public ClampFilter(long min, ImageFilter source) {
        super(min);
        this.parent = source;
    }
}
