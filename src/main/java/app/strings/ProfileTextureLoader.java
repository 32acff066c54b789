/*
 * Guava cache loader behind TextureCache2's profile cache: on a miss it asks the game client's
 * session service for the profile's textures, without requiring a secure signature.
 */
package app.strings;

import com.google.common.cache.CacheLoader;
import com.mojang.authlib.GameProfile;

import java.util.Map;

class ProfileTextureLoader extends CacheLoader<GameProfile, Map> {
	final TextureCache2 owner;
	
	public Map fetchTextures(GameProfile profile) {
		return GameClient.getInstance().getSessionService().getTextures(profile, false);
	}

	ProfileTextureLoader(TextureCache2 parent) {
		this.owner = parent;
	}

	@Override
	public Map load(GameProfile key) {
		return fetchTextures(key);
	}
}
