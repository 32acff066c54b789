package app.strings;

import java.util.List;

/**
 * The dispenser behaviour of armour: the piece goes on the first entity in front that Filter
 * accepts (one with that slot empty); with none there, it is dropped as any item is.
 */
final class ArmorDispenseBehavior extends ItemAction {
    @Override
    protected ItemStack doUse(ActionContext ctx, ItemStack stack) {
        BlockPos pos = ctx.getPlayer().offsetByDirection(ConnectableBlock.facingFromMeta(ctx.getItemId()));
        List list = ctx.getWorld().getEntitiesOfType(LivingEntity.class, new BoundingBox(pos, pos.add(1, 1, 1)), new Filter(stack));
        if (list.isEmpty()) {
            return super.doUse(ctx, stack);
        }
        ((LivingEntity) list.get(0)).setCurrentItemOrArmor(Creature.getItemTier(stack), stack.split(1));
        return stack;
    }
}
