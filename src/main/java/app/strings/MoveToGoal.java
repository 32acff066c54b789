/*
 * Move helper for EntityGhast, driven by update on each tick while the inherited moving flag is
 * set. A countdown limits the real work to once every 2 to 6 ticks. On those ticks it measures the
 * straight line to the start point, and isPathClear slides the entity's bounding box along it in
 * unit-distance steps. A clear path nudges the entity's motion 0.1 along each axis's share of the
 * direction, and a blocked path clears moving until something sets it again.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class MoveToGoal extends MoveController {
   private static final long stringKey;
   private EntityGhast entity;
   public static boolean assertionsOff;
   final EntityGhast outer;
   private int cooldown;

   static {
      stringKey = Bootstrap3.create(0x33F913CDE24F67FFL ^ 0x4B981F238F48B5C4L, 0x232BF0B4ED210AF3L ^ 0x52E0AB631A49773EL, MethodHandles.lookup().lookupClass()).scale(0xBCA3045E9497DE00L ^ 0xBCA37E406E5F2347L);
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   private boolean isPathClear(double x, double y, double z, double distance) {
      long key = stringKey ^ (0xe8f32ccfbd9fb223L ^ 0xe8f37b7fe7af0effL);

      // Per-step offsets: the full displacement divided by the distance, so each step moves the
      // box one unit along the line.
      double stepX = (x - this.entity.posX) / distance;
      double stepY = (y - this.entity.posY) / distance;
      double stepZ = (z - this.entity.posZ) / distance;
      BoundingBox box = this.entity.getBoundingBox();
      int step = 1;
      // Checks steps 1 to the last integer below the distance. For a distance of 5, the box is
      // tested at 1/5 to 4/5 of the way, and the end point itself is not tested.
      while(step < distance) {
         box = box.offset(stepX, stepY, stepZ);
         try {
            if(!this.entity.world.getCollisions(this.entity, box).isEmpty()) {
               return false;
            }
         }
         catch(PayloadException e) {
            throw passThrough(e);
         }

         step++;
         if(assertionsOff) {
            throw null;
         }
      }

      return true;
   }

   @Override
   public void update() {
      long key = stringKey ^ (0x65536b5067fb1cecL ^ 0x6553677f0d9e98a8L);
      MoveToGoal self = this;
      if(!self.moving) {
         return;
      }

      if(assertionsOff) {
         throw null;
      }

      double dx = self.startX - this.entity.posX;
      double dy = this.startY - this.entity.posY;
      double dz = this.startZ - this.entity.posZ;
      double distance = dx * dx + dy * dy + dz * dz;
      MoveToGoal target;
      moved: {
         int previous;
         counted: {
            // Post-decrement: while the old value was positive, the tick only counts down. For
            // example, a cooldown of 3 skips three ticks.
            this.cooldown = (previous = this.cooldown) - 1;
            if(previous > 0) {
               return;
            }

            if(assertionsOff) {
               throw null;
            }

            // Adds 2 to 6 ticks before the next path check.
            this.cooldown += this.entity.getRandom().nextInt(5) + 2;
            // distance held the squared length until here. From this line on it is the true
            // length, which both the path check and the normalisation below use.
            distance = MathHelper.sqrtOfDouble(distance);
            try {
               target = this;
               previous = target.isPathClear(this.startX, this.startY, this.startZ, distance) ? 1 : 0;
            }
            catch(PayloadException e) {
               throw passThrough(e);
            }

            if(assertionsOff) {
               throw null;
            }
         }

         if(previous != 0) {
            // Adds 0.1 times the unit direction to each motion axis, so the speed gain per check
            // is 0.1 whatever the distance.
            this.entity.motionX += dx / distance * 0.1;
            this.entity.motionY += dy / distance * 0.1;
            this.entity.motionZ += dz / distance * 0.1;
            return;
         }

         target = this;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only a blocked path reaches here, and clearing moving stops further update work until a
      // new move is set.
      target.moving = false;
   }

   public MoveToGoal(EntityGhast ghast) {
      super(ghast);
      this.outer = ghast;
      this.entity = this.outer;
   }
}
