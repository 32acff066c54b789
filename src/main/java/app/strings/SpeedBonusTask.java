/*
 * Sets GoalWander up for LivingEntity targets at 1.4. Reach is 4 plus the target's width, so width
 * 0.6 gives 4.6.
 */
package app.strings;

class SpeedBonusTask extends GoalWander
{

    public SpeedBonusTask(Cat cat)
    {
        super(cat, LivingEntity.class, 1.4D, (-22884458 ^ 0xfd4e8956) > 0);
        owner = cat;
    }

    protected double computeReach(LivingEntity target)
    {
        return 4F + target.width;
    }

    public static boolean assertionsDisabled;
    final Cat owner;
}
