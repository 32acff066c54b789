/*
 * A render layer that draws an additive, fully lit overlay over a HostileCreature with a texture
 * set up when the class loads. The static block builds an 8-byte DES key from KEY_SEED through
 * getKey, decrypts a constant in CBC mode with a zero IV, decodes the result with
 * decodeModifiedUtf8 and interns it as the texture's identifier. Any failure there is rethrown
 * unchecked, so the class fails to initialise. shouldRender reports false.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HeldItemLayer implements RenderLayer {
	private final BoatRenderer renderManager;
	private static final ResourceIdentifier texture;
	/**
	 * Mixed from the constants and this class by Bootstrap3; getKey mixes it with one more
	 * constant.
	 */
	private static final long KEY_SEED = Bootstrap3
			.create(0x73ea7770c5895460L ^ 0x173dbf427d51310fL,
					0x9ebd1044b9a9cc2aL ^ 0xa624b5fdf2eff084L,
					MethodHandles.lookup().lookupClass()).scale(
					0xdd117bd962746c0aL ^ 0xdd11c80d142a0bbbL);
	
	static {
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(getKey())),
					new IvParameterSpec(new byte[8]));
			texture = new ResourceIdentifier(decodeModifiedUtf8(
					cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		} catch (Throwable t) {
			// rethrow never returns normally. Writing throw in front lets the compiler see that
			// the block ends here, which a final static field assigned in try needs.
			throw rethrow(t);
		}
	}
	
	public HeldItemLayer(final BoatRenderer renderManager) {
		this.renderManager = renderManager;
	}
	
	@Override
	public void render(final LivingEntity entity, float limbSwing,
			final float limbSwingAmount, float x, float y, float speed,
			float lerpedSpeed, float z) {
		// The arguments are passed by position, so x becomes p, the partial tick that renderEntity
		// uses for brightness and the overlay. A creature that is not a HostileCreature fails this
		// cast.
		renderEntity((HostileCreature) entity, limbSwing, limbSwingAmount, x, y,
				speed, lerpedSpeed, z);
	}
	
	@Override
	public boolean shouldRender() {
		return false;
	}
	
	// Builds the 8-byte DES key from the mixed seed, most significant byte first
	private static byte[] getKey() {
		final byte[] bytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		final long key = KEY_SEED ^ (0x7401b46c388f299eL ^ 0x7401fe1a57f4dbc8L);
		
		bytes[0] = (byte) (key >>> 56);
		for (int i = 1; i < 8; i++) {
			// The left shift drops the bytes above byte i and the unsigned right shift keeps only
			// the top byte. For i = 1 this yields the second-highest byte.
			bytes[i] = (byte) ((key << (i * 8)) >>> 56);
		}
		return bytes;
	}
	
	// Decodes one-, two- and three-byte sequences into chars
	private static String decodeModifiedUtf8(byte[] bytes) {
		int count = 0;
		final int strlen = bytes.length;
		int length = 0;
		final char[] out = new char[strlen];
		while (count < strlen) {
			final int v = (bytes[count] & 255);
			// A byte below 192, including a stray continuation byte from 128 to 191, is copied as
			// a single char.
			if (v < 192) {
				out[length++] = (char) v;
			} else if (v < 224) {
				count++;
				out[length++] = (char) (
						((v & 31) << 6) |
						(bytes[count] & 63)
				);
			} else if (count < (strlen - 2)) {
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
		// out is sized to the byte count because each char uses at least one byte, so only the
		// first length chars are kept.
		return new String(out, 0, length);
	}
	
	public void renderEntity(final HostileCreature entity,
			final float limbSwing, final float limbSwingAmount, final float p,
			final float speed, final float lerpedSpeed, final float yawOffset,
			final float z) {
		
		final int passA = Flags.getPassA();
		
		renderManager.bindTexture(texture);
		GlStateManager.pushMatrix();
		
		GlStateManager.enableBlend();
		// GL_ONE, GL_ONE: additive blending
		GlStateManager.blendFunc(1, 1);
		// The pass flag flips the depth mask. In one pass it follows invisibility, in the other it
		// is its opposite, and only that other pass draws the model.
		if (passA != 0) {
			GlStateManager.depthMask(entity.isInvisible());
		} else {
			GlStateManager.depthMask(!entity.isInvisible());
		}
		
		// Fixed lightmap coordinates while the overlay is drawn
		final int lightmap = 61680;
		
		// 61680 is below 65536, so the block coordinate j is 61680 and the sky coordinate k is 0.
		final int j = lightmap % 65536;
		final int k = lightmap / 65536;
		
		OpenGlHelper.setLightmapCoords(
				OpenGlHelper.lightmapTexUnit, j / 1.0F, k / 1.0F);
		
		GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		
		final boolean fancy = Config.isFancyGraphics();
		final int brightness;
		if (passA != 0) {
			// In this pass the brightness is only 0 or 1, so the lightmap gets (0 or 1, 0).
			brightness = fancy ? 1 : 0;
		} else {
			if (fancy) {
				ShadersRender.beginFancyPass();
			}
			renderManager.getRenderer().render(entity, limbSwing,
					limbSwingAmount, speed, lerpedSpeed, yawOffset, z);
			
			brightness = entity.getBrightnessForRender(p);
		}
		
		// Packed brightness: the remainder is the block coordinate and the quotient the sky one.
		// For example, 15728880 gives 240 and 240.
		final int brightnessX = brightness % 65536;
		final int brightnessY = brightness / 65536;
		OpenGlHelper.setLightmapCoords(
				OpenGlHelper.lightmapTexUnit, brightnessX / 1.0F, brightnessY / 1.0F);
		renderManager.renderOverlay(entity, p);
		
		GlStateManager.popMatrix();
		GlStateManager.disableBlending();
	}
	
	/**
	 * Casting to the type variable T lets a checked Throwable escape without a throws clause for
	 * it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
