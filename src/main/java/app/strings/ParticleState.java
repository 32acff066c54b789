package app.strings;

/**
 * The movement event that the client modules subscribe to; visible is true in the pass that
 * handlers act on.
 */
public class ParticleState {
    private final boolean visible;

    public ParticleState(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }
}
