/*
 * Decrypts a fixed set of DES-encrypted strings and serves them to call() through mutable call
 * sites that, once bound, return the plain text as a constant. The static initializer derives a
 * key from the key field and fills the encrypted table. decrypt turns an index and a per-call key
 * into plain text and caches the result. Each decryptSiteN method links its call site once through
 * LinkageCells; that site's first invocation runs bootstrapConstant, which decrypts and rebinds
 * the site. call() compares secrets against decrypted strings and returns one of the decrypted
 * messages.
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class StringDecryptTask implements Callable {
	/**
	 * Ciphertext per slot, indexed like cache, held as ISO-8859-1 text so getBytes recovers the
	 * raw bytes.
	 */
	static private final String[] encrypted;
	/**
	 * Plain text per slot, filled by decrypt; a null slot has not been decrypted yet.
	 */
	static private final String[] cache;
	/**
	 * Base value for every key derived in this class; the static block and call() each XOR it with
	 * their own masks.
	 */
	static private final long key = Bootstrap3.create(0x81ae183bfb1dde37L ^ 0xe3df672058d6550fL,
			0xc11fd763219be5edL ^ 0xd89be15b6aea0fa9L, MethodHandles.lookup().lookupClass()).scale(0x3a951191ad565465L ^ 0x3a95dfa04ce68df5L);
	/**
	 * Per-thread Cipher, SecretKeyFactory and zero IV, keyed by thread id so a thread reuses its
	 * own objects across decrypt calls.
	 */
	static private final Map threadParams = new HashMap((int) (-910306423L ^ -910306428L));

	static {
		try {
			long k = key ^ 0x9fa45e60185ee110L ^ 0x9fa409988eb24ab9L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The eight DES key bytes come from k most significant byte first: k << n >>> 56 moves
			// byte n/8 to the top, then down into the low eight bits. The IV is all zeros.
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (k >>> 56), (byte) (k << 8 >>> 56), (byte) (k << 16 >>> 56), (byte) (k << 24 >>> 56), (byte) (k << 32 >>> 56), (byte) (k << 40 >>> 56), (byte) (k << 48 >>> 56), (byte) (k << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
			String[] strings = new String[6];
			int index = 0;
			// two packed tables; after each chunk the next char holds the following chunk's length
			String data = "";
			int length = "".length();
			// The first table is read starting with a 64-byte chunk; the second table starts with
			// 16.
			int size = 64;
			// offset starts at -1 because substring pre-increments it, which also steps over the
			// length char that precedes each later chunk.
			int offset = -1;
			boolean second = false;
			while (true) {
				// Trace: with offset -1 and size 64 the chunk is chars 0 to 63; offset then
				// becomes 64, charAt(64) supplies the next size, and the next chunk starts at 65.
				String part = data.substring(++offset, offset + size);
				// intern makes equal decrypted strings share one instance.
				String s = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				strings[index++] = s;
				if ((offset += size) < length) {
					size = data.charAt(offset);
					continue;
				}
				// Ends after the second table; after the first, the state below is reset to walk
				// the second table from its start.
				if (second)
					break;
				data = "";
				length = "".length();
				size = 16;
				offset = -1;
				second = true;
			}
			encrypted = strings;
			cache = new String[6];
		} catch (Throwable t)
		{
			// rethrow lets any Throwable, checked or not, leave the initializer unwrapped.
			throw rethrow(t);
		}
	}

	final ProxyServer owner;

	StringDecryptTask(ProxyServer owner) {
		this.owner = owner;
	}

	/**
	 * The site's initial target collects the call's arguments into an Object[] and passes them to
	 * bootstrapConstant behind lookup, site and name; explicitCastArguments adapts the Object
	 * return to the site's declared type.
	 */
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle target = StringDecryptTask.bootstrapConstantHandle();
			target = target.asCollector(Object[].class, type.parameterCount());
			target = MethodHandles.insertArguments(target, 0, new Object[] {lookup, site, name});
			target = MethodHandles.explicitCastArguments(target, type);
			site.setTarget(target);
		} catch (Exception e) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), e);
		}
		return site;
	}

	/**
	 * T is inferred at each caller, so the unchecked cast lets a checked Throwable escape with no
	 * throws clause; callers write throw rethrow(t) so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * One byte below 0xC0 becomes one char, 0xC0 to 0xDF starts a two-byte form (5+6 bits), higher
	 * starts a three-byte form (4+6+6 bits). Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A
	 * three-byte lead within the last two bytes is skipped.
	 */
	private static String decodeBytes(byte[] bytes) {
		int j = 0, len = bytes.length;
		char[] c = new char[len];
		for (int i = 0, b; i < len; ++i) {
			b = (bytes[i] & 0xff);
			if (b < 0xc0) {
				c[j++] = (char) b;
			} else if (b < 224) {
				c[j++] = (char) (((b & 0x1f) << 6) | (bytes[++i] & 0x3f));
			} else if (i < len - 2) {
				c[j++] = (char) (((b & 0xf) << 12) | ((bytes[++i] & 0x3f) << 6) | (bytes[++i] & 0x3f));
			}
		}
		// j can be below len because multi-byte forms consume several input bytes per char.
		return new String(c, 0, j);
	}

	private static PayloadException passThrough(PayloadException t) { return t; }

	private static String decrypt(int offset, long k) {
		try {
			// The slot depends on both offset and the masked low bits of k, so the same offset
			// with a different k selects a different slot.
			int index = offset ^ (int) (k & (0x3fecbe8899021b15L ^ 0x3fecbe88990264eaL)) ^ (349275438 ^ 349306265);
			if (cache[index] == null) {
				Object[] d;
				try {
					Long id = Thread.currentThread().getId();
					d = (Object[]) threadParams.get(id);
					if (d == null) {
						// Cipher objects hold state between init and doFinal, so each thread gets
						// its own set.
						d = new Object[] { Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8]) };
						threadParams.put(id, d);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (k >>> 56);
				for (int i = 1; i < 8; i++) {
					// Same most-significant-first order as the static initializer: byte i is k
					// shifted left by 8*i, then right by 56.
					keyBytes[i] = (byte) (k << i * 8 >>> 56);
				}

				Cipher cipher = (Cipher) d[0];
				SecretKey key = ((SecretKeyFactory) d[1]).generateSecret(new DESKeySpec(keyBytes));
				IvParameterSpec spec = (IvParameterSpec) d[2];
				// Re-initialized on every miss because each string has its own key.
				cipher.init(Cipher.DECRYPT_MODE, key, spec);
				byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
				String s = decodeBytes(cipher.doFinal(bytes));
				cache[index] = s;

			}
			return cache[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}


	/**
	 * Runs on a site's first invocation, with args[0] and args[1] being the int and long call
	 * arguments. The site is rebound to a constant handle that drops both arguments, so later
	 * calls return s without decrypting; this first call returns s itself.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String s = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle m = MethodHandles.constant(String.class, s);
		m = MethodHandles.dropArguments(m, 0, new Class[] { int.class, long.class });
		site.setTarget(m);
		return s;
	}

	@Override
	public String call() {
		// Each decryptSite call XORs its own constant with k, so the long reaching decrypt depends
		// on key.
		final long k = key ^ 0xf5e7ed80a1b5bde4L ^ 0xf5e7b02d4c9e74b2L;
		int x = Flags.get();
		String dev = SecretStrings.getSecret();

		boolean matches = dev.equals(decryptSite0(-1555099071 ^ -1555092072, 0x9d52b87279beaf62L ^ 0xcb554b188dc46157L ^ k));
		// With the flag at zero, a mismatch returns a message plus the secret early; otherwise the
		// owner's value must match another string.
		if (x == 0) {
			if (!matches)
				return (decryptSite1(-949784978 ^ -949791581, 0x88822a5ecd722eddL ^ 0xe50bca32882d65fbL ^ k) + dev + "");
			dev = owner.getValue();
			matches = dev.equals(decryptSite2(-1620702995 ^ -1620701090, 0xb8f71f58811e1a7eL ^ 0xb244ce0b12a57324L ^ k));
		}
		if (!matches)
			return (decryptSite3(483499191 ^ 483513120, 0x14b5228bf06668c2L ^ 0xbd8997ee58456bdL ^ k)
					+ dev + "");
		// getSigners returns null for a class without signers, which selects the first of the two
		// messages.
		return GameClient.class.getSigners() == null ? (decryptSite4(1619119373 ^ 1619104826, 0x9117d52f196a5848L ^ 0xe73d12820e4ef095L ^ k))
				: decryptSite5(1490784978 ^ 1490780934, 0xa1989e31b3703c96L ^ 0xd85989d80f42dcafL ^ k);
	}

	/**
	 * Resolves and memoizes in slot 0 the handle for the four-argument bootstrapConstant
	 * signature; a lookup failure is stored as a LinkageError, so later calls rethrow the same
	 * error.
	 */
	private static MethodHandle bootstrapConstantHandle() {
		LinkageCells c = LinkageCells.cells.get(0);
		if (c == null) {
			try {
				c = LinkageCells.keep(0, MethodHandles.lookup().findStatic(StringDecryptTask.class, "", StringDecryptTask.bootstrapConstantType()), null);
			} catch (ReflectiveOperationException r) {
				c = LinkageCells.keep(0, null, LinkageCells.failure(r));
			} catch (LinkageError e) {
				c = LinkageCells.keep(0, null, e);
			}
		}
		return (MethodHandle) c.get();
	}

	private static MethodType bootstrapConstantType() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	/**
	 * Each decryptSiteN owns one slot (1 and 3 to 7): the first call links a site through
	 * bootstrapCallSite, later calls reuse it; invokeExact needs the exact (int,long)String type
	 * the site carries.
	 */
	private static String decryptSite0(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(1);
		if (c == null) {
			try {
				c = LinkageCells.keep(1, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	/**
	 * Same memoizing pattern as bootstrapConstantHandle, in slot 2, for the three-argument
	 * call-site bootstrap.
	 */
	private static MethodHandle bootstrapCallSiteHandle() {
		LinkageCells c = LinkageCells.cells.get(2);
		if (c == null) {
			try {
				c = LinkageCells.keep(2, MethodHandles.lookup().findStatic(StringDecryptTask.class, "", StringDecryptTask.bootstrapCallSiteType()), null);
			} catch (ReflectiveOperationException r) {
				c = LinkageCells.keep(2, null, LinkageCells.failure(r));
			} catch (LinkageError e) {
				c = LinkageCells.keep(2, null, e);
			}
		}
		return (MethodHandle) c.get();
	}

	private static MethodType bootstrapCallSiteType() {
		return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	private static MethodType decryptType() {
		return MethodType.methodType(String.class, new Class[] { int.class, long.class });
	}

	private static String decryptSite1(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(3);
		if (c == null) {
			try {
				c = LinkageCells.keep(3, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	private static String decryptSite2(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(4);
		if (c == null) {
			try {
				c = LinkageCells.keep(4, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	private static String decryptSite3(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(5);
		if (c == null) {
			try {
				c = LinkageCells.keep(5, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(5, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	private static String decryptSite4(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(6);
		if (c == null) {
			try {
				c = LinkageCells.keep(6, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	private static String decryptSite5(int arg0, long arg1) {
		LinkageCells c = LinkageCells.cells.get(7);
		if (c == null) {
			try {
				c = LinkageCells.keep(7, LinkageCells.site(StringDecryptTask.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", StringDecryptTask.decryptType()), null);
			} catch (LinkageError e) {
				c = LinkageCells.keep(7, null, e);
			}
		}
		try {
			return (String) ((CallSite) c.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable t) {
			throw LinkageCells.pass(t);
		}
	}

	/**
	 * Write-once cells holding either a linked value or the LinkageError from linking it, in slots
	 * 0 to 7.
	 */
	private static final class LinkageCells {
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<LinkageCells> cells;
		static {
			cells = new AtomicReferenceArray<>(8);
		}

		LinkageCells(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCells keep(int index, Object value, LinkageError error) {
			// compareAndSet keeps the first cell stored, so racing threads all get the same value
			// or error; the slot is re-read rather than returning the new cell.
			cells.compareAndSet(index, null, new LinkageCells(value, error));
			return cells.get(index);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Calls the bootstrap with lookup, name and type, and accepts only a CallSite whose target
		 * type equals args[2]; Errors pass through, other throwables become BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters, the first a Lookup; the result goes
		 * through identity for the class in args[2], which casts it to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap
						.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective failure to the matching LinkageError subclass, defaulting to
		 * IncompatibleClassChangeError; a LinkageError cause is returned as it is.
		 */
		static LinkageError failure(ReflectiveOperationException r) {
			if (r.getCause() instanceof LinkageError)
				return (LinkageError) r.getCause();
			LinkageError e = new IncompatibleClassChangeError(r.getMessage());
			if (r instanceof IllegalAccessException)
				e = new IllegalAccessError(r.getMessage());
			if (r instanceof NoSuchMethodException)
				e = new NoSuchMethodError(r.getMessage());
			if (r instanceof NoSuchFieldException)
				e = new NoSuchFieldError(r.getMessage());
			// The cause is the reflective exception itself unless it carries its own cause.
			e.initCause((r.getCause() == null) ? r
					: r.getCause());
			return e;
		}

		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}
}
