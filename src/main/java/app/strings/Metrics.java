package app.strings;

public interface Metrics {

	public float getX();

	public float getY();

	// whether the sound is heard fainter with distance
	public boolean getAnchor();

	public int getMode();

	public boolean isActive();

	public float getAlpha();

	public ResourceIdentifier getBounds();

	public float getWidth();

	public float getScale();

}
