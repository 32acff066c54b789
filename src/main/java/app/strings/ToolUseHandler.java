/*
 * In onAdded, this item takes one from the stack for non-creative players, plays a sound, spawns
 * an ExperienceDropper when the flag allows it and adds a stat for this item, returning the same
 * stack. The sound name comes from the static initializer, which turns the seed into a DES key,
 * decrypts a literal with DES/CBC and a zero IV, and decodes the bytes with decodeString.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ToolUseHandler extends Item {
	public static boolean assertionsDisabled;
	private static final long seed = Bootstrap3
			.create(0x3c223a966e378bfeL ^ 0xd7a80a0094781944L, 0xb17d312132f90c0aL ^ 0xe54d21e786a2ca23L,
					MethodHandles.lookup().lookupClass())
			.scale(0x9abdf429d4978dbeL ^ 0x9abd41b22d63bbd9L);

	@Override
	public ItemStack onAdded(ItemStack stack, World flags, Player player) {
		long key = seed ^ 0x509753d4eb424172L ^ 0x50971cc962fdfdafL;
		int mode = Flags.getMode();
		boolean flag = player.abilities.creative;
		// a non-zero mode skips the stack change and the sound
		if (mode == 0) {
			if (!flag) {
				if (assertionsDisabled)
					throw null;
				stack.count -= 1;
				if (assertionsDisabled)
					throw null;
			}
			// Pitch is 0.4 divided by 0.8 to 1.2, about 0.33 to 0.5 when nextFloat lies in [0,1).
			flags.playSoundAt(player, soundEvent, 0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
			// With mode 0 the spawn below then depends on the world not being remote; under a
			// non-zero mode flag still holds the creative state, so creative players get no spawn.
			flag = flags.isRemote;
			if (assertionsDisabled)
				throw null;
		}
		if (!flag) {
			flags.spawnEntity(new ExperienceDropper(flags, player));
			if (assertionsDisabled)
				throw null;
		}
		// Runs on every call under any mode, indexing Registry.blockRow by idOf(this).
		player.addStat(Registry.blockRow[idOf(this)]);
		return stack;
	}

	@Override
	public boolean isUsable(ItemStack stack) {
		return true;
	}

	public ToolUseHandler() {
		this.setOwner(Category4.SEVENTH);
	}

	private static final String soundEvent;

	static {
		// Static initializers run in textual order, so seed, declared above, is already set when
		// this block reads it.
		try {
			long temp = seed ^ 0xf358923a9b781d2fL ^ 0xf358d6b6b4f56a85L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// the DES key is the big-endian byte form of temp
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (temp >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (temp << i * 8 >>> 56);
				if (assertionsDisabled)
					throw null;
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			if (assertionsDisabled)
				throw null;
			String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled)
				throw null;
			soundEvent = decoded;
			if (assertionsDisabled)
				throw null;
		} catch (Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	// decodes one-, two- and three-byte sequences into chars
	private static String decodeString(byte[] string) {
		int v = 0;
		char[] chaz = new char[string.length];
		for (int ii = 0; ii < chaz.length; ii++) {
			int tmp = 0xFF & string[ii];
			if (tmp < 0xC0) {
				chaz[v++] = (char) tmp;
				if (assertionsDisabled)
					throw null;
			} else if (tmp < 0xE0) {
				char c = (char) ((char) (tmp & 0x1F) << 6);
				c = (char) (c | (char) (string[++ii] & 0x3F));
				chaz[v++] = c;
				if (assertionsDisabled)
					throw null;
			} else if (ii < chaz.length - 2) {
				// The three-byte form needs two bytes after the lead; with fewer, the lead is
				// skipped and nothing is written.
				char c = (char) ((char) (tmp & 0x0F) << 12);
				c = (char) (c | (char) (string[++ii] & 0x3F) << 6);
				c = (char) (c | (char) (string[++ii] & 0x3F));
				chaz[v++] = c;
			}
			if (assertionsDisabled)
				throw null;
		}
		return new String(chaz, 0, v);
	}

	// throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
		throw (T) paramThrowable;
	}
}
