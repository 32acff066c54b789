/*
 * Implements a command that merges a parsed tag compound into a non-player entity's saved data and
 * writes the result back, while the command's texts are kept as DES-encrypted entries. Class
 * initialisation derives a key from seed, decrypts a length-prefixed table into encodedStrings,
 * and leaves each entry under a second layer. A stringSiteN method links a MutableCallSite once
 * through bootstrapHandle and bootstrapCallSite. Its first call reaches bootstrapString, which
 * decrypts the entry via decodeEntry and rebinds the site to a constant. CallSiteLinkage.cells
 * holds every linked handle or site, so class initialisation must finish before any text is
 * requested.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The command methods at the end call stringSiteN with an (int, long) key pair per message, and
 * each pair selects and decrypts one table entry.
 */
public class StringDecoder8 extends BaseCommand
{
	/**
	 * Nine entries, set once in the static block; each is still ciphertext, carried one byte per
	 * char, that decodeEntry decrypts with its call's key.
	 */
	private static final String[] encodedStrings;
	/**
	 * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and zero IV, so each thread
	 * re-initialises only its own Cipher.
	 */
	private static final Map      threadCiphers;
	/**
	 * Parallel to encodedStrings; a slot stays null until decodeEntry first decrypts that index.
	 */
	private static final String[] decodedCache;

	/**
	 * Computed once at class load; execute, getName and describe XOR it into every key they pass,
	 * so changing it changes every derived key.
	 */
	private static final long seed = Bootstrap3.create(0x4dfdb9c60b6efacaL ^ 0x775375cdcc2eba19L, 0x4dba18e410cddc56L ^ 0xfd469c8adabeb139L, MethodHandles.lookup().lookupClass()).scale(0xca6b45752bcd20ddL ^ 0xca6be95a34a49c61L);

	static
	{
		try
		{
			threadCiphers = new HashMap(13);
			// The table key is seed mixed with a fixed constant; only this static block uses it.
			long key = seed ^ (0xeec316f62fb1797aL ^ 0xeec31af571db1896L);
			Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			{
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				// Bytes are taken big-endian: byte 0 is bits 63..56 and byte i is (key << 8i) >>>
				// 56, so 0x0102030405060708L yields 01 02 … 08.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (int) (key >>> 56);
				for (int i = 1; i < 8; ++i)
				{
					keyBytes[i] = (byte) (int) (key << (i * 8) >>> 56);
					if (StringDecoder8.assertionsDisabled)
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey desKey = keyFactory.generateSecret(keySpec);
				// Zero IV in CBC mode; decodeEntry uses the same all-zero IV for its second layer.
				cipherInstance.init(mode, desKey, new IvParameterSpec(new byte[8]));
			}

			int index = 0;
			// Holds the nine records decoded below; index counts them in table order.
			String[] strings = new String[9];
			{
				// The table is stored as two length-prefixed chunks; the second chunk ends the table.
				String data = "";
				int length = "".length();
				// Length of the first record in the first chunk; 56 and 48 are both whole DES
				// blocks of 8 bytes, as PKCS5-padded ciphertext needs.
				int n = 56;
				int i = -1;
				outer:
				while (true)
				{
					i++;
					// A record is n chars of ciphertext, and the char after it, when present,
					// gives the next record's length.
					String encoded = data.substring(i, i + n);
					int phase = -1;
					if (StringDecoder8.assertionsDisabled)
						throw null;
					do
					{
						// ISO-8859-1 turns each char 0–255 back into one byte before decryption;
						// the plaintext is read as modified UTF-8 and interned.
						strings[index++] = decodeModifiedUtf8(cipherInstance.doFinal(encoded.getBytes("ISO-8859-1"))).intern();
						// Moves past the record just read; if data remains, the next char is taken
						// as the next length.
						if ((i += n) < length)
						{
							n = data.charAt(i);
							if (StringDecoder8.assertionsDisabled)
								throw null;
							// phase is -1 while reading the first chunk and 0 in the second; only
							// the first chunk jumps back to the outer loop.
							if (phase != 0)
								continue outer;
						}
						else if (phase == 0)
						{
							if (StringDecoder8.assertionsDisabled)
								throw null;
							// The end of the second chunk ends the table.
							break outer;
						}
						else
						{
							// The first chunk is used up: switch to the second chunk, whose first
							// record is 48 chars.
							data = "";
							length = "".length();
							n = 48;
							i = -1;
						}
						i++;
						encoded = data.substring(i, i + n);
						phase = 0;
					}
					while (!StringDecoder8.assertionsDisabled);
					throw null;
				}
			}

			// Published only after every record is decrypted; any failure reaches the catch below,
			// and class initialisation fails.
			encodedStrings = strings;
			decodedCache = new String[9];
		}
		catch (final Throwable e)
		{
			// rethrow rethrows the original Throwable unwrapped, checked exceptions included.
			throw rethrow(e);
		}
	}

	/**
	 * Returns a site of the requested type whose target collects the call's arguments into an
	 * Object[] and prepends lookup, the site and name, so the first call runs the string bootstrap
	 * with the caller's key pair.
	 */
	private static java.lang.invoke.CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String name, java.lang.invoke.MethodType type)
	{
		java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);

