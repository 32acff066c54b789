package app.strings;

/**
 * Thrown into a long task when the client stops while it runs, so that the task ends.
 */
public class ClientStoppedException extends RuntimeException {
}
