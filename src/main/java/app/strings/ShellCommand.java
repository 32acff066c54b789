/*
 * Implements a command that places a block at parsed coordinates, with an optional metadata value,
 * a mode picked by the sixth argument and tag data for blocks that have a tile entity, and reports
 * the result to the sender. The feedback messages, the describe and getName results and the option
 * words for the sixth argument are kept as DES ciphertext in stringTable. Each is reached through
 * a decryptSiteN helper, which links a MutableCallSite once, stores it in Linkage.cells, and
 * invokes it with an (index, seed) pair. On its first call the site runs decrypt and then rebinds
 * itself to a constant handle, so later calls skip the cipher. Every seed is derived from key82,
 * and the static initializer must fill stringTable before any of this runs.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Command with permission level 2 that offers tab completion for coordinates, block ids and three
 * option words, and runs the placement in execute.
 */
public class ShellCommand extends BaseCommand {
	/**
	 * Ciphertexts stored as ISO-8859-1 chars, one per string, addressed by the index that decrypt
	 * recovers from its arguments.
	 */
	private static final String[] stringTable;

	/**
	 * Decrypted strings, parallel to stringTable, where a null slot means that index has not yet
	 * been decrypted.
	 */
	private static final String[] stringCache;
	/**
	 * Maps a boxed thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec}, so
	 * each thread re-initializes only its own Cipher on every cache miss.
	 */
	private static final Map cipherByThread = new HashMap(13);


	/**
	 * Base key: every method XORs it with a constant pair to get a local key, and each seed passed
	 * to a decryptSite helper is a constant XORed with that local key.
	 */
	private static final long key82 = Bootstrap3.create(0x491d056fdebeaf5cL ^ 0xa7a2d401d6659544L, 0xb1210ea2acd17b0dL ^ 0x5640ca388528b225L, MethodHandles.lookup().lookupClass()).scale(0xaecf4e197f659d19L ^ 0xaecf6a5497a945a9L);
	/**
	 * The do-while in the static initializer repeats only while this is false.
	 */
	public static boolean assertionsDisabled;

	static {
		try {
			// The key for the table itself, derived from key82 the same way the methods derive
			// theirs.
			long l = key82 ^ (0xc84d42c398846ca4L ^ 0xc84d0119e816f9b8L);
			Cipher instance;
			Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int i = Cipher.DECRYPT_MODE;
			SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
			byte[] bs = new byte[8];
			// Splits l into big-endian bytes, so bs[i] is (l << 8i) >>> 56. For example, l =
			// 0x0102030405060708 gives bs = {01, 02, ..., 08}.
			bs[0] = (byte) (l >>> 56);
			int i1 = 1;
			while (i1 < 8) {
				bs[i1] = (byte) (l << i1 * 8 >>> 56);
				++i1;
			}
			// Uses CBC with an all-zero IV, which is the same IV decrypt uses, so both paths
			// produce identical plaintext.
			cipher.init(i, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));

			String[] ss = new String[14];
			int j = 0;
			String s = "";
			int length = s.length();
			int i3 = 16;
			int i2 = -1;
			// Walks a packed string in which the first ciphertext has a fixed length (16 here) and
			// each later one is preceded by a single char holding its length. For example, with a
			// length char of 8 at index 16, the next piece spans indices 17 to 25.
			outer:
			while (true) {
				++i2;
				String s2 = s.substring(i2, i2 + i3);
				int i4 = -1;
				do {
					// Each piece is decrypted, decoded into chars and interned before it is stored
					// in ss.
					String s3 = decodeModifiedUtf(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
					switch (i4) {
						// Case 0 handles the second segment: when it runs out, the loop exits and
						// the table is complete.
						case 0:
							ss[j++] = s3;
							if ((i2 += i3) < length) {
								i3 = s.charAt(i2);
								break;
							}
							break outer;
						// The default case handles the first segment: once that is used up,
						// parsing switches to the second string, whose first piece has a fixed
						// length of 48.
						default:
							ss[j++] = s3;
							if ((i2 += i3) < length) {
								i3 = s.charAt(i2);
								continue outer;
							}
							// first segment done, continue with the second one
							s = "";
							length = s.length();
							i3 = 48;
							i2 = -1;
							break;
					}
					// Reads the first piece of the second segment and sets i4 to 0, so later
					// pieces take the case-0 path.
					++i2;
					s2 = s.substring(i2, i2 + i3);
					i4 = 0;
				} while (!assertionsDisabled);
				throw null;
			}
			// ss holds as many slots as stringCache, and decrypt indexes both with the same value.
			stringTable = ss;
			stringCache = new String[14];

		} catch (Throwable e) {
			// Rethrows without wrapping, so checked exceptions such as a missing cipher algorithm
			// escape the static initializer unchanged.
			throw rethrow(e);
		}
	}

