/*
 * Runs on the game client after ProfileTextureTask has gathered a profile's textures, and starts
 * loading each texture that is present through the owning TextureCache2. The skin is handled
 * before the cape, both with the task's listener, and a missing entry is skipped.
 */
package app.strings;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;

class TextureApplyTask implements Runnable
{
	final ProfileTextureTask task;
	final HashMap textures;

	private static boolean assertionsOff;

	@Override
	public void run() {
		long stringKey = TextureApplyTask.stringKey ^ (0xb7a2995402efbe43L ^ 0xb7a2e8635056aa0aL);
		boolean present;
		try {
			present = this.textures.containsKey(Type.SKIN);
			if (present) {
				// The map is raw, so the value is cast to the texture description that loadTexture
				// expects.
				this.task.owner.loadTexture((MinecraftProfileTexture) this.textures.get(Type.SKIN), Type.SKIN, this.task.listener);
			}
			present = this.textures.containsKey(Type.CAPE);
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		try {
			if (present) {
				this.task.owner.loadTexture((MinecraftProfileTexture) this.textures.get(Type.CAPE), Type.CAPE, this.task.listener);
			}
		} catch (PayloadException e1) {
			throw passThrough(e1);
		}
	}

	TextureApplyTask(ProfileTextureTask task, HashMap textures) {
		this.task = task;
		this.textures = textures;
	}
	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}

	private static final long stringKey = Bootstrap3.create(0xa5b3cb1d883f444bL ^ 0xed3336ced0c301a5L, 0x99dbdf83d2429078L ^ 0x4fece4e1c04c459dL, MethodHandles.lookup().lookupClass()).scale(0xde8c98bc54079591L ^ 0xde8c23542a91a523L);
}
