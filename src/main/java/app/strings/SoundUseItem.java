/*
 * An item that, when used, consumes one from the stack unless the player is in creative mode,
 * plays a sound, spawns a thrown projectile when the world is not remote, and records a stat. The
 * sound name is computed once in the static initializer by DES-decrypting a byte string and
 * decoding the result with bytesToChars.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SoundUseItem extends Item {
	private static final long keySeed = Bootstrap3.forClass(0x13cdfb33bbd0e9d1L, 0x29511a59f0d6d46dL,
			MethodHandles.lookup().lookupClass()).derive(0x3bc161065f57L);

	public SoundUseItem() {
		this.maxStackSize = 16;
		this.setOwner(Category4.FOURTH);
	}

	@Override
	public ItemStack onAdded(ItemStack itemStack, World world,
			Player Player) {
		if (!Player.abilities.creative)
			--itemStack.count;
		// Pitch is 0.4 divided by a value from 0.8 to just under 1.2, so it falls between about
		// 0.33 and 0.5.
		world.playSoundAt((Entity2) Player, SoundUseItem.soundName,
				0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
		if (!world.isRemote)
			world.spawnEntity(new ThrownProjectile(world, Player));

		Player.addStat(Registry.blockRow[ Item.idOf(this)]);
		return itemStack;
	}

	// Decodes UTF-8 style bytes (up to three bytes per character) into a string.
	private static String bytesToChars(byte[] data) {
		int n = 0;
		char[] charArray;
		int n2 = (charArray = new char[data.length]).length;

		for (int i = 0; i < n2; i++) {
			int value;
			if ((value = 255 & data[i]) < 192) {
				charArray[n++] = (char) value;
			} else if (value < 224) {
				char part = (char) (value & 31);
				i++;
				char prefix = (char) (part << 6);
				part = (char) (data[i] & 63);
				charArray[n++] = (char) (prefix | part);
			} else if (i < n2 - 2) {
				char part = (char) (value & 15);
				i++;
				part = (char) (part << 12);
				char next = (char) (data[i] & 63);
				int combined = (char) (part | next << 6);
				i++;
				charArray[n++] = (char) (combined | (char) (data[i] & 63));
			}
		}

		// n counts the decoded chars, which can be fewer than the input bytes.
		return new String(charArray, 0, n);
	}

	private static final String soundName;

	static {
		try {
			// The DES key bytes are taken from the class-specific seed.
			long seed = keySeed ^ 0x2a8c6454707eL;
			Cipher cipher = Cipher
					.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The key holds the seed's bytes in big-endian order, high byte first.
			keyBytes[0] = (byte) (seed >>> 56);
			for (int i = 1; i < keyBytes.length; ++i) {
				keyBytes[i] = (byte) (seed << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2,
					factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			byte[] data = cipher.doFinal("".getBytes("ISO-8859-1"));
			soundName = bytesToChars(data).intern();
		} catch (Throwable principal) {
			throw rethrow(principal);
		}
	}

	// Rethrows the given throwable unchanged, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions pass without being declared or wrapped.
		throw (T) thrown;
	}

}