	@Override
	public void execute(CommandSender sender, String[] args) throws CommandException {
		// The local key for execute, which is XORed into every seed below.
		long key = key82 ^ (0xa7995fe5cde48313L ^ 0xa7997f7f5615443dL);

		// With fewer than four arguments (three coordinates and a block id) the command fails
		// before the sender or the world is touched.
		if (args.length < 4) {
			throw new CommandFailure(decryptSite0(1244183123 ^ 1244197174, 0x46df4bade34e4a10L ^ 0x6ceccd5abe284b5aL ^ key), new Object[0]);
		}
		// Writes 0 before any parsing, so every failure path leaves the slot at 0. Only the
		// success path at the end writes 1.
		sender.setSlot(ChangeKind.AFFECTED_BLOCKS, 0);
		BlockPos pos = parsePosition(sender, args, 0, false);
		Block block = BaseCommand.parseRegistryEntry(sender, args[3]);
		int i = 0;


		int i1 = args.length;
		if (i1 >= 5) {
			// The optional fifth argument is a metadata value in 0..15, and it stays 0 when
			// absent.
			i = parseIntInRange(args[4], 0, 15);
		}

		World world = sender.getRules();
		// Refuses to act on a position whose block is not loaded.
		if (!world.isBlockLoaded(pos)) {
			throw new CommandException(decryptSite1(2020540945 ^ 2020561806, 0x3ff23f1833f01939L ^ 0x42e32e5f9c670284L ^ key), new Object[0]);
		}
		CompoundTag tag = new CompoundTag();
		boolean flag_Facing = false;


		// Tag data is only read when there are at least seven arguments and the block reports a
		// tile entity. flag_Facing records that a tag was parsed.
		if (args.length >= 7) {
			boolean flag_TileEntity = block.hasTileEntity();
			if (flag_TileEntity) {

				String string = parseComponentAt(sender, args, 6).getText();

				try {
					tag = PatternParser.compile(string);
					flag_Facing = true;
				} catch (TagException exception) {
					// A parse failure becomes a CommandException, with the parser's message passed
					// as the format argument.
					throw new CommandException(decryptSite2(-2038141991 ^ -2038152683, 0xe26acd98841bb29cL ^ 0xb52951ef3a66d171L ^ key), new Object[] { exception.getMessage() });
				}
			}
		}

		// True only when the sixth argument equals this option word. In that mode the existing
		// block is destroyed first.
		boolean flag_Mirror = args.length >= 6 && args[5].equals(decryptSite3(1732190700 ^ 1732185897, 0x46afcfb70d228b62L ^ 0x3b8410eb704ef8bL ^ key));

		if (flag_Mirror) {
			world.destroyBlock(pos, true);
			// When the target block is Blocks.Config, the destroy itself is the whole effect:
			// feedback is logged and nothing is placed.
			if (block == Blocks.Config) {
				logFeedback(sender, this, decryptSite4(-2117536264 ^ -2117548716, 0x5646207c2c3a4429L ^ 0x1245e3318098bea6L ^ key), new Object[0]);
				return;
			}
		} else {
			// The other option checked here: if it matches and the position is not air, the
			// command fails without changing anything.
			boolean flag_ForceUpdate = args.length >= 6 && args[5].equals(decryptSite5(832512380 ^ 832513989, 0xf1f01e2938a092b2L ^ 0x94f59b921cfbde2cL ^ key));

			if (flag_ForceUpdate && !world.isAirBlock(pos)) {
				throw new CommandException(decryptSite6(916791848 ^ 916792570, 0x8c4e8fbecfb6e0d1L ^ 0x87cb179a24a8ac27L ^ key), new Object[0]);
			}
		}


		// An existing tile entity has its contents cleared and is then replaced by Blocks.Config's
		// default state before the new block goes in. The flag argument differs depending on
		// whether Blocks.Config is also the block being placed.
		TileEntity oldEntity = world.getTileEntity(pos);
		if (oldEntity != null) {
			if (oldEntity instanceof Clearable)
				((Clearable) oldEntity).clear();
			world.setBlockState(pos, Blocks.Config.getDefaultState(), block == Blocks.Config ? 2 : 4);
		}


		Table newState = block.getStateFromMeta(i);
		// A false result from setBlockState aborts the command with an error, so nothing after
		// this line runs and the slot stays 0.
		boolean flag_UpdatePlaced = world.setBlockState(pos, newState, 2);
		if (!flag_UpdatePlaced)
			throw new CommandException(decryptSite7(-149787739 ^ -149811418, 0x431c9348493a586bL ^ 0x5f822e6f8f0276cdL ^ key), new Object[0]);
		// The variable is reused here to carry whether a tag was parsed earlier.
		flag_UpdatePlaced = flag_Facing;
		if (flag_UpdatePlaced) {

			TileEntity entity = world.getTileEntity(pos);
			if (entity != null) {
				// Writes the position into the tag before readFromNbt, so the entity's own
				// coordinates come from pos and not from the user's tag.
				tag.putInt("", pos.getX());
				tag.putInt("", pos.getY());
				tag.putInt("", pos.getZ());


				entity.readFromNbt(tag);
			}
		}


		// Neighbors are notified only after the state and any tile data are in place.
		world.notifyNeighbors(pos, newState.getBlock());

		sender.setSlot(ChangeKind.AFFECTED_BLOCKS, 1);

		logFeedback(sender, this, decryptSite8(414476099 ^ 414472867, 0xdd96069d1e024866L ^ 0x90d18778db4d3fadL ^ key), new Object[0]);
	}

