/*
 * Carves winding tunnels and rounded chambers into one chunk's block storage. placeAt picks a few
 * start points and directions for a chunk, spawnBurst walks a randomly turning path from each one,
 * and canConnect decides which blocks a step may replace. Each spawnBurst call builds its own
 * Random from the seed it is given, so the same seed retraces the same path. A path splits into
 * two recursive child paths at its branch point and then ends. Reads and writes go through the
 * CipherStrings getAt and setSlot calls in chunk-local x and z coordinates, and any box that
 * touches water is left uncarved.
 */
package app.strings;

import com.google.common.base.Objects;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Relies on the inherited random, radius and world members. placeAt draws from random in a fixed
 * order, so reordering its calls shifts every later value and changes the whole layout.
 */
public class BurstFeature extends BaseFeature {
    private static final long seed = Bootstrap3.forClass(0x6DF4_416A_A84D_DB84L, 0x7565_F937_A394_ADCEL,
            MethodHandles.lookup().lookupClass()).scale(0x0000_D9ED_818A_670AL);

    @Override
    protected void placeAt(World flags, int x, int z, int originX, int originZ, CipherStrings strings) {
        long rand = seed ^ 0x0000_75B4_158B_92C9L;

        // The nested bounds skew the count toward small numbers: the innermost call gives a bound
        // from 1 to 15, and each outer call can only shrink it.
        int count = random.nextInt(random.nextInt(random.nextInt(15) + 1) + 1);
        // Only about one call in seven keeps its count; the rest place nothing in this chunk.
        if (random.nextInt(7) != 0) {
            count = 0;
        }

        for (int i = 0; i < count; i++) {
            double mainX = x * 16 + random.nextInt(16);
            // The bound runs from 8 to 127, so y falls between 0 and 126, with low heights far
            // more likely.
            double mainY = random.nextInt(random.nextInt(120) + 8);
            double mainZ = z * 16 + random.nextInt(16);

            int smallBursts = 1;

            // One start point in four also gets a wide single-step chamber, plus 0 to 3 extra
            // tunnels leaving it.
            if (random.nextInt(4) == 0) {
                spawnBurst(random.nextLong(), originX, originZ, strings, mainX, mainY, mainZ);
                smallBursts += random.nextInt(4);
            }

            for (int j = 0; j < smallBursts; j++) {
                float hAng = random.nextFloat() * 3.1415927F * 2.0F;
                // The pitch stays within ±0.125 radians, so tunnels start out nearly level.
                float vAng = (random.nextFloat() - 0.5f) * 2 / 8f;

                // Thickness falls in [0, 3); one time in ten it is scaled by a factor in [1, 4),
                // which gives up to about 12.
                float p = random.nextFloat() * 2 + random.nextFloat();

                if (random.nextInt(10) == 0) {
                    p *= (random.nextFloat() * random.nextFloat() * 3 + 1);
                }

                // A progression of 0 and a range of 0 let spawnBurst choose the length itself, and
                // size 1 keeps the cross-section round.
                spawnBurst(random.nextLong(), originX, originZ, strings, mainX, mainY, mainZ, p, hAng, vAng, 0, 0, 1);
            }
        }
    }

