package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** An operator of the server: the player's profile and the permission level granted to it. */
public class OperatorEntry extends JsonSerializable {
    private final int permissionLevel;

    public OperatorEntry(GameProfile profile, int permissionLevel) {
        super(profile);
        this.permissionLevel = permissionLevel;
    }

    public OperatorEntry(JsonObject json) {
        super(profileFromJson(json), json);
        this.permissionLevel = json.has("level") ? json.get("level").getAsInt() : 0;
    }

    private static GameProfile profileFromJson(JsonObject json) {
        if (!json.has("uuid") || !json.has("name")) {
            return null;
        }
        try {
            return new GameProfile(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }

    @Override
    protected void serialize(JsonObject json) {
        GameProfile profile = (GameProfile) this.getProfile();
        if (profile != null) {
            json.addProperty("uuid", profile.getId() == null ? "" : profile.getId().toString());
            json.addProperty("name", profile.getName());
            json.addProperty("level", this.permissionLevel);
        }
    }
}
