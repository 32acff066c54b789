/*
 * Wraps the lookup of one named method on a class supplied by a ReflectiveClass, resolving it at
 * most once and caching the resulting Method or null. Resolution either takes the only method of a
 * given name or matches an exact parameter list through Dispatcher, logs through Config when
 * nothing or several candidates are found, and makes the result accessible. Log message texts come
 * from a DES-encrypted table that the static initializer loads and decryptString decrypts per
 * index on first use. The text helpers fetch these strings through call sites whose handles, or
 * link failures, are cached once per slot by CallSiteLinkage.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectMethod {
	private Method method;
	private static final String[] strings;
	/**
	 * Per-class base value; each message seed and the static table key are derived from it by XOR
	 * with a constant.
	 */
	private static final long key = Bootstrap3.create(0xb3997c3df61efd1cL ^ 0x37c777c8b1dc0819L, 0x47841bb9b0d33489L ^ 0xa79bd1d2b1e0f70bL, MethodHandles.lookup().lookupClass()).scale(0x7a0fb6c2c1993da7L ^ 0x7a0fd3fd27d3ac7dL);
	private ReflectiveClass source;
	private static boolean assertionsOff;
	/**
	 * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple, so
	 * decryptString builds the three objects once per thread.
	 */
	private static final Map threadCache = new HashMap<>(13);
	private Class[] paramTypes;
	private String methodName;
	private boolean resolved;
	/**
	 * Holds decrypted message texts by index, filled lazily by decryptString; it has the same size
	 * as strings.
	 */
	private static final String[] decoded;

	// Decrypts the encrypted string table into strings
	static {
		try {
			// Derives the DES key for the table from key; the same long-to-bytes split is repeated
			// in decryptString.
			final long secretKey = key ^ (0xf2911513a6dd5d0L ^ 0xf2977e99ffbc006L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int decryptMode = 2;
			final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			// Splits the long into eight big-endian bytes: byte n is (secretKey << 8n) >>> 56, so
			// 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
			final byte[] k = new byte[8];
			k[0] = (byte)(secretKey >>> 56);
			int n = 1;
			while (n < 8) {
				k[n] = (byte)(secretKey << n * 8 >>> 56);
				++n;
				if (assertionsOff) {
					throw null;
				}
			}
			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, so both sides must
			// use the same zero IV.
			cipher.init(decryptMode, secretKeyFactory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
			final String[] decrypted = new String[4];
			int count = 0;
			String encoded = "";
			int length = "".length();
			// Each record is a run of chunkLength chars; the char right after a record holds the
			// next record's length, and only the first record's length of 80 is fixed here.
			int chunkLength = 80;
			int offset = -1;
			outer: while (true) {
				offset++;
				String chunk = encoded.substring(offset, offset + chunkLength);
				int pass = -1;
				if (assertionsOff) {
					throw null;
				}
				do {
					// ISO-8859-1 maps each char to exactly one byte, which keeps the ciphertext
					// bytes intact before DES decryption and decodeUtf.
					final String decodable = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					// A pass of -1 marks the first encoded segment and 0 the second; when a
					// segment's records run out, the default branch switches to the next segment,
					// whose first record length is 64.
					switch (pass) {
						case 0: {
							decrypted[count++] = decodable;
							if ((offset += chunkLength) < length) {
								chunkLength = encoded.charAt(offset);
								if (assertionsOff) {
									throw null;
								}
								break;
							}
							// The table is published only after the last record of the second
							// segment, with decoded sized to match.
							strings = decrypted;
							decoded = new String[4];
							if (assertionsOff) {
								throw null;
							}
							break outer;
						}
						default: {
							decrypted[count++] = decodable;
							if ((offset += chunkLength) < length) {
								chunkLength = encoded.charAt(offset);
								if (assertionsOff) {
									throw null;
								}
								continue outer;
							}
							encoded = "";
							length = "".length();
							chunkLength = 64;
							offset = -1;
							break;
						}
					}
					offset++;
					chunk = encoded.substring(offset, offset + chunkLength);
					pass = 0;
				} while (!assertionsOff);
				throw null;
			}
		}
		catch (Throwable payload) {
			// Rethrows the original throwable unchanged and unchecked, so a crypto failure
			// surfaces as itself during class initialization.
			throw rethrow(payload);
		}
	}

	/**
	 * Serves as a call site target: on the first call it decrypts the string, then retargets the
	 * site to a constant that ignores the (int, long) arguments, so later calls skip decryption
	 * entirely.
	 */
	private static Object linkConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] arguments) {
		final String decryptString = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
		final Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// Dropping the int and long parameters keeps the new target's type (int, long)String,
		// which setTarget requires to match the site's type.
		mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
		return decryptString;
	}

	/**
	 * The site's first target collects the call's own arguments into an Object[] and prepends
	 * lookup, site and name, giving the four-argument shape described by constantBootstrapType.
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite mutableCallSite = new MutableCallSite(type);
		try {
			final MethodHandle asCollector = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] array = new Object[3];
			array[0] = lookup;
			array[1] = mutableCallSite;
			array[2] = name;
			// explicitCastArguments adapts the collector's Object return and parameters to the
			// exact type of the site.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, array), type));
		}
		catch (Exception ex) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), ex);
		}
		if (assertionsOff) {
			throw null;
		}
		return mutableCallSite;
	}

	/**
	 * A null paramTypes means a match by name alone; when lazy is false, the lookup runs in the
	 * constructor.
	 */
	public ReflectMethod(final ReflectiveClass source, final String methodName, final Class[] paramTypes, final boolean lazy) {
		this.source = null;
		this.methodName = null;
		this.paramTypes = null;
		this.resolved = false;
		this.method = null;
		this.source = source;
		this.methodName = methodName;
		this.paramTypes = paramTypes;
		if (!lazy) {
			this.resolveMethod();
		}
	}

	public ReflectMethod(final ReflectiveClass reflectiveClass, final String methodName) {
		this(reflectiveClass, methodName, (Class[])null, false);
	}

	public ReflectMethod(final ReflectiveClass reflectiveClass, final String methodName, final Class[] array) {
		this(reflectiveClass, methodName, array, false);
	}

	public Method resolveMethod() {
		try {
			// Combined with per-message constants below to form each log text's decryption seed.
			final long secretKey = ReflectMethod.key ^ (0xd4b0019117c9571aL ^ 0xd4b0312312536801L);
			if (this.resolved) {
				return this.method;
			}
			// The flag is set before the lookup, so a failed lookup is not retried and later calls
			// return the cached null.
			this.resolved = true;
			final Class loadClass = this.source.loadClass();
			if (loadClass == null) {
				return null;
			}
			try {
				// By name alone exactly one candidate must exist; none is logged and several are
				// warned about, each with its candidates, and both cases leave method null.
				if (this.paramTypes == null) {
					final Method[] findMethods = Dispatcher.findMethods(loadClass, this.methodName);
					if (findMethods.length <= 0) {
						Config.log(noMatchText(1620153810 ^ 1620162493, 0x3655fdc43d8c1b72L ^ 0x21747185dd5d4853L ^ secretKey) + loadClass.getName() + "" + this.methodName);
						return null;
					}
					if (findMethods.length > 1) {
						Config.warn(ambiguousText(-448645921 ^ -448655539, 0x9ee5f63226a72186L ^ 0xce0d88cfcb80eb58L ^ secretKey) + loadClass.getName() + "" + this.methodName);
						int n2 = 0;
						while (n2 < findMethods.length) {
							final Method candidate = findMethods[n2];
							Config.warn(candidateText(-10452557 ^ -10450452, 0x418d17bfae9b9372L ^ 0x98d65fd9dfeea62L ^ secretKey) + candidate);
							++n2;
							if (assertionsOff) {
								throw null;
							}
						}
						return null;
					}
					this.method = findMethods[0];
					if (assertionsOff) {
						throw null;
					}
				}
				else {
					this.method = Dispatcher.findMethod(loadClass, this.methodName, this.paramTypes);
				}
				if (this.method == null) {
					Config.log(notFoundText(-1283218997 ^ -1283195622, 0x187cafc8a9c291c2L ^ 0x509f61676d313c5eL ^ secretKey) + loadClass.getName() + "" + this.methodName);
					return null;
				}
				// Makes non-public methods invocable through the returned Method.
				this.method.setAccessible(true);
				return this.method;
			}
			catch (Throwable t) {
				// Any failure during lookup is printed and reported as null, with resolved already
				// true.
				t.printStackTrace();
				return null;
			}
		}
		catch (Throwable payload) {
			throw rethrow(payload);
		}
	}

	/**
	 * Marks the lookup as done with no method, so later resolveMethod calls return null without
	 * searching again.
	 */
	public void reset() {
		this.resolved = true;
		this.method = null;
	}

	public Class getReturnType() {
		try {
			// When Flags.flag() is 0 and no method resolves, null is returned instead of a type.
			final int flag = Flags.flag();
			final Method resolveMethod = this.resolveMethod();
			if (flag == 0 && resolveMethod == null) {
				if (assertionsOff) {
					throw null;
				}
				return null;
			}
			return resolveMethod.getReturnType();
		}
		catch (Throwable payload) {
			throw rethrow(payload);
		}
	}

	// Decodes UTF-8 style byte sequences of one to three bytes per char
	private static String decodeUtf(final byte[] array) {
		int count = 0;
		final int length = array.length;
		final char[] array2 = new char[length];
		int i = 0;
		while (i < length) {
			final int n2 = 255 & array[i];
			if (n2 < 192) {
				array2[count++] = (char)n2;
				if (assertionsOff) {
					throw null;
				}
			}
			else if (n2 < 224) {
				final char high = (char)((char)(n2 & 31) << 6);
				i++;
				array2[count++] = (char)(high | (char)(array[i] & 63));
				if (assertionsOff) {
					throw null;
				}
			}
			else if (i < length - 2) {
				final char high = (char)((char)(n2 & 15) << 12);
				i++;
				final char middle = (char)(high | (char)(array[i] & 63) << 6);
				i++;
				array2[count++] = (char)(middle | (char)(array[i] & 63));
			}
			i++;
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(array2, 0, count);
	}

	/**
	 * exists, isPresent and isActive each return isAvailable's answer.
	 */
	public boolean exists() {
		return this.isAvailable();
	}

	public boolean isPresent() {
		return this.isAvailable();
	}

	public boolean isActive() {
		return this.isAvailable();
	}

	public boolean isAvailable() {
		try {
			// With Flags.flag() 0 and a lookup already done, the cached method decides without
			// calling resolveMethod.
			if (Flags.flag() == 0 && this.resolved) {
				if (assertionsOff) {
					throw null;
				}
				if (this.method != null) {
					if (assertionsOff) {
						throw null;
					}
					return true;
				}
				if (assertionsOff) {
					throw null;
				}
				return false;
			}
			if (this.resolveMethod() != null) {
				if (assertionsOff) {
					throw null;
				}
				return true;
			}
			return false;
		}
		catch (Throwable payload) {
			throw rethrow(payload);
		}
	}

	private static String decryptString(final int n, final long n2) {
		try {
			// The table index comes from n mixed with the low bits of n2 and a constant; it has to
			// land in 0..3, the size of strings and decoded.
			final int n3 = n ^ (int)(n2 & (0xdbdbdf00666d3057L ^ 0xdbdbdf00666d4fa8L)) ^ (-207963624 ^ -207962284);
			if (ReflectMethod.decoded[n3] == null) {
				Object[] array;
				cached: {
					try {
						// Cipher instances are stateful and reinitialised on every call, so each
						// thread id gets its own set.
						final Long value = Thread.currentThread().getId();
						array = (Object[])ReflectMethod.threadCache.get(value);
						if (array != null) {
							break cached;
						}
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						ReflectMethod.threadCache.put(value, array);
					}
					catch (Exception ex) {
						throw new RuntimeException("", ex);
					}
					if (assertionsOff) {
						throw null;
					}
				}
				final byte[] array2 = new byte[8];
				array2[0] = (byte)(n2 >>> 56);
				int i = 1;
				while (i < 8) {
					// Same big-endian split as in the static initializer: n2 itself supplies the
					// DES key bytes for this entry.
					array2[i] = (byte)(n2 << i * 8 >>> 56);
					++i;
					if (assertionsOff) {
						throw null;
					}
				}
				final DESKeySpec spec = new DESKeySpec(array2);
				final SecretKey key = ((SecretKeyFactory)array[1]).generateSecret(spec);
				((Cipher)array[0]).init(2, key, (IvParameterSpec)array[2]);
				final byte[] bytes = ReflectMethod.strings[n3].getBytes("ISO-8859-1");
				// The decrypted text is cached, so each index is decrypted once; later calls
				// return the stored string.
				ReflectMethod.decoded[n3] = decodeUtf(((Cipher)array[0]).doFinal(bytes));
			}
			return ReflectMethod.decoded[n3];
		}
		catch (Throwable payload) {
			throw rethrow(payload);
		}
	}

	/**
	 * Generic sneaky throw: the cast to T is unchecked, so any throwable escapes undeclared, and
	 * the RuntimeException return type lets callers write throw rethrow(x).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T)t;
	}

	/**
	 * Slot 0 caches either the handle or the LinkageError; a cached error is thrown again by get
	 * on every later call.
	 */
	private static MethodHandle constantBootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ReflectMethod.class, "", constantBootstrapType()), null);
			}
			catch (ReflectiveOperationException thrown) {
				linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(thrown));
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}
		return (MethodHandle)linkage.get();
	}

	private static MethodType constantBootstrapType() {
		// Matches linkConstant's parameter and return types.
		final Class<?>[] parameterArray = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameterArray);
	}

	/**
	 * Builds slot 1's call site once, then invokes its current target; invokeExact requires the
	 * (int, long)String type that site checks.
	 */
	private static String noMatchText(final int index, final long seed) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable payload) {
			// Passes the target's throwable up unchanged.
			throw CallSiteLinkage.pass(payload);
		}
	}

	/**
	 * Slot 2 holds a handle of bootstrap's shape, shared by the four text helpers when building
	 * their sites.
	 */
	private static MethodHandle callSiteBootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ReflectMethod.class, "", callSiteBootstrapType()), null);
			}
			catch (ReflectiveOperationException thrown) {
				linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(thrown));
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}
		return (MethodHandle)linkage.get();
	}

	private static MethodType callSiteBootstrapType() {
		final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameterArray);
	}

	/**
	 * The type every text call site must have, as site checks.
	 */
	private static MethodType stringSiteType() {
		final Class<?>[] parameterArray = {int.class, long.class};
		return MethodType.methodType(String.class, parameterArray);
	}

	/**
	 * Same scheme as noMatchText, using slot 3.
	 */
	private static String ambiguousText(final int index, final long seed) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable payload) {
			throw CallSiteLinkage.pass(payload);
		}
	}

	/**
	 * Same scheme as noMatchText, using slot 4.
	 */
	private static String candidateText(final int index, final long seed) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable payload) {
			throw CallSiteLinkage.pass(payload);
		}
	}

	/**
	 * Same scheme as noMatchText, using slot 5.
	 */
	private static String notFoundText(final int index, final long seed) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, seed);
		}
		catch (Throwable payload) {
			throw CallSiteLinkage.pass(payload);
		}
	}

	/**
	 * One immutable record per slot holding either a value or a LinkageError.
	 */
	private static final class CallSiteLinkage
	{
		/**
		 * Six slots, indices 0 to 5, one per cached handle or call site.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first stored record, so when threads race each one gets back the
		 * same winner.
		 */
		static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
			CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
			return CallSiteLinkage.cells.get(n);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Invokes a bootstrap handle with (lookup, name, type) and rejects a result that is not a
		 * CallSite or whose target type differs from the requested type in arguments[2].
		 */
		static Object site(final MethodHandle methodHandle, final Object... arguments) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a handle of at least two parameters starting with Lookup, and converts its
		 * result through an identity handle for the class in arguments[2].
		 */
		static Object constant(final MethodHandle methodHandle, final Object... arguments) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Reuses a LinkageError cause as it is; otherwise maps access, method and field failures
		 * to the matching LinkageError, with IncompatibleClassChangeError as the fallback.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			LinkageError cause = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				cause = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				cause = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				cause = new NoSuchFieldError(ex.getMessage());
			}
			cause.initCause(ex.getCause() == null ? ex : ex.getCause());
			return cause;
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the text helpers.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T)t;
		}
	}
}
