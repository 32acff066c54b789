/*
 * Holds a string key, an integer index and an ItemCategory group, plus an optional display name
 * that only the four-argument constructor sets; callers can check hasDisplayName before they rely
 * on getDisplayName.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Descriptor {
	private final String key;
	private final int index;

	private static final long stringKey = Bootstrap3.create(0xf85813e34319d1c4L ^ 0x477e0c47cc3dd36cL, 0x772049d63a63d903L ^ 0x9126b051712a570fL, MethodHandles.lookup().lookupClass()).scale(0xa8374b4732df1615L ^ 0xa837fcbc88794057L);

	/**
	 * This field is not final and has no setter here, so it stays null for objects built with the
	 * three-argument constructor.
	 */
	private String displayName;
	private final ItemCategory group;

	public int getIndex() {
		return index;
	}
	public boolean hasDisplayName() {
		final long keyMix = stringKey ^ (0xcee6f4e559ac37b7L ^ 0xcee6f35afa84ce4cL);

		return displayName!=null;
	}

	public Descriptor(String key, int index, ItemCategory group) {
		this.key = key;
		this.index = index;
		this.group = group;
	}

	public ItemCategory getGroup() {
		return group;
	}
	public String getKey() {
		return key;
	}
	public String getDisplayName() {
		return displayName;
	}

	public Descriptor(String key, String displayName, int index, ItemCategory group) {
		this.key = key;
		this.displayName = displayName;
		this.index = index;
		this.group = group;
	}
}
