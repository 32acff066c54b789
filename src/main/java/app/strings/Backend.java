package app.strings;

import java.io.IOException;

/** Reads chunks of a world from its save and writes them back. */
public interface Backend {
   Chunk loadChunk(World world, int x, int z) throws IOException;

   void save(World world, Chunk chunk) throws SecretException, IOException;

   /** Saves what a chunk keeps besides its blocks when it is unloaded. */
   void unloadChunk(World world, Chunk chunk);

   /** Called every tick; writes pending chunks a little at a time. */
   void flush();

   /** Writes every pending chunk now. */
   void flushAll();
}
