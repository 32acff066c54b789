/*
 * Creates a ChunkRenderer from a world, options, a start position and a slot count.
 */
package app.strings;

public interface TrackerFactory
{
   ChunkRenderer create(final World p0, final Options p1, final BlockPos p2, final int p3);
}
