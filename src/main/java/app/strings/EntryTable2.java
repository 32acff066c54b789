package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The client world's chunks: the ones the server has sent, and an empty chunk in place of any
 * other. Chunks come and go only when the server says so; the client saves and generates nothing.
 */
public class EntryTable2 implements WorldAccess2 {
   private final Chunk blankChunk;
   private final LongHashMap chunkIndex = new LongHashMap();
   private final List chunks = Lists.newArrayList();
   private final World world;

   public EntryTable2(World world) {
      this.world = world;
      this.blankChunk = new ChunkProvider(world, 0, 0);
   }

   /** Makes an empty chunk at the position, for the server's data to fill. */
   public Chunk loadChunk(int x, int z) {
      Chunk chunk = new Chunk(this.world, x, z);
      this.chunkIndex.put(GridPos.pack(x, z), chunk);
      this.chunks.add(chunk);
      chunk.onLoad();
      return chunk;
   }

   public void unloadChunk(int x, int z) {
      Chunk chunk = this.getChunk(x, z);
      if (!chunk.isEmpty()) {
         chunk.onUnload();
      }
      this.chunkIndex.remove(GridPos.pack(x, z));
      this.chunks.remove(chunk);
   }

   /** Nothing waits to be unloaded on the client. */
   public boolean unloadQueuedChunks() {
      return this.isDirty();
   }

   @Override
   public boolean isDirty() {
      return false;
   }

   @Override
   public Chunk getChunk(int x, int z) {
      Chunk chunk = (Chunk) this.chunkIndex.get(GridPos.pack(x, z));
      return chunk == null ? this.blankChunk : chunk;
   }

   @Override
   public Chunk getChunkFor(BlockPos pos) {
      return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
   }

   @Override
   public boolean isLoaded(int x, int z) {
      return true;
   }

   @Override
   public int size() {
      return this.chunks.size();
   }

   @Override
   public String getName() {
      return "Client chunks: " + this.chunkIndex.size();
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public void copyTo(WorldAccess2 source, int x, int z) {
   }

   @Override
   public void setChunk(Chunk chunk, int x, int z) {
   }

   @Override
   public boolean swapChunk(WorldAccess2 source, Chunk chunk, int x, int z) {
      return false;
   }

   @Override
   public boolean trySetState(boolean all, TextWriter writer) {
      return true;
   }

   @Override
   public void flush() {
   }

   @Override
   public BlockPos resolveBlock(World world, String name, BlockPos pos) {
      return null;
   }

   @Override
   public List findEntities(CreatureType region, BlockPos pos) {
      return null;
   }
}
