/*
 * Implements a toggleable wall, floor or ceiling switch block whose state pairs a mounting
 * (ConnectionType) with an on flag. Placement picks a mounting backed by a solid block, neighbour
 * updates drop the block once that support is gone, and activation on the server flips the flag,
 * plays a sound and notifies the block and its support. While on, it reports signal level 15 on
 * every side and strong signal only toward its facing. The strings passed to the property
 * factories and to playSound come from a DES-encrypted table that the static initializer prepares
 * and that decrypt finishes per index. Each of those strings is read through a call site that
 * CallSiteLinker links lazily.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * getPowerLevel and getStateFromMeta convert the state to and from an int, so the two properties
 * must stay in step with those methods and with createBlockState.
 */
public class ConnectingBlock4 extends Block {
	public static boolean assertionsDisabled;
	/**
	 * Holds the mounting; its facing points away from the supporting block, which is found with
	 * getFacing().getOpposite().
	 */
	public static final CustomType connectionProperty;
	/**
	 * True while switched on; it decides both signal methods and the sound pitch.
	 */
	public static final BooleanProperty upProperty;
	/**
	 * Computed once at class initialisation; each method XORs it with its own constant to get a
	 * local seed, which decrypt uses both to unmask the index and to build the DES key.
	 */
	private static final long keySeed = Bootstrap3.create(0x5c0341bff76e5152L ^ 0x7e84b8ec0520f497L,
			0x6efa1bb89c800099L ^ 0x5ab9f298cb619f72L, MethodHandles.lookup().lookupClass())
			.derive(0x63bc980cbf5f506dL ^ 0x63bc1671e8c23f77L);
	/**
	 * Despite the name, holds the output of the first decryption pass in the static initializer;
	 * decrypt runs each entry through DES a second time.
	 */
	private static final String[] encryptedStrings;
	/**
	 * One slot per table index, null until decrypt fills it; later calls return the cached string.
	 */
	private static final String[] decryptedCache;
	/**
	 * Maps a thread id to an Object[] of Cipher, SecretKeyFactory and IvParameterSpec, so each
	 * thread inits its own Cipher instead of sharing one.
	 */
	private static final Map threadCiphers;

