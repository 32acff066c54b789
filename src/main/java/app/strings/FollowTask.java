/*
 * After each parent movement tick, writes the speed field back onto the cat, overriding whatever
 * speed that tick left.
 */
package app.strings;

class FollowTask extends MoveToPositionTask
{

    public FollowTask(Cat cat, double speed)
    {
        super(cat, speed);
        owner = cat;
        parent = owner;
    }

    public void tick()
    {
        super.tick();
        parent.setSpeed(speed);
    }

    public static boolean assertionsDisabled;
    final Cat owner;
    private Cat parent;

}
