/*
 * Recomputes this block's integer age value on each tick from its four horizontal neighbours and
 * the block above, then writes the result into the cell below or into chosen horizontal
 * neighbours. tick drives the work: calculateSignal folds neighbour values into a running minimum
 * and counts zero-valued neighbours in the shared signalCount field. When the cell below cannot
 * take the block, findPreferredDirections uses the depth-limited findSourceDistance to choose the
 * directions that reach an open drop soonest. canConnectTo is the common test for cells that block
 * spreading.
 */
package app.strings;

import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

public class PowerWire extends AirBlock {
   /**
    * Count of horizontal neighbours at exactly 0. tick resets it before its neighbour loop, so the
    * count is only meaningful right after that loop.
    */
   int signalCount;

   protected PowerWire(Modifier modifier) {
      super(modifier);
   }

   @Override
   public void tick(World flags, BlockPos pos, Table state, Random random) {
      int level = (Integer)state.getValue(age);
      // Step added per cell of spread: 1, or 2 for LAVA when flags.isRemote is false.
      int mode2 = 1;
      if (this.material == Material.LAVA && !flags.isRemote) {
         mode2 = 2;
      }

      int delay = this.tickRate(flags);
      if (level > 0) {
         // -100 means no neighbour value has been seen yet. calculateSignal replaces it with the
         // first non-negative neighbour value.
         int power = -100;
         this.signalCount = 0;

         for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
            power = this.calculateSignal(flags, pos.offsetByDirection(direction), power);
         }

         // Example: a lowest neighbour of 3 with step 1 gives 4. A lowest of 7 gives 8, which is
         // out of range, so -1 marks the block for removal; the same happens when no neighbour had
         // a value.
         int newLevel = power + mode2;
         if (newLevel >= 8 || power < 0) {
            newLevel = -1;
         }

         // A valued block above overrides the horizontal result: 3 above gives 11, and 9 above
         // stays 9, so the result always lands at 8 or more.
         if (this.getPowerValue(flags, pos.above()) >= 0) {
            int abovePower = this.getPowerValue(flags, pos.above());
            if (abovePower >= 8) {
               newLevel = abovePower;
            } else {
               newLevel = abovePower + 8;
            }
         }

         // two or more neighbouring sources turn this block into a source
         if (this.signalCount >= 2 && this.material == Material.wireMaterial) {
            Table entityType = flags.getBlockState(pos.stepDown());
            if (entityType.getFactory().getMaterial().isOptional()) {
               newLevel = 0;
            } else if (entityType.getFactory().getMaterial() == this.material && (Integer)entityType.getValue(age) == 0) {
               newLevel = 0;
            }
         }

         // For LAVA rising to a higher value below 8, three times in four the next update waits
         // four times longer.
         if (this.material == Material.LAVA && level < 8 && newLevel < 8 && newLevel > level && random.nextInt(4) != 0) {
            delay *= 4;
         }

         // An unchanged value only swaps in the getItemModel block and schedules nothing further.
         if (newLevel == level) {
            this.setPowerState(flags, pos, state);
         } else {
            level = newLevel;
            // A negative value removes the block. Otherwise the new age is stored with flag 2, an
            // update is scheduled and neighbours are notified, so the change keeps propagating.
            if (newLevel < 0) {
               flags.removeBlock(pos);
            } else {
               state = state.put(age, Integer.valueOf(newLevel));
               flags.setBlockState(pos, state, 2);
               flags.scheduleUpdate(pos, this, delay);
               flags.notifyNeighbors(pos, this);
            }
         }
      } else {
         this.setPowerState(flags, pos, state);
      }

