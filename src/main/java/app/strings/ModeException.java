package app.strings;

/**
 * Unchecked exception that the flow wrappers catch and pass through unchanged.
 */
public class ModeException extends RuntimeException {
}
