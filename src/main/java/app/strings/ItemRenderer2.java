/*
 * Draws an extra tinted pass over a burning, visible entity that it treats as an EntityCreeper. It
 * binds a shared texture, turns the entity's collar color index into RGB weights and optionally
 * tints them. It then sets them as the GL color and redraws with the wrapped renderer's model. The
 * texture identifier is built once when the class loads: getKey derives an 8-byte DES key from
 * KEY_SEED, the cipher decrypts in CBC mode, and decodeModifiedUtf8 turns the bytes into the
 * identifier text.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemRenderer2 implements RenderLayer {
	
	private final ItemFrameRenderer layer;
	/**
	 * Static initializers run in textual order, so this seed must stay above the static block;
	 * getKey reads it there and would see zero if it came later.
	 */
	private static final long KEY_SEED = Bootstrap3
			.create(0xf176c3b6e700bf8L ^ 0x56e3be9efbc9cc55L,
					0xed38c1df95e60b3bL ^ 0xf59c035da224c512L,
					MethodHandles.lookup().lookupClass()).scale(
					0xcaa8fa338b68338eL ^ 0xcaa8e5c46d937f0cL);
	private static final ResourceIdentifier texture;
	
	static {
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(getKey())),
					new IvParameterSpec(new byte[8]));
			texture = new ResourceIdentifier(decodeModifiedUtf8(
					cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		} catch (Throwable t) {
			// Rethrows any failure, checked or not, without wrapping; because the statement is a
			// throw, the compiler accepts texture as definitely assigned.
			throw rethrow(t);
		}
	}
	
	public ItemRenderer2(final ItemFrameRenderer layer) {
		this.layer = layer;
	}
	
	@Override
	public void render(LivingEntity entity, float limbSwing,
			float limbSwingAmount, float x, float y, float speed,
			float lerpedSpeed, float z) {
		// Arguments shift by position: x arrives as p, y as speed, speed as lerpedSpeed and
		// lerpedSpeed as yawOffset. An entity that is not an EntityCreeper throws
		// ClassCastException.
		renderTinted((EntityCreeper) entity, limbSwing, limbSwingAmount, x, y, speed,
				lerpedSpeed, z);
	}
	
	@Override
	public boolean shouldRender() {
		return true;
	}
	
	// Builds the 8-byte DES key from the mixed seed, most significant byte first
	private static byte[] getKey() {
		final byte[] bytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		final long key = KEY_SEED ^ (0x6975bc41bbcf87ebL ^ 0x6975f0fe6c9d8ea2L);
		
		bytes[0] = (byte) (key >>> 56);
		// Shifting left by i*8 drops the higher bytes and >>> 56 keeps the next one, so a key of
		// 0x0102030405060708 yields bytes 01 through 08.
		for (int i = 1; i < 8; i++) {
			bytes[i] = (byte) ((key << (i * 8)) >>> 56);
		}
		return bytes;
	}
	
	// Decodes one-, two- and three-byte sequences into chars
	private static String decodeModifiedUtf8(byte[] bytes) {
		int count = 0;
		final int strlen = bytes.length;
		int length = 0;
		// The output never needs more room than the input, because every char consumes at least
		// one byte.
		final char[] out = new char[strlen];
		while (count < strlen) {
			final int v = (bytes[count] & 255);
			// Bytes below 192, including lone continuation bytes, map straight to a char.
			if (v < 192) {
				out[length++] = (char) v;
			} else if (v < 224) {
				count++;
				// Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				out[length++] = (char) (
						((v & 31) << 6) |
						(bytes[count] & 63)
				);
			} else if (count < (strlen - 2)) {
				// Three-byte forms are decoded only when two more bytes remain; a lead byte too
				// near the end is skipped and no char is written.
				count++;
				final int middle = bytes[count] & 63;
				count++;
				out[length++] = (char) (
						((v & 15) << 12) |
						(middle << 6) |
						(bytes[count] & 63)
				);
			}
			count++;
		}
		return new String(out, 0, length);
	}
	
	public void renderTinted(final EntityCreeper entity, final float limbSwing,
			final float limbSwingAmount, final float p, final float speed,
			final float lerpedSpeed, final float yawOffset, final float z) {
		
		
		// Nothing is drawn unless the entity is burning and not invisible, so the texture and GL
		// color stay untouched otherwise.
		if (!entity.isBurning()) {
			return;
		}
		if (entity.isInvisible()) {
			return;
		}
		layer.bindTexture(texture);
		final int index = entity.getCollarColor();
		
		BitMasks color = BlockTypes.fromIndex(index);
		
		float[] colors = Animal.getWeights(color);
		
		if (Config.isColorful()) {
			colors = ColorUtil.tint(color, colors);
		}
		
		GlStateManager.color(colors[0], colors[1], colors[2]);
		
		// Draws while the texture and color set above are still current.
		layer.getRenderer().render(entity, limbSwing, limbSwingAmount,
				speed, lerpedSpeed, yawOffset, z);
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
