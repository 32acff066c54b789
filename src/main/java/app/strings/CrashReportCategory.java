/*
 * Collects named detail entries for one section of an error report and renders them, followed by
 * an optional captured stack trace. Static helpers add block-related details and turn a position
 * into block, chunk and region text. Every literal label comes from a string table. The static
 * initializer removes a first DES layer into encryptedStrings, and decrypt() removes a per-entry
 * layer on demand, caching the result in decryptedStrings. Each linkedStringN method links one
 * call site once through bootstrapCall and bootstrapString, which decrypts the text for its (id,
 * key) pair and rebinds the site to return that text as a constant. Linkage keeps the call sites
 * and handles in atomic cells, so concurrent first calls settle on a single value.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instance state is the owner, the label, the ordered entries and the captured frames; every
 * static member serves the string table or call-site linkage.
 */
public class CrashReportCategory implements CrashReportSection, CrashReportSystemDetails, ReportCategory {

	/**
	 * Report this section belongs to, assigned once by the constructor.
	 */
	private final ErrorReport owner;
	private final String label;
	/**
	 * Raw list of ResultMessage objects kept in insertion order; appendTo prints them in that
	 * order, and a repeated name adds a second entry rather than replacing the first.
	 */
	private final List entries = Lists.newArrayList();
	/**
	 * Starts as an empty array, not null, so pushFrame and appendTo treat the section as having no
	 * stack until captureStack replaces it.
	 */
	private StackTraceElement[] frames = new StackTraceElement[0];

	/**
	 * Computed once at class initialization from a Bootstrap3 value seeded with this class; each
	 * method XORs it with its own constant into k, and k is folded into the long passed to every
	 * linkedString call, so that long is only correct while this value is unchanged.
	 */
	private static final long key = Bootstrap3.create(0x8f1cb742dc9687ebL ^ 0x24e9227143681ec8L, 0xd3c2df7d2834bc43L ^ 0xc9bde284b2ad80a3L, MethodHandles.lookup().lookupClass()).scale(0x13af98ad436b023eL ^ 0x13af8deb83d059c1L);

	/**
	 * Per-thread cipher state for decrypt(), keyed by thread id; it is a plain HashMap with no
	 * locking around the get and put.
	 */
	private static final Map threadCache = new HashMap<>((int) ((long) 236275655 ^ 236275658));

	/**
	 * Lazily filled cache; a null slot means that entry has not been decrypted yet.
	 */
	private static final String[] decryptedStrings;

	/**
	 * Entries still under the per-entry layer, filled by the static initializer and read as
	 * ISO-8859-1 bytes by decrypt().
	 */
	private static final String[] encryptedStrings;

	/**
	 * Every guarded check throws a NullPointerException via throw null while this is true.
	 */
	private static boolean disabled;

