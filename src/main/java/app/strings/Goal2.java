package app.strings;

public abstract class Goal2
{
    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public abstract boolean findTarget();

    /**
     * Returns whether an in-progress goal should continue executing
     */
    public boolean canContinue()
    {
        return findTarget();
    }

    public boolean isInterruptible()
    {
        return true;
    }

    /**
     * Execute a one shot task or start executing a continuous task
     */
    public void start()
    {
    }

    /**
     * Resets the goal's state.
     */
    public void clearTarget()
    {

    }

    /**
     * Keep ticking a continuous task that has already been started
     */
    public void tick()
    {
    }
}
