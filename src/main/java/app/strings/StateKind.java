package app.strings;

/**
 * What a world border packet carries: one of its two sizes, or all its dimensions.
 */
public enum StateKind {
    PRIMARY,
    SECONDARY,
    DIMENSIONS
}
