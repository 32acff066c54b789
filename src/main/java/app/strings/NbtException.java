package app.strings;

/**
 * Thrown by NbtParser when its text is no valid compound tag.
 */
public class NbtException extends Exception {
    public NbtException(String message, Throwable cause) {
        super(message, cause);
    }
}