    /**
     * The block above the carved cell is passed as to. Sand and gravel are only cut when that
     * block is not water, every other listed block is always cut, and any block not listed is
     * kept.
     */
    protected boolean canConnect(BlockState from, BlockState to) {
        if (from.getBlock() == Blocks.STONE) {
            return true;
        }

        if (from.getBlock() == Blocks.DIRT) {
            return true;
        }

        if (from.getBlock() == Blocks.GRASS) {
            return true;
        }

        if (from.getBlock() == Blocks.HARDENED_CLAY) {
            return true;
        }

        if (from.getBlock() == Blocks.STAINED_HARDENED_CLAY) {
            return true;
        }

        if (from.getBlock() == Blocks.SANDSTONE) {
            return true;
        }

        if (from.getBlock() == Blocks.RED_SANDSTONE) {
            return true;
        }

        if (from.getBlock() == Blocks.MYCELIUM) {
            return true;
        }

        if (from.getBlock() == Blocks.SNOW_LAYER) {
            return true;
        }

        // Loose blocks may only be carved when no water sits above them
        if (from.getBlock() == Blocks.SAND || from.getBlock() == Blocks.GRAVEL) {
            if (to.getBlock().getMaterial() == Material.WATER) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

	/**
	 * Carves one flattened chamber: the magnitude falls in [1, 7), the progression and range of -1
	 * trigger single-step mode, and size 0.5 makes the height half the width.
	 */
	protected void spawnBurst(long seed, int chunkX, int chunkZ, CipherStrings strings, double x, double y, double z) {
        spawnBurst(seed, chunkX, chunkZ, strings, x, y, z, 1 + random.nextFloat() * 6, 0, 0, -1, -1, 0.5d);
    }

	protected void spawnBurst(long seed, int chunkX, int chunkZ, CipherStrings strings, double x, double y, double z, float magnitude, float angle, float xRotation, int progression, int range, double size) {
        long rand = BurstFeature.seed ^ 0x0000_5939_08AE_369BL;

        double xOffset = chunkX * 16 + 8;
        double zOffset = chunkZ * 16 + 8;

        float leftAngle = 0;
        float rightAngle = 0;

        // Seeded only from the argument, so a child path is fixed once its parent has drawn its
        // nextLong.
        Random random = new Random(seed);

        if (range <= 0) {
            // Needs this.radius of at least 2, or the bound below is zero. For example, range 8
            // gives maxRange 112 and a range from 85 to 112.
            int maxRange = this.radius * 16 - 16;
            range = maxRange - random.nextInt(maxRange / 4);
        }

        // A progression of -1 carves a single step from the middle and then stops
        boolean singleStep = false;
        if (progression == -1) {
            progression = range / 2;
            singleStep = true;
        }

        // The branch point falls in the middle half of the path; with range 100 it is nextInt(50)
        // + 25, which gives 25 to 74.
        int branchPoint = random.nextInt(range / 2) + range / 4;

        // In a rare path the pitch decays more slowly (0.92 per step instead of 0.7), so it can
        // climb or dive further.
        boolean rare = random.nextInt(6) == 0;

        for (int v = progression; v < range; v++) {

            // The width swells toward the middle of the path. With magnitude 2 it is 3.5 at v =
            // range/2 and close to 1.5 at either end.
            double width = 1.5D + MathHelper.fastSin(v * 3.1415927F / range) * magnitude * 1;
            double height = width * size;

            float zCos = MathHelper.fastCos(xRotation);
            float zSin = MathHelper.fastSin(xRotation);

            // Each step moves one block along the unit vector made from the yaw (angle) and pitch
            // (xRotation).
            x += MathHelper.fastCos(angle) * zCos;
            y += zSin;
            z += MathHelper.fastSin(angle) * zCos;

            xRotation *= rare ? 0.92f : 0.7f;
            xRotation += leftAngle * 0.1F;
            angle += rightAngle * 0.1F;

            // The turn rates decay and pick up fresh jitter every step, so direction changes stay
            // smooth instead of jumping.
            leftAngle *= 0.90F;
            rightAngle *= 0.75F;
            leftAngle += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2F;
            rightAngle += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4F;

            // The parent stops here and hands the rest of its length to two thinner children,
            // turned 90 degrees left and right, with a third of its pitch.
            if (!singleStep && v == branchPoint && magnitude > 1 && range > 0) {
                spawnBurst(random.nextLong(), chunkX, chunkZ, strings, x, y, z, random.nextFloat() * 0.5F + 0.5F, angle - 1.5707964F, xRotation / 3F, v, range, 1d);
                spawnBurst(random.nextLong(), chunkX, chunkZ, strings, x, y, z, random.nextFloat() * 0.5F + 0.5F, angle + 1.5707964F, xRotation / 3F, v, range, 1d);
                return;
            }

            // Normal paths skip carving on about one step in four; a single-step chamber always
            // carves.
            if (singleStep || random.nextInt(4) != 0) {

                double xStat = x - xOffset;
                double zStat = z - zOffset;
                double hD = range - v;

                double checkRad = magnitude + 2 + 16;

                // Returns once the path can no longer get back to this chunk in its remaining
                // steps. With magnitude 2, checkRad is 20, so a point 30 blocks away with 10 steps
                // left gives 900 - 100 = 800 > 400, and the path stops.
                if (xStat * xStat + zStat * zStat - hD * hD > checkRad * checkRad) {
                    return;
                }

                // Only carves when the centre lies within 16 blocks plus twice the width of the
                // chunk centre; farther points keep walking without writing.
                if (x >= xOffset - 16 - width * 2 && z >= zOffset - 16 - width * 2
                        && x <= xOffset + 16 + width * 2 && z <= zOffset + 16 + width * 2) {

                    // The box is converted to chunk-local coordinates, padded by one block, and
                    // then clamped so x and z stay in [0, 16) and y stays between 1 and 248.
                    int minX = (int) Math.floor(x - width) - chunkX * 16 - 1;
                    int maxX = (int) Math.floor(x + width) - chunkX * 16 + 1;

                    int minY = (int) Math.floor(y - height) - 1;
                    int maxY = (int) Math.floor(y + height) + 1;
                    int minZ = (int) Math.floor(z - width) - chunkZ * 16 - 1;
                    int maxZ = (int) Math.floor(z + width) - chunkZ * 16 + 1;
                    if (minX < 0) {
                        minX = 0;
                    }
                    if (maxX > 16) {
                        maxX = 16;
                    }
                    if (minY < 1) {
                        minY = 1;
                    }
                    if (maxY > 248) {
                        maxY = 248;
                    }
                    if (minZ < 0) {
                        minZ = 0;
                    }
                    if (maxZ > 16) {
                        maxZ = 16;
                    }

                    // Scan the shell of the box for water; only the edges are checked below the top layer
                    boolean foundWater = false;

                    // Edge columns are checked at every height from maxY+1 down to minY-1. Inner
                    // columns are checked only at those two layers, because the jump to minY below
                    // is followed by the loop's decrement.
                    for (int px = minX; !foundWater && px < maxX; px++) {
                        for (int pz = minZ; !foundWater && pz < maxZ; pz++) {
                            for (int py = maxY + 1; !foundWater && py >= minY - 1; py--) {
                                if (py >= 0 && py < 256) {
                                    BlockState state = strings.getAt(px, py, pz);

                                    if (state.getBlock() == Blocks.FLOWING_WATER || state.getBlock() == Blocks.WATER) {
                                        foundWater = true;
                                    }

                                    if (py != minY - 1 && px != minX && px != maxX - 1 && pz != minZ && pz != maxZ - 1) {
                                        py = minY;
                                    }
                                }
                            }
                        }
                    }

                    if (!foundWater) {
                        for (int px = minX; px < maxX; px++) {
                            // dx and dz measure the distance from the centre in units of width, so
                            // dx² + dz² < 1 selects the columns inside the ellipse.
                            double dx = (px + chunkX * 16 + 0.5D - x) / width;

                            for (int pz = minZ; pz < maxZ; pz++) {
                                double dz = (pz + chunkZ * 16 + 0.5D - z) / width;

                                boolean failiedPlace = false;

                                if (dx * dx + dz * dz < 1) {
                                    for (int py = maxY; py > minY; py--) {
                                        double dy = (py - 1 + 0.5D - y) / height;

                                        // Requiring dy > -0.7 cuts off the bottom of the
                                        // ellipsoid, which leaves a flat floor.
                                        if (dy > -0.7D && dx * dx + dy * dy + dz * dz < 1) {
                                            BlockState stateA = strings.getAt(px, py, pz);
                                            // A null state above the cell is treated as air, so
                                            // canConnect always receives a state to compare.
                                            BlockState stateB = Objects.firstNonNull(strings.getAt(px, py + 1, pz), Blocks.AIR.getDefaultState());

                                            // Once grass or mycelium is met in a column, the flag
                                            // stays set for every lower cell in that column.
                                            if (stateA.getBlock() == Blocks.GRASS || stateA.getBlock() == Blocks.MYCELIUM) {
                                                failiedPlace = true;
                                            }

                                            if (canConnect(stateA, stateB)) {
                                                // Cells whose py - 1 is below 10 are filled with
                                                // lava instead of being opened.
                                                if (py - 1 < 10) {
                                                    strings.setSlot(px, py, pz, Blocks.LAVA.getDefaultState());
                                                } else {
                                                    strings.setSlot(px, py, pz, Blocks.AIR.getDefaultState());

                                                    // Sand left hanging over an opened cell is turned
                                                    // into sandstone, or into red sandstone for the
                                                    // SECONDARY variant.
                                                    if (stateB.getBlock() == Blocks.SAND) {
                                                        BlockState decoratorState;

                                                        if (stateB.getValue(VariantBlock.VARIANT) == PlantVariant.SECONDARY) {
                                                            decoratorState = Blocks.RED_SANDSTONE.getDefaultState();
                                                        } else {
                                                            decoratorState = Blocks.SANDSTONE.getDefaultState();
                                                        }

                                                        strings.setSlot(px, py + 1, pz, decoratorState);
                                                    }
                                                    // After the grass or mycelium above has been cut
                                                    // away, a dirt floor is replaced with the top block
                                                    // of the biome at that world column.
                                                    if (failiedPlace && strings.getAt(px, py - 1, pz).getBlock() == Blocks.DIRT) {
                                                        strings.setSlot(px, py - 1, pz, world.getBiome(new BlockPos(px + chunkX * 16, 0, pz + chunkZ * 16)).topBlock.getBlock().getDefaultState());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A single-step chamber ends after its first box that had no water.
                        if (singleStep) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
