package app.strings;

/** A spider's melee attack on one kind of target: it lunges from a little farther than other mobs reach. */
public class TargetGoal extends GoalWander {
   public TargetGoal(Mob mob, Class targetType) {
      super(mob, targetType, 1.0D, true);
   }

   @Override
   protected double computeReach(LivingEntity target) {
      return 4.0F + target.width;
   }
}
