package app.strings;

public interface Visitor
{
	void visitPoint( double fX, double fY, double fZ );

	boolean visitBox( BoundingBox bb );
}
