package app.strings;

/** Targets the nearest player within the mob's follow range; the search itself is NearestTargetGoal3's. */
public class TargetTask extends NearestTargetGoal3 {
   public TargetTask(Creature mob) {
      super(mob, Player.class);
   }
}
