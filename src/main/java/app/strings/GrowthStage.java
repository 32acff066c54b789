/*
 * Maps each metadata value to a named cap layout for reading and writing block states. fromAge
 * scans values() in order and falls back to ALL_INSIDE for any number that has no constant, such
 * as 11 or 16.
 */
package app.strings;

/** Which faces of a huge mushroom block show the cap, by metadata. */
public enum GrowthStage implements Named {
    ALL_INSIDE(0, "all_inside"),
    NORTH_WEST(1, "north_west"),
    NORTH(2, "north"),
    NORTH_EAST(3, "north_east"),
    WEST(4, "west"),
    CENTER(5, "center"),
    EAST(6, "east"),
    SOUTH_WEST(7, "south_west"),
    SOUTH(8, "south"),
    SOUTH_EAST(9, "south_east"),
    STEM(10, "stem"),
    ALL_OUTSIDE(14, "all_outside"),
    ALL_STEM(15, "all_stem");

    /**
     * DEFAULT is ALL_OUTSIDE, while unknown metadata in fromAge gives ALL_INSIDE; the two differ.
     */
    public static final GrowthStage DEFAULT = ALL_OUTSIDE;

    private final int meta;
    private final String name;

    GrowthStage(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getAge() {
        return this.meta;
    }

    public static GrowthStage fromAge(int meta) {
        for (GrowthStage stage : values()) {
            if (stage.meta == meta) {
                return stage;
            }
        }
        return ALL_INSIDE;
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
