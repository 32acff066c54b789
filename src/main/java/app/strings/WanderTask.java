/*
 * Chooses an attack target for a bat from its cluster and hands it over on start. When
 * Flags.altMode() returns 0, findTarget takes the cluster's nearest anchor and, if canStart
 * rejects it, retries on a 1-in-20 roll with the cluster's nearest entity. In any other mode it
 * only rechecks whatever chosenTarget already holds. start copies chosenTarget to the bat's attack
 * target before running the superclass start.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public
class WanderTask extends AbstractAiTask {

    private static final long seed;
    public static boolean assertionsDisabled;

    static {
        seed = Bootstrap3.of(0xf2d5a9954e4c7b0aL ^ 0xd744c619f84d03ddL,
                0xc3b10eba4a3576f7L ^ 0x56f84b980ff47112L, MethodHandles.lookup().lookupClass())
                .key(0xd6c8f67397bf9d7fL ^ 0xd6c8f62f381ba277L);
    }

    EntityBat animal;
    LivingEntity chosenTarget;

    public
    WanderTask(EntityBat animal) {

        super(animal, false, true);
        this.animal = animal;
        setPriority(1);
    }

    @Override
    public
    boolean findTarget() {
        long l = seed ^ (0x6602811745ab3776L ^ 0x66029f6b989e875eL);
        int w = Flags.altMode();
        Cluster cluster = animal.getTarget4();

        if (w == 0) {
            if (cluster == null) {
                if (assertionsDisabled) throw null;
                return false;
            }
            chosenTarget = cluster.nearestAnchor(animal);
        }
        boolean canStartNow = canStart(chosenTarget, false);
        // A non-zero mode returns here without refreshing chosenTarget, so the check applies to
        // the value left by an earlier call, which is null at first.
        if (w != 0) return canStartNow;
        if (canStartNow) return true;
        if (assertionsDisabled) throw null;
        // Only occasionally falls back to the nearest entity of the cluster.
        int roll = this.mob.getRandom().nextInt(20);
        if (assertionsDisabled) throw null;
        if (roll != 0) return false;
        if (assertionsDisabled) throw null;
        chosenTarget = cluster.findNearestEntity(animal);
        return canStart(chosenTarget, false);
    }

    @Override
    public
    void start() {
        animal.setAttackTarget(chosenTarget);
        super.start();
    }
}
