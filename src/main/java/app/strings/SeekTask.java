/*
 * Drives a creature's attack state from its attack target. findTarget admits the goal when the
 * state value is positive, or when an attack target lies within squared distance 9. start clears
 * the navigation path and caches that target. Each tick then sets state 1 while the cached target
 * stays within squared distance 49 and is visible, and sets state -1 otherwise or once clearTarget
 * has dropped it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public
class SeekTask extends Goal2 {

    private static final long seed;
    AttackingCreature entity;
    LivingEntity target;
    public static boolean assertionsDisabled;

    static {
        seed = Bootstrap3.of(0x6613078df7c9b7b4L ^ 0xbe6071f918824d3bL,
                0x632d12af8591e6bfL ^ 0x6ac42cd8d733c33aL, MethodHandles.lookup().lookupClass())
                .key(0x58e8158940560c3bL ^ 0x58e88dd0ed61af61L);
    }

    public
    SeekTask(AttackingCreature entity) {
        this.entity = entity;
        setPriority(1);
    }

    @Override
    public
    boolean findTarget() {
        long l = seed ^ (0x7987b0965ac646b6L ^ 0x798782a6fb9f0d82L);
        LivingEntity x = entity.getAttackTarget();
        // With a positive state value the goal is admitted with no target check; the tests below
        // apply only at zero or below.
        if (entity.getStateValue() <= 0) {
            if (x == null) return false;
            if (assertionsDisabled) throw null;
            // Squared distance below 9 means closer than 3 blocks; exactly 9 is rejected.
            if (!(entity.getDistanceSqToEntity(x) < 9.0)) return false;
            if (assertionsDisabled) throw null;
        }
        if (assertionsDisabled) throw null;
        return true;
    }

    @Override
    public
    void clearTarget() {
        target = null;
    }

    @Override
    public
    void start() {
        entity.getView().clearPath();
        // tick reads only this cached field, so a target changed on the entity later is not seen
        // until the next start.
        target = entity.getAttackTarget();
    }

    @Override
    public
    void tick() {
        long l = seed ^ (0x152a55d1fcd8d43cL ^ 0x152a053c3e2d0eb2L);
        if (target == null) {
            if (assertionsDisabled) throw null;
            entity.setState(-1);
            return;
        }
        if (assertionsDisabled) throw null;
        double distance = entity.getDistanceSqToEntity(target);
        // Three-way compare: 50 gives 1 and aborts, while 49 gives 0 and, like anything nearer,
        // goes on to the visibility check.
        int result = distance > 49.0 ? 1 : distance == 49.0 ? 0 : -1;
        if (result > 0) {
            if (assertionsDisabled) throw null;
            entity.setState(-1);
            return;
        }
        if (assertionsDisabled) throw null;
        result = entity.getSensing().checkVisible(target) ? 1 : 0;
        if (assertionsDisabled) throw null;
        if (result == 0) {
            entity.setState(-1);
            return;
        }
        if (assertionsDisabled) throw null;
        entity.setState(1);
    }
}
