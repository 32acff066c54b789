/*
 * Finds a flower variant from a block kind and a damage value. valuesOf keeps, in declaration
 * order, the constants accepted by a NameResolver$1 built from the kind. fromMeta scans that array
 * for a matching meta, and resolve only forwards to fromMeta.
 */
package app.strings;


import java.util.Arrays;

import com.google.common.collect.Collections2;

/**
 * The flower variants: each belongs to one of the two blocks and has its item damage value there.
 */
public enum NameResolver implements Named {
    /**
     * Damage values are counted per block: DANDELION and POPPY both use 0, so a damage value alone
     * does not pick a variant and the kind is needed too.
     */
    DANDELION(NameKind.PRIMARY, 0, "dandelion"),
    POPPY(NameKind.SECONDARY, 0, "poppy"),
    BLUE_ORCHID(NameKind.SECONDARY, 1, "blue_orchid"),
    ALLIUM(NameKind.SECONDARY, 2, "allium"),
    HOUSTONIA(NameKind.SECONDARY, 3, "houstonia"),
    RED_TULIP(NameKind.SECONDARY, 4, "red_tulip"),
    ORANGE_TULIP(NameKind.SECONDARY, 5, "orange_tulip"),
    WHITE_TULIP(NameKind.SECONDARY, 6, "white_tulip"),
    PINK_TULIP(NameKind.SECONDARY, 7, "pink_tulip"),
    OXEYE_DAISY(NameKind.SECONDARY, 8, "oxeye_daisy");

    public static final NameResolver PRIMARY_DEFAULT = DANDELION;
    public static final NameResolver ALTERNATE_DEFAULT = POPPY;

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
        // Collections2.filter keeps the order of values(), and toArray builds a new array on each
        // call, so callers can change it without affecting other calls.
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
        // If the filter leaves no variants, this index throws ArrayIndexOutOfBoundsException
        // rather than returning a default.
        return variants[0];
    }

    public static NameResolver resolve(NameKind kind, int meta) {
        return fromMeta(kind, meta);
    }
}
