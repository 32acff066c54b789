/*
 * A run of pixel edges that all face one direction on one fixed row or column (coord). It covers
 * positions min..max inclusive, starts as a single cell and only grows through extendTo.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

@SuppressWarnings("all")
class Segment {
    private static final long key = Bootstrap3.create(0x3e23a24179bcb5f1L ^ 0xc2aad88e059e085cL, 0xc877599c2e0ead89L ^ 0xdf41c42e3d789f80L, MethodHandles.lookup().lookupClass()).scale(0xb994debb1cb6995dL ^ 0xb994c00f51d1598fL);

    private final Direction direction;
    private final int coord;
    private int min;
    private int max;

    public Segment(final Direction direction, final int minCoord, final int coord) {
        this.direction = direction;
        this.min = minCoord;
        this.max = minCoord;
        this.coord = coord;
    }

    public Direction getDirection() {
        return this.direction;
    }

    public int getCoord() {
        return this.coord;
    }

    /**
     * Only widens the range. A position below min lowers min, one above max raises max, and one
     * inside leaves the range unchanged. Example: min = max = 4, then extendTo(2) and extendTo(6)
     * gives 2..6.
     */
    public void extendTo(final int newCoord) {
        final long seed = key ^ (0x7f0869c6254b29cdL ^ 0x7f08302b3b640674L);
        if (newCoord < this.min) {
            this.min = newCoord;
            return;
        }
        if (newCoord > this.max) this.max = newCoord;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

}
