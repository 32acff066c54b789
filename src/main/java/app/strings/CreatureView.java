package app.strings;

/**
 * The navigator of a mob that climbs walls: where it finds no path to its goal it still heads straight
 * for it, and climbs whatever stands in the way.
 */
public class CreatureView extends EntityView {
    private BlockPos goal;

    public CreatureView(Creature entity, World world) {
        super(entity, world);
    }

    @Override
    public Path pathToBox(BlockPos pos) {
        this.goal = pos;
        return super.pathToBox(pos);
    }

    @Override
    public Path pathToEntity(Entity2 entity) {
        this.goal = new BlockPos(entity);
        return super.pathToEntity(entity);
    }

    @Override
    public boolean setPathToEntity(Entity2 entity, double speed) {
        Path path = this.pathToEntity(entity);
        if (path != null) {
            return this.setPath(path, speed);
        }
        this.goal = new BlockPos(entity);
        this.searchRadius = speed;
        return true;
    }

    @Override
    public void onTick() {
        if (!this.isPathDone()) {
            super.onTick();
            return;
        }
        if (this.goal == null) {
            return;
        }
        // Heads straight for the goal until it stands within its own width of it.
        double reach = this.world.width * this.world.width;
        double x = this.goal.getX() + 0.5D;
        double z = this.goal.getZ() + 0.5D;
        if (this.world.getDistanceSq(x, this.goal.getY(), z) >= reach
                && (this.world.posY <= this.goal.getY() || this.world.getDistanceSq(x, Math.floor(this.world.posY), z) >= reach)) {
            this.world.getMoveHelper().setPath(x, this.goal.getY(), z, this.searchRadius);
        } else {
            this.goal = null;
        }
    }
}
