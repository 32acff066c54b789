package app.strings;

import com.mojang.authlib.GameProfile;

/** Finds the id that a player's name stands for, as a string, through the server's profile cache. */
public class ProfileUuidResolver {
    public static String lookupUuid(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        Server server = Server.getInstance();
        if (server == null) {
            return "";
        }
        GameProfile profile = server.getProfileCache().getProfileByName(name);
        return profile != null && profile.getId() != null ? profile.getId().toString() : "";
    }
}
