package app.strings;

/**
 * The movement event that the client modules subscribe to; visible is true in the pass that
 * handlers act on. A handler may turn the rotation that the movement is sent with: width is the
 * yaw, height the pitch.
 */
public class ParticleState {
    private final boolean visible;
    private float width;
    private float height;

    public ParticleState(boolean visible, float width, float height) {
        this.visible = visible;
        this.width = width;
        this.height = height;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
