package app.strings;

/**
 * The two blocks that share the flower variants: the first holds one variant, the other the rest.
 */
public enum NameKind {
    PRIMARY,
    SECONDARY;

    // The second block, under the name that the block class uses.
    public static final NameKind ALTERNATE = SECONDARY;
}
