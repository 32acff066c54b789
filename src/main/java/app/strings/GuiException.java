package app.strings;

/**
 * A failure while a screen handles its input.
 */
public class GuiException extends RuntimeException {
}
