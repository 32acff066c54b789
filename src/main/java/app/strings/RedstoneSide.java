package app.strings;

/** How redstone dust meets one side: up the block there, along the side, or not at all. */
public enum RedstoneSide implements Named {
    UP("up"),
    SIDE("side"),
    NONE("none");

    private final String name;

    RedstoneSide(String name) {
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
