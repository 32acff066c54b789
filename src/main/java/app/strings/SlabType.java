package app.strings;

/** Which half of the cell a slab fills. */
public enum SlabType implements Named {
    TOP("top"),
    BOTTOM("bottom");

    public static final SlabType LOWER = BOTTOM;

    private final String name;

    SlabType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
