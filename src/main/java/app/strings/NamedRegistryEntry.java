package app.strings;

import java.util.List;

public class NamedRegistryEntry extends RegisteredScorer {

	@Override
	public boolean isValid() {
		// A value XORed with itself is 0, so this always returns false.
		return (int) ((long) 651237768 ^ 651237768) != 0;
	}

	/**
	 * Registers itself in the scorer registry under prefix plus format code.
	 */
	public NamedRegistryEntry(String prefix, ChatFormat format) {
		super(prefix + format.getCode());
	}

	@Override
	public DisplayMode2 getType() {
		return DisplayMode2.REGISTERED;
	}

	@Override
	public int score(List list) {
		// Always 0, whatever the list.
		return (int) ((long) 1578806687 ^ 1578806687);
	}
}
