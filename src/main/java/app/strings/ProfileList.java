/*
 * Keeps a file-backed list of game profiles, each stored as a SerializableProfile and keyed by its
 * profile's UUID string, with lookups by profile or by case-insensitive name.
 */
package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.Collection;

public class ProfileList extends EntryList {
	
	public ProfileList(File file) {
		super(file);
	}
	public boolean contains(GameProfile profile) {
		return this.containsItem(profile);
	}
	@Override
	public String[] getKeys() {
        String[] ret = new String[this.getItems().size()];
        int i = 0;
        // Fills the array with player names, not the UUID keys that keyOf produces, in the order
        // the item map yields its values.
        for (SerializableProfile value : (Collection<SerializableProfile>) this.getItems().values()) {
            GameProfile gameProfile = (GameProfile) value.getProfile();
            ret[i++] = gameProfile.getName();
        }
        return ret;
	}
    
	@Override
	protected JsonSerializable createEntry(JsonObject json) {
		return new SerializableProfile(json);
	}
	@Override
	protected String keyOf(Object object) {
		GameProfile user = (GameProfile) object;
        return user.getId().toString();
	}
    public GameProfile findByName(String name) {
        for (SerializableProfile value : (Collection<SerializableProfile>) this.getItems().values()) {
            // Matches case-insensitively and returns the first hit, or null if none; a null name
            // throws here.
            if (!name.equalsIgnoreCase(((GameProfile) value.getProfile()).getName())) continue;
            return (GameProfile) value.getProfile();
        }
        return null;
    }
	/**
	 * Builds the same UUID key as keyOf(Object).
	 */
	protected String keyOf(GameProfile user) {
        return user.getId().toString();
	}	

}
