/*
 * Returns from.getValue() after replacing its attributes with their snapshot; TreeNode maps
 * descendants through it.
 */
package app.strings;

import com.google.common.base.Function;

final class CopyFunction implements Function<Node, Node> {
	@Override
	public Node apply(final Node from) {
		final Node to = from.getValue();
		final Preferences attributes = to.getAttributes();
		to.setAttributes(attributes.snapshot());
		return to;
	}
}
