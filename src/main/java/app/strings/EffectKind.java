package app.strings;

/**
 * The kinds of fish, by metadata: how much each feeds raw and cooked, and whether it cooks at all.
 * SPECIAL, the puffer fish, poisons whoever eats it.
 */
public enum EffectKind {
    COD(0, "cod", 2, 0.1F, 5, 0.6F),
    SALMON(1, "salmon", 2, 0.1F, 6, 0.8F),
    CLOWNFISH(2, "clownfish", 1, 0.1F),
    SPECIAL(3, "pufferfish", 1, 0.1F);

    public static final EffectKind PUFFERFISH = SPECIAL;

    private final int id;
    private final String key;
    private final int fallback;
    private final float base;
    private final int value;
    private final float scale;
    private final boolean active;

    EffectKind(int id, String key, int fallback, float base, int value, float scale) {
        this.id = id;
        this.key = key;
        this.fallback = fallback;
        this.base = base;
        this.value = value;
        this.scale = scale;
        this.active = true;
    }

    EffectKind(int id, String key, int fallback, float base) {
        this.id = id;
        this.key = key;
        this.fallback = fallback;
        this.base = base;
        this.value = 0;
        this.scale = 0.0F;
        this.active = false;
    }

    public int getId() {
        return this.id;
    }

    public int getMetadata() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    /** Food points raw, and cooked. */
    public int getFallback() {
        return this.fallback;
    }

    public int getValue() {
        return this.value;
    }

    /** Saturation raw, and cooked. */
    public float getBase() {
        return this.base;
    }

    public float getScale() {
        return this.scale;
    }

    /** Whether this fish can be cooked. */
    public boolean isActive() {
        return this.active;
    }

    public boolean canCook() {
        return this.active;
    }

    public static EffectKind byId(int id) {
        for (EffectKind kind : values()) {
            if (kind.id == id) {
                return kind;
            }
        }
        return COD;
    }

    public static EffectKind fromStack(ItemStack stack) {
        return byId(stack.getMetadata());
    }
}
