package app.strings;

import com.google.common.base.Function;

import java.util.Iterator;

/*
 * Traverser
 */
final class ChildIteratorFunction implements Function<Node, Iterator<Node>> {
	@Override
	public Iterator<Node> apply(final Node from) {
		// For a TreeNode this yields the node itself before its descendants.
		return from.iterator();
	}
}
