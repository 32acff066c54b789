/*
 * Defines a block whose state holds one property, kind, with OpKind values, and maps that property
 * to and from item metadata. The static block builds kind by decrypting its name with DES and
 * passing it to NamedEnums.of, and every later member reads kind, so a failure there makes the
 * class unusable. Placement chooses the value from the item's metadata, and for the pillar entry
 * also from the axis of the clicked face. Drops fold PILLAR_X and PILLAR_Z back into the upright
 * pillar item when flag allows it, and the constructor sets OpKind.DEFAULT as the default.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Block with a type property; its pillar types follow the axis of the face it is placed against.
 */
public class BlockStateLookup extends Block {
	/**
	 * Computed once at class load from Bootstrap3 with this class's own lookup; the static block
	 * and several methods XOR it with constants to form keys.
	 */
	private static final long seed = Bootstrap3.create(0x5dc59a20cb0747a8L ^ 0x92931747cca59472L, 0xf959eb79fe9ff0b7L ^ 0xb3ef9b25bbfacefcL, MethodHandles.lookup().lookupClass()).scale(0xb349789602afcd56L ^ 0xb349d57d8ec3771fL);
	/**
	 * Assigned once in the static block and used by every state conversion below.
	 */
	public static final NamedEnums kind;
	/**
	 * Nothing in this class assigns it, so it stays false and the throw null checks pass unless it
	 * is set from outside.
	 */
	public static boolean assertionsDisabled;
	
