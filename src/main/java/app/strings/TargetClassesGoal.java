package app.strings;

/**
 * Targets whatever last hurt the mob and, with callsHelp set, calls nearby mobs of its class to join,
 * except those of the classes given: GoalDefendVillage's goal under the name EntityItem uses.
 */
public class TargetClassesGoal extends GoalDefendVillage {
    public TargetClassesGoal(Mob mob, boolean callsHelp, Class[] excludedClasses) {
        super(mob, callsHelp, excludedClasses);
    }
}
