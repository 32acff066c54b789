package app.strings;


import java.util.Arrays;

import com.google.common.collect.Collections2;

/**
 * The flower variants: each belongs to one of the two blocks and has its item damage value there.
 */
public enum NameResolver implements Named {
    YELLOW(NameKind.PRIMARY, 0, "yellow"),
    RED(NameKind.SECONDARY, 0, "red"),
    BLUE(NameKind.SECONDARY, 1, "blue"),
    MAGENTA(NameKind.SECONDARY, 2, "magenta"),
    WHITE(NameKind.SECONDARY, 3, "white"),
    ORANGE(NameKind.SECONDARY, 4, "orange"),
    PINK(NameKind.SECONDARY, 5, "pink");

    public static final NameResolver PRIMARY_DEFAULT = YELLOW;
    public static final NameResolver ALTERNATE_DEFAULT = RED;

    private final NameKind kind;
    private final int meta;
    private final String name;

    NameResolver(NameKind kind, int meta, String name) {
        this.kind = kind;
        this.meta = meta;
        this.name = name;
    }

    public NameKind getKind() {
        return this.kind;
    }

    public int getMeta() {
        return this.meta;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public static NameResolver[] valuesOf(NameKind kind) {
        return (NameResolver[]) Collections2.filter(Arrays.asList(values()), new NameResolver$1(kind)).toArray(new NameResolver[0]);
    }

    // The variant of the block with the damage value; the block's first one where none has it.
    public static NameResolver fromMeta(NameKind kind, int meta) {
        NameResolver[] variants = valuesOf(kind);
        for (NameResolver variant : variants) {
            if (variant.meta == meta) {
                return variant;
            }
        }
        return variants[0];
    }

    public static NameResolver resolve(NameKind kind, int meta) {
        return fromMeta(kind, meta);
    }
}
