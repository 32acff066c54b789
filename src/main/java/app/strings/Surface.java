/*
 * Contract: set indexed float values, select length, reset, set direction, expose format.
 */
package app.strings;

public interface Surface {
	void setValues(int index, float[] values);
	void select(int length);
	void reset();
	void setTransform(Direction d);
	VertexFormat getSource();
}
