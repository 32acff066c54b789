/*
 * Pairs a block position with the world time it was recorded.
 */
package app.strings;

class PositionTime
{
	BlockPos position;
	long timestamp;

	public PositionTime(final BlockPos positionIn, final long parLong)
	{
		this.position = positionIn;
		this.timestamp = parLong;
	}
}
