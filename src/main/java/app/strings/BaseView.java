package app.strings;

public abstract class BaseView extends Component2 implements Viewable {

	public static boolean assertionsDisabled;
	
	protected boolean visible = false;

	protected BaseView(ResourceIdentifier format) {
		super(format);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}
}
