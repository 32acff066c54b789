package app.strings;

/** Keeps the mob afloat in water, as GoalFloat does, under the name EntityItem uses. */
public class IdleTask extends GoalFloat {
   public IdleTask(Creature mob) {
      super(mob);
   }
}
