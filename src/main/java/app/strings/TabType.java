package app.strings;

/** The kinds of red sandstone (CreativeTab), by metadata; the names are those of their models. */
public enum TabType implements Named {
    DEFAULT(0, "red_sandstone"),
    CHISELED(1, "chiseled_red_sandstone"),
    SMOOTH(2, "smooth_red_sandstone");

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
