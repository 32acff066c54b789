/*
 * Places a Creature2 near a spot facing the Direction that ConnectableBlock.facingFromMeta decodes
 * from ctx.getItemId(). The spawn point is 1.125 blocks along that direction horizontally. The
 * vertical offset depends on whether the block in front, or the block below it, is pressed. When
 * Flags.count() is zero and neither case fits, doUse hands the stack to a plain ItemAction
 * delegate. The caught cases always shrink the stack by one.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class EntityMoveGoalAction extends ItemAction {

    @Override
    protected void clearSlot(ActionContext ctx) {
        // This only plays world event 1000 and does not touch the stack.
        ctx.getWorld().playEvent(1000, ctx.getPlayer(), 0);
    }

    @Override
    public ItemStack doUse(ActionContext ctx, ItemStack stack) {
        Direction kind = ConnectableBlock.facingFromMeta(ctx.getItemId());
        World flags = ctx.getWorld();
        int stCount = Flags.count();
        // For a direction with step (1, 0, 0) and ctx x of 100.5, x becomes 101.625, while z keeps
        // the context value.
        double x = ctx.getX() + (double) kind.getStepX() * 1.125D;
        // Unlike x and z, y is floored first and then moved by whole blocks, so any fraction in
        // the context y is dropped.
        double y = Math.floor(ctx.getY()) + (double) kind.getStepY();
        double z = ctx.getZ() + (double) kind.getStepZ() * 1.125D;
        BlockPos pos = ctx.getPlayer().offsetByDirection(kind);
        BlockState state = flags.getBlockState(pos);
        BasePressurePlate.EntityState sensor = stCount != 0 || state.getBlock() instanceof BasePressurePlate ? (BasePressurePlate.EntityState) state.getProperty(((BasePressurePlate) state.getBlock()).getSensor()) : BasePressurePlate.EntityState.NONE;
        double yOffset;
        // If the block in front is pressed, the entity sits 0.6 above y when that block is
        // ascending and 0.1 above it otherwise.
        if (stCount == 0 && BasePressurePlate.isPressed(state)) {
            yOffset = sensor.isAscending() ? 0.6D : 0.1D;
        } else {
            if (stCount == 0) {
                // Without an empty space above a matching block, the default action handles the stack
                if (state.getBlock().getMaterial() != Material.AIR || !BasePressurePlate.isPressed(flags.getBlockState(pos.down()))) {
                    return this.delegate.apply(ctx, stack);
                }

                // From here state is the pressed block below, so subSensor reads that block's
                // sensor.
                state = flags.getBlockState(pos.down());
            }

            BasePressurePlate.EntityState subSensor = stCount != 0 || state.getBlock() instanceof BasePressurePlate ? (BasePressurePlate.EntityState) state.getProperty(((BasePressurePlate) state.getBlock()).getSensor()) : BasePressurePlate.EntityState.NONE;
            // For context y 64.7 facing north, y is 64 and the spawn is at 63.6 (ascending lower
            // block) or 63.1 (otherwise). Facing DOWN always gives -0.9.
            if (kind != Direction.DOWN && subSensor.isAscending() && stCount == 0) {
                yOffset = -0.4D;
            } else {
                yOffset = -0.9D;
            }
        }

        Creature2 entity = Creature2.create(flags, x, y + yOffset, z, EntityMoveGoal.kindOf((EntityMoveGoal) stack.getItem()));
        // With a nonzero Flags.count() the entity is created but never spawned, yet the stack
        // still shrinks below.
        if (stCount == 0) {
            if (stack.hasDisplayName()) {
                entity.setCustomName(stack.getDisplayName());
            }

            flags.spawnEntity(entity);
        }
        stack.shrink(1);
        return stack;
    }

    private final ItemAction delegate = new ItemAction();

    public static boolean disabled2;

    // Resolved once when the class is loaded
    private static final long key = Bootstrap3.forClass(0x3b44041f8c151b35L ^ 0x3ff78bb99139688L,
            0x89454c74aea8727fL ^ 0xc85c5ac4afe15a75L, MethodHandles.lookup().lookupClass())
            .deriveKey(0xe62a4225c9e3748cL ^ 0xe62a76028d696f09L);

}
