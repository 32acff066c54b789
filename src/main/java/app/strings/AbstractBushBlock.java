/*
 * Builds, once at class load, the shared STATE property whose values are Direction.Axis. A 64-bit
 * key from Bootstrap3 is split into an 8-byte DES key, a byte array is decrypted with CBC and a
 * zero IV, and decode turns the result into characters that are interned as the property name. Any
 * failure is rethrown unchecked through sneakyThrow, so the class fails to initialise. Subclasses
 * only pass a Modifier on to Block.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractBushBlock extends Block
{
	public static final CustomType STATE;

	static
	{
		try
		{
			final long key = Bootstrap3.forClass(0xdc8104a35e0eae51L ^ 0xbbf9b34551ff5fb5L, 0x1975e79c299842b6L ^ 0xa8d0ee81ce1105daL,
					MethodHandles.lookup().lookupClass()).key(0x32c5f1395605b73dL ^ 0x32c541b4301ab1d3L)
					^ (0x29d17ecd0391e8ffL ^ 0x29d13694cc8b12b2L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
			{
				// Shifting left by i bytes and then right by 56 keeps byte i counted from the top,
				// so key 0x0102030405060708 yields the bytes 1 through 8.
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			STATE = CustomType.of(name, Direction.Axis.class);
		}
		catch (final Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	protected AbstractBushBlock(final Modifier materialIn)
	{
		super(materialIn);
	}

	/**
	 * Reads one-, two- or three-byte sequences; a lead byte of 0xE0 or above with fewer than two
	 * bytes after it is skipped.
	 */
	private static String decode(final byte[] bytes)
	{
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		int index = 0;
		while (index < length)
		{
			final int value = 0xFF & bytes[index];
			if (value < 0xC0)
			{
				chars[count++] = (char) value;
			}
			else if (value < 0xE0)
			{
				final char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
			}
			else if (index < length - 2)
			{
				final char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				final char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			index++;
		}
		return new String(chars, 0, count);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
