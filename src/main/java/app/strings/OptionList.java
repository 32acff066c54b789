/*
 * Holds a labelled value limited to a fixed list of strings: the constructor keeps the options
 * plus a lower-cased copy and defaults to the first option. replaceValue routes through
 * addIfKnown, so only case-insensitive matches replace the value, while addUnchecked writes any
 * string directly.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OptionList extends LabeledValue {


	public static boolean assertionsDisabled;
	private static final long key = Bootstrap3.create(0xbf23f77484ef4a8L ^ 0x2e8b215b7312bde8L,
			0x39b6fae2a85140d3L ^ 0x236519211eaa1eb6L, MethodHandles.lookup().lookupClass())
			.scale(0xff1e84e9bd4ac329L ^ 0xff1ee5690942f455L);
	private final List values;
	private final List lowerValues;

	public OptionList(String label, Object value, String[] values) {
		// The first option becomes the initial value; an empty array throws
		// ArrayIndexOutOfBoundsException.
		super(label, value, values[0]);

		// Arrays.asList is backed by the given array, so later writes to that array show through
		// getValues.
		this.values = Arrays.asList(values);
		this.lowerValues = new ArrayList();
		for (String value2 : values) {
			this.lowerValues.add(value2.toLowerCase());
		}
	}

	// Only accepts values that match one of the options, ignoring case
	public void addIfKnown(String value) {
		if (this.lowerValues.contains(value.toLowerCase())) {
			// Uses super so the call does not loop back through the override below; the caller's
			// spelling is stored, so with options "On" and "Off", "ON" is accepted and stored as
			// "ON".
			super.replaceValue(value);
		}
	}

	public void addUnchecked(String value) {
		super.replaceValue(value);
	}

	@Override
	public void replaceValue(Object value) {
		// A non-String value fails the cast with ClassCastException; unmatched strings are
		// silently ignored.
		this.addIfKnown((String) value);
	}

	@Override
	public boolean equals(Object o) {
		// Compares the current value with o, so an OptionList equals a plain value equal to its
		// current value.
		return o == this || this.getValue().equals(o);
	}

	public List getLowerValues() {
		return this.lowerValues;
	}

	public List getValues() {
		return this.values;
	}
}
