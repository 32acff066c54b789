/*
 * Visits every cell within radius of a center point, reseeding the shared Random for each cell
 * from the world seed and the cell coordinates so each cell gets a repeatable sequence. It then
 * hands the cell to placeAt, which subclasses override; the base placeAt does nothing.
 */
package app.strings;

import java.util.Random;

public class BaseFeature {
    private static boolean assertionsDisabled;
    protected int radius = 8;
    protected Random random = new Random();
    protected World world;

    public void scatter(WorldAccess2 access, World world, int centerX, int centerZ, CipherStrings view) {
        int range = this.radius;
        int flag = Flags.getFlag();
        this.world = world;
        this.random.setSeed(world.getSeed());
        // Both factors come from a generator seeded only by the world seed, so they are the same
        // on every call for a given world.
        long xFactor = this.random.nextLong();
        long zFactor = this.random.nextLong();

        int i = centerX - range;
        while(i <= centerX + range) {
            int j = centerZ - range;
            while(j <= centerZ + range) {
                long xSeed = (long)i * xFactor;
                long zSeed = (long)j * zFactor;
                // The cell seed depends only on i, j and the world seed; with radius 8 the loops
                // visit 17 by 17 = 289 cells.
                this.random.setSeed(xSeed ^ zSeed ^ world.getSeed());
                this.placeAt(world, i, j, centerX, centerZ, view);
                // A nonzero flag ends the scan after the first cell.
                if (flag != 0) {
                    return;
                }

                if (flag == 0) {
                    ++j;
                }
            }

            ++i;
        }

    }

    protected void placeAt(World world, int x, int z, int centerX, int centerZ, CipherStrings view) {
    }
}
