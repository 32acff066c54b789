/*
 * Lazily describes a chunk-local block position through CrashReportCategory when call runs.
 */
package app.strings;

import java.util.concurrent.Callable;

class ChunkPosLabel implements Callable<String> {

	private final Chunk chunk;
	private final int y;
	private final int z;
	private final int x;

	ChunkPosLabel(final Chunk chunk, int x, int y, int z) {
		this.chunk = chunk;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Computes a result.
	 * 
	 * @return computed result
	 */

	@Override
	public String call() {
		// Chunk index times 16 plus the local offset gives the world coordinate; e.g. chunk X 2
		// with local x 3 gives world X 35, and y is used as is.
		return CrashReportCategory.describe(new BlockPos(chunk.xPosition * 16 + x, y,
				chunk.zPosition * 16 + z));
	}
};
