/*
 * Keeps the ghast's yaw and body yaw turned on each tick. With no attack target it faces its
 * direction of motion. With a target less than 64 blocks away it faces the target horizontally.
 * With a target farther away it leaves the yaw unchanged. findTarget returns true unconditionally,
 * and the constructor sets priority 2.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class TargetFollowGoal extends Goal2 {
   public static boolean assertionsOff;
   private static final long stringKey;
   final EntityGhast outer;
   private EntityGhast entity;

   static {
      stringKey = Bootstrap3.create(0xB3B416A0D66DF482L ^ 0x7BA2C7C1949F16AFL, 0xBE1896905DFFA01FL ^ 0x1B54FD2D85577F90L, MethodHandles.lookup().lookupClass()).scale(0x1E7468B75A5F625FL ^ 0x1E7418BEA2F705EDL);
   }

   @Override
   public boolean findTarget() {
      return true;
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   public TargetFollowGoal(EntityGhast ghast) {
      super();
      this.outer = ghast;
      this.entity = this.outer;
      this.setPriority(2);
   }

   @Override
   public void tick() {
      long key = stringKey ^ (0xbbdd368209ee3845L ^ 0xbbdd24c6cc1132ddL);
      LivingEntity owner;
      resolved: {
         ownerFound: {
            try {
               owner = this.entity.getAttackTarget();

               if(owner != null) {
                  break ownerFound;
               }
            }
            catch(PayloadException e) {
               throw passThrough(e);
            }

            if(assertionsOff) {
               throw null;
            }

            // Without an owner the ghast faces along its motion.
            ((EntityGhast)this.entity).bodyYaw = this.entity.yaw = -(float)Math.atan2(this.entity.motionX, this.entity.motionZ) * 180.0F / 3.1415927F;
            return;
         }

         try {
            owner = this.entity.getAttackTarget();
         }
         catch(PayloadException e) {
            throw passThrough(e);
         }

         if(assertionsOff) {
            throw null;
         }
      }

      LivingEntity target = owner;
      // The comparison is squared on both sides: a squared distance of 4096 or more returns
      // without turning.
      double range = 64.0;
      double first;
      double second;
      measured: {
         try {
            first = target.getDistanceSqToEntity(this.entity);
            second = range * range;
            if(!(first < second)) {
               return;
            }
         }
         catch(PayloadException e) {
            throw passThrough(e);
         }

         if(assertionsOff) {
            throw null;
         }

         first = target.posX;
         second = this.entity.posX;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only the horizontal difference counts, so height never affects the yaw. The formula and
      // example are the same as the no-target branch.
      double dx = first - second;
      double dz = target.posZ - this.entity.posZ;
      ((EntityGhast)this.entity).bodyYaw = this.entity.yaw = -(float)Math.atan2(dx, dz) * 180.0F / 3.1415927F;
   }
}
