package app.strings;

/**
 * The manager is fixed at construction. The state can be replaced through setState, and null is
 * not rejected.
 */
public class TypedHolder extends Toggleable {
    private final EventType manager;
    private FrameHandler state;

    public void setState(FrameHandler istate) {
        this.state = istate;
    }

    public EventType getManager() {
        return manager;
    }

    public FrameHandler getState() {
        return state;
    }

    public TypedHolder(EventType manager, FrameHandler istate) {
        this.manager = manager;
        this.state = istate;
    }

    public static boolean $assertionsDisabled$;
}
