/*
 * Implements a command that adds an entry from NamedEntry3 to the item a player is holding, at a
 * chosen or default level. Every message and key text comes from a table of DES-encrypted strings,
 * which the static initializer fills and decryptString30 decrypts on first use and caches. Each
 * call passes a table id and a 64-bit key built from cipherSeed, so cipherSeed must be set before
 * the static block and before any command method runs. The execute path checks the arguments,
 * resolves the player and entry, and rejects an entry that fails to match the held item or
 * collides with an existing entry.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandHandler4 extends BaseCommand {

	/**
	 * A per-class value taken from Bootstrap3 and XORed into every decryption key; static
	 * initialization order puts it ahead of the static block that needs it.
	 */
	private static final long cipherSeed = Bootstrap3.forClass(0x4d7425f00fa0ced5L ^ 0x9f1c1c0e764bc17bL,
			0xb0059165cccfef5L ^ 0xd74cd04981c43cddL, MethodHandles.lookup().lookupClass())
			.derive(0xb47d73e9905d54dfL ^ 0xb47d1f2796bf0cf7L);
	private static final String[] decryptedStrings;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a thread never
	 * reinitializes a Cipher that another thread is using.
	 */
	private static final Map threadCiphers = new HashMap(162339057 ^ 162339068);
	private static final String[] encryptedStrings;

	// Decodes modified UTF-8 bytes into a string.
	private static String decodeBytes19(byte[] bytes) {
		// count tracks chars written and index tracks bytes read; a char never takes fewer than
		// one byte, so an array sized to the byte length is always big enough.
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = (-1120962181 ^ -1120962172) & bytes[index]) < (39234154 ^ 39234218)) {
				chars[count++] = (char) value;
			} else if (value < (607159673 ^ 607159705)) {
				char high = (char) ((char) (value & (-829097928 ^ -829097945)) << (-608635493 ^ -608635491));
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & (-2129695631 ^ -2129695666)));
			} else if (index < length - (429943864 ^ 429943866)) {
				char high = (char) ((char) (value & (282416914 ^ 282416925)) << (-2006387908 ^ -2006387920));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (-1272452030 ^ -1272451971))
						<< (-158122567 ^ -158122561));
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & (761018475 ^ 761018452)));
			}
			index++;
		}
		return new String(chars, 0, count);
	}

	// Decrypts and caches an entry of the string table; ciphers are kept per thread.
	private static String decryptString30(int id, long key) {
		try {
			// The table slot comes from the id mixed with the low bits of the key, so the same id
			// gives a different slot under a different key.
			int index = id ^ (int) (key & (0x932f8909ea7d96e0L ^ 0x932f8909ea7de91fL)) ^ (944099326 ^ 944083940);
			// Each slot is decrypted at most once; later calls return the cached string.
			if (decryptedStrings[index] == null) {
				Object[] state;
				try {
					Long threadId = Thread.currentThread().getId();
					state = (Object[]) threadCiphers.get(threadId);
					if (state == null) {
						state = new Object[3];
						state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[1] = SecretKeyFactory.getInstance("DES");
						state[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] keyBytes = new byte[8];
				// The eight DES key bytes are cut from the 64-bit key, starting with its top byte
				// and taking each next byte by shifting the key further left.
				keyBytes[0] = (byte) (key >>> (1723527297 ^ 1723527353));
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * (-300703891 ^ -300703899) >>> (121640126 ^ 121640070));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
				((Cipher) state[0]).init(2, secretKey, (IvParameterSpec) state[2]);
				// ISO-8859-1 maps each char to one byte, so the stored ciphertext comes back byte
				// for byte.
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = decodeBytes19(((Cipher) state[0]).doFinal(bytes));
			}
			return decryptedStrings[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	protected String[] getAliases() {
		// Suggests the server's player names for the first argument.
		return Server.getInstance().getPlayerNames();
	}

	@Override
	public String describe(CommandSender sender) {
		return decryptString30((1208265416 ^ 1208257186), 0x659515bb6eb08118L ^ 0x5fb5acb101375f2bL
				^ (cipherSeed ^ (0xb94c854dcc2deacL ^ 0xb94f006c1fc01c9L)));
	}

	@Override
	public String getName() {
		return decryptString30((1132580349 ^ 1132588886), 0x61edd7edde5b3b03L ^ 0x73c99009c62e22a6L
				^ (cipherSeed ^ (0x47366a45d0a172c3L ^ 0x47367bbbc51168faL)));
	}

	@Override
	public void execute(CommandSender sender, String[] args) throws CommandException {
		long cipherState = cipherSeed ^ (0x87d948c1de500c45L ^ 0x87d967455c73dfd7L);
		if (args.length < 2) {
			throw new CommandFailure(decryptString30((-580502918 ^ -580493875),
					0x3c30047c1904468eL ^ 0x2696d4d88d1bd395L ^ cipherState), new Object[0]);
		}

		Player player = resolvePlayer(sender, args[0]);
		// The affected-entity count is set to 0 up front and raised to 1 only after success, so
		// any throw below leaves it at 0.
		sender.setSlot(ChangeKind.AFFECTED_ENTITIES, 0);

		int entryIndex;
		try {
			// A numeric index is tried first; if parsing throws, the argument is looked up as a
			// name, and the parse error is rethrown only when no name matches.
			entryIndex = parseIntMin(args[1], 0);
		} catch (LocalizedException e) {
			NamedEntry3 named = NamedEntry3.byName(args[1]);
			if (named == null) {
				throw e;
			}
			entryIndex = named.index;
		}

		// The level defaults to 1 unless a third argument is given.
		int level = 1;
		ItemStack held = player.getHeldItem();
		if (held == null) {
			throw new CommandException(decryptString30((-1391405783 ^ -1391424184),
					0x4ffac79d10646a09L ^ 0x1f08875cbb8240c2L ^ cipherState), new Object[0]);
		}

		NamedEntry3 entry = NamedEntry3.fromIndex(entryIndex);
		if (entry == null) {
			throw new LocalizedException(decryptString30((-1956805624 ^ -1956793483),
					0x1a64cf779cca0831L ^ 0x69b554fccaf3cde5L ^ cipherState), new Object[] { entryIndex });
		}

		if (!entry.matches(held)) {
			throw new CommandException(decryptString30((-1837934098 ^ -1837948542),
					0x6922608cca98a6e2L ^ 0x533a396401dbac21L ^ cipherState), new Object[0]);
		}

		if (args.length >= 3) {
			// A given level must lie between the entry's getRank() and getPriority() values.
			level = parseIntInRange(args[2], entry.getRank(), entry.getPriority());
		}

		if (held.hasEnchantments()) {
			NbtList entries = held.getEnchantments();
			if (entries != null) {
				// Each existing compound's stored index is checked, and an existing entry that is
				// not different from the new one stops the command with both descriptions.
				for (int i = 0; i < entries.size(); i++) {
					short existingIndex = entries.getCompound(i).getShort(decryptString30(
							(1085675433 ^ 1085677411), 0xe1542559e4109ee0L ^ 0xa52df07a6c49e482L ^ cipherState));
					if (NamedEntry3.fromIndex(existingIndex) != null) {
						NamedEntry3 existing = NamedEntry3.fromIndex(existingIndex);
						if (!existing.isDifferentFrom(entry)) {
							throw new CommandException(decryptString30((-1351463977 ^ -1351471572),
									0x6e7a1e0f94bb0bc5L ^ 0x654a32f72abe1c9aL ^ cipherState),
									new Object[] { entry.describe(level),
											existing.describe(entries.getCompound(i).getShort(decryptString30(
													(320115437 ^ 320123483),
													0x3e90e964e256d2c6L ^ 0xe118d3e72c880ddL ^ cipherState))) });
						}
					}
				}
			}
		}

		held.addEnchantment(entry, level);
		logFeedback(sender, this, decryptString30((900324706 ^ 900302204),
				0x493d6ec22ff148abL ^ 0x6a2e780a4325e21eL ^ cipherState), new Object[0]);
		sender.setSlot(ChangeKind.AFFECTED_ENTITIES, 1);
	}

	@Override
	public int getPermissionLevel() {
		return 1553481169 ^ 1553481171;
	}

	@Override
	public boolean matches(String[] args, int idx) {
		// Only argument index 0 is reported as matching.
		return idx == 0;
	}

	@Override
	public List collect(CommandSender sender, String[] args, BlockPos target) {
		// One argument gets player-name suggestions, another count gets entry names, and any other
		// count gets null.
		if (args.length == (-589865696 ^ -589865695)) {
			return filterSuggestions(args, getAliases());
		} else {
			return args.length == (1791219870 ^ 1791219868) ? filterSuggestions(args, NamedEntry3.names()) : null;
		}
	}

	/**
	 * Throws any Throwable unchecked through the generic cast; the return type only lets callers
	 * write throw rethrow(t) so the compiler treats the call as ending the method.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Builds the encrypted string table from two packed data blocks.
	static {
		try {
			long seed = cipherSeed ^ (0x38af23ce60d8a227L ^ 0x38af79a6498b12ebL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 2;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (seed >>> (2036063063 ^ 2036063087));
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (seed << i * (-477224620 ^ -477224612) >>> (-518571775 ^ -518571719));
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// Each piece of the packed data is decrypted, decoded and interned into the table in
			// order.
			String[] strings = new String[10];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			int size = (841910962 ^ 841910938);
			int index = -1;
			boolean lastBlock = false;

			while (true) {
				index++;
				// The first piece uses a fixed size; after it, the char following each piece gives
				// the length of the next one.
				String piece = data.substring(index, index + size);
				strings[count++] = decodeBytes19(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
				if ((index += size) < dataLength) {
					size = data.charAt(index);
					continue;
				}
				// When the first block runs out, the loop switches to the second block and stops
				// after that block runs out.
				if (lastBlock) {
					break;
				}
				data = "";
				dataLength = data.length();
				size = (-1986471832 ^ -1986471856);
				index = -1;
				lastBlock = true;
			}

			encryptedStrings = strings;
			decryptedStrings = new String[10];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
}
