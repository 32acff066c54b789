/*
 * Reads typed values from Gson trees. The scalar getters return a caller default when a member is
 * absent, and the array getters check that a JSON array has exactly the expected length before
 * copying it into a primitive array. The text of a length-mismatch message is kept as DES
 * ciphertext and decrypted on demand. Class initialization loads that ciphertext into encrypted
 * and sizes the decrypted cache. Each decryptCallN lazily links a MutableCallSite through
 * bootstrap and constantBootstrap, whose first call runs decrypt and then rebinds the site to a
 * constant, and Linkage keeps each one-time linking result in a shared array of eight cells.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JsonFields2 {

	/**
	 * Ciphertext strings indexed by slot, filled only by the static initializer; decrypt turns
	 * each back into bytes with ISO-8859-1.
	 */
	private static final String[] encrypted;

	/**
	 * Computed once at class initialization from Bootstrap3; each method XORs it with a pair of
	 * constants to get its own key value, so changing it changes every derived key and slot index.
	 */
	private static final long key = Bootstrap3.create(0xb12de52fc5b80cb4L ^ 0xaf8e7c0da8b125b3L,
			0x6144b1f78ea7a543L ^ 0xdc74d4995dd36b6dL, MethodHandles.lookup().lookupClass())
			.derive(0x3f4b2a834a4c5b0dL ^ 0x3f4bdbf06afc2bd2L);
	/**
	 * Per-thread cache keyed by thread id, each value an Object[3] of Cipher, DES key factory and
	 * all-zero 8-byte IV; the shown code adds entries and never removes them.
	 */
	private static final Map threadCiphers = new HashMap(13);

	/**
	 * Returns its argument unchanged, so throw unwrap(ex) rethrows the same JsonParseException.
	 */
	private static JsonParseException unwrap(JsonParseException e) {
		return e;
	}

	public JsonFields2() {
	}

	/**
	 * Only an absent member, where get returns null, yields d; a member that is present but cannot
	 * be converted makes Gson throw instead.
	 */
	public static float getFloat(JsonObject e, String f, float d) {
		try {
			JsonElement o = e.get(f);
			if (o == null)
				return d;
			return o.getAsFloat();
		} catch (JsonParseException ex) {
			throw unwrap(ex);
		}
	}

	public static boolean getBoolean(JsonObject e, String f, boolean d) {
		try {
			JsonElement o = e.get(f);
			if (o == null)
				return d;
			return o.getAsBoolean();
		} catch (JsonParseException ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * Passes a null default, so a null element gives null; otherwise the array must have exactly f
	 * entries.
	 */
	public static int[] getIntArray(JsonElement e, int f) {
		return getIntArrayOr(e, f, null);
	}

	public static float[] getFloatArray(JsonElement e, int f) {
		return getFloatArrayOr(e, f, null);
	}

	/**
	 * Like getFloat, only an absent member falls back to d; a present value goes through Gson's
	 * getAsString.
	 */
	public static String getStringOr(JsonObject e, String f, String d) {
		try {
			JsonElement o = e.get(f);
			if (o == null)
				return d;
			return o.getAsString();
		} catch (JsonParseException ex) {
			throw unwrap(ex);
		}
	}

	public static String getString(JsonObject e, String f) {
		return getStringOr(e, f, null);
	}

	/**
	 * Returns d for a null element without checking l; otherwise the element must be an array of
	 * exactly l entries. For example, l = 3 with [1,2] throws, while [1,2,3] gives a new int[3].
	 */
	public static int[] getIntArrayOr(JsonElement e, int l, int[] d) {
		// Method-specific key; each message piece below XORs it into its seed.
		long k = key ^ 0x21d7cd847319ae63L ^ 0x21d78877a490db25L;
		try {
			if (e == null)
				return d;
			// A non-array element makes Gson throw IllegalStateException, which is not a
			// JsonParseException and so passes the catch untouched.
			JsonArray array = e.getAsJsonArray();
			// The message joins three decrypted text pieces with the actual size, the expected
			// length l and the array itself.
			if (array.size() != l)
				throw new JsonParseException(
						decryptCall0(584915792 ^ 584930385, 0x81bbc28810a7ecebL ^ 0xea4d77f1a5be5900L ^ k)
								+ array.size()
								+ decryptCall1(-882963862 ^ -882944211,
										0xe4a94a9ec2e884b0L ^ 0x9a5f97e8005c231eL ^ k)
								+ l + decryptCall2(180072963 ^ 180078873,
										0x3d449487ebb5bc7L ^ 0x1e7416e4d325da30L ^ k)
								+ array);
			// The size equals l here; any element that getAsInt cannot convert propagates its Gson
			// exception.
			int[] r = new int[array.size()];

			for (int i = 0; i < r.length; ++i) {
				r[i] = array.get(i).getAsInt();
			}
			return r;
		} catch (JsonParseException ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * Float counterpart of getIntArrayOr with the same null, length and error rules, using its own
	 * key and message pieces.
	 */
	public static float[] getFloatArrayOr(JsonElement e, int l, float[] d) {
		long k = key ^ 0x92795f25c3a11059L ^ 0x92793e85fdf0d7b8L;
		try {
			if (e == null)
				return d;
			JsonArray array = e.getAsJsonArray();
			if (array.size() != l) {
				throw new JsonParseException(
						decryptCall3(-1684426159 ^ -1684412848, 0x64263f186abc88e2L ^ 0xa1b5c68333594afL ^ k)
								+ array.size()
								+ decryptCall4(-1523681647 ^ -1523707025,
										0xcb33751a74b83c80L ^ 0xdb0366596ba91135L ^ k)
								+ l + decryptCall5(-931518164 ^ -931524579,
										0x97a6312d30227521L ^ 0xafc442acc7ed845fL ^ k)
								+ array);
			}
			float[] r = new float[array.size()];

			for (int i = 0; i < r.length; i++)
				r[i] = array.get(i).getAsFloat();
			return r;
		} catch (JsonParseException ex) {
			throw unwrap(ex);
		}
	}

	static {
		try {
			// The DES key is the eight bytes of k, high byte first; k = 0x0102030405060708 would
			// give bytes 01 through 08.
			long k = key ^ 0x4e4cb9e9e66f2c43L ^ 0x4e4cfa8130a17bcaL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte) (k >>> 56 & 255), (byte) (k << 1 * 8 >>> 56 & 255), (byte) (k << 2 * 8 >>> 56 & 255),
							(byte) (k << 3 * 8 >>> 56 & 255), (byte) (k << 4 * 8 >>> 56 & 255), (byte) (k << 5 * 8 >>> 56 & 255), (byte) (k << 6 * 8 >>> 56 & 255),
							(byte) (k << 7 * 8 >>> 56 & 255), })),
					new IvParameterSpec(new byte[8]));

			// Six slots, matching the six of decrypted; slot order follows chunk order across both
			// blocks.
			final String[] encryptedStrings = new String[6];

			int count = 0;
			String memory = "";
			int length = memory.length();
			// The first chunk of each block has a fixed length, 24 in the first block and 32 in
			// the second; every later length is the char stored just before its chunk.
			int block = 24;
			int offset = -1;
			// the strings are packed in two blocks; each chunk's length is stored before it
			boolean secondBlock = false;
			while (true) {
				// Steps past the length char, or from -1 to 0 for a block's first chunk.
				offset++;
				// ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
				// unchanged before decryption.
				encryptedStrings[count++] = decode(
						cipher.doFinal(memory.substring(offset, offset + block).getBytes("ISO-8859-1"))).intern();
				// If chars remain after this chunk, the char at offset is the next chunk's length.
				if ((offset += block) < length) {
					block = memory.charAt(offset);
					continue;
				}
				// The end of the second block stops the loop; the end of the first switches to the
				// second.
				if (secondBlock)
					break;
				memory = "";
				length = memory.length();
				block = 32;
				offset = -1;
				secondBlock = true;
			}

			encrypted = encryptedStrings;
			decrypted = new String[6];
		} catch (Throwable ex) {
			// Rethrows any failure, checked or not, so class initialization fails.
			throw sneakyThrow(ex);
		}
	}

	// decodes the bytes as UTF-8 style one, two and three byte sequences
	private static String decode(byte[] bytes) {
		// count tracks the chars written; it never exceeds the byte count, so chars is always
		// large enough.
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int i = 0;
		while (i < length) {
			int value = 0xFF & bytes[i];
			// Bytes below 0xC0, including 0x80 through 0xBF, each become one char directly.
			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				i++;
				chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
			} else if (i < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				i++;
				char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
				i++;
				chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
			}
			i++;
		}
		return new String(chars, 0, count);
	}

	/**
	 * Maps the encoded index to a slot, decrypts that slot's ciphertext with a DES key built from
	 * k the first time, and returns the cached string after that.
	 */
	private static String decrypt(int l, long k) {
		try {
			// The real slot is l XORed with masked low bits of k and a constant, so callers pass
			// an encoded index, not the slot itself.
			l = l ^ (int) (k & (0x2b85fccbecd577f5L ^ 0x2b85fccbecd5080aL)) ^ (150005992 ^ 150002662);
			if (decrypted[l] == null) {
				Object[] o;
				try {
					Long ct = Thread.currentThread().getId();
					o = (Object[]) threadCiphers.get(ct);
					if (o == null) {
						o = new Object[3];
						o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						o[1] = SecretKeyFactory.getInstance("DES");
						o[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(ct, o);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] expk = new byte[8];
				long v;
				// Builds the key bytes the same way as the static initializer: byte v is (k << 8v)
				// >>> 56.
				for (expk[0] = (byte) (k >>> 56 & 255), v = 1L; v < 8; v++) {
					expk[(int) v] = (byte) (k << (int) v * 8 >>> 56 & 255);
				}

				DESKeySpec kspc = new DESKeySpec(expk);
				SecretKey k2 = ((SecretKeyFactory) o[1]).generateSecret(kspc);
				((Cipher) o[0]).init(Cipher.DECRYPT_MODE, k2, (IvParameterSpec) o[2]);
				byte[] b = encrypted[l].getBytes("ISO-8859-1");
				decrypted[l] = decode(((Cipher) o[0]).doFinal(b));
			}

			return decrypted[l];
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Plaintext cache with the same slots as encrypted, filled lazily by decrypt.
	 */
	private static final String[] decrypted;

	/**
	 * T is inferred as unchecked at each call, so checked throwables are rethrown unwrapped; the
	 * return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

	// resolves the string once and then binds the call site to it as a constant
	private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] args) {
		// args holds the call's int index and long seed, gathered by the collector built in
		// bootstrap.
		String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Dropping the int and long leaves a target of type (int,long)String that ignores its
		// arguments, so later calls return value without decrypting.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	/**
	 * Must match constantBootstrap's signature, or the lookup fails and the error is cached in
	 * cell 0.
	 */
	private static java.lang.invoke.MethodType constantBootstrapType() {
		Class<?>[] parameters = { java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class,
				java.lang.String.class, java.lang.Object[].class, };
		return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
	}

	/**
	 * Resolves the bootstrap handle once through cell 2; a lookup failure is stored and rethrown
	 * by every later call.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle() {
		Linkage v = Linkage.cells.get(2);
		if (v == null) {
			try {
				java.lang.invoke.MethodHandle handle;
				handle = java.lang.invoke.MethodHandles.lookup().findStatic(JsonFields2.class, "",
						bootstrapType());

				v = Linkage.keep(2, handle, null);
			} catch (ReflectiveOperationException e) {
				v = Linkage.keep(2,
						null,
						Linkage.failure(e));
			} catch (LinkageError e) {
				v = Linkage.keep(2, null, e);
			}
		}
		return (java.lang.invoke.MethodHandle) v.get();
	}

	/**
	 * The usual bootstrap shape: Lookup, name and MethodType in, CallSite out.
	 */
	private static java.lang.invoke.MethodType bootstrapType() {
		java.lang.Class<?>[] parameters = { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
				java.lang.invoke.MethodType.class, };
		return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
	}

	private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name,
			java.lang.invoke.MethodType type) {

		java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);
		try {
			// asCollector gathers the site's trailing arguments, two for decryptType, into one
			// Object[].
			java.lang.invoke.MethodHandle handle = constantBootstrapHandle().asCollector(java.lang.Object[].class,
					type.parameterCount());
			Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = site;
			args[2] = name;
			// insertArguments fixes lookup, site and name; explicitCastArguments boxes the int and
			// long and casts the Object result to String so the target matches type.
			site.setTarget(java.lang.invoke.MethodHandles
					.explicitCastArguments(java.lang.invoke.MethodHandles.insertArguments(handle, 0, args),
							type));
		} catch (Exception e) {
			throw new RuntimeException(
					new StringBuilder().append("").append("").append(name).append("").append(type.toString())
							.toString(),
					e);
		}
		return site;
	}

	/**
	 * invokeExact in each decryptCallN needs exactly (int,long)String, and Linkage.site checks the
	 * site against it.
	 */
	private static java.lang.invoke.MethodType decryptType() {
		java.lang.Class<?>[] parameters = { java.lang.Integer.TYPE, java.lang.Long.TYPE, };
		return java.lang.invoke.MethodType.methodType(java.lang.String.class, parameters);
	}

	/**
	 * Links its own call site once through cell 1, then invokes it; the first call runs
	 * constantBootstrap, and later calls hit the constant target. decryptCall1 to decryptCall5
	 * repeat this with cells 3 to 7.
	 */
	private static String decryptCall0(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(1);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(1, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(1, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			// Rethrows whatever failed, including a cached LinkageError, without wrapping.
			throw Linkage.pass(e);
		}
	}

	private static String decryptCall1(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(3);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(3, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(3, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static String decryptCall2(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(4);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(4, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(4, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static String decryptCall3(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(5);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(5, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(5, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static String decryptCall4(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(6);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(6, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(6, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static String decryptCall5(int index, long seed) {
		try {
			Linkage v = Linkage.cells.get(7);
			if (v == null) {
				try {
					java.lang.invoke.MethodHandle b = bootstrapHandle();
					java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.lookup();
					Object[] args = new Object[3];
					args[0] = l;
					args[1] = "";
					args[2] = decryptType();

					java.lang.Object cs = Linkage.site((java.lang.invoke.MethodHandle) b, args);
					v = Linkage.keep(7, cs, null);
				} catch (LinkageError e) {
					v = Linkage.keep(7, null, e);
				}
			}
			java.lang.invoke.CallSite cs = (java.lang.invoke.CallSite) v.get();
			java.lang.invoke.MethodHandle mh = cs.getTarget();
			return (String) mh.invokeExact(index, seed);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	/**
	 * Resolves the constantBootstrap handle once through cell 0, caching a lookup failure the same
	 * way as bootstrapHandle.
	 */
	private static java.lang.invoke.MethodHandle constantBootstrapHandle() {
		Linkage v = Linkage.cells.get(0);
		if (v == null) {
			try {
				java.lang.invoke.MethodHandle handle;
				handle = java.lang.invoke.MethodHandles.lookup().findStatic(JsonFields2.class, "",
						constantBootstrapType());

				v = Linkage.keep(0, handle, null);
			} catch (ReflectiveOperationException e) {
				v = Linkage.keep(0, null, Linkage.failure(e));
			} catch (LinkageError e) {
				v = Linkage.keep(0, null, e);
			}
		}
		return (java.lang.invoke.MethodHandle) v.get();
	}

	private static final class Linkage {
		/**
		 * Cell 0 holds the constantBootstrap handle, cell 2 the bootstrap handle, cell 1
		 * decryptCall0's site and cells 3 to 7 those of decryptCall1 to decryptCall5.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(
				8);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets the first writer win; a thread that loses the race returns the stored
		 * entry, so all callers share one result, success or error.
		 */
		static Linkage keep(int index, Object value, LinkageError e) {
			cells.compareAndSet(index, null, new Linkage(value, e));
			return cells.get(index);
		}

		/**
		 * Throws the stored error if present, so a failed link fails the same way on every call.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap handle and accepts only a CallSite whose target type equals args[2];
		 * Errors pass through, and any other throwable becomes a BootstrapMethodError.
		 */
		static Object site(java.lang.invoke.MethodHandle handle, Object... args) {
			try {
				Object r = handle.invokeWithArguments(args);
				if (!(r instanceof java.lang.invoke.CallSite))
					throw new ClassCastException();
				if (!((java.lang.invoke.CallSite) r).getTarget().type().equals(args[2]))
					throw new java.lang.invoke.WrongMethodTypeException();
				return r;
			} catch (java.lang.Error e) {
				throw e;
			} catch (java.lang.Throwable e) {
				throw new java.lang.BootstrapMethodError(e);
			}
		}

		/**
		 * Requires a handle with at least two parameters whose first is a Lookup, then passes its
		 * result through identity of the class in args[2].
		 */
		static Object constant(java.lang.invoke.MethodHandle handle, Object... args) {
			try {
				if (handle.type().parameterCount() < 2
						|| handle.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
					throw new java.lang.BootstrapMethodError();
				return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
						.invoke(handle.invokeWithArguments(args));
			} catch (java.lang.Error e) {
				throw e;
			} catch (java.lang.Throwable e) {
				throw new java.lang.BootstrapMethodError(e);
			}
		}

		/**
		 * Returns the cause when it is already a LinkageError; otherwise maps IllegalAccess,
		 * NoSuchMethod and NoSuchField to their Error forms, and anything else to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError r = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				r = new IllegalAccessError(e.getMessage());
			if (e instanceof java.lang.NoSuchMethodException)
				r = new java.lang.NoSuchMethodError(e.getMessage());
			if (e instanceof java.lang.NoSuchFieldException)
				r = new java.lang.NoSuchFieldError(e.getMessage());
			// Chains the original cause, or the exception itself when it has none.
			r.initCause(e.getCause() == null ? e : e.getCause());
			return r;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow, used by the decryptCallN methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}
}
