package app.strings;

/** The axis that a log lies along, or none for a log with bark on all sides. */
public enum Axis implements Named {
    X("x"),
    Y("y"),
    Z("z"),
    NONE("none");

    private final String name;

    Axis(String name) {
        this.name = name;
    }

    public static Axis fromAxis(Direction.Axis axis) {
        switch (axis) {
            case X: return X;
            case Y: return Y;
            case Z: return Z;
            default: return NONE;
        }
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
