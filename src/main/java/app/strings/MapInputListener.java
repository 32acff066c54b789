package app.strings;

/**
 * Marks the screens that show statistics; nothing is asked of them through it.
 */
public interface MapInputListener {
}
