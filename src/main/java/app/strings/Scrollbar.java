package app.strings;

/**
 * A sound to play once: what it is, how loud and how high, and where it plays. A sound of the
 * screens plays everywhere alike.
 */
public class Scrollbar {
    protected final ResourceIdentifier location;
    protected float volume;
    protected float pitch;
    protected float x;
    protected float y;
    protected float z;
    protected boolean attenuated;

    public Scrollbar(ResourceIdentifier location, float volume, float pitch, float x, float y, float z) {
        this(location, volume, pitch, x, y, z, true);
    }

    protected Scrollbar(ResourceIdentifier location, float volume, float pitch, float x, float y, float z, boolean attenuated) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.attenuated = attenuated;
    }

    // A sound of the screens, heard the same wherever the player is.
    public static Scrollbar createNarrow(ResourceIdentifier location, float pitch) {
        return new Scrollbar(location, 0.25F, pitch, 0.0F, 0.0F, 0.0F, false);
    }

    public ResourceIdentifier getSoundLocation() {
        return this.location;
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getZ() {
        return this.z;
    }

    public boolean isAttenuated() {
        return this.attenuated;
    }
}
