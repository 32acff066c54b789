package app.strings;

/** The variants of a block that keeps its variant in the metadata (CreativeTab); one so far. */
public enum TabType implements Named {
    DEFAULT(0, "default");

    private static final TabType[] BY_ID = values();

    private final int id;
    private final String name;

    TabType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public static TabType byId(int id) {
        return BY_ID[id < 0 || id >= BY_ID.length ? 0 : id];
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
