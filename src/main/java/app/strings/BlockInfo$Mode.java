package app.strings;

/** How a block's model is shifted inside its cell: not at all, or by a random offset in x and z (flowers). */
public enum BlockInfo$Mode {
    PRIMARY,
    SECONDARY
}
