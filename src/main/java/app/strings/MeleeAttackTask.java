package app.strings;

public class MeleeAttackTask extends Goal {
    private final EntityHostile actor;

    public MeleeAttackTask(EntityHostile actor, double targetSpeed) {
        super(actor, targetSpeed, 8);
        this.actor = actor;
    }

    @Override
    public boolean findTarget() {
        // Searching needs a live actor that already has a target.
        return !this.actor.hasTarget() ? false : (this.actor.isDead() ? false : super.findTarget());
    }

    @Override
    public void tick() {
        super.tick();
        // Pathing is switched off after super.tick() on every tick, as in start().
        this.actor.getNavigator().setPathing(false);
        if(!this.hasArrived()) {
            this.actor.setAggressive(false);
        } else if(!this.actor.isDead()) {
            this.actor.setAggressive(true);
        }

    }

    @Override
    protected boolean isPathClear(World world, BlockPos pos) {
        // The position above must be air.
        if(!world.isAirBlock(pos.stepY())) {
            return false;
        }
        Table state = world.getBlockState(pos);
        Block block = state.getFactory();
        if(block == Blocks.REPEATER) {
            TileEntity tileEntity = world.getTileEntity(pos);
            if(tileEntity instanceof Repeater) {
                // A repeater passes only when its countdown is below 1. A missing or other tile
                // entity blocks.
                return ((Repeater) tileEntity).countdown < 1;
            } else {
                return false;
            }
        } else if(block == Blocks.OBSTACLE) {
            return true;
        } else {
            // A door counts only when its half is not LOWER.
            return block == Blocks.DOOR && state.getValue(Attributes2.HALF) != DoorHalf.LOWER;
        }
    }

    @Override
    public void start() {
        super.start();
        this.actor.getNavigator().setPathing(false);
    }

    @Override
    public void clearTarget() {
        super.clearTarget();
        this.actor.setAggressive(false);
    }
}
