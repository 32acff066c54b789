package app.strings;

import java.util.List;

public interface Node extends Iterable<Node> {
	Node withText(String text);
	String getKind();
	List getChildren();
	Node addChild(Node node);
	String getLabel();
	Preferences getAttributes();
	Node setAttributes(Preferences attributes);
	Node getValue();
	String getTag();

	/** The text of this node and all that follow it, without styles. */
	default String getText() {
		return getKind();
	}

	default String toPlainText() {
		return getKind();
	}

	default String toPlainString() {
		return getKind();
	}

	default String getPlainText() {
		return getKind();
	}
}
