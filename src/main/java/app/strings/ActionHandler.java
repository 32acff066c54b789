package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * The item action for fertilizer-type items.
 *
 * <p>Items of any other type fall back to the base action. A fertilizer item is
 * applied to the block in front; when that works, event 2005 is fired there
 * unless the world is client side, otherwise the action is marked as failed.
 * `clearSlot` fires event 1000 after a use that has not failed and event 1001
 * after one that has.</p>
 */
final class ActionHandler extends ItemAction {

	public static boolean disabled;

	private boolean pending = true;

	private static final long stringKey = Bootstrap3.create(0xad91d9674287ec20L, 0xe07e88f2f3268767L, MethodHandles.lookup().lookupClass()).scale(0x5003df94d953L);

	@Override
	protected ItemStack doUse(ActionContext itemUseContext, ItemStack itemInMainHand) {
		this.pending = true;
		if (BlockTypes.FERTILIZER != BlockTypes.fromMetadata(itemInMainHand.getMetadata()))
			return super.doUse(itemUseContext, itemInMainHand);

		final World defaultInventory = itemUseContext.getWorld();
		final BlockPos pos = itemUseContext.getPlayer().offset(ConnectableBlock.facingFromMeta(itemUseContext.getItemId()));

		if (ItemUseHandler2.tryUseItem(itemInMainHand, defaultInventory, pos)) {
			if (!defaultInventory.isRemote)
				defaultInventory.playEvent(2005, pos, 0);
		} else {
			this.pending = false;
		}

		return itemInMainHand;
	}

	@Override
	protected void clearSlot(ActionContext itemUseContext) {
		// event 1000 while the action has not failed, 1001 after a failure
		if (pending) {
			itemUseContext.getWorld().playEvent(1000, itemUseContext.getPlayer(), 0);
			return;
		}

		itemUseContext.getWorld().playEvent(1001, itemUseContext.getPlayer(), 0);
	}
}
