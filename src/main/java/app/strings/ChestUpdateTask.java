/*
 * A Runnable that ColumnScanTask queues for each chest position it finds. It ticks that position's
 * HopperTileEntity and schedules a follow-up update, as ChestBlock.onNeighborChanged does.
 */
package app.strings;

class ChestUpdateTask implements Runnable {
	final BlockPos pos;

	final ColumnScanTask outer;

	ChestUpdateTask(final ColumnScanTask which0, final BlockPos pos) {
		this.outer = which0;
		this.pos = pos;
	}

	@Override
	public void run() {
		final TileEntity tileEntity = outer.world.getEntity(pos);
		if (tileEntity instanceof HopperTileEntity) {
			((HopperTileEntity) tileEntity).updateTick();

			outer.world.scheduleUpdate(pos, Blocks.CHEST, 1, 0);
		}
	}
}
