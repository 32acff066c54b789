package app.strings;

import java.util.List;
import java.util.Random;

/**
 * The start of a village: a well in the middle, the roads that lead from it and the buildings on
 * the roads, grown from the well until nothing more fits. A village with no building besides its
 * roads does not count.
 */
public class ChunkView extends LayoutNode {
   private boolean hasBuildings;

   public ChunkView() {
   }

   public ChunkView(World world, Random random, int chunkX, int chunkZ, int size) {
      super(chunkX, chunkZ);
      List rooms = RoomGenerator2.createRoomEntries(random, size);
      StructureStart start = new StructureStart(world.getBiomeSource(), 0, random, (chunkX << 4) + 2, (chunkZ << 4) + 2, rooms, size);
      this.children.add(start);
      start.addChildren(start, this.children, random);
      List roads = start.pieces;
      List buildings = start.children;
      while (!roads.isEmpty() || !buildings.isEmpty()) {
         List from = roads.isEmpty() ? buildings : roads;
         StructurePiece piece = (StructurePiece) from.remove(random.nextInt(from.size()));
         piece.addChildren(start, this.children, random);
      }
      this.resetShape();
      int count = 0;
      for (Object piece : this.children) {
         if (!(piece instanceof AbstractPiece)) {
            ++count;
         }
      }
      this.hasBuildings = count > 2;
   }

   @Override
   public boolean isEnabled() {
      return this.hasBuildings;
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
      tag.putBoolean("Valid", this.hasBuildings);
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
      this.hasBuildings = tag.getBoolean("Valid");
   }
}
