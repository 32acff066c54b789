package app.strings;

/**
 * A sound to play: what it is, how loud and how high, where it plays, whether it is heard fainter with
 * distance and whether it repeats. A sound of the screens plays everywhere alike. Its Metrics name the
 * sound getBounds, its volume getScale, its pitch getAlpha, its z getWidth, its repeat isActive and the
 * ticks between repeats getMode.
 */
public class Scrollbar implements Metrics {
    protected final ResourceIdentifier location;
    protected float volume;
    protected float pitch;
    protected float x;
    protected float y;
    protected float z;
    protected boolean attenuated;
    // whether the sound repeats, and the ticks between repeats
    protected boolean enabled;
    protected int mode;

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

    @Override
    public ResourceIdentifier getBounds() {
        return this.location;
    }

    @Override
    public float getScale() {
        return this.volume;
    }

    @Override
    public float getAlpha() {
        return this.pitch;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public float getWidth() {
        return this.z;
    }

    @Override
    public boolean getAnchor() {
        return this.attenuated;
    }

    @Override
    public boolean isActive() {
        return this.enabled;
    }

    @Override
    public int getMode() {
        return this.mode;
    }
}
