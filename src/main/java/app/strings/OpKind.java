package app.strings;

/**
 * The variants of a pillar block by metadata: plain, carved, or a pillar along one of the three axes.
 */
public enum OpKind implements Named {
    DEFAULT(0, "default"),
    VARIANT(1, "chiseled"),
    PILLAR_Y(2, "lines_y"),
    PILLAR_X(3, "lines_x"),
    PILLAR_Z(4, "lines_z");

    private final int meta;
    private final String name;

    OpKind(int meta, String name) {
        this.meta = meta;
        this.name = name;
    }

    public int getMeta() {
        return this.meta;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /** The variant of the given metadata; out of range gives the plain one. */
    public static OpKind byMeta(int meta) {
        for (OpKind kind : values()) {
            if (kind.meta == meta) {
                return kind;
            }
        }
        return DEFAULT;
    }
}
