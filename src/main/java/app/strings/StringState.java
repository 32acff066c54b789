/*
 * Slot controller that is always ready, draws the 16-pixel icon at column 128 of the slot texture
 * and shows a message decrypted once at class load. On accept it has the EditHistory notify its
 * listener.
 */
package app.strings;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class StringState implements Controller {
	private static final String text;
	static {
		byte[] encryptedText;
		try {
			Cipher decrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE. This runs once per class load, and intern() shares
			// the resulting string.
			decrypter.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0})), new IvParameterSpec(new byte[8]));
			encryptedText = decrypter.doFinal("".getBytes("ISO-8859-1"));
		}
		catch(Exception e) { throw rethrow(e); }
		text = decodeModifiedUtf8(encryptedText).intern();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void adjust(float mouseX, int index) {
		GameClient.getRenderer().getTextureManager().bindTexture(ScrollList2.slotTexture);
		DrawHelper.drawScaledTexture(0, 0, 128f, 0f, 16, 16, 256f, 256f);
	}

	@Override
	public void accept(EditHistory f) {
		f.fireChanged();
	}

	@Override
	public Node getSecondary() {
		return new TextMessage(text);
	}

	private static String decodeModifiedUtf8(byte[] raw) {
		int read = 0;
		int len = raw.length;
		char[] buf = new char[len];
		int write = 0;
		while (read < len) {
			char c = (char)(raw[(read++)] & 0xFF);
			// The high four bits of each byte pick the form: below 12 the byte is kept as one
			// char, 12 or 13 starts a two-byte sequence, and 14 or 15 starts a three-byte one.
			switch (c >> '\004')
			{
			default:
				buf[(write++)] = c;
				break;
			case '\f':
			case '\r':
				buf[(write++)] = ((char)((c & 0x1F) << '\006' | (char)raw[read++] & 0x3F));
				break;
			case '\016':
			case '\017':
				// a three-byte sequence cut off at the end is skipped
				if (read < len - 1) {
					// Example: bytes 0xE2 0x82 0xAC give (0x2 << 12) | (0x02 << 6) | 0x2C =
					// 0x20AC.
					buf[(write++)] = ((char)((c & 0xF) << '\f' | ((char)raw[read++] & 0x3F) << '\006' | (char)raw[read++] & 0x3F));
				}
			}
		}
		return new String(buf, 0, write);
	}

	/**
	 * Throws the given throwable unchanged, checked ones included, so callers can write throw
	 * rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T)e; }
}
