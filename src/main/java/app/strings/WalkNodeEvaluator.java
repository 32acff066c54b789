/*
 * Maps entity and point positions onto block-grid path nodes and gathers neighbour candidates for
 * a path search. tileAt and pointAt floor coordinates and pass them to getOrCreateTile. chooseTile
 * steps through Direction values, and getNodeAt keeps only positions whose box, tested by
 * hasClearanceAt, is all air. Unvisited nodes nearer the target than maxDistance are written into
 * the caller's array. The box size comes from the inherited originX, originZ and height fields,
 * and blocks are read from the inherited level.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class WalkNodeEvaluator extends TileSource {
    public WalkNodeEvaluator() {
    }

    @Override
    public PathNode tileAt(Entity2 entity2) {
        // Adding 0.5 before flooring rounds y to the nearest block: posY 64.6 gives floor(65.1) =
        // 65, while posY 64.2 gives 64.
        return this.getOrCreateTile(MathHelper.floorDouble(entity2.posX), MathHelper.floorDouble(entity2.posY + (double)0.5), MathHelper.floorDouble(entity2.posZ));
    }

    // Collects unvisited neighbours that are closer to the target than maxDistance
    @Override
    public int chooseTile(PathNode[] candidates, Entity2 entity2, PathNode origin, PathNode target, float maxDistance) {
        // count is both the next free slot in candidates and the returned total, so the array
        // needs room for one node per Direction value.
        int count = 0;
        // A non-zero flag ends the scan after the first neighbour
        int stopFlag = Flags.computeFlag();
        Direction[] directions = Direction.values();
        int length = directions.length;
        int index = 0;

        while (index < length) {
            Direction direction = directions[index];
            // getNodeAt runs for the first direction even when stopFlag ends the scan, so
            // getOrCreateTile may still create that node.
            PathNode node = this.getNodeAt(entity2, origin.x + direction.getOffsetX(), origin.y + direction.getOffsetY(), origin.z + direction.getOffsetZ());
            if (stopFlag == 0) {
                if (node != null) {
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    if (!node.visited) {
                        if ($assertionsDisabled$) {
                            throw null;
                        }
                        float distance = node.distanceTo(target);
                        if ($assertionsDisabled$) {
                            throw null;
                        }
                        // The comparison is strict, so a node exactly at the limit is left out: a
                        // distance of 4.0 with maxDistance 4.0 is not added.
                        if (distance < maxDistance) {
                            candidates[count++] = node;
                            if ($assertionsDisabled$) {
                                throw null;
                            }
                        }
                    }
                }
                ++index;
            }

            if (stopFlag != 0) {
                break;
            }
        }

        // Only the first count entries of candidates are written by this call, and later slots
        // keep whatever they held before.
        return count;
    }

    @Override
    public PathNode pointAt(Entity2 entity2, double x, double y, double z) {
        // Half the entity width is subtracted from x and z before flooring: width 0.6 and x 10.2
        // give floor(9.9) = 9. The y value is rounded the same way as in tileAt.
        return this.getOrCreateTile(MathHelper.floorDouble(x - (double)(entity2.width / 2.0F)), MathHelper.floorDouble(y + 0.5D), MathHelper.floorDouble(z - (double)(entity2.width / 2.0F)));
    }

    private PathNode getNodeAt(Entity2 entity2, int x, int y, int z) {
        // A result of -1 means the box is all air. Any other result makes this method return null,
        // so no node is created.
        int clearance = this.hasClearanceAt(entity2, x, y, z);
        if (clearance == -1) {
            PathNode node = this.getOrCreateTile(x, y, z);
            if ($assertionsDisabled$) {
                throw null;
            }
            return node;
        }

        return null;
    }

    // Returns -1 when every block in the area is air, 0 otherwise
    private int hasClearanceAt(Entity2 entity2, int x, int y, int z) {
        // Starting at the given corner, the box spans originX blocks on x, originZ blocks on y and
        // height blocks on z. The first non-air block returns 0 at once. If any extent is zero or
        // negative, the loops do not run and -1 is returned, so the position counts as clear.
        for(int blockX = x; blockX < x + this.originX; ++blockX) {
            for(int blockY = y; blockY < y + this.originZ; ++blockY) {
                for(int blockZ = z; blockZ < z + this.height; ++blockZ) {
                    BlockPos pos = new BlockPos(blockX, blockY, blockZ);
                    Block block = level.getBlockState(pos).getBlock();
                    if (block.getMaterial() != Material.AIR) {
                        return 0;
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        return -1;
    }

    public static boolean $assertionsDisabled$;
    private static final long lookupKey3 = Bootstrap3.create(0xa41146cf86a28380L ^ 0xd52a1b44e66a536bL, 0x3fec208e17b2873L ^ 0xc2600df5ddd17d1eL, MethodHandles.lookup().lookupClass()).scale(0x8301ffbad6ecbee4L ^ 0x83019c35dc6e6137L);
}
