package app.strings;

import java.lang.invoke.MethodHandles;

public class PassThroughGoal extends Item {

    public PassThroughGoal() {
        this.setOwner(CreativeTab.SIXTH);
    }

    @Override
    public boolean canDrop(ItemStack stack, Player player, LivingEntity entity) {
        boolean empty = stack.isEmpty();
        if (empty) {
            return false;
        }

        // Only Creature targets take the stack's name and are kept from despawning, consuming one
        // item. Other entities go to the parent behaviour.
        if (entity instanceof Creature) {
            Creature be = (Creature) entity;
            be.setCustomName(stack.getDisplayName());
            be.enablePersistence();
            stack.count -= 1;
            return true;
        }

        return super.canDrop(stack, player, entity);
    }

    public static boolean disabled;

    // Resolved once when the class is loaded
    private static final long key = Bootstrap3.forClass(0xbc89ca12fbca48b0L ^ 0x2848bce800fc8f56L,
            0x56bc8d982f61b4aaL ^ 0x680072c1c707feeaL, MethodHandles.lookup().lookupClass())
            .deriveKey(0xa9e57bd12bbd181dL ^ 0xa9e54f1a617fea8eL);

}
