/*
 * Reports an entity's bounds and its width and height.
 */
package app.strings;

public abstract interface Spawnable
{
	public abstract Node getBounds();

	public abstract float getWidth();

	public abstract float getHeight();
}
