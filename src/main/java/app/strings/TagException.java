package app.strings;

/**
 * Thrown when a tag written as text cannot be parsed.
 */
public class TagException extends Exception {
    public TagException(String message) {
        super(message);
    }
}
