/*
 * Builds a mineshaft's starting room: the constructor picks a random box from y 50, addChildren
 * places corridors along its four walls through StringPool.attachRoom, and generate lays a dirt
 * floor with air above it. The room stores nothing beyond the base piece, so its save hooks are
 * empty.
 */
package app.strings;

import java.util.List;
import java.util.Random;

/**
 * The first room of a mineshaft: a cave with a dirt floor, 7 to 12 blocks across, from whose walls
 * corridors lead off at random places.
 */
public class MazeSegment extends StructurePiece {
   public MazeSegment() {
   }

   public MazeSegment(int depth, Random random, int x, int z) {
      super(depth);
      // maxX and maxZ lie 7 to 12 past the start, and maxY falls between 54 and 59.
      this.boundingBox = new Box(x, 50, z, x + 7 + random.nextInt(6), 54 + random.nextInt(6), z + 7 + random.nextInt(6));
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
   }

   @Override
   public void addChildren(StructurePiece start, List pieces, Random random) {
      int depth = this.getGenDepth();
      // Corridor heights are drawn from 1 to this value above the floor; a getSizeY of 5 gives 1.
      int height = this.boundingBox.getSizeY() - 3 - 1;
      // nextInt needs a positive bound, so a room too low for the subtraction still gets height 1.
      if (height <= 0) {
         height = 1;
      }
      // The first corridor always sits at offset 0, and each later one is at least 4 blocks
      // further along; corridors start one block outside the wall they leave.
      for (int x = 0; x < this.boundingBox.getSizeX(); x += 4 + random.nextInt(this.boundingBox.getSizeX())) {
         StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + x, this.boundingBox.minY + random.nextInt(height) + 1, this.boundingBox.minZ - 1, Direction.NORTH, depth);
      }
      for (int x = 0; x < this.boundingBox.getSizeX(); x += 4 + random.nextInt(this.boundingBox.getSizeX())) {
         StringPool.attachRoom(start, pieces, random, this.boundingBox.minX + x, this.boundingBox.minY + random.nextInt(height) + 1, this.boundingBox.maxZ + 1, Direction.SOUTH, depth);
      }
      for (int z = 0; z < this.boundingBox.getSizeZ(); z += 4 + random.nextInt(this.boundingBox.getSizeZ())) {
         StringPool.attachRoom(start, pieces, random, this.boundingBox.minX - 1, this.boundingBox.minY + random.nextInt(height) + 1, this.boundingBox.minZ + z, Direction.WEST, depth);
      }
      for (int z = 0; z < this.boundingBox.getSizeZ(); z += 4 + random.nextInt(this.boundingBox.getSizeZ())) {
         StringPool.attachRoom(start, pieces, random, this.boundingBox.maxX + 1, this.boundingBox.minY + random.nextInt(height) + 1, this.boundingBox.minZ + z, Direction.EAST, depth);
      }
   }

   @Override
   public boolean generate(World world, Random random, Box box) {
      // When isInsideBounds reports true, nothing is placed and false is returned.
      if (this.isInsideBounds(world, box)) {
         return false;
      }
      // The room has no orientation, so its coordinates are those of the world.
      Box room = this.boundingBox;
      this.fillWithBlocks(world, box, room.minX, room.minY, room.minZ, room.maxX, room.minY, room.maxZ, Blocks.DIRT.getDefaultState(), Blocks.DIRT.getDefaultState(), true);
      // Clears up to three layers above the floor, capped at maxY so a low box is not overrun.
      this.fillWithBlocks(world, box, room.minX, room.minY + 1, room.minZ, room.maxX, Math.min(room.minY + 3, room.maxY), room.maxZ, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      return true;
   }
}
