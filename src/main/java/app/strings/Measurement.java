package app.strings;

/**
 * Posted on the event bus before a player's name tag is drawn. A handler that enables it takes
 * the tag over: the renderer then draws no name of its own.
 */
public class Measurement {
    private final LivingEntity entity;
    private final double x;
    private final double y;
    private final double z;
    private boolean enabled;

    public Measurement(LivingEntity entity, double x, double y, double z) {
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCancelled() {
        return this.enabled;
    }
}
