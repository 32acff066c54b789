/*
 * Supplies an IndexedTracker as the ChunkRenderer, passing every argument through unchanged.
 */
package app.strings;

public class DefaultTrackerFactory implements TrackerFactory
{
   public static boolean assertionsDisabled;
   
   @Override
   public ChunkRenderer create(final World res, final Options options, final BlockPos offset, final int slotCount) {
      return new IndexedTracker(res, options, offset, slotCount);
   }
}
