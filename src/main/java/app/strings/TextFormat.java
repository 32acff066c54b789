package app.strings;

/**
 * Fills a message template with the values that it is shown with.
 */
public interface TextFormat extends Translator {
    String formatText(String template);

    default String translate(String text) {
        return this.formatText(text);
    }
}
