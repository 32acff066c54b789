package app.strings;

/** Walks up to an attack target of the given class and strikes it: GoalWander's class-bound form. */
public class MoveToTargetGoal2 extends GoalWander {
   public MoveToTargetGoal2(Mob mob, Class requiredType, double speed, boolean sprint) {
      super(mob, requiredType, speed, sprint);
   }
}
