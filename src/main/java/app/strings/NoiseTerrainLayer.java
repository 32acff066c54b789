/*
 * Builds a layered-clay terrain column for a Biome subclass: decorateTerrain walks one column from
 * the top down and places bedrock, optional stone spires, a surface layer and clay bands taken
 * from a table that init fills from the world seed and sampleBlock offsets with noise. The band
 * table and the two spire noise fields are rebuilt whenever the world seed differs from the stored
 * seed. Name text is kept as DES-encrypted strings, decrypted on request and cached per slot.
 * siteString0 and siteString1 fetch those strings through method-handle call sites whose handles
 * and sites are linked once and kept in the four Linkage cells.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NoiseTerrainLayer extends Biome
{
	/**
	 * Maps a thread id (boxed Long) to an Object[] holding a Cipher, a SecretKeyFactory and an
	 * IvParameterSpec, so decryptString builds these objects once per thread and then reuses them.
	 */
	private static final Map CIPHER_CACHE;

	/**
	 * Computed once at class load from Bootstrap3 with this class as an argument. The static
	 * initializer and createMutated XOR it with their own constants to get the keys they pass on.
	 */
	private static final long KEY = Bootstrap3.of(0x45e6711ed958a020L ^ 0x11a50d74f2594eeL,
			0x757825fe8365d38aL ^ 0xddc7c22a33084808L, MethodHandles.lookup().lookupClass())
			.key(0x8c4d65aa22a7b691L ^ 0x8c4ddb8f0345a38bL);

	/**
	 * Created in init from the band Random before any band is drawn. sampleBlock doubles and
	 * rounds its samples to shift the band index.
	 */
	private OctaveNoise2D bandOffsetNoise;

	/**
	 * Holds the output of the first decryption pass in the static initializer. decryptString
	 * decrypts each entry a second time with a key supplied by its caller.
	 */
	private static final String[] ENCRYPTED_STRINGS;

	/**
	 * World seed seen on the last decorateTerrain call. It is compared on every call to decide
	 * whether the band table and spire noise must be rebuilt.
	 */
	private long seed;

	/**
	 * Sampled at a very low frequency to set the cap on spire height.
	 */
	private OctaveNoise2D spireHeightNoise;

	public static boolean $assertionsDisabled$;

	/**
	 * Clay states indexed by height modulo the table length. init fills the table, later passes
	 * overwriting earlier ones.
	 */
	private Table[] bands;

	/**
	 * When true, decorateTerrain turns empty cells below the computed spire height into stone.
	 */
	private boolean hasSpires;

	/**
	 * Plain-text results of decryptString by slot. A null entry means that slot has not been
	 * decrypted yet.
	 */
	private static final String[] STRING_CACHE;

	/**
	 * Adds trees and a dirt or grass top above a height that depends on the layer depth.
	 */
	private boolean hasCover;

	/**
	 * Sampled at quarter scale of the mixed world coordinates to decide where spires rise.
	 */
	private OctaveNoise2D spireNoise;

	static {
		// Any failure here, such as a missing cipher provider or bad padding, is passed to
		// rethrow, so class initialization fails with the original exception.
		try {
			CIPHER_CACHE = new HashMap<>((int) ((long) -805412880 ^ -805412867));
			long key = KEY ^ (0x31a9f147d83b25f4L ^ 0x31a9ad1fadccbdb5L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = (int) ((long) -1663781001 ^ -1663781003);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// Byte 0 is taken from the top of the key by an unsigned right shift. Each later byte
			// shifts the key left by a multiple of its index before shifting right, so every byte
			// comes from a different part of the long.
			byte[] keyBytes = new byte[(int) ((long) -1154327815 ^ -1154327823)];
			keyBytes[(int) ((long) 911162719 ^ 911162719)] = (byte) (int) (key >>> (int) ((long) -1929387319 ^ -1929387279));
			int index = (int) ((long) -1927813370 ^ -1927813369);
			while (index < (int) ((long) -3615182 ^ -3615174)) {
				keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1586096411 ^ 1586096403)
						>>> (int) ((long) -512084604 ^ -512084548));
				index++;
				if (NoiseTerrainLayer.$assertionsDisabled$) {
					throw null;
				}
			}
			// The same DES/CBC setup is repeated in decryptString with a caller-supplied key
			// instead of this one.
			cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -1662545068 ^ -1662545060)]));
			String[] decrypted = new String[(int) ((long) 120690247 ^ 120690245)];
			int count = (int) ((long) -1968371123 ^ -1968371123);
			String data = "";
			int length = ""
					.length();
			int chunk = (int) ((long) -1007091008 ^ -1007090976);
			int offset = (int) ((long) 997777648 ^ -997777649);
			// Each round moves past the length character, cuts a chunk of the current length,
			// decrypts and decodes it, interns it and stores it in the next slot. The character
			// just after the chunk then gives the next chunk's length, and the loop ends once the
			// offset reaches the data length.
			while (true) {
				offset++;
				String part = data.substring(offset, offset + chunk);
				if (NoiseTerrainLayer.$assertionsDisabled$) {
					throw null;
				}
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string
				// carries the raw ciphertext bytes unchanged.
				String value = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if (NoiseTerrainLayer.$assertionsDisabled$) {
					throw null;
				}
				decrypted[count++] = value;
				if ((offset += chunk) >= length) {
					break;
				}
				chunk = data.charAt(offset);
				if (NoiseTerrainLayer.$assertionsDisabled$) {
					throw null;
				}
			}
			ENCRYPTED_STRINGS = decrypted;
			// Every slot starts as null, which decryptString reads as not yet decrypted.
			STRING_CACHE = new String[(int) ((long) 1073450726 ^ 1073450724)];
			if (NoiseTerrainLayer.$assertionsDisabled$) {
				throw null;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Sets the biome's weather and parameters, clears spawns, uses sand of the SECONDARY variant
	 * on top with stained clay beneath, and sets per-chunk decoration counts.
	 */
	public NoiseTerrainLayer(final int id, final boolean hasSpires, final boolean hasCover) {
		super(id);
		this.hasSpires = hasSpires;
		this.hasCover = hasCover;
		this.disableRain();
		this.setParams(2.0F, 0.0F);
		this.creatureSpawns.clear();
		this.topBlock = Blocks.SAND.getDefaultState().put(VariantBlock.VARIANT, PlantVariant.SECONDARY);
		this.fillerBlock = Blocks.STAINED_HARDENED_CLAY.getDefaultState();
		this.surfaceBuilder.treesPerChunk = (int) ((long) 741184008 ^ -741183983);
		this.surfaceBuilder.deadBushPerChunk = (int) ((long) -852448672 ^ -852448652);
		this.surfaceBuilder.reedsPerChunk = (int) ((long) 157911874 ^ 157911873);
		this.surfaceBuilder.cactiPerChunk = (int) ((long) -1917466499 ^ -1917466504);
		this.surfaceBuilder.flowersPerChunk = (int) ((long) 174012710 ^ 174012710);
		this.creatureSpawns.clear();
		// With cover, this tree count replaces the one set above.
		if (hasCover) {
			this.surfaceBuilder.treesPerChunk = (int) ((long) -1478920037 ^ -1478920034);
		}
	}

	/**
	 * Ignores random and always returns the stored spawnSettings.
	 */
	@Override
	public AbstractGenerator getSpawnEntry(final Random random) {
		return this.spawnSettings;
	}

	/**
	 * Decodes bytes in the UTF-8 pattern: the lead byte is masked to an unsigned value, and its
	 * range decides whether it stands alone, combines with one following byte, or combines with
	 * two. The chars array is sized to the byte count because each char uses at least one byte,
	 * and only the first count chars are returned. A three-byte lead too close to the end is
	 * skipped rather than read past the array.
	 */
	private static String decodeUtf8(final byte[] bytes) {
		int count = (int) ((long) 118554863 ^ 118554863);
		int length;
		char[] chars = new char[length = bytes.length];
		int index = (int) ((long) 715041096 ^ 715041096);
		while (index < length) {
			int value;
			if ((value = (int) ((long) -486061867 ^ -486062038) & bytes[index]) < (int) ((long) -694361429 ^ -694361493)) {
				chars[count++] = (char) value;
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (value < (int) ((long) -2091694069 ^ -2091693845)) {
				char high = (char) ((char) (value & (int) ((long) -2065610174 ^ -2065610147))
						<< (int) ((long) -1136133294 ^ -1136133292));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1320268101 ^ -1320268156)));
				chars[count++] = combined;
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (index < length - (int) ((long) -26723740 ^ -26723738)) {
				char high = (char) ((char) (value & (int) ((long) -517731031 ^ -517731034))
						<< (int) ((long) -1387491463 ^ -1387491467));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1445013636 ^ 1445013691))
						<< (int) ((long) -705882677 ^ -705882675));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -666635345 ^ -666635376)));
				chars[count++] = combined;
			}
			index++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) -1684300658 ^ -1684300658), count);
	}

	/**
	 * The slot is the index XORed with the low bits of key and a constant, so the same index with
	 * a different key picks a different slot. A cached slot is returned at once. Otherwise this
	 * thread's cipher objects are fetched or created, a DES key is derived from key the same way
	 * the static initializer does it, and the slot's stored text is decrypted and cached. An
	 * out-of-range slot or a decryption failure is rethrown unchanged through rethrow.
	 */
	private static String decryptString(final int index, final long key) {
		try {
			int slot = index ^ (int) (key & (0xed8007b190cd5b5aL ^ 0xed8007b190cd24a5L))
					^ (int) ((long) 2010746109 ^ 2010768683);
			if (STRING_CACHE[slot] == null) {
				Object[] ciphers;
				cached: {
					try {
						// The map is keyed by the boxed thread id, so each thread gets its own
						// Cipher, whose init and doFinal calls change its internal state.
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[]) CIPHER_CACHE.get(threadId);
						if (ciphers != null) {
							break cached;
						}
						ciphers = new Object[(int) ((long) -856801762 ^ -856801763)];
						ciphers[(int) ((long) -2053892822 ^ -2053892822)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) -972041401 ^ -972041402)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) -2103855156 ^ -2103855154)] = new IvParameterSpec(new byte[(int) ((long) 1324260375
								^ 1324260383)]);
						CIPHER_CACHE.put(threadId, ciphers);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if ($assertionsDisabled$) {
						throw null;
					}
				}
				byte[] keyBytes = new byte[(int) ((long) -141302610 ^ -141302618)];
				keyBytes[(int) ((long) 1156160480 ^ 1156160480)] = (byte) (int) (key >>> (int) ((long) 1956797142 ^ 1956797166));
				int position = (int) ((long) 491328457 ^ 491328456);
				while (position < (int) ((long) -821732298 ^ -821732290)) {
					keyBytes[position] = (byte) (int) (key << position * (int) ((long) 1537758649 ^ 1537758641)
							>>> (int) ((long) 1540278297 ^ 1540278305));
					position++;
					if ($assertionsDisabled$) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The cipher is initialized again on every miss because the key depends on the
				// caller's key argument.
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 1468290926 ^ 1468290927)]).generateSecret(spec);
				((Cipher) ciphers[(int) ((long) 2086103604 ^ 2086103604)])
						.init((int) ((long) 152867908 ^ 152867910), secretKey,
						(IvParameterSpec) ciphers[(int) ((long) -1072559765 ^ -1072559767)]);
				byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
				STRING_CACHE[slot] = decodeUtf8(((Cipher) ciphers[(int) ((long) 1640786936 ^ 1640786936)]).doFinal(bytes));
			}
			return STRING_CACHE[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Receives the call's own arguments collected into an Object[]: an Integer index first and a
	 * Long key second. After decrypting, it retargets the site to a constant handle that drops the
	 * int and long parameters, so later calls through the same site return this string without
	 * decrypting. The value is also returned for this first call.
	 */
	private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
		String value = decryptString(((Integer) arguments[(int) ((long) -639310662 ^ -639310662)]).intValue(),
				((Long) arguments[(int) ((long) 161307912 ^ 161307913)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] types = new Class[(int) ((long) -1363642583 ^ -1363642581)];
		types[(int) ((long) 306772924 ^ 306772924)] = int.class;
		types[(int) ((long) -2133163217 ^ -2133163218)] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 387611718 ^ 387611718), types));
		return value;
	}

	@Override
	public int getColorFor(final BlockPos pos) {
		return (int) ((long) -273288654 ^ -282365057);
	}

	/* band for this height, shifted by noise sampled along the x coordinate */
	private Table sampleBlock(final int n, final int n2, final int n3) {
		final int offset = (int) Math.round(this.bandOffsetNoise.sample(n * 1.0 / 512.0, n * 1.0 / 512.0) * 2.0);
		return this.bands[(n2 + offset + (int) ((long) -1622772577 ^ -1622772513)) % (int) ((long) 771589203 ^ 771589139)];
	}

	/* fills the band table from the given seed */
	private void init(final long seed) {
		this.bands = new Table[(int) ((long) -1167882386 ^ -1167882450)];
		Arrays.fill(this.bands, Blocks.HARDENED_CLAY.getDefaultState());
		final Random random = new Random(seed);
		this.bandOffsetNoise = new OctaveNoise2D(random, (int) ((long) 1367304263 ^ 1367304262));
		int i = (int) ((long) 471756965 ^ 471756965);
		while (i < (int) ((long) -2032210092 ^ -2032210156)) {
			// i advances by a random gap plus the explicit increment below, so single default
			// bands are spaced apart, and the bounds check drops a step that lands past the table.
			i += random.nextInt((int) ((long) 213840893 ^ 213840888)) + (int) ((long) -1847923637 ^ -1847923638);
			if (i < (int) ((long) -1228458354 ^ -1228458290)) {
				this.bands[i] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.DEFAULT_BAND);
			}
			i++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		final int secondLayers = random.nextInt((int) ((long) 334772813 ^ 334772809)) + (int) ((long) -1396276978 ^ -1396276980);
		int second = (int) ((long) 1016555253 ^ 1016555253);
		while (second < secondLayers) {
			final int width = random.nextInt((int) ((long) 1876551159 ^ 1876551156)) + (int) ((long) 1694101822 ^ 1694101823);
			final int start = random.nextInt((int) ((long) -746209515 ^ -746209451));
			int offset = (int) ((long) -1005060319 ^ -1005060319);
			// A run stops at the table end or after width entries, so runs that start near the top
			// are clipped instead of wrapping.
			while (start + offset < (int) ((long) 1186078714 ^ 1186078650) && offset < width) {
				if ($assertionsDisabled$) {
					throw null;
				}
				this.bands[start + offset] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.SECOND_LAYER);
				offset++;
			}
			second++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		final int thirdLayers = random.nextInt((int) ((long) -481292081 ^ -481292085)) + (int) ((long) 209207537 ^ 209207539);
		int third = (int) ((long) -639640776 ^ -639640776);
		while (third < thirdLayers) {
			final int width = random.nextInt((int) ((long) -198868914 ^ -198868915)) + (int) ((long) -94527375 ^ -94527373);
			final int start = random.nextInt((int) ((long) 1605980306 ^ 1605980370));
			int offset = (int) ((long) 1305798629 ^ 1305798629);
			while (start + offset < (int) ((long) 1682187742 ^ 1682187678) && offset < width) {
				if ($assertionsDisabled$) {
					throw null;
				}
				this.bands[start + offset] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.THIRD_LAYER);
				offset++;
			}
			third++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		final int fourthLayers = random.nextInt((int) ((long) 859193720 ^ 859193724)) + (int) ((long) 1040213605 ^ 1040213607);
		int fourth = (int) ((long) 948930313 ^ 948930313);
		while (fourth < fourthLayers) {
			final int width = random.nextInt((int) ((long) 384887198 ^ 384887197)) + (int) ((long) 394130360 ^ 394130361);
			final int start = random.nextInt((int) ((long) 1069792038 ^ 1069792102));
			int offset = (int) ((long) 674871333 ^ 674871333);
			while (start + offset < (int) ((long) -982549611 ^ -982549547) && offset < width) {
				if ($assertionsDisabled$) {
					throw null;
				}
				this.bands[start + offset] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.FOURTH_LAYER);
				offset++;
			}
			fourth++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		final int stripes = random.nextInt((int) ((long) -800227668 ^ -800227665)) + (int) ((long) -123937371 ^ -123937370);
		int position = (int) ((long) 1971048784 ^ 1971048784);
		int stripe = (int) ((long) 754221818 ^ 754221818);
		while (stripe < stripes) {
			final int width = (int) ((long) -1496377845 ^ -1496377846);
			// position accumulates across stripes, so each stripe starts above the previous one
			// until the table end stops the inner loop.
			position += random.nextInt((int) ((long) 379228272 ^ 379228256)) + (int) ((long) 1744070253 ^ 1744070249);
			int offset = (int) ((long) -1560847133 ^ -1560847133);
			while (position + offset < (int) ((long) -1679362987 ^ -1679363051) && offset < width) {
				if ($assertionsDisabled$) {
					throw null;
				}
				this.bands[position + offset] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.STRIPE);
				/* the stripe may bleed into the bands directly below and above */
				if (position + offset > (int) ((long) -705273301 ^ -705273302)) {
					if ($assertionsDisabled$) {
						throw null;
					}
					if (random.nextBoolean()) {
						if ($assertionsDisabled$) {
							throw null;
						}
						this.bands[position + offset - (int) ((long) -1848229409 ^ -1848229410)] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.STRIPE_EDGE);
					}
				}
				// The upper edge is written only when a cell above exists within the table,
				// matching the lower-bound check above it.
				if (position + offset < (int) ((long) -81480309 ^ -81480268) && random.nextBoolean()) {
					if ($assertionsDisabled$) {
						throw null;
					}
					this.bands[position + offset + (int) ((long) -818109168 ^ -818109167)] = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.STRIPE_EDGE);
				}
				offset++;
				if ($assertionsDisabled$) {
					throw null;
				}
			}
			stripe++;
			if ($assertionsDisabled$) {
				throw null;
			}
		}
	}

	@Override
	public void decorateTerrain(final World flags, final Random random, final CipherStrings strings, final int n, final int n2, final double n3) {
		/* the band table is rebuilt for a new world seed */
		if ($assertionsDisabled$) {
			throw null;
		}
		// init does not store the seed; that happens a few lines below, after the spire noise
		// check has read the old value.
		if (this.bands == null || this.seed != flags.getSeed()) {
			this.init(flags.getSeed());
		}
		boolean stale = this.spireNoise == null;
		if (!stale) {
			if ($assertionsDisabled$) {
				throw null;
			}
			stale = this.spireHeightNoise == null || this.seed != flags.getSeed();
		}
		if (stale) {
			/* seeded with the previously stored world seed */
			final Random random2 = new Random(this.seed);
			this.spireNoise = new OctaveNoise2D(random2, (int) ((long) 1253654747 ^ 1253654751));
			this.spireHeightNoise = new OctaveNoise2D(random2, (int) ((long) 1644603904 ^ 1644603905));
		}
		this.seed = flags.getSeed();
		double spireHeight = 0.0;
		int x = this.hasSpires ? 1 : 0;
		if (x != 0) {
			if ($assertionsDisabled$) {
				throw null;
			}
			final int worldX = (n & (int) ((long) -453193003 ^ 453192997)) + (n2 & (int) ((long) -570997655 ^ -570997658));
			final int worldZ = (n2 & (int) ((long) -1366752814 ^ 1366752802)) + (n & (int) ((long) -19372046 ^ -19372035));
			// For example, |n3| = 4 and a spire sample of 3 give min = 3, so height = 3 * 3 * 2.5
			// = 22.5. A height sample of 0.2 gives cap = ceil(10) + 14 = 24, the cap is not
			// reached, and spireHeight = 86.5, so empty cells below y 86 become stone.
			final double min = Math.min(Math.abs(n3), this.spireNoise.sample(worldX * 0.25, worldZ * 0.25));
			if (min > 0.0) {
				if ($assertionsDisabled$) {
					throw null;
				}
				final double scale = 0.001953125;
				final double abs = Math.abs(this.spireHeightNoise.sample(worldX * scale, worldZ * scale));
				double height = min * min * 2.5;
				final double cap = Math.ceil(abs * 50.0) + 14.0;
				if (height > cap) {
					if ($assertionsDisabled$) {
						throw null;
					}
					height = cap;
				}
				spireHeight = height + 64.0;
			}
		}
		x = n & (int) ((long) 257192482 ^ 257192493);
		final int z = n2 & (int) ((long) -1782241570 ^ -1782241583);
		Table surface = Blocks.STAINED_HARDENED_CLAY.getDefaultState();
		Table fill = this.fillerBlock;
		// For example, n3 = 3 gives 1 + 3 + a value below 0.25, which truncates to 4. n3 = -12
		// gives about -0.9, which truncates toward zero to 0, and a depth of 0 or less later
		// selects stone as the fill.
		final int layerDepth = (int) (n3 / 3.0 + 3.0 + random.nextDouble() * 0.25);
		final double cos = Math.cos(n3 / 3.0 * 3.141592653589793);
		// alternate ends up nonzero only when the cosine is positive: n3 = 0 gives cos 0 = 1,
		// while n3 = 3 gives cos pi = -1 and so 0.
		int alternate = cos > 0.0 ? 1 : cos == 0.0 ? 0 : -1;
		if (alternate <= 0) {
			alternate = (int) ((long) 256229751 ^ 256229751);
		} else {
			if ($assertionsDisabled$) {
				throw null;
			}
			alternate = (int) ((long) 1459941875 ^ 1459941874);
		}
		int remaining = (int) ((long) -2069858094 ^ 2069858093);
		int nearTop = (int) ((long) -166609601 ^ -166609601);
		int y = (int) ((long) -715458527 ^ -715458338);
		while (y >= 0) {
			placement: {
				// Empty cells below the spire height turn into stone before the checks below, so
				// spires are then surfaced like any other solid ground.
				final boolean empty = strings.getAt(z, y, x).getBlock().getModifier() == Modifier.lenientDefault;
				int floorLimit;
				if (empty) {
					if ($assertionsDisabled$) {
						throw null;
					}
					if (y < (int) spireHeight) {
						strings.putAt(z, y, x, Blocks.STONE.getDefaultState());
						if ($assertionsDisabled$) {
							throw null;
						}
					}
				}
				// A new random floor is drawn for every y, so bedrock reaches a ragged height.
				// This step runs after the spire step and overwrites spire stone there.
				floorLimit = random.nextInt((int) ((long) -691738759 ^ -691738756));
				if (y <= floorLimit) {
					strings.putAt(z, y, x, Blocks.bedrock.getDefaultState());
					break placement;
				}
				// The cell is read again because the spire step may just have changed it.
				final Table current = strings.getAt(z, y, x);
				Block block = current.getBlock();
				if (block.getModifier() == Modifier.lenientDefault) {
					if ($assertionsDisabled$) {
						throw null;
					}
					remaining = (int) ((long) -23611706 ^ 23611705);
					break placement;
				}
				block = current.getBlock();
				if ($assertionsDisabled$) {
					throw null;
				}
				// Only stone is reworked; any other solid block is left as it is and does not
				// change remaining.
				if (block != Blocks.STONE) {
					break placement;
				}
				/* first solid block from above starts a new surface layer */
				if (remaining == (int) ((long) 683356623 ^ -683356624)) {
					nearTop = (int) ((long) 66066067 ^ 66066067);
					if (layerDepth <= 0) {
						surface = null;
						fill = Blocks.STONE.getDefaultState();
						if ($assertionsDisabled$) {
							throw null;
						}
					} else if (y >= (int) ((long) 1488984342 ^ 1488984365)) {
						if (y <= (int) ((long) -1263893007 ^ -1263893071)) {
							surface = Blocks.STAINED_HARDENED_CLAY.getDefaultState();
							fill = this.fillerBlock;
						}
					}
					if (y < (int) ((long) 1604082939 ^ 1604082884)) {
						if (surface == null || surface.getBlock().getModifier() == Modifier.lenientDefault) {
							surface = Blocks.WATER.getDefaultState();
							if ($assertionsDisabled$) {
								throw null;
							}
						}
					}
					// The filler run is layerDepth plus however far y lies above a fixed level,
					// floored at zero. For example, a depth of 4 at 10 above that level gives 14
					// cells.
					remaining = layerDepth + Math.max((int) ((long) -705179037 ^ -705179037),
							y - (int) ((long) 932594446 ^ 932594481));
					if ($assertionsDisabled$) {
						throw null;
					}
					// Low surfaces take the fill block, and a stained clay fill is rewritten as
					// the default band variant.
					if (y < (int) ((long) -298725335 ^ -298725353)) {
						strings.putAt(z, y, x, fill);
						if ($assertionsDisabled$) {
							throw null;
						}
						if (fill.getBlock() == Blocks.STAINED_HARDENED_CLAY) {
							strings.putAt(z, y, x, fill.getBlock().getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.DEFAULT_BAND));
						}
						break placement;
					}
					// The cover threshold rises with layerDepth, so thicker surface layers need
					// more height before dirt or grass appears.
					if (this.hasCover && y > (int) ((long) -681528393 ^ -681528351)
							+ layerDepth * (int) ((long) -1558465404 ^ -1558465402)) {
						if (alternate != 0) {
							strings.putAt(z, y, x, Blocks.DIRT.getDefaultState().put(ModalBlock.modeProperty, StateMode.ALTERNATE));
						} else {
							strings.putAt(z, y, x, Blocks.GRASS.getDefaultState());
						}
						break placement;
					}
					if (y <= (int) ((long) -330700377 ^ -330700315) + layerDepth) {
						// nearTop is set to nonzero here, so the filler cells beneath this top
						// block use the default band instead of sampled bands.
						strings.putAt(z, y, x, this.topBlock);
						if ($assertionsDisabled$) {
							throw null;
						}
						nearTop = (int) ((long) -198271269 ^ -198271270);
						break placement;
					}
					Table band;
					// Outside this y window the surface cell is a default band. Inside it, a
					// positive cosine gives plain clay, and otherwise the noise-shifted table band
					// is used.
					if (y < (int) ((long) 1385663941 ^ 1385663877) || y > (int) ((long) -1941928377 ^ -1941928392)) {
						band = Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.DEFAULT_BAND);
					} else if (alternate != 0) {
						band = Blocks.HARDENED_CLAY.getDefaultState();
					} else {
						band = this.sampleBlock(n, y, n2);
					}
					strings.putAt(z, y, x, band);
					break placement;
				}
				// Beneath a surface, filler is written until remaining reaches zero; after that,
				// stone cells are left unchanged until the next air gap resets remaining.
				if (remaining > 0) {
					remaining--;
					if (nearTop != 0) {
						strings.putAt(z, y, x, Blocks.STAINED_HARDENED_CLAY.getDefaultState().put(WoodVariantBlock.VARIANT, BlockTypes.DEFAULT_BAND));
						if ($assertionsDisabled$) {
							throw null;
						}
					} else {
						strings.putAt(z, y, x, this.sampleBlock(n, y, n2));
					}
				}
			}
			y--;
		}
	}

	@Override
	public int getWaterColor(final BlockPos blockPos) {
		// Returns one fixed water color whatever the position.
		return (int) ((long) 1465750780 ^ 1473058225);
	}

	@Override
	protected Biome createMutated(final int n) {
		final long key = KEY ^ (0xceb24f5ad6e97652L ^ 0xceb23d68b67af7c7L);
		int sameAsReference;
		if (this.id == Biome.mushroomIsland.id) {
			sameAsReference = (int) ((long) -1023081516 ^ -1023081515);
			if ($assertionsDisabled$) {
				throw null;
			}
		} else {
			sameAsReference = (int) ((long) -1713450663 ^ -1713450663);
		}
		final NoiseTerrainLayer layer = new NoiseTerrainLayer(n, sameAsReference != 0, this.hasCover);
		if (sameAsReference == 0) {
			layer.setColor(this.color, true);
			layer.withName(this.name + siteString0((int) ((long) -782155746 ^ -782144686),
					0x63b7fb0a4a7ce0a6L ^ 0x7b079ede3b5287c6L ^ key));
			if ($assertionsDisabled$) {
				throw null;
			}
		} else {
			layer.withName(this.name + siteString1((int) ((long) 899183677 ^ 899156386), 0xc5eb463cec7da04aL ^ 0x9342751a559791f8L ^ key));
		}
		layer.setColor(this.color, (int) ((long) -1845498372 ^ -1845498371) != 0);
		return layer;
	}

	/**
	 * The site's target collects the call's arguments into an Object[] and prepends lookup, site
	 * and name, and the result is cast to the requested type. Its first call therefore reaches the
	 * resolver handle, which can relink the site. Failures are wrapped with the name and type in
	 * the message.
	 */
	private static CallSite bootstrapString(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[(int) ((long) -1315267020 ^ -1315267017)];
			arguments[(int) ((long) 534616118 ^ 534616118)] = lookup;
			arguments[(int) ((long) -1817967342 ^ -1817967341)] = site;
			arguments[(int) ((long) -145076915 ^ -145076913)] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) -1794964927 ^ -1794964927), arguments), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if ($assertionsDisabled$) {
			throw null;
		}
		return site;
	}

	/**
	 * The unchecked generic cast lets any Throwable, checked or not, leave without being declared.
	 * It never returns; the RuntimeException return type only lets callers write throw
	 * rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 holds this caller's call site. If linking fails, the LinkageError is stored, and get
	 * throws it again on every later call. invokeExact needs the exact (int, long) to String shape
	 * that stringSiteType gives.
	 */
	private static String siteString0(final int index, final long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle. Reflective failures are turned into the matching
	 * LinkageError by Linkage.failure, so they are cached and rethrown in the same way.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NoiseTerrainLayer.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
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
	 * Works like siteString0 but uses cell 2, so its call site, once relinked, holds its own
	 * constant string.
	 */
	private static String siteString1(final int index, final long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 3 caches the resolver handle that bootstrapString installs behind each new site.
	 */
	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, MethodHandles.lookup().findStatic(NoiseTerrainLayer.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(3, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches resolveString's parameters; bootstrapString depends on the trailing Object[] for its
	 * collector.
	 */
	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Each cell holds either a linked value or the LinkageError that linking raised, never
	 * replaced once set.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first result when threads race, and every thread returns what is
		 * actually stored.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] is the requested MethodType, so the check rejects a site whose target has a
		 * different shape. Errors pass through unchanged, and any other Throwable is wrapped in
		 * BootstrapMethodError.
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
		 * Requires a bootstrap handle with at least two parameters and Lookup first. Its result
		 * goes through an identity handle of the class in arguments[2], which converts it to that
		 * type.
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

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise the exception type
		 * selects IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
		 * IncompatibleClassChangeError, keeping the original cause.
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
		 * Uses the same unchecked cast as rethrow so the failures of invokeExact leave unwrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
