/*
 * Listener told when a profile texture's resource is ready, along with the texture's type and
 * description.
 */
package app.strings;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

public interface TextureCallback {
	void onTextureLoaded(MinecraftProfileTexture.Type type, ResourceIdentifier resourceId, MinecraftProfileTexture texture);
}
