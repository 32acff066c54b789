package app.strings;

/**
 * Marks the controls of the option screens that stand for an option; nothing is asked of them through it.
 */
public interface StreamSource {
}
