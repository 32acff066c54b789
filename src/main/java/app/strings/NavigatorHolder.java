package app.strings;

import java.util.Iterator;

/**
 * NavigatorHolder - A pathfinding navigator for ground-based mobs.
 *
 * Extends PathNavigatorBase with a surface height lookup, path trimming on
 * reset and straight-line step checks against the floor in front of the mob.
 */
public class NavigatorHolder extends PathNavigatorBase {

    /** Internal pathfinder with ground-specific configuration */
    protected GroundNavigator pathFinder2;

    /** Whether paths avoid the sun: onPathReset cuts them before open sky */
    private boolean avoidSun;

    public NavigatorHolder(Creature entity, World worldIn) {
        super(entity, worldIn);
    }

    @Override
    protected PathFinder2 createPathFinder() {
        // Kept in a field so the setters below can change the evaluator after the pathfinder is
        // built; entering doors starts enabled.
        pathFinder2 = new GroundNavigator();
        pathFinder2.setCanEnterDoors(true);
        return new PathFinder2(pathFinder2);
    }

    /**
     * Gets the current position for the mob.
     * Adjusts Y position based on terrain height.
     *
     * @return The current position vector
     */
    @Override
    protected Vector3 getCurrentPosition() {
        return new Vector3(world.posX, getSurfaceY(), world.posZ);
    }

    /**
     * Gets whether paths may lead through wooden doors; closed ones also need setCanOpenDoors(true).
     *
     * @return true if doors can be entered
     */
    public boolean getCanEnterDoors() {
        return pathFinder2.getCanEnterDoors();
    }

    @Override
    protected boolean isEnabled() {
        if (this.world.onGround) {
            return true;
        }

        if (this.getCanSwim() && this.canNavigate()) {
            return true;
        }

        // A mob that is neither on the ground nor able to use both checks above may still navigate
        // when it is a zombie riding a chicken.
        return this.world.isRiding() && this.world instanceof EntityHost && this.world.ridingEntity instanceof Arrow2;
    }

    /**
     * Called when the path is reset.
     * While avoiding the sun and standing in shade, cuts the path before the first node under
     * open sky.
     */
    @Override
    protected void onPathReset() {
        super.onPathReset();
        if (!avoidSun) {
            return;
        }

        // The mob's own block uses its bounds Y plus 0.5 truncated to an int, so a bottom at 64.6
        // gives Y 65. If the mob is already under open sky, the path is left as it is.
        if (this.context.canSeeSky(new BlockPos(MathHelper.floorDouble(this.world.posX), (int)(this.world.getBoundingBox().minY + 0.5D), MathHelper.floorDouble(this.world.posZ)))) {
            return;
        }

        for (int i = 0; i < this.currentPath.getCount(); ++i) {
            PathNode node = this.currentPath.get(i);
            if (this.context.canSeeSky(new BlockPos(node.x, node.y, node.z))) {
                // Cuts the path before the first node under open sky.
                this.currentPath.setCount(i - 1);
                return;
            }
        }
    }

