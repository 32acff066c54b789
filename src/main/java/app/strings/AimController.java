/*
 * Turns a creature's head and pitch toward a point or entity set by setTarget or
 * setTargetPosition, a limited number of degrees per call. Those setters store the aim point and
 * step limits and raise the active flag. Each update consumes that flag for one aimed step;
 * without a fresh target, the head drifts back toward the body yaw. The controller writes the
 * owner's pitch and headYaw fields directly.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class AimController {
   private static final long seed = Bootstrap3.create(0x471e29fa9940b8dfL ^ 0x23e79ce0d74bab94L, 0x938b489eda23760aL ^ 0x3e791f0cb9d766efL, MethodHandles.lookup().lookupClass()).scale(0xf33e1f299a8ba191L ^ 0xf33e3cccbb039542L);
   private Creature owner;
   private double targetX;
   private double targetY;
   private double targetZ;
   private float maxYawStep;
   private float maxPitchStep;
   private boolean active;

   public void update() {
      long methodKey = seed ^ (0x766af67f3df7d013L ^ 0x766ac5cb74dfa06fL);
      Flags.bGlobalFlag1();
      // Pitch is zeroed on every call, so aiming starts from level each time, and an inactive
      // controller leaves the creature looking straight ahead.
      this.owner.pitch = 0.0F;
      if (this.active) {
         // The flag is one-shot: a caller must set a target again before each update to keep
         // aiming.
         this.active = false;
         double dx = this.targetX - this.owner.posX;
         double dy = this.targetY - (this.owner.posY + (double)this.owner.getEyeHeight());
         double dz = this.targetZ - this.owner.posZ;
         double horizontalDistance = (double)MathHelper.sqrtOfDouble(dx * dx + dz * dz);
         // atan2 gives the angle from the +X axis; subtracting 90 makes +Z equal 0°. For example,
         // dx=0 and dz=1 gives 90−90=0, and dx=1 and dz=0 gives −90.
         float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
         // The angle is negated, so a target above the eyes (dy>0) gives a negative pitch.
         float pitch = (float)(-(Math.atan2(dy, horizontalDistance) * 180.0D / Math.PI));
         // Since pitch was just set to 0, the result is the target pitch limited to ±maxPitchStep.
         this.owner.pitch = this.clampAngle(this.owner.pitch, pitch, this.maxPitchStep);
         this.owner.headYaw = this.clampAngle(this.owner.headYaw, yaw, this.maxYawStep);
      } else {
         // With no target, the head turns back toward the body at up to 10° per update.
         this.owner.headYaw = this.clampAngle(this.owner.headYaw, this.owner.bodyYaw, 10.0F);
      }

      float yawDelta = MathHelper.wrapDegreesFloat(this.owner.headYaw - this.owner.bodyYaw);
      // While the owner's view reports its path as unfinished, the head is kept within 75° of the
      // body yaw on either side.
      if (!this.owner.getView().isPathDone()) {
         if (yawDelta < -75.0F) {
            this.owner.headYaw = this.owner.bodyYaw - 75.0F;
         }

         if (yawDelta > 75.0F) {
            this.owner.headYaw = this.owner.bodyYaw + 75.0F;
         }
      }

   }

   public void setTarget(Entity2 target, float maxYawStep, float maxPitchStep) {
      long methodKey = seed ^ (0xc5651a3b70f87948L ^ 0xc5657c0b784d22b5L);
      // Aims at the eyes of living entities and at the vertical middle of other entities' bounding
      // boxes. For example, minY 64 and maxY 65 gives 64.5.
      this.targetX = target.posX;
      if (target instanceof LivingEntity) {
         this.targetY = target.posY + (double)target.getEyeHeight();
      } else {
         this.targetY = (target.getBoundingBox().minY + target.getBoundingBox().maxY) / 2.0D;
      }

      this.targetZ = target.posZ;
      this.maxYawStep = maxYawStep;
      this.maxPitchStep = maxPitchStep;
      // Both operands of the first & are true, so this always stores true.
      this.active = (-173878420 != 0 & -173878419 != 0) | (-173878420 == 0 & -173878419 != 1);
   }

   public double getTargetX() {
      return this.targetX;
   }

   public double getTargetY() {
      return this.targetY;
   }

   public double getTargetZ() {
      return this.targetZ;
   }

   public boolean isActive() {
      return this.active;
   }

   public AimController(Creature owner) {
      this.owner = owner;
   }

   /**
    * Moves current toward target by the difference wrapped with MathHelper.wrapDegreesFloat,
    * capped at maxStep either way. For example, current 10, target 50 and maxStep 15 give a delta
    * of 40, clamped to 15, so the result is 25.
    */
   private float clampAngle(float current, float target, float maxStep) {
      long methodKey = seed ^ (0x38381731b96cefaaL ^ 0x38384e1551781f0bL);
      float delta = MathHelper.wrapDegreesFloat(target - current);
      if (delta > maxStep) {
         delta = maxStep;
      }

      if (delta < -maxStep) {
         delta = -maxStep;
      }

      return current + delta;
   }

   public void setTargetPosition(double x, double y, double z, float maxYawStep, float maxPitchStep) {
      this.targetX = x;
      this.targetY = y;
      this.targetZ = z;
      this.maxYawStep = maxYawStep;
      this.maxPitchStep = maxPitchStep;
      // This expression always evaluates to true, marking the controller active for the next
      // update.
      this.active = (-1520833432 != 0 & -1520833431 != 0) | (-1520833432 == 0 & -1520833431 != 1);
   }
}
