package app.strings;

/**
 * The patterns that a banner's layers can carry: each has a name, a short id that the layer tags
 * store, and, when it can be crafted, either an item that adds it or a 3x3 layout of dye.
 */
public enum TagKind {
    DEFAULT("base", "b");

    private final String name;
    private final String id;
    private final String[] layout;
    private final ItemStack ingredient;

    TagKind(String name, String id) {
        this.name = name;
        this.id = id;
        this.layout = new String[3];
        this.ingredient = null;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public String[] getLayout() {
        return this.layout;
    }

    public ItemStack getIngredient() {
        return this.ingredient;
    }

    public boolean isIngredientBased() {
        return this.ingredient != null;
    }

    /** Whether a crafting grid can add this pattern: by an ingredient or by a layout. */
    public boolean isCraftable() {
        return this.ingredient != null || this.layout[0] != null;
    }

    public static TagKind byName(String name) {
        for (TagKind kind : values()) {
            if (kind.name.equals(name)) {
                return kind;
            }
        }
        return null;
    }

    /** The pattern stored under the given number, the order of the patterns; null when none. */
    public static TagKind fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }
}