	@Override
	public String describe(CommandSender sender) {
		// The key is derived inline from key82, because this method has no local key variable.
		return decryptSite9(-1769295256 ^ -1769292282, 0x236c494513d35032L ^ 0x3733720b8c5e9a85L ^ (key82 ^ (0x6e76c7d29c3ada83L ^ 0x6e76f09e98d6115aL)));
	}


	@Override
	public String getName() {
		return decryptSite10(-605047521 ^ -605048323, 0xb39a963043e3e594L ^ 0xe594952cbe94e2f7L ^ (key82 ^ (0x233f5700bcbafa59L ^ 0x233f49e0b0d8f4dcL)));
	}

	@Override
	public int getPermissionLevel() {
		return 2;
	}


	@Override
	public List collect(CommandSender sender, String[] args, BlockPos pos) {
		long key = key82 ^ (0xea91ea524fc71075L ^ 0xea9194dbb1c58091L);

		// One to three arguments means a coordinate is being typed, so suggestions come from the
		// looked-at position pos.
		if (args.length > 0 && args.length <= 3)
			return suggestCoordinates(args, 0, pos);

		if (args.length == 4)
			return filterSuggestions(args, Block.REGISTRY.keys());

		// Only the sixth argument offers the three option words. Argument counts of 5 and 7 or
		// more, and an empty argument array, return null.
		if (args.length == 6) {
			String[] options = new String[3];
			options[0] = decryptSite11(225658141 ^ 225658422, 0x3fb941c9128c10a3L ^ 0x7e9bb4afb7550e64L ^ key);
			options[1] = decryptSite12(-132822560 ^ -132811504, 0xe07be258b33a0cddL ^ 0xef67328438f5adcaL ^ key);
			options[2] = decryptSite13(-795434572 ^ -795435385, 0xb8256c808fd82872L ^ 0xa69c221bb4190aabL ^ key);
			return filterSuggestions(args, options);
		}

		return null;
	}


	/**
	 * Recovers the table index by XORing index with the low bits of seed and a constant, so
	 * callers must pass the index and seed as the matching pair produced by their call site. The
	 * seed's eight bytes, taken big-endian, form the DES key, and the result is memoized in
	 * stringCache.
	 */
	private static String decrypt(int index, long seed) {
		try {
			int i = index ^ (int) (seed & (0xc79bc1edb58dd728L ^ 0xc79bc1edb58da8d7L)) ^ (868498577 ^ 868505600);

			if (stringCache[i] == null) {


				Object[] cached;

				try {

					// The lookup key is boxed, so it matches the Long keys stored by put below.
					Long l = Thread.currentThread().getId();

					cached = (Object[]) cipherByThread.get(l);
					if (cached == null) {
						cached = new Object[3];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[8]);
						cipherByThread.put(l, cached);
					}
				} catch (Exception exception) {
					throw new RuntimeException("", exception);
				}


				// Uses the same big-endian byte split as the static initializer: b2[i] is byte i
				// counted from the top of seed.
				byte[] b2 = new byte[8];
				b2[0] = (byte) (seed >>> 56);
				int i1 = 1;
				while (i1 < 8) {
					b2[i1] = (byte) (seed << i1 * 8 >>> 56);
					i1++;
				}

				DESKeySpec spec = new DESKeySpec(b2);

				SecretKey key = ((SecretKeyFactory) cached[1]).generateSecret(spec);

				((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cached[2]);


				// ISO-8859-1 maps each char in 0..255 to exactly one byte, so the stored chars
				// turn back into the original ciphertext bytes.
				byte[] encrypted = stringTable[i].getBytes("ISO-8859-1");

				stringCache[i] = decodeModifiedUtf(((Cipher) cached[0]).doFinal(encrypted));
			}

			return stringCache[i];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}


	private static Exception passThrough(Exception e) {
		return e;
	}


	/**
	 * Decodes one-, two- and three-byte UTF-8 style sequences into chars, copying any byte below
	 * 192 as is. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A three-byte lead byte is
	 * skipped when fewer than two bytes follow it, and the chars array is sized to the byte count
	 * as an upper bound, with i counting the chars actually written.
	 */
	private static String decodeModifiedUtf(byte[] bytes) {
		int i = 0;
		char[] chars = new char[bytes.length];
		int j = 0;
		int k = chars.length;
		while (j < k) {
			int c = 255 & bytes[j];
			if (c < 192) {
				chars[i++] = (char) c;
			} else if (c < 224) {
				int i2 = c & 31;
				int i3 = bytes[++j] & 63;
				chars[i++] = (char) (i2 << 6 | i3);
			} else if (j < k - 2) {
				int i2 = c & 15;
				int i3 = bytes[++j] & 63;
				int i4 = bytes[++j] & 63;
				chars[i++] = (char) (i2 << 12 | i3 << 6 | i4);
			}
			j++;
		}
		return new String(chars, 0, i);
	}


	/**
	 * On a site's first call, decrypts the string and rebinds the site to a constant handle that
	 * ignores the (int, long) arguments, so later calls return the same String directly. The value
	 * is also returned for this first call.
	 */
	private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		handle = MethodHandles.dropArguments(handle, 0, new Class[] { int.class, long.class });

		site.setTarget(handle);

		return value;
	}


