/*
 * Only in a world with sky, and only at night or during daytime rain in a biome that is not snowy,
 * does this goal sometimes send a mob toward the target of a Walker taken from the nearest
 * Cluster. findTarget runs these checks and stores the Walker. start turns the Walker's target
 * block into a navigation order, and canContinue holds until the path is done. clearTarget
 * remembers the target's x and z and drops the Walker, so the next findTarget refuses while the
 * mob is still within 2 blocks of that spot. start forgets the remembered spot again.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MoveToTargetGoal extends Goal2 {
   private Walker walker;
   private static final long keyMask = Bootstrap3.forClass(0x648a4716807127d5L ^ 0x3f380dd3a5211eb1L,
           0xef0dabca7aedfb20L ^ 0xf9d60532fba6af60L, MethodHandles.lookup().lookupClass())
           .derive(0x65014d15877757d8L ^ 0x6501eedf42a1e7e3L);
   private Mob mob;
   private int targetZ;
   public static boolean disabled;
   /**
    * Holds the last target x stored by clearTarget, or -1 when none is remembered. At -1,
    * findTarget skips its nearness check.
    */
   private int targetX = -1;

   @Override
   public boolean canContinue() {
      if (this.mob.getNavigator().isPathDone()) {
         return false;
      } else {
         if (disabled) {
            throw null;
         }
         return true;
      }
   }

   @Override
   public void start() {
      // Forgets the remembered spot once a new target is taken.
      this.targetX = -1;
      BlockPos target = this.walker.getTarget();
      int x = target.getX();
      int y = target.getY();
      int z = target.getZ();
      // Beyond 16 blocks (a squared distance of 256), the mob heads for a point that
      // PathFinder.findPointNear picks toward the block centre, with 14 and 3 passed in. If no
      // point is found, the mob gets no order. When closer, it goes straight to the block centre,
      // hence the +0.5 on x and z.
      if (this.mob.distanceSquaredTo(target) > 256.0D) {
         Vector3 point = PathFinder.findPointNear(this.mob, 14, 3, new Vector3((double)x + 0.5D, (double)y, (double)z + 0.5D));
         if (point != null) {
            this.mob.getNavigator().moveTo(point.x, point.y, point.z, 1.0D);
            if (disabled) {
               throw null;
            }
         }
         if (disabled) {
            throw null;
         }
      } else {
         this.mob.getNavigator().moveTo((double)x + 0.5D, (double)y, (double)z + 0.5D, 1.0D);
      }

   }

   @Override
   public void clearTarget() {
      // Reads walker, which findTarget left non-null whenever it returned true.
      this.targetX = this.walker.getTarget().getX();
      this.targetZ = this.walker.getTarget().getZ();
      this.walker = null;
   }

   public MoveToTargetGoal(Mob mob) {
      this.targetZ = -1;
      this.mob = mob;
      this.setPriority(1);
   }

   @Override
   public boolean findTarget() {
      BlockPos pos = new BlockPos(this.mob);
      int result;
      shelterCheck: {
         weatherCheck: {
            // By day, the goal needs rain in a biome that is not snowy, and at night neither is
            // checked. In both cases result then holds hasNoSky, and a world without sky ends the
            // search.
            result = this.mob.world.isDaytime() ? 1 : 0;
            if (result == 0) {
               break weatherCheck;
            }
            if (disabled) {
               throw null;
            }
            result = this.mob.world.isRaining() ? 1 : 0;
            if (disabled) {
               throw null;
            }
            if (result == 0) {
               return false;
            }
            if (disabled) {
               throw null;
            }
            result = this.mob.world.getBiome(pos).isSnowyBiome() ? 1 : 0;
            if (disabled) {
               throw null;
            }
            if (result != 0) {
               return false;
            }
            if (disabled) {
               throw null;
            }
         }
         result = this.mob.world.provider.hasNoSky() ? 1 : 0;
         if (disabled) {
            throw null;
         }
      }

      if (result != 0) {
         return false;
      }

      Mob owner;
      villageLookup: {
         MoveToTargetGoal goal;
         ownerLookup: {
            int value;
            randomCheck: {
               if (disabled) {
                  throw null;
               }
               // Only a roll of 0, a 1-in-50 chance, goes on, so most calls stop here.
               value = this.mob.getRandom().nextInt(50);
               if (disabled) {
                  throw null;
               }
               if (value != 0) {
                  if (disabled) {
                     throw null;
                  }
                  return false;
               }
               goal = this;
               value = goal.targetX;
               if (disabled) {
                  throw null;
               }
            }
            distanceCheck: {
               // Within a squared distance of 4 (2 blocks) of the remembered x and z, measured at
               // the mob's own height, no new target is taken.
               if (value == -1) {
                  break distanceCheck;
               }
               owner = this.mob;
               if (disabled) {
                  throw null;
               }
               if (!(owner.getDistanceSq(this.targetX, this.mob.posY, this.targetZ) < 4.0D)) {
                  break distanceCheck;
               }
               if (disabled) {
                  throw null;
               }
               return false;
            }
            goal = this;
         }
         owner = goal.mob;
      }

      // Looks for the nearest Cluster within 14 of the mob's block. That Cluster's findBest
      // supplies the Walker, and the goal starts only when the Walker is non-null.
      Cluster cluster = owner.world.getClusters().findNearest(pos, 14);
      lookup: {
         if (cluster == null) {
            if (disabled) {
               throw null;
            }
            return false;
         }
         this.walker = cluster.findBest(pos);
      }

      if (this.walker != null) {
         if (disabled) {
            throw null;
         }
         return true;
      }
      return false;
   }

}
