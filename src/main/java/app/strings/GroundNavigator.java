package app.strings;

public class GroundNavigator extends TileSource {

   private boolean canSwim;
   private boolean canOpenDoors;
   private boolean savedAvoidWater;
   private boolean canEnterDoors;
   private boolean avoidWater;

   public boolean getCanEnterDoors() {
      return this.canEnterDoors;
   }

   @Override
   public void init(WorldAccess worldIn, Entity2 entitylivingIn) {
      super.init(worldIn, entitylivingIn);
      // Keeps the configured avoid-water flag so reset() can undo the change tileAt makes in water;
      // reset() before init() restores false.
      this.savedAvoidWater = this.avoidWater;
   }

   @Override
   public PathNode tileAt(Entity2 entityIn) {
      // While a mob that can swim is in water, the tile's y is the first block above the water
      // column, and avoiding water is switched off until reset() restores it.
      int i;
      if(this.canSwim && entityIn.isInWater()) {
         i = (int)entityIn.getBoundingBox().minY;

         // climb to the first block above the water column
         for(Block block = this.level.getBlockState(new BlockPos(MathHelper.floorDouble(entityIn.posX), i, MathHelper.floorDouble(entityIn.posZ))).getBlock(); block == Blocks.flowingWater || block == Blocks.water; block = this.level.getBlockState(new BlockPos(MathHelper.floorDouble(entityIn.posX), i, MathHelper.floorDouble(entityIn.posZ))).getBlock()) {
            ++i;
         }

         this.avoidWater = false;
      } else {
         // Adding 0.5 before flooring rounds to the nearest block: minY 64.4 gives 64, minY 64.5
         // gives 65.
         i = MathHelper.floorDouble(entityIn.getBoundingBox().minY + 0.5D);
      }

      return this.getOrCreateTile(MathHelper.floorDouble(entityIn.getBoundingBox().minX), i, MathHelper.floorDouble(entityIn.getBoundingBox().minZ));
   }

   public boolean getCanSwim() {
      return this.canSwim;
   }

   public void setCanEnterDoors(boolean canEnterDoorsIn) {
      this.canEnterDoors = canEnterDoorsIn;
   }

   @Override
   public void reset() {
      super.reset();
      this.avoidWater = this.savedAvoidWater;
   }

   /**
    * Returns the tile an entity reaches by moving into (x, y, z), stepping up by stepHeight if
    * needed and falling to the first non-open block. Returns null if the fall exceeds the entity's
    * max fall height, reaches y 0, or ends on lava, or on water while water is avoided.
    */
   private PathNode findPathAround(Entity2 entityIn, int x, int y, int z, int stepHeight) {
      int clearance = this.getNodeClearance(entityIn, x, y, z);
      PathNode PathNode = null;
      // A tile open through water or trapdoors is returned at once, with no step-up or fall check.
      if(clearance == 2) {
         return this.getOrCreateTile(x, y, z);
      } else {
         if(clearance == 1) {
            PathNode = this.getOrCreateTile(x, y, z);
         }

         // No step-up past rails, fences or closed trapdoors.
         if(PathNode == null && stepHeight > 0 && clearance != -3 && clearance != -4 && this.getNodeClearance(entityIn, x, y + stepHeight, z) == 1) {
            PathNode = this.getOrCreateTile(x, y + stepHeight, z);
            y += stepHeight;
         }

         if(PathNode != null) {
            int j = 0;

            int belowClearance;
            for(belowClearance = 0; y > 0; PathNode = this.getOrCreateTile(x, y, z)) {
               belowClearance = this.getNodeClearance(entityIn, x, y - 1, z);
               if(this.avoidWater && belowClearance == -1) {
                  return null;
               }

               if(belowClearance != 1) {
                  break;
               }

               // j counts descents: with a max fall height of 3, the fourth open block below
               // returns null.
               if(j++ >= entityIn.getMaxFallHeight()) {
                  return null;
               }

               --y;
               if(y <= 0) {
                  return null;
               }
            }

            if(belowClearance == -2) {
               return null;
            }
         }

         return PathNode;
      }
   }

