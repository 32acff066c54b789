package app.strings;

/**
 * A piece of chat text with its style and the pieces that follow it, as the chat, the player list and
 * the commands hand it on.
 */
public interface ChatMessage2 extends Node {
    default Preferences getStyle() {
        return this.getAttributes();
    }

    /** The text of this piece alone, without its style and the pieces that follow. */
    default String getText() {
        return this.getTag();
    }

    default Node setStyle(Preferences style) {
        return this.setAttributes(style);
    }

    default Preferences getMetadata() {
        return this.getAttributes();
    }

    /** The text of this piece and all that follow it, with their style codes. */
    default String getFormattedText() {
        return this.getLabel();
    }

    default Node append(Node node) {
        return this.addChild(node);
    }
}
