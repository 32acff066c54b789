/*
 * Consumes the inherited dirty mark: flush puts the mob into MobState.TRIGGERED when the mark is
 * set and Flags.getState() is 0. isDone reports that mark. flag is a separate boolean, starting
 * false, used only through getFlag and setFlag.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FlagTask extends DirtyFlagTracker
{

    public FlagTask(Cat cat, Cat mob)
    {
        super(mob);
        flag = (0xedc24c17 ^ 0xedc24c17) > 0;
        owner = cat;
        this.mob = mob;
    }

    public void flush()
    {
        int flowState = Flags.getState();
        if (flowState == 0)
        {
            if (!dirty)
            {
                return;
            }

            mob.beginState(MobState.TRIGGERED);
        }

        // Reached on every path that does not return; with a nonzero state, the mark is dropped
        // without triggering.
        dirty = (0xe546cbd6 ^ 0xe546cbd6) > 0;
    }

    public boolean isDone()
    {
        return dirty;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public static boolean assertionsDisabled;
    final Cat owner;

    private static final long KEY = Bootstrap3.create(0xf5e4e1f5f814aa3bL ^ 0x5eb9aaaf182180b4L, 0x2bc8edc9ea577457L ^ 0xdef48511f0851859L, MethodHandles.lookup().lookupClass()).scale(0xe554259c4d33f653L ^ 0xe55456a406e468e4L);
    private boolean flag;
    private Cat mob;
}
