package app.strings;

import java.util.List;

public class NamedRegistryEntry implements Named {
	private final String name;

	@Override
	public boolean isEnabled() {
		// A value XORed with itself is 0, so this always returns false.
		return (int) ((long) 651237768 ^ 651237768) != 0;
	}

	/**
	 * Registers itself in Named.registry under prefix plus format code.
	 */
	public NamedRegistryEntry(String prefix, ChatFormat format) {
		this.name = prefix + format.getCode();
		Named.registry.put(this.name, this);
	}

	@Override
	public NamedKind getKind() {
		return NamedKind.DEFAULT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int count(List list) {
		// Always 0, whatever the list.
		return (int) ((long) 1578806687 ^ 1578806687);
	}
}
