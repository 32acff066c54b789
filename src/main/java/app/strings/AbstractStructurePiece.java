/*
 * Holds shared behavior for structure pieces that carry a PieceKind: saving and loading it in a
 * CompoundTag, picking one at random, drawing the matching doorway, and spawning neighboring
 * pieces to the left, right or ahead through WeightedFactories. The tag key strings are not
 * literals; they come from DES-encrypted entries that the static initializer unpacks into
 * encryptedStrings. Each key is fetched through linkString1 or linkString2, which build a
 * MutableCallSite once through bootstrapSite. Its first call runs bootstrapConstant, which
 * decrypts through decryptString and then rebinds the site to a constant handle. CallSiteCache
 * keeps each lazily built handle or call site, or the LinkageError from building it.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

abstract class AbstractStructurePiece extends StructurePiece {
	/**
	 * Every guard of the form "if (flowGuard) throw null" throws a NullPointerException only when
	 * this is true; while it keeps its default of false, those guards are passed over.
	 */
	public static boolean flowGuard;
	/**
	 * Defaults to kind a until readAdditional restores a saved kind or a subclass assigns one, for
	 * example from randomKind.
	 */
	protected PieceKind state = PieceKind.a;
	private static final String[] encryptedStrings;
	/**
	 * Base value that every other seed in this class is derived from by XOR, so it must be set
	 * before the static block below runs; field initializers above it in the source run first.
	 */
	private static final long key = Bootstrap3.forClass(0x6ccdec4d09a891e7L, 0xa4d6874ad4c87aedL, MethodHandles.lookup().lookupClass()).derive(0x4af10592bf7eL);
	private static final String[] stringCache;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
	 * decryptString reuses one cipher per thread instead of sharing one instance.
	 */
	private static final Map threadCiphers = new HashMap<>(13);

	static {
		try {
			long seed = key ^ 0x7bae9c39adc4L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE.
			int mode = 2;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The eight key bytes are the seed's bytes from most to least significant; for index
			// 1, seed << 8 >>> 56 keeps the second-highest byte.
			keyBytes[0] = (byte) (seed >>> 56);
			for (int index = 1; index < 8; index++) {
				keyBytes[index] = (byte) (seed << index * 8 >>> 56);
				if (flowGuard) {
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Holds two entries, so the loop must produce at most two chunks or the store at
			// decrypted[count++] overflows.
			String[] decrypted = new String[2];
			int count = 0;
			String packed = "";
			int length = packed.length();
			int chunkLength = 24;
			int offset = -1;
			// each chunk is prefixed by the length of the next one
			while (true) {
				// Skips the length character that precedes every chunk after the first; the first
				// chunk starts at offset 0 with the fixed length of 24.
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				if (flowGuard) {
					throw null;
				}
				// ISO-8859-1 maps each char to one byte of the same value, so the ciphertext bytes
				// come back unchanged before decryption.
				String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (flowGuard) {
					throw null;
				}
				decrypted[count++] = value;
				if ((offset += chunkLength) >= length) {
					break;
				}
				// Reads the next chunk's length from the char right after the chunk just consumed;
				// the next pass's offset++ then steps past it.
				chunkLength = packed.charAt(offset);
				if (flowGuard) {
					throw null;
				}
			}
			encryptedStrings = decrypted;
			// Starts empty; decryptString fills each slot the first time it is asked for.
			stringCache = new String[2];
			if (flowGuard) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Rethrows whatever failed, checked or not, so a bad key or padding error stops class
			// initialization instead of leaving the arrays unset.
			throw rethrow(thrown);
		}
	}

	/**
	 * Turns bytes into chars using the one-, two- and three-byte layout of UTF-8. A lead byte
	 * below 192 is taken as is, 192 to 223 starts a two-byte pair, and 224 and up starts a triple.
	 * For example, 0xC3 0xA9 gives ((0x03) << 6) | 0x29 = 0xE9.
	 */
	private static String decodeBytes(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = 255 & bytes[index]) < 192) {
				chars[count++] = (char) value;
				if (flowGuard) {
					throw null;
				}
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				index++;
				char combined = (char) (high | (char) (bytes[index] & 63));
				chars[count++] = combined;
				if (flowGuard) {
					throw null;
				}
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 15) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				index++;
				char combined = (char) (middle | (char) (bytes[index] & 63));
				chars[count++] = combined;
			}
			index++;
			if (flowGuard) {
				throw null;
			}
		}
		// The count can be lower than the array length because multi-byte sequences produce one
		// char each.
		return new String(chars, 0, count);
	}

	/**
	 * Returns the plaintext at the slot encoded by id and seed, decrypting it with a key built
	 * from the seed on first use and caching it in stringCache afterward.
	 */
	private static String decryptString(int id, long seed) {
		try {
			// The slot must come out as 0 or 1, the size of both arrays. For example, if the low
			// 15 bits of the seed are 0, an id of 7477 gives 7477 ^ 7476 = 1.
			int slot = id ^ (int) (seed & 0x7fffL) ^ 7476;
			if (stringCache[slot] == null) {
				Object[] ciphers;
				try {
					Long threadId = Thread.currentThread().getId();
					ciphers = (Object[]) threadCiphers.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						// Boxing the id to Long makes it a valid HashMap key, and each thread
						// looks up only its own entry.
						threadCiphers.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (seed >>> 56);
				for (int index = 1; index < 8; index++) {
					keyBytes[index] = (byte) (seed << index * 8 >>> 56);
					if (flowGuard) {
						throw null;
					}
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
				byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
				stringCache[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return stringCache[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	protected void readAdditional(CompoundTag tag) {
		// Restores the kind stored by writeAdditional under the same tag key; valueOf throws if
		// the stored name does not match any PieceKind constant.
		this.state = PieceKind.valueOf(tag.getString(linkString1(11741, 0x279d0a00fb4b1f31L ^ (key ^ 0x447c6a394c21L))));
	}

	/**
	 * First-call target of a call site made by bootstrapSite. It decrypts the string from the id
	 * and seed passed in arguments, then rebinds the site to a constant handle, so later calls
	 * return that value without decrypting again.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		site.setTarget(handle);
		return value;
	}

	public AbstractStructurePiece() {
	}

	@Override
	protected void writeAdditional(CompoundTag tag) {
		// Stores the kind by its enum name, which readAdditional turns back into a constant with
		// valueOf.
		tag.putString(linkString2(12673, 0x045bc051a1b34923L ^ (key ^ 0x4a4e7de9066eL)), this.state.name());
	}

	/**
	 * Accepts a box only when it is non-null and its minY is above 10; for example, minY 10
	 * returns false and minY 11 returns true.
	 */
	protected static boolean isValidBox(Box box) {
		long seed = key ^ 0x33a6551ca404L;
		try {
			try {
				if (box == null || box.minY <= 10) {
					return false;
				}
			} catch (PayloadException e) {
				throw passThrough(e);
			}
			if (flowGuard) {
				throw null;
			}
			return true;
		} catch (PayloadException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Creates a call site of the requested type whose target gathers the call's own arguments into
	 * an Object[] and passes them to the handle from linkBootstrap2, together with the lookup, the
	 * site itself and the name. The target of the returned site can then replace itself.
	 */
	private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = linkBootstrap2().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			// explicitCastArguments adapts the Object-typed collector back to the exact site type,
			// which invokeExact in linkString1 and linkString2 requires.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
		} catch (Exception e) {
			throw new RuntimeException(("" + " : " + name + " : " + type.toString()), e);
		}
		if (flowGuard) {
			throw null;
		}
		return site;
	}

	protected AbstractStructurePiece(int depth) {
		super(depth);
	}

	/**
	 * Returns its argument unchanged, so callers can write "throw passThrough(e)" and rethrow the
	 * same exception.
	 */
	private static PayloadException passThrough(PayloadException exception) {
		return exception;
	}

	/**
	 * Spawns a neighbor off the piece's left side, offsetY above minY and offsetHorizontal along
	 * the wall. Facing NORTH or SOUTH, it goes at minX - 1 facing WEST; facing WEST or EAST, it
	 * goes at minZ - 1 facing NORTH. For example, facing NORTH with minX 5, minZ 20 and
	 * offsetHorizontal 1, the neighbor starts at x 4, z 21.
	 */
	protected StructurePiece generateLeft(CompositePiece start, List pieces, Random random, int offsetY, int offsetHorizontal) {
		long seed = key ^ 0x147239c6abf8L;
		if (orientation == null) {
			return null;
		}
		switch (orientation) {
			case NORTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX - 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, Direction.WEST, getGenDepth());
			case SOUTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX - 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, Direction.WEST, getGenDepth());
			case WEST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.minZ - 1, Direction.NORTH, getGenDepth());
			case EAST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.minZ - 1, Direction.NORTH, getGenDepth());
			default:
				return null;
		}
	}

	/**
	 * Mirror of generateLeft on the opposite side. Facing NORTH or SOUTH, it goes at maxX + 1
	 * facing EAST; facing WEST or EAST, it goes at maxZ + 1 facing SOUTH. Null orientation or any
	 * other value yields null.
	 */
	protected StructurePiece generateRight(CompositePiece start, List pieces, Random random, int offsetY, int offsetHorizontal) {
		long seed = key ^ 0x7d22e836f312L;
		if (orientation == null) {
			return null;
		}
		switch (orientation) {
			case NORTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.maxX + 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, Direction.EAST, getGenDepth());
			case SOUTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.maxX + 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, Direction.EAST, getGenDepth());
			case WEST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.maxZ + 1, Direction.SOUTH, getGenDepth());
			case EAST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.maxZ + 1, Direction.SOUTH, getGenDepth());
			default:
				return null;
		}
	}

	/**
	 * Picks from five equally likely values: 0 and 1 both give a, so a has a 2-in-5 chance, and b,
	 * c and d each have 1 in 5.
	 */
	protected PieceKind randomKind(Random random) {
		long seed = key ^ 0xd6a100c9a2L;
		switch (random.nextInt(5)) {
			case 2:
				return PieceKind.b;
			case 3:
				return PieceKind.c;
			case 4:
				return PieceKind.d;
			default:
				return PieceKind.a;
		}
	}

	/**
	 * Continues in the piece's own facing, one block past the matching face of the box: minZ - 1
	 * for NORTH, maxZ + 1 for SOUTH, minX - 1 for WEST and maxX + 1 for EAST. The parameter order
	 * here is horizontal then vertical, the reverse of generateLeft and generateRight.
	 */
	protected StructurePiece generateForward(CompositePiece start, List pieces, Random random, int offsetHorizontal, int offsetY) {
		long seed = key ^ 0x732843572053L;
		if (orientation == null) {
			return null;
		}
		switch (orientation) {
			case NORTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.minZ - 1, orientation, getGenDepth());
			case SOUTH:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX + offsetHorizontal, boundingBox.minY + offsetY, boundingBox.maxZ + 1, orientation, getGenDepth());
			case WEST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.minX - 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, orientation, getGenDepth());
			case EAST:
				return WeightedFactories.createFor(start, pieces, random, boundingBox.maxX + 1, boundingBox.minY + offsetY, boundingBox.minZ + offsetHorizontal, orientation, getGenDepth());
			default:
				return null;
		}
	}

	/**
	 * Draws a three-wide, three-high opening in the plane at z, with its lower-left corner at x,
	 * y. Every placement is clipped to box by placeBlock and fillWithBlocks.
	 */
	protected void decorate(World world, Random random, Box box, PieceKind kind, int x, int y, int z) {
		long seed = key ^ 0x3c42edd645a3L;
		switch (kind) {
			case b:
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y + 1, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 1, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y + 1, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y, z, box);
				// The door's lower half uses the default state and the upper half uses metadata 8,
				// and each goes in the middle column x + 1.
				placeBlock(world, Blocks.WOODEN_DOOR.getDefaultState(), x + 1, y, z, box);
				placeBlock(world, Blocks.WOODEN_DOOR.getStateFromMeta(8), x + 1, y + 1, z, box);
				return;
			case c:
				// Clears the middle column first so the opening is left as air beneath the bars
				// that span its top.
				placeBlock(world, Blocks.AIR.getDefaultState(), x + 1, y, z, box);
				placeBlock(world, Blocks.AIR.getDefaultState(), x + 1, y + 1, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x, y, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x, y + 1, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x, y + 2, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x + 1, y + 2, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x + 2, y + 2, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x + 2, y + 1, z, box);
				placeBlock(world, Blocks.IRON_BARS.getDefaultState(), x + 2, y, z, box);
				return;
			case d:
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y + 1, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 1, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y + 2, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y + 1, z, box);
				placeBlock(world, Blocks.STONE_BRICKS.getDefaultState(), x + 2, y, z, box);
				placeBlock(world, Blocks.IRON_DOOR.getDefaultState(), x + 1, y, z, box);
				placeBlock(world, Blocks.IRON_DOOR.getStateFromMeta(8), x + 1, y + 1, z, box);
				// For kind d, a button goes on the z + 1 side; the break then leads to a second
				// button on the z - 1 side, so one is reachable from each side of the iron door.
				placeBlock(world, Blocks.STONE_BUTTON.getStateFromMeta(getMetadataWithOffset(Blocks.STONE_BUTTON, 4)), x + 2, y + 1, z + 1, box);
				if (flowGuard) {
					throw null;
				}
				break;
			default:
				// For kind a, clears the whole 3 by 3 opening from x, y to x + 2, y + 2 in the
				// single plane z.
				fillWithBlocks(world, box, x, y, z, x + 3 - 1, y + 3 - 1, z, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
				return;
		}
		// Reached only by kind d, because the b, c and default branches return early.
		placeBlock(world, Blocks.STONE_BUTTON.getStateFromMeta(getMetadataWithOffset(Blocks.STONE_BUTTON, 3)), x + 2, y + 1, z - 1, box);
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked ones included, be thrown without being
	 * declared; the declared RuntimeException return type is never produced.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns the string for id and seed through call-site cell 0. The site is built once from the
	 * linkBootstrap1 handle. A LinkageError raised while building it is kept, so every later call
	 * rethrows that same error through get.
	 */
	private static String linkString1(int id, long seed) {
		CallSiteCache linked = CallSiteCache.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(0, CallSiteCache.site(linkBootstrap1(), MethodHandles.lookup(), "", stringSignature()), null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the static types to match the (int, long) String type exactly,
			// which is why the result is cast to String right at the call.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Looks up, once, the static bootstrap method that builds the string call sites, keeping it in
	 * cell 1. Reflective failures become the matching LinkageError.
	 */
	private static MethodHandle linkBootstrap1() {
		CallSiteCache linked = CallSiteCache.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(AbstractStructurePiece.class, "", bootstrapSignature()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapSignature() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSignature() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as linkString1 but with its own cell, 2, so this use gets its own call site and so its
	 * own constant target.
	 */
	private static String linkString2(int id, long seed) {
		CallSiteCache linked = CallSiteCache.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(2, CallSiteCache.site(linkBootstrap1(), MethodHandles.lookup(), "", stringSignature()), null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw CallSiteCache.pass(thrown);
		}
	}

	/**
	 * Looks up, once, the handle that bootstrapSite's call sites first delegate to, keeping it in
	 * cell 3.
	 */
	private static MethodHandle linkBootstrap2() {
		CallSiteCache linked = CallSiteCache.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(AbstractStructurePiece.class, "", constantSignature()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteCache.keep(3, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantSignature() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Holds either a lazily built value or the LinkageError from building it. The static cells
	 * array has one slot per link: 0 and 2 for call sites, and 1 and 3 for bootstrap handles.
	 */
	private static final class CallSiteCache {
		final LinkageError error;
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
		final Object value;

		/**
		 * Rethrows the kept error on every call, so a failed link fails the same way each time
		 * instead of being retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Calls a bootstrap whose first parameter must be a Lookup and which must take at least
		 * two parameters, then checks the result against the class in arguments[2]. Errors pass
		 * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Calls the bootstrap and accepts the result only if it is a CallSite whose target type
		 * equals the MethodType in arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * compareAndSet lets only the first writer fill a cell; a thread that loses the race
		 * returns the entry already stored, so every caller sees the same value or error.
		 */
		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Returns a LinkageError cause unchanged. Otherwise it maps IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException to their matching Error types, with
		 * IncompatibleClassChangeError for anything else, and keeps the original cause.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * The same unchecked rethrow as rethrow in the outer class, used by linkString1 and
		 * linkString2 to pass on anything invokeExact throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
