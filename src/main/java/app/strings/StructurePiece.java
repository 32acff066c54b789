package app.strings;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * One piece of a generated structure: a box in the world, turned to an orientation, that places its
 * blocks in local coordinates through the helpers here. Local x runs along the piece's width, z along
 * its length; the orientation maps them onto world x and z.
 */
public abstract class StructurePiece {
   protected Box boundingBox;
   protected Direction orientation;
   protected int depth;

   public StructurePiece() {
   }

   protected StructurePiece(int depth) {
      this.depth = depth;
   }

   /** The piece's own fields, kept with the box, orientation and depth in its tag. */
   protected abstract void writeAdditional(CompoundTag tag);

   protected abstract void readAdditional(CompoundTag tag);

   /** Places the part of the piece that lies in box; false when the piece gave up. */
   public abstract boolean generate(World world, Random random, Box box);

   /** Adds the pieces that branch off this one to the list. */
   public void addChildren(StructurePiece start, List pieces, Random random) {
   }

   public CompoundTag createTag() {
      CompoundTag tag = new CompoundTag();
      tag.setString("id", TypeRegistry.getPieceName(this));
      tag.put("BB", this.boundingBox.toArray());
      tag.setInt("O", this.orientation == null ? -1 : this.orientation.getHorizontalIndex());
      tag.setInt("GD", this.depth);
      this.writeAdditional(tag);
      return tag;
   }

   public void readTag(World world, CompoundTag tag) {
      if (tag.hasKey("BB")) {
         this.boundingBox = new Box(((IntArrayTag) tag.get("BB")).getValues());
      }
      int orientation = tag.getInt("O");
      this.orientation = orientation == -1 ? null : Direction.fromHorizontalIndex(orientation);
      this.depth = tag.getInt("GD");
      this.readAdditional(tag);
   }

   public Box getBoundingBox() {
      return this.boundingBox;
   }

   /** The block in the middle of the piece's box. */
   public BlockPos getOrigin() {
      return new BlockPos(this.boundingBox.getCenter());
   }

   public int getGenDepth() {
      return this.depth;
   }

   /** The first piece of the list whose box meets box, or null. */
   public static StructurePiece findIntersecting(List pieces, Box box) {
      for (Iterator iterator = pieces.iterator(); iterator.hasNext();) {
         StructurePiece piece = (StructurePiece) iterator.next();
         if (piece.getBoundingBox() != null && piece.getBoundingBox().intersects(box)) {
            return piece;
         }
      }
      return null;
   }

   /** Whether any water or lava lies on the faces of this piece's box within box. */
   protected boolean isInsideBounds(World world, Box box) {
      int minX = Math.max(this.boundingBox.minX - 1, box.minX);
      int minY = Math.max(this.boundingBox.minY - 1, box.minY);
      int minZ = Math.max(this.boundingBox.minZ - 1, box.minZ);
      int maxX = Math.min(this.boundingBox.maxX + 1, box.maxX);
      int maxY = Math.min(this.boundingBox.maxY + 1, box.maxY);
      int maxZ = Math.min(this.boundingBox.maxZ + 1, box.maxZ);
      for (int x = minX; x <= maxX; ++x) {
         for (int z = minZ; z <= maxZ; ++z) {
            if (isLiquid(world, x, minY, z) || isLiquid(world, x, maxY, z)) {
               return true;
            }
         }
      }
      for (int x = minX; x <= maxX; ++x) {
         for (int y = minY; y <= maxY; ++y) {
            if (isLiquid(world, x, y, minZ) || isLiquid(world, x, y, maxZ)) {
               return true;
            }
         }
      }
      for (int z = minZ; z <= maxZ; ++z) {
         for (int y = minY; y <= maxY; ++y) {
            if (isLiquid(world, minX, y, z) || isLiquid(world, maxX, y, z)) {
               return true;
            }
         }
      }
      return false;
   }

   private static boolean isLiquid(World world, int x, int y, int z) {
      Modifier material = world.getBlockState(new BlockPos(x, y, z)).getBlock().getMaterial();
      return material == Material.WATER || material == Material.LAVA;
   }

   protected int getOffsetX(int x, int z) {
      if (this.orientation == null) {
         return x;
      }
      switch (this.orientation) {
         case NORTH:
         case SOUTH:
            return this.boundingBox.minX + x;
         case WEST:
            return this.boundingBox.maxX - z;
         case EAST:
            return this.boundingBox.minX + z;
         default:
            return x;
      }
   }

   protected int getOffsetY(int y) {
      return this.orientation == null ? y : y + this.boundingBox.minY;
   }

