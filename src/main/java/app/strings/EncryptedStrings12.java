/*
 * An item type that also carries its own encrypted string table. When the class loads, a static
 * initializer builds a DES/CBC cipher from a key derived from `seed` and decrypts each
 * length-prefixed chunk of a packed string into `encryptedStrings`. Later, `decrypt` decrypts an
 * entry a second time, using a key the caller passes, and caches the text in `decryptCache`.
 * `hasValidStrings` gets its tag names through `checkedKey` and `listKey`. Each of these links a
 * call site once through `bootstrapHandle`, and that site runs `resolveString`, which then rebinds
 * the site to return the decrypted constant. `CallSiteLinker.cells` keeps each one-time lookup
 * result, success or LinkageError, for reuse.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class EncryptedStrings12 extends Item {
	/**
	 * When set, the checks spread through the class abort the current step by throwing a
	 * NullPointerException through `throw null`.
	 */
	public static boolean halted;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV, so `decrypt` reuses them
	 * instead of creating new ones on every miss.
	 */
	private static final java.util.Map threadCiphers;
	/**
	 * Indexed like `encryptedStrings`; a null slot means that entry has not been decrypted yet.
	 */
	private static final String[] decryptCache;
	/**
	 * Holds the first-stage plaintext of each chunk, which `decrypt` treats as ciphertext for its
	 * second stage.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Computed once at class load from constants and the class itself; the static initializer and
	 * `hasValidStrings` each mix it with further constants to get their keys.
	 */
	private static final long seed = Bootstrap3.create(0xe0ef5c51d6af45caL ^ 0x5ecfc5e5c0794791L,
			0x2fd8b4dfa93d3e82L ^ 0xdee78d7da80b9025L, MethodHandles.lookup().lookupClass())
			.scale(0xae6e59ac26bed848L ^ 0xae6e6f5108a33438L);

	// Unpacks the encrypted string table; each entry is decrypted again on first use.
	static {
		threadCiphers = new HashMap<>(287717691 ^ 287717686);
		javax.crypto.SecretKeyFactory secretKeyFactory;
		javax.crypto.spec.DESKeySpec keySpec;

		javax.crypto.Cipher cipher = null;
		int cipherMode = 0;
		javax.crypto.SecretKey secretKey;
		byte[] keyBytes;
		try {

			long keySeed = (seed) ^ (0x68a0941c721a65eeL ^ 0x68a0d8a079413a74L);
			cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");

			cipherMode = 1569994023 ^ 1569994021;

			secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance("DES");

			keyBytes = new byte[-1935456103 ^ -1935456111];
			// The first key byte comes from a plain right shift; the loop fills the rest by
			// shifting left first, so each position takes a different slice of `keySeed`.
			keyBytes[-1486904804 ^ -1486904804] = (byte) (keySeed >>> (1604413277 ^ 1604413285));

			for (int i = -626585827 ^ -626585828; i < (1000937122 ^ 1000937130); i++) {

				keyBytes[i] = (byte) (keySeed << (i * (794068242 ^ 794068250)) >>> (-12175819 ^ -12175859));
				if (halted)
					throw null;
			}
			// DESKeySpec reads the key from the start of the array and throws InvalidKeyException
			// if the array is too short.
			keySpec = new javax.crypto.spec.DESKeySpec(keyBytes);
			secretKey = secretKeyFactory.generateSecret(keySpec);

			cipher.init(cipherMode, secretKey,
					new javax.crypto.spec.IvParameterSpec(new byte[-581811924 ^ -581811932]));
			String ciphertext = "";
			encryptedStrings = new String[585667453 ^ 585667455];
			String decrypted;
			// Each chunk starts one past `n`, and its length `m` is read from the character that
			// follows the previous chunk, so the packed text alternates length characters and
			// chunk bodies; `k` counts stored entries.
			for (int k = 1727203974 ^ 1727203974,
					l = ciphertext.length(),
					m = -703993805 ^ -703993821,
					n = -1389612353 ^ 1389612352;;) {
				String chars;

				chars = ciphertext.substring(++n, n + m);
				if (halted)
					throw null;
				byte dataBytes[];

				// ISO-8859-1 turns each char below 256 back into one byte, recovering the raw
				// ciphertext.
				dataBytes = chars.getBytes("ISO-8859-1");
				decrypted = decodeUtf8(cipher.doFinal(dataBytes)).intern();
				if (halted)
					throw null;

				encryptedStrings[k++] = decrypted;

				// Stops once the next read position reaches the end of the packed text.
				if ((n += m) >= l)
					break;
				m = ciphertext.charAt(n);
				if (halted)
					throw null;
			}
			decryptCache = new String[1784803218 ^ 1784803216];
			if (halted)
				throw null;

		} catch (Throwable throwable) {
			// `rethrow` lets checked exceptions escape unchanged; any failure here surfaces as
			// ExceptionInInitializerError and the class cannot be used.
			throw rethrow(throwable);
		}
	}

	private static PayloadException passThrough(PayloadException exception) {
		return exception;
	}

	// Decrypts a table entry on first use with a per-thread DES cipher and caches the result.
	private static String decrypt(int value, long keyIndex) {
		try {
			int keyIndexInt;

			// Only the masked low bits of `keyIndex` affect the index; the full value still
			// becomes the key below.
			keyIndexInt = (int) (keyIndex & (0x6af4b5fb3f2e5e4L ^ 0x6af4b5fb3f29a1bL));
			// Mixing the caller's value with part of the key means the same value paired with a
			// different key selects a different entry.
			int index = value ^ keyIndexInt ^ (1294555936 ^ 1294543003);
			Object[] cachedCipherArray;
			long threadId;
			// Two threads missing the same slot at once can both decrypt it; they store the same
			// text, so the result is unchanged.
			if (decryptCache[index] == null) {

				threadId = Thread.currentThread().getId();

				// Each thread gets its own Cipher because init and doFinal change a cipher's state
				// and cannot be shared by concurrent calls.
				cachedCipherArray = (Object[]) threadCiphers.get(threadId);
				if (cachedCipherArray == null) {
					try {
						cachedCipherArray = new Object[2053755251 ^ 2053755248];
						cachedCipherArray[725282332 ^ 725282332] = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
						cachedCipherArray[1248518613 ^ 1248518612] = javax.crypto.SecretKeyFactory.getInstance("DES");
						cachedCipherArray[-26553682 ^ -26553684] = new javax.crypto.spec.IvParameterSpec(
								new byte[593434459 ^ 593434451]);
						threadCiphers.put(threadId, cachedCipherArray);
					} catch (Exception exception) {
						// Lookup failures become unchecked, and the outer catch rethrows them.
						throw new RuntimeException("", exception);
					}
					if (halted)
						throw null;
				}
				// Same byte-slicing key derivation as the static initializer, but taken from
				// `keyIndex`.
				byte[] keyBytes = new byte[-1460623321 ^ -1460623313];
				keyBytes[2062196248 ^ 2062196248] = (byte) (keyIndex >>> (148623311 ^ 148623351));
				for (int i = -1066793968 ^ -1066793967; i < (1642843523 ^ 1642843531); i++) {

					keyBytes[i] = (byte) (keyIndex << (i * (-1464506774 ^ -1464506782))
							>>> (620330449 ^ 620330473));
					if (halted)
						throw null;
				}
				javax.crypto.spec.DESKeySpec keySpec = new javax.crypto.spec.DESKeySpec(keyBytes);
				// Slot roles: cipher, key factory, IV, matching how the array was filled above.
				Object object = cachedCipherArray[109785535 ^ 109785534];
				Object object2 = cachedCipherArray[1733041742 ^ 1733041742];

				javax.crypto.SecretKey secretKey = ((javax.crypto.SecretKeyFactory) object)
						.generateSecret(keySpec);

				((javax.crypto.Cipher) object2).init(504513759 ^ 504513757, secretKey,
						(javax.crypto.spec.IvParameterSpec) cachedCipherArray[1512479462 ^ 1512479460]);
				String dataString;

				dataString = encryptedStrings[index];

				byte[] dataBytes;

				// The stored first-stage string is re-read as bytes to form the second-stage
				// input.
				dataBytes = dataString.getBytes("ISO-8859-1");
				decryptCache[index] = decodeUtf8(
						((javax.crypto.Cipher) cachedCipherArray[552744744 ^ 552744744]).doFinal(dataBytes));

			}

			return decryptCache[index];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Checks that the compound holds a list whose strings are all present and within the length limit.
	public static boolean hasValidStrings(CompoundTag tag) {
		long key = seed ^ (0x54a95f754de91ca9L ^ 0x54a915e741d97916L);
		// A non-zero state skips the null and has-key checks and makes the loop return on its
		// first entry.
		int state = Flags.state();
		try {
			if (state == 0 && tag == null) {
				if (halted)
					throw null;
				return false;
			}
			// Resolves the decrypted tag name through the linked call site; the key argument mixes
			// a constant with `key`.
			String name = checkedKey(-103294329 ^ -103313192, 0x2b30c1738b8f324cL ^ 0x591709f70f410cddL ^ key);
			int type = 1584437224 ^ 1584437217;
			if (state == 0) {
				if (!tag.hasKey(name, type)) {
					if (halted)
						throw null;
					return false;
				}
				// In the default state, the name and element type are replaced before reading, so
				// the list comes from a second decrypted key.
				name = listKey(2133643121 ^ 2133650320, 0xb140b686b328673aL ^ 0xf25dd5ffc7f8b714L ^ key);
				type = 1536372588 ^ 1536372580;
			}
			ListTag list = tag.getList(name, type);
			// An empty list passes the loop and yields true.
			for (int index = 1189642631 ^ 1189642631; index < list.size(); index++) {
				String entry = list.getString(index);
				if (state == 0 && entry == null) {
					if (halted)
						throw null;
					return false;
				}
				int length = entry.length();
				if (state != 0) {
					// In a non-zero state the result is whether the first entry's length is odd.
					return (length & 1) != 0;
				}
				// The default state rejects any entry longer than the fixed limit.
				if (length > (-804670131 ^ -804664654)) {
					if (halted)
						throw null;
					return false;
				}
			}
			return true;
		} catch (PayloadException exception) {
			throw passThrough(exception);
		}
	}

	public EncryptedStrings12() {
		setMode(356974215 ^ 356974214);
	}

	/**
	 * Reads a lead byte and, based on its range, uses it alone or combines it with one or two
	 * following bytes; `i` counts the chars written, so the string can be shorter than the byte
	 * array.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int i = 1340618611 ^ 1340618611;
		char[] s = new char[bytes.length];
		int length = bytes.length;
		for (int n = -419970881 ^ -419970881; n < length;) {
			// Masking makes the signed byte non-negative before the range tests.
			int n2 = bytes[n] & (-1417552182 ^ -1417552331);
			if (n2 < (-1846105886 ^ -1846106078)) {
				s[i++] = (char) n2;
				if (halted)
					throw null;
			} else if (n2 < (1411461391 ^ 1411461615)) {
				char high = (char) ((char) (n2 & (1071419675 ^ 1071419652)) << (2080204044 ^ 2080204042));
				++n;
				s[i++] = (char) (high | (char) (bytes[n] & (1621302346 ^ 1621302389)));
				if (halted)
					throw null;
			} else if (n < length - (1669005150 ^ 1669005148)) {
				char high = (char) ((char) (n2 & (728382015 ^ 728382000)) << (1217126194 ^ 1217126206));
				++n;
				char middle = (char) (high | (char) (bytes[n] & (1863896482 ^ 1863896477))
						<< (-1364996035 ^ -1364996037));
				++n;
				s[i++] = (char) (middle | (char) (bytes[n] & (1325870127 ^ 1325870096)));
			}
			++n;
			if (halted)
				throw null;
		}
		return new String(s, -1050596691 ^ -1050596691, i);
	}

	@Override
	public ItemStack onAdded(ItemStack item, World flags, Player player) {

		// Records a swing with the holder, then adds the stat that `Registry.blockRow` holds at
		// this item's id; the stack is returned unchanged.
		player.handleItemSwing(item);
		int id = Item.idOf(this);
		player.addStat(Registry.blockRow[id]);

		return item;
	}

	// Links a call site whose target resolves and then caches a decrypted string.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// Mutable, so `resolveString` can later replace the target with a constant.
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			// asCollector packs the call's own arguments into one Object[], matching the
			// resolver's last parameter.
			MethodHandle target = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[-1746344591 ^ -1746344590];
			leading[784364947 ^ 784364947] = lookup;
			leading[1333262553 ^ 1333262552] = callSite;
			leading[-287820114 ^ -287820116] = name;
			// The lookup, site and name are bound in front; explicitCastArguments adapts the
			// Object return to the site's declared type.
			callSite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(target, 175954865 ^ 175954865, leading), type));
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
		}
		if (halted)
			throw null;
		return callSite;
	}

	/**
	 * Memoizes the outcome of a one-time link step in a fixed cell, storing either the value or
	 * the LinkageError.
	 */
	private static final class CallSiteLinker {

		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(4);

		static CallSiteLinker keep(int cell, Object R, LinkageError l) {
			// compareAndSet keeps only the first result when threads race, and every caller gets
			// the winning entry back.
			cells.compareAndSet(cell, null, new CallSiteLinker(R, l));
			return cells.get(cell);
		}

		final Object R;

		final LinkageError l;

		CallSiteLinker(Object R, LinkageError l) {
			this.R = R;
			this.l = l;
		}

		/**
		 * A stored failure is thrown again on every call, so a failed link is not retried.
		 */
		Object get() {
			if (l != null)
				throw l;
			return R;
		}

		/**
		 * Invokes the bootstrap handle and accepts only a CallSite whose target type equals the
		 * requested type in args[2]; non-Error throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(java.lang.invoke.MethodHandle H, Object... args) {
			try {
				Object R = H.invokeWithArguments(args);
				if (!(R instanceof CallSite))
					throw new ClassCastException();
				if (!(((CallSite) R).getTarget().type().equals(args[2])))
					throw new WrongMethodTypeException();
				return R;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * The unchecked cast lets any throwable pass without wrapping or a throws clause.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}

		/**
		 * Requires a handle taking a Lookup first, then casts its result to the class in args[2]
		 * through an identity handle.
		 */
		static Object constant(MethodHandle H, Object... args) {
			try {
				if (H.type().parameterCount() < 2 || H.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();

				return MethodHandles.identity((Class) args[2]).invoke(H.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError, reusing a LinkageError that
		 * is already its cause.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {

			if (cause.getCause() instanceof LinkageError)
				return (LinkageError) cause.getCause();
			LinkageError l = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException)
				l = new IllegalAccessError(cause.getMessage());
			if (cause instanceof NoSuchMethodException)
				l = new NoSuchMethodError(cause.getMessage());
			if (cause instanceof NoSuchFieldException)
				l = new NoSuchFieldError(cause.getMessage());
			l.initCause(cause.getCause() == null ? cause : cause.getCause());
			return l;
		}
	}

	// Decrypts the string for a linked call site and fixes the site to that constant.
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name,
			Object[] args) {
		// The call's int and long arrive as the first two collected arguments.
		String result = decrypt(((Integer) args[-817332551 ^ -817332551]).intValue(),
				((Long) args[-636656976 ^ -636656975]).longValue());

		MethodHandle constant = MethodHandles.constant(String.class, result);
		Class[] dropped = new Class[-1419800616 ^ -1419800614];
		dropped[-918888933 ^ -918888933] = int.class;
		dropped[-1121977198 ^ -1121977197] = long.class;
		// The dropped int and long parameters are ignored, so later calls through this site return
		// the cached text without decrypting.
		callSite.setTarget(MethodHandles.dropArguments(constant, 1946085192 ^ 1946085192, dropped));
		return result;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Uses cell 0 for its own call site, linked on the first call.
	 */
	private static String checkedKey(int value, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(0,
						CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires exactly (int, long)String, the shape `keyType` gives the site.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle shared by both key sites.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(1,
						MethodHandles.lookup().findStatic(EncryptedStrings12.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType keyType() {
		Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Uses cell 2, a separate site from `checkedKey`, so each keeps its own constant.
	 */
	private static String listKey(int value, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(2,
						CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Cell 3 caches the handle that `bootstrap` binds into each site.
	 */
	private static MethodHandle resolverHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(3,
						MethodHandles.lookup().findStatic(EncryptedStrings12.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(3, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}
}
