package app.strings;

/**
 * Iterates downwards through a chunk.
 */
final class ColumnScanTask implements Runnable {

	final BlockPos pos;
	final World world;

	ColumnScanTask(final World world, final BlockPos pos) {
		this.world = world;
		this.pos = pos;
	}

	@Override
	public void run() {

		final Chunk chunk = world.getChunk(pos);
		// Scans from one block below pos down to y 0, stopping at the first position the chunk
		// reports as out of the sky's sight.
		for (int y = pos.getY() - 1; y >= 0; y--) {
			final BlockPos cursor = new BlockPos(pos.getX(), y, pos.getZ());

			if (!chunk.canSeeSky(cursor)) {
				break;
			}

			final app.strings.Table state = world.getInventory(cursor);
			// Matches are handed back to the world's scheduler instead of being updated on this
			// background thread.
			if (state.getFactory() == Blocks.CHEST) {
				((Element2) world).schedule(new ChestUpdateTask(this, cursor));
			}
		}

	}
}
