/*
 * Implements a server command that reports how many players are online, the maximum allowed, and
 * their names, while holding its user-facing text as DES-encrypted strings that are decrypted on
 * demand and cached. Each text request goes through a wrapper such as decryptLinked, which on
 * first use builds a MutableCallSite through bootstrapCallSite. That site forwards its first call
 * to bootstrapString14, which runs decrypt and then rebinds the site to a constant handle, so
 * later calls skip decryption. decrypt keeps one Cipher, key factory and IV per thread in
 * cipherByThread and caches plaintext in strings. LinkageCell holds the lazily built handles and
 * call sites, or the linkage error that stopped them, in five shared slots.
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

public class EncryptedStrings5 extends BaseCommand
{
	/**
	 * Computed during class initialisation before the static block below, which reads it; every
	 * key passed to the text call sites is mixed from this value, so it must stay declared ahead
	 * of that block.
	 */
	private static final long key76 = Bootstrap3.create(0xea582f732bc84dfbL ^ 0x86c9d3d2ce08179dL, 0xcaac64e48e20dbf5L ^ 0xa505293fec9d373bL, MethodHandles.lookup().lookupClass()).scale(0x59c16e35434abd02L ^ 0x59c1ee946c851e11L);
	/**
	 * Ciphertext per slot; decrypt reads the same slot index that it caches in strings.
	 */
	private static final String[] encodedStrings;
	private static final String[] strings;
	/**
	 * Maps a thread id (Long) to an Object[] of Cipher, SecretKeyFactory and IvParameterSpec, so
	 * each thread reuses its own Cipher instead of sharing one mutable instance.
	 */
	private static final Map cipherByThread;

	static
	{
		cipherByThread = new HashMap<>(1563041704 ^ 1563041701);
				{
			final Cipher desAlgorithm;
			final SecretKeyFactory keyFactory;
			final byte[] keyBytes;
			final long k = key76 ^ 0x2cc125dc061a7a1dL ^ 0x2cc154ebff8723b6L;
			try
			{
				desAlgorithm = Cipher.getInstance("DES/CBC/PKCS5Padding");
				int decryptionMode = 94085866 ^ 94085864;
				keyFactory = SecretKeyFactory.getInstance("DES");
				keyBytes = new byte[838881256 ^ 838881248];
				// The DES key is the eight bytes of k, most significant first: byte 0 takes the
				// top byte, and the loop fills bytes 1 to 7 by shifting each remaining byte to the
				// top and then down to the low end.
				keyBytes[72279076 ^ 72279076] = (byte)(k >>> (-168992941 ^ -168992917));
				for(int shift = 859138517 ^ 859138516; shift < (1048590278 ^ 1048590286); shift++)
				{
					keyBytes[shift] = (byte)(k << shift * 8 >>> (-944747832 ^ -944747792));
				}
				// The IV is a fresh 8-byte array, the DES block size; decrypt builds its IV the
				// same way.
				desAlgorithm.init(decryptionMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[2142768086 ^ 2142768094]));
				String source = "";
				String[] descriptors = new String[-598249361 ^ -598249364];
				int outIndex = -862663634 ^ -862663634;
				int length = source.length();
				int chunkLength = 18910958 ^ 18910942;
				int index = -793154303 ^ 793154302;
				// each chunk after the first is prefixed by its length as a single char
				while(true)
				{
					// index starts one before the first chunk, so this increment reaches its first
					// character; on later rounds it steps over the one-char length prefix.
					index++;
					final String cipherChars = source.substring(index, index + chunkLength);
					// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so ciphertext held
					// as chars turns back into its exact bytes.
					byte[] cipherBytes = cipherChars.getBytes("ISO-8859-1");
					byte[] rawBytes = desAlgorithm.doFinal(cipherBytes);
					String result = decodeChars(rawBytes);
					// Each decrypted chunk fills the next slot in order; intern lets equal strings
					// share one instance.
					descriptors[outIndex++] = result.intern();
					// Stops once the cursor reaches or passes the end; otherwise the char at the
					// cursor is the next chunk's length.
					if((index += chunkLength) >= length)
						break;
					chunkLength = source.charAt(index);
				}
				encodedStrings = descriptors;
				// Plaintext cache for decrypt; its slots start null and are filled on first
				// request.
				strings = new String[1725219042 ^ 1725219041];
			}
			catch(Throwable throwable)
			{
				// rethrow lets checked crypto exceptions leave the initializer unwrapped; the JVM
				// then wraps any non-Error throwable in ExceptionInInitializerError.
				throw rethrow(throwable);
			}
		}
	}

	@Override
	public String getName()
	{
		// Uses call-site slot 0; the int salt and the key76-mixed long are what decrypt combines
		// into a cache slot and a DES key.
		return decryptLinked(-1873213693 ^ -1873204769, 0x1d9e1ff7090d6839L ^ 0x74bd01fd5abadc99L ^ (key76 ^ 0xa740db2f091fd46bL ^ 0xa740a169e449b2e0L));
	}

	// Resolves the string once, then binds the call site to it as a constant
	private static Object bootstrapString14(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] arguments)
	{
		// arguments holds the call's int salt and long key, boxed into an Object[] by the
		// collector that bootstrapCallSite sets up.
		String descriptor = decrypt(((Integer)arguments[1911903174 ^ 1911903174]).intValue(), ((Long)arguments[304570578 ^ 304570579]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, descriptor);
		Class<?>[] parameters = new Class[-788114873 ^ -788114875];
		parameters[-1684791940 ^ -1684791940] = int.class;
		parameters[1834110393 ^ 1834110392] = long.class;
		// dropArguments makes the constant accept and ignore (int, long), matching the site's type
		// so setTarget accepts it; later calls through the site return this string without
		// decrypting.
		constant = MethodHandles.dropArguments(constant, -361361636 ^ -361361636, parameters);
		callSite.setTarget(constant);
		// The first call still needs the value returned here, because it arrived through the old
		// target.
		return descriptor;
	}

	@Override
	public int getPermissionLevel()
	{
		// x ^ x is always 0, so this returns 0.
		return 300095363 ^ 300095363;
	}

	/**
	 * Builds a call site whose first target gathers each call's arguments into an Object[] and
	 * passes them, after the lookup, this site and the name, to the handle from collectorHandle;
	 * that handle may then replace the target itself.
	 */
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String bootstrapName, final MethodType bootstrapType)
	{
		final MutableCallSite callSite = new MutableCallSite(bootstrapType);
		try
		{
			MethodHandle wrapper = collectorHandle();
			wrapper = wrapper.asCollector(Object[].class, bootstrapType.parameterCount());
			Object[] bootstrapArguments = new Object[-363300835 ^ -363300834];
			bootstrapArguments[312123611 ^ 312123611] = caller;
			bootstrapArguments[1912497505 ^ 1912497504] = callSite;
			bootstrapArguments[602731393 ^ 602731395] = bootstrapName;
			MethodHandle bound = MethodHandles.insertArguments(wrapper, 357317510 ^ 357317510, bootstrapArguments);
			// explicitCastArguments adapts the Object return to the site's declared return type,
			// such as String for decryptType, so setTarget's type check passes.
			bound = MethodHandles.explicitCastArguments(bound, bootstrapType);
			callSite.setTarget(bound);
		}
		catch(Exception exception)
		{
			// The message carries the name and type to identify which site could not be built.
			throw new RuntimeException("" + "" + bootstrapName + "" + bootstrapType.toString() + "", exception);
		}
		return callSite;
	}

	/**
	 * The output array is sized to the byte count because every char uses at least one byte; only
	 * the first outIndex chars become the String.
	 */
	private static String decodeChars(final byte[] bytes)
	{
		int outIndex = -167524905 ^ -167524905;
		final int length = bytes.length;
		char[] out = new char[length];
		int byteIndex = 1865075764 ^ 1865075764;
		// A three-byte lead with fewer than two bytes after it matches no branch, so it writes no
		// char and is simply skipped.
		while(byteIndex < length)
		{
			int value = bytes[byteIndex] & (-2128827829 ^ -2128827724);
			if(value < (-1421220670 ^ -1421220862))
			{
				// single byte below 0xC0
				out[outIndex++] = (char)value;
			}
			else if(value < (694865076 ^ 694864980))
			{
				// 2 byte sequence: 110xxxxx 10xxxxxx
				out[outIndex++] = (char)(((char)(value & (89355284 ^ 89355275)) << (-1727675571 ^ -1727675573)) | (char)(bytes[++byteIndex] & (716543243 ^ 716543284)));
			}
			else if(byteIndex < length - 2)
			{
				// 3 byte sequence: 1110xxxx 10xxxxxx 10xxxxxx
				out[outIndex++] = (char)(((char)((char)(value & (-1650214268 ^ -1650214261)) << (1058960798 ^ 1058960786)) | (char)(bytes[++byteIndex] & (-1089856326 ^ -1089856379)) << (-1955469648 ^ -1955469642)) | (char)(bytes[++byteIndex] & (-1506278865 ^ -1506278896)));
			}
			// Multi-byte branches have already moved byteIndex onto their last continuation byte.
			// Example: 0xC3 0xA9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 0xE9, one char from
			// two bytes.
			byteIndex++;
		}
		return new String(out, 501656829 ^ 501656829, outIndex);
	}

	@Override
	public String describe(final CommandSender sender)
	{
		// Uses call-site slot 3, so this text is linked independently of getName's.
		return decryptLinkedA(698601630 ^ 698594629, 0xd1dff9bf0324ae56L ^ 0xc3398d2df2ad14acL ^ (key76 ^ 0x31e454460217fdc8L ^ 0x31e407ace7cf5e1fL));
	}

	// Decrypts the string in the slot derived from salt and key, caching the result
	private static String decrypt(final int salt, final long k)
	{
		try
		{
			String descriptor;
			// The slot comes from the salt XORed with masked bits of k and two constants; the same
			// salt and key always give the same slot in encodedStrings and strings.
			final int pos = salt ^ (int)(k & (0xb41bc4bd769a1687L ^ 0xb41bc4bd769a6978L)) ^ 2053941630 ^ 2053952542;
			// A null slot means not yet decrypted; once stored, later calls return the cached
			// string without touching the cipher.
			if(strings[pos] == null)
			{
				Object[] cipherData;
				try
				{
					// Keying by thread id gives each thread its own Cipher, whose init and doFinal
					// state would otherwise be shared across threads.
					final Long threadID = Long.valueOf(Thread.currentThread().getId());
					cipherData = (Object[])cipherByThread.get(threadID);
					if(cipherData == null)
					{
						cipherData = new Object[ -978918596 ^ -978918593];
						cipherData[1860127157 ^ 1860127157] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherData[488888497 ^ 488888496] = SecretKeyFactory.getInstance("DES");
						cipherData[266822739 ^ 266822737] = new IvParameterSpec(new byte[2005229549 ^ 2005229541]);
						cipherByThread.put(threadID, cipherData);
					}
				}
				catch(Exception exception)
				{
					throw new RuntimeException("", exception);
				}
				// Same key layout as the static block: the eight bytes of k, most significant
				// first.
				final byte[] keyBytes = new byte[-2107972152 ^ -2107972160];
				keyBytes[2035181150 ^ 2035181150] = (byte)(k >>> (-1127421797 ^ -1127421789));
				for(int shift = 2138578094 ^ 2138578095; shift < (1212181126 ^ 1212181134); shift++)
				{
					keyBytes[shift] = (byte)(k << (shift * 8) >>> (-2042784997 ^ -2042784989));
				}
				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				// The cipher is initialised again on every cache miss because each request may
				// carry a different k.
				final SecretKey key = ((SecretKeyFactory)cipherData[-2124652450 ^ -2124652449]).generateSecret(keySpec);
				((Cipher)cipherData[-1836438340 ^ -1836438340]).init(444204637 ^ 444204639, key, (IvParameterSpec)cipherData[387427348 ^ 387427350]);
				byte[] bytes = encodedStrings[pos].getBytes("ISO-8859-1");
				byte[] rawBytes = ((Cipher)cipherData[1105123582 ^ 1105123582]).doFinal(bytes);
				descriptor = decodeChars(rawBytes);
				strings[pos] = descriptor;
			}
			else
			{
				descriptor = strings[pos];
			}
			return descriptor;
		}
		catch(Throwable throwable)
		{
			throw rethrow(throwable);
		}
	}

	@Override
	public void execute(final CommandSender sender, final String[] arguments) throws CommandException
	{
		// This k is XORed again into the long passed to the slot-4 call site.
		long k = key76 ^ (0x6473525ee238276aL ^ 0x6473166298fd884aL);
		// Despite its name, this holds the online player count, which is reported in the message
		// and also as the success count.
		int permissionLevel = Server.getInstance().getPlayerCount();
		// The format text comes from call-site slot 4 and is filled with the online count and the
		// maximum.
		sender.setHandler(new ChatMessage(decryptLinkedB(-1509650810 ^ -1509646709, 0x16d8875df90aeab8L ^ 0x190a571de2d1a961L ^ k), new Object[] {permissionLevel, Server.getInstance().getMaxPlayers()}));
		TextMessage message = new TextMessage(joinArgs(Server.getInstance().getPlayerNames()));
		sender.setHandler(message);
		sender.setSlot(ChangeKind.SUCCESS_COUNT, permissionLevel);
	}

	/**
	 * Links call-site slot 0 on first use and invokes its current target. Before bootstrapString14
	 * runs, that target decrypts; afterwards it returns the constant. A failed link is stored as
	 * well, so later calls rethrow the same LinkageError rather than retrying.
	 */
	private static String decryptLinked(int arg0, long arg1)
	{
		LinkageCell linked = LinkageCell.cells.get(0);
		if(linked == null)
		{
			try
			{
				linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch(LinkageError error)
			{
				linked = LinkageCell.keep(0, null, error);
			}
		}
		try
		{
			// invokeExact needs the exact (int, long)String type; the String cast is part of that
			// signature.
			return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch(Throwable throwable)
		{
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Caches in slot 1 a static handle of bootstrapType's shape; lookup failures are converted by
	 * failure and stored like any other link error.
	 */
	private static MethodHandle bootstrapHandle()
	{
		LinkageCell linked = LinkageCell.cells.get(1);
		if(linked == null)
		{
			try
			{
				linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings5.class, "", bootstrapType()), null);
			}
			catch(ReflectiveOperationException reflectiveOperationError)
			{
				linked = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationError));
			}
			catch(LinkageError linkageError)
			{
				linked = LinkageCell.keep(1, null, linkageError);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * The cast to T is erased, so any Throwable escapes without being declared; the
	 * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
	 * path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable arg0) throws T
	{
		throw (T)arg0;
	}

	/**
	 * (Lookup, String, MethodType) returning CallSite, the shape of bootstrapCallSite; site()
	 * checks the third argument against the built target's type.
	 */
	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = new Class[-598249361 ^ -598249364];
		parameters[-1684791940 ^ -1684791940] = MethodHandles.Lookup.class;
		parameters[1834110393 ^ 1834110392] = String.class;
		parameters[602731393 ^ 602731395] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * (int, long) returning String, the type of every text call site here.
	 */
	private static MethodType decryptType()
	{
		Class<?>[] parameters = new Class[-788114873 ^ -788114875];
		parameters[-1684791940 ^ -1684791940] = int.class;
		parameters[1834110393 ^ 1834110392] = long.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Caches slot 2 the same way bootstrapHandle caches slot 1.
	 */
	private static MethodHandle collectorHandle()
	{
		LinkageCell linked = LinkageCell.cells.get(2);
		if(linked == null)
		{
			try
			{
				linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings5.class, "", collectorType()), null);
			}
			catch(ReflectiveOperationException reflectiveOperationError)
			{
				linked = LinkageCell.keep(2, null, LinkageCell.failure(reflectiveOperationError));
			}
			catch(LinkageError linkageError)
			{
				linked = LinkageCell.keep(2, null, linkageError);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of
	 * bootstrapString14.
	 */
	private static MethodType collectorType()
	{
		Class<?>[] parameters = new Class[4];
		parameters[-1684791940 ^ -1684791940] = MethodHandles.Lookup.class;
		parameters[1834110393 ^ 1834110392] = MutableCallSite.class;
		parameters[602731393 ^ 602731395] = String.class;
		parameters[-598249361 ^ -598249364] = Object[].class;
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same linking as decryptLinked, on slot 3.
	 */
	private static String decryptLinkedA(int arg0, long arg1)
	{
		LinkageCell linked = LinkageCell.cells.get(3);
		if(linked == null)
		{
			try
			{
				linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch(LinkageError error)
			{
				linked = LinkageCell.keep(3, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch(Throwable throwable)
		{
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Same linking as decryptLinked, on slot 4.
	 */
	private static String decryptLinkedB(int arg0, long arg1)
	{
		LinkageCell linked = LinkageCell.cells.get(4);
		if(linked == null)
		{
			try
			{
				linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch(LinkageError error)
			{
				linked = LinkageCell.keep(4, null, error);
			}
		}
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch(Throwable throwable)
		{
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Immutable outcome of one lazy link: either a value or the LinkageError that prevented it.
	 * The methods above use cells indices 0 to 4.
	 */
	private static final class LinkageCell
	{
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;
		LinkageCell(Object callSite, LinkageError error)
		{
			this.value = callSite;
			this.error = error;
		}
		/**
		 * Accepts only a CallSite whose target type equals bootstrapArguments[2], the requested
		 * type; Errors pass through unchanged and any other throwable becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle defaultBootstrap, Object... bootstrapArguments)
		{
			try
			{
				Object callSite = defaultBootstrap.invokeWithArguments(bootstrapArguments);
				if(!(callSite instanceof CallSite))
					throw new ClassCastException();
				CallSite bootstrapCallSite = (CallSite)callSite;
				if(!(bootstrapCallSite.getTarget().type().equals(bootstrapArguments[602731393 ^ 602731395])))
					throw new WrongMethodTypeException();
				return callSite;
			}
			catch(Error error)
			{
				throw error;
			}
			catch(Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		/**
		 * Requires a bootstrap whose first parameter is Lookup and which has enough parameters; it
		 * passes the result through identity of the class at arguments[2], and that cast throws if
		 * the result is not of that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				int constableBootstrapParameters = 602731393 ^ 602731395;
				if(bootstrap.type().parameterCount() < constableBootstrapParameters || bootstrap.type().parameterType(-1684791940 ^ -1684791940) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				MethodHandle identity = MethodHandles.identity((Class<?>)arguments[602731393 ^ 602731395]);
				Object constable = bootstrap.invokeWithArguments(arguments);
				return identity.invoke(constable);
			}
			catch(Error error)
			{
				throw error;
			}
			catch(Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		/**
		 * Maps a reflective failure to the matching LinkageError subtype, or reuses a LinkageError
		 * cause, keeping the original cause chain.
		 */
		static LinkageError failure(ReflectiveOperationException error)
		{
			LinkageError linkage;
			if(error.getCause() instanceof LinkageError)
			{
				linkage =(LinkageError) error.getCause();
			}
			else
			{
				linkage = new IncompatibleClassChangeError(error.getMessage());
				if(error instanceof IllegalAccessException)
					linkage = new IllegalAccessError(error.getMessage());
				if(error instanceof NoSuchMethodException)
					linkage = new NoSuchMethodError(error.getMessage());
				if(error instanceof NoSuchFieldException)
					linkage = new NoSuchFieldError(error.getMessage());
				linkage.initCause(error.getCause() == null ? error :  error.getCause());
			}
			return linkage;
		}
		/**
		 * A cell that holds an error throws it on every call, so one failed link is reported the
		 * same way each time.
		 */
		Object get()
		{
			if(error != null)
				throw error;
			return value;
		}
		/**
		 * compareAndSet stores only into an empty slot, so when threads race, the first cell
		 * stored wins and every caller gets that same cell back.
		 */
		static LinkageCell keep(int linkageIndex, Object callSite, LinkageError error)
		{
			LinkageCell linkage = new LinkageCell(callSite, error);
			cells.compareAndSet(linkageIndex, null, linkage);
			return cells.get(linkageIndex);
		}
		
		/**
		 * Same unchecked throw as rethrow, kept inside LinkageCell for its callers.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable arg1) throws T
		{
			throw (T)arg1;
		}
	}
}