	// Unpacks the string table; single entries are decrypted lazily by decrypt().
	static {
		try {
			// The DES key for the first layer is built from the bytes of l, so it depends on the
			// class key computed above.
			long l = key ^ (0x987f9f89a3c1828aL ^ 0x987ffaedd7c9bc57L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1099033703 ^ -1099033701);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The first key byte takes the top bits of l; the loop fills each later slot by
			// shifting l left by a multiple of idx and then unsigned-right, so each slot takes a
			// different slice of l.
			byte[] keyBytes = new byte[(int) ((long) -317223919 ^ -317223911)];
			keyBytes[(int) ((long) 1470865764 ^ 1470865764)] = (byte) (int) (l >>> (int) ((long) 948914471 ^ 948914463));
			int idx = (int) ((long) -1286871984 ^ -1286871983);
			while (idx < (int) ((long) -586342866 ^ -586342874)) {
				keyBytes[idx] = (byte) (int) (l << idx * (int) ((long) -1202240717 ^ -1202240709)
						>>> (int) ((long) -1986312007 ^ -1986312063));
				idx++;
				if (disabled) {
					throw null;
				}
			}
			// The cipher is initialized once here, and the same key and IV serve every chunk
			// decrypted in the loop below.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 1868074402 ^ 1868074410)]));
			// count is the next free slot; each decrypted value is stored there and count is then
			// advanced.
			String[] strings = new String[(int) ((long) 893429776 ^ 893429765)];
			int count = (int) ((long) 1174256644 ^ 1174256644);
			// In the packed layout, each entry is preceded by one char that gives its length;
			// offset sits one before the next chunk and is incremented before each substring.
			String data = "";
			int dataLength = "".length();
			int chunkLength = (int) ((long) -1930009978 ^ -1930009922);
			int offset = (int) ((long) -926175834 ^ 926175833);
			outer:
			while (true) {
				offset++;
				// The chars are taken as ISO-8859-1 bytes further on, which maps each char to
				// exactly one byte of ciphertext.
				String chunk = data.substring(offset, offset + chunkLength);
				// stage chooses the branch taken after each decryption: the default branch walks
				// the first segment, and case 0 walks the final one.
				int stage = (int) ((long) 433237749 ^ -433237750);
				if (disabled) {
					throw null;
				}
				do {
					// Each chunk is decrypted, decoded from modified UTF-8 and interned before it
					// is stored.
					String value = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							strings[count++] = value;
							// Advancing past the chunk lands on the next length char; if data
							// remains, the switch breaks and the code below loads that chunk while
							// keeping stage 0.
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (disabled) {
									throw null;
								}
								break;
							}
							// Once the final segment is used up, the table is published and the
							// lazy cache is allocated, and only then does break outer end the
							// initializer normally.
							encryptedStrings = strings;
							decryptedStrings = new String[(int) ((long) -813607694 ^ -813607705)];
							if (disabled) {
								throw null;
							}
							break outer;
						default:
							strings[count++] = value;
							// While the first segment still has data, continue outer restarts the
							// outer loop, which increments offset and resets stage to its default
							// value.
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (disabled) {
									throw null;
								}
								continue outer;
							}
							// When the first segment ends, data, its length, chunkLength and
							// offset are reset for the second segment; leaving the switch then
							// loads that segment's first chunk with stage 0.
							data = "";
							dataLength = "".length();
							chunkLength = (int) ((long) -1571485571 ^ -1571485443);
							offset = (int) ((long) -1417835549 ^ 1417835548);
							break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					stage = (int) ((long) -1095138056 ^ -1095138056);
				} while (!disabled);
				throw null;
			}
		} catch (Throwable thrown) {
			// Crypto failures, including checked ones, leave the initializer unwrapped here, and
			// the JVM then reports class initialization as failed.
			throw rethrow(thrown);
		}
	}

	public CrashReportCategory(ErrorReport owner, String label) {
		this.owner = owner;
		this.label = label;
	}

	/**
	 * Adds two entries straight away: the block state text and the position name, each label
	 * resolved through its own linked string.
	 */
	public static void addDetails(CrashReportCategory category, BlockPos pos, BlockState state) {
		long k = key ^ (0x29895d1d49c9e12aL ^ 0x29897197549797d9L);
		// The long argument mixes a fixed constant with k, so it only selects the right table
		// entry while key matches.
		category.add(linkedString8((int) ((long) 207870357 ^ 207862869), 0xf1abbb16c02866f5L ^ 0xe0f1e00d605f6c7eL ^ k), new FdStringTask(state));
		category.add(linkedString9((int) ((long) 1716693506 ^ 1716706363), 0xd76dbd9e972d4fc3L ^ 0xbe0617cba026d6b2L ^ k), new BwNameTask(pos));
	}

	/**
	 * Adds three entries: the numeric block id from Block.getId with the block, the data value,
	 * and a position label.
	 */
	public static void registerAll(CrashReportCategory category, BlockPos pos, Block block, int data) {
		long k = key ^ (0xfa90475d08f38af3L ^ 0xfa9041f5e5274a8aL);
		// The id is computed once before any task is built and is passed into the DescriptionTask.
		final int id = Block.getId(block);
		category.add(linkedString11((int) ((long) 1000353658 ^ 1000371839), 0xc34d746abc9a7413L ^ 0xe7b3b7a09700f4c9L ^ k), new DescriptionTask(id, block));
		category.add(linkedString12((int) ((long) -510121751 ^ -510130694), 0xba087069ff80e3bcL ^ 0xcc6380182b001763L ^ k), new DesStringTask(data));
		category.add(linkedString13((int) ((long) -1698372215 ^ -1698372015), 0x3d2a2faa5730159fL ^ 0x75205526d494f81L ^ k), new BwLabelTask(pos));
	}

	/**
	 * Builds three parts, position, chunk and region, each inside its own try, so a failing format
	 * appends fallback text for that part instead of discarding the others.
	 */
	public static String describe(BlockPos pos) {
		long k = key ^ (0x1eefea0ea3ae48e2L ^ 0x1eefaa57eb569ec6L);

		int x = pos.getX();
		int y = pos.getY();
		int z = pos.getZ();
		StringBuilder builder = new StringBuilder();
		// On failure, the labeled break skips only the rest of this block, and building continues
		// with the separator below.
		position: {
			try {
				builder.append(String.format(linkedString0((int) ((long) -35282176 ^ -35267569), 0x1f987a726380dc33L ^ 0x2ccf529ca6106cacL ^ k), new Object[]{Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(z)}));
			} catch (Throwable throwable) {
				builder.append(linkedString1((int) ((long) -691237247 ^ -691210738), 0x385972301f822960L ^ 0xf02154043bd1e7cL ^ k));
				break position;
			}
			if (disabled) {
				throw null;
			}
		}
		// Separator text between the position part and the chunk part.
		builder.append(linkedString2((int) ((long) 180820834 ^ 180817877), 0x3dc46cb390374cf9L ^ 0x4435a8f67db697d3L ^ k));

		chunk: {
			try {
				// Arithmetic right shift rounds toward negative infinity, so for any positive
				// shift x = -1 gives chunkX = -1, not 0.
				int chunkX = x >> (int) ((long) -1911091460 ^ -1911091464);
				int chunkZ = z >> (int) ((long) -1446091630 ^ -1446091626);
				// Masking the low bits gives the offset inside the chunk, and it stays
				// non-negative for negative x because of two's complement.
				int localX = x & (int) ((long) -1228513406 ^ -1228513395);
				int sectionY = y >> (int) ((long) -1865581176 ^ -1865581172);
				int localZ = z & (int) ((long) -1462384506 ^ -1462384503);
				// Shifting the chunk index back left gives the chunk's first block coordinate.
				int chunkMinX = chunkX << (int) ((long) 1870170765 ^ 1870170761);
				int chunkMinZ = chunkZ << (int) ((long) 247198165 ^ 247198161);
				// In Java, + binds tighter than <<, so the sum is shifted first and the
				// subtraction happens last.
				int chunkMaxX = (chunkX + (int) ((long) 7147896 ^ 7147897) << (int) ((long) 56297969 ^ 56297973))
						- (int) ((long) -2000061166 ^ -2000061165);
				int chunkMaxZ = (chunkZ + (int) ((long) 746635802 ^ 746635803) << (int) ((long) -331726860 ^ -331726864))
						- (int) ((long) 1319296091 ^ 1319296090);
				builder.append(String.format(linkedString3((int) ((long) -1196958166 ^ -1196980190), 0xaa68371cd34642bfL ^ 0xa7fec929a1a5db2eL ^ k), new Object[]{Integer.valueOf(localX), Integer.valueOf(sectionY), Integer.valueOf(localZ), Integer.valueOf(chunkX), Integer.valueOf(chunkZ), Integer.valueOf(chunkMinX), Integer.valueOf(chunkMinZ), Integer.valueOf(chunkMaxX), Integer.valueOf(chunkMaxZ)}));
			} catch (Throwable throwable) {
				// Fallback text for the chunk part when any of the arithmetic or formatting
				// throws.
				builder.append(linkedString4((int) ((long) -1442700425 ^ -1442681356), 0x1e5e2ed6e7c791c9L ^ 0x4a9196f6ecc010d2L ^ k));
				break chunk;
			}
			if (disabled) {
				throw null;
			}
		}
		// Separator text before the region part.
		builder.append(linkedString5((int) ((long) 985582134 ^ 985576318), 0x3d39c086ac0a5e1dL ^ 0x7c1430cf3797e8c2L ^ k));
		try {
			// Region indices come from a larger right shift of the block coordinates and round
			// toward negative infinity in the same way.
			int regionX = x >> (int) ((long) 100147863 ^ 100147870);
			int regionZ = z >> (int) ((long) 1315626459 ^ 1315626450);

			// The region index is shifted back to chunk units for the first and last chunk, and to
			// block units for the first and last block further down, using the same
			// add-shift-subtract pattern.
			int firstChunkX = regionX << (int) ((long) 1697336549 ^ 1697336544);
			int firstChunkZ = regionZ << (int) ((long) 2002739110 ^ 2002739107);
			int lastChunkX = (regionX + (int) ((long) -365447112 ^ -365447111) << (int) ((long) 400692246 ^ 400692243))
					- (int) ((long) 674694935 ^ 674694934);
			int lastChunkZ = (regionZ + (int) ((long) 1374451743 ^ 1374451742) << (int) ((long) 1412094374 ^ 1412094371))
					- (int) ((long) 1007386845 ^ 1007386844);

			int firstBlockX = regionX << (int) ((long) -1197659605 ^ -1197659614);
			int firstBlockZ = regionZ << (int) ((long) 1393644320 ^ 1393644329);
			int lastBlockX = (regionX + (int) ((long) -1436567523 ^ -1436567524) << (int) ((long) 515668925 ^ 515668916))
					- (int) ((long) 268458492 ^ 268458493);
			int lastBlockZ = (regionZ + (int) ((long) 1225025271 ^ 1225025270) << (int) ((long) -916919642 ^ -916919633))
					- (int) ((long) 1112850022 ^ 1112850023);

			builder.append(String.format(linkedString6((int) ((long) -1299842904 ^ -1299868898), 0x95c0203e477cd1f6L ^ 0xfee35b7bbbb875c5L ^ k), new Object[]{Integer.valueOf(regionX), Integer.valueOf(regionZ), Integer.valueOf(firstChunkX), Integer.valueOf(firstChunkZ), Integer.valueOf(lastChunkX), Integer.valueOf(lastChunkZ), Integer.valueOf(firstBlockX), Integer.valueOf(firstBlockZ), Integer.valueOf(lastBlockX), Integer.valueOf(lastBlockZ)}));
		} catch (Throwable throwable) {
			// On failure, fallback text is appended and the partial builder is returned at once;
			// the success path returns the same builder after the disabled check.
			builder.append(linkedString7((int) ((long) 2052960020 ^ 2052948462), 0x7dcc7da91e5fe3adL ^ 0x4e59d949d33082c1L ^ k));
			return builder.toString();
		}
		if (disabled) {
			throw null;
		}
		return builder.toString();
	}

	public static String formatCoords(double x, double y, double z) {
		// Formats the three raw doubles together with describe() of a BlockPos built from them, so
		// the result carries both the exact and the block-based view.
		return String.format(linkedString10((int) ((long) -1266689673 ^ -1266699616), 0xcfa005e92560b6d3L ^ 0xf8576ae873c37609L ^ (key ^ (0x80b49c8d4e78c9dfL ^ 0x80b488fb288dfb71L))), new Object[]{Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), describe(new BlockPos(x, y, z))});
	}

	/**
	 * Every detail ends up here, wrapped as a ResultMessage pairing the name with the value or the
	 * Throwable.
	 */
	public void addEntry(String name, Object value) {
		this.entries.add(new ResultMessage(name, value));
	}

	@Override
	public void addDetail(String name, Object value) {
		this.addEntry(name, value);
	}

	/**
	 * Runs the callable at once through recordCall, not at render time.
	 */
	public void add(String name, Callable callable) {
		this.recordCall(name, callable);
	}

	/**
	 * Calls the callable synchronously; a result or any Throwable, Errors included, is stored
	 * under the same name, so one failing detail does not stop the others from being added.
	 */
	public void recordCall(String name, Callable callable) {
		try {
			this.addEntry(name, callable.call());
		} catch (Throwable throwable) {
			this.addError(name, throwable);
			return;
		}
		if (disabled) {
			throw null;
		}
	}

	/**
	 * The Throwable itself becomes the entry's value, so its text comes from
	 * ResultMessage.getMessage when the section is rendered.
	 */
	public void addError(String name, Throwable throwable) {
		this.addEntry(name, throwable);
	}

	/**
	 * Returns the field itself, so callers share the array until captureStack or dropFrames
	 * replaces it.
	 */
	public StackTraceElement[] getFrames() {
		return this.frames;
	}

	/**
	 * Reads the current thread's stack and keeps every frame after a fixed leading count plus
	 * skip; skip must leave a non-negative length, or the array allocation throws
	 * NegativeArraySizeException.
	 */
	public int captureStack(int skip) {
		long k = key ^ (0x3c9a242b1ccdeb0fL ^ 0x3c9a4d72911353e7L);
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// When the VM reports no stack, this returns early and leaves frames unchanged.
		if (stack.length <= 0) {
			return (int) ((long) -1464172540 ^ -1464172540);
		}
		this.frames = new StackTraceElement[stack.length - (int) ((long) -1517631479 ^ -1517631478) - skip];
		System.arraycopy(stack, (int) ((long) -356904491 ^ -356904490) + skip, this.frames,
				(int) ((long) 2102412535 ^ 2102412535), this.frames.length);
		// The returned count equals the length of the new frames array.
		return this.frames.length;
	}

	/**
	 * Compares element with the frame read into top on native flag, class, file and method name,
	 * and then requires nextElement to agree with the stored frames; only when every check passes
	 * is the first slot replaced and true returned, otherwise it returns false with frames
	 * untouched.
	 */
	public boolean pushFrame(StackTraceElement element, StackTraceElement nextElement) {
		long k = key ^ (0xbd12708514bf5245L ^ 0xbd12166855850129L);
		// Nothing is captured, or no element was given, so the result is false right away.
		if (this.frames.length == 0 || element == null) {
			return (int) ((long) 1450501756 ^ 1450501756) != 0;
		}
		if (disabled) {
			throw null;
		}

		StackTraceElement top = this.frames[(int) ((long) 189790432 ^ 189790432)];
		if (top.isNativeMethod() != element.isNativeMethod()) {
			return (int) ((long) -732445769 ^ -732445769) != 0;
		}
		if (!top.getClassName().equals(element.getClassName())) {
			return (int) ((long) -732445769 ^ -732445769) != 0;
		}
		if (disabled) {
			throw null;
		}
		if (!top.getFileName().equals(element.getFileName())) {
			return (int) ((long) -732445769 ^ -732445769) != 0;
		}
		if (disabled) {
			throw null;
		}
		if (!top.getMethodName().equals(element.getMethodName())) {
			return (int) ((long) -732445769 ^ -732445769) != 0;
		}
		if (disabled) {
			throw null;
		}
		// nextGiven records whether the caller passed a following element, and nextHeld records
		// whether frames is longer than the tested length; the two flags must match.
		int nextGiven;
		if (nextElement != null) {
			if (disabled) {
				throw null;
			}
			nextGiven = (int) ((long) 187895507 ^ 187895506);
			if (disabled) {
				throw null;
			}
		} else {
			nextGiven = (int) ((long) -1168613415 ^ -1168613415);
		}
		int nextHeld;
		if (this.frames.length > (int) ((long) -952709690 ^ -952709689)) {
			nextHeld = (int) ((long) 655862938 ^ 655862939);
			if (disabled) {
				throw null;
			}
		} else {
			nextHeld = (int) ((long) 346830455 ^ 346830455);
		}
		if (nextGiven != nextHeld) {
			return (int) ((long) -820520479 ^ -820520479) != 0;
		}
		// A supplied next element must also equal the stored frame it is checked against.
		if (nextElement != null && !this.frames[(int) ((long) 1918083744 ^ 1918083745)].equals(nextElement)) {
			if (disabled) {
				throw null;
			}
			return (int) ((long) 553273082 ^ 553273082) != 0;
		}
		// Only the first slot changes; the length and the other frames stay the same.
		this.frames[0] = element;
		return (int) ((long) -524824457 ^ -524824458) != 0;
	}

	/**
	 * Copies from the start of the array, so the trailing frames are the ones dropped: with 5
	 * frames and count 2, the first 3 are kept; a count above the length throws
	 * NegativeArraySizeException.
	 */
	public void dropFrames(int count) {
		StackTraceElement[] kept = new StackTraceElement[this.frames.length - count];
		System.arraycopy(this.frames, (int) ((long) 1937985167 ^ 1937985167), kept,
				(int) ((long) -2024476552 ^ -2024476552), kept.length);
		this.frames = kept;
	}

	public void appendTo(StringBuilder builder) {
		long k = key ^ (0x353f18d9ce93e5cfL ^ 0x353f3107b176a381L);
		// The heading wraps the label between two linked strings, and a further linked string
		// follows it.
		builder.append(linkedString15((int) ((long) 2043495775 ^ 2043488939), 0x16238597db5a997eL ^ 0x631e6c388bac2972L ^ k)).append(this.label).append(linkedString14((int) ((long) -879873187 ^ -879874411), 0x1ad59eb9bb5d2791L ^ 0x65bbf0cead90e5b7L ^ k));
		builder.append(linkedString16((int) ((long) 1950917 ^ 1953056), 0x4818a33751eba35eL ^ 0x6e599bbd1f40754bL ^ k));
		// Each entry is written as a prefix, the name, a separator and the message text, in
		// insertion order.
		for (ResultMessage entry : (List<ResultMessage>) this.entries) {
			builder.append(linkedString17((int) ((long) -1113933559 ^ -1113944896), 0xc68656cdf532608L ^ 0x4651723a1653cc3eL ^ k));
			builder.append(entry.getName());
			builder.append(linkedString18((int) ((long) -1842593353 ^ -1842600668), 0x3a314cbc3df7049cL ^ 0x1827cd7ea015bff1L ^ k));
			builder.append(entry.getMessage());
		}

		// The field is read once into a local, so the checks and the loop all see the same array.
		StackTraceElement[] frames = this.frames;
		if (frames == null) {
			return;
		}
		if (disabled) {
			throw null;
		}
		if (frames.length <= 0) {
			return;
		}
		if (disabled) {
			throw null;
		}
		// The stack header is written only when at least one frame is held; each frame then gets a
		// prefix and its toString text.
		builder.append(linkedString19((int) ((long) 1258990216 ^ 1258984745), 0x45c31e8915145cb4L ^ 0x5277040cb284bce1L ^ k));
		StackTraceElement[] elements = frames;
		int length = elements.length;
		int index = (int) ((long) 834271043 ^ 834271043);
		while (index < length) {
			StackTraceElement element = elements[index];
			builder.append(linkedString20((int) ((long) 1821737857 ^ 1821763702), 0xa2ff87e18e90ec5bL ^ 0xa9347c7a78cbd840L ^ k));
			builder.append(element.toString());
			index++;
		}
	}

	/**
	 * The generic throws clause lets checked exceptions leave without being declared; the
	 * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
	 * the path as ending.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Decodes modified UTF-8 bytes into a string.
	private static String decodeChars(final byte[] byte0) {
		// The char array is sized to the byte count because every char takes at least one byte;
		// count tracks how many chars were actually written.
		int count = (int) ((long) -1658064680 ^ -1658064680);
		int length;
		char[] achar = new char[length = byte0.length];
		int j = (int) ((long) 1856362427 ^ 1856362427);
		while (j < length) {
			int k;
			// Masking turns the signed byte into an unsigned value; values below the first bound
			// are one-byte chars copied as they are.
			if ((k = (int) ((long) 888129819 ^ 888130020) & byte0[j]) < (int) ((long) -837660917 ^ -837660725)) {
				achar[count++] = (char) k;
				if (disabled) {
					throw null;
				}
			} else if (k < (int) ((long) 47487355 ^ 47487387)) {
				char high = (char) ((char) (k & (int) ((long) -1409599381 ^ -1409599372))
						<< (int) ((long) -1592174233 ^ -1592174239));
				j++;
				char combined = (char) (high | (char) (byte0[j] & (int) ((long) 1957292566 ^ 1957292585)));
				achar[count++] = combined;
				if (disabled) {
					throw null;
				}
			} else if (j < length - (int) ((long) -1539146992 ^ -1539146990)) {
				char high = (char) ((char) (k & (int) ((long) -1884698535 ^ -1884698538))
						<< (int) ((long) -821296688 ^ -821296676));
				j++;
				char middle = (char) (high | (char) (byte0[j] & (int) ((long) 556882375 ^ 556882424))
						<< (int) ((long) -284564049 ^ -284564055));
				j++;
				char combined = (char) (middle | (char) (byte0[j] & (int) ((long) -1044988924 ^ -1044988869)));
				achar[count++] = combined;
			}
			j++;
			if (disabled) {
				throw null;
			}
		}
		// Only the chars written are returned, not the full array.
		return new String(achar, (int) ((long) 2055532393 ^ 2055532393), count);
	}

	// Replaces the call site's target with the decrypted string as a constant.
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object[] aobject) {
		// The call's int and long arguments arrive boxed in the collected array and select and
		// unlock one entry.
		String s1 = decrypt(((Integer) aobject[(int) ((long) -158607759 ^ -158607759)]).intValue(),
				((Long) aobject[(int) ((long) 2012352219 ^ 2012352218)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, s1);
		Class[] types = new Class[(int) ((long) 1093010017 ^ 1093010019)];
		types[(int) ((long) -153606428 ^ -153606428)] = int.class;
		types[(int) ((long) -242243651 ^ -242243652)] = long.class;
		// Dropping both leading parameters lets the constant handle fit the site's (int, long)
		// String type, so later calls return the cached text without decrypting again.
		mutablecallsite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 348284394 ^ 348284394), types));
		return s1;
	}

	/**
	 * Creates a mutable site whose first target runs bootstrapString with the lookup, the site and
	 * the name prebound and the call's own arguments gathered into an Object array.
	 */
	private static CallSite bootstrapCall(MethodHandles.Lookup lookup, String s, MethodType methodtype) {
		MutableCallSite callsite = new MutableCallSite(methodtype);
		try {
			MethodHandle handle = stringHandle().asCollector(Object[].class, methodtype.parameterCount());
			Object[] args = new Object[(int) ((long) -43263689 ^ -43263692)];
			args[(int) ((long) -67111364 ^ -67111364)] = lookup;
			args[(int) ((long) -1453516195 ^ -1453516196)] = callsite;
			args[(int) ((long) -363225699 ^ -363225697)] = s;
			// explicitCastArguments adapts the Object result to the site's String return type;
			// after the first call, bootstrapString has replaced this target.
			callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) -89218315 ^ -89218315), args), methodtype));
		} catch (Exception e) {
			// Any failure while building the handle is wrapped with the name and the type text.
			throw new RuntimeException("" + "" + s + "" + methodtype.toString(), e);
		}
		if (disabled) {
			throw null;
		}
		return callsite;
	}

	// Decrypts one table entry with a per-thread DES cipher and caches the result.
	private static String decrypt(final int i, final long s) {
		try {
			// The table index mixes i with the low bits of s, so an entry is only reachable with
			// its matching id and key pair.
			int index = i ^ (int) (s & (0xa78aaa027f3e6fb2L ^ 0xa78aaa027f3e104dL)) ^ (int) ((long) 951139466 ^ 951136720);
			if (decryptedStrings[index] == null) {
				Object[] cipherState;
				lookup: {
					try {
						// Each thread keeps its own Cipher, key factory and IV, because a Cipher
						// holds state between init and doFinal.
						Long threadId = Thread.currentThread().getId();
						cipherState = (Object[]) threadCache.get(threadId);
						if (cipherState != null) {
							break lookup;
						}
						cipherState = new Object[(int) ((long) 19289357 ^ 19289358)];
						cipherState[(int) ((long) -1719285675 ^ -1719285675)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherState[(int) ((long) 1013816057 ^ 1013816056)] = SecretKeyFactory.getInstance("DES");
						cipherState[(int) ((long) -1427512538 ^ -1427512540)] = new IvParameterSpec(new byte[(int) ((long) -1825420431
								^ -1825420423)]);
						threadCache.put(threadId, cipherState);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (disabled) {
						throw null;
					}
				}
				// The key here comes from s, not from the class key, so each entry has its own DES
				// key derived in the same shifting way as in the initializer.
				byte[] keyBytes = new byte[(int) ((long) -526797223 ^ -526797231)];
				keyBytes[(int) ((long) -540706413 ^ -540706413)] = (byte) (int) (s >>> (int) ((long) 792464815 ^ 792464791));
				int idx = (int) ((long) 406587110 ^ 406587111);
				while (idx < (int) ((long) 48915179 ^ 48915171)) {
					keyBytes[idx] = (byte) (int) (s << idx * (int) ((long) 1403875233 ^ 1403875241)
							>>> (int) ((long) 1784249045 ^ 1784249069));
					idx++;
					if (disabled) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The cached cipher is re-initialized with this entry's key before every use,
				// which resets whatever state an earlier entry left.
				SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 1716389528 ^ 1716389529)]).generateSecret(spec);
				((Cipher) cipherState[(int) ((long) 1061379560 ^ 1061379560)])
						.init((int) ((long) -1119204809 ^ -1119204811), secretKey,
								(IvParameterSpec) cipherState[(int) ((long) -1078740265 ^ -1078740267)]);
				// ISO-8859-1 maps each char back to one byte, recovering the stored ciphertext
				// exactly.
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = decodeChars(((Cipher) cipherState[(int) ((long) 128159355 ^ 128159355)]).doFinal(bytes));
			}
			return decryptedStrings[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static String linkedString0(int id, long key) {
		// Cell 0 holds this method's call site; the first caller links it, and the atomic cell
		// keeps one result if callers race.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				// A linking failure is stored too, so each later call rethrows the same error
				// instead of trying again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the target type to be exactly (int, long) String, which
			// Linkage.site checked while linking.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle of the static bootstrap method found by bootstrapType; a reflective
	 * lookup failure becomes a LinkageError through failure().
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CrashReportCategory.class, "", bootstrapType()), null);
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

	/**
	 * The (int, long) String type shared by every linked string site.
	 */
	private static MethodType getStringType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String linkedString1(int id, long key) {
		// Same linking as linkedString0, using cell 2; every linkedString method owns a separate
		// cell and so a separate site and constant.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString2(int id, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString3(int id, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString4(int id, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString5(int id, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString6(int id, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString7(int id, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString8(int id, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString9(int id, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle stringHandle() {
		// Cell 11 caches the handle of the static method with bootstrapString's signature, which
		// bootstrapCall puts in front of every new site.
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, MethodHandles.lookup().findStatic(CrashReportCategory.class, "", getStringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(11, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType getStringBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String linkedString10(int id, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString11(int id, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString12(int id, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString13(int id, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString14(int id, long key) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString15(int id, long key) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString16(int id, long key) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString17(int id, long key) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString18(int id, long key) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString19(int id, long key) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String linkedString20(int id, long key) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily linked call sites and method handles, one cell each.
	private static final class Linkage {
		/**
		 * Cells 0, 2 to 10 and 12 to 22 hold call sites, and cells 1 and 11 hold method handles.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs only into an empty cell, and the cell is then read back, so a
		 * caller that loses a race uses the winner's value and drops its own.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown on every call, so a failed link stays failed.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap method with the lookup, name and type, then requires a CallSite
		 * whose target type equals the requested type in arguments[2]; Errors pass through, and
		 * anything else is wrapped in BootstrapMethodError.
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
		 * Requires a bootstrap method with at least two parameters, the first a Lookup, and passes
		 * its result through an identity handle of the type in arguments[2].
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
		 * A LinkageError cause is returned as it is; otherwise the exception type picks the
		 * matching error, IncompatibleClassChangeError by default, and the cause is set to the
		 * original cause or to the exception itself.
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
		 * Rethrows unchanged through the same generic trick as rethrow, so callers can write throw
		 * Linkage.pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
