/*
 * Background job that looks up a profile's skin textures through the owning cache's session
 * service, may retry once with freshly filled profile properties, and hands the result to the game
 * client thread. Textures that are not securely signed leave the map empty instead of aborting the
 * job. Whatever the map holds at the end goes to a TextureApplyTask scheduled on the game client.
 */
package app.strings;

import com.google.common.collect.Maps;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.InsecureTextureException;

import java.util.HashMap;

class ProfileTextureTask implements Runnable
{
	final TextureCache2 owner;
	final GameProfile profile;
	final boolean requireSecure;
	final TextureCallback listener;

	private static boolean assertionsOff;

	@Override
	public void run() {
		int flagA = Flags.getFlagA();
		final HashMap textures = Maps.newHashMap();
		final int n = flagA;
		try {
			textures.putAll(TextureCache2.getSessionService(owner).getTextures(profile, requireSecure));
		}
		catch (InsecureTextureException e) {
			// textures stay empty when they are not securely signed
		}
		// A retry is wanted when nothing was found; with flag A set, it is further limited to the
		// profile of the signed-in session.
		boolean refetch;
		try {
			refetch = textures.isEmpty();
			if (n != 0 && refetch) {
				refetch = profile.getId().equals(GameClient.getInstance().getSession().getProfile().getId());
			}
		} catch (InsecureTextureException e) {
			throw passThrough(e);
		}
		try {
			if (refetch) {
				// The retry first fills the profile's properties from the session service, then
				// reads its textures with no secure check, adding them to the same map.
				textures.putAll(TextureCache2.getSessionService(owner).getTextures(TextureCache2.getSessionService(owner).fillProfileProperties(profile, false), false));
			}
		} catch (InsecureTextureException e1) {
			throw passThrough(e1);
		}
		
		GameClient.getInstance().schedule(new TextureApplyTask(this, textures));
	}

	private static InsecureTextureException passThrough(final InsecureTextureException e) {
		return e;
	}

	ProfileTextureTask(TextureCache2 owner, GameProfile profile, boolean requireSecure, TextureCallback listener) {
		this.owner = owner;
		this.profile = profile;
		this.requireSecure = requireSecure;
		this.listener = listener;
	}
}
