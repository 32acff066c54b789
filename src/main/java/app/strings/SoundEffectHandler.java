/*
 * Spawns a dropped-item entity centred on the block the player faces, plays a sound at it and
 * takes one item from the stack. The sound name is computed once at class load by
 * decryptSoundName, which derives a DES key from stringKey, decrypts with a zero IV and turns the
 * plaintext bytes into an interned string. Any failure there is rethrown unchecked, so the class
 * fails to initialise.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * An item action that spawns an entity at the block in front, plays a sound
 * at that entity and consumes one item.
 *
 * <p>The sound name is decrypted with DES when the class is loaded.</p>
 */
final class SoundEffectHandler extends ItemAction {

	private static final long stringKey = Bootstrap3.create(0x8c43183ee59d868aL, 0xf3fdf4fe734e3123L, MethodHandles.lookup().lookupClass()).scale(0x76ab64f4b483L);

	public static boolean disabled;

	private static final String soundName = decryptSoundName();
	private static String decryptSoundName() {
		// The 64-bit key is split big-endian into eight DES key bytes: byte 0 takes bits 63..56,
		// and byte j is shifted left by 8j and then right by 56, so it takes the next eight bits
		// down.
		long key = stringKey ^ 0x5b1b44b64a4L;
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final int length = 8;
			byte[] keyBytes = new byte[length];
			keyBytes[0] = (byte) (key >>> 56);
			for (int j = 1; j < 8; j++)
				keyBytes[j] = (byte) (key << j * 8 >>> 56);
			final SecretKey key1 = factory.generateSecret(new DESKeySpec(keyBytes));
			final int length2 = 8;
			// The IV is eight zero bytes.
			byte[] initBytes = new byte[length2];
			final java.security.spec.AlgorithmParameterSpec param = new IvParameterSpec(initBytes);
			cipher.init(Cipher.DECRYPT_MODE, key1, param);
			byte[] enc = "".getBytes("ISO-8859-1");
			byte[] utf = cipher.doFinal(enc);

			char[] charArray = new char[utf.length];
			int cx = 0;
			int end = utf.length;
			// decodes one, two or three byte sequences into chars
			for (int ix = 0; ix < end; ix++) {
				// A lead below 0xC0 is copied as one char. 0xC0 to 0xDF joins its low 5 bits with
				// the next byte's low 6. Higher leads join 4+6+6 bits only when two more bytes
				// remain; otherwise the byte is dropped. Example: C3 A9 gives (0x03<<6)|0x29 =
				// 0xE9.
				final int lead = utf[ix] & 0xFF;
				if (lead < 0xC0)
					charArray[cx++] = (char) lead;
				else if (lead < 0xE0)
					charArray[cx++] = (char) ((lead & 0x1F) << 6 | utf[++ix] & 0x3F);
				else if (ix < end - 2)
					charArray[cx++] = (char) ((lead & 0x0F) << 12 | (utf[++ix] & 0x3F) << 6 | utf[++ix] & 0x3F);
			}

			// cx counts the chars written, so the unused tail of charArray is left out.
			return new String(charArray, 0, cx).intern();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected ItemStack doUse(ActionContext itemUseContext, ItemStack itemInMainHand) {
		final World defaultInventory = itemUseContext.getWorld();
		final BlockPos pos = itemUseContext.getPlayer().offset(ConnectableBlock.facingFromMeta(itemUseContext.getItemId()));
		// x and z get +0.5 to centre the entity on the block; y stays at the block's base.
		final DroppedItemEntity thrownProjectile = new DroppedItemEntity(defaultInventory, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, null);

		defaultInventory.spawnEntity(thrownProjectile);
		defaultInventory.playSoundAt(thrownProjectile, soundName, 1.0F, 1.0F);
		// The stack is changed in place and the same object is returned.
		itemInMainHand.count--;

		return itemInMainHand;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so any checked exception passes through without being
		// declared or wrapped.
		throw (T) thrown;
	}
}