	// Decrypts the string table and creates the two block properties
	static {
		try {
			// Both the table key and the two property strings below are derived from this local
			// seed.
			long seed = keySeed ^ (0xca1f8e9591d0afd8L ^ 0xca1fbddd5905eb33L);
			threadCiphers = new HashMap<>((int) ((long) 905449767 ^ 905449770));
			// The mode passed to init is the constant built on the next line; the IV is a new byte
			// array, so every byte is zero.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1320921445 ^ -1320921447);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[(int) ((long) 597837795 ^ 597837803)];
			// The first key byte comes from the top of seed; the loop cuts each later byte out of
			// seed by shifting it left by a multiple of i and then right by a fixed amount, so the
			// key depends only on seed.
			key[(int) ((long) -1215716884 ^ -1215716884)] = (byte) (seed >>> (int) ((long) 758555805 ^ 758555813));

			for (int i = (int) ((long) -797980738 ^ -797980737); i < (int) ((long) 1270571194 ^ 1270571186); ++i) {
				key[i] = (byte) (seed << i * (int) ((long) 373911515 ^ 373911507)
						>>> (int) ((long) -952019773 ^ -952019717));
				if (assertionsDisabled) {
					throw null;
				}
			}

			// DESKeySpec reads the first eight bytes of the array and throws if it is shorter.
			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKey secret = factory.generateSecret(keySpec);
			cipher.init(mode, secret, new IvParameterSpec(new byte[(int) ((long) 1738129844 ^ 1738129852)]));

			// Chunks are read in sequence: offset is advanced before each read to step over a
			// one-char length prefix, and index holds the current chunk length, fixed for the
			// first chunk.
			String[] strings = new String[(int) ((long) 1502444329 ^ 1502444330)];
			int off = (int) ((long) -1360155628 ^ -1360155628);
			String src = "";
			int readed = src.length();
			int index = (int) ((long) -424722572 ^ -424722604);
			int offset = (int) ((long) -1110686704 ^ 1110686703);

			while (true) {
				offset++;
				String chunk = src.substring(offset, offset + index);
				if (assertionsDisabled) {
					throw null;
				}
				// ISO-8859-1 turns each char of the chunk into one byte with the same code, which
				// is what the cipher expects.
				String str = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) {
					throw null;
				}
				strings[off++] = str;
				// The loop ends once offset reaches the end of src; otherwise the char at offset
				// is the next chunk's length.
				if ((offset += index) >= readed) {
					break;
				}
				index = src.charAt(offset);
				if (assertionsDisabled) {
					throw null;
				}
			}

			encryptedStrings = strings;
			decryptedCache = new String[(int) ((long) -1533456684 ^ -1533456681)];
			if (assertionsDisabled) {
				throw null;
			}
			// The index and the XORed seed are unmasked inside decrypt; each decryptX site is used
			// for exactly one string, because its first result becomes a constant.
			connectionProperty = CustomType.of(decryptSecond((int) ((long) 597364055 ^ 597366238), seed ^ 0x7231863e576e0ef6L ^ 0x5654e28b9226f4bL), ConnectionType.class);
			upProperty = BooleanProperty.create(decryptThird((int) ((long) 1281933788 ^ 1281922465), seed ^ 0xba31c2174b251014L ^ 0x8e139e92e579bd5eL));
		} catch (Throwable thrown) {
			// rethrow passes the original Throwable on unwrapped, even when it is a checked
			// exception.
			throw rethrow(thrown);
		}
	}

	/**
	 * Target of every site made by bootstrap: args[0] is the Integer index and args[1] the Long
	 * seed. After decrypting it rebinds the site to a constant, so later calls return the same
	 * string whatever arguments they pass.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args) {
		String decrypted = decrypt(((Integer) args[(int) ((long) 1396891847 ^ 1396891847)]).intValue(), ((Long) args[(int) ((long) -1946721601 ^ -1946721602)]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, decrypted);
		// The dropped int and long parameters at position zero give the constant handle the site's
		// (int, long) String type.
		constant = MethodHandles.dropArguments(constant, (int) (325701680L ^ 325701680L), new Class[]{Integer.TYPE, Long.TYPE});
		callSite.setTarget(constant);
		return decrypted;
	}

	/**
	 * The direction is ignored: 15 while on, 0 while off.
	 */
	@Override
	public int getDirectSignal(WorldAccess flags, BlockPos pos, Table state, Direction direction) {
		long seed = keySeed ^ (0xb4fb609ad9f7add2L ^ 0xb4fb5dc17aa30507L);
		if (!(Boolean) state.getValue(upProperty)) {
			return 0;
		} else {
			if (assertionsDisabled) {
				throw null;
			}
			return 15;
		}
	}

	/**
	 * Strong signal goes out only on the mounting's facing side; for WALL_LOW_X (facing EAST) a
	 * query with EAST gives 15 and any other direction gives 0.
	 */
	@Override
	public int getSignalStrength(WorldAccess flags, BlockPos pos, Table state, Direction direction) {
		long seed = keySeed ^ (0xa42ec13aa75b41e3L ^ 0xa42e9d8303b673f6L);
		if (!(Boolean) state.getValue(upProperty)) {
			if (assertionsDisabled) {
				throw null;
			}
			return 0;
		} else if (((ConnectionType) state.getValue(connectionProperty)).getFacing() == direction) {
			if (assertionsDisabled) {
				throw null;
			}
			return 15;
		} else {
			return 0;
		}
	}

	/**
	 * Returns true and changes nothing when a solid neighbour exists; otherwise drops the block as
	 * an item, removes it and returns false.
	 */
	private boolean tryPlace(World registry, BlockPos pos) {
		long seed = keySeed ^ (0x19c6f7e77ce2500L ^ 0x19c240271e80cacL);
		if (this.hasSolidNeighbor(registry, pos)) {
			return true;
		} else {
			this.dropBlockAsItem(registry, pos, registry.getBlockState(pos), (int) (2329267742L ^ 2329267742L));
			registry.removeBlock(pos);
			return (int) (4638891198L ^ 4638891198L) != 0;
		}
	}

	/**
	 * Checks the four horizontal neighbours, then the top of the block below, then stepY, stopping
	 * at the first hit; each early return yields true because its two XOR operands differ.
	 */
	@Override
	public boolean hasSolidNeighbor(World registry, BlockPos pos) {
		long seed = keySeed ^ (0xe9405c3f5807a65eL ^ 0xe94016c6187e25acL);
		if (this.isSolidAt(registry, pos.stepNegativeZ())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (88368953L ^ 88368954L) != 0;
		}
		if (this.isSolidAt(registry, pos.stepSouth())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (3634781006L ^ 3634781007L) != 0;
		}
		if (this.isSolidAt(registry, pos.stepX())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (4699661154L ^ 4699661153L) != 0;
		}
		if (this.isSolidAt(registry, pos.stepNegativeX())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (1265924743L ^ 1265924744L) != 0;
		}
		// The block below is tested with World.hasSolidTop, not isSolidAt, so only its top face
		// counts.
		if (World.hasSolidTop(registry, pos.stepDown())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (3551835348L ^ 3551835349L) != 0;
		}
		if (this.isSolidAt(registry, pos.stepY())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void neighborChanged(World flags, BlockPos pos, Table state, Block neighborBlock) {
		long seed = keySeed ^ (0x21ee1f59bafefb5bL ^ 0x21ee622a32b44f42L);
		// tryPlace runs first; if it already removed the block, flag is false and the second
		// removal below is skipped.
		boolean flag = this.tryPlace(flags, pos);
		// The block survives tryPlace when any side is solid, but it is then dropped when the side
		// it actually hangs on no longer is.
		if (flag && !this.isSolidOnSide(flags, pos, ((ConnectionType) state.getValue(connectionProperty)).getFacing())) {
			if (assertionsDisabled) {
				throw null;
			}
			this.dropBlockAsItem(flags, pos, state, (int) ((long) -575342284 ^ -575342284));
			flags.removeBlock(pos);
			if (assertionsDisabled) {
				throw null;
			}
		}
	}

	@Override
	public void onBlockRemoved(World flags, BlockPos pos, Table state) {
		long seed = keySeed ^ (0xd9f531da16de0a73L ^ 0xd9f548d9410ab4cbL);
		// Only a switch that was on has to tell its surroundings that its signal is gone.
		if ((Boolean) state.getValue(upProperty)) {
			flags.notifyNeighbors(pos, this);
			Direction opposite = ((ConnectionType) state.getValue(connectionProperty)).getFacing().getOpposite();
			// The supporting block is notified too, since the strong signal from getSignalStrength
			// went into it.
			flags.notifyNeighbors(pos.offsetByDirection(opposite), this);
		}

		super.onBlockRemoved(flags, pos, state);
	}

	/**
	 * getStateFromMeta reverses this packing, reading the mounting from the low bits through
	 * fromMeta and the on flag from a separate bit.
	 */
	@Override
	public int getPowerLevel(Table state) {
		long seed = keySeed ^ (0x202c82e911da4d2bL ^ 0x202cf7875e6468ddL);
		ConnectionType connectionType = (ConnectionType) state.getValue(connectionProperty);
		// getFlagBits is the enum ordinal, so the mounting fills the low bits.
		int flags = (int) ((long) -902226200 ^ -902226200) | connectionType.getFlagBits();
		if ((Boolean) state.getValue(upProperty)) {
			flags |= (int) ((long) 953962980 ^ 953962988);
		}

		return flags;
	}

	/**
	 * Both operands are equal, so the XOR is zero and this returns false; isFullCube does the
	 * same.
	 */
	@Override
	public boolean isOpaque() {
		return (int) (2359507125L ^ 2359507125L) != 0;
	}

	@Override
	public boolean isFullCube() {
		return (int) (3616235286L ^ 3616235286L) != 0;
	}

	/**
	 * Returns true on both sides; only the server changes the state.
	 */
	@Override
	public boolean onBlockActivated(World flags, BlockPos pos, Table state, Player player, Direction direction, float v0, float v1, float v2) {
		long seed = keySeed ^ (0x82e29894f20e4d65L ^ 0x82e28f543b096f59L);
		// On the client nothing changes; the XOR operands differ, so this is true.
		if (flags.isRemote) {
			return (int) ((long) -119623171 ^ -119623172) != 0;
		} else {
			// From here on state is the value withRow produces, and that new state is what is
			// stored, sets the pitch and selects the neighbour to notify.
			state = state.withRow(upProperty);
			flags.setBlockState(pos, state, (int) ((long) 1570144112 ^ 1570144115));
			double _x = (double) pos.getX() + .5D;
			double _y = (double) pos.getY() + .5D;
			double _z = (double) pos.getZ() + .5D;
			// Pitch 0.5 by default, raised to 0.6 when the new state is on; the sound plays at the
			// block centre (+0.5 on each axis) at volume 0.3.
			float v4 = 0.5F;
			String string = decryptFourth((int) ((long) 2067970441 ^ 2067988320), seed ^ 0x9197798c2499ea2aL ^ 0x9ee3dfc2d367b322L);
			if ((Boolean) state.getValue(upProperty)) {
				v4 = 0.6F;
				if (assertionsDisabled) {
					throw null;
				}
			}

			flags.playSound(_x, _y, _z, string, 0.3F, v4);
			flags.notifyNeighbors(pos, this);
			ConnectionType connectionType = (ConnectionType) state.getValue(connectionProperty);
			Direction facing = connectionType.getFacing();
			Direction opposite = facing.getOpposite();
			// Notifies the supporting block behind the switch as well as the switch's own
			// neighbours.
			flags.notifyNeighbors(pos.offsetByDirection(opposite), this);
			return (int) (2709754515L ^ 2709754514L) != 0;
		}
	}

	/**
	 * Returns no collision box for any state.
	 */
	@Override
	public BoundingBox getCollisionBox(World world, BlockPos pos, Table state) {
		return null;
	}

	@Override
	public boolean isSignalSource() {
		return (int) (2950406330L ^ 2950406329L) != 0;
	}

	/**
	 * For UP the top of the block below must be solid; for any other side the block on the
	 * opposite side is tested, so side EAST checks the neighbour to the west.
	 */
	@Override
	public boolean isSolidOnSide(World world, BlockPos pos, Direction side) {
		long seed = keySeed ^ (0x4e65bd94600fd635L ^ 0x4e6580e32193a98bL);
		if (side == Direction.UP && World.hasSolidTop(world, pos.stepDown())) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) (1751278073L ^ 1751278068L) != 0;
		} else {
			Direction opposite = side.getOpposite();
			BlockPos offsetted = pos.offsetByDirection(opposite);
			return this.isSolidAt(world, offsetted);
		}
	}

	@Override
	public Table getStateFromMeta(int meta) {
		long seed = keySeed ^ (0x31678c4c1dd078a2L ^ 0x3167a54bf3f258fbL);
		// Meta is split into a mounting, through a mask and fromMeta, and an on flag from another
		// bit; both start from getDefaultState.
		Table state = this.getDefaultState().put(connectionProperty, ConnectionType.fromMeta(meta & (int) ((long) -1129399810 ^ -1129399815)));
		boolean up;
		if ((meta & (int) ((long) 1026116757 ^ 1026116765)) > 0) {
			up = (int) (2572781489L ^ 2572781488L) != 0;
			if (assertionsDisabled) {
				throw null;
			}
		} else {
			up = (int) (1313039404L ^ 1313039404L) != 0;
		}
		return state.put(upProperty, up);
	}

	// Decrypts one entry of the string table with a per-thread cipher and caches the result
	private static String decrypt(int index, long seed) {
		try {
			// Both XORs undo the masking applied at the call site; the unmasked index then selects
			// the table and cache slot.
			index ^= (int) (seed & (0x9525b73640d42ef8L ^ 0x9525b73640d45107L));
			index ^= (int) ((long) -929791944 ^ -929773508);
			if (decryptedCache[index] == null) {
				Object[] arrobject;
				// Cipher objects are keyed by thread id and created on a thread's first cache
				// miss.
				long tid = Thread.currentThread().getId();
				arrobject = (Object[]) threadCiphers.get(tid);
				if (arrobject == null) {
					try {
						arrobject = new Object[(int) ((long) -1623146118 ^ -1623146119)];
						arrobject[(int) ((long) -1217553373 ^ -1217553373)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						arrobject[(int) ((long) -1149992837 ^ -1149992838)] = SecretKeyFactory.getInstance("DES");
						arrobject[(int) ((long) -821472744 ^ -821472742)] = new IvParameterSpec(new byte[(int) ((long) 1935086122 ^ 1935086114)]);
						threadCiphers.put(tid, arrobject);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}

				Object[] ciphers = arrobject;
				// The key is built from seed exactly as in the static initializer, so different
				// seeds give different keys.
				byte[] key = new byte[(int) (1181856315L ^ 1181856323L)];
				key[(int) ((long) 1573130149 ^ 1573130149)] = (byte) (seed >>> (int) ((long) -333946778 ^ -333946786));

				for (int i = (int) ((long) 1715195910 ^ 1715195911); i < (int) ((long) -1278686501 ^ -1278686509); ++i) {
					key[i] = (byte) (seed << i * (int) ((long) -1991335953 ^ -1991335961)
							>>> (int) ((long) -504444254 ^ -504444262));
					if (assertionsDisabled) {
						throw null;
					}
				}

				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKey secret = ((SecretKeyFactory) ciphers[(int) ((long) -1974658387 ^ -1974658388)]).generateSecret(keySpec);
				Cipher cipher = (Cipher) ciphers[(int) (2927295345L ^ 2927295345L)];
				// init is repeated on every miss, so a thread's one Cipher can serve entries that
				// use different keys.
				cipher.init((int) ((long) 2049262057 ^ 2049262059), secret, (IvParameterSpec) ciphers[(int) ((long) 1348911337 ^ 1348911339)]);
				byte[] data = encryptedStrings[index].getBytes("ISO-8859-1");
				byte[] result = cipher.doFinal(data);
				// The entry is decrypted once; later calls with the same index read the cache.
				decryptedCache[index] = decodeUtf(result);
			}

			return decryptedCache[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Turns the decrypted bytes back into characters, one to three bytes per character
	private static String decodeUtf(byte[] bytes) {
		int count = (int) ((long) 1249162438 ^ 1249162438);
		int length;
		// Every char uses at least one byte, so a char array as long as the byte array always
		// fits, and count gives the real length.
		char[] chars = new char[length = bytes.length];
		int pos = (int) ((long) 1919608736 ^ 1919608736);
		while (pos < length) {
			int value;
			// value is the byte read as unsigned; below a first threshold it is a whole char,
			// below a second it joins with the next byte.
			if ((value = (int) ((long) -427405198 ^ -427405171) & bytes[pos]) < (int) ((long) 1520183949 ^ 1520183885)) {
				chars[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < (int) ((long) 433042087 ^ 433041991)) {
				char high = (char) ((char) (value & (int) ((long) -1265803511 ^ -1265803498))
						<< (int) ((long) 1038179172 ^ 1038179170));
				pos++;
				char combined = (char) (high | (char) (bytes[pos] & (int) ((long) -398420210 ^ -398420175)));
				chars[count++] = combined;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (pos < length - (int) ((long) 1415165545 ^ 1415165547)) {
				// Otherwise, when at least two more bytes remain, three bytes form one char; a
				// lead byte too near the end writes nothing and is skipped.
				char high = (char) ((char) (value & (int) ((long) -271651010 ^ -271651023))
						<< (int) ((long) 583488961 ^ 583488973));
				pos++;
				char middle = (char) (high | (char) (bytes[pos] & (int) ((long) -772158127 ^ -772158098))
						<< (int) ((long) -1102658528 ^ -1102658522));
				pos++;
				char combined = (char) (middle | (char) (bytes[pos] & (int) ((long) 1995334588 ^ 1995334531)));
				chars[count++] = combined;
			}
			// Steps past the last byte used by this char.
			pos++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) -1179253771 ^ -1179253771), count);
	}

	// Creates a call site whose first call decrypts the string and then binds it as a constant
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// The site starts with a target that runs bootstrapString and is then rebound to a
		// constant by it.
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			// The collector packs the site's trailing arguments (int index, long seed) into the
			// Object[] bootstrapString expects.
			MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			// Holds the lookup, the call site and the name, inserted ahead of the collected
			// arguments.
			Object[] leading = new Object[(int) ((long) -183166894 ^ -183166895)];
			leading[(int) ((long) -2000773348 ^ -2000773348)] = lookup;
			leading[(int) ((long) 12805580 ^ 12805581)] = callSite;
			leading[(int) ((long) -284807382 ^ -284807384)] = name;
			// explicitCastArguments adapts the Object result to the site's declared return type.
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 1056178630 ^ 1056178630), leading), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return callSite;
	}

	/**
	 * UP maps to zero, DOWN leaves the switch and gets the value after it, and a null dir throws
	 * NullPointerException from the enum switch.
	 */
	public static int getFacingMask(Direction dir) {
		long seed = keySeed ^ (0xc8aa5613f840a81aL ^ 0xc8aa3e2d4942fa50L);
		switch (dir) {
			case UP:
				return (int) ((long) 1485636487 ^ 1485636487);
			case DOWN:
				break;
			case NORTH:
				return (int) ((long) -1789639107 ^ -1789639111);
			case SOUTH:
				return (int) ((long) -1367242106 ^ -1367242107);
			case EAST:
				return (int) ((long) 910048927 ^ 910048925);
			case WEST:
				return (int) ((long) -895028773 ^ -895028774);
			default:
				return (int) ((long) 1043250824 ^ -1043250825);
		}
		return (int) ((long) 1883642435 ^ 1883642438);
	}

	/**
	 * A position counts as solid when markStrict on its state's factory is true.
	 */
	protected boolean isSolidAt(World registry, BlockPos pos) {
		Table state = registry.getBlockState(pos);
		return state.getFactory().markStrict();
	}

	/**
	 * Sets the bounding box from the mounting. A wall switch is 0.375 deep, 0.6 tall and 0.375
	 * wide: WALL_LOW_X spans x 0 to 0.375, y 0.2 to 0.8, z 0.3125 to 0.6875.
	 */
	@Override
	public void onRemove(WorldAccess world, BlockPos pos) {
		long seed = keySeed ^ (0x24719d001e36b86dL ^ 0x2471d4955cda22deL);
		float halfSize = 0.1875F;
		Table tile = world.getBlockState(pos);
		switch ((ConnectionType) tile.getValue(connectionProperty)) {
			case WALL_LOW_X:
				this.setBlockBounds(0.0F, 0.2F, 0.5F - halfSize, halfSize * 2.0F, 0.8F, 0.5F + halfSize);
				if (assertionsDisabled) {
					throw null;
				}
				return;
			case WALL_HIGH_X:
				this.setBlockBounds(1.0F - halfSize * 2.0F, 0.2F, 0.5F - halfSize, 1.0F, 0.8F, 0.5F + halfSize);
				return;
			case WALL_LOW_Z:
				this.setBlockBounds(0.5F - halfSize, 0.2F, 0.0F, 0.5F + halfSize, 0.8F, halfSize * 2.0F);
				return;
			case WALL_HIGH_Z:
				this.setBlockBounds(0.5F - halfSize, 0.2F, 1.0F - halfSize * 2.0F, 0.5F + halfSize, 0.8F, 1.0F);
				return;
			// Floor mountings span 0.25 to 0.75 in x and z and rise from 0 to 0.6; ceiling ones
			// hang from 1 down to 0.4. Turned and plain variants share one box.
			case FLOOR:
			case FLOOR_TURNED:
				float quaterSize = 0.25F;
				this.setBlockBounds(0.5F - quaterSize, 0.0F, 0.5F - quaterSize, 0.5F + quaterSize, 0.6F, 0.5F + quaterSize);
				return;
			case CEILING:
			case CEILING_TURNED:
				float quaterSize1 = 0.25F;
				this.setBlockBounds(0.5F - quaterSize1, 0.4F, 0.5F - quaterSize1, 0.5F + quaterSize1, 1.0F, 0.5F + quaterSize1);
				return;
			default:
				return;
		}
	}

	@Override
	protected StateCombinations createBlockState() {
		// The order here defines the properties the block state holds; both must be listed before
		// any state can use them.
		return new StateCombinations(this, new StateProperty[]{connectionProperty, upProperty});
	}

	protected ConnectingBlock4() {
		super(Material.quotedModifier);
		// Default is WALL_HIGH_Z and off, since the XOR operands are equal and give false.
		this.setDefaultState(this.stateContainer.getBaseState().put(connectionProperty, ConnectionType.WALL_HIGH_Z).put(upProperty, (int) (3166060591L ^ 3166060591L) != 0));
		this.setCreativeTab(Category4.TENTH);
	}

	@Override
	public Table getStateForPlacement(World world, BlockPos pos, Direction side, float x, float y, float z, int meta, LivingEntity placer) {
		long seed = keySeed ^ (0xec976b379b0d62deL ^ 0xec9734ac011ea3f4L);
		// A newly placed switch is always off, whatever mounting is chosen.
		Table state = this.getDefaultState().put(upProperty, (int) (1551468910L ^ 1551468910L) != 0);
		Direction opposite = side.getOpposite();
		BlockPos offsetted = pos.offsetByDirection(opposite);
		// The clicked side is preferred when the block it was clicked against is solid.
		if (this.isSolidAt(world, offsetted)) {
			return state.put(connectionProperty, ConnectionType.of(side, placer.getHorizontalFacing()));
		} else {
			// Otherwise the first direction in Direction.Plane.directions, skipping the clicked
			// side, with a solid block behind it is taken.
			Iterator iterator = Direction.Plane.directions.iterator();

			Direction dir;
			Direction opposite2;
			do {
				if (!iterator.hasNext()) {
					// Failing those, a solid top below gives a floor mounting; with no support at
					// all, the default WALL_HIGH_Z is kept.
					if (World.hasSolidTop(world, pos.stepDown())) {
						return state.put(connectionProperty, ConnectionType.of(Direction.UP, placer.getHorizontalFacing()));
					}

					return state;
				}

				dir = (Direction) iterator.next();
			} while (dir == side || !this.isSolidAt(world, pos.offsetByDirection(opposite2 = dir.getOpposite())));

			return state.put(connectionProperty, ConnectionType.of(dir, placer.getHorizontalFacing()));
		}
	}

	/**
	 * Erasure makes the cast unchecked, so checked exceptions pass without wrapping; the return
	 * type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Cell 0 holds this site; once decrypted, its string stays fixed for every later call.
	 */
	private static String decryptSecond(int index, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			// Links the site through bootstrapHandle, with the (int, long) String type from
			// stringSiteType.
			try {
				linked = CallSiteLinker.store(0, CallSiteLinker.buildCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				// A linking failure is stored, so every later call rethrows the same error rather
				// than retrying.
				linked = CallSiteLinker.store(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String type, which buildCallSite has
			// checked.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.propagate(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle to the static bootstrap method, which has the shape from
	 * bootstrapType.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.store(1, MethodHandles.lookup().findStatic(ConnectingBlock4.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into LinkageError so they can be stored and
				// rethrown like the others.
				linked = CallSiteLinker.store(1, null, CallSiteLinker.toLinkageError(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.store(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as decryptSecond but on cell 2, so it caches a separate string.
	 */
	private static String decryptThird(int index, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.store(2, CallSiteLinker.buildCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.store(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.propagate(thrown);
		}
	}

	/**
	 * Same pattern on cell 3; onBlockActivated always calls it with the same index and seed.
	 */
	private static String decryptFourth(int index, long seed) {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.store(3, CallSiteLinker.buildCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.store(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.propagate(thrown);
		}
	}

	/**
	 * Cell 4 caches the handle that bootstrap wraps, shaped by stringBootstrapType.
	 */
	private static MethodHandle stringBootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinker.store(4, MethodHandles.lookup().findStatic(ConnectingBlock4.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.store(4, null, CallSiteLinker.toLinkageError(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.store(4, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType stringBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// Holds a lazily linked call site or handle, or the error raised while linking it
	private static final class CallSiteLinker {
		/**
		 * Exactly one of value and error is meant to matter: get returns value only when error is
		 * null.
		 */
		CallSiteLinker(Object v, LinkageError e) {
			this.value = v;
			this.error = e;
		}

		static CallSiteLinker store(int index, Object value, LinkageError error) {
			// compareAndSet keeps the first stored entry, so racing threads all read back the same
			// winner.
			CallSiteLinker.cells.compareAndSet(index, null, new CallSiteLinker(value, error));
			return CallSiteLinker.cells.get(index);
		}

		/**
		 * A stored error is thrown again on each call instead of being replaced.
		 */
		Object get() {
			if ((this.error) != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * arguments[2] must be the expected MethodType; a bootstrap result that is not a CallSite,
		 * or whose target type differs, is rejected.
		 */
		static Object buildCallSite(MethodHandle handle, Object... arguments) {
			Object obj;
			try {
				obj = handle.invokeWithArguments(arguments);
				if (!(obj instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) obj).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
			} catch (Error e) {
				// Errors pass through unchanged; any other Throwable is wrapped in
				// BootstrapMethodError.
				throw e;
			} catch (Throwable f) {
				throw new BootstrapMethodError(f);
			}

			return obj;
		}

		/**
		 * Requires at least two bootstrap parameters with Lookup first, and casts the result
		 * through identity on the class in arguments[2].
		 */
		static Object castFromConstant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((int) (729243490L ^ 729243490L)) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable f) {
				throw new BootstrapMethodError(f);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the exception type picks the error, so
		 * NoSuchMethodException becomes NoSuchMethodError with the same message.
		 */
		static LinkageError toLinkageError(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			} else {
				LinkageError e = new IncompatibleClassChangeError(thrown.getMessage());
				if (thrown instanceof IllegalAccessException) {
					e = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException) {
					e = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException) {
					e = new NoSuchFieldError(thrown.getMessage());
				}

				// The cause is kept, falling back to the reflective exception itself when it has
				// none.
				e.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return e;
			}
		}

		/**
		 * Same unchecked rethrow as rethrow.
		 */
		static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
			throw (T) thrown;
		}

		/**
		 * Five slots: 0, 2 and 3 for the three string sites, 1 and 4 for the two bootstrap
		 * handles.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;
	}

	/** Where a lever stands: on one of the four walls, on the floor or on the ceiling, lying along z or (turned) along x. */
	public static enum ConnectionType implements Named {
		/**
		 * Order matters: getFlagBits returns the ordinal and fromMeta indexes values(), so
		 * reordering changes stored meta. With eight constants, any meta & 7 is a valid index.
		 */
		CEILING("ceiling", Direction.DOWN),
		WALL_LOW_X("wall_low_x", Direction.EAST),
		WALL_HIGH_X("wall_high_x", Direction.WEST),
		WALL_LOW_Z("wall_low_z", Direction.SOUTH),
		WALL_HIGH_Z("wall_high_z", Direction.NORTH),
		FLOOR("floor", Direction.UP),
		FLOOR_TURNED("floor_turned", Direction.UP),
		CEILING_TURNED("ceiling_turned", Direction.DOWN);

		private final String name;
		private final Direction facing;

		ConnectionType(String name, Direction facing) {
			this.name = name;
			this.facing = facing;
		}

		public Direction getFacing() {
			return this.facing;
		}

		/**
		 * Equals the ordinal, from 0 for CEILING to 7 for CEILING_TURNED.
		 */
		public int getFlagBits() {
			return this.ordinal();
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * Only the low three bits are used, so meta 9 gives index 1, WALL_LOW_X.
		 */
		public static ConnectionType fromMeta(int meta) {
			return values()[meta & 7];
		}

		/** The lever placed against side; on the floor or ceiling it lies along the placer's facing. */
		public static ConnectionType of(Direction side, Direction placerFacing) {
			// Floor and ceiling mountings are turned when the placer faces along the X axis; NORTH
			// and any other side not listed give WALL_HIGH_Z.
			boolean turned = placerFacing.getAxis() == Direction.Axis.X;
			switch (side) {
				case DOWN:
					return turned ? CEILING_TURNED : CEILING;
				case UP:
					return turned ? FLOOR_TURNED : FLOOR;
				case EAST:
					return WALL_LOW_X;
				case WEST:
					return WALL_HIGH_X;
				case SOUTH:
					return WALL_LOW_Z;
				default:
					return WALL_HIGH_Z;
			}
		}
	}
}
