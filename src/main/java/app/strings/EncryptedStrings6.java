/*
 * A command that starts a server with the survival setting and reports the outcome, with each
 * message text it shows held in DES-encrypted form and decrypted on first use. The static
 * initializer builds a DES key from the seed, decrypts the stored chunks into encryptedStrings,
 * and sizes the decryptedStrings cache. Each text lookup goes through its own call site: the first
 * call bootstraps a MutableCallSite whose target runs link, which calls decryptString and then
 * rebinds the site to return that string as a constant. CallSiteLinkage keeps each resolved call
 * site, method handle or linkage error in a shared atomic array, so later calls reuse the first
 * stored result.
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

public class EncryptedStrings6 extends BaseCommand {

	/**
	 * Plain texts at the same indexes as encryptedStrings; a null slot means the entry has not
	 * been decrypted yet, and decryptString fills it.
	 */
	private static final String[] decryptedStrings;

	/**
	 * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and zero IV, so each thread
	 * reuses its own cipher objects.
	 */
	private static final Map threadCache;

	/**
	 * Second-layer ciphertext per index, kept as ISO-8859-1 strings so each char converts back to
	 * exactly one byte.
	 */
	private static final String[] encryptedStrings;

	/**
	 * Base value that is XORed with a different constant at each use to form the keys for the
	 * static block and the command methods.
	 */
	private static final long seed = Bootstrap3.create(0xc9b1907bde715c67L, 0xd1619bfd40c83fc1L, MethodHandles.lookup().lookupClass()).scale(0x61091e37eee9L);

	public static boolean assertionsDisabled;

	static {
		try {
			threadCache = new HashMap<>(13);
			final long seed = EncryptedStrings6.seed ^ 0x628d6715ab5bL;
			final Cipher cipherClone = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int opMode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] array = new byte[8];
			// Key bytes are the seed in big-endian order: byte i takes bits 63-8i down to 56-8i,
			// so 0x0102030405060708 gives bytes 01 through 08.
			array[0] = (byte) (seed >>> 56);
			for (int i = 1; i < 8; ++i) {
				array[i] = (byte) (seed << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			final DESKeySpec desKeySpec = new DESKeySpec(array);
			final SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
			final byte[] array2 = new byte[8];
			// An all-zero IV is used, matching the IV cached per thread in decryptString.
			cipherClone.init(opMode, secretKey, new IvParameterSpec(array2));
			final String[] table = new String[4];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			// Only the first chunk's length is fixed; every later length is read from the char
			// just before that chunk.
			int chunkLength = 56;
			// Starting at -1 lets the increment at the top of the loop land the first chunk at
			// offset 0 and later skip each length char.
			int offset = -1;
			boolean lastPart = false;
			// the table is stored in two parts, each a run of length-prefixed chunks
			while (true) {
				offset++;
				final String chunk = data.substring(offset, offset + chunkLength);
				if (assertionsDisabled) {
					throw null;
				}
				// Each chunk is decrypted with the static key, decoded to chars and interned,
				// which gives the first layer of the table.
				table[count++] = decodeBytes(cipherClone.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// If data remains, the char at the new offset is the length of the next chunk.
				if ((offset += chunkLength) < dataLength) {
					chunkLength = data.charAt(offset);
					if (assertionsDisabled) {
						throw null;
					}
					continue;
				}
				if (lastPart) {
					break;
				}
				// After the first part ends, the second part is read with a starting chunk length
				// of 40, and lastPart makes the loop stop once that part is exhausted.
				data = "";
				dataLength = data.length();
				chunkLength = 40;
				offset = -1;
				lastPart = true;
			}
			encryptedStrings = table;
			decryptedStrings = new String[4];
			if (assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable t) {
			// rethrow lets checked exceptions from the crypto calls leave the static block without
			// being declared.
			throw rethrow(t);
		}
	}

	@Override
	public void execute(final CommandSender commandSender, final String[] array) throws CommandException {
		final long key = EncryptedStrings6.seed ^ 0x1ffb1aeb8846L;
		// A non-null result is passed as the argument of the first message; a null result selects
		// the second message, which has no arguments.
		final String configured = Server.getInstance().startServer(ConfigEntry.SURVIVAL, false);
		if (configured != null) {
			if (assertionsDisabled) {
				throw null;
			}
			this.logFeedback(commandSender, this, decryptSite0(16543, 0x4478d6a8a32e5514L ^ key), new Object[] { configured });
			if (assertionsDisabled) {
				throw null;
			}
			return;
		}
		this.logFeedback(commandSender, this, decryptSite1(21341, 0x4e0f0f0b73bcc6d4L ^ key), new Object[0]);
		if (assertionsDisabled) {
			throw null;
		}
	}

	/**
	 * Decodes bytes in a UTF-8-like form: values below 192 map straight to one char, 192 to 223
	 * start a two-byte sequence, and higher values take three bytes only when at least two bytes
	 * follow, otherwise they are skipped. For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	private static String decodeBytes(final byte[] array) {
		int n = 0;
		final int length = array.length;
		final char[] array2 = new char[length];
		int n2 = 0;
		while (n2 < length) {
			final int c = 0xff & array[n2];
			if (c < 192) {
				array2[n++] = (char) c;
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (c < 224) {
				final char high = (char) ((char) (c & 0x1f) << 6);
				++n2;
				array2[n++] = (char) (high | (char) (array[n2] & 0x3f));
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (n2 < length - 2) {
				final char high = (char) ((char) (c & 0x0f) << 12);
				++n2;
				final char middle = (char) (high | (char) (array[n2] & 0x3f) << 6);
				++n2;
				array2[n++] = (char) (middle | (char) (array[n2] & 0x3f));
			}
			++n2;
			if (assertionsDisabled) {
				throw null;
			}
		}
		// Only the first n chars are kept, because multi-byte sequences produce fewer chars than
		// the array holds.
		return new String(array2, 0, n);
	}

	/**
	 * Creates the call site for a lookup; its first target collects the call's arguments into an
	 * Object[] and calls link with lookup, site and name prepended.
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite site = new MutableCallSite(type);
		try {
			final MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			// explicitCastArguments adapts the collector handle to the exact (int, long) String
			// type that invokeExact expects.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
		}
		catch (Exception e) {
			// Any failure while building the target is rethrown with the site name and type in the
			// message.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	// resolves the string once and binds it as a constant target of the call site
	private static Object link(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
		// The int argument selects the entry and the long argument supplies its key; after
		// setTarget, later calls on this site return the string without decrypting again.
		final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		final MethodHandle handle = MethodHandles.constant(String.class, value);
		final Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// dropArguments lets the constant handle still accept the (int, long) arguments so the
		// site type stays unchanged.
		site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}

	@Override
	public String describe(final CommandSender commandSender) {
		return decryptSite2(6566, 0x79e21033673580d9L ^ (EncryptedStrings6.seed ^ 0x82d85f684b1L));
	}

	/**
	 * The index is argCount ^ (low 15 bits of n) ^ 0x3b3d, so argCount 0x3b3d with low bits 0
	 * selects entry 0; the DES key comes from all 64 bits of n.
	 */
	private static String decryptString(int argCount, final long n) {
		try {
			argCount = argCount ^ (int) (n & 0x7fffL) ^ 0x3b3d;
			if (EncryptedStrings6.decryptedStrings[argCount] == null) {
				Object[] array;
				cached: {
					try {
						// Cipher objects are cached per thread id, because a Cipher holds state
						// between init and doFinal.
						final Long id = Thread.currentThread().getId();
						array = (Object[]) EncryptedStrings6.threadCache.get(id);
						if (array != null) {
							break cached;
						}
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						EncryptedStrings6.threadCache.put(id, array);
					}
					catch (Exception cause) {
						throw new RuntimeException("", cause);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				final byte[] array2 = new byte[8];
				// The key bytes are built the same big-endian way as in the static block, but from
				// n.
				array2[0] = (byte) (n >>> 56);
				int i = 1;
				while (i < 8) {
					array2[i] = (byte) (n << i * 8 >>> 56);
					++i;
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec spec = new DESKeySpec(array2);
				final SecretKey secretKey = ((SecretKeyFactory) array[1]).generateSecret(spec);
				((Cipher) array[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) array[2]);
				final byte[] array3 = EncryptedStrings6.encryptedStrings[argCount].getBytes("ISO-8859-1");
				EncryptedStrings6.decryptedStrings[argCount] = decodeBytes(((Cipher) array[0]).doFinal(array3));
			}
			return EncryptedStrings6.decryptedStrings[argCount];
		}
		catch (Throwable t8) {
			throw rethrow(t8);
		}
	}

	@Override
	public String getName() {
		return decryptSite3(24534, 0x202d6101eb0703f7L ^ (EncryptedStrings6.seed ^ 0x21818d7841edL));
	}

	/**
	 * Generic erasure lets any Throwable escape unchecked; the RuntimeException return type lets
	 * callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	private static String decryptSite0(final int i, final long l) {
		// Slot 0 holds this site; the other decryptSite methods use slots 2, 4 and 5.
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) String signature, which the argument types
			// and the cast supply.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Resolves the bootstrap handle once into slot 1; a lookup failure is converted and stored, so
	 * every later call rethrows the same error.
	 */
	private static MethodHandle bootstrapHandle() {
		final CallSiteLinkage callSiteLinkage = (CallSiteLinkage.cells).get(1);
		if (callSiteLinkage == null) {
			try {
				return (MethodHandle) CallSiteLinkage.keep(1,
						MethodHandles.lookup().findStatic(
								EncryptedStrings6.class, "",
								bootstrapType()),
						null).get();
			} catch (final ReflectiveOperationException ex) {
				return (MethodHandle) CallSiteLinkage
						.keep(1, null, CallSiteLinkage.failure(ex)).get();
			} catch (final LinkageError error) {
				return (MethodHandle) CallSiteLinkage.keep(1, null, error)
						.get();
			}
		}
		return (MethodHandle) callSiteLinkage.get();
	}

	private static MethodType bootstrapType() {
		final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType decryptType() {
		final Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	private static String decryptSite1(final int i, final long l) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Resolves the handle for link once into slot 3, with the same error caching as
	 * bootstrapHandle.
	 */
	private static MethodHandle linkHandle() {
		final CallSiteLinkage callSiteLinkage = (CallSiteLinkage.cells).get(3);
		if (callSiteLinkage == null) {
			try {
				return (MethodHandle) CallSiteLinkage.keep(3,
						MethodHandles.lookup().findStatic(
								EncryptedStrings6.class, "",
								linkType()),
						null).get();
			} catch (final ReflectiveOperationException ex) {
				return (MethodHandle) CallSiteLinkage
						.keep(3, null, CallSiteLinkage.failure(ex)).get();
			} catch (final LinkageError error) {
				return (MethodHandle) CallSiteLinkage.keep(3, null, error)
						.get();
			}
		}
		return (MethodHandle) callSiteLinkage.get();
	}

	/**
	 * Matches link's signature: lookup, site and name, then the collected call arguments.
	 */
	private static MethodType linkType() {
		final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static String decryptSite2(final int i, final long l) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static String decryptSite3(final int i, final long l) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * One immutable result per slot: either a value or the LinkageError met while producing it.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells;

		final Object value;

		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(final int index,
				final Object value, final LinkageError error) {
			// compareAndSet keeps the first result stored, and returning the slot's content makes
			// racing threads all use that one.
			CallSiteLinkage.cells.compareAndSet(index, null,
					new CallSiteLinkage(value, error));
			return CallSiteLinkage.cells.get(index);
		}

		Object get() {
			if (this.error != null) {
				// A stored failure is thrown again on every access instead of retrying resolution.
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
		 * arguments[2], the requested MethodType.
		 */
		static Object site(final MethodHandle target,
				final Object... arguments) {
			try {
				final Object invoke = target.invokeWithArguments(arguments);
				if (!(invoke instanceof CallSite)) {
					throw new ClassCastException();
				}
				final CallSite callSite = (CallSite) invoke;
				if (!callSite.getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return invoke;
			} catch (final Error error) {
				throw error;
			} catch (final Throwable throwable) {
				// Errors pass through unchanged; any other throwable is wrapped as
				// BootstrapMethodError.
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(final MethodHandle target,
				final Object... arguments) {
			try {
				// The target must take at least two parameters, the first a Lookup; the result is
				// then cast through identity on the Class in arguments[2].
				if (target.type().parameterCount() < 2
						|| target.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(target.invokeWithArguments(arguments));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(
				final ReflectiveOperationException reflectiveOperationException) {
			// A LinkageError cause is returned as it is; otherwise the exception type picks
			// IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
			// IncompatibleClassChangeError.
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveOperationException.getCause();
			}
			LinkageError initCause = new IncompatibleClassChangeError(
					reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				initCause = new IllegalAccessError(
						reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				initCause = new NoSuchMethodError(
						reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				initCause = new NoSuchFieldError(
						reflectiveOperationException.getMessage());
			}
			// The new error's cause is the original cause when one exists, otherwise the
			// reflective exception itself.
			initCause.initCause(reflectiveOperationException
					.getCause() == null ? reflectiveOperationException
					: reflectiveOperationException.getCause());
			return initCause;
		}

		static <T extends Throwable> RuntimeException pass(
				final Throwable t) throws T {
			throw (T) t;
		}

		static {
			// Six slots: 0, 2, 4 and 5 hold call sites, while 1 and 3 hold the bootstrap and link
			// handles.
			cells = new AtomicReferenceArray<>(6);
		}
	}
}
