/*
 * Abstract Block base whose class initializer builds a DES key from a Bootstrap3-derived long,
 * decrypts a byte string with DES/CBC/PKCS5Padding under a zero IV, decodes it as modified UTF-8
 * and names a horizontal-plane EnumProperty with it. Any failure is rethrown unchanged, so the
 * class fails to initialize.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class CipherBlockBase extends Block {
	
	public static final EnumProperty property;

	// The property name is stored DES-encrypted and decrypted on class load.
	static {
		try {
			long key__ = Bootstrap3.create(0x1461755ca0d96611L ^ 0xec4f63820f05cd39L, 0xd1a2bcd134df8711L ^ 0xe711487ff3382a39L, MethodHandles.lookup().lookupClass())
					.scale(0x483aa80c1b83d12L ^ 0x4837d04864ae681L) ^ (0x286065f0dd177b98L ^ 0x286045737d880aefL);
			
			Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			
			byte[] data = new byte[8];
			// Splits key__ big-endian. data[0] is the top byte; for i = 1 the left shift by 8
			// drops that byte, so >>> 56 yields bits 48 to 55, and data[7] ends with the low byte.
			data[0] = (byte) (key__ >>> 56);
			for (int i = 1; i < 8; i++) {
				data[i] = (byte) (key__ << i * 8 >>> 56);
			}
			
			decipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[8]));
			String string = decodeBytes(decipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			
			property = EnumProperty.create(string, Direction.Plane.HORIZONTAL);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Must stay below the static block: property is a blank final assigned there, and reading it
	 * earlier would not compile.
	 */
	public static final EnumProperty FACING = property;

	protected CipherBlockBase(Modifier par2Material) {
		super(par2Material);
	}
	
	// Decodes modified UTF-8 bytes.
	private static String decodeBytes(byte[] buf) {
		int outIdx = 0;
		char[] out = new char[buf.length];
		int i = 0;
		while (i < out.length) {
			int total = 0xFF & buf[i];
			// Bytes below 0xC0 become one char each. 0xC0 to 0xDF starts a two-byte pair, for
			// example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A higher lead needs two more
			// bytes, otherwise it is dropped.
			if (total < 0xC0) {
				out[outIdx++] = (char) total;
			} else if (total < 0xE0) {
				char high = (char) ((char) (total & 0x1F) << 6);
				i++;
				out[outIdx++] = (char) (high | (char) (buf[i] & 0x3F));
			} else if (i < out.length - 2) {
				char high = (char) ((char) (total & 0x0F) << 12);
				i++;
				char mid = (char) (high | (char) (buf[i] & 0x3F) << 6);
				i++;
				out[outIdx++] = (char) (mid | (char) (buf[i] & 0x3F));
			}

			i ++;
		}
		return (new String(out, 0, outIdx));
	}

	/**
	 * The unchecked cast lets checked throwables escape without a throws clause. The return type
	 * lets callers write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
}