   @Override
   public int chooseTile(PathNode[] tiles, Entity2 entityIn, PathNode point1, PathNode point2, float parFloat) {
      int i = 0;
      int j = 0;
      // Step-ups are allowed only when the block above the current tile is open.
      if(this.getNodeClearance(entityIn, point1.x, point1.y + 1, point1.z) == 1) {
         j = 1;
      }

      // Neighbours are tried in the order +z, -x, +x, -z. tiles needs room for 4 entries, and the
      // count written is returned.
      PathNode tile1 = this.findPathAround(entityIn, point1.x, point1.y, point1.z + 1, j);
      PathNode tile2 = this.findPathAround(entityIn, point1.x - 1, point1.y, point1.z, j);
      PathNode tile3 = this.findPathAround(entityIn, point1.x + 1, point1.y, point1.z, j);
      PathNode tile4 = this.findPathAround(entityIn, point1.x, point1.y, point1.z - 1, j);
      if(tile1 != null && !tile1.visited && tile1.distanceTo(point2) < parFloat) {
         tiles[i++] = tile1;
      }

      if(tile2 != null && !tile2.visited && tile2.distanceTo(point2) < parFloat) {
         tiles[i++] = tile2;
      }

      if(tile3 != null && !tile3.visited && tile3.distanceTo(point2) < parFloat) {
         tiles[i++] = tile3;
      }

      if(tile4 != null && !tile4.visited && tile4.distanceTo(point2) < parFloat) {
         tiles[i++] = tile4;
      }

      return i;
   }

   /**
    * Scans the blocks an entity of the given size would occupy.
    * Returns 1 if open, 2 if open but through water or trapdoors, 0 if blocked,
    * -1 for avoided water, -2 for lava, -3 for rails or fences and -4 for closed trapdoors.
    */
   public static int scanNodeClearance(WorldAccess blockaccessIn, Entity2 entityIn, int x, int y, int z, int sizeX, int sizeY, int sizeZ, boolean avoidWater, boolean openDoors, boolean enterDoors) {
      boolean flag = false;
      BlockPos entityPos = new BlockPos(entityIn);

      for(int l = x; l < x + sizeX; ++l) {
         for(int i1 = y; i1 < y + sizeY; ++i1) {
            for(int j1 = z; j1 < z + sizeZ; ++j1) {
               BlockPos blockpos = new BlockPos(l, i1, j1);
               Block block = blockaccessIn.getBlockState(blockpos).getBlock();
               if(block.getMaterial() == Material.air) {
                  continue;
               }

               if(block == Blocks.trapdoor || block == Blocks.ironTrapdoor) {
                  flag = true;
               } else if(block == Blocks.flowingWater || block == Blocks.water) {
                  if(avoidWater) {
                     return -1;
                  }

                  flag = true;
               } else if(!enterDoors && block instanceof ConnectingBlock2 && block.getMaterial() == Material.wood) {
                  return 0;
               }

               // The pressure-plate check reads the entity's own world rather than blockaccessIn.
               // It rejects unless the entity stands on or in a plate.
               if(entityIn.world.getBlockState(blockpos).getBlock() instanceof BasePressurePlate) {
                  if(!(entityIn.world.getBlockState(entityPos).getBlock() instanceof BasePressurePlate) && !(entityIn.world.getBlockState(entityPos.down()).getBlock() instanceof BasePressurePlate)) {
                     return -3;
                  }
               } else if(!block.isPassable(blockaccessIn, blockpos)) {
                  // With openDoors, impassable (closed) wooden doors are skipped rather than
                  // rejected.
                  if(openDoors && block instanceof ConnectingBlock2 && block.getMaterial() == Material.wood) {
                     continue;
                  }

                  if(block instanceof PaneConnectBlock || block instanceof PaneBlock || block instanceof PaneBlock2) {
                     return -3;
                  }

                  if(block == Blocks.trapdoor || block == Blocks.ironTrapdoor) {
                     return -4;
                  }

                  if(block.getMaterial() != Material.indexedModifier) {
                     return 0;
                  }

                  if(!entityIn.isInLava()) {
                     return -2;
                  }
               }
            }
         }
      }

      return flag ? 2 : 1;
   }

   public boolean getAvoidWater() {
      return this.avoidWater;
   }

   public boolean getCanOpenDoors() {
      return this.canOpenDoors;
   }

   public void setCanOpenDoors(boolean canOpenDoorsIn) {
      this.canOpenDoors = canOpenDoorsIn;
   }

   public void setCanSwim(boolean canSwimIn) {
      this.canSwim = canSwimIn;
   }

   public void setAvoidWater(boolean avoidWaterIn) {
      this.avoidWater = avoidWaterIn;
   }

   @Override
   public PathNode pointAt(Entity2 entityIn, double parDouble1, double parDouble2, double parDouble3) {
      // Subtracting half the width gives the box's minimum corner: x 10.3 with width 0.6 gives
      // tile 10.
      return this.getOrCreateTile(MathHelper.floorDouble(parDouble1 - (double)(entityIn.width / 2.0F)), MathHelper.floorDouble(parDouble2), MathHelper.floorDouble(parDouble3 - (double)(entityIn.width / 2.0F)));
   }

   private int getNodeClearance(Entity2 entityIn, int x, int y, int z) {
      // originX, originZ and height give the scanned size.
      return scanNodeClearance(this.level, entityIn, x, y, z, this.originX, this.originZ, this.height, this.avoidWater, this.canOpenDoors, this.canEnterDoors);
   }
}
