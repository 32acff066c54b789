package app.strings;

/**
 * Fills a message template with the values that it is shown with.
 */
public interface TextFormat {
    String formatText(String template);
}