   protected int getOffsetZ(int x, int z) {
      if (this.orientation == null) {
         return z;
      }
      switch (this.orientation) {
         case NORTH:
            return this.boundingBox.maxZ - z;
         case SOUTH:
            return this.boundingBox.minZ + z;
         case WEST:
         case EAST:
            return this.boundingBox.minZ + x;
         default:
            return z;
      }
   }

   private BlockPos worldPos(int x, int y, int z) {
      return new BlockPos(this.getOffsetX(x, z), this.getOffsetY(y), this.getOffsetZ(x, z));
   }

   /**
    * The metadata that turns a block to this piece's orientation. Rails swap their two axes on a
    * piece turned west or east; ladders and dispensers, whose metadata is the index of the side
    * they face, and stairs and doors have that side turned. Other blocks keep their metadata.
    */
   protected int getMetadataWithOffset(Block block, int meta) {
      if (this.orientation == null) {
         return meta;
      }
      if (block == Blocks.RAIL) {
         return (this.orientation == Direction.WEST || this.orientation == Direction.EAST) && meta < 2 ? 1 - meta : meta;
      }
      if ((block == Blocks.LADDER || block == Blocks.DISPENSER) && meta >= 2 && meta < 6) {
         return this.turn(Direction.byIndex(meta)).getIndex();
      }
      if (block instanceof Liquid) {
         // stairs: the facing as Liquid reads it (index 5 - the low two bits), the other bits kept
         return 5 - this.turn(Direction.byIndex(5 - (meta & 3))).getIndex() | (meta & ~3);
      }
      if (block instanceof ConnectingBlock2) {
         // doors: the facing's horizontal index in the low two bits, the other bits kept
         return this.turn(Direction.byHorizontalIndex(meta & 3)).getHorizontalIndex() | (meta & ~3);
      }
      return meta;
   }

   /**
    * The world side of a side given for a piece facing north: a piece facing south mirrors north
    * and south, one facing west or east maps north to its own facing.
    */
   private Direction turn(Direction side) {
      switch (this.orientation) {
         case SOUTH:
            return side == Direction.NORTH ? Direction.SOUTH : side == Direction.SOUTH ? Direction.NORTH : side;
         case WEST:
            return side == Direction.NORTH ? Direction.WEST : side == Direction.SOUTH ? Direction.EAST
                  : side == Direction.WEST ? Direction.NORTH : side == Direction.EAST ? Direction.SOUTH : side;
         case EAST:
            return side == Direction.NORTH ? Direction.EAST : side == Direction.SOUTH ? Direction.WEST
                  : side == Direction.WEST ? Direction.NORTH : side == Direction.EAST ? Direction.SOUTH : side;
         default:
            return side;
      }
   }

   /** Sets the block at local x, y, z when that position lies in box. */
   protected void placeBlock(World world, Table state, int x, int y, int z, Box box) {
      BlockPos pos = this.worldPos(x, y, z);
      if (box.containsPoint(pos)) {
         world.setBlockState(pos, state, 2);
      }
   }

   /** The block at local x, y, z, or air where that position lies outside box. */
   protected BlockState getBlockStateAt(World world, int x, int y, int z, Box box) {
      BlockPos pos = this.worldPos(x, y, z);
      return box.containsPoint(pos) ? world.getBlockState(pos) : Blocks.AIR.getDefaultState();
   }

   /**
    * Fills the local box from x1, y1, z1 to x2, y2, z2: its faces with boundary, the inside with
    * inside. With existingOnly, air stays air.
    */
   protected void fillWithBlocks(World world, Box box, int x1, int y1, int z1, int x2, int y2, int z2, Table boundary, Table inside, boolean existingOnly) {
      for (int y = y1; y <= y2; ++y) {
         for (int x = x1; x <= x2; ++x) {
            for (int z = z1; z <= z2; ++z) {
               if (existingOnly && this.getBlockStateAt(world, x, y, z, box).getBlock() == Blocks.AIR) {
                  continue;
               }
               boolean face = y == y1 || y == y2 || x == x1 || x == x2 || z == z1 || z == z2;
               this.placeBlock(world, face ? boundary : inside, x, y, z, box);
            }
         }
      }
   }

   /** As fillWithBlocks, with the block of each position chosen by the picker. */
   protected void fillWithRandomizedBlocks(World world, Box box, int x1, int y1, int z1, int x2, int y2, int z2, boolean alwaysReplace, Random random, ChunkStep picker) {
      for (int y = y1; y <= y2; ++y) {
         for (int x = x1; x <= x2; ++x) {
            for (int z = z1; z <= z2; ++z) {
               if (!alwaysReplace || this.getBlockStateAt(world, x, y, z, box).getBlock() != Blocks.AIR) {
                  picker.generate(random, x, y, z, y == y1 || y == y2 || x == x1 || x == x2 || z == z1 || z == z2);
                  this.placeBlock(world, picker.getNoise(), x, y, z, box);
               }
            }
         }
      }
   }

