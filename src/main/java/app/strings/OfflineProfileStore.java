/*
 * Keeps GameProfile entries in an EntryList tied to a file, rebuilding each JSON object as a
 * ProfileRecord and keying each profile by its UUID string through getProfileKey. Name lookup and
 * getKeys scan every stored record and read its wrapped profile's name.
 */
package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;

public class OfflineProfileStore extends EntryList {

	private static final long hashSeed = Bootstrap3.forClass(0x3bb1f1d6f5448e2L ^ 0x7b4e534c1cd28d7L, 0x1d5807f2714a4f0bL ^ 0x851d61aa75cc4389L, MethodHandles.lookup().lookupClass()).derive(0xb03d6c40bcfe5963L ^ 0xb03dd724ac633402L);

	@Override
	protected JsonSerializable createEntry(JsonObject jo) {
		return new ProfileRecord(jo);
	}

	public OfflineProfileStore(File file) {
		super(file);
	}

	@Override
	protected String keyOf(Object o) {
		GameProfile gp = (GameProfile) o;
		return getProfileKey(gp);
	}

	// Case-insensitive lookup by player name; null when no entry matches.
	public GameProfile getProfileByName(String name) {
		long hash = hashSeed ^ (0x91551c9f2a2bf411L ^ 0x91551b463cd88b37L);
		Iterator iterator = getItems().values().iterator();

		ProfileRecord entry;

		// hasNext is checked before each cast, so an empty store returns null. The loop stops at
		// the first record whose name matches ignoring case, so "Alex" finds "alex".
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			Object item = iterator.next();
			entry = (ProfileRecord) item;
		} while (!name.equalsIgnoreCase(((GameProfile) entry.getProfile()).getName()));

		return (GameProfile) entry.getProfile();
	}

	@Override
	public String[] getKeys() {
		long hash = hashSeed ^ (0xbeb95252a2c25c2eL ^ 0xbeb923b698c37c69L);
		String[] names = new String[getItems().size()];

		int counter = (int)0;
		// Unchecked cast: a stored value that is not a ProfileRecord fails with ClassCastException
		// inside the loop. Names, not UUID keys, fill the array in iteration order.
		Collection<ProfileRecord> values = (Collection<ProfileRecord>) getItems().values();
		for (ProfileRecord entry : values) {
			names[counter++] = ((GameProfile) entry.getProfile()).getName();
		}

		return names;
	}

	/**
	 * Uses the id, not the name, so renamed players keep their key; a profile with a null id
	 * throws NullPointerException.
	 */
	protected String getProfileKey(GameProfile gp) {
		return gp.getId().toString();
	}

	private static FlowException passThrough(FlowException e) {
		return e;
	}

	public static boolean $assertionsDisabled$;
}
