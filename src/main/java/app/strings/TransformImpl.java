/*
 * Holds a message string built once in the static initializer, which derives a DES key from key,
 * decrypts with it and decodes the result through decodeString. The only constructor always throws
 * NotImplementedException carrying that message, so no instance is ever created.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.NotImplementedException;

public class TransformImpl {
	private static final String message;

	private static final long key = Bootstrap3.bootstrap(0xbe651f0da5b3abeL ^ 0xf75ac00eb2c1e915L, 0x31d907287eb79478L ^ 0x1c9359970163e77eL, MethodHandles.lookup().lookupClass()).decrypt(0xc34a8bf2e2dfdb48L ^ 0xc34a273835258d22L);

	static {
		String s = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			long k = key ^ (0x3d708f92d8c40844L ^ 0x3d70e1d6d4f1ff5bL);

			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyValue = new byte[8];

			// Bytes of k are taken most significant first.
			keyValue[0] = (byte) (k >>> 56); for (int i=1; i < 8; i++) keyValue[i] = (byte) (k << i*8 >>> 56);

			cipher.init(2, factory.generateSecret(new DESKeySpec(keyValue)), new IvParameterSpec(new byte[8]));

			s = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable w) {
			throw rethrow(w);
		}
		message = s;
	}
	// Turns the decrypted bytes (UTF-8 style sequences) back into characters
	private static String decodeString(byte[] buffer) {
		int index = 0;
		char[] decodedBuffer = new char[buffer.length];
		for (int i = 0, length = buffer.length; i < length; i ++) {
			int b = buffer[i] & 0xff;
			// Bytes below 0xC0 map directly; 0xC0 to 0xDF start two-byte sequences, so 0xC3 0xA9
			// gives (3<<6)|0x29 = 233; three-byte sequences decode only when two bytes follow,
			// else the lead byte is skipped.
			if (b < 0xc0) decodedBuffer[index ++] = (char) b;
			else if (b < 0xe0) decodedBuffer[index ++] = (char) (((char) b & 0x1f) << 6 | (char) (buffer[++ i] & 0x3f));
			else if (i < length - 2) decodedBuffer[index ++] = (char) (((char) b & 0xf) << 12 | (char) (buffer[++ i] & 0x3f) << 6 | (char) (buffer[++ i] & 0x3f));
		}
		return new String(decodedBuffer, 0, index);
	}

	public TransformImpl(javax.vecmath.l bounds) {
		throw new NotImplementedException(message);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
