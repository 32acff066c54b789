/*
 * Interface of three methods over a world, position and table, two also taking a Random.
 */
package app.strings;

import java.util.Random;

public interface RandomTickListener {
    void tickRandom(World p0, Random p1, BlockPos p2, Table p3);

    boolean tickRandomCheck(World p0, Random p1, BlockPos p2, Table p3);

    boolean canApply(World p0, BlockPos p1, Table p2, boolean p3);
}