	static {
		// Any failure in cipher setup, decryption or property creation is rethrown unchanged
		// through sneakyThrow, which fails class initialization.
		try {
			// The property name is decrypted with a DES key derived from the seed.
			long key = seed ^ (0x2819a1b2f53d968cL ^ 0x281996dcce1a3df6L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)((long)447346871 ^ 447346869L);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// The first key byte comes from a right shift of key; the loop fills the rest by
			// shifting key left by a multiple of the index and then right by a fixed amount, so
			// each index takes a different slice of key.
			byte[] keyBytes = new byte[(int)((long) -110927380 ^ -110927388L)];
			keyBytes[(int)((long)1269804313 ^ 1269804313L)] = (byte)((int)(key >>> (int)((long)1840399113 ^ 1840399153L)));

			for(int index = (int)((long) -495526418 ^ -495526417L); index < (int)((long)699454049 ^ 699454057L); ++index) {
				keyBytes[index] = (byte)((int)(key << index * (int)((long) -1132285333 ^ -1132285341L) >>> (int)((long)2083143898 ^ 2083143906L)));
				if (assertionsDisabled) {
					throw null;
				}
			}

			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long) -1319162824 ^ -1319162832L)]));
			int spare = (int)((long) -1252544076 ^ 1252544075L);
			if (assertionsDisabled) {
				throw null;
			}
			// ISO-8859-1 turns each char of the literal back into one byte; the decrypted bytes
			// are decoded by decodeString and interned before use as the property name.
			String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled) {
				throw null;
			}
			kind = NamedEnums.of(name, OpKind.class);
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}
	}
	
	@Override
	protected StateCombinations buildTypeList() {
		// The container holds only kind, so each state of this block is exactly one OpKind value.
		return new StateCombinations(this, new Property3[]{kind});
	}
	
	@Override
	public void addEntries(Item id, Category4 tab, List entries) {
		// One stack each for DEFAULT, VARIANT and PILLAR_Y; sideways pillars have no entry because
		// placement derives them from the clicked face.
		entries.add(new ItemStack(id, (int)((long) -1578445105 ^ -1578445106L), OpKind.DEFAULT.getMeta()));
		entries.add(new ItemStack(id, (int)((long) -1254642767 ^ -1254642768L), OpKind.VARIANT.getMeta()));
		entries.add(new ItemStack(id, (int)((long) -1313017929 ^ -1313017930L), OpKind.PILLAR_Y.getMeta()));
	}

	@Override
	public Table getPlacementState(World world, BlockPos pos, Direction facing, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
		long key = seed ^ (0xb0cb9416236e8f04L ^ 0xb0cbccc463be8f05L);
		int flag = Flags.controlFlag();
		int compared;

		try {
			compared = OpKind.PILLAR_Y.getMeta();
			// With a non-zero flag this block is skipped and compared keeps PILLAR_Y's meta, so
			// PILLAR_Y meta then places VARIANT, and VARIANT meta falls through to DEFAULT.
			if (flag == 0) {
				if (meta == compared) {
					if (assertionsDisabled) {
						throw null;
					}

					// A Z-axis face gives PILLAR_Z, an X-axis face gives PILLAR_X, and any other
					// axis gives PILLAR_Y.
					switch (facing.getAxis()) {
						case Z:
							return this.getDefaultState().put(kind, OpKind.PILLAR_Z);
						case X:
							return this.getDefaultState().put(kind, OpKind.PILLAR_X);
						default:
							return this.getDefaultState().put(kind, OpKind.PILLAR_Y);
					}
				}

				compared = OpKind.VARIANT.getMeta();
			}

			if (meta == compared) {
				Table state = this.getDefaultState().put(kind, OpKind.VARIANT);
				if (assertionsDisabled) {
					throw null;
				}

				return state;
			}
		} catch (PayloadException exception) {
			// identity returns its argument, so the exception is rethrown unchanged.
			throw identity(exception);
		}

		// Any meta that matched neither test, including unknown values, places DEFAULT.
		return this.getDefaultState().put(kind, OpKind.DEFAULT);
	}
	
	@Override
	public Category2 getRenderLayer(Table state) {
		return Category2.color14;
	}

	@Override
	public int getDroppedMeta(Table state) {
		long key = seed ^ (0x3ef22a13a7fbf222L ^ 0x3ef207486c1d500fL);
		int flag = Flags.controlFlag();
		// If flag is non-zero, pillar folding is skipped and the stored type's own meta is
		// returned.
		OpKind type = (OpKind)state.getValue(kind);

		try {
			if (flag == 0) {
				// Pillars of every axis drop as the upright pillar.
				if (type == OpKind.PILLAR_X) {
					return OpKind.PILLAR_Y.getMeta();
				}

				if (assertionsDisabled) {
					throw null;
				}

				if (type == OpKind.PILLAR_Z) {
					return OpKind.PILLAR_Y.getMeta();
				}

				if (assertionsDisabled) {
					throw null;
				}
			}

			// For example, a PILLAR_Z state drops with PILLAR_Y's meta when flag is zero and with
			// PILLAR_Z's meta otherwise.
			return type.getMeta();
		} catch (PayloadException exception) {
			throw identity(exception);
		}
	}
	
	@Override
	public int getMetadata(Table state) {
		// Unlike getDroppedMeta, this returns the stored type's meta without folding pillars, so
		// the orientation stays in the saved value.
		return ((OpKind)state.getValue(kind)).getMeta();
	}
	
	private static PayloadException identity(PayloadException exception) {
		return exception;
	}
	
	@Override
	public Table stateFromMeta(int meta) {
		// Whatever OpKind.byMeta returns goes into kind as is; how unknown meta is handled is up
		// to OpKind.
		return getDefaultState().put(kind, OpKind.byMeta(meta));
	}

	public BlockStateLookup() {
		super(Material.eagerModifier);
		// kind must already be set by the static block, because the default state is built from
		// it.
		setDefaultState(stateContainer.getBaseState().put(kind, OpKind.DEFAULT));
		setCreativeTab(Category4.FIRST);
	}

	@Override
	protected ItemStack getDropItem(Table state) {
		long key = seed ^ (0x6dd133cbe37b8d1L ^ 0x6dd10f7e3e29605L);
		int flag = Flags.controlFlag();
		OpKind type = (OpKind)state.getValue(kind);
		// && binds tighter than ||, so PILLAR_X always yields a PILLAR_Y stack, PILLAR_Z does so
		// only when flag is zero, and every other case falls back to super.getDropItem.
		return type == OpKind.PILLAR_X || flag == 0 && type == OpKind.PILLAR_Z ? new ItemStack(Item.fromBlock(this), (int)((long) -1038180113 ^ -1038180114L), OpKind.PILLAR_Y.getMeta()) : super.getDropItem(state);
	}
	
	// Decodes modified UTF-8 bytes.
	private static String decodeString(byte[] bytes) {
		// length counts chars written and index walks the bytes; chars is sized to the byte count,
		// which bounds the output because each char takes at least one byte.
		int length = (int)((long) -890586224 ^ -890586224L);
		int size;
		char[] chars = new char[size = bytes.length];
		int index = (int)((long) -139023886 ^ -139023886L);

		while (index < size) {
			int current;
			// The lead byte is masked to an unsigned value and compared against thresholds that
			// select the one-, two- or three-byte form.
			if ((current = '\uffff' & (int)((long) 281138331 ^ 281138276L) & bytes[index]) < (int)((long)1598136454 ^ 1598136390L)) {
				chars[length++] = (char)current;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (current < (int)((long)1268264747 ^ 1268264907L)) {
				chars[length++] = (char)((char)(current & (int)((long)1510801798 ^ 1510801817L)) << (int)((long) -1025008899 ^ -1025008901L) | (char)(bytes[++index] & (int)((long) -1544436975 ^ -1544436946L)));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < size - (int)((long) -1882501889 ^ -1882501891L)) {
				chars[length++] = (char)((char)(current & (int)((long) -1112872619 ^ -1112872614L)) << (int)((long)942712514 ^ 942712526L) | (char)(bytes[++index] & (int)((long) -1631975906 ^ -1631975903L)) << (int)((long)1960907765 ^ 1960907763L) | (char)(bytes[++index] & (int)((long)721864879 ^ 721864848L)));
			}

			++index;
			if (assertionsDisabled) {
				throw null;
			}
		}

		// Only the first length chars are kept, dropping the unused tail of chars.
		return new String(chars, (int)((long)885360117 ^ 885360117L), length);
	}
	
	/**
	 * The unchecked cast to T lets callers throw any Throwable without a throws clause; it never
	 * returns, so callers write throw sneakyThrow(...) only to satisfy flow analysis.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
