/*
 * Builds a text summary of the JVM's input arguments, keeping its string literals as DES-encrypted
 * data that is decrypted on demand. The static initializer derives a DES key from seed, decrypts
 * the stored chunks into encodedStrings and sizes the decodedStrings cache. call() gets its two
 * literals through decryptSite0 and decryptSite1, which link a call site once per LinkageCell slot
 * through a bootstrap handle of bootstrap's type. The first call through a site goes to a handle
 * of bootstrapConstant's type; bootstrapConstant decrypts via decryptString and rebinds the site
 * to a constant, so later calls skip decryption. call() keeps only arguments with one decrypted
 * prefix and formats their count and list with the other.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class JvmArgsCallable implements Callable {

	private static boolean assertionsOff;
	/**
	 * Report that created this callable; set once by the constructor.
	 */
	final ErrorReport owner;

	/**
	 * Per-thread cache of cipher, key factory and IV, keyed by thread id and filled by
	 * decryptString.
	 */
	private static final Map threadCiphers;
	/**
	 * Results of the first decryption pass in the static block; decryptString decrypts each one
	 * again on demand.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of fully decrypted strings, indexed like encodedStrings; a null slot means that string
	 * is not yet decrypted.
	 */
	private static final String[] decodedStrings;
	/**
	 * Computed once at class load from Bootstrap3 and shared by the key derivations in the static
	 * block and in call().
	 */
	private static final long seed = Bootstrap3.create(0xa096cb37bb1c8e38L ^ 0xd6f204acd282a4baL, 0x34e975f4163d020dL ^ 0xd66a0560a1858b2cL, MethodHandles.lookup().lookupClass()).scale(0x7bbb460b450c932bL ^ 0x7bbbbf33047dc4faL);
	static {
		try {

			threadCiphers = new HashMap(13);

			// The first-pass key is the seed masked with two constants; all of its bytes feed the
			// DES key below.
			long decryptionKey = seed ^ 0x7b77d05dae503a06L ^ 0x7b77c234e163ff6eL;

			Cipher cipher1 = null;

			{
				cipher1=Cipher.getInstance("DES/CBC/PKCS5Padding");
				int mode=0x40f75e29 ^ 0x40f75e2b;
				SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
				byte[] key = new byte[0x7F94A712 ^ 0x7F94A71A];

				// Byte 0 is the top byte of the long; the loop fills the rest in big-endian order,
				// as decryptString does with keyBits.
				key[0xcd6f6152 ^ 0xcd6f6152] = (byte)(decryptionKey >>> 56);

				for (int i = 0xe822351 ^ 0xe822350; i < (0x87628bb ^ 0x87628b3); i++) {
					key[i] = (byte) (decryptionKey << i * (0xb4a364c0 ^ 0xb4a364c8) >>> 56);
					if (assertionsOff) {
						throw null;
					}
				}

				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKey secretKey = factory.generateSecret(keySpec);

				cipher1.init(mode, secretKey, new IvParameterSpec(new byte[0x4849F570 ^ 0x4849F578]));

			}

			String[] result = new String[0x2FE28E9C ^ 0x2FE28E9E];

			int index = 0;

			String str = "";

			int strLen = str.length();

			int k = 32;

			int i = -1;

			// each encrypted chunk is followed by the length of the next one
			while (true)
			{
				i++;
				// Each chunk is k characters starting at i; after a length char is read, the i++
				// at the top moves past it, so the chunk never includes it.
				String substr = str.substring(i, i + k);
				if (assertionsOff) {
					throw null;
				}

				// ISO-8859-1 maps each char below 256 to exactly one byte, so the chars turn back
				// into the cipher's bytes unchanged.
				byte[] nameBytes = substr.getBytes("ISO-8859-1");
				nameBytes = cipher1.doFinal(nameBytes);

				// Interned so equal decrypted strings share one instance.
				String name = bytesToString(nameBytes).intern();
				if (assertionsOff) {
					throw null;
				}

				result[index++] = name;

				// With k = 32 and i = 0, the chunk covers chars 0 to 31 and i becomes 32, the char
				// holding the next chunk's length; reaching the end of str stops the loop.
				if ((i += k) >= strLen) {
					break;
				}
				k = str.charAt(i);
				if (assertionsOff) {
					throw null;
				}
			}

			encodedStrings = result;

			decodedStrings = new String[0x40ED582A ^ 0x40ED5828];
			if (assertionsOff) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Rethrown unchanged through a generic cast so checked exceptions pass the compiler;
			// the JVM wraps any non-Error throwable in ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	/**
	 * Decrypts string slot i with a DES key built from keyBits and caches the result in
	 * decodedStrings, so a filled slot is returned without running the cipher again.
	 */
	private static String decryptString(int i, long keyBits) {
		try {

			// The caller's index is unmasked with the low bits of keyBits, so the same i paired
			// with a different key selects a different slot.
			i = i ^ (int)(keyBits & (0xffe832acd2b09883L ^ 0xffe832acd2b0e77cL)) ^ 0x22cb;

			if (decodedStrings[i] == null) {

				Object[] cipherTriplet;

				try {

					// Cipher objects are kept per thread id so each thread reuses its own
					// instances.
					Long tid=Thread.currentThread().getId();

					if((cipherTriplet=(Object[])threadCiphers.get(tid))==null)
					{
						cipherTriplet = new Object[0xb5816e30 ^ 0xb5816e33];

						cipherTriplet[0x6001141c ^ 0x6001141c] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherTriplet[0xcdb66b69 ^ 0xcdb66b68] = SecretKeyFactory.getInstance("DES");
						cipherTriplet[0xDF810C9A ^ 0xDF810C98] = new IvParameterSpec(new byte[0x70539AF1 ^ 0x70539AF9]);

						threadCiphers.put(tid, cipherTriplet);
					}

				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] key = new byte[8];

				key[0x7395795a ^ 0x7395795a] = (byte)(keyBits >>> 56);

				for (int j = 1; j < 8; ++j) {
					// keyBits becomes the eight key bytes, most significant first.
					key[j] = (byte)(keyBits << j * 8 >>> 56);
					if (assertionsOff) {
						throw null;
					}
				}

				DESKeySpec keySpec=new DESKeySpec(key);

				// The thread's cached cipher is re-initialised in decrypt mode with this key on
				// every call, so one Cipher instance serves every key.
				SecretKey secretKey = ((SecretKeyFactory)cipherTriplet[1]).generateSecret(keySpec);

				((Cipher)cipherTriplet[0]).init(2, secretKey, (IvParameterSpec)cipherTriplet[2]);

				// Second pass: the string left by the static block is decrypted again with this
				// call's key.
				byte[] bytes = encodedStrings[i].getBytes("ISO-8859-1");

				decodedStrings[i] = bytesToString(((Cipher)cipherTriplet[0]).doFinal(bytes));
			}

			return decodedStrings[i];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// decodes one-, two- and three-byte sequences into chars
	private static String bytesToString(byte[] input) {

		// j counts chars written and falls behind i because a multi-byte sequence yields one char,
		// which is why the String is cut at j.
		int i, j = 0x4F5CFB33 ^ 0x4F5CFB33, e = input.length;

		char[] tempChar = new char[e];

		for (i = 0; i < e; ++i) {

			int b;

			// Bytes below 192 are copied as one char each.
			if ((b = 0xFF & input[i]) < 192) {

				tempChar[j++] = (char) b;

			} else if (b < 224) {

				// Two-byte form joins the low five bits of the lead byte with six bits of the
				// next; for example 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
				char c2 = (char) ((char) (b & 31) << 6);

				char c3 = (char) (c2 | (char) (input[++i] & 63));

				tempChar[j++] = c3;

			}

			 else if (i < e - 2) {

				// Three-byte form runs only when two more bytes follow; a lead byte of 224 or more
				// in the last two positions is dropped.
				char c1 = (char) ((char) (b & 15) << 12);

				c1 = (char) (c1 | (char) (input[++i] & 63) << 6);

				char c8 = (char) (c1 | (char) (input[++i] & 63));

				tempChar[j++] = c8;
			}

			if (assertionsOff) {
				throw null;
			}
		}

		return new String(tempChar, 0, j);
	}

	/**
	 * The cast to T is erased, so any Throwable leaves unchecked; callers write throw rethrow(x),
	 * and the declared RuntimeException is never returned.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable wraprc) throws T {

		throw (T)wraprc;

	}

	private static PayloadException wrap(PayloadException ca) {

		return ca;

	}

	JvmArgsCallable(ErrorReport x) {

		owner = x;

	}

	 /**
	  * Makes a mutable site whose target gathers the call's arguments into an Object[] and passes
	  * them, after lookup, site and name, to the handle from resolveHandle0.
	  */
	 private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {

		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolveHandle0().asCollector(Object[].class, type.parameterCount());
			Object[] prefix = new Object[3];
			prefix[0] = lookup;
			prefix[1] = site;
			prefix[2] = name;
			// explicitCastArguments adapts the handle's Object return to the site's declared type,
			// here the (int,long)String from stringType.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}
		return site;

	 }

	/**
	 * Decrypts from the index in args[0] and key in args[1], then rebinds the site to a constant
	 * that drops both arguments, so later calls return the string directly.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String m_string = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
		MethodHandle m_handler = MethodHandles.constant(String.class, m_string);
		Class[] paramTypes = new Class[]{Integer.TYPE, Long.TYPE};
		site.setTarget(MethodHandles.dropArguments(m_handler, 0, paramTypes));
		return m_string;
	}

	@Override
	public String call() {

		// Base key for both decryptions in this method; each site call mixes it with further
		// constants.
		long decryptionKey = seed ^ 0xf6b1eda7a2594daaL ^ 0xf6b1c766c91ed8c3L;

		int nArgs=0;

		RuntimeMXBean runtime=ManagementFactory.getRuntimeMXBean();

		StringBuilder args=new StringBuilder();

		String currArg;

		// getInputArguments lists the options passed to the JVM, not the arguments to main.
		for(String param : runtime.getInputArguments())
		{

			currArg = param;

			try {

				// Only arguments that start with the decrypted prefix are kept.
				if(!currArg.startsWith(decryptSite0(9496, 0x49dd252a6c63b425L ^ 0x2f6598fdc8707835L ^ decryptionKey)))
				{

					continue;

				}

				if (assertionsOff) {
					throw null;
				}

			} catch (PayloadException wraprc) {

				throw wrap(wraprc);

			}

			// previous is the count before this argument, so a separating space is added only from
			// the second kept argument on.
			int previous = nArgs;
			nArgs++;
			if (assertionsOff) {
				throw null;
			}

			try {
				if (previous > 0) args.append(" ");
			} catch (PayloadException wraprc) {
				throw wrap(wraprc);
			}

			args.append(param);

		}

		// The decrypted format receives the count first, then the space-joined list.
		return String.format(decryptSite1(19464, decryptionKey ^ 0xe112501bdc56644cL ^ 0xcd32216870df414dL),nArgs,args.toString());
	}

	/**
	 * Resolves the handle once and stores it, or the linkage failure, in cell 0; later calls
	 * return the same handle or throw the same error.
	 */
	private static MethodHandle resolveHandle0() {
		LinkageCell site = LinkageCell.cells.get(0);
		if (site == null) {
			try {
				MethodType bsType = bootstrapType0();
				MethodHandle bsHandle = MethodHandles.lookup().findStatic(JvmArgsCallable.class, "", bsType);
				site = LinkageCell.keep(0, bsHandle, (LinkageError)null);
			} catch (ReflectiveOperationException constant) {
				// A reflective failure is stored as the matching LinkageError, so every later call
				// throws it again.
				site = LinkageCell.keep(0, (Object)null, LinkageCell.failure(constant));
			} catch (LinkageError cs) {
				site = LinkageCell.keep(0, (Object)null, cs);
			}
		}
		return (MethodHandle)site.get();
	}

	private static MethodType bootstrapType0() {
		Class[] pTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, pTypes);
	}

	/**
	 * Links cell 1 once to a call site of type (int,long)String, then invokes its current target,
	 * which after the first call is the constant set by bootstrapConstant.
	 */
	private static String decryptSite0(int p1, long p2) {
		String ttt;
		LinkageCell site = LinkageCell.cells.get(1);
		if (site == null) {
			try {
				MethodHandle bs = resolveHandle1();
				Object cs = LinkageCell.site(bs, MethodHandles.lookup(), "", stringType());
				site = LinkageCell.keep(1, cs, (LinkageError)null);
			} catch (LinkageError r) {
				site = LinkageCell.keep(1, (Object)null, r);
			}
		}

		try {
			CallSite cs = (CallSite)site.get();
			// invokeExact needs exactly the (int,long)String shape, which the primitive arguments
			// and the String cast supply.
			ttt = (String)cs.getTarget().invokeExact(p1, p2);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}

		return ttt;
	}

	private static MethodHandle resolveHandle1() {
		LinkageCell site = LinkageCell.cells.get(2);
		if (site == null) {
			try {
				MethodType bsType = bootstrapType1();
				MethodHandle bsHandle = MethodHandles.lookup().findStatic(JvmArgsCallable.class, "", bsType);
				site = LinkageCell.keep(2, bsHandle, (LinkageError)null);
			} catch (ReflectiveOperationException error) {
				site = LinkageCell.keep(2, (Object)null, LinkageCell.failure(error));
			} catch (LinkageError cs) {
				site = LinkageCell.keep(2, (Object)null, cs);
			}
		}

		return (MethodHandle)site.get();
	}

	private static MethodType bootstrapType1() {
		Class[] pTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, pTypes);
	}

	private static MethodType stringType() {
		Class[] pTypes = new Class[]{Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, pTypes);
	}

	/**
	 * Same as decryptSite0 but uses cell 3, so this site caches its own string.
	 */
	private static String decryptSite1(int p1, long p2) {
		String ttt;
		LinkageCell site = LinkageCell.cells.get(3);
		if (site == null) {
			try {
				MethodHandle bs = resolveHandle1();
				Object cs = LinkageCell.site(bs, MethodHandles.lookup(), "", stringType());
				site = LinkageCell.keep(3, cs, (LinkageError)null);
			} catch (LinkageError r) {
				site = LinkageCell.keep(3, (Object)null, r);
			}
		}

		try {
			CallSite cs = (CallSite)site.get();
			ttt = (String)cs.getTarget().invokeExact(p1, p2);
		} catch (Throwable thrown) {
			throw LinkageCell.pass(thrown);
		}

		return ttt;
	}

	/**
	 * Holds either a linked value or the error from linking it; cells has one slot per site.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(4);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first cell stored when threads race, and the get returns
			// that winner.
			cells.compareAndSet(cell, null, new LinkageCell(value, error));
			return (LinkageCell)cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Runs a bootstrap and accepts only a CallSite whose target type equals the requested type
		 * in args[2]; other non-Error failures become BootstrapMethodError.
		 */
		static Object site(MethodHandle bs, Object... args) {
			try {
				Object cs = bs.invokeWithArguments(args);
				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite)cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				} else {
					return cs;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Runs a bootstrap taking a Lookup first and converts its value to the class in args[2].
		 */
		static Object constant(MethodHandle bs, Object... args) {
			try {
				if (bs.type().parameterCount() >= 2 && bs.type().parameterType(0) == MethodHandles.Lookup.class) {
					Object val = bs.invokeWithArguments(args);
					return MethodHandles.identity((Class)args[2]).invoke(val);
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to a LinkageError; a cause that already is one is returned
		 * as it is.
		 */
		static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			} else {
				// Starts as IncompatibleClassChangeError and is replaced by a more specific error
				// when the exception type matches.
				Object e2 = new IncompatibleClassChangeError(ex.getMessage());
				if (ex instanceof IllegalAccessException) {
					e2 = new IllegalAccessError(ex.getMessage());
				}

				if (ex instanceof NoSuchMethodException) {
					e2 = new NoSuchMethodError(ex.getMessage());
				}

				if (ex instanceof NoSuchFieldException) {
					e2 = new NoSuchFieldError(ex.getMessage());
				}

				((LinkageError)e2).initCause(ex.getCause() != null ? ex.getCause() : ex);
				return (LinkageError)e2;
			}
		}

		/**
		 * Same unchecked-throw cast as rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
