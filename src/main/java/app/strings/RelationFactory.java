/*
 * Implements TrackerFactory by building a ChunkRenderer from the given world, options, position
 * and integer, passing each argument through unchanged.
 */
package app.strings;

public class RelationFactory implements TrackerFactory
{
    public static boolean assertionsDisabled;

    @Override
    public ChunkRenderer create(final World flags, final Options options, final BlockPos blockPos, final int n) {
        return new ChunkRenderer(flags, options, blockPos, n);
    }
}
