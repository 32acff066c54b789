/*
 * Defines a named property whose allowed values are every int in an inclusive range, checked and
 * collected once in the constructor into an immutable set that getValues, equals and hashCode
 * share. The constructor's error messages come from a four-entry DES-encrypted string table: the
 * static initializer fills encodedStrings, and decryptString fills decodedStrings lazily on first
 * use of each entry. Each message piece is fetched through a MutableCallSite that bootstrap
 * builds. On its first call, constantBootstrap decrypts the string and retargets the site to a
 * constant. Linkage caches the handles and sites in six atomic cells so each is resolved once.
 */
package app.strings;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Super receives the property name and Integer.class, and values are formatted as decimal text.
 */
public class IntegerProperty extends EncryptedIdentity {
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	/**
	 * Every int from minValue to maxValue inclusive, built once in the constructor.
	 */
	private final ImmutableSet values;
	// Opaque flag: when set, the guarded paths throw
	public static boolean assertionsDisabled;
	/**
	 * Keyed by thread id, where each value is an Object[3] holding a Cipher, a SecretKeyFactory
	 * and an IvParameterSpec, so no thread shares another's Cipher state.
	 */
	private static final Map cipherCache5;
	/**
	 * Computed once at class initialization, then XORed with fixed constants to give the key longs
	 * b4 in the static block and a43 in the constructor.
	 */
	private static final long seed = Bootstrap3.create(0x388c214db032f806L ^ 0xe673a530ae34e532L,
			0x9d7419a8a9c59316L ^ 0x4d62ba9cb51b291L, MethodHandles.lookup().lookupClass())
			.scale(0xfb5c535f9a084f61L ^ 0xfb5ce64f01ff27e8L);

	// Decrypts the string table once per class load
	static {
		try {
			cipherCache5 = new HashMap<>(13);
			final long b4 = seed ^ (0xc8100092477137d0L ^ 0xc8102d63d4f93c1eL);
			final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyAsBytes = new byte[8];

			// Bytes are taken most significant first: shifting left by 8*i and then unsigned right
			// by 56 isolates byte i, so 0x0102030405060708 yields 01, 02, through 08.
			keyAsBytes[0] = (byte) (b4 >>> 56);
			for (int i = 1; i < keyAsBytes.length; i++) {
				keyAsBytes[i] = (byte) (b4 << (i * 8) >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}

			// decryptString later rebuilds the same algorithm, mode and IV spec shape per thread,
			// so its output matches this table.
			decipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyAsBytes)),
					new IvParameterSpec(new byte[8]));

			// Four slots cover both parts of the table, and decodedStrings below is indexed in
			// parallel.
			final String[] encodedStringsTemp = new String[4];
			int encodedStringsIndex = 0;
			String b3 = "";
			int b3Length = b3.length();
			int segmentLength = 24;
			int pos = -1;
			boolean lastPart = false;

