/*
 * Builds the display name once, while the class initializes. The static block turns the class seed
 * into a DES key and decrypts a byte string with DES/CBC/PKCS5Padding. toText then converts the
 * plaintext to chars, and the result is interned. getDisplayName returns that stored value, while
 * getName returns a literal. Any exception in the block is rethrown unchanged, so class
 * initialization fails rather than leaving decodedText unset.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EmptyText extends WorldRenderer {
	/**
	 * If this is set to true, each guarded point throws a NullPointerException through throw null.
	 */
	public static boolean assertionsDisabled;
	private static final long seed = Bootstrap3.forClass(0xd985344705f5cd9aL, 0x4068fb7330909720L, MethodHandles.lookup().lookupClass()).derive(0x00008a15230bf68cL);
	private static final String decodedText;
	
	static {
		try {
			// The key bytes are laid out most significant first: byte i takes the key shifted left
			// by i*8 and then down by 56.
			long key=(seed^0x00000d0a68581084L);
			Cipher des=Cipher.getInstance("DES/CBC/PKCS5Padding");
			int m=Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			byte[] keyBytes=new byte[(-809547030^-809547038)];
			keyBytes[(-1651467838^-1651467838)] = (byte) ((key >>> 56));
			for (int i = (516819242^516819243); i < 8; i++) {
				keyBytes[i] = (byte) ((key << (i * 8) >>> 56));
				if (assertionsDisabled) {
					throw null;
				}
			}
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secret=keyFactory.generateSecret(keySpec);
			des.init(m,secret,new IvParameterSpec(new byte[(-1370300244^-1370300252)]));
			if (assertionsDisabled) {
				throw null;
			}
			decodedText=toText(des.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	@Override
	public String getName() {
		return "";
	}
	
	/**
	 * A byte below 192 becomes one char. A lead below 224 joins with the low six bits of the next
	 * byte, so 0xC3 0xA9 gives (3<<6)|41 = 233. A higher lead joins with the next two bytes, and
	 * it is skipped if fewer than two bytes follow it.
	 */
	private static String toText(final byte[] bytes) {
		int textLen = (1666158328^1666158328);
		char[] text = new char[bytes.length];
		for (int i = (1682081562^1682081562); i < text.length; i++) {
			int b = bytes[i] & 255;
			if (b < 192) {
				text[textLen++] = (char) (b);
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (b < 224) {
				text[textLen++] = (char) ((b & 31) << 6 | (bytes[++i] & 63));
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (i < text.length - 2) {
				text[textLen++] = (char) ( (b & 15) << 12 | (bytes[++i] & 63) << 6 | (bytes[++i] & 63) );
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(text, 1360366435^1360366435, textLen);
	}
	
	@Override
	public String getDisplayName() {
		final long key=(seed ^ 0x00003ab2a13600a3L);
		return decodedText;
	}
	
	/**
	 * Throws the given throwable without wrapping it. The RuntimeException return type lets
	 * callers write throw rethrow(ex), so the compiler treats that path as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
