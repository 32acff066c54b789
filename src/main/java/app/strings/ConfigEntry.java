package app.strings;

/**
 * The game mode of a player or a world, by its id and its name.
 */
public enum ConfigEntry {
    HIDDEN(-1, ""),
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String key;

    ConfigEntry(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.key;
    }

    // Sets the player's abilities to what the mode allows.
    public void attach(DisplaySettings abilities) {
        if (this == CREATIVE) {
            abilities.allowFlying = true;
            abilities.creative = true;
            abilities.invulnerable = true;
        } else if (this == SPECTATOR) {
            abilities.allowFlying = true;
            abilities.creative = false;
            abilities.invulnerable = true;
            abilities.flying = true;
        } else {
            abilities.allowFlying = false;
            abilities.creative = false;
            abilities.invulnerable = false;
            abilities.flying = false;
        }

        abilities.allowEdit = !this.isReady();
    }

    // Whether blocks may only be broken with the right tool, or not at all.
    public boolean isReady() {
        return this == ADVENTURE || this == SPECTATOR;
    }

    public boolean isMoving() {
        return this == CREATIVE;
    }

    public boolean isDone() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    // The mode with the id; survival where no mode has it.
    public static ConfigEntry byId(int id) {
        for (ConfigEntry mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return SURVIVAL;
    }
}
