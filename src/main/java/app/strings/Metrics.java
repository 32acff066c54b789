package app.strings;

public interface Metrics {

	public float getX();

	public float getY();

	public Anchor getAnchor();

	public int getMode();

	public boolean isActive();

	public float getAlpha();

	public ResourceIdentifier getBounds();

	public float getWidth();

	public float getScale();

}
