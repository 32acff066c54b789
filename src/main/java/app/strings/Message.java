package app.strings;

/**
 * A translated chat message under the name that some files use; ChatMessage holds the behaviour.
 */
public class Message extends ChatMessage {
    public Message(String key, Object... args) {
        super(key, args);
    }

    @Override
    ChatMessage newCopy(Object[] copies) {
        return new Message(this.getMessageLabel(), copies);
    }
}
