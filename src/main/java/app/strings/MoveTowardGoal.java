/*
 * Steers the owner on each update toward the MoveController point (startX, startY, startZ) while
 * it is moving and its path is unfinished. Yaw, speed and look direction are eased rather than
 * snapped. Motion gets small sine-based sway and bob offsets, phased by ticksExisted plus entity
 * id so that separate owners do not move in step. While steering, the angry flag is set; otherwise
 * move speed drops to 0 and the flag is cleared.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class MoveTowardGoal extends MoveController {
   private Dolphin owner;
   final Dolphin outer;
   private static final long seed = Bootstrap3.create(
      0x2e70d41f9e4b3822L ^ 0x174b47d1980d9f8eL, 0xb9990906930ee36fL ^ 0x9cc569bbf377922L, MethodHandles.lookup().lookupClass()
   )
      .scale(0xbb8af2d681457df2L ^ 0xbb8ac0490aee216dL);
   public static boolean assertionsDisabled;

   public MoveTowardGoal(Dolphin outer) {
      super(outer);
      this.outer = outer;
      this.owner = this.outer;
   }

   private static PayloadException rethrow(PayloadException exception) {
      return exception;
   }

   @Override
   public void update() {
      long key = seed ^ (0x1a7a35ddb165044cL ^ 0x1a7a34b89462292eL);

      try {
         if (this.moving) {
            if (assertionsDisabled) {
               throw null;
            }

            if (!this.owner.getNavigation().isPathDone()) {
               if (assertionsDisabled) {
                  throw null;
               }

               double dx = this.startX - this.owner.posX;
               double dy = this.startY - this.owner.posY;
               double dz = this.startZ - this.owner.posZ;
               double distance = MathHelper.sqrtOfDouble(dx * dx + dy * dy + dz * dz);
               double normalizedY = dy / distance;
               // atan2 gives the heading in degrees from the x axis, shifted by -90: dx 0, dz 1
               // gives 90 - 90 = 0, and clampAngle then limits each update's turn to 30 degrees.
               float yaw = (float)(Math.atan2(dz, dx) * 180.0 / 3.141592653589793) - 90.0F;
               this.owner.yaw = clampAngle(this.owner.yaw, yaw, 30.0F);
               this.owner.bodyYaw = this.owner.yaw;
               float speed = (float)(this.speed * this.owner.getAttribute(Attributes3.movementSpeed).getValue());
               // Closes one eighth of the gap to the target speed per update: from 0 toward 0.8 it
               // becomes 0.1, then 0.1875.
               this.owner.setAIMoveSpeed(this.owner.getAIMoveSpeed() + (speed - this.owner.getAIMoveSpeed()) * 0.125F);
               double sway = Math.sin((this.owner.ticksExisted + this.owner.getId()) * 0.5) * 0.05;
               double cos = Math.cos(this.owner.yaw * 3.1415927F / 180.0F);
               double sin = Math.sin(this.owner.yaw * 3.1415927F / 180.0F);
               this.owner.motionX += sway * cos;
               this.owner.motionZ += sway * sin;
               double bob = Math.sin((this.owner.ticksExisted + this.owner.getId()) * 0.75) * 0.05;
               this.owner.motionY += bob * (sin + cos) * 0.25;
               // Climbs or sinks in proportion to current speed and the vertical share of the
               // direction to the point.
               this.owner.motionY += this.owner.getAIMoveSpeed() * normalizedY * 0.1;
               AimController aim = this.owner.getAimController();
               // The look point sits 2 units ahead along the direction to the point, at eye height
               // plus a small vertical term.
               double lookX = this.owner.posX + dx / distance * 2.0;
               double lookY = this.owner.getEyeHeight() + this.owner.posY + normalizedY / distance * 1.0;
               double lookZ = this.owner.posZ + dz / distance * 2.0;
               double targetX = aim.getTargetX();
               double targetY = aim.getTargetY();
               double targetZ = aim.getTargetZ();
               // With no active aim there is no prior target, so easing starts from the look point
               // itself.
               if (!aim.isActive()) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  targetX = lookX;
                  targetY = lookY;
                  targetZ = lookZ;
               }

               aim = this.owner.getAimController();
               // Moves the aim target one eighth of the way toward the look point on each update.
               aim.setTargetPosition(targetX + (lookX - targetX) * 0.125, targetY + (lookY - targetY) * 0.125, targetZ + (lookZ - targetZ) * 0.125, 10.0F, 40.0F);
               Dolphin.setAngryFlag(this.owner, true);
               return;
            }
         }

         // Reached when not moving or when the path is done, so the owner stops and the angry flag
         // is cleared below.
         this.owner.setAIMoveSpeed(0.0F);
         if (assertionsDisabled) {
            throw null;
         }
      } catch (PayloadException exception) {
         throw rethrow(exception);
      }

      Dolphin.setAngryFlag(this.owner, false);
   }
}
