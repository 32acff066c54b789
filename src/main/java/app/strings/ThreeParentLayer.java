/*
 * Gathers the four neighbour values in left-to-right order into an array and returns whatever the
 * inherited majority helper picks from them.
 */
package app.strings;

public class ThreeParentLayer extends ZoomLayer2 {
    public ThreeParentLayer(long seed, ImageFilter parent) {
        super(seed, parent);
    }

    @Override
    protected int combineNeighbors(int outerLeft, int innerLeft, int innerRight, int outerRight) {
        int[] values = new int[4];
        values[0] = outerLeft;
        values[1] = innerLeft;
        values[2] = innerRight;
        values[3] = outerRight;
        return majority(values);
    }
}
