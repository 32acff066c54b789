/*
 * Keeps GameProfile entries in an EntryList bound to a file, rebuilding each JSON object as a
 * SerializedProfile and giving each profile the string form of its UUID as its key. keyOf casts
 * its argument to GameProfile and passes it to getProfileKey. Name lookup and getKeys both walk
 * every stored value and read the wrapped profile's name.
 */
package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class CachedProfileStore extends EntryList {

	public CachedProfileStore(File file) {
		super(file);
	}

	@Override
	protected String keyOf(Object object) {
		GameProfile gameProfile = (GameProfile)object;
		return getProfileKey(gameProfile);
	}

	@Override
	protected JsonSerializable createEntry(JsonObject jo) {
		return new SerializedProfile(jo);
	}

	/**
	 * Keys on the id rather than the name, so two profiles sharing a name get different keys; a
	 * profile with a null id throws NullPointerException here.
	 */
	protected String getProfileKey(GameProfile gameProfile) {
		return gameProfile.getId().toString();
	}

	// Case-insensitive lookup by player name; null when no entry matches.
	public GameProfile getProfileByName(String name) {
		long hash = hashSeed ^ (0xb8a4123623d279d2L ^ 0xb8a40c57ce0cd564L);
		Iterator iterator = getItems().values().iterator();

		SerializedProfile profile;
		// Linear scan: when several names match ignoring case, the first in the map's iteration
		// order wins. An empty store returns null, while a null name throws only once an entry
		// exists.
		while (true) {
			if (!iterator.hasNext()) {
				return null;
			} else {
				Object entry = iterator.next();
				profile = (SerializedProfile) entry;
				if (name.equalsIgnoreCase(((GameProfile) profile.getProfile()).getName())) {
					break;
				}
			}
		}
		return (GameProfile) profile.getProfile();
	}

	@Override
	public String[] getKeys() {
		long hash = hashSeed ^ (0x300f701f7e8ca573L ^ 0x300f6b7967d4c008L);
		int counter;

		// Returns player names rather than the UUID keys; the array is sized from the map, so each
		// value fills exactly one slot in iteration order.
		String[] output = new String[this.getItems().size()];
		counter = 0;

		for (Object profile : this.getItems().values()) {
			output[counter++] = ((GameProfile) ((SerializedProfile)profile).getProfile()).getName();
		}

		return output;
	}

	private static FlowException passThrough(FlowException e) {
		return e;
	}

	private static final long hashSeed = Bootstrap3.forClass(0xe1765e256dc7bf9dL ^ 0xbdc11460ff445709L, 0xcbd71dbad2ae3692L ^ 0x84c81861a3942856L, MethodHandles.lookup().lookupClass()).derive(0x96f7132409d1d628L ^ 0x96f70352af6b7b0aL);
	public static boolean $assertionsDisabled$;
}
