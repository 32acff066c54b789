/*
 * Carves a blob of the given block state into the world by sweeping spheres along a short random
 * segment, overwriting only blocks the filter accepts; the two-argument constructor makes that
 * filter match stone. generate picks the segment and its end heights from the random source, then
 * steps along it, sizing a sphere at each step and testing every block inside its bounding box.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.util.Random;

public class BlobFeature extends AbstractTickRule {
    private final int radius;
    private final Predicate filter;
    private final Table state;

    // Sweeps ellipsoids along a random horizontal segment and replaces every block the filter accepts.
    @Override
    public boolean generate(World world, Random random, BlockPos origin) {
        // An angle in [0, π) is enough because the two ends are mirror images about origin+8.
        float angle = random.nextFloat() * (float) Math.PI;
        // Each end is offset from origin+8 by radius/8 along the angle's sine and cosine.
        double x0 = origin.getX() + 8 + MathHelper.fastSin(angle) * (float) radius / 8.0F;
        double x1 = origin.getX() + 8 - MathHelper.fastSin(angle) * (float) radius / 8.0F;
        double z0 = origin.getZ() + 8 + MathHelper.fastCos(angle) * (float) radius / 8.0F;
        double z1 = origin.getZ() + 8 - MathHelper.fastCos(angle) * (float) radius / 8.0F;
        // Each end height is drawn separately from origin.y-2 to origin.y, so the segment can
        // tilt.
        double y0 = origin.getY() + random.nextInt(3) - 2;
        double y1 = origin.getY() + random.nextInt(3) - 2;

        // There are radius steps with t running from 0 up to (radius-1)/radius; a radius of zero
        // or less places nothing and still returns true.
        for (int s = 0; s < radius; ++s) {
            float t = (float) s / radius;
            double cx = x0 + (x1 - x0) * t;
            double cy = y0 + (y1 - y0) * t;
            double cz = z0 + (z1 - z0) * t;
            double rad = random.nextDouble() * radius / 16.0D;
            // Diameter is (fastSin(πt)+1)·rad+1; sy uses the same expression, so x, y and z share
            // one size and the bounding box is a cube.
            double sx = (MathHelper.fastSin((float) Math.PI * t) + 1.0F) * rad + 1.0D;
            double sy = (MathHelper.fastSin((float) Math.PI * t) + 1.0F) * rad + 1.0D;
            int minX = MathHelper.floorDouble(cx - sx / 2.0D);
            int minY = MathHelper.floorDouble(cy - sy / 2.0D);
            int minZ = MathHelper.floorDouble(cz - sx / 2.0D);
            int maxX = MathHelper.floorDouble(cx + sx / 2.0D);
            int maxY = MathHelper.floorDouble(cy + sy / 2.0D);
            int maxZ = MathHelper.floorDouble(cz + sx / 2.0D);

            for (int x = minX; x <= maxX; ++x) {
                // Coordinates are measured from the block centre (+0.5) and scaled by the
                // half-diameter, so a value under 1 lies inside the sphere.
                double dx = ((double) x + 0.5D - cx) / (sx / 2.0D);

                // Checking x alone, then x with y, skips whole rows before the inner loops run.
                if (dx * dx < 1.0D) {
                    for (int y = minY; y <= maxY; ++y) {
                        double dy = ((double) y + 0.5D - cy) / (sy / 2.0D);

                        if (dx * dx + dy * dy < 1.0D) {
                            for (int z = minZ; z <= maxZ; ++z) {
                                double dz = ((double) z + 0.5D - cz) / (sx / 2.0D);

                                if (dx * dx + dy * dy + dz * dz < 1.0D) {
                                    BlockPos p = new BlockPos(x, y, z);

                                    if (filter.apply(world.getBlockState(p))) {
                                        world.setBlockState(p, state, 2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    public BlobFeature(Table state, int radius, Predicate filter) {
        this.state = state;
        this.radius = radius;
        this.filter = filter;
    }

    public BlobFeature(Table table, int radius) {
        this(table, radius, StateMatchPredicate.of(Blocks.STONE));
    }
}
