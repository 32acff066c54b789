package app.strings;

/** The shape of a stair: straight, or turned into an inner or an outer corner. */
public enum Arm implements Named {
    NONE("straight"),
    TALL("inner_right"),
    SHORT("inner_left"),
    HIGH("outer_right"),
    LOW("outer_left");

    private final String name;

    Arm(String name) {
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
