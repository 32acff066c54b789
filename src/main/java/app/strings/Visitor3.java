/*
 * Receives points as x, y, z doubles and boxes, answering each box with a boolean.
 */
package app.strings;

public interface Visitor3
{
	void visitPoint( double fX, double fY, double fZ );

	boolean visitBox( BoundingBox bb );
}
