/*
 * Callback interface receiving the Surface that was updated.
 */
package app.strings;

public interface SurfaceListener {
	void onUpdate(Surface surface);
}
