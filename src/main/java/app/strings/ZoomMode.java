package app.strings;

/**
 * How a zoom layer fills in the cells between the ones it scales up: by a seeded choice among the
 * neighbours, by a plain random one, or by copying the nearest.
 */
public enum ZoomMode {
    SEEDED,
    FUZZY,
    NEAREST
}