    /**
     * Checks if a straight step is valid for pathfinding.
     * Walks the grid cells along the line from start to end and checks
     * each one with isPassable.
     *
     * @param from      The current position
     * @param to        The target position
     * @param width     The width of the mob
     * @param height    The height of the mob
     * @param depth     The depth of the mob
     * @return true if the step is valid
     */
    @Override
    protected boolean isValidStep(Vector3 from, Vector3 to, int width, int height, int depth) {
        int x0 = MathHelper.floorDouble(from.x);
        int z0 = MathHelper.floorDouble(from.z);
        double dx = to.x - from.x;
        double dz = to.z - from.z;

        double lenSq = dx * dx + dz * dz;
        // A step shorter than 1.0E-4 blocks horizontally is rejected, which also keeps invLen
        // finite.
        if (lenSq < 1.0E-8D)
            return false;

        double invLen = 1.0D / Math.sqrt(lenSq);
        double stepX = dx * invLen;
        double stepZ = dz * invLen;

        // Only the starting cell is checked with a footprint one block wider on every side. The
        // widths are restored below so the cells along the line use the mob's own size.
        width += 2;
        depth = depth + 2;

        if (!isPassable(x0, (int)from.y, z0, width, height, depth, from, stepX, stepZ)) {
            return false;
        }

        width -= 2;
        depth -= 2;

        // This is the distance along the line needed to cross one whole cell. A zero component
        // gives Infinity, so that axis never advances.
        double tDeltaX = 1.0D / Math.abs(stepX);
        double tDeltaZ = 1.0D / Math.abs(stepZ);

        // This is the distance to the first cell boundary ahead. For example, from.x = 3.25 moving
        // +X gives 3 - 3.25 + 1 = 0.75, then divided by stepX.
        double tMaxX = (double)x0 - from.x;
        double tMaxZ = (double)z0 - from.z;
        if (stepX >= 0.0D) {
            tMaxX += 1.0D;
        }

        if (stepZ >= 0.0D) {
            tMaxZ += 1.0D;
        }

        tMaxX /= stepX;
        tMaxZ /= stepZ;
        int stepDX = stepX < 0.0D ? -1 : 1;
        int stepDZ = stepZ < 0.0D ? -1 : 1;

        int endX = MathHelper.floorDouble(to.x);
        int endZ = MathHelper.floorDouble(to.z);

        int dxEnd = endX - x0;

        // Each pass moves one cell on whichever axis reaches its next boundary first. The walk
        // stops once neither axis has cells left toward the end cell.
        for (int dzEnd = endZ - z0; dxEnd * stepDX > 0 || dzEnd * stepDZ > 0; ) {
            boolean advanceX = tMaxX < tMaxZ;

            if (advanceX) {
                tMaxX += tDeltaX;
                x0 += stepDX;

                dxEnd = endX - x0;
            } else {
                tMaxZ += tDeltaZ;
                z0 += stepDZ;

                dzEnd = endZ - z0;
            }

            // Every cell is checked at the starting height, so slopes along the line are not
            // followed.
            if (!isPassable(x0, (int)from.y, z0, width, height, depth, from, stepX, stepZ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if an area centred on a position is passable for the mob.
     * Checks the blocks of the area and the floor below each cell that lies
     * ahead in the movement direction.
     *
     * @param startX    Centre X position
     * @param startY    Starting Y position
     * @param startZ    Centre Z position
     * @param width     Width of the mob
     * @param height    Height of the mob
     * @param depth     Depth of the mob
     * @param from      Starting vector for movement
     * @param stepX     Normalized X direction
     * @param stepZ     Normalized Z direction
     * @return true if the area is passable
     */
    private boolean isPassable(int startX, int startY, int startZ, int width, int height, int depth, Vector3 from, double stepX, double stepZ) {
        // The area is centred on the cell. For example, width 3 covers startX - 1 to startX + 1.
        startX -= width / 2;
        startZ -= depth / 2;

        if (!this.hasClearPath(startX, startY, startZ, width, height, depth, from, stepX, stepZ)) {
            return false;
        } else {
            // Check the floor below every cell ahead of the movement direction
            for (int x = startX; x < startX + width; ++x) {
                for (int z = startZ; z < startZ + depth; ++z) {
                    double dX = (double) x + 0.5D - from.x;
                    double dZ = (double) z + 0.5D - from.z;

                    // Cells behind the mob, where the dot product with the direction is negative,
                    // are ignored so blocks it is leaving cannot stop it.
                    if (dX * stepX + dZ * stepZ < 0.0D) {
                        continue;
                    }

                    Modifier material = context.getBlockState(new BlockPos(x, startY - 1, z)).getBlock().getMaterial();

                    if (material == Material.air) {
                        return false;
                    }

                    // A water floor only blocks the step while the mob is out of liquid.
                    if (material == Material.water && !world.isInWater()) {
                        return false;
                    }

                    if (material == Material.lava) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public boolean getCanOpenDoors() {
        return pathFinder2.getCanOpenDoors();
    }

    /**
     * Sets whether the mob can open doors, so that paths may lead through closed wooden doors.
     *
     * @param canOpenDoors true to allow opening doors
     */
    public void setCanOpenDoors(boolean canOpenDoors) {
        pathFinder2.setCanOpenDoors(canOpenDoors);
    }

    /**
     * Sets whether the mob can swim in water.
     *
     * @param swim true to allow swimming
     */
    public void setCanSwim(boolean swim) {
        pathFinder2.setCanSwim(swim);
    }

    /**
     * Gets whether the mob can swim in water.
     *
     * @return true if can swim
     */
    public boolean getCanSwim() {
        return pathFinder2.getCanSwim();
    }

    /**
     * Gets whether paths keep out of water.
     *
     * @return true if water is avoided
     */
    public boolean getAvoidWater() {
        return pathFinder2.getAvoidWater();
    }

    /**
     * Sets whether the mob can swim in water; the same flag as setCanSwim.
     *
     * @param swims true to allow swimming
     */
    public void setSwims(boolean swims) {
        pathFinder2.setCanSwim(swims);
    }

    /**
     * Sets whether paths keep out of water.
     */
    public void setAvoidWater(boolean avoidsWater) {
        pathFinder2.setAvoidWater(avoidsWater);
    }

    public void setCanEnterDoors(boolean canEnterDoors) {
        pathFinder2.setCanEnterDoors(canEnterDoors);
    }

    /**
     * Returns the Y to path from; while in water and able to swim, rises
     * through the water, up to 16 blocks.
     */
    private int getSurfaceY() {
        // This branch applies only in water for a mob that can swim. It rises through flowing and
        // still water at the mob's column.
        if (this.world.isInWater() && this.getCanSwim()) {
            int y = (int) this.world.getBoundingBox().minY;

            Block block = this.context.getBlockState(new BlockPos(MathHelper.floorDouble(this.world.posX), y, MathHelper.floorDouble(this.world.posZ))).getBlock();

            for(int steps = 0; block == Blocks.FLOWING_WATER || block == Blocks.WATER; block = this.context.getBlockState(new BlockPos(MathHelper.floorDouble(this.world.posX), y, MathHelper.floorDouble(this.world.posZ))).getBlock()) {
                ++y;
                ++steps;
                // After 16 rises it gives up and falls back to the truncated bounds Y.
                if (steps > 16) {
                    return (int)this.world.getBoundingBox().minY;
                }
            }

            return y;
        } else {
            // Adding 0.5 before the cast rounds non-negative heights to the nearest block.
            return (int)(this.world.getBoundingBox().minY + 0.5D);
        }
    }

    private boolean hasClearPath(int startX, int startY, int startZ, int width, int height, int depth, Vector3 from, double stepX, double stepZ) {
        // Covers every block of the width × height × depth box starting at the corner.
        Iterator iterator = BlockPos.range(new BlockPos(startX, startY, startZ), new BlockPos(startX + width - 1, startY + height - 1, startZ + depth - 1)).iterator();

        BlockPos pos;
        // Blocks behind the movement direction are skipped. The first block ahead that cannot be
        // passed fails the check; true is returned once the box is exhausted.
        do {
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                pos = (BlockPos)iterator.next();
            } while(!(((double)pos.getX() + 0.5D - from.x) * stepX + ((double) pos.getZ() + 0.5D - from.z) * stepZ >= 0.0D));
        } while(context.getBlockState(pos).getBlock().canPass(this.context, pos));

        return false;
    }

    public void setAvoidSun(boolean avoidSun) {
        this.avoidSun = avoidSun;
    }
}
