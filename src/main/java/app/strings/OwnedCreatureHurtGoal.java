/*
 * Hurt-by target goal for EntityEnderman. After the parent's alert step, it restarts the anger
 * timers of the alerted mob through randomizeTimersOf, giving that mob the passed entity as its
 * new attacker, when the mob is an EntityEnderman.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class OwnedCreatureHurtGoal extends GoalDefendVillage
{
    public static boolean assertionsDisabled;
    final EntityEnderman owner;
    private static final long key107 = Bootstrap3.create(0x46cc803397cbac12L ^ 0xe42a44d510059988L, 0x771750d212c7f97cL ^ 0x3650cf925139f0d9L, MethodHandles.lookup().lookupClass()).mixSalt(0x23a2c9e1c7ad34ceL ^ 0x23a28336a2d71d8cL);

    public OwnedCreatureHurtGoal(EntityEnderman to1)
    {
        // The boolean passed to the parent is true, and the Class array is empty because its
        // length is a self-XOR.
        super(to1, (1448819605 != 0), new Class[(int)((long) 1403782183 ^ 1403782183)]);
        this.owner = to1;
    }

    @Override
    protected void alert(Mob r, LivingEntity x)
    {
        long l = key107 ^ (0x1d2774d2d1655819L ^ 0x1d273b7d0ff49fbaL);
        int w = Flags.controlFlag();
        super.alert(r, x);
        // A nonzero control flag skips the type check.
        if (w == 0)
        {
            // Mobs of any other type stop after the parent's alert.
            if (!(r instanceof EntityEnderman)) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        EntityEnderman.randomizeTimersOf((EntityEnderman) r, x);
    }
}
