package app.strings;

/**
 * What armour is made of: how long it lasts, how much each piece protects, its enchantability and
 * the name of its texture. Leather armour, DYEABLE, is the one that takes a colour.
 */
public enum BoxKind {
    DYEABLE("leather", 5, new int[] {1, 3, 2, 1}, 15),
    CHAIN("chainmail", 15, new int[] {2, 5, 4, 1}, 12),
    IRON("iron", 15, new int[] {2, 6, 5, 2}, 9),
    GOLD("gold", 7, new int[] {2, 5, 3, 1}, 25),
    DIAMOND("diamond", 33, new int[] {3, 8, 6, 3}, 10);

    /** Leather armour under the name that the dye recipe gives it. */
    public static final BoxKind SOLID = DYEABLE;

    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    private final String label;
    private final int durabilityFactor;
    private final int[] reductions;
    private final int enchantability;

    BoxKind(String label, int durabilityFactor, int[] reductions, int enchantability) {
        this.label = label;
        this.durabilityFactor = durabilityFactor;
        this.reductions = reductions;
        this.enchantability = enchantability;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.label;
    }

    public int getDurability(int slot) {
        return BASE_DURABILITY[slot] * this.durabilityFactor;
    }

    public int getReduction(int slot) {
        return this.reductions[slot];
    }

    public int getEnchantability() {
        return this.enchantability;
    }

    /** The item that mends armour of this kind in an anvil. */
    public Item getRepairItem() {
        switch (this) {
            case DYEABLE:
                return Items.leather;
            case GOLD:
                return Items.goldIngot;
            case DIAMOND:
                return Items.diamond;
            default:
                return Items.ironIngot;
        }
    }
}
