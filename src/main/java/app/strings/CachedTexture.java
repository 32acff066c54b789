/*
 * Keeps one 128 by 128 pixel texture for a single MapState and draws it. uploadPixels turns the
 * state's colour codes into pixels and uploads them. drawLayer binds that texture, draws it as one
 * quad, switches to the shared icon texture from TextureCache and draws each decoration on top.
 * The static block has to finish first, because the constructor uses prefix to name the texture
 * handle.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class CachedTexture
{
	final TextureCache owner;

	private final ResourceIdentifier texture;

	private final PixelTexture buffer;

	private final int[] pixels;

	private final MapState key;

	/**
	 * Assigned once by the static block and put in front of the state's name to form the texture
	 * handle's name.
	 */
	private static final String prefix;

	/**
	 * Declared before the static block, so Java's textual initialization order gives it its value
	 * before the block reads it.
	 */
	private static final long cipherKey = Bootstrap3.create(0xb86d6194c75e7efcL ^ 0xc119fc7e4d8a5553L, 0xcd9e839061929116L ^ 0xc6e8a93e0236db5L, MethodHandles.lookup().lookupClass()).scale(0x9da5380f42e8136bL ^ 0x9da5c849266e32d0L);

	/**
	 * Casting to the type parameter lets a checked exception leave the static block without being
	 * declared. The return type lets callers write throw rethrow(t), so the compiler sees the
	 * block end there, and any failure stops class initialization.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T)t;
	}

	private static PayloadException wrap(PayloadException payloadexception)
	{
		return payloadexception;
	}

	/**
	 * Registers the buffer under prefix plus biome.name, then fills the pixels with zeros until
	 * the first flush.
	 */
	CachedTexture(TextureCache cache, MapState biome)
	{
		this.owner = cache;
		this.key = biome;
		this.buffer = new PixelTexture(128, 128);
		this.pixels = this.buffer.getPixels();
		this.texture = TextureCache.getTextureManager(cache).newHandle(prefix + biome.name, this.buffer);

		for (int i = 0; i < this.pixels.length; ++i)
		{
			this.pixels[i] = 0;
		}
	}

	static ResourceIdentifier getTexture(CachedTexture entry)
	{
		return entry.texture;
	}

	/**
	 * Decodes bytes in a UTF-8 style: a value below 192 becomes one char, a lead from 192 to 223
	 * combines with one following byte, and a higher lead combines with two. For example 0xC3 0xA9
	 * gives (3 << 6) | 41 = 233. A three-byte lead with fewer than two bytes after it is dropped,
	 * and the result is never longer than the input.
	 */
	private static String unpack(byte[] data) {
		int i = 0;
		int j = data.length;
		char[] ac = new char[j];

		for (int k = 0; k < j; k++) {
			int c = 255 & data[k];

			if (c < 192) {
				ac[i++] = (char)c;
			}
			else if (c < 224) {
				c = (c & 31) << 6;
				ac[i++] = (char)(c | data[++k] & 63);
			}
			else if (k < j - 2) {
				c = (c & 15) << 12;
				c |= (data[++k] & 63) << 6;
				ac[i++] = (char)(c | data[++k] & 63);
			}
		}

		return new String(ac, 0, i);
	}
	static {
		try {
			// The DES key is the mixed value split into bytes, high byte first
			long mixed = cipherKey ^ (0xbc51e4dbb6f88998L ^ 0xbc519870566cc59cL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(mixed >>> 56);

			for (int k = 1; k < 8; k++) {
				// Shifting left by k * 8 and then unsigned right by 56 leaves byte k alone; for k
				// = 1 that is bits 48 to 55.
				keyBytes[k] = (byte)(mixed << k * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String s = unpack(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			prefix = s;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The bound 16384 is 128 * 128, one code per pixel. Each code splits into an index j / 4 into
	 * Category2.byIndex and a shade j & 3, so j = 34 gives entry 8 with shade 2. Codes 0 to 3
	 * count as empty.
	 */
	private void uploadPixels() {
		for(int i = 0; i < 16384; ++i) {
			int j = this.key.colors[i] & 255;
			if (j / 4 == 0) {
				// Empty cells get a faint checkerboard of alpha values
				int k = (i + i / 128 & 1) * 8 + 16;
				this.pixels[i] = k << 24;
			} else {
				this.pixels[i] = Category2.byIndex[j / 4].scale(j & 3);
			}
		}

		this.buffer.upload();
	}

	/**
	 * The values i, j and offset are all zero, so the map covers 0 to 128 on both axes at z -0.01,
	 * and decorations are placed relative to that square.
	 */
	private void drawLayer(boolean dim) {
		int i = 0;
		int j = 0;
		float offset = 0.0F;
		ChunkRenderer2 tessellator = ChunkRenderer2.getDefault();
		VertexBatch worldrenderer = tessellator.getData();
		TextureCache.getTextureManager(this.owner).activate(this.texture);
		GlStateManager.enableBlend();
		GlStateManager.blendFuncSeparate(1, 771, 0, 1);
		GlStateManager.disableAlpha();
		worldrenderer.beginDefault();
		// The corners run (0,128), (128,128), (128,0), (0,0) with texture coordinates (0,1),
		// (1,1), (1,0), (0,0), so the whole texture maps once onto the square.
		worldrenderer.addTexturedQuad((double)(i + 0 + offset), (double)(j + 128 - offset), -0.009999999776482582D, 0.0D, 1.0D);
		worldrenderer.addTexturedQuad((double)(i + 128 - offset), (double)(j + 128 - offset), -0.009999999776482582D, 1.0D, 1.0D);
		worldrenderer.addTexturedQuad((double)(i + 128 - offset), (double)(j + 0 + offset), -0.009999999776482582D, 1.0D, 0.0D);
		worldrenderer.addTexturedQuad((double)(i + 0 + offset), (double)(j + 0 + offset), -0.009999999776482582D, 0.0D, 0.0D);
		tessellator.process();
		GlStateManager.enableAlpha();
		GlStateManager.disableBlend();
		TextureCache.getTextureManager(this.owner).activate(TextureCache.getTag());
		int layer = 0;

		for (ByteQuad quad : (Collection<ByteQuad>)this.key.decorations.values()) {
			// With dim set, only entries of type 1 are drawn
			if (dim && quad.getFirst() != 1) {
				continue;
			}

			GlStateManager.pushMatrix();
			// Decoration coordinates are halved and shifted by 64: a value of -128 lands at 0, 0
			// lands at the centre 64 and 127 lands at 127.5.
			GlStateManager.translate(i + quad.getSecond() / 2.0F + 64.0F, j + quad.getThird() / 2.0F + 64.0F, -0.02F);
			// The fourth value counts sixteenths of a turn, so 4 gives 90 degrees.
			GlStateManager.rotate(quad.getFourth() * 360 / 16.0F, 0.0F, 0.0F, 1.0F);
			GlStateManager.scale(4.0F, 4.0F, 3.0F);
			GlStateManager.translate(-0.125F, 0.125F, 0.0F);

			// Icons sit in a 4x4 grid on the shared texture
			int iconIndex = quad.getFirst();
			// For icon index 6 this gives u from 0.5 to 0.75 and v from 0.25 to 0.5.
			float u0 = (float)(iconIndex % 4 + 0) / 4.0F;
			float v0 = (float)(iconIndex / 4 + 0) / 4.0F;
			float u1 = (float)(iconIndex % 4 + 1) / 4.0F;
			float v1 = (float)(iconIndex / 4 + 1) / 4.0F;
			worldrenderer.beginDefault();
			// Each later icon sits 0.001 further along z than the one before. The layer count only
			// rises for icons that are actually drawn.
			worldrenderer.addTexturedQuad(-1.0D, 1.0D, (double)((float)layer * 0.001F), (double)u0, (double)v0);
			worldrenderer.addTexturedQuad(1.0D, 1.0D, (double)((float)layer * 0.001F), (double)u1, (double)v0);
			worldrenderer.addTexturedQuad(1.0D, -1.0D, (double)((float)layer * 0.001F), (double)u1, (double)v1);
			worldrenderer.addTexturedQuad(-1.0D, -1.0D, (double)((float)layer * 0.001F), (double)u0, (double)v1);
			tessellator.process();
			GlStateManager.popMatrix();
			++layer;
		}

		GlStateManager.pushMatrix();
		GlStateManager.translate(0.0F, 0.0F, -0.04F);
		GlStateManager.scale(1.0F, 1.0F, 1.0F);
		GlStateManager.popMatrix();
	}

	/**
	 * draw only binds what was last uploaded, so changes to the state's colours appear only after
	 * this runs.
	 */
	static void flush(CachedTexture entry)
	{
		entry.uploadPixels();
	}

	static void draw(CachedTexture entry, boolean dim)
	{
		entry.drawLayer(dim);
	}
}
