package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PassiveCreature extends SlotEntity {

	public PassiveCreature(World entityType, double d, double e, double f) {
		super(entityType, d, e, f);
	}

	public PassiveCreature(World entityType) {
		super(entityType);
	}

	@Override
	public BlockState getDefaultRailState() {
		return Blocks.storageBlock.getDefaultState().put(Redirect.connection, Direction.NORTH);
	}
	@Override
	public int getSize() {
		return 27;
	}

	@Override
	public int getDefaultDisplayOffset() {
		return 8;
	}

	@Override
	public CreatureKind getMinecartType() {
		return CreatureKind.CHEST;
	}

	/**
	 * Computed from Bootstrap3 with this class as input; the static initializer is the only code
	 * that reads it.
	 */
	private static final long seed = Bootstrap3.forClass(0xf9a6248f7e71d526L ^ 0x68ef79c607f9ae83L,
			0x49af95d601200332L ^ 0xb5027ff221a2c6ffL, MethodHandles.lookup().lookupClass())
			.derive(0xc62c18b858588808L ^ 0xc62ca7703cc59cf7L);
	private static final String displayName;

	@Override
	public void dropAsItem(ExprNode lootContext) {
		super.dropAsItem(lootContext);
		// Runs after super.dropAsItem, so the storage block comes in addition to whatever the
		// parent drops.
		this.dropItem(Item.itemOf(Blocks.storageBlock), 1, 0.0F);
	}

	@Override
	public Container createRenderer(PlayerInventory game, Player player) {
		return new TiledLayout(game, this, player);
	}

	@Override
	public String getName() {
		return displayName;
	}

	// Decodes a modified UTF-8 style byte sequence into a string
	private static String decodeString(byte[] src) {
		int target = 0;
		char[] dest = new char[src.length];
		int i = 0;
		int length = src.length;
		while (i < length) {
			int ch = src[i] & 0xFF;
			if (ch < 192) {
				dest[target++] = (char) ch;
			} else if (ch < 224) {
				dest[target++] = (char) ((ch & 31) << 6 | src[++i] & 63);
			} else if (i < src.length - 2) {
				dest[target++] = (char) ((ch & 15) << 12 | (src[++i] & 63) << 6 | src[++i] & 63);
			}
			++i;
		}
		return new String(dest, 0, target);
	}

	// Decrypts displayName with a DES key derived from seed
	static {
		try {
			long keyBits = seed ^ (0x5755bba7ce566688L ^ 0x5755c0a6fa116819L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int t = Cipher.DECRYPT_MODE;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] k = new byte[8];
			// Key bytes are taken from keyBits with the most significant byte first; each pass
			// shifts byte n to the top and then down to the low 8 bits.
			k[0] = (byte) (keyBits >>> 56);
			int n = 1;
			while (n < 8) {
				k[n] = (byte) (keyBits << n * 8 >>> 56);
				++n;
			}
			SecretKey key = factory.generateSecret(new DESKeySpec(k));
			// Decryption uses CBC with an all-zero eight-byte IV.
			cipher.init(t, key, new IvParameterSpec(new byte[8]));
			displayName = PassiveCreature.decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		}
		catch (Throwable ex) {
			// rethrow throws the original throwable as is, and the throw statement lets the
			// compiler treat the block as ending abruptly, so displayName counts as assigned.
			throw PassiveCreature.rethrow(ex);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