		try
		{
			java.lang.invoke.MethodHandle handle = bootstrapStringHandle().asCollector(java.lang.Object[].class, type.parameterCount());
			java.lang.Object[] args = new java.lang.Object[3];
			args[0] = lookup;
			args[1] = callSite;
			args[2] = name;

			// explicitCastArguments adapts the Object result to the site's declared String return.
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
		}
		catch (java.lang.Exception exception)
		{
			throw new java.lang.RuntimeException("" + "" + name + "" + type.toString(), exception);
		}

		if (assertionsDisabled)
			throw null;

		return callSite;
	}

	/**
	 * Looks up, once, a static method of this class with bootstrapCallSiteType's signature and
	 * caches it in slot 1; a lookup failure is cached too and rethrown on every later call.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle()
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(StringDecoder8.class, "", bootstrapCallSiteType()), null);
			}
			catch (java.lang.ReflectiveOperationException exception)
			{
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}

		return (java.lang.invoke.MethodHandle) linkage.get();
	}

	private static java.lang.invoke.MethodType bootstrapCallSiteType()
	{
		return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new java.lang.Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class });
	}

	/**
	 * Holds a linked value or the LinkageError raised while linking; get returns the one or throws
	 * the other.
	 */
	private static final class CallSiteLinkage
	{
		/**
		 * Slot 1 holds the call-site bootstrap handle, slot 10 the string bootstrap handle, and
		 * slots 0 and 2–9 the sites of stringSite0 through stringSite8.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage>(11);

		final java.lang.Object value;
		final java.lang.LinkageError error;

		CallSiteLinkage(java.lang.Object value, java.lang.LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int index, java.lang.Object value, java.lang.LinkageError error)
		{
			// compareAndSet keeps only the first result stored; a racing thread drops its own and
			// returns the stored one, so all callers share one site.
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		java.lang.Object get()
		{
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Runs the bootstrap, then requires a CallSite whose target type equals args[2]; Errors
		 * pass through, other throwables become BootstrapMethodError.
		 */
		static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args)
		{
			try
			{
				java.lang.Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite))
					throw new java.lang.ClassCastException();
				if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2]))
					throw new java.lang.invoke.WrongMethodTypeException();
				return result;
			}
			catch (java.lang.Error error)
			{
				throw error;
			}
			catch (java.lang.Throwable throwable)
			{
				throw new java.lang.BootstrapMethodError(throwable);
			}
		}

		/**
		 * Requires a bootstrap taking at least two parameters with a Lookup first, then casts its
		 * result to the Class in args[2] via an identity handle.
		 */
		static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
					throw new java.lang.BootstrapMethodError();
				return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (java.lang.Error error)
			{
				throw error;
			}
			catch (java.lang.Throwable throwable)
			{
				throw new java.lang.BootstrapMethodError(throwable);
			}
		}

		/**
		 * Maps a reflective failure to a LinkageError: the cause is reused if it already is one,
		 * otherwise the subtype follows the exception type, defaulting to
		 * IncompatibleClassChangeError.
		 */
		static java.lang.LinkageError failure(java.lang.ReflectiveOperationException exception)
		{
			if (exception.getCause() instanceof java.lang.LinkageError)
				return (java.lang.LinkageError) exception.getCause();
			java.lang.LinkageError link = new java.lang.IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof java.lang.IllegalAccessException)
				link = new java.lang.IllegalAccessError(exception.getMessage());
			if (exception instanceof java.lang.NoSuchMethodException)
				link = new java.lang.NoSuchMethodError(exception.getMessage());
			if (exception instanceof java.lang.NoSuchFieldException)
				link = new java.lang.NoSuchFieldError(exception.getMessage());
			link.initCause(exception.getCause() == null ? exception : exception.getCause());
			return link;
		}

		/**
		 * The unchecked cast lets any Throwable leave a method without declaring it; the declared
		 * return exists only so callers can write throw.
		 */
		static <T extends Throwable> java.lang.RuntimeException pass(java.lang.Throwable t) throws T
		{
			throw (T) t;
		}
	}

	private static java.lang.invoke.MethodType bootstrapStringType()
	{
		return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class});
	}

	/**
	 * Same lazy lookup as bootstrapHandle, but with bootstrapStringType's signature and cached in
	 * slot 10.
	 */
	private static java.lang.invoke.MethodHandle bootstrapStringHandle()
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(10, java.lang.invoke.MethodHandles.lookup().findStatic(StringDecoder8.class, "", bootstrapStringType()), null);
			}
			catch (java.lang.ReflectiveOperationException exception)
			{
				linkage = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(exception));
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(10, null, error);
			}
		}

		return (java.lang.invoke.MethodHandle) linkage.get();
	}

	/**
	 * parameters holds the call's boxed int and long; the site is then rebound to a constant that
	 * drops both, so later calls through it skip decryption and ignore their keys.
	 */
	private static java.lang.Object bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.invoke.MutableCallSite callSite, java.lang.String name, java.lang.Object[] parameters)
	{
		java.lang.String constant = decodeEntry(((java.lang.Integer) parameters[0]).intValue(), ((java.lang.Long) parameters[1]).longValue());
		java.lang.invoke.MethodHandle target = java.lang.invoke.MethodHandles.constant(java.lang.String.class, constant);

		java.lang.Class<?>[] extras = new java.lang.Class<?>[2];
		extras[0] = int.class;
		extras[1] = long.class;

		callSite.setTarget(java.lang.invoke.MethodHandles.dropArguments(target, 0, extras));
		return constant;
	}

	private static java.lang.invoke.MethodType stringSiteType()
	{
		// Must equal the site type, since site() rejects a target of any other type.
		return java.lang.invoke.MethodType.methodType(java.lang.String.class, new java.lang.Class<?>[] { int.class, long.class });
	}

	/**
	 * Links slot 0 on first use; invokeExact needs the exact (int, long)String shape that the cast
	 * and argument types give here.
	 */
	private static java.lang.String stringSite0(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 2.
	 */
	private static java.lang.String stringSite1(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 3.
	 */
	private static java.lang.String stringSite2(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 4.
	 */
	private static java.lang.String stringSite3(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 5.
	 */
	private static java.lang.String stringSite4(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 6.
	 */
	private static java.lang.String stringSite5(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(6, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 7.
	 */
	private static java.lang.String stringSite6(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(7, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 8.
	 */
	private static java.lang.String stringSite7(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(8, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	/**
	 * Same as stringSite0, using slot 9.
	 */
	private static java.lang.String stringSite8(int key, long callSiteKey)
	{
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);

		if (linkage == null)
		{
			try
			{
				linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (java.lang.LinkageError error)
			{
				linkage = CallSiteLinkage.keep(9, null, error);
			}
		}

		try
		{
			return (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(key, callSiteKey);
		}
		catch (java.lang.Throwable throwable)
		{
			throw CallSiteLinkage.<java.lang.Error>pass(throwable);
		}
	}

	// Decrypts the table entry selected by the key pair once and caches it; ciphers are kept per thread.
	private static java.lang.String decodeEntry(int index, long callSiteKey)
	{
		try
		{
			// The real index is index XOR the low 15 bits of callSiteKey XOR 16363, and it must
			// land in 0–8; an index outside that range throws, and the catch below rethrows it.
			index = index ^ (int) (callSiteKey & 0x7FFFL) ^ 16363;
			if (decodedCache[index] == null)
			{
				Object[] components;
				try
				{
					// Keyed by thread id because Cipher.init changes the instance, so threads must
					// not share one.
					Long threadId = Thread.currentThread().getId();
					components = (Object[]) threadCiphers.get(threadId);
					if (components == null)
					{
						components = new Object[3];
						components[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						components[1] = SecretKeyFactory.getInstance("DES");
						components[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, components);
					}
				}
				catch (final Exception e)
				{
					throw new RuntimeException("", e);
				}
				if (assertionsDisabled)
					throw null;

				// The whole callSiteKey becomes the DES key, split big-endian as in the static
				// block.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (int) (callSiteKey >>> 56);
				for (int i = 1; i < 8; ++i)
				{
					keyBytes[i] = (byte) (int) (callSiteKey << (i * 8) >>> 56);
					if (assertionsDisabled)
						throw null;
				}
				{
					DESKeySpec keySpec = new DESKeySpec(keyBytes);
					SecretKey desKey = ((SecretKeyFactory) components[1]).generateSecret(keySpec);
					((Cipher) components[0]).init(Cipher.DECRYPT_MODE, desKey, (IvParameterSpec) components[2]);
				}
				{
					// ISO-8859-1 gives back exactly the bytes that each stored char carries.
					byte[] encodedString = encodedStrings[index].getBytes("ISO-8859-1");
					{
						decodedCache[index] = decodeModifiedUtf8(((Cipher) components[0]).doFinal(encodedString));
					}
				}
			}

			return decodedCache[index];
		}
		catch (final Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Reads modified UTF-8: bytes below 192 map to one char each, 110xxxxx takes one trailing byte
	 * (C3 A9 gives 0xE9), and 1110xxxx takes two (E2 82 AC gives 0x20AC). A three-byte lead
	 * without two following bytes adds no char, and the char buffer never overflows since every
	 * char uses at least one byte.
	 */
	private static String decodeModifiedUtf8(byte[] value)
	{
		char[] charValue = new char[value.length];
		int offset = 0;
		for (int srcOffset = 0; srcOffset < value.length; ++srcOffset)
		{
			int ch = (value[srcOffset] & 255);
			if (ch < 192)
			{
				charValue[offset++] = (char) ch;
				if (assertionsDisabled)
					throw null;
			}
			else if (ch < 224)
			{
				char c1 = (char) ((ch & 31) << 6);
				char c2 = (char) (value[++srcOffset] & 63);
				charValue[offset++] = (char) (c1 | c2);
				if (assertionsDisabled)
					throw null;
			}
			else if (srcOffset < value.length - 2)
			{
				char c1 = (char) ((ch & 15) << 12);
				char c2 = (char) ((value[++srcOffset] & 63) << 6);
				char c3 = (char) (value[++srcOffset] & 63);
				charValue[offset++] = (char) (c1 | c2 | c3);
			}
			if (assertionsDisabled)
				throw null;
		}

		return new String(charValue, 0, offset);
	}

	private static Exception unwrapException(Exception e)
	{
		// Returns its argument unchanged.
		return e;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
	{
		throw (T) t;
	}

	@Override
	public String getName()
	{
		// The key pair is fixed, so every call yields the same entry; after the first call the
		// linked site returns it as a constant.
		return stringSite8(2127125198 ^ 2127115620, 0x6985ee9f1f5242dfL ^ 0x1eb3dc542ec07582L ^ (seed ^ (0x72b8b5c081935e2eL ^ 0x72b8ab2c60ae94bdL)));
	}

	@Override
	public int getPermissionLevel()
	{
		return 2;
	}

	@Override
	public String describe(final CommandSender sender)
	{
		// sender is not used; the text comes from slot 0's site.
		return stringSite0(1449578099 ^ 1449564466, 0xc70615ba3b6008f3L ^ 0xd33f4ec14893c21cL ^ (seed ^ (0xc16fb2da4337bdddL ^ 0xc16f859aaa84b212L)));
	}

	@Override
	public void execute(final CommandSender sender, final String[] args) throws CommandException
	{
		try
		{
			// Per-call base key; each message below XORs its own constant pair into it.
			long key = seed ^ (0x6e783f6b43f53c68L ^ 0x6e781ffd355b3f50L);
			// A non-zero mode merges the tag but leaves before the entity is written back or
			// feedback is sent.
			int mode = Flags.mode();

			// At least an entity argument and a tag argument are required.
			if (args.length < 2)
				throw new EncryptedMessageVariant(stringSite1(-1551084189 ^ -1551086880, 0x691c66d012a48a30L ^ 0x4a92c8fef24204e8L ^ key), new Object[0]);

			Entity2 entity = parseEntity(sender, args[0]);

			// Player entities are rejected, with the entity's name as the message argument.
			if (entity instanceof Player)
				throw new CommandException(stringSite2(-633965481 ^ -633976546, 0x178e02ea5781692eL ^ 0x287d337833eac53dL ^ key), new Object[] { entity.getName() });

			CompoundTag entityTag = new CompoundTag();
			entity.writeToNBT(entityTag);

			// Snapshot taken before the merge, so the equals check below can tell whether anything
			// changed.
			CompoundTag tagCopy = (CompoundTag) entityTag.copy();

			CompoundTag parsedTag;
			try
			{
				// Every argument from index 1 on becomes one component, and its plain text is
				// parsed as a tag compound; a TagException is reported with its message.
				String componentString = parseComponentAt(sender, args, 1).toPlainText();
				parsedTag = PatternParser.parse(componentString);
			}
			catch (TagException tagException)
			{
				throw new CommandException(stringSite3(-623602387 ^ -623584887, 0xe2e5af61ad586d85L ^ 0xdb00910f70023074L ^ key), new Object[] { tagException.getMessage() });
			}
			if (assertionsDisabled)
				throw null;

			// Both keys are taken out of the parsed tag, so those fields keep the entity's own
			// values through the merge.
			parsedTag.remove(stringSite4(-2090863991 ^ -2090862835, 0x1c51919687794ce9L ^ 0xbbf27324affd835L ^ key));
			parsedTag.remove(stringSite5(103667897 ^ 103657623, 0x47fa8ef5f1811decL ^ 0x7eeb55c9b5bbe49dL ^ key));
			entityTag.merge(parsedTag);

			if (mode != 0)
				return;

			// A merge that changes nothing is reported as an error showing the current tag.
			if (entityTag.equals(tagCopy))
			{
				if (assertionsDisabled)
					throw null;
				throw new CommandException(stringSite6(-1452210412 ^ -1452201656, 0x5c25bab7514648b3L ^ 0x18078923c398f7b1L ^ key), new Object[] { entityTag.toString() });
			}

			// The merged tag is loaded back into the entity first, and feedback with the new tag
			// text follows.
			entity.readFromNBT(entityTag);
			logFeedback(sender, this, stringSite7(1875755104 ^ 1875768791, 0x2efa01acf585e5cdL ^ 0x7e28753ea50ac127L ^ key), new Object[] { entityTag.toString() });
		}
		catch (final Throwable t)
		{
			throw rethrow(t);
		}
	}

	@Override
	public List collect(final CommandSender sender, final String[] args, final BlockPos pos)
	{
		// In mode 0 only the first argument gets suggestions; in other modes any argument is
		// matched against online player names.
		int mode = Flags.mode();
		if (mode == 0)
		{
			if (args.length != 1)
				return null;
			if (assertionsDisabled)
				throw null;
		}

		List list = filterSuggestions(args, Server.getInstance().getPlayerNames());
		if (assertionsDisabled)
			throw null;
		return list;
	}

	@Override
	public boolean matches(final String[] args, final int index)
	{
		// Index 0 leads to value 1, so the result is true; any other index returns false at once.
		int value = index;
		if (value != 0)
			return false;
		if (assertionsDisabled)
			throw null;
		value = 1;
		if (assertionsDisabled)
			throw null;
		return (value & 1) != 0;
	}

	/**
	 * Public and mutable; while true, every guarded check in this class throws a
	 * NullPointerException through throw null.
	 */
	public static boolean assertionsDisabled;
}
