package app.strings;

/**
 * How a slime moves: it turns toward the direction its goals pick and gets there in hops, waiting
 * between hops on the ground; an aggressive slime waits a third as long.
 */
public class MoveControl extends MoveController {
   private final SlimeEntity slime;
   private float targetYaw;
   private boolean aggressive;
   private int jumpDelay;

   public MoveControl(SlimeEntity slime) {
      super(slime);
      this.slime = slime;
      this.targetYaw = slime.yaw;
   }

   /** Sets the heading, in degrees, that the slime turns to. */
   public void setDirection(float yaw, boolean aggressive) {
      this.targetYaw = yaw;
      this.aggressive = aggressive;
   }

   /** Asks for one more tick of movement at the given speed. */
   public void setSpeed(double speed) {
      this.speed = speed;
      this.moving = true;
   }

   @Override
   public void update() {
      this.slime.yaw = this.clampAngle(this.slime.yaw, this.targetYaw, 30.0F);
      this.slime.setRotationYawHead(this.slime.yaw);
      this.slime.bodyYaw = this.slime.yaw;
      if (!this.moving) {
         this.slime.setMoveForward(0.0F);
         return;
      }
      this.moving = false;
      float walk = (float) (this.speed * this.slime.getAttribute(Attributes3.movementSpeed).getValue());
      if (!this.slime.onGround) {
         this.slime.setAIMoveSpeed(walk);
         return;
      }
      if (this.jumpDelay-- <= 0) {
         this.jumpDelay = this.slime.getJumpDelay();
         if (this.aggressive) {
            this.jumpDelay /= 3;
         }
         this.slime.getJumpHelper().markDirty();
         this.slime.setAIMoveSpeed(walk);
      } else {
         this.slime.setAIMoveSpeed(0.0F);
         this.slime.setMoveForward(0.0F);
      }
   }
}
