package app.strings;

/** The ranged attack goal under the name SpawnerMob uses: WanderGoal keeps the target and shoots at it. */
public class TrackingController extends WanderGoal {
    public TrackingController(Attacker attacker, double speed, int interval, float range) {
        super(attacker, speed, interval, range);
    }
}
