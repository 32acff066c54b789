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
}
