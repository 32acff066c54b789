/*
 * Moves a hostile actor to a chosen block through the inherited Goal movement and sets its
 * sneaking flag depending on whether it has arrived. findTarget defers to the parent only when the
 * actor has its saved flag and is not hidden. start and every tick call setActive(false) on its
 * stats. While moving the actor does not sneak, and once arrived it sneaks unless hidden.
 */
package app.strings;

public class MeleeAttackTask extends Goal {
    private final EntityHostile actor;

    public MeleeAttackTask(EntityHostile actor, double targetSpeed) {
        super(actor, targetSpeed, 8);
        this.actor = actor;
    }

    @Override
    public boolean findTarget() {
        // Only a tame cat that is not sitting looks for a place to sit on.
        return !this.actor.hasSavedFlag() ? false : (this.actor.isHidden() ? false : super.findTarget());
    }

    @Override
    public void tick() {
        super.tick();
        // The owner's order to sit is cleared on every tick, as in start().
        this.actor.getStats().setActive(false);
        if(!this.hasArrived()) {
            this.actor.setSneaking(false);
        } else if(!this.actor.isHidden()) {
            this.actor.setSneaking(true);
        }

    }

    @Override
    protected boolean isValidPosition(World world, BlockPos pos) {
        // Every candidate needs air at pos.stepY(); without it the position is rejected before its
        // own block is read.
        if(!world.isAirBlock(pos.stepY())) {
            return false;
        }
        Table state = world.getBlockState(pos);
        Block block = state.getFactory();
        // A chest counts only when its tile entity is a Repeater with countdown below 1; any other
        // tile entity, or none, rejects it.
        if(block == Blocks.CHEST) {
            TileEntity tileEntity = world.getTileEntity(pos);
            if(tileEntity instanceof Repeater) {
                return ((Repeater) tileEntity).countdown < 1;
            } else {
                return false;
            }
        } else if(block == Blocks.OBSTACLE) {
            return true;
        } else {
            // Doors qualify only when HALF is not LOWER. Every other block is rejected.
            return block == Blocks.DOOR && state.getValue(BlockDoor.HALF) != DoorHalf.LOWER;
        }
    }

    @Override
    public void start() {
        super.start();
        this.actor.getStats().setActive(false);
    }

    @Override
    public void clearTarget() {
        super.clearTarget();
        // Sneaking is switched off so an actor stopped after arriving does not keep it.
        this.actor.setSneaking(false);
    }
}
