package app.strings;

/**
 * Adds nothing to Feature and only forwards the descriptor.
 */
public class DefaultBlockContainer extends Feature {

	public DefaultBlockContainer(final Descriptor descriptor) {
		super(descriptor);
	}

	@Override
	public void begin() {
	}
}
