package app.strings;

/**
 * A translated chat message under the name that some files use; ChatMessage holds the behaviour.
 */
public class TranslatedText extends ChatMessage {
    public TranslatedText(String key, Object... args) {
        super(key, args);
    }

    @Override
    ChatMessage newCopy(Object[] copies) {
        return new TranslatedText(this.getMessageLabel(), copies);
    }
}
