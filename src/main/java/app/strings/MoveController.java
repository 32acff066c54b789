/*
 * Steers a creature toward a destination stored by setPath. Each update clears forward movement;
 * if a destination is pending, it turns the body yaw up to 30° toward it and sets the AI move
 * speed. The moving flag is consumed by update, so setPath has to be called again before every
 * update to keep walking.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MoveController {
   private static final long seed = Bootstrap3.create(0xd9f4d98a79adedd1L ^ 0xe1ac2cf76bb49732L, 0x5a349516226afabfL ^ 0x20ec3a9ac2060c3cL, MethodHandles.lookup().lookupClass()).scale(0xdeb5fa33be52f100L ^ 0xdeb5118dd72be886L);
   protected Creature owner;
   protected double startX;
   protected double startY;
   protected double startZ;
   protected double speed;
   protected boolean moving;

   public double getStartY() {
      return this.startY;
   }

   public void update() {
      long methodKey = seed ^ (0x341a6ff295479700L ^ 0x341a0b8e748f30a9L);
      Flags.bGlobalFlag1();
      // This reset runs on every call, so the creature stops moving forward unless something sets
      // it again.
      this.owner.setMoveForward(0.0F);
      if (this.moving) {
         this.moving = false;
         // The feet height is rounded to the nearest block. For example, minY 63.7 gives
         // floor(64.2)=64.
         int floorY = MathHelper.floorDouble(this.owner.getBoundingBox().minY + 0.5D);
         int ownerY = floorY;
         double dx = this.startX - this.owner.posX;
         double dz = this.startZ - this.owner.posZ;
         double dy = this.startY - (double)ownerY;
         double distanceSq = dx * dx + dy * dy + dz * dz;
         // Below this tiny squared distance the creature counts as arrived and neither turns nor
         // gets a new speed.
         if (distanceSq >= 2.500000277905201E-7D) {
            float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.owner.yaw = this.clampAngle(this.owner.yaw, yaw, 30.0F);
            // Speed is a multiplier on the movement attribute. For example, 1.0 × 0.25 gives 0.25.
            this.owner.setAIMoveSpeed((float)(this.speed * this.owner.getAttribute(Attributes3.movementSpeed).getValue()));
            // If the destination is higher and less than one block away horizontally (squared
            // distance under 1), the navigator's path is cleared.
            if (dy > 0.0D && dx * dx + dz * dz < 1.0D) {
               this.owner.getNavigator().clearPath();
            }
         }
      }

   }

   public double getStartZ() {
      return this.startZ;
   }

   public double getSpeed() {
      return this.speed;
   }

   public double getStartX() {
      return this.startX;
   }

   protected float clampAngle(float current, float target, float maxStep) {
      long methodKey = seed ^ (0x10df994f3f6a370L ^ 0x10dd6e087b1771cL);
      float delta = MathHelper.wrapDegreesFloat(target - current);
      if (delta > maxStep) {
         delta = maxStep;
      }

      if (delta < -maxStep) {
         delta = -maxStep;
      }

      float result = current + delta;
      // A single ±360 correction brings the result back into 0–360. For example, current 5, target
      // −20 and maxStep 30: delta −25 gives −20, and adding 360 gives 340.
      if (result < 0.0F) {
         result += 360.0F;
      } else if (result > 360.0F) {
         result -= 360.0F;
      }

      return result;
   }

   /**
    * The destination starts at the owner's position and the speed at 0 until setPath is called.
    */
   public MoveController(Creature owner) {
      this.owner = owner;
      this.startX = owner.posX;
      this.startY = owner.posY;
      this.startZ = owner.posZ;
   }

   public boolean isMoving() {
      return this.moving;
   }

   public void setPath(double x, double y, double z, double speed) {
      this.startX = x;
      this.startY = y;
      this.startZ = z;
      this.speed = speed;
      // This always evaluates to true.
      this.moving = (2007355579 != 0 & 2007355578 != 0) | (2007355579 == 0 & 2007355578 != 1);
   }
}
