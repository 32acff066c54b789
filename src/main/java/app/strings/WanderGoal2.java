/*
 * Lets a ghast drift about. findTarget decides from the ghast's move helper whether a new wander
 * point is wanted, and start picks one at random and hands it to that same move helper at speed
 * 1.0. The two steps share nothing but the move helper: start writes a point to it and findTarget
 * reads one back through getStartX, getStartY and getStartZ.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class WanderGoal2 extends Goal2 {
   public static boolean assertionsOff;
   private EntityGhast entity;
   final EntityGhast outer;
   private static final long stringKey;

   static {
      stringKey = Bootstrap3.create(0x15BC4B9FD5F3B521L ^ 0x2086F19F3BF19EC8L, 0xAA4844990113AEE7L ^ 0xAE78E0E592AD6629L, MethodHandles.lookup().lookupClass()).scale(0xBB34A292CB3F81CAL ^ 0xBB34932AB2B3DE1AL);
   }

   /**
    * When guard is zero, the answer is true if the move helper is not moving. Otherwise it is true
    * if the squared distance to the helper's point is under 1 or over 3600 (beyond 60 blocks), and
    * false in between.
    */
   @Override
   public boolean findTarget() {
      long key = stringKey ^ (0x3866e1b03be4c230L ^ 0x38669b39b80a36a2L);
      int flag = Flags.getFlag();
      MoveController controller = this.entity.getMoveHelper();
      int guard = flag;
      MoveController current;
      checked: {
         moving: {
            try {
               current = controller;
               if(guard != 0) {
                  break checked;
               }

               if(current.isMoving()) {
                  break moving;
               }
            }
            catch(PayloadException e) {
               throw passThrough(e);
            }

            if(assertionsOff) {
               throw null;
            }

            return true;
         }

         current = controller;
      }

      // Squared distance is used, so the limits 1.0 and 3600.0 stand for 1 and 60 blocks.
      double dx = current.getStartX() - this.entity.posX;
      double dy = controller.getStartY() - this.entity.posY;
      double dz = controller.getStartZ() - this.entity.posZ;
      double distance = dx * dx + dy * dy + dz * dz;
      int result;
      decided: {
         outOfRange: {
            // A result of -1 (closer than one block) jumps to result = 1, so true. When guard is
            // nonzero, the low bit of this first comparison is returned: -1 or 1 give true, and
            // exactly 1.0 gives false.
            result = distance < 1.0 ? -1 : distance == 1.0 ? 0 : 1;
            if(guard != 0) {
               break decided;
            }

            if(result < 0) {
               break outOfRange;
            }

            if(assertionsOff) {
               throw null;
            }

            // For example, a squared distance of 4000 gives 1, so true; 2500 gives -1, so false.
            result = distance > 3600.0 ? 1 : distance == 3600.0 ? 0 : -1;
            if(guard != 0) {
               break decided;
            }

            if(assertionsOff) {
               throw null;
            }

            if(result <= 0) {
               return false;
            }

            if(assertionsOff) {
               throw null;
            }
         }

         result = 1;
      }

      if(assertionsOff) {
         throw null;
      }

      return (result & 1) != 0;
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   public WanderGoal2(EntityGhast ghast) {
      super();
      this.outer = ghast;
      this.entity = this.outer;
      this.setPriority(1);
   }

   @Override
   public void start() {
      Random random = this.entity.getRandom();
      // Each axis gets an offset in [-16, 16): a random float of 0.75 gives (1.5 - 1) × 16 = 8
      // blocks.
      double x = this.entity.posX + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
      double y = this.entity.posY + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
      double z = this.entity.posZ + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
      this.entity.getMoveHelper().setPath(x, y, z, 1.0);
   }

   @Override
   public boolean canContinue() {
      return false;
   }
}