      Table belowState = flags.getBlockState(pos.stepDown());
      if (this.isConnectedWire(flags, pos.stepDown(), belowState)) {
         // A LAVA block over a wireMaterial block turns that block into hardenedBlock and ends
         // this tick.
         if (this.material == Material.LAVA && flags.getBlockState(pos.stepDown()).getFactory().getMaterial() == Material.wireMaterial) {
            flags.setBlockState(pos.stepDown(), Blocks.hardenedBlock.getDefaultState());
            this.spawnSmokeParticles(flags, pos.stepDown());
            return;
         }

         // Values written downward are kept at 8 or more: 3 becomes 11, and 9 stays 9.
         if (level >= 8) {
            this.setWireLevel(flags, pos.stepDown(), belowState, level);
         } else {
            this.setWireLevel(flags, pos.stepDown(), belowState, level + 8);
         }
      } else if (level >= 0) {
         // A nonzero level spreads sideways only when the cell below blocks it; value 0 spreads
         // regardless.
         if (level != 0 && !this.canConnectTo(flags, pos.stepDown(), belowState)) {
            return;
         }

         // spread sideways towards the nearest way down
         Set set = this.findPreferredDirections(flags, pos);
         // Example: level 2 with step 1 gives 3. Any level of 8 or more restarts at 1, and a
         // result of 8 or more stops spreading.
         int mode3 = level + mode2;
         if (level >= 8) {
            mode3 = 1;
         }

         if (mode3 >= 8) {
            return;
         }

         for (Direction direction2 : (Set<Direction>)set) {
            this.setWireLevel(flags, pos.offsetByDirection(direction2), flags.getBlockState(pos.offsetByDirection(direction2)), mode3);
         }
      }
   }

   /**
    * Returns the smallest depth, starting at firstDirection and going no deeper than 4, at which a
    * passable neighbour has a non-blocking cell below, or 1000 if none is found. dataBufferX is
    * skipped so the search never steps back the way it came.
    */
   private int findSourceDistance(World flags, BlockPos blockPos, int firstDirection, Direction dataBufferX) {
      int i = 1000;

      for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
         if (direction != dataBufferX) {
            BlockPos pos = blockPos.offsetByDirection(direction);
            Table state = flags.getBlockState(pos);
            // canConnectTo reads the world at its pos argument, so passing the neighbour's state
            // here still tests the cell below that neighbour.
            if (!this.canConnectTo(flags, pos, state) && (state.getFactory().getMaterial() != this.material || (Integer)state.getValue(age) > 0)) {
               if (!this.canConnectTo(flags, pos.stepDown(), state)) {
                  return firstDirection;
               }

               if (firstDirection < 4) {
                  int distance = this.findSourceDistance(flags, pos, firstDirection + 1, direction.getOpposite());
                  if (distance < i) {
                     i = distance;
                  }
               }
            }
         }
      }

      return i;
   }

   @Override
   public void updateTick(World flags, BlockPos pos, Table state) {
      // Reschedules another update at tickRate whenever activate returns false.
      if (!this.activate(flags, pos, state)) {
         flags.scheduleUpdate(pos, this, this.tickRate(flags));
      }
   }

   /**
    * The state argument is never read; the result depends only on the block at pos.
    */
   private boolean canConnectTo(World flags, BlockPos pos, Table state) {
      Block block2 = flags.getBlockState(pos).getFactory();
      if (block2 instanceof ConnectingBlock2 || block2 == Blocks.obstacleBlock || block2 == Blocks.barrierBlock || block2 == Blocks.blockerBlock || block2.material == Material.exemptModifier) {
         return true;
      }

      return block2.material.isExplicit();
   }

   private void setPowerState(World flags, BlockPos pos, Table state) {
      Table state2 = getItemModel(this.material).getDefaultState().put(age, state.getValue(age));
      flags.setBlockState(pos, state2, 2);
   }

   /**
    * Each passable neighbour gets distance 0 if the cell below it does not block, and otherwise
    * the result of findSourceDistance from depth 1. All directions tied for the minimum are kept,
    * and the set is empty when no neighbour is passable.
    */
   private Set findPreferredDirections(World flags, BlockPos pos) {
      int d = 1000;
      EnumSet set = EnumSet.noneOf(Direction.class);

      for (Direction direction : (Iterable<Direction>)Direction.Plane.HORIZONTAL) {
         BlockPos neighborPos = pos.offsetByDirection(direction);
         Table neighborState = flags.getBlockState(neighborPos);
         if (!this.canConnectTo(flags, neighborPos, neighborState) && (neighborState.getFactory().getMaterial() != this.material || (Integer)neighborState.getValue(age) > 0)) {
            int distance;
            if (this.canConnectTo(flags, neighborPos.stepDown(), flags.getBlockState(neighborPos.stepDown()))) {
               distance = this.findSourceDistance(flags, neighborPos, 1, direction.getOpposite());
            } else {
               distance = 0;
            }

            if (distance < d) {
               set.clear();
            }

            if (distance <= d) {
               set.add(direction);
               d = distance;
            }
         }
      }

      return set;
   }

   /**
    * Example: with n at -100, a neighbour at 5 returns 5; a later neighbour at 9 counts as 0 and
    * returns 0.
    */
   protected int calculateSignal(World flags, BlockPos blockPos, int n) {
      int power = this.getPowerValue(flags, blockPos);
      if (power < 0) {
         return n;
      }

      if (power == 0) {
         this.signalCount++;
      }

      if (power >= 8) {
         power = 0;
      }

      if (n < 0 || power < n) {
         return power;
      }

      return n;
   }

   private boolean isConnectedWire(World flags, BlockPos blockPos, Table blockState) {
      Modifier targetMaterial = blockState.getFactory().getMaterial();
      // Cells of this block's own material or of LAVA are never written into.
      if (targetMaterial == this.material || targetMaterial == Material.LAVA) {
         return false;
      }

      return !this.canConnectTo(flags, blockPos, blockState);
   }

   private void setWireLevel(World flags, BlockPos blockPos, Table state, int age) {
      if (this.isConnectedWire(flags, blockPos, state)) {
         // Before overwriting a non-empty cell, LAVA spawns smoke, while other materials call the
         // existing block's update with 0. The new state is then set with flag 3.
         if (state.getFactory() != Blocks.emptyBlock) {
            if (this.material == Material.LAVA) {
               this.spawnSmokeParticles(flags, blockPos);
            } else {
               state.getFactory().update(flags, blockPos, state, 0);
            }
         }

         flags.setBlockState(blockPos, this.getDefaultState().put(PowerWire.age, Integer.valueOf(age)), 3);
      }
   }
}
