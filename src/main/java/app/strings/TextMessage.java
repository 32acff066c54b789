/*
 * Holds fixed text along with the style attributes and child nodes it inherits from TreeNode.
 * getValue returns a deep copy, and equality needs both the same text and equal inherited state.
 */
package app.strings;

/**
 * A piece of chat text that is shown as written.
 */
public class TextMessage extends TreeNode implements ChatMessage2 {
    private final String text;

    public TextMessage(String text) {
        this.text = text;
    }

    @Override
    public String getTag() {
        return this.text;
    }

    @Override
    public Node getValue() {
        return this.copy();
    }

    public TextMessage copy() {
        TextMessage other = new TextMessage(this.text);
        other.setAttributes(this.getAttributes().copy());
        // Each child is copied through its own getValue, so the copy and this message share no
        // child nodes.
        for (Node child : this.getChildren()) {
            other.addChild(child.getValue());
        }
        return other;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
                || obj instanceof TextMessage
                && this.text.equals(((TextMessage) obj).text)
                && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the text's hash, the same two parts that equals
        // compares.
        return 31 * super.hashCode() + this.text.hashCode();
    }

    @Override
    public String toString() {
        return "TextComponent{text='" + this.text + "', siblings=" + this.getChildren() + ", style=" + this.getAttributes() + '}';
    }
}
