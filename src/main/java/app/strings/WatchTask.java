/*
 * Before every MoveController update, sets the cat's speed to 0 when Flags.getState() is 0, the
 * cat is on the ground and isSitting3 is false. The parent update runs in all cases.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class WatchTask extends MoveController
{

    public WatchTask(Cat cat)
    {
        super(cat);
        owner = cat;
        parent = owner;
    }

    public void update()
    {
        int flowState = Flags.getState();
        if (flowState == 0 && parent.onGround && !parent.isSitting3())
        {
            parent.setSpeed(0.0D);
        }

        super.update();
    }

    private static final long KEY = Bootstrap3.create(0xd6941e6cea202763L ^ 0xdb6927e8bcbe4fafL, 0x94121c968640e8eL ^ 0xe2dab508a87c2f6fL, MethodHandles.lookup().lookupClass()).scale(0x5a489af4414d89acL ^ 0x5a4823b8471cbd1bL);
    final Cat owner;
    private Cat parent;
    public static boolean assertionsDisabled;
}
