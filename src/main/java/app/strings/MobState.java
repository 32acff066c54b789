package app.strings;

/**
 * The kinds of jump a hopping mob makes: how fast and how high it goes, how long the jump lasts and
 * how long it waits before the next one.
 */
public enum MobState {
    DEFAULT(0.0F, 0.0F, 30, 1),
    FAST(1.2F, 0.2F, 10, 6),
    ATTACK(2.0F, 0.7F, 8, 8),
    TRIGGERED(0.8F, 0.2F, 20, 10),
    LANDED(0.0F, 0.0F, 30, 1);

    private final float speedMultiplier;
    private final float motionFactor;
    private final int duration;
    private final int delay;

    MobState(float speedMultiplier, float motionFactor, int duration, int delay) {
        this.speedMultiplier = speedMultiplier;
        this.motionFactor = motionFactor;
        this.duration = duration;
        this.delay = delay;
    }

    public float getSpeedMultiplier() {
        return this.speedMultiplier;
    }

    public float getMotionFactor() {
        return this.motionFactor;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getDelay() {
        return this.delay;
    }
}
