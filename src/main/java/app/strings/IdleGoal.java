package app.strings;

/** Keeps a slime hopping along at its normal speed, whichever way it faces. */
public class IdleGoal extends Goal2 {
   private final SlimeEntity slime;

   public IdleGoal(SlimeEntity slime) {
      this.slime = slime;
      this.setPriority(5);
   }

   @Override
   public boolean findTarget() {
      return true;
   }

   @Override
   public void tick() {
      if (this.slime.getMoveHelper() instanceof MoveControl) {
         ((MoveControl) this.slime.getMoveHelper()).setSpeed(1.0D);
      }
   }
}
