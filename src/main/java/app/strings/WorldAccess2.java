package app.strings;

import java.util.List;

public interface WorldAccess2 {
   Chunk getChunk(int x, int z);

   void copyTo(WorldAccess2 source, int x, int z);

   int size();

   void setChunk(Chunk chunk, int x, int z);

   String getName();

   boolean isDirty();

   boolean isEmpty();

   BlockPos resolveBlock(World world, String name, BlockPos pos);

   Chunk getChunkFor(BlockPos pos);

   boolean isLoaded(int x, int z);

   List findEntities(CreatureType region, BlockPos pos);

   void flush();

   boolean swapChunk(WorldAccess2 source, Chunk chunk, int x, int z);

   boolean trySetState(boolean all, TextWriter writer);

   /** Queues every loaded chunk for unloading; only a server's chunk cache unloads. */
   default void requeueAll() {
   }

   /** Queues the chunk for unloading; only a server's chunk cache unloads. */
   default void queueChunk(int x, int z) {
   }
}
