/*
 * Holds a HolderType that is fixed at construction and a Packet state that setState can replace at
 * any time.
 */
package app.strings;

public class TypedHolder extends Toggleable {
    private final HolderType manager;
    private Packet state;

    /**
     * Replaces the state with no null check, so getState may return null afterwards.
     */
    public void setState(Packet istate) {
        this.state = istate;
    }

    public HolderType getManager() {
        return manager;
    }

    public Packet getState() {
        return state;
    }

    public TypedHolder(HolderType manager, Packet istate) {
        this.manager = manager;
        this.state = istate;
    }

    public static boolean $assertionsDisabled$;
}
