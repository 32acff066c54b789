package app.strings;

/**
 * Which way a tween is moving.
 */
public enum AnimationState {
    INCREASING,
    DECREASING,
    STABLE
}
