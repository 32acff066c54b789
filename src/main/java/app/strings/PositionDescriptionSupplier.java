/*
 * Lazily yields the decimal text of the value GridPos.pack builds from the stored chunk
 * coordinates; the owner is kept but call never reads it.
 */
package app.strings;

import java.util.concurrent.Callable;

class PositionDescriptionSupplier implements Callable {
   final int chunkX;
   final StructureGenerator owner;
   final int chunkZ;

   PositionDescriptionSupplier(StructureGenerator owner, int chunkX, int chunkZ) {
      this.owner = owner;
      this.chunkX = chunkX;
      this.chunkZ = chunkZ;
   }

   @Override
   public String call() {
      return String.valueOf(GridPos.pack(this.chunkX, this.chunkZ));
   }
}
