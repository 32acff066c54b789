package app.strings;

/**
 * Whether a score is set or removed.
 */
public enum UpdateType {
    CHANGE,
    REMOVE
}
