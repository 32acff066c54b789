/*
 * Pairs a Node with an int as a LayerSource; the constructor stores root as target and depth as
 * index.
 */
package app.strings;

public class IndexedHolder implements LayerSource {
	private final int index;
	private final Node target;
	public static boolean assertionsDisabled;

	public Node getTarget() {
		return this.target;
	}
	public int getIndex() {
		return this.index;
	}
	public IndexedHolder(Node root, int depth) {
		this.target = root;
		this.index = depth;
	}
}
