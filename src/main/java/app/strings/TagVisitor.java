/*
 * A callback that receives each Node passed to visit.
 */
package app.strings;

public interface TagVisitor {
	void visit(Node node);
}
