package app.strings;

/** Keeps a mob afloat: it jumps now and then while in water or lava. */
public class GoalFloat extends Goal2 {
   private final Creature mob;

   public GoalFloat(Creature mob) {
      this.mob = mob;
      this.setPriority(4);
      if (mob.getNavigator() instanceof NavigatorHolder) {
         ((NavigatorHolder) mob.getNavigator()).setCanSwim(true);
      }
   }

   @Override
   public boolean findTarget() {
      return this.mob.isInWater() || this.mob.isInLava();
   }

   @Override
   public void tick() {
      if (this.mob.getRandom().nextFloat() < 0.8F) {
         this.mob.setJumping(true);
      }
   }
}
