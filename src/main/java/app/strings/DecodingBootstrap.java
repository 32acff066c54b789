/*
 * Builds a Response for a stone-slab block state from three strings that are decrypted only when
 * first needed. createEntry copies the state's properties, takes the variant's name, and picks a
 * second string by the seamless flag. Each string comes from a decodeLinked method, which links a
 * MutableCallSite once through method handles. The first call on that site runs decodeString,
 * which DES-decrypts one entry of encryptedStrings, caches it in decodedStrings and turns the site
 * into a constant. Linked sites and handles are cached per slot in CallSiteCell.cells, and cipher
 * objects are cached per thread in threadCache.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecodingBootstrap extends AbstractMapper
{
	/**
	 * Keyed by the boxed thread id; each value is an Object[3] holding a Cipher, a DES
	 * SecretKeyFactory and an all-zero IV, in that order.
	 */
	private static final Map threadCache;
	/**
	 * One slot per entry of encryptedStrings, null until decodeString fills it, so each string is
	 * decrypted at most once.
	 */
	private static final String[] decodedStrings;
	final Parent owner;
	public static boolean $assertionsDisabled$$;
	/**
	 * Every decryption key in this class is this value XORed with a constant, so changing it
	 * changes every key.
	 */
	private static final long key = Bootstrap3.create(0x6597f7bf76299b3L ^ 0x253609ee8804bdfdL, 0xc622aab9a13497c3L ^ 0x254a9549769f52ecL, MethodHandles.lookup().lookupClass()).derive(0x3cc5c3203fe53e22L ^ 0x3cc55036c0eb5d1eL);
	/**
	 * Each entry is turned back into bytes with ISO-8859-1 and decrypted again in decodeString, so
	 * every char must fit in one byte.
	 */
	private static final String[] encryptedStrings;
	
	@Override
	protected Response createEntry(final Table state) 
	{
		// l is mixed into the long argument of each decodeLinked call below and so into each
		// string's DES key.
		final long l = key ^ (0x50254a7d714d79e6L ^ 0x5025220fadcf76d4L);
		// Guava copies the entries into a new insertion-ordered map, so the removals below touch
		// only the copy.
		final LinkedHashMap map = Maps.newLinkedHashMap(state.toMap());
		// remove returns the variant value it drops, and nameOfConstant turns it into the start of
		// the Response's first string.
		final String s = StoneSlabBlock.VARIANT.nameOfConstant((Enum) map.remove(StoneSlabBlock.VARIANT));
		String s2;
		secure: 
		{
			try 
			{
				map.remove(StoneSlabBlock.SEAMLESS);
				// The flag is read from state, not from the copy, so removing it on the line above
				// does not affect this test.
				if ((Boolean) state.getValue(StoneSlabBlock.SEAMLESS)) 
				{
					s2 = decodeLinked0((int) (-2550520L ^ -2553418L), 0xf707b2cceee48c73L ^ 0xb566c8e23e3ae64eL ^ l);
					if ($assertionsDisabled$$)
						throw null;
					// Leaving the labelled block skips the fallback assignment below, so s2 keeps
					// the seamless string.
					break secure;
				}
			}
			catch (final PayloadException failure) 
			{
				// passThrough returns its argument unchanged, so the exception propagates as it
				// is.
				throw passThrough(failure);
			}
			// Reached only when the seamless flag is false.
			s2 = decodeLinked1((int) (1281538279L ^ 1281531897L), 0xd74ee29d8ea39fcaL ^ 0xcf3433bc4e94ce56L ^ l);
		}
		final String s3 = s2;
		return new Response(s + decodeLinked2((int) (-472022395L ^ -472014520L), 0x32f1680fa77c0f23L ^ 0x6a52cbcd36b75a6fL ^ l), s3);
	}
	
	private static String decodeString(final int n, final long n2) 
	{
		try 
		{
			// For example, n = 0x4FFF with low 15 bits of n2 equal to 1 gives index 1; an index
			// outside 0..2 throws and is rethrown by the catch.
			final int n3 = n ^ (int) (n2 & 0x7FFFL) ^ 0x4FFF;
			if (decodedStrings[n3] == null) 
			{
				Object[] value;
				// cipher objects are kept per thread
				cached: 
				{
					try 
					{
						final Long threadId = Thread.currentThread().getId();
						value = (Object[]) threadCache.get(threadId);
						if (value != null) 
						{
							break cached;
						}
						value = new Object[3];
						// DES works on 8-byte blocks, which is why the IV below is 8 bytes.
						value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						value[1] = SecretKeyFactory.getInstance("DES");
						value[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, value);
					}
					catch (Exception ex) 
					{
						throw new RuntimeException("", ex);
					}
					if ($assertionsDisabled$$)
						throw null;
				}
				// the DES key is the big-endian bytes of the call's long argument
				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (n2 >>> 56);
				int i = 1;
				while (i < 8) 
				{
					// With n2 = 0x0102030405060708 the loop yields bytes 01 through 08; each shift
					// moves byte i to the top before the unsigned shift drops the rest.
					keyBytes[i] = (byte) (n2 << i * 8 >>> 56);
					i++;
					if ($assertionsDisabled$$)
						throw null;
				}
				final DESKeySpec spec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory) value[1]).generateSecret(spec);
				((Cipher) value[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) value[2]);
				final byte[] bytes = encryptedStrings[n3].getBytes("ISO-8859-1");
				decodedStrings[n3] = bytesToString(((Cipher) value[0]).doFinal(bytes));
			}
			return decodedStrings[n3];
		}
		catch (final Throwable thrown) 
		{
			// rethrow throws the original Throwable unwrapped, checked or not.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Decodes one, two or three byte sequences into chars: bytes below 192 map straight to a char,
	 * so n can end below the array length.
	 */
	private static String bytesToString(final byte[] array) 
	{
		final char[] array2 = new char[array.length];
		int n = 0;
		for (int i = 0; i < array.length; ++i) 
		{
			final int n2 = 0xFF & array[i];
			if (n2 < 192) 
			{
				array2[n++] = (char) n2;
				if ($assertionsDisabled$$)
					throw null;
			}
			else if (n2 < 224) 
			{
				// For bytes 0xC3 0xA9: (3 << 6) | 0x29 gives char 0xE9.
				final char c = (char) ((char) (n2 & 0x1F) << 6);
				final char c2 = (char) (c | (char) (array[++i] & 0x3F));
				array2[n++] = c2;
				if ($assertionsDisabled$$)
					throw null;
			}
			else if (i < array.length - 2) 
			{
				final char c = (char) ((char) (n2 & 0xF) << 12);
				final char c1 = (char) (c | (char) (array[++i] & 0x3F) << 6);
				final char c3 = (char) (c1 | (char) (array[++i] & 0x3F));
				array2[n++] = c3;
			}
			if ($assertionsDisabled$$)
				throw null;
		}
		return new String(array2, 0, n);
	}
	
	DecodingBootstrap(final Parent owner) 
	{
		this.owner = owner;
	}
	/**
	 * array holds the int and long the call site was invoked with; after decoding, the target is
	 * swapped for a constant that ignores those two arguments but keeps the (int, long) String
	 * type.
	 */
	private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) 
	{
		final String value = decodeString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
		final MethodHandle constant = MethodHandles.constant(String.class, value);
		final Class[] array2 = new Class[2];
		array2[0] = int.class;
		array2[1] = long.class;
		// later calls return the decoded string directly
		mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, array2));
		return value;
	}
	private static PayloadException passThrough(final PayloadException ca) 
	{
		return ca;
	}
	/**
	 * The initial target binds lookup, the site and its name as the first three arguments of the
	 * string bootstrap handle and collects the call's own arguments into an Object[], so the first
	 * invocation reaches bootstrapString.
	 */
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) 
	{
		final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try 
		{
			final MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
			final Object[] array = new Object[3];
			array[0] = lookup;
			array[1] = mutableCallSite;
			array[2] = s;
			// explicitCastArguments narrows the handle's Object result and parameters to the
			// site's exact type, which invokeExact in the decodeLinked methods requires.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, array), methodType));
		}
		catch (Exception ex) 
		{
			throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), ex);
		}
		if ($assertionsDisabled$$)
			throw null;
		return mutableCallSite;
	}
	/**
	 * The unchecked cast to T lets a checked Throwable leave without wrapping; the declared return
	 * type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T 
	{
		throw (T) t;
	}
	/**
	 * Uses slot 0. The first call links the site; a LinkageError is stored in the slot so later
	 * calls throw the same error instead of linking again.
	 */
	private static String decodeLinked0(final int c, final long l) 
	{
		CallSiteCell linked = CallSiteCell.cells.get(0);
		if (linked == null) 
		{
			try 
			{
				linked = CallSiteCell.keep(0, CallSiteCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
			}
			catch (LinkageError error) 
			{
				linked = CallSiteCell.keep(0, null, error);
			}
		}
		try 
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(c, l);
		}
		catch (Throwable thrown) 
		{
			throw CallSiteCell.pass(thrown);
		}
	}
	static 
	{
		try 
		{
			// Created before any decryption so decodeString always finds the cache.
			threadCache = new HashMap<>(13);
			final long l = key ^ (0x26851a087c14318eL ^ 0x268519724ee25ca1L);
			final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (l >>> 56);
			int k = 1;
			while (k < 8) 
			{
				keyBytes[k] = (byte) (l << k * 8 >>> 56);
				k++;
				if ($assertionsDisabled$$)
					throw null;
			}
			instance.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] array = new String[3];
			int n = 0;
			final String s = "";
			final int length = "".length();
			int n2 = 16;
			int n3 = -1;
			// each chunk is prefixed by its length, the first one is 16 chars long
			while (true) 
			{
				n3++;
				final String s2 = s.substring(n3, n3 + n2);
				if ($assertionsDisabled$$)
					throw null;
				// Each chunk decrypts to one string, interned and stored in order; the loop ends
				// once the position passes the source length.
				final String string = bytesToString(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
				if ($assertionsDisabled$$)
					throw null;
				array[n++] = string;
				if ((n3 += n2) >= length) 
				{
					break;
				}
				// The char after a chunk gives the next chunk's length; the n3++ at the top of the
				// loop steps past it.
				n2 = s.charAt(n3);
				if ($assertionsDisabled$$)
					throw null;
			}
			encryptedStrings = array;
			// Same length as encryptedStrings, since indexes are shared.
			decodedStrings = new String[3];
			if ($assertionsDisabled$$)
				throw null;
		}
		catch (final Throwable thrown) 
		{
			throw rethrow(thrown);
		}
	}
	/**
	 * Resolves a static method of this class with the (Lookup, String, MethodType) CallSite type
	 * and caches it in slot 1; failure converts reflective exceptions into the matching
	 * LinkageError.
	 */
	private static MethodHandle callSiteBootstrapHandle() 
	{
		CallSiteCell linked = CallSiteCell.cells.get(1);
		if (linked == null) 
		{
			try 
			{
				linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(DecodingBootstrap.class, "", callSiteBootstrapType()), null);
			}
			catch (ReflectiveOperationException error) 
			{
				linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
			}
			catch (LinkageError error) 
			{
				linked = CallSiteCell.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	private static MethodType callSiteBootstrapType() 
	{
		final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, array);
	}
	private static MethodType linkedStringType() 
	{
		final Class<?>[] array = {int.class, long.class};
		return MethodType.methodType(String.class, array);
	}
	/**
	 * Same linking as decodeLinked0, using slot 2.
	 */
	private static String decodeLinked1(final int c, final long l) 
	{
		CallSiteCell linked = CallSiteCell.cells.get(2);
		if (linked == null) 
		{
			try 
			{
				linked = CallSiteCell.keep(2, CallSiteCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
			}
			catch (LinkageError error) 
			{
				linked = CallSiteCell.keep(2, null, error);
			}
		}
		try 
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(c, l);
		}
		catch (Throwable thrown) 
		{
			throw CallSiteCell.pass(thrown);
		}
	}
	/**
	 * Same linking as decodeLinked0, using slot 3.
	 */
	private static String decodeLinked2(final int c, final long l) 
	{
		CallSiteCell linked = CallSiteCell.cells.get(3);
		if (linked == null) 
		{
			try 
			{
				linked = CallSiteCell.keep(3, CallSiteCell.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", linkedStringType()), null);
			}
			catch (LinkageError error) 
			{
				linked = CallSiteCell.keep(3, null, error);
			}
		}
		try 
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(c, l);
		}
		catch (Throwable thrown) 
		{
			throw CallSiteCell.pass(thrown);
		}
	}
	/**
	 * Caches in slot 4 the handle that bootstrapCallSite binds as each site's initial target.
	 */
	private static MethodHandle stringBootstrapHandle() 
	{
		CallSiteCell linked = CallSiteCell.cells.get(4);
		if (linked == null) 
		{
			try 
			{
				linked = CallSiteCell.keep(4, MethodHandles.lookup().findStatic(DecodingBootstrap.class, "", stringBootstrapType()), null);
			}
			catch (ReflectiveOperationException error) 
			{
				linked = CallSiteCell.keep(4, null, CallSiteCell.failure(error));
			}
			catch (LinkageError error) 
			{
				linked = CallSiteCell.keep(4, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	private static MethodType stringBootstrapType() 
	{
		final Class<?>[] array = new Class<?>[4];
		array[0] = MethodHandles.Lookup.class;
		array[1] = MutableCallSite.class;
		array[2] = String.class;
		array[3] = Object[].class;
		return MethodType.methodType(Object.class, array);
	}
	
	/**
	 * Holds either a value or a LinkageError for one slot of cells: slots 0, 2 and 3 keep call
	 * sites, slots 1 and 4 keep method handles.
	 */
	private static final class CallSiteCell 
	{
		static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;
		
		CallSiteCell(final Object value, final LinkageError error) 
		{
			this.value = value;
			this.error = error;
		}
		
		static CallSiteCell keep(final int n, final Object o, final LinkageError linkageError) 
		{
			// compareAndSet keeps whichever cell was stored first when threads race, and reading
			// the slot back gives every caller that same cell.
			CallSiteCell.cells.compareAndSet(n, null, new CallSiteCell(o, linkageError));
			return CallSiteCell.cells.get(n);
		}
		
		Object get() 
		{
			if (this.error != null) 
			{
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * array is (lookup, name, type); the result must be a CallSite whose target type equals
		 * the requested type, and non-Error failures are wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) 
		{
			try 
			{
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) 
				{
					throw new ClassCastException();
				}
				if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) 
				{
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) 
			{
				throw error;
			}
			catch (Throwable thrown) 
			{
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static Object constant(final MethodHandle methodHandle, final Object... array) 
		{
			try 
			{
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) 
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (Error error) 
			{
				throw error;
			}
			catch (Throwable thrown) 
			{
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * A LinkageError cause is returned as is; otherwise the error type follows the exception
		 * type, defaulting to IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException cause) 
		{
			if (cause.getCause() instanceof LinkageError) 
			{
				return (LinkageError) cause.getCause();
			}
			LinkageError incompatibleClassChangeError = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) 
			{
				incompatibleClassChangeError = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) 
			{
				incompatibleClassChangeError = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) 
			{
				incompatibleClassChangeError = new NoSuchFieldError(cause.getMessage());
			}
			incompatibleClassChangeError.initCause((cause.getCause() == null) ? cause : cause.getCause());
			return incompatibleClassChangeError;
		}
		
		/**
		 * Same unchecked rethrow as the outer class's rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T 
		{
			throw (T) t;
		}
	}
}
