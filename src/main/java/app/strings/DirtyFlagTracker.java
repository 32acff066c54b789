/*
 * Collects jump requests between flushes: markDirty sets the flag, and flush passes it to the
 * owner's setJumping, then clears it.
 */
package app.strings;

public class DirtyFlagTracker {
    
    private Creature owner;
    protected boolean dirty;
    
    public DirtyFlagTracker(final Creature baseCreature) {
        this.owner = baseCreature;
    }
    
    public void flush() {
        this.owner.setJumping(dirty);
        this.dirty = false;
    }
    
    public void markDirty() {
        this.dirty = true;
    }
}
