/*
 * Wraps an existing command sender so a command runs as a given entity at a fixed position. Name,
 * display name, world and entity come from the entity, and position and vector come from the
 * values stored at construction. Permission checks and chat output go to the original sender. The
 * static initializer decrypts one string, used by isActive as a game-rule name.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SenderContext implements CommandSender
{
	/**
	 * Base value XORed with a constant in the static initializer to form the DES key.
	 */
	private static final long key = Bootstrap3.create(0x5f4b1f84cebe13f3L ^ 0x10cab3bda4ddccebL,
			0x2d06ce5c8dea87b9L ^ 0xaffe865468c53858L, MethodHandles.lookup().lookupClass())
			.scale(0xb7863c0f2d886a21L ^ 0xb7869deaa8e2de24L);
	// Never set here; every check against it is a trap branch.
	public static boolean guardFlag;
	/**
	 * Game-rule name read by isActive.
	 */
	private static final String entryKey;
	final CommandSender sender;
	final double posY;
	final double posX;
	final CommandHandler5 owner;
	final double posZ;
	final Entity2 state;
	final BlockPos position;

	static {
		try {
			final long n = key ^ (0x6ba1e62ad6e9c318L ^ 0x6ba1b248ef8c0c8eL);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int mode = 2;
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			// Big-endian split of the long into the 8 key bytes, as in CommandHandler5.
			keyBytes[0] = (byte) (n >>> 56);
			int index = 1;
			while (index < 8) {
				keyBytes[index] = (byte) (n << index * 8 >>> 56);
				index++;
				if (guardFlag) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			if (guardFlag) {
				throw null;
			}
			final String value = decodeBytes(cipher.doFinal(""
					.getBytes("ISO-8859-1"))).intern();
			if (guardFlag) {
				throw null;
			}
			entryKey = value;
			if (guardFlag) {
				throw null;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	@Override
	public boolean check(final int n, final String s) {
		// Permission checks use the original sender, not the entity.
		return this.sender.check(n, s);
	}
	
	@Override
	public boolean isActive() {
		// With a zero flag, the rule is read directly; otherwise a null server skips the rule
		// check and counts as active.
		final int flag = Flags.secondaryFlag();
		final Server registry = Server.getInstance();
		final boolean active;
		if (flag == 0) {
			// The rule is read from the first element of elements only.
			active = registry.elements[0].getGameRules().getBoolean(entryKey);
		} else {
			if (registry != null) {
				if (guardFlag) {
					throw null;
				}
				if (!registry.elements[0].getGameRules().getBoolean(entryKey)) {
					return false;
				}
				if (guardFlag) {
					throw null;
				}
			}
			active = true;
		}
		if (guardFlag) {
			throw null;
		}
		return active;
	}
	
	@Override
	public Entity2 getEntity() {
		return this.state;
	}
	
	@Override
	public void setSlot(final ChangeKind changeKind, final int n) {
		// The entity's command results go to the scoreboard values its stats name, resolved as this sender.
		this.state.getStore().applyEntry(this, changeKind, n);
	}
	
	@Override
	public BlockPos getOwner() {
		return this.position;
	}
	
	@Override
	public Vector3 getConfig() {
		return new Vector3(this.posX, this.posY, this.posZ);
	}
	
	@Override
	public ChatMessage2 getHandler() {
		// Messages show the entity's display name as the sender.
		return this.state.getDisplayName();
	}
	
	@Override
	public void setHandler(final ChatMessage2 chatMessage2) {
		this.sender.setHandler(chatMessage2);
	}
	
	@Override
	public World getRules() {
		return this.state.world;
	}
	
	@Override
	public String getTitle() {
		return this.state.getName();
	}

	/**
	 * Same modified-UTF-8 style decoding as CommandHandler5.decodeModifiedUtf8: one, two or three
	 * bytes per char, and a three-byte lead without two following bytes is dropped.
	 */
	private static String decodeBytes(final byte[] array) {
		int n = 0;
		final int length;
		final char[] array2 = new char[length = array.length];
		int i = 0;
		while (i < length) {
			final int value;
			if ((value = 0xFF & array[i]) < 192) {
				array2[n++] = (char) value;
				if (guardFlag) {
					throw null;
				}
			} else if (value < 224) {
				final char high = (char) ((char) (value & 31) << 6);
				i++;
				final char combined = (char) (high | (char) (array[i] & 63));
				array2[n++] = combined;
				if (guardFlag) {
					throw null;
				}
			} else if (i < length - 2) {
				final char high = (char) ((char) (value & 15) << 12);
				i++;
				final char middle = (char) (high
						| (char) (array[i] & 63) << 6);
				i++;
				final char combined = (char) (middle | (char) (array[i] & 63));
				array2[n++] = combined;
			}
			i++;
			if (guardFlag) {
				throw null;
			}
		}
		return new String(array2, 0, n);
	}
	
	SenderContext(final CommandHandler5 owner, final Entity2 state, final CommandSender sender, final BlockPos position, final double posX, final double posY, final double posZ) {
		this.owner = owner;
		this.state = state;
		this.sender = sender;
		this.position = position;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
	}

	/**
	 * Throws any Throwable unchecked through an erased generic cast.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
