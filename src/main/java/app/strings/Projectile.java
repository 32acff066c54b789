/*
 * Holds a speed, an active flag and a target Entity2; only the speed can change after
 * construction, through setSpeed.
 */
package app.strings;

public class Projectile extends BaseObject {
    public static boolean assertionsDisabled;
    private final Entity2 target;
    private float speed;
    private final boolean active;

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Projectile(float speed, boolean active, Entity2 target) {
        this.speed = speed;
        this.active = active;
        this.target = target;
    }

    public boolean isActive() {
        return this.active;
    }

    public Entity2 getTarget() {
        return this.target;
    }
}
