/*
 * A banner-style block item. It shows up to six tooltip lines from entries stored in the stack's
 * tag, places a standing or wall banner on the clicked face, copies the stack's data into the new
 * tile entity, and builds its display name and sub-items from BitMasks values. Every text key is
 * fetched through a decryptSiteN method, which links a MutableCallSite on its first call. That
 * site's first invocation decrypts the entry with DES-CBC in decryptString and then rebinds itself
 * to a constant string. Linked handles and sites share LinkageCache.cells, and the static
 * initializer must fill encryptedStrings before any lookup runs.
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

public class EncryptedStringItem extends BlockItem {
	/**
	 * Ciphertext per slot, kept as ISO-8859-1 characters so each char maps back to exactly one
	 * byte; filled only by the static initializer.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Plaintext per slot, filled on demand; a null entry means that slot has not been decrypted
	 * yet.
	 */
	private static final String[] decodedStrings;
	/**
	 * Maps a thread id to an Object[3] of that thread's Cipher, SecretKeyFactory and all-zero IV,
	 * so threads do not share one Cipher; the HashMap is used without any lock here.
	 */
	private static final Map threadCipherCache;
	/**
	 * Base value from which every method derives its local key m by XOR; as a static field
	 * declared before the static block, it is set before that block reads it.
	 */
	private static final long keySeed = Bootstrap3.create(0x80CF270EB7DB42E2L ^ 0xD7DC198AC897E756L, 0xEE1D6E3F51FF938EL ^ 0xC62963C0335DF206L, MethodHandles.lookup().lookupClass()).derive(0x87F2BFE9831A94A3L ^ 0x87F280C734B1519BL);
	/**
	 * When set, each guarded check throws a NullPointerException instead of continuing; nothing
	 * shown here assigns it.
	 */
	public static boolean debugDisabled;

	@Override
	public void addInformation(ItemStack stack, Player player, List tooltip, boolean advanced) {
		// Each decryptSite call below pairs an index with m XOR a constant; decryptString turns
		// that pair into an array slot and a DES key.
		long m = keySeed ^ (0xAE6803EC0C2F9094L ^ 0xAE686691A0BF0681L);
		CompoundTag tileTag = stack.getSubTag(decryptSite0(1702178258 ^ 1702188537, m ^ (0x83A66B21A5AABD87L ^ 0x80D46310C0B555D6L)), false);
		// Both the sub-tag and the key inside it must exist; otherwise the tooltip is left
		// untouched.
		if (tileTag != null && tileTag.hasKey(decryptSite1(-336328616 ^ -336303448, m ^ (0x3FDBF16739D5D351L ^ 0x1840DA3FFB09A1D5L))))
			if (debugDisabled) {
				throw null;
			} else {
				NbtList tag = tileTag.getList(decryptSite2(-230631029 ^ -230649293, m ^ (0xB084FBBF8FC27901L ^ 0xD46980200E2B22C6L)), 10);
				// At most six entries are shown, however long the stored list is.
				for (int l = 0; l < tag.size() && l < 6; l++) {
					if (debugDisabled)
						throw null;
					CompoundTag entry = tag.getCompound(l);
					// Each entry holds an int mapped to a BitMasks value and a name resolved to a
					// TagKind.
					BitMasks z = BitMasks.toBits(entry.getInt(decryptSite3(-544643775 ^ -544656526, m ^ (0xB5BAD188A04B65EEL ^ 0xF30EC5E37C6523A4L))));
					TagKind k = TagKind.byName(entry.getString(decryptSite4(-291074862 ^ -291047670, m ^ (0x73E35AD8F4E0C4EAL ^ 0x71672CC8FA072F49L))));
					// Entries whose name matches no TagKind are skipped without adding a line; the
					// rest add one localized line made of a key prefix, the kind's name and the
					// mask's name.
					if (k != null) {
						tooltip.add(SessionFacade.localize(decryptSite5(1847150881 ^ 1847148869, m ^ (0x28D4386E2F109965L ^ 0x69C49FBF5579017CL)) + k.getName() + "" + z.getName()));
						if (debugDisabled)
							throw null;
					}
				}

			}
	}

	@Override
	public boolean onInteract(ItemStack stack, Player player, World level, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
		long m = keySeed ^ (0xB072BE33B5B8A59AL ^ 0xB072EB5C75365E32L);
		int mode = Flags.state();
		// Clicks on the bottom face never place anything.
		if (side == Direction.DOWN)
			return false;
		boolean solid = level.getBlockState(pos).getBlock().getMaterial().isSolid();
		// a non-zero mode only reports whether the clicked block is solid
		if (mode != 0)
			return solid;
		if (!solid) {
			if (debugDisabled)
				throw null;
			return false;
		}
		// The banner goes into the neighbouring block on the clicked face, so the edit and
		// placement checks below use the shifted position.
		pos = pos.offsetByDirection(side);
		if (!player.canEdit(pos, side, stack)) {
			if (debugDisabled)
				throw null;
			return false;
		}
		if (!Blocks.STANDING_BANNER.canPlaceAt(level, pos)) {
			if (debugDisabled)
				throw null;
			return false;
		}
		// The client reports the click as handled but leaves placement to the server side.
		if (level.isRemote) {
			if (debugDisabled)
				throw null;
			return true;
		}
		if (side == Direction.UP) {
			// Yaw is mapped to one of 16 steps: add 180, scale by 16/360, round by adding 0.5 and
			// flooring, then mask to 0..15; yaw 0 gives 8.5, so 8, and yaw 90 gives 12.5, so 12.
			int rotation = MathUtil.floor(((player.yaw + 180F) * 16F) / 360F + 0.5D) & 0xF;
			level.setBlockState(pos, Blocks.STANDING_BANNER.getDefaultState().with(FenceBlock.intProperty, Integer.valueOf(rotation)), 3);
		} else {
			// Side faces get a wall banner whose facing property is the clicked side.
			level.setBlockState(pos, Blocks.WALL_BANNER.getDefaultState().with(FenceBlock.blockStateProperty, side), 3);
			if (debugDisabled)
				throw null;
		}
		// One item is consumed only after the block has been set.
		stack.count--;
		TileEntity entity = level.getTileEntity(pos);
		// Only a StringDecryptTag tile entity receives the stack's data; any other tile entity is
		// left as placed.
		if (entity instanceof StringDecryptTag) {
			if (debugDisabled)
				throw null;
			((StringDecryptTag) entity).readFrom(stack);
			if (debugDisabled)
				throw null;
		}
		return true;
	}

	@Override
	public String getDisplayName(ItemStack stack) {
		// The name is a localized prefix, the mask name from resolveMaterial and a suffix,
		// concatenated before localizing.
		long m = keySeed ^ (0x9725D50C19259FL ^ 0x97775DD04BE3EFL);
		String s = decryptSite9(2083961315 ^ 2083964651, m ^ (0xFDDDEE23CB33888DL ^ 0xC999DC33627F3796L));
		BitMasks z = resolveMaterial(stack);
		return SessionFacade.localize(s + z.getName() + decryptSite10(2112324972 ^ 2112326028, m ^ (0x732A06E76A194B36L ^ 0x782DF23ED3AD87CBL)));
	}

	public EncryptedStringItem() {
		super(Blocks.STANDING_BANNER);
		maxStackSize = 16;
		setOwner(Category4.SECOND);
		setEnabled(true);
		setLevel(0);
	}

	@Override
	public Category4 getCategory() {
		return Category4.SECOND;
	}

	@Override
	public int getHarvestLevel(ItemStack stack, int pass) {
		long m = keySeed ^ (0xA1F6590EA855E31EL ^ 0xA1F60A047690C472L);
		// Pass 0 always returns the fixed value 16777215 whatever the stack holds; other passes
		// use the bits of the resolved mask's category.
		if (pass == 0)
			return 16777215;
		return resolveMaterial(stack).getCategory().bits;
	}

	@Override
	public void getSubItems(Item item, Category4 tab, List list) {
		long m = keySeed ^ (0x166AD5149223C944L ^ 0x166AA5D79EBA280BL);
		// One single-item stack per BitMasks value, with damage from getDyeDamage, in values()
		// order.
		BitMasks values[] = BitMasks.values();
		int length = values.length;
		for (int i = 0; i < length; i++) {
			BitMasks z = values[i];
			list.add(new ItemStack(item, 1, z.getDyeDamage()));
			if (debugDisabled)
				throw null;
		}

	}

	/**
	 * Takes the mask from the int stored in the stack's sub-tag when that key exists, otherwise
	 * from the stack's metadata.
	 */
	private BitMasks resolveMaterial(ItemStack stack) {
		long m = keySeed ^ (0x20A9CD78EA24BAFCL ^ 0x20A9E54EDF159EB2L);
		CompoundTag tileTag = stack.getSubTag(decryptSite6(1187626611 ^ 1187620498, m ^ (0x1E1A6D9B55BB5CA8L ^ 0x37B3D707E13AE66EL)), false);
		if (tileTag != null && tileTag.hasKey(decryptSite7(-1763169216 ^ -1763165959, m ^ (0x4F6B3374B0501A4DL ^ 0x1C73E00E289C2CD8L))))
			if (debugDisabled) {
				throw null;
			} else {
				BitMasks z = BitMasks.toBits(tileTag.getInt(decryptSite8(-1937131230 ^ -1937116952, m ^ (0x78BE6C3A53DE8A6DL ^ 0x3B6C734788126182L))));
				if (debugDisabled)
					throw null;
				return z;
			}
		BitMasks z = BitMasks.toBits(stack.getMetadata());
		return z;
	}

	private static String decryptString(int index, long key) {
		try {
			// The slot comes from the index XORed with masked low bits of the key and two
			// constants; it must fall in 0..10, the length of both string arrays.
			int slot = index ^ (int) (key & (0x6DE58C084C1101A2L ^ 0x6DE58C084C117E5DL)) ^ -989099063 ^ -989073232;
			// Only the first lookup of a slot decrypts; later lookups return the stored text.
			if (decodedStrings[slot] == null) {
				Object parts[];
				cache: {
					try {
						Long currentThreadId = Thread.currentThread().getId();
						// Reuses this thread's cipher objects when present; otherwise creates and
						// records a new set for it.
						parts = (Object[]) threadCipherCache.get(currentThreadId);
						if (parts != null)
							break cache;
						parts = new Object[3];
						parts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						parts[1] = SecretKeyFactory.getInstance("DES");
						parts[2] = new IvParameterSpec(new byte[8]);
						threadCipherCache.put(currentThreadId, parts);
					} catch (Exception e) {
						// Any failure creating the cipher objects is wrapped unchecked, so
						// decryptString declares no checked exceptions for it.
						throw new RuntimeException("", e);
					}
					if (debugDisabled)
						throw null;
				}
				byte keyBytes[] = new byte[8];
				// The key bytes are big-endian: shifting left by i*8 and then unsigned right by 56
				// isolates byte i, so 0x0102030405060708 yields bytes 01 through 08.
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
					if (debugDisabled)
						throw null;
				}

				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) parts[1]).generateSecret(keySpec);
				((Cipher) parts[0]).init(2, secretKey, (IvParameterSpec) parts[2]);
				// ISO-8859-1 turns each char 0..255 back into the single byte it stands for,
				// recovering the raw ciphertext.
				byte encrypted[] = encryptedStrings[slot].getBytes("ISO-8859-1");
				decodedStrings[slot] = decodeModifiedUtf8(((Cipher) parts[0]).doFinal(encrypted));
			}
			return decodedStrings[slot];
		} catch (Throwable failure) {
			// rethrow throws the original throwable unchanged, checked or not.
			throw rethrow(failure);
		}
	}

	/**
	 * Decodes one-, two- and three-byte sequences; a byte below 192 is copied as a char, 192..223
	 * starts a two-byte form, and higher bytes start a three-byte form only when two more bytes
	 * follow, else that byte is dropped.
	 */
	private static String decodeModifiedUtf8(byte buf[]) {
		int len = buf.length;
		int pos = 0;
		int count = 0;
		// Each char consumes at least one byte, so the byte count bounds the char count.
		char chars[] = new char[len];
		while (pos < len) {
			int value;
			if ((value = buf[pos] & 0xFF) < 192) {
				chars[count++] = (char) value;
				if (debugDisabled)
					throw null;
			} else if (value < 224) {
				// Example: bytes 0xC3 0xA9 give (3 << 6) | 41 = 233.
				chars[count++] = (char) ((char) (value & 31) << 6 | (char) (buf[++pos] & 63));
				if (debugDisabled)
					throw null;
			} else if (pos < len - 2)
				chars[count++] = (char) ((char) (value & 15) << 12 | (char) (buf[++pos] & 63) << 6 | (char) (buf[++pos] & 63));
			// Steps past the last byte read for the current char.
			pos++;
			if (debugDisabled)
				throw null;
		}
		return new String(chars, 0, count);
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 caches the handle to bootstrap; a lookup failure is cached too, so every later
		// call rethrows the same error.
		LinkageCache cached = LinkageCache.cells.get(1);
		if (cached == null)
			try {
				cached = LinkageCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStringItem.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException failure) {
				cached = LinkageCache.keep(1, null, LinkageCache.failure(failure));
			} catch (LinkageError failure) {
				cached = LinkageCache.keep(1, null, failure);
			}
		return (MethodHandle) cached.get();
	}

	/**
	 * Creates the call site for one decryptSite method; its first target forwards the (int, long)
	 * arguments to bootstrapString together with the lookup, the site itself and the name.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = bootstrapStringHandle();
			// asCollector packs the site's arguments into the trailing Object[] parameter of
			// bootstrapString.
			handle = handle.asCollector(Object[].class, type.parameterCount());
			// explicitCastArguments adapts the Object result to the site's String return type so
			// invokeExact matches.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name }), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
		}
		if (debugDisabled)
			throw null;
		else
			return site;
	}

	/**
	 * Decrypts on the first call, then rebinds the site to a constant that ignores both arguments,
	 * so later calls through this site skip decryptString.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object args[]) {
		String text = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, text);
		Class types[] = { Integer.TYPE, Long.TYPE };
		site.setTarget(MethodHandles.dropArguments(constant, 0, types));
		return text;
	}

	private static MethodHandle bootstrapStringHandle() {
		// Cell 7 caches the handle to bootstrapString, in the same way as cell 1 for bootstrap.
		LinkageCache cached = LinkageCache.cells.get(7);
		if (cached == null)
			try {
				cached = LinkageCache.keep(7, MethodHandles.lookup().findStatic(EncryptedStringItem.class, "", bootstrapStringType()), null);
			} catch (ReflectiveOperationException failure) {
				cached = LinkageCache.keep(7, null, LinkageCache.failure(failure));
			} catch (LinkageError failure) {
				cached = LinkageCache.keep(7, null, failure);
			}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapStringType() {
		// Must match bootstrapString's parameters exactly, or findStatic fails.
		Class types[] = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, types);
	}

	private static MethodType bootstrapType() {
		// Must match bootstrap's parameters; LinkageCache.site passes the lookup, name and type in
		// this order.
		Class types[] = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, types);
	}

	private static MethodType decryptType() {
		// The (int, long) to String type that each site's target must have for the invokeExact
		// calls.
		Class types[] = { Integer.TYPE, Long.TYPE };
		return MethodType.methodType(String.class, types);
	}

	private static String decryptSite0(int index, long key) {
		// Each decryptSite method links its own call site once into a distinct cell (0, 2 to 6, 8
		// to 12); a linkage error is stored and rethrown on every later call.
		LinkageCache chainHead = LinkageCache.cells.get(0);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(0, null, failure);
			}
		try {
			// invokeExact needs the exact (int, long) String type, which LinkageCache.site checks
			// against decryptType.
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite1(int index, long key) {
		// Same pattern as decryptSite0, using cell 2.
		LinkageCache chainHead = LinkageCache.cells.get(2);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(2, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite2(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(3);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(3, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite3(int index, long key) {
		// Same pattern, using cell 4.
		LinkageCache chainHead = LinkageCache.cells.get(4);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(4, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite4(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(5);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(5, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(5, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite5(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(6);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(6, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(6, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite6(int index, long key) {
		// Same pattern, using cell 8.
		LinkageCache chainHead = LinkageCache.cells.get(8);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(8, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(8, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite7(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(9);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(9, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(9, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite8(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(10);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(10, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(10, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite9(int index, long key) {
		LinkageCache chainHead = LinkageCache.cells.get(11);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(11, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(11, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	private static String decryptSite10(int index, long key) {
		// Same pattern, using cell 12, the last of the 13 cells.
		LinkageCache chainHead = LinkageCache.cells.get(12);
		if (chainHead == null)
			try {
				chainHead = LinkageCache.keep(12, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError failure) {
				chainHead = LinkageCache.keep(12, null, failure);
			}
		try {
			return (String) ((CallSite) chainHead.get()).getTarget().invokeExact(index, key);
		} catch (Throwable failure) {
			throw LinkageCache.pass(failure);
		}
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static PayloadException passThrough(PayloadException failure) {
		return failure;
	}

	static {
		try {
			threadCipherCache = new HashMap(1230066326 ^ 1230066331);
			// Derives the key for the packed strings from keySeed.
			long j = keySeed ^ (0xB59A4189123F30DAL ^ 0xB59A3F1B49801B92L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 2;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte keyBytes[] = new byte[8];
			keyBytes[0] = (byte) (int) (j >>> 56);
			for (int i1 = 1; i1 < 8; i1++) {
				keyBytes[i1] = (byte) (int) (j << i1 * 8 >>> 56);
				if (debugDisabled)
					throw null;
			}

			// Same DES-CBC decrypt setup with a zero IV as in decryptString.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Eleven slots, matching the decodedStrings array created below.
			String collected[] = new String[11];
			int count = 0;
			String blob = "";
			int blobLength = "".length();
			int chunkLength = 16;
			int pos = -1;
			// two packed blobs of length-prefixed chunks; the second is read once the first is used up
			outer:
			while (true) {
				// pos starts at -1 so this step lands on the first chunk; the first chunk is 16
				// chars and every later chunk's length is the char just before it.
				pos++;
				String chunk = blob.substring(pos, pos + chunkLength);
				int stage = -1;
				if (debugDisabled)
					throw null;
				do {
					// Interning makes equal texts share one instance.
					String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					// Stage -1 reads the first blob and, once it is used up, switches to the
					// second; stage 0 reads the second and finishes.
					switch (stage) {
					case 0:
						collected[count++] = decoded;
						if ((pos += chunkLength) < blobLength) {
							chunkLength = blob.charAt(pos);
							if (debugDisabled)
								throw null;
							break;
						}
						// The arrays are assigned only after both blobs are read, so they are
						// never set half filled.
						encryptedStrings = collected;
						decodedStrings = new String[11];
						if (debugDisabled)
							throw null;
						break outer;
					default:
						collected[count++] = decoded;
						if ((pos += chunkLength) < blobLength) {
							chunkLength = blob.charAt(pos);
							if (debugDisabled)
								throw null;
							continue outer;
						}
						blob = "";
						blobLength = "".length();
						chunkLength = 16;
						pos = -1;
						break;
					}
					pos++;
					chunk = blob.substring(pos, pos + chunkLength);
					stage = 0;
				} while (!debugDisabled);
				throw null;
			}
		} catch (Throwable failure) {
			throw rethrow(failure);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable escape without a throws clause; the return type
	 * lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable i) throws T {
		throw (T) i;
	}

	/**
	 * Immutable holder of either a linked value or the LinkageError from linking it, kept in one
	 * of the shared cells.
	 */
	private static final class LinkageCache {

		/**
		 * A failed link therefore fails the same way on every call.
		 */
		Object get() {
			if (error != null)
				throw error;
			else
				return value;
		}

		static LinkageCache keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first holder stored; a racing thread's holder is dropped and
			// both threads use the winner read back.
			cells.compareAndSet(cell, null, new LinkageCache(value, error));
			return cells.get(cell);
		}

		/**
		 * Invokes the bootstrap, then requires a CallSite whose target type equals arguments[2],
		 * the requested type; Errors pass through and anything else becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				else
					return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires at least two bootstrap parameters with a Lookup first; the result is
				// passed through identity for the Class in arguments[2], which casts it to that
				// type.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				Class type = (Class) arguments[2];
				MethodHandle identity = MethodHandles.identity(type);
				Object value = bootstrap.invokeWithArguments(arguments);
				return identity.invoke(value);
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError, returning the cause directly
		 * when it already is one.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			// The new error's cause is the underlying cause when present, otherwise the exception
			// itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}

		final Object value;
		final LinkageError error;
		/**
		 * Thirteen cells, indexed 0 to 12, shared by every caller of keep and get.
		 */
		static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<LinkageCache>(13);

		LinkageCache(Object v, LinkageError e) {
			value = v;
			error = e;
		}
	}
}
