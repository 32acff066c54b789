package app.strings;

/** The two cells of a two-block piece such as a bed or a door. */
public enum DoorHalf implements Named {
    HEAD("head"),
    FOOT("foot");

    public static final DoorHalf FIRST = HEAD;
    public static final DoorHalf SECOND = FOOT;
    public static final DoorHalf LOWER = FOOT;

    private final String name;

    DoorHalf(String name) {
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
