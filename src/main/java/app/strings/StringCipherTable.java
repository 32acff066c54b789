/*
 * Supplies an item's raw name from an encrypted string table instead of plain literals. Class
 * loading decrypts a packed string into an array of ciphertexts, each still encrypted. getRawName
 * goes through one of two cached call sites; the first call links a MutableCallSite whose target
 * decrypts the requested entry with a key made from the caller's key and the class seed. After
 * that decryption the site is rebound to a constant, so each string is decrypted at most once per
 * site. LinkageCell keeps every lazily built handle or call site, or the error from building it,
 * in one shared slot array.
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

public class StringCipherTable extends Item {
	private static final Map sessionCache;
	private static final String[] resultCache;
	private static final String[] decodedStrings;
	private static final long seed = Bootstrap3.create(0x7c6ca8bf47dfdeecL ^ 0x67a166ee0ad94310L, 0x3a7b5d47828082c5L ^ 0x2808c5118f24aa0L, MethodHandles.lookup().lookupClass()).scale(0x5ca33c055d312274L ^ 0x5ca3fd1db0e30f6dL);

	// Decrypts the first layer of the string table with a DES key derived from the class seed.
	static {
		try {
			sessionCache = new HashMap(766110047 ^ 766110034);
			long key = seed ^ (0x868a8d47979b3389L ^ 0x868a9414f7c9a9e2L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 247433712 ^ 247433714;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[802914517 ^ 802914525];
			// The first key byte comes from the top bits of the derived key.
			keyBytes[-1555735250 ^ -1555735250] = (byte) (key >>> (182636468 ^ 182636428));

			for (int i = 172071882 ^ 172071883; i < (576468207 ^ 576468199); ++i) {
				// Each later byte shifts the key left by a growing multiple and keeps only the top
				// bits, taking the next slice of the long.
				keyBytes[i] = (byte) (key << i * (-1803859327 ^ -1803859319) >>> (-1278646671 ^ -1278646711));
			}

			// The IV is a fresh all-zero array, so both decryption layers depend only on the key.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1767018619 ^ -1767018611]));
			String[] strings = new String[-1635442990 ^ -1635442992];
			int count = -1406295718 ^ -1406295718;
			String encoded = "";
			int length = "".length();
			int chunk = -937184428 ^ -937184436;
			// Starts one below the first chunk so the increment at the top of the loop lands on
			// its first character.
			int offset = 1783320966 ^ -1783320967;

			// Each chunk is followed by a character holding the length of the next one.
			while (true) {
				offset++;
				String part = encoded.substring(offset, offset + chunk);
				// Interning makes equal decrypted entries share one String instance.
				strings[count++] = StringCipherTable.decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				// The offset moves past the chunk just read; reaching the end of the packed string
				// ends the loop.
				if ((offset += chunk) >= length) {
					break;
				}
				// The character right after a chunk is read as a number giving the next chunk's
				// length.
				chunk = encoded.charAt(offset);
			}

			decodedStrings = strings;
			// Filled lazily by decryptString, one slot per table index.
			resultCache = new String[892254939 ^ 892254937];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Uses cell slot 1: the first caller builds the call site through the bootstrap handle, and
	 * racing callers all receive whichever cell was stored first.
	 */
	private static String lookupStringFirst(int id, long key) {
		LinkageCell linked = LinkageCell.cells.get(1);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
			} catch (LinkageError error) {
				// A linkage failure is stored too, so later calls rethrow the same error instead
				// of retrying.
				linked = LinkageCell.keep(1, null, error);
			}
		}

		try {
			// invokeExact needs the (int, long) String shape, which matches the site type that
			// LinkageCell.site checks.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	public StringCipherTable() {
		this.setEnabled((-712844623 ^ -712844624) != 0);
		this.setLevel(0x3f3f68ff ^ 0x3f3f68ff);
		this.setOwner(Category4.FOURTH);
	}

	// Replaces the call site with a constant once its string has been decrypted.
	private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		// The call-site arguments arrive packed in args as the boxed id and key, in that order.
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[1233723750 ^ 1233723748];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// The constant ignores the id and key it is passed, so later calls through this site skip
		// decryption entirely.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	@Override
	public void addItems(Item item, Category4 tab, List list) {
		list.add(new ItemStack(item, 1, 0));
		list.add(new ItemStack(item, 1, 1));
	}

	@Override
	public String getRawName(ItemStack stack) {
		long key = seed ^ (0x941ba6d0b20f45ecL ^ 0x941bb0319fe059b2L);
		// The damage value picks which of two call sites and id/key pairs is used; each passed key
		// is mixed with a seed-derived value, so a changed seed changes the resulting index and
		// DES key.
		return stack.getDamage() == (-632135367 ^ -632135368) ? lookupStringFirst(-343821512 ^ -343820784, 0x362724eac3059454L ^ 0x2afcb5860d576917L ^ key) : lookupStringSecond(2059240684 ^ 2059270215, 0xd387c0ab8042469dL ^ 0x9335275d5d9fc25cL ^ key);
	}

	/**
	 * Builds a MutableCallSite whose first target collects the call arguments into an Object array
	 * and prepends lookup, site and name, so the linker can later rebind this same site.
	 */
	private static CallSite constantBootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = linkerHandle().asCollector(Object[].class, type.parameterCount());
			Object[] prefix = new Object[-7482250 ^ -7482251];
			prefix[0] = lookup;
			prefix[1] = site;
			prefix[2] = name;
			// explicitCastArguments adapts the collector's Object-based signature back to the
			// requested site type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
		} catch (Exception e) {
			throw new RuntimeException(String.valueOf("") + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	// Decrypts the second layer of a string, caching ciphers per thread and results per index.
	private static String decryptString(int id, long key) {
		try {
			// The table index comes from the id mixed with the low bits of the key, so the same id
			// with a different key maps to a different slot.
			int index = id ^ (int) (key & (0x871203a4af2d4669L ^ 0x871203a4af2d3996L)) ^ (-386875285 ^ -386864087);
			if (resultCache[index] == null) {
				Object[] session;
				try {
					// Cipher objects are kept per thread id, so a thread reuses its own Cipher,
					// key factory and IV on later calls.
					Long thread = Thread.currentThread().getId();
					session = (Object[]) sessionCache.get(thread);
					if (session == null) {
						session = new Object[-68392549 ^ -68392552];
						session[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						session[1] = SecretKeyFactory.getInstance("DES");
						session[2] = new IvParameterSpec(new byte[1633968781 ^ 1633968773]);
						sessionCache.put(thread, session);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				// Same byte layout as the class-load key, but built from the per-call key.
				byte[] keyBytes = new byte[738178144 ^ 738178152];
				keyBytes[0] = (byte) (key >>> (1904156139 ^ 1904156115));
				for (int i = 695887659 ^ 695887658; i < (38705395 ^ 38705403); ++i) {
					keyBytes[i] = (byte) (key << i * (-254956120 ^ -254956128) >>> (-55937331 ^ -55937291));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secret = ((SecretKeyFactory) session[1]).generateSecret(spec);
				((Cipher) session[0]).init(-1233593787 ^ -1233593785, secret, (IvParameterSpec) session[2]);
				byte[] bytes = decodedStrings[index].getBytes("ISO-8859-1");
				// Only the decrypted text is cached; decodedStrings keeps the ciphertext.
				resultCache[index] = StringCipherTable.decodeBytes(((Cipher) session[0]).doFinal(bytes));
			}
			return resultCache[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static MethodType stringLookupType() {
		return MethodType.methodType(String.class, int.class, long.class);
	}

	// Decodes modified UTF-8 bytes into a string.
	private static String decodeBytes(byte[] bytes) {
		char[] chars = new char[bytes.length];
		int count = 44604480 ^ 44604480;
		int index = -1105114438 ^ -1105114438;
		int length = bytes.length;

		while (index < length) {
			int value;
			// Masking the byte to an int stops sign extension; the first branch takes a
			// single-byte character.
			if ((value = (-198536047 ^ -198536082) & bytes[index]) < (-581223215 ^ -581223407)) {
				chars[count++] = (char) value;
			} else if (value < (2125635269 ^ 2125635109)) {
				// The second branch combines the lead byte's payload bits with one following byte.
				chars[count++] = (char) (((char) (value & (-450522697 ^ -450522712))) << (-1385162650 ^ -1385162656) | (char) (bytes[++index] & (-270146290 ^ -270146255)));
			} else if (index < length - (2098484209 ^ 2098484211)) {
				chars[count++] = (char) (((char) (value & (176181651 ^ 176181660))) << (617087003 ^ 617086999) | ((char) (bytes[++index] & (640355817 ^ 640355798)) << (19194710 ^ 19194704) | (char) (bytes[++index] & (1003307750 ^ 1003307737))));
			}

			++index;
		}

		// Only the filled prefix is used, since multi-byte sequences make count smaller than the
		// byte length.
		return new String(chars, 1903514004 ^ 1903514004, count);
	}

	/**
	 * The generic throws clause lets a checked Throwable leave unwrapped; the RuntimeException
	 * return type lets callers write throw rethrow(...) to satisfy the compiler.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle linkerHandle() {
		LinkageCell linked = LinkageCell.cells.get(0);
		if (linked == null) {
			try {
				// Cell slot 0 holds the linker handle that constantBootstrap wraps.
				linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(StringCipherTable.class, "", linkerType()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCell.keep(0, null, error);
			}
		}
		// get() throws the stored error if building the handle failed.
		return (MethodHandle) linked.get();
	}

	private static MethodType linkerType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodHandle bootstrapHandle() {
		LinkageCell linked = LinkageCell.cells.get(2);
		if (linked == null) {
			try {
				// Cell slot 2 holds the bootstrap handle used to create both string call sites.
				linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(StringCipherTable.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCell.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static String lookupStringSecond(int id, long key) {
		// Same linking as lookupStringFirst but in cell slot 3, so each lookup method has its own
		// site and its own cached constant.
		LinkageCell linked = LinkageCell.cells.get(3);
		if (linked == null) {
			try {
				linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
			} catch (LinkageError error) {
				linked = LinkageCell.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}
	}

	// Holds a lazily linked value, or the error raised while linking it.
	private static final class LinkageCell {
		/**
		 * Four slots, each written at most once through keep.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}

		static LinkageCell keep(int cell, Object value, LinkageError error) {
			// compareAndSet only fills an empty slot, so the first stored value or error wins and
			// later ones are discarded.
			cells.compareAndSet(cell, null, new LinkageCell(value, error));
			return cells.get(cell);
		}

		/**
		 * Converts reflective failures into the matching LinkageError, preferring an existing
		 * LinkageError cause and defaulting to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			} else {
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

				// The underlying cause is attached when present, otherwise the reflective
				// exception itself.
				error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return error;
			}
		}

		/**
		 * Runs a bootstrap with (lookup, name, type) arguments and checks the result is a CallSite
		 * whose target type equals that type.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return made;
				}
			} catch (Error error) {
				// Errors pass through as they are; any other Throwable is wrapped in
				// BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Runs a bootstrap that must take a Lookup first and at least two parameters, and casts
		 * its result to the class given at argument index 2.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		private LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
	}
}
