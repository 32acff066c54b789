package app.strings;

public abstract class BaseView extends Scrollbar implements Viewable {

	public static boolean assertionsDisabled;
	
	protected boolean visible = false;

	protected BaseView(ResourceIdentifier format) {
		// a moving sound starts at full volume and pitch at the origin; subclasses move it each tick
		super(format, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}
}
