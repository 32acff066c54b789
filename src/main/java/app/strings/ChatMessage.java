package app.strings;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * A piece of chat text given by a translation key and its arguments: it is shown in the language
 * loaded, the arguments put in its place holders. An argument that is itself chat text takes this
 * style as its base.
 */
public class ChatMessage extends TreeNode implements ChatMessage2 {
    private final String key;
    private final Object[] args;

    public ChatMessage(String key, Object... args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
        for (Object arg : this.args) {
            if (arg instanceof Node) {
                ((Node) arg).getAttributes().setBase(this.getAttributes());
            }
        }
    }

    public String getMessageLabel() {
        return this.key;
    }

    public Object[] getArguments() {
        return this.args;
    }

    @Override
    public Node setAttributes(Preferences attributes) {
        super.setAttributes(attributes);
        for (Object arg : this.args) {
            if (arg instanceof Node) {
                ((Node) arg).getAttributes().setBase(this.getAttributes());
            }
        }
        return this;
    }

    /** The translated text with the arguments in place, without styles; a bad format raises StringDecodeException. */
    @Override
    public String getTag() {
        Object[] values = new Object[this.args.length];
        for (int i = 0; i < this.args.length; i++) {
            Object arg = this.args[i];
            values[i] = arg instanceof Node ? ((Node) arg).getKind() : arg == null ? "null" : arg;
        }
        String format = Translations.getInstance().get(this.key);
        try {
            return String.format(format, values);
        } catch (IllegalFormatException e) {
            throw new StringDecodeException(this, e);
        }
    }

    @Override
    public Node getValue() {
        return this.copy();
    }

    public ChatMessage copy() {
        Object[] copies = new Object[this.args.length];
        for (int i = 0; i < this.args.length; i++) {
            copies[i] = this.args[i] instanceof Node ? ((Node) this.args[i]).getValue() : this.args[i];
        }
        ChatMessage other = this.newCopy(copies);
        other.setAttributes(this.getAttributes().copy());
        for (Node child : this.getChildren()) {
            other.addChild(child.getValue());
        }
        return other;
    }

    /** A message of this class with the same key and the given arguments. */
    ChatMessage newCopy(Object[] copies) {
        return new ChatMessage(this.key, copies);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
                || obj instanceof ChatMessage
                && this.key.equals(((ChatMessage) obj).key)
                && Arrays.equals(this.args, ((ChatMessage) obj).args)
                && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + this.key.hashCode();
    }

    @Override
    public String toString() {
        return "TranslatableComponent{key='" + this.key + "', args=" + Arrays.toString(this.args) + ", siblings=" + this.getChildren() + ", style=" + this.getAttributes() + '}';
    }
}
