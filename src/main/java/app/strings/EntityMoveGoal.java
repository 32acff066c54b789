/*
 * Creates a Creature2 of this item's CreatureKind when the item is used on a block that
 * BasePressurePlate.isPressed reports as pressed, and takes one item off the stack. Each
 * constructor call limits stacks to one, places the item in CreativeTab.NINTH and registers the
 * shared EntityMoveGoalAction under this item in ConnectableBlock.behaviorRegistry. That action
 * reads the kind back through kindOf.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EntityMoveGoal extends Item {

    /**
     * A single action object is shared by every EntityMoveGoal, so it must not keep per-item
     * state.
     */
    private static final ItemInteractor interactor = new EntityMoveGoalAction();
    private final CreatureKind kind;

    public EntityMoveGoal(CreatureKind kind) {
        this.maxStackSize = 1;
        this.kind = kind;
        setOwner(CreativeTab.NINTH);
        ConnectableBlock.behaviorRegistry.put(this, interactor);
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World flags, BlockPos pos, Direction facing, float hitX, float hitY, float hitZ) {
        BlockState state = flags.getBlockState(pos);
        // Returning false on an unpressed block leaves the stack unchanged.
        boolean hasPower = BasePressurePlate.isPressed(state);
        if (!hasPower) {
            return false;
        }
        // The entity is created only on the server, but the stack loses one item
        // either way.
        if (!flags.isRemote) {
            // Blocks that are not a BasePressurePlate fall back to NONE, which keeps yOffset at 0.
            BasePressurePlate.EntityState sensor = state.getBlock() instanceof BasePressurePlate ? (BasePressurePlate.EntityState) state.getProperty(((BasePressurePlate) state.getBlock()).getSensor()) : BasePressurePlate.EntityState.NONE;
            double yOffset = 0.0D;
            if (sensor.isAscending()) {
                yOffset = 0.5D;
            }

            // For pos (10, 64, -3) with an ascending sensor, the entity is placed at (10.5,
            // 64.5625, -2.5). Without one it is placed at y 64.0625.
            Creature2 entity = Creature2.create(flags, (double)pos.getX() + 0.5D, (double)pos.getY() + 0.0625D + yOffset, (double)pos.getZ() + 0.5D, this.kind);
            if (stack.hasDisplayName()) {
                entity.setCustomName(stack.getDisplayName());
            }

            flags.spawnEntity(entity);
        }

        stack.count -= 1;
        return true;
    }

    public static boolean disabled;

    // Resolved once when the class is loaded
    private static final long key = Bootstrap3.forClass(0x8f62ef06df730bb1L ^ 0x8a6960a19cca1176L,
            0x9fca3e67df329646L ^ 0x261637abe401b285L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x35ff5140201f4cacL ^ 0x35ff9d7fdd8befaaL);

    /**
     * This package-level accessor lets EntityMoveGoalAction find the kind from a stack's item.
     */
    static CreatureKind kindOf(EntityMoveGoal item) {
        return item.kind;
    }

}
