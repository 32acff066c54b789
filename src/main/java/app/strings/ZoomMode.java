package app.strings;

/**
 * What an edge layer (ZoomLayer) does to the climate zones: SEEDED makes warm land next to cold or
 * icy land temperate, FUZZY makes icy land next to warm or temperate land cold, NEAREST marks one
 * land cell in 13 with a special variant.
 */
public enum ZoomMode {
    SEEDED,
    FUZZY,
    NEAREST
}
