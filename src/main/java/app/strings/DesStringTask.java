/*
 * Turns an int into a text label: negative values get a decrypted prefix, and others are shown
 * with their bit pattern using two decrypted format strings. The class initializer derives a DES
 * key from key, decrypts length-prefixed chunks of an embedded string into strings, and prepares
 * an empty decryptCache. call fetches each text through callDecrypt0, callDecrypt1 or
 * callDecrypt2. Each of these links a call site once, in its own LinkageCell slot, and invokes it
 * with an (int, long) pair. decryptString maps that pair to a slot, decrypts strings[slot] with a
 * per-thread DES cipher and caches the result.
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

final class DesStringTask implements Callable {

	/**
	 * Number to be labelled; its sign picks the branch taken in call.
	 */
	final int value;

	@Override
	public String call() {
		// Mask mixed into every long passed to the decrypt helpers, so all three lookups depend on
		// key.
		long l = key ^ (0x2e8b825a04b54fb4l ^ 0x2e8bb78654b8f79fl);
		try {
			if (this.value < 0) {
				// Negative values skip the bit form: the result is the decrypted prefix, then the
				// number, then a closing parenthesis, so -3 ends in "-3)".
				return callDecrypt0(1417441590 ^ 1417443606, 0x44ef8e9445709394l ^ 0x787995e06288379bl ^ l) + value
						+ ")";
			}
		} catch (PayloadException failure) {
			throw checkFailure(failure);
		}
		String pattern = callDecrypt1(-315587988 ^ -315584257, 0x8328dcd0f256b29al ^ 0xbfedd33a8abb0c24l ^ l);
		// Builds the bit text: Integer.toBinaryString(5) is "101", which is formatted with the
		// decrypted pattern, and any spaces in the result become zeros.
		String binary = String.format(pattern, Integer.toBinaryString(value)).replace(" ",
				"0");
		// The second decrypted pattern receives the decimal value first and the bit text second.
		return String.format(callDecrypt2(-92866338 ^ -92888271, 0x9afe7e2bca05425dl ^ 0xa1e007262313b59cl ^ l), value, binary);
	}

	DesStringTask(int value) {
		this.value = value;
	}

	/**
	 * Texts decoded in the static block, indexed by slot; decryptString reads them back as
	 * ISO-8859-1 bytes.
	 */
	private static final String[] strings;
	/**
	 * Results of decryptString, filled on demand; a null entry means that slot has not been
	 * decoded yet.
	 */
	private static final String[] decryptCache;
	/**
	 * Long from which every DES key in this class is derived, computed once at class load from
	 * Bootstrap3 and the looked-up class.
	 */
	private static final long key = Bootstrap3.create(0x379dbac3f9ac3844l ^ 0x6d408b27440b3826l,
			0x6dc1b87868c5ae60l ^ 0x664e4ce434ac9edl, MethodHandles.lookup().lookupClass()).scale(0x81a4dc6cd8b13a46l ^ 0x81a4f76275a02fc6l);
	/**
	 * Cipher objects keyed by thread id, so threads do not share one Cipher's state inside
	 * decryptString.
	 */
	private static final Map threadCiphers;
	// never set, so the guarded throws below do not run
	private static boolean assertionsOff;

	static {
		try {

			HashMap th = new HashMap<>(13);
			threadCiphers = th;
			// Key for the initializer's own decryption, derived from key with a fixed mask.
			long l = key ^ (0x8e48eb8e6c55da0cl ^ 0x8e48fdbf18fc9252l);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits l into eight bytes, most significant first: 0x0102030405060708 gives the
			// bytes 01 through 08, which form the 8-byte DES key.
			keyBytes[0] = (byte) (l >>> 56);
			for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
				keyBytes[keyIndex] = (byte) (l << keyIndex * 8 >>> 56);
				if (assertionsOff)
					throw null;
			}
			// CBC with the same zero-filled IvParameterSpec that decryptString creates for each
			// thread.
			cipher.init(mode,
					keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Room for three texts, one for each decrypt call site used by call.
			String[] decoded = new String[3];
			int count = 0;
			final String encoded = "";
			final int encodedLength = encoded.length();
			// each chunk after the first is prefixed by a char holding its length
			int chunkLength = 24;
			// Starts at -1 because each pass first steps over one char. The first chunk is [0,24),
			// position then becomes 24, the char at 24 gives the next length n, and the next chunk
			// is [25,25+n).
			int position = -1;
			while (true) {
				position++;
				String chunk = encoded.substring(position, position + chunkLength);
				if (assertionsOff)
					throw null;
				// ISO-8859-1 turns each char into exactly one byte, so the chunk's chars are the
				// ciphertext bytes; the plaintext is decoded by bytesToString and interned.
				String text = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsOff)
					throw null;
				decoded[count++] = text;
				// Stops once the chunk end reaches the end of the string; otherwise the char there
				// is read as the next chunk's length.
				if ((position += chunkLength) >= encodedLength)
					break;
				chunkLength = encoded.charAt(position);
				if (assertionsOff)
					throw null;
			}
			strings = decoded;
			decryptCache = new String[3];
			if (assertionsOff)
				throw null;
		} catch (Throwable t) {
			// rethrow lets checked exceptions from the cipher calls leave the static block
			// unwrapped, and class initialization then fails.
			throw rethrow(t);
		}
	}

	/**
	 * Decodes bytes in a UTF-8-like scheme. Values under 192 give one char each, 192 to 223 start
	 * a two-byte char, and higher values start a three-byte char when at least two bytes follow;
	 * otherwise the lead byte is dropped. For example, C3 A9 gives (3<<6)|41 = 233, and E2 82 AC
	 * gives (2<<12)|(2<<6)|44 = 8364.
	 */
	private static String bytesToString(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int inChar;
			if ((inChar = 255 & bytes[index]) < 192) {
				chars[count++] = (char) inChar;
				if (assertionsOff)
					throw null;
			} else if (inChar < 224) {
				char high = (char) ((char) (inChar & 31) << 6);
				index++;
				char out1 = (char) (high | (char) (bytes[index] & 63));
				chars[count++] = out1;
				if (assertionsOff)
					throw null;
			} else if (index < length - 2) {
				char high = (char) ((char) (inChar & 15) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				index++;
				char out1 = (char) (middle | (char) (bytes[index] & 63));
				chars[count++] = out1;
			}
			// Steps past the last byte that the chosen branch consumed.
			index++;
			if (assertionsOff)
				throw null;
		}
		// count can trail index, so only the filled part of chars is used.
		return new String(chars, 0, count);
	}

	/**
	 * Returns the exception unchanged, so call can write throw checkFailure(failure).
	 */
	private static PayloadException checkFailure(PayloadException failure) {
		return failure;
	}

	/**
	 * The unchecked cast to T lets a checked exception escape without a throws clause, and the
	 * RuntimeException return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Write-once holder for a linked value or the LinkageError from linking it. In cells, slots 0
	 * and 2 hold bootstrap handles, and slots 1, 3 and 4 hold the call sites for callDecrypt0,
	 * callDecrypt1 and callDecrypt2.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(5);

		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int i, Object value, LinkageError error) {
			// Stores only into an empty slot and then rereads it, so racing threads all get the
			// cell that was stored first.
			cells.compareAndSet(i, null, new LinkageCell(value, error));
			return cells.get(i);
		}

		Object get() {
			// A cached failure is rethrown on every later use instead of retrying the link.
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * The result must be a CallSite whose target type equals args[2], the requested
		 * MethodType; errors pass through unchanged, and other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) result).getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();

				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * The bootstrap must take a Lookup first and at least two parameters; its result goes
		 * through identity on the class in args[2], so a value of the wrong type fails as a cast.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();

				return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise each checked reflective type gets its
		 * matching error, anything else becomes IncompatibleClassChangeError, and the cause, or
		 * the exception itself, is attached.
		 */
		static LinkageError failure(ReflectiveOperationException roe) {
			if (roe.getCause() instanceof LinkageError)
				return (LinkageError) roe.getCause();
			LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
			if (roe instanceof IllegalAccessException)
				error = new IllegalAccessError(roe.getMessage());
			if (roe instanceof NoSuchMethodException)
				error = new NoSuchMethodError(roe.getMessage());
			if (roe instanceof NoSuchFieldException)
				error = new NoSuchFieldError(roe.getMessage());

			error.initCause(roe.getCause() == null ? roe : roe.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * The site's first target collects the call's arguments into an Object[] and calls the slot-0
	 * handle with caller, site and name in front; explicitCastArguments adapts that handle's
	 * Object result to the site's type.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
		MutableCallSite bs = new MutableCallSite(type);
		try {
			MethodHandle ne = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
			Object[] ld = new Object[3];
			ld[0] = caller;
			ld[1] = bs;
			ld[2] = name;
			bs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(ne, 0, ld), type));
		} catch (Exception e) {
			throw new RuntimeException(
					"" + " : " + name + " : " + type.toString(),
					e);
		}
		if (assertionsOff)
			throw null;
		return bs;
	}

	/**
	 * On the first call it decrypts the (int, long) pair, then retargets the site to a constant
	 * that ignores both arguments, so later calls return the text without decrypting again.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite bs, String name, Object[] args) {
		String string = decryptString(((Integer) args[0]).intValue(),
				((Long) args[1]).longValue());
		MethodHandle ne2 = MethodHandles.constant(String.class, string);
		Class[] new_classes = new Class[2];
		new_classes[0] = int.class;
		new_classes[1] = long.class;
		bs.setTarget(MethodHandles.dropArguments(ne2, 0, new_classes));
		return string;
	}

	/**
	 * Looks up a static method with the bootstrapType0 shape, which is the shape of
	 * bootstrapConstant, and caches either the handle or the failure in slot 0.
	 */
	private static MethodHandle bootstrapHandle0() {
		LinkageCell ld = LinkageCell.cells.get(0);
		if (ld == null) {
			try {
				MethodHandle lookupResult = MethodHandles.lookup().findStatic(DesStringTask.class, "", bootstrapType0());
				ld = LinkageCell.keep(0, lookupResult, null);
			} catch (ReflectiveOperationException e) {
				ld = LinkageCell.keep(0, null, LinkageCell.failure(e));
			} catch (LinkageError e) {
				ld = LinkageCell.keep(0, null, e);
			}
		}
		return (MethodHandle) ld.get();
	}

	private static MethodType bootstrapType0() {
		Class[] cd = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, cd);
	}

	/**
	 * Links slot 1 once through bootstrapHandle1, then invokes the site's current target;
	 * invokeExact needs exactly the (int, long) to String type that decryptType gives and site
	 * checks.
	 */
	private static String callDecrypt0(int i, long l) {
		LinkageCell ld = LinkageCell.cells.get(1);
		if (ld == null) {
			try {
				Object bootApply = LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "",
						decryptType());
				ld = LinkageCell.keep(1, bootApply, null);
			} catch (LinkageError e) {
				ld = LinkageCell.keep(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) ld.get()).getTarget().invokeExact(i, l);
		} catch (Throwable t) {
			// pass rethrows whatever the target threw without wrapping it.
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Handle with the bootstrapCallSite shape, cached in slot 2 together with any lookup failure,
	 * and shared by all three callDecrypt methods.
	 */
	private static MethodHandle bootstrapHandle1() {
		LinkageCell ld = LinkageCell.cells.get(2);
		if (ld == null) {
			try {
				ld = LinkageCell.keep(2,
						MethodHandles.lookup().findStatic(DesStringTask.class, "", bootstrapType1()), null);
			} catch (ReflectiveOperationException e) {
				ld = LinkageCell.keep(2, null, LinkageCell.failure(e));
			} catch (LinkageError e) {
				ld = LinkageCell.keep(2, null, e);
			}
		}
		return (MethodHandle) ld.get();
	}

	private static MethodType bootstrapType1() {
		Class[] cd = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, cd);
	}

	private static MethodType decryptType() {
		Class[] cd = { int.class, long.class };
		return MethodType.methodType(String.class, cd);
	}

	/**
	 * Same steps as callDecrypt0, but on slot 3, so its call site is linked and retargeted on its
	 * own.
	 */
	private static String callDecrypt1(int i, long l) {
		LinkageCell ld = LinkageCell.cells.get(3);
		if (ld == null) {
			try {
				Object bootApply = LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "",
						decryptType());
				ld = LinkageCell.keep(3, bootApply, null);
			} catch (LinkageError e) {
				ld = LinkageCell.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) ld.get()).getTarget().invokeExact(i, l);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Same steps as callDecrypt0, but on slot 4.
	 */
	private static String callDecrypt2(int i, long l) {
		LinkageCell ld = LinkageCell.cells.get(4);
		if (ld == null) {
			try {
				Object bootApply = LinkageCell.site(bootstrapHandle1(), MethodHandles.lookup(), "",
						decryptType());
				ld = LinkageCell.keep(4, bootApply, null);
			} catch (LinkageError e) {
				ld = LinkageCell.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) ld.get()).getTarget().invokeExact(i, l);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static String decryptString(int index, long key) {
		try {

			// Slot is the index XORed with masked low bits of key and with a constant; it must
			// land within the three entries of strings.
			int slot = index ^ (int) (key & (0x940f7f2b0f855e04l ^ 0x940f7f2b0f8521fbl))
					^ (-992140567 ^ -992149036);
			if (decryptCache[slot] == null) {
				Object[] ciphers;
				try {
					// The first call on a thread creates its Cipher, factory and IV and stores
					// them; later calls on that thread reuse them.
					Long threadId = Long
							.valueOf(Thread.currentThread().getId());
					ciphers = (Object[]) threadCiphers
							.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher
								.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory
								.getInstance("DES");
						ciphers[2] = new IvParameterSpec(
								new byte[8]);
						threadCiphers.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				if (assertionsOff)
					throw null;
				byte[] keyBytes = new byte[8];
				// Same byte split as in the initializer, but it uses the key passed by the caller.
				keyBytes[0] = (byte) (key >>> 56);
				for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
					keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
					if (assertionsOff)
						throw null;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1])
						.generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey,
						(IvParameterSpec) ciphers[2]);
				byte[] bs = strings[slot].getBytes("ISO-8859-1");

				decryptCache[slot] = bytesToString(
						((Cipher) ciphers[0]).doFinal(bs));
			}
			// A cached slot is returned at once, without touching the per-thread ciphers.
			return decryptCache[slot];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
}
