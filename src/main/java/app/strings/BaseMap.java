/*
 * Keeps key-value pairs behind the KeyedCollection interface. Lookups, membership checks, a
 * read-only key view and iteration over values all go to a map built by the overridable newMap
 * factory. put rejects null keys and values, and logs at debug level when it replaces an existing
 * key. The text of that log message is held encrypted. The static initializer decrypts a DES
 * string table with a key derived from Bootstrap3. put then fetches each message part through a
 * call site created via Linkage, whose bootstrap decrypts the string and relinks the site to
 * return it as a constant.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * newMap runs from the field initializer of map during BaseMap construction, before any subclass
 * field or constructor body, so an override must not read subclass state.
 */
public class BaseMap implements KeyedCollection
{
	private static final Logger                logger     = LogManager.getLogger();
	private static final String[]              strings;
	/**
	 * Holds the decrypted strings by slot. It has two entries to match the table, so every slot
	 * computed in decryptString must be 0 or 1.
	 */
	private static final String[]              cache      = new String[2];
	/**
	 * Built once through the overridable factory; BiIndexedMap relies on it being a BiMap.
	 */
	protected final Map                        map        = newMap();
	/**
	 * Class-wide key from Bootstrap3; the keys in the static initializer and in put are each this
	 * value XOR a constant.
	 */
	private static final long                  key        = Bootstrap3.create(0x81520b0cc62919dL ^ 0xddb68eaf5de2f1d6L, 0x8c3e8a6f7b3830ffL ^ 0xd77e06d7146a3ff5L, MethodHandles.lookup().lookupClass()).scale(0xb37b62a1ce75c85bL ^ 0xb37bed0a3ea71eb2L);
	/**
	 * Maps each thread id to its own Cipher, SecretKeyFactory and IV. A Cipher keeps state between
	 * init and doFinal, so threads are not meant to share one.
	 */
	private static final Map<Long, Object[]>   threadArgs = new HashMap<>(13);
	// Decrypts the encrypted string table with a DES key derived from the class key.
	static
	{
		try
		{
			// Table key: the class key XOR a constant, whose eight bytes become the DES key below.
			final long x = key ^ (0xae2e1c56900e4c4fL ^ 0xae2e42fca25da1ebL);
			final Cipher decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			final byte[]           ke  = new byte[8];
			// Splits x big-endian: byte i is x shifted left 8i bits then right 56, so x =
			// 0x0102030405060708 gives ke = {1,2,3,4,5,6,7,8}.
			ke[0] = (byte) (x >>> 56);
			int i = 1;
			while (i < 8)
			{
				ke[i] = (byte) (x << (i * 8) >>> 56);
				i++;
			}
			// Mode 2 is Cipher.DECRYPT_MODE, in CBC with an IV of eight zero bytes.
			decryptor.init(2, skf.generateSecret(new DESKeySpec(ke)), new IvParameterSpec(new byte[8]));
			final String as      = "";
			final int    length  = as.length();
			// The first chunk is 32 characters long. After it, the cursor steps past a length
			// character, so for a second chunk of length n the length sits at 32 and the chunk
			// spans 33 to 33+n.
			int          offset  = 32;
			int          index   = -1;
			int          count   = 0;
			final String[] array = new String[2];
			while (true)
			{
				index++;
				final String s = as.substring(index, index + offset);
				// ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive
				// being stored in a String; intern shares equal strings.
				final String string = decodeBytes(decryptor.doFinal(s.getBytes("ISO-8859-1"))).intern();
				array[count++] = string;
				index = index + offset;
				// Stops once the cursor reaches the end. array has room for two strings, so the
				// table must hold at most two chunks.
				if (index >= length)
				{
					break;
				}
				// each following chunk is prefixed by its length
				offset = as.charAt(index);
			}
			strings = array;
		}
		catch (final Throwable ex)
		{
			// rethrow lets checked crypto exceptions leave the initializer unwrapped, which the
			// JVM then reports as ExceptionInInitializerError.
			throw rethrow(ex);
		}
	}
	protected BaseMap()
	{
	}
	protected Map newMap()
	{
		return Maps.newHashMap();
	}
	// Decodes the UTF-8-like byte encoding of the string table.
	private static String decodeBytes(final byte[] buffer)
	{
		// A byte below 0xC0 becomes one char. Lead bytes 0xC0-0xDF join their low 5 bits with the
		// next byte's low 6, and higher leads join 4+6+6 bits from three bytes; C3 A9 gives
		// (3<<6)|0x29 = 0xE9.
		int out = 0;
		final int length = buffer.length;
		// Each char consumes at least one byte, so out never exceeds length and this buffer is
		// large enough.
		final char[] buf = new char[length];
		int i = 0;
		while (i < length)
		{
			final int b = 0xff & buffer[i];
			if (b < 0xc0)
			{
				buf[out++] = (char) b;
			}
			else if (b < 0xe0)
			{
				final char high = (char) ((char) (b & 0x1f) << 6);
				i++;
				buf[out++] = (char) (high | (char) (buffer[i] & 0x3f));
			}
			else if (i < length - 2)
			{
				final char high = (char) ((char) (b & 0x0f) << 12);
				i++;
				final char mid = (char) (high | (char) (buffer[i] & 0x3f) << 6);
				i++;
				buf[out++] = (char) (mid | (char) (buffer[i] & 0x3f));
			}
			i++;
		}
		return new String(buf, 0, out);
	}
	public boolean containsKey(final Object key)
	{
		return map.containsKey(key);
	}
	public Set keys()
	{
		// The view is backed by the live map, so later puts show through it.
		return Collections.unmodifiableSet(map.keySet());
	}
	@Override
	public void put(final Object key, final Object value)
	{
		// Key shared by the two log message strings, derived from the class key.
		final long x = BaseMap.key ^ (0x52421a3187b2b998L ^ 0x52426d3f2ac57b01L);
		Validate.notNull(key);
		Validate.notNull(value);
		// An existing key is still overwritten; the check only adds a debug line that wraps the
		// key in two decrypted strings.
		if (map.containsKey(key))
		{
			logger.debug(linkedDecrypt(25770, 0x20ded9e1f3be4417L ^ 0x1cd5b7c197534119L ^ x) + key
					+ linkedDecryptAlt(20153, 0xf1b9b876719239a0L ^ 0xbb657af388a196bcL ^ x));
		}
		map.put(key, value);
	}
	@Override
	public Object get(final Object key)
	{
		return map.get(key);
	}
	@Override
	public Iterator iterator()
	{
		// Yields values only, in whatever order the backing map iterates.
		return map.values().iterator();
	}
	// Bootstrap for the string call sites: routes each call to bootstrapConstant.
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String invokedName, final MethodType invokedType)
	{
		// The returned site collects its call arguments into an Object[]. It then passes them to
		// the bootstrapHandle target with lookup, the site itself and the name prefixed.
		final MutableCallSite invoke = new MutableCallSite(invokedType);
		try
		{
			final MethodHandle delegate = bootstrapHandle().asCollector(Object[].class, invokedType.parameterCount());
			final Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = invoke;
			args[2] = invokedName;
			// explicitCastArguments adapts the Object-typed delegate back to the exact type
			// declared at the call site.
			invoke.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(delegate, 0, args), invokedType));
		}
		catch (final Exception e)
		{
			throw new RuntimeException("" + " : " + invokedName + " : " + invokedType.toString(), e);
		}
		return invoke;
	}
	// Decrypts the string once and relinks the call site to return it as a constant.
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite invoke,
			final String invokedName, final Object[] args)
	{
		// args[0] is the int index and args[1] the long key given at the call site.
		final String result = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle;
		{
			// Once relinked, the site returns this String directly, so later calls skip
			// decryptString.
			handle = MethodHandles.constant(String.class, result);
			invoke.setTarget(handle);
		}
		return result;
	}
	private static String decryptString(final int index, final long key)
	{
		try
		{
			// The slot is index XOR the low 15 bits of key XOR a constant, and must land on 0 or 1
			// for the two-entry table.
			final int slot = index ^ (int) (key & 0x7fffL) ^ 18573;
			if (cache[slot] == null)
			{
				Object[] params;
				try
				{
					// Looks up this thread's cipher objects by thread id and creates them on that
					// thread's first request.
					final Long long1 = Long.valueOf(Thread.currentThread().getId());
					params = threadArgs.get(long1);
					if (params == null)
					{
						params    = new Object[3];
						params[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						params[1] = SecretKeyFactory.getInstance("DES");
						params[2] = new IvParameterSpec(new byte[8]);
						threadArgs.put(long1, params);
					}
				}
				catch (final Exception e)
				{
					throw new RuntimeException("", e);
				}
				// Uses the same big-endian byte split as the static initializer, applied to the
				// caller's key.
				final byte[] ke = new byte[8];
				ke[0] = (byte) (key >>> 56);
				int i = 1;
				while (i < 8)
				{
					ke[i] = (byte) (key << (i * 8) >>> 56);
					i++;
				}
				final DESKeySpec keySpec = new DESKeySpec(ke);
				final SecretKey sk       = ((SecretKeyFactory) params[1]).generateSecret(keySpec);
				((Cipher) params[0]).init(Cipher.DECRYPT_MODE, sk, (IvParameterSpec) params[2]);
				// The entry was already decrypted once by the static initializer, and is decrypted
				// again here with the per-call key.
				final byte[] cryptBytes = strings[slot].getBytes("ISO-8859-1");
				// Cached per slot, so each slot is decrypted only on its first request.
				cache[slot] = decodeBytes(((Cipher) params[0]).doFinal(cryptBytes));
			}
			return cache[slot];
		}
		catch (final Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	/**
	 * The unchecked cast to T lets checked exceptions escape without wrapping; the return type
	 * only lets callers write throw rethrow(ex).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T, RuntimeException
	{
		throw (T) ex;
	}
	@SuppressWarnings("all")
	private static MethodHandle bootstrapHandle()
	{
		// Cell 0 caches the resolved handle or the error it failed with; a stored error is
		// rethrown on every later call.
		Object handle = Linkage.cells.get(0);
		if (handle == null)
		{
			try
			{
				// keep uses compareAndSet, so when threads race, the first stored Linkage wins and
				// all of them return it.
				handle = Linkage.keep(0, MethodHandles.lookup().findStatic(BaseMap.class, "", bootstrapType()), null);
			}
			catch (final ReflectiveOperationException e)
			{
				handle = Linkage.keep(0, null, Linkage.failure(e));
			}
			catch (final LinkageError e)
			{
				handle = Linkage.keep(0, null, e);
			}
		}
		return ((MethodHandle) ((Linkage) handle).get());
	}
	private static MethodType bootstrapType()
	{
		// Matches bootstrapConstant: lookup, call site, name and argument array, returning Object.
		final Class<?>[] classes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, classes);
	}
	private static String linkedDecrypt(final int index, final long key)
	{
		// Cell 1 holds this method's own call site. It is built once by invoking the site
		// bootstrap with a lookup, the name and an (int, long) to String type.
		Object handle = Linkage.cells.get(1);
		if (handle == null)
		{
			try
			{
				handle = Linkage.keep(1, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
						decryptType()), null);
			}
			catch (final LinkageError e)
			{
				handle = Linkage.keep(1, null, e);
			}
		}
		try
		{
			// invokeExact needs the exact (int, long)String signature, which site has checked
			// against decryptType.
			return (String) ((CallSite) ((Linkage) handle).get()).getTarget().invokeExact(index, key);
		}
		catch (final Throwable x)
		{
			// pass rethrows whatever the target threw, checked or not, without wrapping.
			throw Linkage.pass(x);
		}
	}
	private static MethodHandle siteBootstrapHandle()
	{
		// Cell 2 caches the bootstrap handle shared by both decrypt methods.
		Object handle = Linkage.cells.get(2);
		if (handle == null)
		{
			try
			{
				handle = Linkage.keep(2, MethodHandles.lookup().findStatic(BaseMap.class, "", siteBootstrapType()),
						null);
			}
			catch (final ReflectiveOperationException e)
			{
				handle = Linkage.keep(2, null, Linkage.failure(e));
			}
			catch (final LinkageError e)
			{
				handle = Linkage.keep(2, null, e);
			}
		}
		return ((MethodHandle) ((Linkage) handle).get());
	}
	private static MethodType siteBootstrapType()
	{
		// Same shape as bootstrap: lookup, name and type to CallSite.
		final Class<?>[] classes = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, classes);
	}
	private static MethodType decryptType()
	{
		return MethodType.methodType(String.class, int.class, long.class);
	}
	private static String linkedDecryptAlt(final int index, final long key)
	{
		// Like linkedDecrypt, but with its own site in cell 3, so the two log strings link and
		// cache separately.
		Object handle = Linkage.cells.get(3);
		if (handle == null)
		{
			try
			{
				handle = Linkage.keep(3, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
						decryptType()), null);
			}
			catch (final LinkageError e)
			{
				handle = Linkage.keep(3, null, e);
			}
		}
		try
		{
			return (String) ((CallSite) ((Linkage) handle).get()).getTarget().invokeExact(index, key);
		}
		catch (final Throwable x)
		{
			throw Linkage.pass(x);
		}
	}
	// Lazily resolved method handles and call sites, or the linkage error they failed with.
	private static final class Linkage
	{
		/**
		 * Cells 0 and 2 hold bootstrap handles; cells 1 and 3 hold the call sites of the two
		 * decrypt methods.
		 */
		private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		private final LinkageError error;
		private final Object value;
		Linkage(final Object value, final LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		static Linkage keep(final int n, final Object o, final LinkageError e)
		{
			cells.compareAndSet(n, null, new Linkage(o, e));
			return cells.get(n);
		}
		Object get()
		{
			// A stored failure is thrown on each access, so a failed link is never retried.
			if (error != null)
			{
				throw error;
			}
			return value;
		}
		/**
		 * Invokes the bootstrap with array and requires a CallSite whose target type equals
		 * array[2]. Errors pass through, and anything else becomes BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array)
		{
			Object returnType;
			try
			{
				returnType = methodHandle.invokeWithArguments(array);
				if (!CallSite.class.isInstance(returnType))
				{
					throw new ClassCastException();
				}
				final MethodType type = ((CallSite) returnType).getTarget().type();
				if (!type.equals(array[2]))
				{
					throw new WrongMethodTypeException();
				}
				return returnType;
			}
			catch (final Error error)
			{
				throw error;
			}
			catch (final Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Requires at least two parameters with a Lookup first, then passes the bootstrap result
		 * through an identity handle for the class in array[2].
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array)
		{
			try
			{
				final MethodType type = methodHandle.type();
				if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (final Error error)
			{
				throw error;
			}
			catch (final Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Uses the cause if it is already a LinkageError. Otherwise it picks IllegalAccessError,
		 * NoSuchMethodError or NoSuchFieldError by exception type, defaulting to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException ex)
		{
			LinkageError e;
			if (ex.getCause() instanceof LinkageError)
			{
				e = (LinkageError) ex.getCause();
			}
			else
			{
				e = new IncompatibleClassChangeError(ex.getMessage());
				if (ex instanceof IllegalAccessException)
				{
					e = new IllegalAccessError(ex.getMessage());
				}
				if (ex instanceof NoSuchMethodException)
				{
					e = new NoSuchMethodError(ex.getMessage());
				}
				if (ex instanceof NoSuchFieldException)
				{
					e = new NoSuchFieldError(ex.getMessage());
				}
				// Chains the original cause, or the exception itself when it has none.
				e.initCause(ex.getCause() == null ? ex : ex.getCause());
			}
			return e;
		}
		static <T extends Throwable> RuntimeException pass(final Throwable ex) throws T,
		RuntimeException
		{
			throw (T) ex;
		}
	}
}
