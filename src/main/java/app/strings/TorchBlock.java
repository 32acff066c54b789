/*
 * Defines a pressure-plate subtype whose state holds one CustomType property, kind, with
 * EntityState values, converted to and from metadata. The static block decrypts the property name
 * with DES and builds kind through CustomType.of, so class loading fails if any step throws. kind
 * is also handed to the base class as the shape property. A neighbor update calls updateDirection
 * only when the changed neighbor can provide power and Connections reports one particular count.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TorchBlock extends BasePressurePlate {
	/**
	 * Set once in the static block; the container, default state and shape lookup all rely on it.
	 */
	public static final CustomType kind;
	/**
	 * Computed at class load from Bootstrap3 with this class's lookup and XORed with constants to
	 * form keys.
	 */
	private static final long seed = Bootstrap3.create(0x1319b606ad854657L ^ 0x6bde8b2944630f2L, 0x5970eae826bbaeb2L ^ 0x29c5616c7441374L, MethodHandles.lookup().lookupClass()).scale(0xfdd054b1fa42a7d0L ^ 0xfdd0cbb0dabc685aL);
	public static boolean assertionsDisabled;
	
	static {
		try {
			// The property name is decrypted with a DES key derived from the seed.
			long key = seed ^ (0xf8967b959c9e94bdL ^ 0xf89604209a1ca35eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)((long) -1055200196 ^ -1055200194L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// The first byte takes a right shift of key, and the loop gives each later index a
			// different shifted slice of key.
			byte[] keyBytes = new byte[(int)((long)45374730 ^ 45374722L)];
			keyBytes[(int)((long) -874621810 ^ -874621810L)] = (byte)((int)(key >>> (int)((long) -1262269240 ^ -1262269200L)));

			for(int index = (int)((long)181656386 ^ 181656387L); index < (int)((long)1405384652 ^ 1405384644L); ++index) {
				keyBytes[index] = (byte)((int)(key << index * (int)((long)1318806984 ^ 1318806976L) >>> (int)((long) -322370362 ^ -322370306L)));
				if (assertionsDisabled) {
					throw null;
				}
			}

			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long) -345234422 ^ -345234430L)]));
			int spare = (int)((long)1541543015 ^ -1541543016L);
			if (assertionsDisabled) {
				throw null;
			}
			// The literal is turned back into bytes with ISO-8859-1, decrypted, decoded by
			// decodeString and interned.
			String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled) {
				throw null;
			}
			kind = CustomType.of(name, EntityState.class);
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}
	}

	@Override
	public int getMetadata(Table state) {
		// Returns the stored EntityState's meta, the inverse direction of stateFromMeta.
		return ((EntityState)state.getValue(kind)).getMeta();
	}

	@Override
	protected StateCombinations buildTypeList() {
		return new StateCombinations(this, new Property3[]{kind});
	}

	// Decodes modified UTF-8 bytes.
	private static String decodeString(byte[] bytes) {
		// Same modified UTF-8 decoding as the sibling block: the lead byte picks the one-, two- or
		// three-byte form, and length counts the chars written.
		int length = (int)((long)1587816983 ^ 1587816983L);
		int size;
		char[] chars = new char[size = bytes.length];
		int index = (int)((long) -1784047923 ^ -1784047923L);

		while (index < size) {
			int current;
			if ((current = '\uffff' & (int)((long) -485560763 ^ -485560646L) & bytes[index]) < (int)((long)1850631337 ^ 1850631273L)) {
				chars[length++] = (char)current;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (current < (int)((long)59827514 ^ 59827674L)) {
				chars[length++] = (char)((char)(current & (int)((long) -1536925588 ^ -1536925581L)) << (int)((long) -1446167784 ^ -1446167778L) | (char)(bytes[++index] & (int)((long) -582702200 ^ -582702153L)));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < size - (int)((long) 323264541 ^ 323264543L)) {
				chars[length++] = (char)((char)(current & (int)((long)1172814873 ^ 1172814870L)) << (int)((long)403613114 ^ 403613110L) | (char)(bytes[++index] & (int)((long)1915054024 ^ 1915054071L)) << (int)((long) -1574183335 ^ -1574183329L) | (char)(bytes[++index] & (int)((long)1512955646 ^ 1512955585L)));
			}

			++index;
			if (assertionsDisabled) {
				throw null;
			}
		}

		return new String(chars, (int)((long) -575329683 ^ -575329683L), length);
	}
	
	private static PayloadException identity(PayloadException exception) {
		return exception;
	}

	@Override
	protected void updateNeighbor(World world, BlockPos pos, Table state, Block block) {
		long key = seed ^ (0x9d938faf7dea9d84L ^ 0x9d93a4d289d0e695L);
		int count;
		
		try {
			// Neighbors that cannot provide power end the update before any Connections object is
			// built.
			count = block.canProvidePower() ? 1 : 0;
			if (count == 0) {
				return;
			}

			if (assertionsDisabled) {
				throw null;
			}

			// count is reused to hold the number Connections reports for this block at pos.
			count = new Connections(this, world, pos, state).count();
			if (assertionsDisabled) {
				throw null;
			}

			// Any other count leaves the state unchanged.
			if (count != (int)((long) -649427591 ^ -649427590L)) {
				return;
			}

			this.updateDirection(world, pos, state, (int)((long) -2079682178 ^ -2079682178L) != 0);
		} catch (PayloadException exception) {
			throw identity(exception);
		}

		if (assertionsDisabled) {
			throw null;
		}
	}

	@Override
	public Property3 getShapeProperty() {
		return kind;
	}

	protected TorchBlock() {
		// kind is already set by the static block when the default state is built here.
		super((int)((long)887672555 ^ 887672555L) != 0);
		setDefaultState(stateContainer.getBaseState().put(kind, EntityState.DEFAULT));
	}

	@Override
	public Table stateFromMeta(int meta) {
		// The result of EntityState.byMeta is stored as given; unknown meta is handled by
		// EntityState.
		return getDefaultState().put(kind, EntityState.byMeta(meta));
	}

	/**
	 * The unchecked cast lets any Throwable escape without a throws clause; the method never
	 * returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
