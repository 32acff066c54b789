package app.strings;

public abstract class NamedTask
{
    private final String name;
    
    public abstract void update();
    
    public abstract void interact(final SyncSession p0);
    
    public String getName() {
        return this.name;
    }
    
    /**
     * The name is fixed at construction, and subclasses supply update and interact.
     */
    public NamedTask(final String name) {
        this.name = name;
    }
}