   /** As fillWithBlocks, each position taken only with the given chance. */
   protected void randomlyFillBox(World world, Box box, Random random, float chance, int x1, int y1, int z1, int x2, int y2, int z2, Table boundary, Table inside, boolean existingOnly) {
      for (int y = y1; y <= y2; ++y) {
         for (int x = x1; x <= x2; ++x) {
            for (int z = z1; z <= z2; ++z) {
               if (random.nextFloat() > chance) {
                  continue;
               }
               if (existingOnly && this.getBlockStateAt(world, x, y, z, box).getBlock() == Blocks.AIR) {
                  continue;
               }
               boolean face = y == y1 || y == y2 || x == x1 || x == x2 || z == z1 || z == z2;
               this.placeBlock(world, face ? boundary : inside, x, y, z, box);
            }
         }
      }
   }

   protected void randomlyPlaceBlock(World world, Box box, Random random, float chance, int x, int y, int z, Table state) {
      if (random.nextFloat() < chance) {
         this.placeBlock(world, state, x, y, z, box);
      }
   }

   /** Clears the column at local x, z from y up to the top of the world. */
   protected void clearUpwards(World world, int x, int y, int z, Box box) {
      BlockPos pos = this.worldPos(x, y, z);
      if (!box.containsPoint(pos)) {
         return;
      }
      while (!world.isAirBlock(pos) && pos.getY() < 255) {
         world.setBlockState(pos, Blocks.AIR.getDefaultState(), 2);
         pos = pos.stepY();
      }
   }

   /** Fills the column at local x, z from y down through air and liquid with the state. */
   protected void fillDownwards(World world, Table state, int x, int y, int z, Box box) {
      int worldX = this.getOffsetX(x, z);
      int worldY = this.getOffsetY(y);
      int worldZ = this.getOffsetZ(x, z);
      if (!box.containsPoint(new BlockPos(worldX, worldY, worldZ))) {
         return;
      }
      while (worldY > 1) {
         BlockPos pos = new BlockPos(worldX, worldY, worldZ);
         Block block = world.getBlockState(pos).getBlock();
         if (block != Blocks.AIR && block.getMaterial() != Material.WATER && block.getMaterial() != Material.LAVA) {
            break;
         }
         world.setBlockState(pos, state, 2);
         --worldY;
      }
   }

   /** Puts a wooden door at local x, y, z, facing the given way: the lower half and the upper. */
   protected void placeDoor(World world, Box box, Random random, int x, int y, int z, Direction facing) {
      this.placeBlock(world, Blocks.WOODEN_DOOR.getStateFromMeta(facing.getHorizontalIndex()), x, y, z, box);
      this.placeBlock(world, Blocks.WOODEN_DOOR.getStateFromMeta(8), x, y + 1, z, box);
   }

   /** Puts a chest at local x, y, z and fills it from the loot list; false where none was put. */
   protected boolean placeLootChest(World world, Box box, Random random, int x, int y, int z, List loot, int count) {
      BlockPos pos = this.worldPos(x, y, z);
      if (!box.containsPoint(pos) || world.getBlockState(pos).getBlock() == Blocks.CHEST) {
         return false;
      }
      world.setBlockState(pos, Blocks.CHEST.getDefaultState(), 2);
      TileEntity chest = world.getTileEntity(pos);
      if (chest instanceof ItemContainer) {
         SpawnGroupEntry.spawnIntoChest(random, loot, (ItemContainer) chest, count);
      }
      return true;
   }

   /** Puts a dispenser facing the given way at local x, y, z and fills it from the loot list. */
   protected boolean placeDispenser(World world, Box box, Random random, int x, int y, int z, Direction facing, List loot, int count) {
      BlockPos pos = this.worldPos(x, y, z);
      if (!box.containsPoint(pos) || world.getBlockState(pos).getBlock() == Blocks.DISPENSER) {
         return false;
      }
      world.setBlockState(pos, Blocks.DISPENSER.getStateFromMeta(this.getMetadataWithOffset(Blocks.DISPENSER, facing.getIndex())), 2);
      TileEntity dispenser = world.getTileEntity(pos);
      if (dispenser instanceof TileEntityInventory) {
         SpawnGroupEntry.spawnIntoInventory(random, loot, (TileEntityInventory) dispenser, count);
      }
      return true;
   }
}
