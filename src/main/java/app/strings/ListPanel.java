/*
 * Screen that draws a single translated message and, while open, sends a Rider through its Config2
 * owner once every 20 ticks. It clears its button list on init, does not pause the game and
 * ignores key input. The message's translation key is produced in the static initializer by DES
 * decryption with a key derived from seed, the same way EntryFormatter makes its fallback.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ListPanel extends Screen {
	
	private static final String translationKey;
	private Config2 owner;
	private int ticks;
	private static final long seed = Bootstrap3.create(0x8ec62d7a90223caL ^ 0xb884ef0315c17dfdL, 0x8e5b6a2d9bcaf5b0L ^ 0x2a63ac279de175b2L, MethodHandles.lookup().lookupClass()).scale(0xdba74db5589acb0L ^ 0xdbabb9e5db3f20dL);
	
	static {
		try {
			long key = seed ^ (0x14e06e8468a51ef9L ^ 0x14e023aa1ed2d403L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The DES key is the big-endian byte form of the derived key
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			int index = 1;
			while (index < 8) {
				// Operator precedence applies index * 8 first, so each byte index takes the
				// index-th highest byte of key.
				keyBytes[index] = (byte) (key << index * 8 >>> 56);
				index++;
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			translationKey = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable t) {
			// Any failure here aborts class loading, so the screen cannot be created without its
			// key.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Decodes the same way as EntryFormatter.bytesToString; res never needs more chars than there
	 * are bytes.
	 */
	private static String bytesToString(byte[] bytes) {
		int count = 0;
		int length;
		char[] res = new char[length = bytes.length];
		int si = 0;
		while (si < length) {
			int pc;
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
	public void tick() {
		ticks += 1;
		// A request is only sent every 20 ticks
		if (ticks % 20 != 0) {
			return;
		}
		// With ticks counting up from 0, sends happen at ticks 20, 40, 60 and so on.
		owner.send(new Rider());
	}

	@Override
	public void init() {
		buttonList.clear();
	}

	@Override
	public boolean pausesGame() {
		return false;
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		drawBackground(0);
		// The text is centered horizontally, 50 pixels above the vertical middle, in white
		// (0xFFFFFF), and is drawn before super.render so that later elements go on top.
		drawCenteredString(font, Translator.format(translationKey, new Object[0]),
				(float) (width / 2),
				(float) (height / 2 - 50),
				0xFFFFFF);
		super.render(mouseX, mouseY, partialTicks);
	}

	// Key presses are ignored on this screen
	@Override
	protected void keyTyped(char typedChar, int keyCode) throws IOException {}

	public ListPanel(Config2 owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