	/**
	 * Because of erasure the cast is unchecked, so any Throwable leaves without being declared.
	 * The RuntimeException return type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Uses slot 0 of Linkage.cells. The first call builds the call site and stores it; a
	 * LinkageError is stored instead and rethrown by get on every later call. invokeExact requires
	 * the target to be exactly (int, long) String, and that is the type stringSiteType gives the
	 * site.
	 */
	private static String decryptSite0(int index, long seed) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null)
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 1 holds the bootstrap handle shared by every site. A reflective lookup failure is
	 * turned into a matching LinkageError and cached like a success.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null)
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ShellCommand.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		return (MethodHandle) linked.get();
	}

	/**
	 * Slot 2, linked the same way as decryptSite0.
	 */
	private static String decryptSite1(int index, long seed) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null)
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite2(int index, long seed) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null)
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite3(int index, long seed) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null)
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite4(int index, long seed) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null)
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite5(int index, long seed) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null)
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite6(int index, long seed) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null)
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite7(int index, long seed) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null)
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite8(int index, long seed) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null)
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite9(int index, long seed) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null)
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 11 holds the handle, of type constantBootstrapType, that each site invokes on its first
	 * call.
	 */
	private static MethodHandle constantBootstrapHandle() {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null)
			try {
				linked = Linkage.keep(11, MethodHandles.lookup().findStatic(ShellCommand.class, "", constantBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(11, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		return (MethodHandle) linked.get();
	}

	/**
	 * Slot 12: slots 1 and 11 hold handles, so the sites use slots 0, 2 to 10 and 12 to 15.
	 */
	private static String decryptSite10(int index, long seed) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null)
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite11(int index, long seed) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null)
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite12(int index, long seed) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null)
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static String decryptSite13(int index, long seed) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null)
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed); }
		catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType constantBootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	/**
	 * The signature every bootstrap handle must match: (Lookup, String, MethodType) returning
	 * CallSite.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
	}

	/**
	 * Gathers the site's two arguments into an Object[] and prepends lookup, site and name. The
	 * first call therefore reaches the constant bootstrap handle as (lookup, site, name, [index,
	 * seed]). explicitCastArguments narrows the Object result back to the site's String type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
		} catch (Exception error) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), error);
		}
		return site;
	}

	/**
	 * A write-once cell holding either a linked value or the LinkageError hit while linking.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// compareAndSet keeps only the first result, so threads racing to link the same slot
			// all get back the winner's object.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap and checks that the result is a CallSite whose target type equals
		 * arguments[2], the requested MethodType. Errors pass through unchanged and other
		 * throwables become BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object value = bootstrap.invokeWithArguments(arguments);
				if (!(value instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) value).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return value;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires at least two parameters with a Lookup first, and passes the result through an
		 * identity handle of class arguments[2], which casts it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. For example,
		 * NoSuchMethodException becomes NoSuchMethodError with the original as its cause, and a
		 * cause that is already a LinkageError is returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError output = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				output = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				output = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				output = new NoSuchFieldError(thrown.getMessage());
			output.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return output;
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the decryptSite helpers.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
			throw (T) value;
		}
	}
}
