// Stand-in for the sign-in library's session service (no registry serves it; the service is not rebuilt).
// No network: it answers as an unreachable service would, and knows no textures.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.exceptions.AuthenticationUnavailableException;

import java.util.HashMap;
import java.util.Map;

public class MinecraftSessionService {
    private static final String UNREACHABLE = "The session service cannot be reached";

    public void joinServer(GameProfile profile, String accessToken, String serverId) throws AuthenticationException {
        throw new AuthenticationUnavailableException(UNREACHABLE);
    }

    public GameProfile hasJoinedServer(GameProfile user, String serverId) throws AuthenticationUnavailableException {
        throw new AuthenticationUnavailableException(UNREACHABLE);
    }

    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> getTextures(GameProfile profile, boolean requireSecure) {
        return new HashMap<MinecraftProfileTexture.Type, MinecraftProfileTexture>();
    }

    // Nothing can be fetched: the profile comes back as it was given.
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        return profile;
    }
}
