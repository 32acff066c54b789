/*
 * Formats a map entry whose key is a Property3 as "name=value", using the property's own formatter
 * for the value; AbstractTable uses it through Guava's Function interface when printing. A null
 * entry yields a fallback string, which the static initializer produces once by DES decryption
 * with a key derived from seed and then interns.
 */
package app.strings;

import com.google.common.base.Function;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class EntryFormatter implements Function {
	private static final long seed = Bootstrap3.create(0x82f6e64ad8d4cc52L ^ 0xcd8b5d38ac35d510L, 0xdca6ab4c8c466712L ^ 0x56df134f0e77ca11L, MethodHandles.lookup().lookupClass()).scale(0x24034d026ad9a98bL ^ 0x240386c47c192935L);
	private static final String fallback;

	static {
		try {
			long key = seed ^ (0x476e6aee7eb988a7L ^ 0x476e21bc1a76291fL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The DES key is the big-endian byte form of the derived key
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			int index = 1;
			while (index < 8) {
				// index * 8 binds tighter than the shifts: the left shift drops the higher bytes,
				// and >>> 56 keeps the next one down.
				keyBytes[index] = (byte) (key << index * 8 >>> 56);
				index++;
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			fallback = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable t) {
			// Rethrows any checked exception unchecked, so a failure here aborts class
			// initialization.
			throw sneakyThrow(t);
		}
	}

	public String format(Map.Entry entry) {
		if (entry == null) {
			return fallback;
		}
		Property3 property = (Property3) entry.getKey();
		return property.getName() + "=" + property.format((Comparable) entry.getValue());
	}

	private static String bytesToString(byte[] bytes) {
		int count = 0;
		int length;
		char[] res = new char[length = bytes.length];
		int si = 0;
		while (si < length) {
			int pc;
			// Bytes below 0xC0 become single chars, and two- and three-byte UTF-8-style sequences
			// are combined; for example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
			if ((pc = 0xFF & bytes[si]) < 0xC0) {
				res[count++] = (char) pc;
			} else if (pc < 0xE0) {
				char high = (char) ((char) (pc & 0x1F) << 6);
				si++;
				res[count++] = (char) (high | (char) (bytes[si] & 0x3F));
			} else if (si < length - 2) {
				char high = (char) ((char) (pc & 0x0F) << 12);
				si++;
				char middle = (char) (high | (char) (bytes[si] & 0x3F) << 6);
				si++;
				res[count++] = (char) (middle | (char) (bytes[si] & 0x3F));
			}
			si++;
		}
		return new String(res, 0, count);
	}

	@Override
	public Object apply(Object entry) {
		return format((Map.Entry) entry);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
