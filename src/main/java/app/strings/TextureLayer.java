/*
 * Immutable pair of a layer index and an integer value; TextureAnimation reads the value for layer
 * visibility and duration.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class TextureLayer {
	private final int index;
	private final int flags;
	private static boolean assertionsOff;
	private static final long stringKey = Bootstrap3.create(0x45c6b410817b7bcaL ^ 0xa0bb3904a5d7f404L, 0xc702d15aec5bf494L ^ 0x34b0275a2a88f85bL, MethodHandles.lookup().lookupClass()).scale(0xfd4a898c6525633eL ^ 0xfd4a3f742f013e3bL);
	
	public TextureLayer(int index) {
		// -1 marks a layer without its own value
		this(index, -1);
	}

	public TextureLayer(int index, int flags) {
		this.index = index;
		this.flags = flags;
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * True only when the value is -1, as with the one-argument constructor; any other value,
	 * including 0, gives false.
	 */
	public boolean isVisible() {
		long stringKey = TextureLayer.stringKey ^ (0x2ac789cbb4dd51bcL ^ 0x2ac7fb21ac44f7eeL);
		int value = this.flags;
		try {
			if (value != -1) {
				return false;
			}
			value = 1;
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		return (value & 1) != 0;
	}
	
	public int getFlags() {
		return flags;
	}

	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}
}
