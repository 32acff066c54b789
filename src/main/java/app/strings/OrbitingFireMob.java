package app.strings;

/**
 * The three-headed boss under the name its renderers and the summoning pattern use; the mob itself is
 * RegisteredType16.
 */
public class OrbitingFireMob extends RegisteredType16 {
    public OrbitingFireMob(World world) {
        super(world);
    }

    /** Whether the armour shows: from half health down. */
    public boolean isVisibleInWorld() {
        return this.isLowHealth();
    }

    public boolean isInvisibleTo() {
        return this.isInvisible();
    }

    public float getYawAt(int head) {
        return this.getHeadYaw(head);
    }

    public float getPitchAt(int head) {
        return this.getHeadPitch(head);
    }

    /** Starts the spawn phase of a freshly built boss. */
    public void restoreTarget() {
        this.startSpawnPhase();
    }
}
