package app.strings;

/** While a slime has nothing to attack, it turns to a new random heading every two to five seconds. */
public class LookAtPlayerGoal extends Goal2 {
   private final SlimeEntity slime;
   private float heading;
   private int nextTurn;

   public LookAtPlayerGoal(SlimeEntity slime) {
      this.slime = slime;
      this.setPriority(2);
   }

   @Override
   public boolean findTarget() {
      return this.slime.getAttackTarget() == null && (this.slime.onGround || this.slime.isInWater() || this.slime.isInLava());
   }

   @Override
   public void tick() {
      if (--this.nextTurn <= 0) {
         this.nextTurn = 40 + this.slime.getRandom().nextInt(60);
         this.heading = this.slime.getRandom().nextInt(360);
      }
      if (this.slime.getMoveHelper() instanceof MoveControl) {
         ((MoveControl) this.slime.getMoveHelper()).setDirection(this.heading, false);
      }
   }
}
