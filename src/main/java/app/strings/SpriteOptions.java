/*
 * Holds fixed options: a long, a ConfigEntry mode, two flags and a Channel2 anchor. It also holds
 * a label and locked and dirty flags that change through chainable setters. The EntryValue
 * constructor maps seed to expiryTime and hardcore to visible. A second set of getters returns the
 * same fields under other names.
 */
package app.strings;

public final class SpriteOptions {

    private boolean locked;
    private boolean dirty;
    /**
     * Starts empty, and both getExtra and getLabel return it.
     */
    private String label = "";

    /**
     * Static lookup that only delegates to ConfigEntry.byId and reads no instance state.
     */
    public static ConfigEntry modeOf(int i) {
        return ConfigEntry.byId(i);
    }

    private final ConfigEntry mode;
    private final Channel2 anchor;

    private final long expiryTime;
    private final boolean persistent;
    private final boolean visible;

    public long getExpiryTime() {
        return expiryTime;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public SpriteOptions(long expiryTime, ConfigEntry mode, boolean persistent, boolean visible, Channel2 anchor) {
        this.expiryTime = expiryTime;
        this.mode = mode;
        this.persistent = persistent;
        this.visible = visible;
        this.anchor = anchor;
    }

    public boolean isVisible() {
        return visible;
    }

    public ConfigEntry getMode() {
        return mode;
    }

    public Channel2 getAnchor() {
        return anchor;
    }

    // The names that the integrated server reads them under: seed, terrain type, generator options,
    // game mode, hardcore and bonus chest.
    public long getKey() {
        // Same value as getExpiryTime.
        return expiryTime;
    }

    public Channel2 getType() {
        return anchor;
    }

    public String getExtra() {
        return label;
    }

    public ConfigEntry getConfigEntry() {
        return mode;
    }

    public boolean isActive() {
        return visible;
    }

    /**
     * Returns dirty, so it always matches isDirty.
     */
    public boolean isSpecial() {
        return dirty;
    }

    public SpriteOptions(EntryValue entry) {
        // Argument order matches the main constructor: seed, mode, persistent, hardcore as
        // visible, channel.
        this(entry.getSeed(), entry.getMode(), entry.isPersistent(), entry.isHardcore(), entry.getChannel());
    }

    public SpriteOptions setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public SpriteOptions lock() {
        this.locked = true;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * No method here clears dirty, so once set it stays set for this object.
     */
    public SpriteOptions markDirty() {
        this.dirty = true;
        return this;
    }
}
