/*
 * Lazily formats a stored block position through CrashReportCategory.describe when call runs,
 * returning that text as a label.
 */
package app.strings;

import java.util.concurrent.Callable;

class BlockPosLabel implements Callable<String> {

	private final Chunk chunk;
	private final BlockPos pos;

	/**
	 * Computes a result.
	 * 
	 * @return computed result
	 */

	@Override
	public String call() {
		return CrashReportCategory.describe(pos);
	}

	BlockPosLabel(final Chunk chunk, final BlockPos pos) {
		this.chunk = chunk;
		this.pos = pos;
	}

}
