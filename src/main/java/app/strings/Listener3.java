package app.strings;

/**
 * Marks the screens that list servers; nothing is asked of them through it.
 */
public interface Listener3 {
}
