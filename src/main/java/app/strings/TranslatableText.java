package app.strings;

/**
 * A translated chat message under the name that some files use; ChatMessage holds the behaviour.
 */
public class TranslatableText extends ChatMessage {
    public TranslatableText(String key, Object... args) {
        super(key, args);
    }

    @Override
    ChatMessage newCopy(Object[] copies) {
        return new TranslatableText(this.getMessageLabel(), copies);
    }
}
