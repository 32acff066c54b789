package app.strings;

/**
 * Marks the helpers that work beside the client; nothing is asked of them through it.
 */
public interface ClientAccess {
}
