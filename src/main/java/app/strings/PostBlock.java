/*
 * Post-shaped PoweredBlock that drops no item on normal breaking and is always replaceable. Shears
 * give the one item-producing path: on the server a player holding shears gets a stat and a meta-0
 * stack of this block, and the parent neighborChanged is skipped. The neighbor check admits only a
 * fixed set of ground blocks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PostBlock extends PoweredBlock {
	@Override
	public void neighborChanged(World par1IBlockAccess, Player entityplayer, BlockPos i, Table j, TileEntity k) {
		long seedie = seed ^ (0x98c40e3a9cb97c0L ^ 0x98c7a4ee03453aeL);
		try {
			// Only the server side handles the shears case; clients always fall through to super.
			if (!par1IBlockAccess.isRemote) {
				ItemStack itemstack = entityplayer.getHeldItem();
				if (itemstack != null && itemstack.getItem() == Items.shears) {
					// The stat comes from Registry.blockTable at this block's id.
					entityplayer.addStat(Registry.blockTable[Block.idOf(this)]);
					dropItem(par1IBlockAccess, i, new ItemStack(this, 1, 0));
					return;
				}
			}
			super.neighborChanged(par1IBlockAccess, entityplayer, i, j, k);
		} catch (PayloadException e) {
			throw propagate(e);
		}
	}

	private static final long seed = Bootstrap3.create(0x7bc783eacbbfb3daL
			^ 0x5d74f0aab2776685L, 0x51ed9c628b314620L ^ 0x11c1eb7118b4ec8cL, MethodHandles.lookup().lookupClass()).scale(
			0xc00b939cc2b1b58dL ^ 0xc00bb1316a72d417L);

	/**
	 * Returns e unchanged so throw propagate(e) rethrows the same exception.
	 */
	private static PayloadException propagate(PayloadException e) {
		return e;
	}

	@Override
	public boolean isReplaceable(World par1IBlockAccess, BlockPos i) {
		return true;
	}

	protected PostBlock() {
		super(Material.lazyModifier);
		float f = 0.4F;
		// f = 0.4 spans x and z from 0.1 to 0.9 and height from 0 to 0.8.
		setBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 0.8F, 0.5F + f);
	}

	@Override
	public Item getItemDrop(Table i, Random j, int k) {
		// Null means normal breaking drops nothing.
		return null;
	}

	@Override
	protected boolean isValidNeighbor(Block i) {
		try {
			long i1 = seed ^ (0x32f0f697d885b9dcL ^ 0x32f09810a98f239cL);

			// A dead bush stands on sand, hardened clay (plain or stained) and dirt.
			if (i == Blocks.SAND) {
				return true;
			}
			if (i == Blocks.HARDENED_CLAY) {
				return true;
			}
			if (i == Blocks.STAINED_HARDENED_CLAY) {
				return true;
			}
			if (i == Blocks.DIRT) {
				return true;
			}
			return false;
		} catch (PayloadException e) {
			throw propagate(e);
		}
	}
}