			while (true) {
				pos++;
				// Segments are read as ISO-8859-1 so each char maps back to exactly one ciphertext
				// byte.
				final String segment = b3.substring(pos, pos + segmentLength);
				if (assertionsDisabled) {
					throw null;
				}
				encodedStringsTemp[encodedStringsIndex++] =
						readModifiedUtf8(decipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
				// After a segment, pos points at the char holding the next segment's length. The
				// pos++ at the top of the loop then steps past that length char.
				if ((pos += segmentLength) < b3Length) {
					// every further segment is preceded by its length
					segmentLength = b3.charAt(pos);
					continue;
				}
				// lastPart ends the loop after the second part, which starts again with its own
				// initial length of 32.
				if (lastPart) {
					break;
				}
				// switch to the second part of the table
				b3 = "";
				b3Length = b3.length();
				segmentLength = 32;
				pos = -1;
				lastPart = true;
			}
			encodedStrings = encodedStringsTemp;
			// All entries start null and are filled on demand by decryptString.
			decodedStrings = new String[4];
		} catch (Throwable thrown) {
			// rethrow lets a checked exception leave the initializer without wrapping it in a
			// RuntimeException.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns its argument, so each catch block rethrows the very same IllegalArgumentException.
	 */
	private static IllegalArgumentException passThrough(final IllegalArgumentException e) {
		return e;
	}

	/**
	 * Builds a call site whose target collects the call's arguments into Object[] and forwards
	 * them, with lookup, site and name bound first, to constantBootstrap. That first call then
	 * replaces the target.
	 */
	private static CallSite bootstrap(
		final MethodHandles.Lookup lookup,
		final String name,
		final MethodType type) {
		final MutableCallSite site = new MutableCallSite(type);
		try {
			// The collector packs type.parameterCount() arguments, the int index and long key for
			// string sites, into constantBootstrap's fourth parameter.
			final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			// explicitCastArguments adapts constantBootstrap's Object result to the site's return
			// type, such as String.
			site.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	/**
	 * Each call makes a new instance, and create simply delegates here.
	 */
	public static IntegerProperty of(
		final String name, final int minValue, final int maxValue) {
		return new IntegerProperty(name, minValue, maxValue);
	}

	public static IntegerProperty create(final String name, final int minValue, final int maxValue) {
		return of(name, minValue, maxValue);
	}

	/**
	 * A null value throws NullPointerException here.
	 */
	public String toText(final Integer value) {
		return value.toString();
	}

	protected IntegerProperty(
			final String name, final int minValue, final int maxValue) {
		super(name, Integer.class);
		// Base for the per-message key longs, each formed by XORing two constants with a43.
		final long a43 = seed ^ (0xb161f60a32eb211eL ^ 0xb161b6bed0386b43L);

		// Zero is accepted and -1 is rejected. The message is the decrypted prefix, then the name,
		// then the decrypted suffix.
		if (minValue < 0) {
			throw new IllegalArgumentException(
					negativeMinPrefix(666276179 ^ 666298389,
							0x6fe63d2d25d73a39L ^ 0x115653c53640f446L ^ a43) +
					name +
					negativeMinSuffix(1382779671 ^ 1382807652,
							0x912293c1d8de7fb6L ^ 0xcc741b856e633bfdL ^ a43));
		}
		try {
			// The range must hold at least two values: (0, 0) is rejected, while (0, 1) is
			// accepted.
			if (maxValue <= minValue) {
				throw new IllegalArgumentException(
						emptyRangePrefix(-2029883343 ^ -2029900739,
								0x1b2e2d840ab41d8cL ^ 0x583284e2d3b076bbL ^ a43) +
						name +
						emptyRangeSuffix(-133057919 ^ -133057917,
								0x6df9a567f4558922L ^ 0x40ee192eef943e1aL ^ a43) +
						minValue + "");
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}

		final HashSet<Integer> valuesCollector = Sets.newHashSet();

		try {
			// Inclusive bounds: min 0 and max 3 add 0, 1, 2 and 3, which is four values.
			for (int i = minValue; i <= maxValue; ++i) {
				valuesCollector.add(i);
				if (assertionsDisabled) {
					throw null;
				}
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
		values = ImmutableSet.copyOf(valuesCollector);
	}

	/**
	 * Decodes one- to three-byte sequences into chars. The char array is sized to the byte count,
	 * since output never holds more chars than input bytes.
	 */
	private static String readModifiedUtf8(final byte[] bytes) {
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		for (int pos = 0; pos < length; pos++) {
			final int unit = 0xFF & bytes[pos];
			// Any byte below 0xC0, including a stray 0x80 to 0xBF, becomes a char of the same
			// value.
			if (unit < 0xC0) {
				chars[count++] = (char) unit;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (unit < 0xE0) {
				// Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				char c = (char) ((char) (unit & 0x1F) << 6);
				c = (char) (c | (char) (bytes[++pos] & 0x3F));
				chars[count++] = c;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (pos < length - 2) {
				char c = (char) ((char) (unit & 0x0F) << 12);
				c = (char) (c | (char) (bytes[++pos] & 0x3F) << 6);
				c = (char) (c | (char) (bytes[++pos] & 0x3F));
				chars[count++] = c;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	@Override
	public String format(final Comparable comparable) {
		return toText((Integer) comparable);
	}

	@Override
	public Collection getValues() {
		return values;
	}

	@Override
	public boolean equals(final Object other) {
		// Instances are equal only when they have the same runtime class, pass super.equals and
		// hold equal value sets.
		if (this == other) {
			if (assertionsDisabled) {
				throw null;
			}
			return true;
		}
		if (other == null)
			return false;
		if (assertionsDisabled) {
			throw null;
		}
		if (getClass() != other.getClass())
			return false;
		if (assertionsDisabled) {
			throw null;
		}
		if (!super.equals(other)) {
			if (assertionsDisabled) {
				throw null;
			}
			return false;
		}
		final IntegerProperty that = (IntegerProperty) other;
		return values.equals(that.values);
	}

	@Override
	public int hashCode() {
		// Combines the same parts equals compares, so equal instances hash alike.
		return 31 * super.hashCode() + values.hashCode();
	}

	// Decrypts one table entry with a per-thread DES cipher and caches the result
	private static String decryptString(
		final int encodedStringIndex, final long keyValue) {
		try {
			// The table slot comes from the key's low 15 bits. For example, index 1 with low bits
			// 0x2B91 gives 1 ^ 0x2B91 ^ 0x2B90 = 0.
			final int decodedStringIndex = encodedStringIndex ^
					(int) (keyValue & 0x7FFFL) ^
					0x2B90;

			// Only the first request for a slot decrypts it, and later calls return the stored
			// string.
			if (decodedStrings[decodedStringIndex] == null) {
				Object[] cipherData;
				try {
					// Each thread reuses its own cipher objects, creating them on its first
					// request.
					final Long threadId = Thread.currentThread().getId();
					cipherData = (Object[]) cipherCache5.get(threadId);

					if (cipherData == null) {
						cipherData = new Object[3];
						cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherData[1] = SecretKeyFactory.getInstance("DES");
						cipherData[2] = new IvParameterSpec(new byte[8]);
						cipherCache5.put(threadId, cipherData);
						if (assertionsDisabled) {
							throw null;
						}
					}
				} catch (final Exception ex) {
					throw new RuntimeException("", ex);
				}

				final byte[] keyAsBytes = new byte[8];

				// Byte order matches the static block: the most significant byte goes first.
				keyAsBytes[0] = (byte) (keyValue >>> 56);
				for (int i = 1; i < keyAsBytes.length; ++i) {
					keyAsBytes[i] = (byte) (keyValue << (i * 8) >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
				final SecretKey key =
						((SecretKeyFactory)
								cipherData[1]).
								generateSecret(keySpec);
				((Cipher) cipherData[0]).
						init(Cipher.DECRYPT_MODE,
								key, (IvParameterSpec)
										cipherData[2]);

				final byte[] encoded = encodedStrings[decodedStringIndex].
						getBytes("ISO-8859-1");

				decodedStrings[decodedStringIndex] =
						readModifiedUtf8(
								((Cipher) cipherData[0]).doFinal(encoded));
			}
			return decodedStrings[decodedStringIndex];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Runs on a site's first invocation: it decrypts the string for the given index and key,
	 * returns it for that call, and retargets the site.
	 */
	private static Object constantBootstrap(
		final MethodHandles.Lookup caller,
		final MutableCallSite callSite,
		final String name,
		final Object[] arguments) {
		final int decodeableEncodedStringIndex = (Integer) arguments[0];
		final long keyValue = (Long) arguments[1];
		final String decString =
					decryptString(decodeableEncodedStringIndex, keyValue);
		final MethodHandle newHandle = MethodHandles.constant(
				String.class, decString);
		// The constant handle ignores the (int, long) arguments, so it keeps the site's type while
		// skipping decryption on later calls.
		final MethodHandle newHandleWithDummyParam =
				MethodHandles.dropArguments(
						newHandle, 0, new Class[]{Integer.TYPE, Long.TYPE});

		callSite.setTarget(newHandleWithDummyParam);

		return decString;
	}

	/**
	 * The unchecked cast to an erased T lets any Throwable propagate undeclared. The return type
	 * lets callers write throw rethrow(x).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static MethodHandle constantBootstrapHandle() {
		// Cell 0 keeps the constantBootstrap handle, or the error from resolving it, so the lookup
		// runs once.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
						MethodHandles.lookup().findStatic(IntegerProperty.class, "", constantBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantBootstrapType() {
		final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String negativeMinPrefix(final int index, final long keyValue) {
		// Cells 1, 3, 4 and 5 each hold a separate call site, so each message piece caches its own
		// string.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long)String signature that stringSiteType
			// supplies.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyValue);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 2's bootstrap handle is shared by all four string methods.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						MethodHandles.lookup().findStatic(IntegerProperty.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType() {
		final Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String negativeMinSuffix(final int index, final long keyValue) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyValue);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String emptyRangePrefix(final int index, final long keyValue) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyValue);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String emptyRangeSuffix(final int index, final long keyValue) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyValue);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily links and caches the call sites and method handles used above
	private static final class Linkage {
		/**
		 * Cell 0 holds the constantBootstrap handle, cells 1, 3, 4 and 5 the string call sites,
		 * and cell 2 the bootstrap handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(final int cell, final Object value, final LinkageError error) {
			// compareAndSet lets the first writer win, and the read returns that stored entry, so
			// racing threads all use one Linkage.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A stored error is rethrown on every call, so a failed link fails the same way each
			// time.
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes a bootstrap handle and checks that it returns a CallSite whose target type
		 * equals arguments[2]. Errors pass unchanged, and other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				final Object made = bootstrap.invokeWithArguments(arguments);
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

		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				// Requires at least two parameters with a Lookup first, then converts the
				// bootstrap result to the class in arguments[2].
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

		static LinkageError failure(final ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			// Later checks override earlier ones, so NoSuchMethodException becomes
			// NoSuchMethodError, and an unmatched type keeps IncompatibleClassChangeError.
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
			// The cause is the exception's own cause when there is one, otherwise the exception
			// itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same erased-cast rethrow as the outer class's rethrow, used by the string methods.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
