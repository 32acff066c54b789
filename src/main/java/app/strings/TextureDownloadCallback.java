/*
 * Image hook handed to ImageLoader2 for a single texture download. apply runs the fetched image
 * through the skin TileRenderer when one was given. reset resets that renderer, then tells the
 * caller's listener which resource now holds the texture. It carries the type, resource name and
 * description from TextureCache2.loadTexture, so the listener receives the same values as on an
 * immediate hit.
 */
package app.strings;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;

class TextureDownloadCallback implements ImageFilter3 {
	final ResourceIdentifier textureId;
	final TextureCache2 owner;
	final TileRenderer processor;
	final TextureCallback listener;
	final Type type;
	final MinecraftProfileTexture texture;
	
	public static boolean assertionsOff;
	
	private static final long stringKey = Bootstrap3.create(0x76143ae45e6d1f6cL ^ 0x90ef54e2ff6b4c5cL, 0x3ffbc8ae454e45dfL ^ 0x7bf2f37cc9295f59L, MethodHandles.lookup().lookupClass()).scale(0xfd4797255063d807L ^ 0xfd47a8adeb1fef74L);

	@Override
	public BufferedImage apply(BufferedImage texture) {
		long stringKey = TextureDownloadCallback.stringKey ^ (0xf1c914a4f8f74ec6L ^ 0xf1c92c6913226e6dL);
		int n = Flags.getFlagB();
		try {
			// With flag B clear, capes, which have no processor, pass through unchanged and keep
			// the downloaded image as is.
			if (n != 0 || this.processor != null) {
				texture = this.processor.apply(texture);
			}
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		return texture;
	}

	@Override
	public void reset() {
		long stringKey = TextureDownloadCallback.stringKey ^ (0xf3d7da03fa06b109L ^ 0xf3d7a71ac9c6a596L);
		try {
			// The renderer is reset before the listener runs; a null listener, as passed by
			// getTexture, means nobody is notified.
			if (this.processor != null) {
				this.processor.reset();
			}
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		try {
			if (this.listener != null) {
				this.listener.onTextureLoaded(this.type, this.textureId, this.texture);
			}
		} catch (PayloadException e) {
			throw passThrough(e);
		}
	}

	TextureDownloadCallback(TextureCache2 owner, TileRenderer processor, TextureCallback listener, Type type, ResourceIdentifier textureId, MinecraftProfileTexture texture) {
		this.owner = owner;
		this.processor = processor;
		this.listener = listener;
		this.type = type;
		this.textureId = textureId;
		this.texture = texture;
	}
	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}
}
