package app.strings;

/**
 * A module that keeps a set of chosen blocks; otherwise it only forwards the descriptor.
 */
public class DefaultBlockContainer extends Feature {
	// The blocks picked for this module; FlagStore loads and saves them.
	public final java.util.Set<Block> items = new java.util.LinkedHashSet<>();

	public DefaultBlockContainer(final Descriptor descriptor) {
		super(descriptor);
	}

	@Override
	public void begin() {
	}
}
