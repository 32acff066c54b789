/*
 * Builds a raster the size of the requested area from the parent filter's values. It reads the
 * parent over that area widened by one cell on each side. A zero cell whose north, east, west and
 * south neighbours are all zero becomes the savanna biome id, and other cells keep the parent's
 * value.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class RasterFilter extends ImageFilter {

    public static boolean assertionsDisabled;

    private static final long key = Bootstrap3.create(0xd5e97788cf1c7261L ^ 0xdb3f77be13fe109aL, 0xadc59fb93789c421L ^ 0xccc6d10f54a17029L, MethodHandles.lookup().lookupClass())
            .scale(0x2a91cf3d21817849L ^ 0x2a91dd699d5efd86L);


    /**
     * The seed goes to ImageFilter, and parent supplies the input that sample reads on every call.
     */
    public RasterFilter(final long seed, ImageFilter parent) {
        super(seed);
        this.parent = parent;
    }

    @Override
    public int[] sample(int topLeftX, int topLeftY, int width, int height) {
        long derivedKey = key ^ (0xd2dc8d3116bfca3L ^ 0xd2d91a450e4537fL);
        int flag = Flags.controlFlag();
        // The read starts one cell up and one cell left and covers width + 2 by height + 2 cells,
        // so every output cell has all four neighbours in the parent data.
        int startX = topLeftX - (1574915796 ^ 1574915797);
        int startY = topLeftY - (-2018380482 ^ -2018380481);
        int paddedWidth = width + (219890024 ^ 219890026);
        // the parent area has a one-cell border on every side
        int[] values = this.parent.sample(startX, startY, paddedWidth, height + (764363862 ^ 764363860));
        // The output buffer holds exactly width * height cells, and cell (col, row) is written at
        // col + row * width.
        int[] result = ArrayFactory.borrow(width * height);

        for (int row = (-1358164591 ^ -1358164591); row < height; row++) {
            for (int col = (1393705900 ^ 1393705900); col < width; col++) {
                // The parent array is row-major with stride width + 2, and output cell (col, row)
                // sits at (col + 1, row + 1) in it. For width 4 at col 0, row 0, center is 7,
                // north 1, west 6, east 8 and south 13.
                int north = values[col + (2071409017 ^ 2071409016) + (row + (402355126 ^ 402355127) - (-237729964 ^ -237729963)) * (width + (138311446 ^ 138311444))];
                int east = values[col + (811370288 ^ 811370289) + (-1613445462 ^ -1613445461) + (row + (-257990509 ^ -257990510)) * (width + (1176653921 ^ 1176653923))];
                int west = values[col + (86810661 ^ 86810660) - (2123534883 ^ 2123534882) + (row + (-1759018614 ^ -1759018613)) * (width + (473726027 ^ 473726025))];
                int south = values[col + (643236179 ^ 643236178) + (row + (-998363741 ^ -998363742) + (83481542 ^ 83481543)) * (width + (-1563847398 ^ -1563847400))];
                int center = values[col + (-2060405212 ^ -2060405211) + (row + (1984507023 ^ 1984507022)) * paddedWidth];
                int zeroNeighbours = (-963916516 ^ -963916516);
                // A nonzero control flag returns the buffer before this cell or any later cell is
                // written.
                if (flag != 0) {
                    return result;
                }

                if (north == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    ++zeroNeighbours;
                }

                if (east == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    ++zeroNeighbours;
                }

                if (west == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    ++zeroNeighbours;
                }

                if (south == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    ++zeroNeighbours;
                }

                // a zero cell whose four neighbours are all zero is replaced
                try {
                    if (center == 0) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // The count exceeds 3 only when all four neighbours are zero. A zero cell
                        // with any nonzero neighbour falls through and stays zero.
                        if (zeroNeighbours > (-1467187088 ^ -1467187085)) {
                            result[col + row * width] = Biome.savanna.id;
                            continue;
                        }
                    }
                    result[col + row * width] = center;
                } catch (PayloadException e) {
                    throw rethrow(e);
                }

                if (assertionsDisabled) {
                    throw null;
                }
            }
        }

        return result;
    }

    /**
     * Returns the exception unchanged so the caller can write throw rethrow(e).
     */
    private static PayloadException rethrow(PayloadException e) {
        return e;
    }
}
