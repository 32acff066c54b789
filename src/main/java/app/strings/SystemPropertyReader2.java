/*
 * Builds a string from two JVM system properties joined by a third string, and hands it out
 * through Callable. The property names and the joining string come from an encrypted table, not
 * from literals. The static initializer decrypts the packed table into `encoded`. Each lookup in
 * call() then goes through a call site cached in CallSiteLinkage.cells. The call site's first
 * target decrypts one entry through decryptString and stores it in `resolved`. It then swaps
 * itself for a constant handle, so later calls skip the decryption.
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

class SystemPropertyReader2 implements Callable {

	/**
	 * Entries after the first decryption stage; decryptString decrypts each one a second time
	 * before use.
	 */
	private static final String[] encoded;
	/**
	 * Filled lazily by decryptString, one slot at a time; a null slot means that entry has not
	 * been decrypted yet.
	 */
	private static final String[] resolved;

	final ErrorReport owner;

	/**
	 * Class-wide seed that every per-use key is XORed against, so one wrong seed breaks every
	 * decrypted string.
	 */
	private static final long key = Bootstrap3.of(0x333163991cf5ee13L ^ 0xc58c39fdb7875ccbL, 0x743b7c73fcef357eL ^ 0x28e0aa396d688cdeL, MethodHandles.lookup().lookupClass()).derive(0xe51f0d3ea17b1d6L ^ 0xe512dd52f6af726L);

	/**
	 * Per-thread cipher objects keyed by thread id, so a thread reuses its own Cipher, key factory
	 * and IV instead of creating new ones on each lookup.
	 */
	private static final Map cache = new HashMap((int) -1873794939 ^ -1873794936);

	// Decrypts the packed string table into length-prefixed entries
	static {
		try {
			// Key for the table is the class seed XORed with a fixed constant, not the seed
			// itself.
			long k = key ^ (0xc8db77f83f81dddaL ^ 0xc8db093861c58bffL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) -1348600143 ^ -1348600141;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The DES key bytes are cut from the 64-bit long by shifts; DESKeySpec reads the first
			// eight bytes of this array.
			byte[] keyBytes = new byte[(int) -319214488 ^ -319214496];
			keyBytes[(int) -1655883082 ^ -1655883082] = (byte) (k >>> ((int) -1758248764 ^ -1758248708));
			for (int i = (int) 378615191 ^ 378615190; i < ((int) -1031035577 ^ -1031035569); i++ ) {
				keyBytes[i] = (byte) (k << i * ((int) 1452071493 ^ 1452071501) >>> ((int) 813602958 ^ 813602998));
			}
			// The IV is fixed, so equal plaintext chunks encrypt to equal ciphertext; decryption
			// relies on the same IV.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) 1501618519 ^ 1501618527]));
			String[] strings = new String[(int) 1495898403 ^ 1495898400];
			int count = (int) 1846242805 ^ 1846242805;
			String packed = "";
			int length = "".length();
			int chunkLength = (int) -1860809334 ^ -1860809318;
			int offset = (int) -52239241 ^ 52239240;
			// The packed string holds chunks back to back, each after the char that gives its
			// length; after each chunk, the char at the new offset becomes the next chunk's
			// length.
			while (true) {
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk turns
				// back into the raw ciphertext bytes unchanged.
				strings[count++] = unpackBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunkLength) >= length) {
					break;
				}
				chunkLength = packed.charAt(offset);
			}
			encoded = strings;
			resolved = new String[(int) -1252378368 ^ -1252378365];
		} catch (Throwable exception) {
			// rethrow passes on the original throwable unwrapped; during class initialization the
			// JVM still wraps any non-Error in ExceptionInInitializerError.
			throw rethrow(exception);
		}
	}

	SystemPropertyReader2(final ErrorReport outer) {
		owner = outer;
	}

	// Decodes modified UTF-8 bytes into a string
	private static String unpackBytes(byte[] bytes) {
		int p = (int) 1143891846 ^ 1143891846;
		// Each char uses at least one byte, so bytes.length is an upper bound on the char count.
		char[] str = new char[bytes.length];
		for (int i = (int) -1551666520 ^ -1551666520; i < bytes.length; i++) {
			// Masking turns the signed byte into its unsigned value before the range tests below.
			int b1 = bytes[i] & ((int) -557233318 ^ -557233243);
			if (b1 < ((int) 1641949328 ^ 1641949264)) {
				str[p ++ ] = (char) b1;
			} else if (b1 < ((int) 1392311551 ^ 1392311327)) {
				int b2 = bytes[++i] & ((int) 1807857781 ^ 1807857738);
				str[p ++ ] = (char) (((b1 & ((int) 603375847 ^ 603375864)) << ((int) 577405161 ^ 577405167)) | b2);
			} else if (i < bytes.length - ((int) -1330771150 ^ -1330771152)) {
				int b2 = bytes[++i] & ((int) -801363704 ^ -801363657);
				int b3 = bytes[++i] & ((int) -1695008338 ^ -1695008367);
				str[p ++ ] = (char) (((b1 & ((int) -857170653 ^ -857170644)) << ((int) -1134906495 ^ -1134906483)) | (b2 << ((int) -1567455196 ^ -1567455198))
						| b3);
			}
		}
		// Only the first p chars are used; the rest of the array is unused slack.
		String unpackedString = new String(str, (int) 2025413637 ^ 2025413637, p);
		return unpackedString;
	}

	// Decrypts the table entry selected by index and key, caching the result
	private static String decryptString(int index, long key) {
		try {
			// Mixes the caller's index with the low bits of its key and a constant, so a slot is
			// reached only by the matching pair passed from call().
			int decryptedIndex = index ^ (int) (key &(0xb8200237f7200b25L ^ 0xb8200237f72074daL)) ^ (int) 482284124 ^ 482280718;
			if (resolved[decryptedIndex] == null) {
				Object[] cr;
				try {
					// Cipher instances hold state between init and doFinal, so each thread takes
					// its own set from the cache by thread id.
					final Long t = Thread.currentThread().getId();
					cr = (Object[]) cache.get(t);
					if (cr == null) {
						// Slot layout: cipher, key factory, IV; the code below reads the slots by
						// these positions.
						cr = new Object[(int) 511827081 ^ 511827082];
						cr[(int) -892900985 ^ -892900985] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cr[(int) -525023778 ^ -525023777] = SecretKeyFactory.getInstance("DES");
						cr[(int) -499565615 ^ -499565613] = new IvParameterSpec(new byte[(int) -1301232313 ^ -1301232305]);
						cache.put(t, cr);
					}
				} catch (Exception e) {
					// Failures while setting up the cipher objects are wrapped unchecked; the
					// outer catch then passes them on.
					throw new RuntimeException("", e);
				}
				// Same byte packing as the static initializer, but from the key argument, so each
				// entry can use a different DES key.
				byte[] keyBytes = new byte[(int) -703578713 ^ -703578705];
				keyBytes[(int) -3316957 ^ -3316957] = (byte) (key >>> ((int) -1747590064 ^ -1747590040));
				for (int i = (int) 1340210768 ^ 1340210769; i < ((int) 2106463301 ^ 2106463309); i++ ) {
					keyBytes[i] = (byte) (key << i * ((int) 1996173483 ^ 1996173475) >>> ((int) -479738583 ^ -479738607));
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key_ = ((SecretKeyFactory) cr[(int) 243172616 ^ 243172617]).generateSecret(keySpec);
				((Cipher) cr[(int) -811450792 ^ -811450792]).init((int) -75137708 ^ -75137706, key_, (IvParameterSpec) cr[(int) -1932260449 ^ -1932260451]);
				byte[] source = encoded[decryptedIndex].getBytes("ISO-8859-1");
				resolved[decryptedIndex] = unpackBytes(((Cipher) cr[(int) -646687806 ^ -646687806]).doFinal(source));
			}
			return resolved[decryptedIndex];
		} catch (Throwable exception) {
			throw rethrow(exception);
		}
	}

	private static CallSite bootstrap(final MethodHandles.Lookup caller, final String bmName, final MethodType bmType) {
		// The returned site starts with a handle that decrypts on first use; bootstrapConstant
		// later replaces that target.
		MutableCallSite callSite = new MutableCallSite(bmType);
		try {
			MethodHandle mh = bootstrapHandle();
			// Gathers the call's own arguments (index and key) into the Object[] that the
			// looked-up handle takes last.
			mh = mh.asCollector(Object[].class, bmType.parameterCount());
			mh = MethodHandles.insertArguments(mh, (int) -2058344399 ^ -2058344399,
					new Object[] { caller, callSite, bmName});
			// Casts the handle to the site's type so invokeExact with (int, long) matches.
			mh = MethodHandles.explicitCastArguments(mh, bmType);
			callSite.setTarget(mh);
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + bmName + " : " + bmType.toString(), e);
		}
		return callSite;
	}

	private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite callSite, final String type, Object[] info) {
		// info holds the call's arguments in order: the Integer index, then the Long key.
		final Integer decryptIndex = (Integer) info[(int) -1455915361 ^ -1455915361];
		final Long decryptKey = (Long) info[(int) 1275811738 ^ 1275811739];
		final String decrypted = decryptString(decryptIndex.intValue(), decryptKey.longValue());
		MethodHandle mh = MethodHandles.constant(String.class, decrypted);
		// Dropping the int and long parameters keeps the site's type, so later calls return the
		// cached string without decrypting again.
		callSite.setTarget(MethodHandles.dropArguments(mh, (int) 1412990409 ^ 1412990409, new Class[] { int.class, long.class}));
		return decrypted;
	}

	@Override
	public String call() {
		// Each lookup below gets an index and a key, and each key is XORed with this k; all three
		// depend on the class seed.
		long k = key ^ (0xd22b57aa2922b924L ^ 0xd22b1f62b5605145L);
		return System.getProperty(linkedString0((int) -834514236 ^ -834502762, 0x8a67da6ac02a036eL ^ 0xef815a28762c89eaL ^ k)) + linkedString1((int) 397698729 ^ 397683289, 0xcd4e95d52d977b31L ^ 0xba596a94870b1016L ^ k)
				+ System.getProperty(linkedString2((int) 685325776 ^ 685329516, 0x5383c5343058e95bL ^ 0xc11958b0b8ebf32L ^ k));
	}

	/**
	 * The unchecked generic cast lets checked throwables escape undeclared; the return type lets
	 * callers write throw rethrow(e) so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle bootstrapHandle() {
		// Looks up the handle whose type matches bootstrapConstant's signature, once, and caches
		// it in a shared cell; a lookup failure is cached as a LinkageError too.
		CallSiteLinkage result = (CallSiteLinkage) CallSiteLinkage.cells.get((int) 125729756 ^ 125729756);
		if (result == null) {
			try {
				MethodHandle handle = MethodHandles.lookup()
						.findStatic(SystemPropertyReader2.class, "", bootstrapType());
				result = CallSiteLinkage.keep((int) 1435726520 ^ 1435726520, handle, null);
			} catch (ReflectiveOperationException e) {
				result = CallSiteLinkage.keep((int) 1767402977 ^ 1767402977, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				result = CallSiteLinkage.keep((int) 945671581 ^ 945671581, null, e);
			}
		}
		return (MethodHandle) result.get();
	}

	private static MethodType bootstrapType() {
		Class[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class};
		MethodType result = MethodType.methodType(Object.class, parameters);
		return result;
	}

	/**
	 * The first call links a call site through the handle from bootstrapHandle1 and stores it with
	 * keep; later calls reuse the stored site.
	 */
	private static String linkedString0(int p0, long p1) {
		CallSiteLinkage result = (CallSiteLinkage) CallSiteLinkage.cells.get((int) -1013635284 ^ -1013635283);
		if (result == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType());
				result = CallSiteLinkage.keep(1, site, null);
			} catch (LinkageError e) {
				result = CallSiteLinkage.keep(1, null, e);
			}
		}
		try {
			// Invokes the site's current target, which is first the decrypting handle and later
			// the constant one.
			return (String) ((CallSite) result.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Caches the handle whose type matches bootstrap's signature; linkedString0, linkedString1 and
	 * linkedString2 all link their sites through it.
	 */
	private static MethodHandle bootstrapHandle1() {
		CallSiteLinkage result = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
		if (result == null) {
			try {
				MethodHandle handle = MethodHandles.lookup()
						.findStatic(SystemPropertyReader2.class, "", bootstrapType1());
				result = CallSiteLinkage.keep(2, handle, null);
			} catch (ReflectiveOperationException e) {
				result = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
			} catch (LinkageError e) {
				result = CallSiteLinkage.keep((int) 1934184252 ^ 1934184254, null, e);
			}
		}
		return (MethodHandle) result.get();
	}

	private static MethodType bootstrapType1() {
		Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class};
		MethodType result = MethodType.methodType(CallSite.class, parameters);
		return result;
	}

	private static MethodType stringType() {
		Class[] parameters = new Class[] { int.class, long.class};
		MethodType result = MethodType.methodType(String.class, parameters);
		return result;
	}

	/**
	 * Same pattern as linkedString0, with its own cache cell.
	 */
	private static String linkedString1(int p0, long p1) {
		CallSiteLinkage result = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
		if (result == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType());
				result = CallSiteLinkage.keep(3, site, null);
			} catch (LinkageError e) {
				result = CallSiteLinkage.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) result.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same pattern as linkedString0, with its own cache cell.
	 */
	private static String linkedString2(int p0, long p1) {
		CallSiteLinkage result = (CallSiteLinkage) CallSiteLinkage.cells.get((int) 574338275 ^ 574338279);
		if (result == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", stringType());
				result = CallSiteLinkage.keep(4, site, null);
			} catch (LinkageError e) {
				result = CallSiteLinkage.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) result.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Holds either a linked value or the LinkageError that linking produced; get rethrows the
	 * error on every later use, so a failed link is never retried.
	 */
	private static final class CallSiteLinkage {

		static final AtomicReferenceArray cells = new AtomicReferenceArray(5);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value_, final LinkageError error_) {
			value = value_;
			error = error_;
		}

		static CallSiteLinkage keep(int index, final Object value_, final LinkageError error_) {
			// Only the first writer for a cell wins; returning the stored entry makes racing
			// threads share the same site or error.
			cells.compareAndSet(index, null, new CallSiteLinkage(value_, error_));
			return (CallSiteLinkage) cells.get(index);
		}

		Object get() {
			if (error != null) {
				throw error;
			} else {
				return value;
			}
		}

		/**
		 * Checks that the bootstrap result is a CallSite whose target type equals the requested
		 * type, and wraps any non-Error throwable in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object $ci, Object $name, Object $type) {
			try {
				Object site = bootstrap.invokeWithArguments($ci, $name, $type);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) site).getTarget().type().equals($type)) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object $ci, Object $name, Object $type) {
			try {
				// Rejects bootstrap handles that take fewer than two parameters or do not take a
				// Lookup first.
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType((int) -1252127072 ^ -1252127072) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				Object result = bootstrap.invokeWithArguments($ci, $name, $type);
				// An identity handle for $type casts or unboxes the result to that type.
				return MethodHandles.identity((Class) $type).invoke(result);
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps reflective exceptions to the matching LinkageError subclass; a LinkageError cause
		 * is returned as is, and anything unmatched becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError err = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				err = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(e.getMessage());
			}
			// The new error's cause is the original cause, or the exception itself when there is
			// none.
			err.initCause(e.getCause() == null ? e : e.getCause());
			return err;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
