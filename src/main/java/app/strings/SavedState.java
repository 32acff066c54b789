/*
 * Holds one saved progress record made of three item stacks, where the middle one is optional, a
 * counter with a limit, and an enabled flag, and turns it into a CompoundTag and back with toTag
 * and load. Every tag key is looked up at run time through a decryptSite method. On first use it
 * links a MutableCallSite in a numbered CallSiteLinkage slot. The site's target runs decrypt,
 * which DES-decrypts a table entry and caches it, and is then rebound to a constant that returns
 * that string. The static initializer must fill encryptedStrings before any key lookup can run.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SavedState {
	private boolean enabled;
	/**
	 * Counter moved by advance and reset; isComplete compares it against limit.
	 */
	private int current;
	/**
	 * Target for current; set by constructors, raised or lowered by extend, and copied into
	 * current by reset.
	 */
	private int limit;
	private ItemStack primary;
	/**
	 * Optional stack: the two-argument constructors leave it null, and toTag writes it only when
	 * it is non-null.
	 */
	private ItemStack secondary;
	private ItemStack tertiary;
	/**
	 * Computed once at class initialization. Each method XORs it with its own constant to get a
	 * local key, and decrypt derives its DES key bytes from the value passed in.
	 */
	private static final long seed = Bootstrap3.create(0x11b9fa72bfa3ed1fL ^ 0x86430fc6b2431335L, 0xcba61c9673e5f9aeL ^ 0xb49f0992e47dd76aL, MethodHandles.lookup().lookupClass()).scale(0x456eb44f6966109bL ^ 0x456e14c6ac6c14f8L);
	/**
	 * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
	 * so a Cipher is never shared between threads while decrypt re-initializes it.
	 */
	private static final Map threadCache = new HashMap<>((int) ((long) -2109572540 ^ -2109572535));
	/**
	 * Filled by the static initializer with one entry per decrypted chunk; decrypt reads from it
	 * by index.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Same length and indexing as encryptedStrings; a null slot means decrypt has not yet produced
	 * that entry.
	 */
	private static final String[] decryptedStrings;

	/**
	 * Reached through the call site built in bootstrap, with arguments holding the site's int and
	 * long. It decrypts once, then rebinds the site so later calls return the same string without
	 * decrypting again. The value is also returned for this first call.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
		String value = decrypt(((Integer) arguments[(int) ((long) 696620119 ^ 696620119)]).intValue(), ((Long) arguments[(int) ((long) 2030095351 ^ 2030095350)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// The constant handle takes no arguments, so the site's int and long parameter types are
		// dropped in front of it to make its type match the site's (int,long)String signature.
		Class[] dropped = new Class[(int) ((long) -46205038 ^ -46205040)];
		dropped[(int) ((long) 215323537 ^ 215323537)] = int.class;
		dropped[(int) ((long) 825560154 ^ 825560155)] = long.class;
		// once resolved, the call site returns the decrypted string directly
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 445151466 ^ 445151466), dropped));
		return value;
	}

	/**
	 * Builds a call site whose first target is bootstrapHandle with its trailing Object[] gathered
	 * from the site's parameters and lookup, site and name bound in front. A call with (int, long)
	 * therefore arrives at bootstrapConstant as (lookup, site, name, {int, long}).
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			// Order matters: these three values must line up with the first three parameters in
			// bootstrapType.
			Object[] leading = new Object[(int) ((long) -2111162352 ^ -2111162349)];
			leading[(int) ((long) -1985271333 ^ -1985271333)] = lookup;
			leading[(int) ((long) -1292909374 ^ -1292909373)] = site;
			leading[(int) ((long) 1421084653 ^ 1421084655)] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 262009524 ^ 262009524), leading), type));
		} catch (Exception e) {
			// Wraps any linking failure in a RuntimeException whose message carries the site name
			// and type.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
		}
		return site;
	}

	/**
	 * Wraps the item in a new stack as the tertiary and leaves the secondary null through the
	 * two-stack constructor.
	 */
	public SavedState(final ItemStack stack, Item passes) {
		this(stack, new ItemStack(passes));
	}

	public boolean hasSecondary() {
		long key = seed ^ (0x4cc1b72c6cc78558L ^ 0x4cc1bae0dc08b516L);
		try {
			return secondary != null;
		} catch (PayloadException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Turns encString into a table index by XOR with the low bits of seed and a constant. It
	 * decrypts that table entry only the first time and serves the cached string after that. Any
	 * failure, checked or not, leaves through rethrow without being wrapped.
	 */
	private static String decrypt(int encString, long seed) {
		try {
			int index = encString ^ (int) (seed & (0xc3e752388b6f221aL ^ 0xc3e752388b6f5de5L)) ^ (int) ((long) 1021067845 ^ 1021062803);
			// Two threads can both see null here and both decrypt; each stores the same result, so
			// the race only costs repeated work.
			if (decryptedStrings[index] == null) {
				// cipher objects are cached per thread
				Object[] cached;
				try {
					// The thread id is the cache key because each thread needs its own Cipher for
					// the init and doFinal sequence below.
					Long threadId = Thread.currentThread().getId();
					cached = (Object[]) threadCache.get(threadId);
					if (cached == null) {
						cached = new Object[(int) ((long) -342676525 ^ -342676528)];
						cached[(int) ((long) 498528531 ^ 498528531)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[(int) ((long) 967110336 ^ 967110337)] = SecretKeyFactory.getInstance("DES");
						cached[(int) ((long) 1861038871 ^ 1861038869)] = new IvParameterSpec(new byte[(int) ((long) 1363710776 ^ 1363710768)]);
						threadCache.put(threadId, cached);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				// Each key byte is a different shifted slice of seed, so a different seed argument
				// gives a different DES key.
				byte[] keyBytes = new byte[(int) ((long) 246290506 ^ 246290498)];
				keyBytes[(int) ((long) 1808643188 ^ 1808643188)] = (byte) (int) (seed >>> (int) ((long) -838639546 ^ -838639490));
				for (int position = (int) ((long) 1601443956 ^ 1601443957); position < (int) ((long) -860914727 ^ -860914735); position++) {
					keyBytes[position] = (byte) (int) (seed << position * (int) ((long) 650269718 ^ 650269726) >>> (int) ((long) -511298304 ^ -511298248));
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -896780230 ^ -896780229)]).generateSecret(spec);
				((Cipher) cached[(int) ((long) 1697314992 ^ 1697314992)]).init((int) ((long) -1571780446 ^ -1571780448), secretKey, (IvParameterSpec) cached[(int) ((long) -1455160183 ^ -1455160181)]);
				// ISO-8859-1 maps each char to exactly one byte, so the stored string gives back
				// the ciphertext bytes unchanged.
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				// The plaintext bytes go through decodeBytes, not a Charset, and the result is
				// cached for every later call with this index.
				decryptedStrings[index] = decodeBytes(((Cipher) cached[(int) ((long) 1292850025 ^ 1292850025)]).doFinal(bytes));
			}
			return decryptedStrings[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The secondary stays null, and current and limit come from the three-stack constructor's
	 * defaults.
	 */
	public SavedState(ItemStack primary, ItemStack tertiary) {
		this(primary, (ItemStack) null, tertiary);
	}

	/**
	 * Sets current equal to limit, so isComplete is true right after; with limit 5, current
	 * becomes 5 and 5 >= 5 holds.
	 */
	public void reset() {
		current = limit;
	}

	/**
	 * Has no upper bound; past the limit isComplete stays true because it tests >=.
	 */
	public void advance() {
		current++;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Stores the stacks as given with no null checks; toTag later calls save on primary and
	 * tertiary, so those two must be non-null before saving.
	 */
	public SavedState(ItemStack primary, ItemStack secondary, ItemStack tertiary, int current, int limit) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.current = current;
		this.limit = limit;
		enabled = (int) ((long) -261457439 ^ -261457440) != 0;
	}

	/**
	 * Every field comes from load. When load skips secondary or current, they keep the Java
	 * defaults of null and 0.
	 */
	public SavedState(CompoundTag tags) {
		load(tags);
	}

	public ItemStack getSecondary() {
		return secondary;
	}

	public int getLimit() {
		return limit;
	}

	public ItemStack getTertiary() {
		return tertiary;
	}

	static {
		try {
			long key = seed ^ (0xee78c9dcc7057c50L ^ 0xee78de84d1c38aa3L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) 1310668 ^ 1310670);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 641572081 ^ 641572089)];
			// Builds the DES key bytes from key the same way decrypt builds them from its seed
			// argument.
			keyBytes[(int) ((long) 1594879453 ^ 1594879453)] = (byte) (int) (key >>> (int) ((long) 720258570 ^ 720258610));
			for (int position = (int) ((long) 1433114468 ^ 1433114469); position < (int) ((long) -1509672981 ^ -1509672989); position++) {
				keyBytes[position] = (byte) (int) (key << position * (int) ((long) 1737999541 ^ 1737999549) >>> (int) ((long) -1512985867 ^ -1512985907));
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 298029478 ^ 298029486)]));
			// Filled in order by encIndex, one decrypted chunk per slot.
			String[] encStrings = new String[(int) ((long) 2065208589 ^ 2065208577)];
			int encIndex = (int) ((long) -1690264095 ^ -1690264095);
			String data = "";
			int dataLength = "".length();
			// The length of the first chunk; after that, the length of each chunk is the char
			// stored just before it in data.
			int chunkLength = (int) ((long) 1207162799 ^ 1207162815);
			int offset = (int) ((long) -1344744461 ^ 1344744460);
			// the data holds length-prefixed encrypted chunks, each decrypted into one entry
			chunks: while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				int pass = (int) ((long) -786129879 ^ 786129878);
				do {
					// interned so equal entries share one String instance.
					String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					// pass decides what happens when offset reaches dataLength. Case 0 publishes
					// the arrays and leaves both loops. The default case loads a fresh data string
					// and offsets and reads on from its start.
					switch (pass) {
					case 0:
						encStrings[encIndex++] = decoded;
						// offset now points at the length char of the next chunk; reading it only
						// when offset < dataLength keeps charAt in range.
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							break;
						}
						encryptedStrings = encStrings;
						decryptedStrings = new String[(int) ((long) 655653581 ^ 655653569)];
						break chunks;
					default:
						encStrings[encIndex++] = decoded;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							continue chunks;
						}
						data = "";
						dataLength = "".length();
						chunkLength = (int) ((long) -909417939 ^ -909417923);
						offset = (int) ((long) 1021482118 ^ -1021482119);
						break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					pass = (int) ((long) 169479501 ^ 169479501);
				} while (true);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Adds amount to limit; a negative amount lowers it and int overflow wraps around.
	 */
	public void extend(int amount) {
		limit += amount;
	}

	public ItemStack getPrimary() {
		return primary;
	}

	/**
	 * True once current has reached limit; for example, current 3 with limit 3 gives true, and
	 * current 2 gives false.
	 */
	public boolean isComplete() {
		long key = seed ^ (0xf2b5f7ee109b2227L ^ 0xf2b5c089d4efad72L);
		try {
			return current >= limit;
		} catch (PayloadException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Reads primary and tertiary unconditionally. The other fields are read only when their keys
	 * are present and Flags.mode() returns 0. When it is non-zero, secondary and current are left
	 * untouched, and limit and enabled are set to fixed values.
	 */
	public void load(CompoundTag tags) {
		long key = seed ^ (0x6609f3a6ddc8c301L ^ 0x6609920b7609637eL);
		primary = ItemStack.load(tags.getCompound(decryptSite0((int) ((long) 763183000 ^ 763185601), 0xf0f077ea685c7c2L ^ 0x22f9122e402818f3L ^ key)));
		CompoundTag tertiaryTag = tags.getCompound(decryptSite1((int) ((long) 441992578 ^ 441979259), 0x5bc119168e3ee430L ^ 0x4fdb702b67b219abL ^ key));
		// Read between the two stack loads; every later branch tests this one value.
		int flowFlag = Flags.mode();
		tertiary = ItemStack.load(tertiaryTag);
		// The second argument of contains is a tag type id, so a key holding a tag of another type
		// counts as absent.
		boolean present = tags.contains(decryptSite2((int) ((long) -201589180 ^ -201599288), 0x5d382a252025c8c0L ^ 0x591a4b03c7c5c92fL ^ key), (int) ((long) 882865439 ^ 882865429));
		if (flowFlag == 0) {
			if (present) {
				secondary = ItemStack.load(tags.getCompound(decryptSite3((int) ((long) -177001601 ^ -177011725), 0x537a2ef33c9202d7L ^ 0x57584fd5db720338L ^ key)));
			}
			// present is reused for the current check; the secondary's result is no longer needed
			// once that stack is loaded.
			present = tags.contains(decryptSite4((int) ((long) -211247013 ^ -211241572), 0xf2646b3e3ad1b94L ^ 0x1eb3495d0a69a73aL ^ key), (int) ((long) -2068083110 ^ -2068083143));
		}
		if (flowFlag == 0) {
			if (present) {
				current = tags.getInt(decryptSite5((int) ((long) -756075163 ^ -756080478), 0xa2181f21e3fecf98L ^ 0xb38d10cf0a3a7336L ^ key));
			}
			present = tags.contains(decryptSite6((int) ((long) 534177385 ^ 534161482), 0xb7d59d0786868b06L ^ 0xa2acc4bdf6e46c49L ^ key), (int) ((long) -1219961938 ^ -1219961907));
		}
		if (present) {
			limit = tags.getInt(decryptSite7((int) ((long) 1549508345 ^ 1549521114), 0x95ae036aae34a0c7L ^ 0x80d75ad0de564788L ^ key));
			if (flowFlag != 0) {
				limit = (int) ((long) -1527321017 ^ -1527321024);
			}
		} else {
			// A tag without the limit key gets the same fixed limit as the non-zero flowFlag case.
			limit = (int) ((long) -1527321017 ^ -1527321024);
		}
		if (tags.contains(decryptSite8((int) ((long) -390925481 ^ -390934160), 0x6a207205852c1a0aL ^ 0x757d1f9e08e11142L ^ key), (int) ((long) 336392622 ^ 336392623))) {
			enabled = tags.getBoolean(decryptSite9((int) ((long) -1069576239 ^ -1069568522), 0x664aaa5c5834f3ceL ^ 0x7917c7c7d5f9f886L ^ key));
			if (flowFlag == 0) {
				// Only this path keeps the stored enabled value; every other path ends at the
				// fixed value below.
				return;
			}
		}
		enabled = (int) ((long) -1968452529 ^ -1968452530) != 0;
	}

	/**
	 * Writes each field under a key from its own decryptSite call. A tag written here reads back
	 * through load only if those calls give the same names as load's calls do.
	 */
	public CompoundTag toTag() {
		long key = seed ^ (0xdf9435381c43fac4L ^ 0xdf94150633e8c819L);
		CompoundTag tag = new CompoundTag();
		// primary and tertiary are always written, so neither may be null at this point.
		tag.put(decryptSite10((int) ((long) 1461815233 ^ 1461833848), 0x76081cd7e9f35959L ^ 0x7366bc0081a0352fL ^ key), primary.save(new CompoundTag()));
		tag.put(decryptSite11((int) ((long) -835406748 ^ -835414877), 0x7d8b0f1b5e1fb2eaL ^ 0x7ce8daf9348a9e4L ^ key), tertiary.save(new CompoundTag()));
		// Leaving the key out when secondary is null is what lets load's contains check skip it
		// later.
		if (secondary != null) {
			tag.put(decryptSite12((int) ((long) -778710200 ^ -778702878), 0x311f62e0327499b4L ^ 0x44e5c61605f39edcL ^ key), secondary.save(new CompoundTag()));
		}
		tag.putInt(decryptSite13((int) ((long) -502900876 ^ -502914370), 0x61ebfbc108ee4cabL ^ 0x47d0d4199aed02a9L ^ key), current);
		tag.putInt(decryptSite14((int) ((long) 1114337966 ^ 1114340004), 0x131ff427139119a9L ^ 0x7822ae09b1912a60L ^ key), limit);
		tag.putBoolean(decryptSite15((int) ((long) -899384688 ^ -899399695), 0xb7bf5bcf6fb2c18fL ^ 0xfc8d4a598e0dbf22L ^ key), enabled);
		return tag;
	}

	/**
	 * Supplies fixed starting values for current and limit.
	 */
	public SavedState(ItemStack primary, ItemStack secondary, ItemStack tertiary) {
		this(primary, secondary, tertiary, (int) ((long) 1794973903 ^ 1794973903), (int) ((long) -189971583 ^ -189971578));
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Decodes variable-length byte sequences of one, two or three bytes into one char each. The
	 * array is sized to the byte count because every char uses at least one byte, and the result
	 * is cut to the i chars actually written.
	 */
	private static String decodeBytes(final byte[] array) {
		int i = (int) ((long) -1060476120 ^ -1060476120);
		int length;
		final char[] chars = new char[length = array.length];
		int position = (int) ((long) 1770451963 ^ 1770451963);
		while (position < length) {
			int value;
			// Masking with a constant first turns the signed byte into a non-negative int before
			// comparing it with the range limits.
			if ((value = (int) ((long) -449580064 ^ -449580257) & array[position]) < (int) ((long) -1454696464 ^ -1454696656)) {
				chars[i++] = (char) value;
			} else if (value < (int) ((long) 381315117 ^ 381315277)) {
				char high = (char) ((char) (value & (int) ((long) 1609490259 ^ 1609490252)) << (int) ((long) -1663006266 ^ -1663006272));
				position++;
				char combined = (char) (high | (char) (array[position] & (int) ((long) 1544694087 ^ 1544694136)));
				chars[i++] = combined;
			} else if (position < length - (int) ((long) 964532269 ^ 964532271)) {
				char high = (char) ((char) (value & (int) ((long) 1658748671 ^ 1658748656)) << (int) ((long) -8704101 ^ -8704105));
				position++;
				char middle = (char) (high | (char) (array[position] & (int) ((long) 881051860 ^ 881051883)) << (int) ((long) 581804040 ^ 581804046));
				position++;
				char combined = (char) (middle | (char) (array[position] & (int) ((long) -1178552451 ^ -1178552510)));
				chars[i++] = combined;
			}
			position++;
		}
		return new String(chars, (int) ((long) -846923750 ^ -846923750), i);
	}

	/**
	 * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown undeclared.
	 * The RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
	 * the path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * A one-time, thread-safe memo for each numbered slot, holding either a resolved value or the
	 * LinkageError from resolving it. Slot 0 holds the bootstrapConstant handle, slot 2 the
	 * bootstrap handle, and slots 1 and 3 to 17 each hold one decryptSite's call site.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null means the first stored outcome wins. A thread that loses the
		 * race gets the winner's cell, so all callers of a slot see one result, including a stored
		 * failure.
		 */
		static CallSiteLinkage keep(final int nullValue, final Object values, final LinkageError error) {
			cells.compareAndSet(nullValue, null, new CallSiteLinkage(values, error));
			return cells.get(nullValue);
		}

		/**
		 * A stored error is thrown again on every call, so a slot that failed to link keeps
		 * failing in the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals the requested type in parameters[2]. Errors pass
		 * through unchanged; any other throwable becomes a BootstrapMethodError.
		 */
		static Object site(final MethodHandle bootstrap, final Object... parameters) {
			try {
				final Object site = bootstrap.invokeWithArguments(parameters);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) site).getTarget().type().equals(parameters[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(final MethodHandle bootstrap, final Object... parameters) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrap.invokeWithArguments(parameters));
			} catch (Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError. For example, a
		 * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is the
		 * exception itself. A cause that is already a LinkageError is returned as is.
		 */
		static LinkageError failure(final ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError) {
				return (LinkageError) failure.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) {
				error = new IllegalAccessError(failure.getMessage());
			}
			if (failure instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(failure.getMessage());
			}
			if (failure instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(failure.getMessage());
			}
			error.initCause(failure.getCause() == null ? failure : failure.getCause());
			return error;
		}

		/**
		 * Same undeclared rethrow as the outer rethrow, used by the decryptSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}
	}

	private static PayloadException passThrough(PayloadException failure) {
		return failure;
	}

	/**
	 * Links its call site in slot 1 on first use, then calls it with exactly (int,long)String so
	 * invokeExact matches. The target is replaced by a constant after the first call, so later
	 * calls return that first string whatever x and y they pass.
	 */
	private static String decryptSite0(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same scheme as decryptSite0 but in slot 3; the first caller's arguments fix the string this
	 * site returns from then on.
	 */
	private static String decryptSite1(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same scheme in slot 4; used by load for the secondary presence check.
	 */
	private static String decryptSite2(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite3(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 6; used by load to check for the counter key.
	 */
	private static String decryptSite4(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite5(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite6(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 9; used by load to read the limit.
	 */
	private static String decryptSite7(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite8(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite9(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 12; used by toTag for the primary key. It has its own site, separate from load's slot
	 * 1.
	 */
	private static String decryptSite10(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite11(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite12(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 15; used by toTag for the counter key.
	 */
	private static String decryptSite13(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite14(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Slot 17, the last index in the 18-cell array; used by toTag for the enabled key.
	 */
	private static String decryptSite15(final int x, final long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(stringHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Resolves slot 0 once. A reflective failure is turned into a LinkageError by failure and
	 * stored, so each later call throws the same error.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(SavedState.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Must match bootstrapConstant's parameter list; bootstrap depends on the trailing Object[]
	 * when it calls asCollector.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Resolves slot 2 once with callSiteType, which every decryptSite passes to
	 * CallSiteLinkage.site as its bootstrap.
	 */
	private static MethodHandle stringHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(SavedState.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The (Lookup, String, MethodType) to CallSite shape of bootstrap; CallSiteLinkage.site passes
	 * arguments in this order.
	 */
	private static MethodType callSiteType() {
		final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The signature of each decryptSite call site. CallSiteLinkage.site compares the linked
	 * target's type with it, and bootstrapConstant drops these two parameters in front of its
	 * constant.
	 */
	private static MethodType stringSiteType() {
		final Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}
}
