package app.strings;

/**
 * Where a kind of mob is placed when the world spawns it: on the ground, or in water.
 */
public enum RegistryKind {
    DEFAULT,
    SPECIAL
}
