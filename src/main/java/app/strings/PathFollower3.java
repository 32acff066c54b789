/*
 * Handles the use of a travel item that, while the player rides an EntityCow, triggers the mount's
 * nearby goal in exchange for durability. A spent stack is swapped for a fishing rod that keeps
 * the old tag, and a use statistic is recorded otherwise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PathFollower3 extends Item {
	/**
	 * Per-class value from Bootstrap3, computed once at class load.
	 */
	private static final long seed = Bootstrap3.create(0xfa5d51e31d8c0fecL ^ 0x4334d1c3b583adb3L, 0x226045bf460f7d09L ^ 0x4c1c2d2003ef2720L, MethodHandles.lookup().lookupClass()).scale(0x57fd128e8c7de386L ^ 0x57fd0f74daa55de0L);

	public PathFollower3() {
		this.setOwner(CreativeTab.TRAVEL);
		this.setStackLimit(-509865226 ^ -509865225);
		this.setLevel(-1520747561 ^ -1520747570);
	}

	@Override
	public ItemStack onAdded(ItemStack itemstack, World world, Player player) {
		long seedKey = seed ^ (0xa5758b3a9de1a820L ^ 0xa575850793556bfcL);
		int flag = Flags.controlFlag();
		// The boost applies only when Flags.controlFlag() returns zero and the player's mount is
		// an EntityCow; any other case falls through to the statistic.
		if (flag == 0 && player.isRiding() && player.ridingEntity instanceof EntityCow) {
			EntityCow mount = (EntityCow) player.ridingEntity;
			// Boosting costs 7 points of durability; a used-up stack turns into the remainder item.
			if (mount.getNearbyGoal().isSpeedAboveThreshold() && itemstack.getMaxDamage() - itemstack.getDamage() >= (976473079 ^ 976473072)) {
				mount.getNearbyGoal().initialize();
				itemstack.damageItem(1102965268 ^ 1102965267, player);
				// Damaging can drop the count to zero; returning a new stack then replaces the
				// emptied one.
				if (itemstack.count == 0) {
					ItemStack replacement = new ItemStack(Items.fishingRod);
					// Copying the tag carries any stored data over to the replacement.
					replacement.setTag(itemstack.getTag());
					return replacement;
				}
			}
		}
		// Reached only when the original stack is returned, so a use that spends the stack records
		// no statistic.
		player.addStat(Registry.blockRow[Item.idOf(this)]);
		return itemstack;
	}

	@Override
	public boolean isFullBlock() {
		return (1047261272 ^ 1047261273) != 0;
	}

	@Override
	public boolean isDone2() {
		return (-1759605476 ^ -1759605475) != 0;
	}
}
