package app.strings;

import java.util.List;
import java.util.Random;

/**
 * A piece of a village: it settles on the ground around it the first time it is built, may be
 * built of desert blocks, and houses a number of villagers.
 */
public abstract class AreaFeature extends StructurePiece {
   /** Average ground height under the piece, -1 until measured. */
   protected int count = -1;
   private int villagerCount;
   private boolean desert;

   public AreaFeature() {
   }

   protected AreaFeature(StructureStart start, int depth) {
      super(depth);
      if (start != null) {
         this.desert = start.finished;
      }
   }

   @Override
   protected void writeAdditional(CompoundTag tag) {
      tag.putInt("HPos", this.count);
      tag.putInt("VCount", this.villagerCount);
      tag.putBoolean("Desert", this.desert);
   }

   @Override
   protected void readAdditional(CompoundTag tag) {
      this.count = tag.getInt("HPos");
      this.villagerCount = tag.getInt("VCount");
      this.desert = tag.getBoolean("Desert");
   }

   /** Builds the village of the desert kind or not. */
   public void setEnabled(boolean desert) {
      this.desert = desert;
   }

   /** Whether a piece in box may still be placed: it lies well above the bottom of the world. */
   protected static boolean isNonEmpty(Box box) {
      return box != null && box.minY > 10;
   }

   /** Adds a building next to this piece on its left side, offsetY up and offsetHorizontal along. */
   protected StructurePiece findPiece(StructureStart start, List pieces, Random random, int offsetY, int offsetHorizontal) {
      if (this.orientation == null) {
         return null;
      }
      switch (this.orientation) {
         case NORTH:
         case SOUTH:
            return RoomGenerator2.placeRoomEntry(start, pieces, random, this.boundingBox.minX - 1, this.boundingBox.minY + offsetY, this.boundingBox.minZ + offsetHorizontal, Direction.WEST, this.getGenDepth());
         default:
            return RoomGenerator2.placeRoomEntry(start, pieces, random, this.boundingBox.minX + offsetHorizontal, this.boundingBox.minY + offsetY, this.boundingBox.minZ - 1, Direction.NORTH, this.getGenDepth());
      }
   }

   /** Adds a building next to this piece on its right side. */
   protected StructurePiece findOtherPiece(StructureStart start, List pieces, Random random, int offsetY, int offsetHorizontal) {
      if (this.orientation == null) {
         return null;
      }
      switch (this.orientation) {
         case NORTH:
         case SOUTH:
            return RoomGenerator2.placeRoomEntry(start, pieces, random, this.boundingBox.maxX + 1, this.boundingBox.minY + offsetY, this.boundingBox.minZ + offsetHorizontal, Direction.EAST, this.getGenDepth());
         default:
            return RoomGenerator2.placeRoomEntry(start, pieces, random, this.boundingBox.minX + offsetHorizontal, this.boundingBox.minY + offsetY, this.boundingBox.maxZ + 1, Direction.SOUTH, this.getGenDepth());
      }
   }

   /** Average height of the top blocks in the columns of box that lie inside this piece. */
   protected int averageHeight(World world, Box box) {
      int total = 0;
      int columns = 0;
      for (int z = this.boundingBox.minZ; z <= this.boundingBox.maxZ; ++z) {
         for (int x = this.boundingBox.minX; x <= this.boundingBox.maxX; ++x) {
            BlockPos pos = new BlockPos(x, 64, z);
            if (box.containsPoint(pos)) {
               total += Math.max(world.getTopPosition(pos).getY(), world.getSeaLevel());
               ++columns;
            }
         }
      }
      return columns == 0 ? -1 : total / columns;
   }

   /** Puts up to count villagers into the piece at local x, y, z and the next positions along x. */
   protected void spawnVillagers(World world, Box box, int x, int y, int z, int count) {
      if (this.villagerCount >= count) {
         return;
      }
      for (int i = this.villagerCount; i < count; ++i) {
         int worldX = this.getOffsetX(x + i, z);
         int worldY = this.getOffsetY(y);
         int worldZ = this.getOffsetZ(x + i, z);
         if (!box.containsPoint(new BlockPos(worldX, worldY, worldZ))) {
            break;
         }
         ++this.villagerCount;
         EntityVillager villager = new EntityVillager(world);
         villager.setLocationAndAngles(worldX + 0.5D, worldY, worldZ + 0.5D, 0.0F, 0.0F);
         villager.setProfession(this.getProfession(i, villager.getProfession()));
         world.spawnEntity(villager);
      }
   }

   /** The profession of the index-th villager of this piece; keeps the one it was born with. */
   protected int getProfession(int index, int current) {
      return current;
   }

   /** The state to build with: in a desert village, logs, stone and planks become sandstone. */
   protected Table translateState(Table state) {
      if (!this.desert) {
         return state;
      }
      Block block = state.getBlock();
      if (block == Blocks.LOG || block == Blocks.cobblestone || block == Blocks.PLANKS || block == Blocks.GRAVEL) {
         return Blocks.SANDSTONE.getDefaultState();
      }
      return state;
   }

   @Override
   protected void placeBlock(World world, Table state, int x, int y, int z, Box box) {
      super.placeBlock(world, this.translateState(state), x, y, z, box);
   }

   @Override
   protected void fillDownwards(World world, Table state, int x, int y, int z, Box box) {
      super.fillDownwards(world, this.translateState(state), x, y, z, box);
   }
}
