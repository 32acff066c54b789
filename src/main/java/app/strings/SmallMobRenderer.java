/*
 * Supplies a worm-model renderer whose texture identifier is built once, at class load. A stored
 * value is decrypted with a key derived for this class, and the plaintext bytes are turned into a
 * string. Any failure in that step is rethrown unchanged, which leaves the class unable to
 * initialise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SmallMobRenderer extends EntityRenderer {
	private static final ResourceIdentifier texture;

	static {
		try {
			// The texture path is stored DES-encrypted under a key derived for this class
			long key = Bootstrap3.forClass(0x431f4a7478dd4debL ^ 0x4ec71c45f4ef6753L, 0x8301219d467a056eL ^ 0x870f0ae27bd83decL,
					MethodHandles.lookup().lookupClass()).derive(0x4b8a1ed4fe3d5365L ^ 0x4b8abb1ae6336200L)
					^ (0x5f4e668a3a3ccdccL ^ 0x5f4e65e3c9947536L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the 64-bit key into eight bytes, most significant first; byte i holds the top
			// eight bits left after shifting i bytes away.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			texture = new ResourceIdentifier(decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public SmallMobRenderer(EntityRenderManager renderPipeline) {
		super(renderPipeline, new WormModel(), 0.3F);
	}

	@Override
	protected float getDeathMaxRotation(final LivingEntity entity) {
		return 180.0F;
	}

	protected ResourceIdentifier getTexture(Entity2 entity) {
		return texture;
	}

	// Decodes one-, two- and three-byte sequences into characters
	private static String decode(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			int value = 0xFF & bytes[i];
			// Bytes below 0xC0 map straight to a char. A 0xC0..0xDF lead joins its low five bits
			// with the next byte's low six, so C3 A9 gives 0xE9.
			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				i++;
				chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
			} else if (i < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				i++;
				char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
				i++;
				chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
			}
		}
		return new String(chars, 0, count);
	}

	// Rethrows any throwable unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
