package app.strings;

/** Turns a mob's head towards a point, a little each tick, and lets the body follow when it stands still. */
public class LookController {
   private final Creature mob;
   private float yawSpeed;
   private float pitchSpeed;
   private boolean looking;
   private double x;
   private double y;
   private double z;

   public LookController(Creature mob) {
      this.mob = mob;
   }

   public void lookAt(Entity2 entity, float yawSpeed, float pitchSpeed) {
      double eyes = entity instanceof LivingEntity ? entity.posY + entity.getEyeHeight() : (entity.boundingBox.minY + entity.boundingBox.maxY) / 2.0D;
      this.lookAt(entity.posX, eyes, entity.posZ, yawSpeed, pitchSpeed);
   }

   public void lookAt(double x, double y, double z, float yawSpeed, float pitchSpeed) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.yawSpeed = yawSpeed;
      this.pitchSpeed = pitchSpeed;
      this.looking = true;
   }

   public boolean isLooking() {
      return this.looking;
   }

   /** Turns the head once; called each tick after the mob's goals. */
   public void onUpdateLook() {
      this.mob.pitch = 0.0F;
      if (this.looking) {
         this.looking = false;
         double dx = this.x - this.mob.posX;
         double dy = this.y - (this.mob.posY + this.mob.getEyeHeight());
         double dz = this.z - this.mob.posZ;
         double flat = Math.sqrt(dx * dx + dz * dz);
         float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
         float pitch = (float) -(Math.atan2(dy, flat) * 180.0D / Math.PI);
         this.mob.pitch = this.turn(this.mob.pitch, pitch, this.pitchSpeed);
         this.mob.headYaw = this.turn(this.mob.headYaw, yaw, this.yawSpeed);
      } else {
         this.mob.headYaw = this.turn(this.mob.headYaw, this.mob.bodyYaw, 10.0F);
      }
      float turn = LivingEntity.wrapAngle(this.mob.headYaw - this.mob.bodyYaw);
      if (!this.mob.getNavigator().isPathDone()) {
         if (turn < -75.0F) {
            this.mob.headYaw = this.mob.bodyYaw - 75.0F;
         }
         if (turn > 75.0F) {
            this.mob.headYaw = this.mob.bodyYaw + 75.0F;
         }
      }
   }

   private float turn(float current, float target, float maxStep) {
      float delta = LivingEntity.wrapAngle(target - current);
      if (delta > maxStep) {
         delta = maxStep;
      }
      if (delta < -maxStep) {
         delta = -maxStep;
      }
      return current + delta;
   }

   public double getLookPosX() {
      return this.x;
   }

   public double getLookPosY() {
      return this.y;
   }

   public double getLookPosZ() {
      return this.z;
   }
}
