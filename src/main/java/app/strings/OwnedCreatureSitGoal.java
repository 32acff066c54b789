/*
 * Player-targeting goal that searches only while the owner's countdown runs: findTarget fails at
 * once when hasCountdown is false and otherwise returns the parent search's answer.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class OwnedCreatureSitGoal extends TargetSearchTask
{
    public static boolean assertionsDisabled;
    final EntityEnderman owner;
    private static final long key108 = Bootstrap3.create(0x832040accc4aff97L ^ 0x42d77754f1a39328L, 0x39621222ad11dbe9L ^ 0x796f10209ccdbae8L, MethodHandles.lookup().lookupClass()).mixSalt(0x99fdf4a262ae524cL ^ 0x99fdcc4ea8325e2cL);

    @Override
    public boolean findTarget()
    {
        long l = key108 ^ (0x8aaa479a71f68da0L ^ 0x8aaa1a62db7b8ec6L);
        int w = Flags.controlFlag();
        int i = this.owner.hasCountdown() ? 1 : 0;
        // A nonzero control flag returns the countdown state alone.
        if (w == 0)
        {
            // No countdown means no search; a self-XOR is zero, so false is returned.
            if (i == 0) {
                return (int)((long) -1651973606 ^ -1651973606) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            i = (super.findTarget() ? 1 : 0);
            if (assertionsDisabled) {
                throw null;
            }
            if (i == 0) {
                return (int)((long) -1651973606 ^ -1651973606) != 0;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The parent found a target, and XORing two different values gives a nonzero result,
            // so true is returned.
            i = (int)((long) 1361031264 ^ 1361031265);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return i != 0;
    }

    public OwnedCreatureSitGoal(EntityEnderman to1)
    {
        // Targets Player instances, and the boolean passed to the parent is true.
        super(to1, Player.class, (-520674633 != 0));
        this.owner = to1;
    }
}
