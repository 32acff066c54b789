/*
 * Draws a second cow model over cows whose flag is set, using a texture location that is decrypted
 * once when the class initializes. The typed render copies the main model's attributes into the
 * 0.5F model before drawing it. shouldRender returns false, so the default shouldCombineTextures
 * is false too.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProxyRenderLayer implements RenderLayer {

	private final LivingRenderer renderer;

	private static final ResourceIdentifier texture;

	// Seed of the key that decrypts the texture location
	private static final long KEY_SEED = Bootstrap3.forClass(0x9c6b2a8be87d0363L ^ 0xd8d01315a717dbebL,
			0xa59543d95a901b86L ^ 0x36e0aa5984759de6L, MethodHandles.lookup().lookupClass())
			.derive(0x54d7714306000f15L ^ 0x54d767feae19ec9cL);

	static {
		try {
			long key = KEY_SEED ^ (0x9dfbabe51b7c60f6L ^ 0x9dfba66a662012daL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int i = Cipher.DECRYPT_MODE;
			SecretKeyFactory str = SecretKeyFactory.getInstance("DES");
			// Key bytes go most significant first: shifting left by 8*s and then right by 56
			// isolates byte s, so s=1 yields bits 48 to 55.
			byte[] arrb = new byte[8];
			arrb[0] = (byte) (key >>> 56);
			for (int s = 1; s < 8; ++s) {
				arrb[s] = (byte) (key << 8 * s >>> 56);
			}
			cipher.init(i, str.generateSecret(new DESKeySpec(arrb)), new IvParameterSpec(new byte[8]));
			String n = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			texture = new ResourceIdentifier(n);
		} catch (Throwable t) {
			// Checked exceptions leave unwrapped through rethrow, and the JVM wraps any non-Error
			// in ExceptionInInitializerError, so the class fails to load.
			throw rethrow(t);
		}
	}

	private final ModelCow transform = new ModelCow(0.5F);

	public ProxyRenderLayer(LivingRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean shouldRender() {
		return false;
	}

	public void render(EntityCow cow, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch, float scale, float partialTicks) {
		if (!cow.hasFlag()) {
			return;
		}

		this.renderer.bindTexture(texture);
		this.transform.setModelAttributes(this.renderer.getMainModel());
		this.transform.render(cow, limbSwing, limbSwingAmount, netHeadYaw, headPitch, scale, partialTicks);
	}

	@Override
	public void render(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
					   float headPitch, float scale, float partialTicks) {
		this.render((EntityCow) entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale,
				partialTicks);
	}

	// Turns the decrypted bytes into chars, joining two- and three-byte sequences
	private static String decode(byte[] bytes) {
		int l = 0;
		int length;
		// One byte per char is the most that can be needed, and l counts the chars actually
		// filled.
		char[] chars = new char[length = bytes.length];
		int j = 0;
		while (j < length) {
			int value;
			// A byte below 0xC0 becomes a char as it is; a lead byte from 0xC0 to 0xDF joins its
			// low 5 bits with the next byte's low 6, so 0xC3 0xA9 gives 0xE9.
			if ((value = 0xFF & bytes[j]) < 0xC0) {
				chars[l++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				j++;
				char combined = (char) (high | (char) (bytes[j] & 0x3F));
				chars[l++] = combined;
			} else if (j < length - 2) {
				char high = (char) ((char) (value & 0xF) << 12);
				j++;
				char middle = (char) (high | (char) (bytes[j] & 0x3F) << 6);
				j++;
				char combined = (char) (middle | (char) (bytes[j] & 0x3F));
				chars[l++] = combined;
			}
			j++;
		}
		return new String(chars, 0, l);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable escape without being declared, and the
		// RuntimeException return type is never actually returned.
		throw (T) thrown;
	}
}
