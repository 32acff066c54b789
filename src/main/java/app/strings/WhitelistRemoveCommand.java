/*
 * Implements a server command that takes one player name, looks up that name's profile in the
 * player list's ban list and removes it, then reports feedback, or fails with a not-found or usage
 * message. Its message and name strings come from a table filled by the static initializer with
 * DES/CBC decryption. Each text helper reaches its entry through a lazily linked call site that
 * deciphers the entry on first use and then returns it as a constant. CallSiteLinkage keeps the
 * linked handles and call sites in seven atomic cells, and only the first result stored in each
 * cell is kept.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WhitelistRemoveCommand extends BaseCommand {
	/**
	 * Entries produced by the static initializer, each deciphered again by decryptString with its
	 * own key; indexed the same way as decrypted.
	 */
	private static final String[] encrypted;

	/**
	 * Lazily filled results of decryptString, one slot per entry of encrypted; a null slot means
	 * the entry has not been computed yet.
	 */
	private static final String[] decrypted;
	/**
	 * Base value that every method XORs with its own constants to form the long it passes to the
	 * text helpers; the initializer derives the table key from it the same way.
	 */
	private static final long keySeed;
	/**
	 * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and
	 * IvParameterSpec, in that order, so threads do not share one Cipher.
	 */
	private static final Map cipherCache;
	
	static {
		try {
			keySeed = Bootstrap3.create(0xd03746f0451e1942L ^ 0xe6b6baff8eaa6662L, 0x5339892029745f32L ^ 0x510c511fd8053393L, MethodHandles.lookup().lookupClass()).scale(0xdafaf9c04d41b1c0L ^ 0xdafad4c190bef3e2L);
			cipherCache = new HashMap(13);
			final long key = WhitelistRemoveCommand.keySeed ^ (0x3bf3560bd3026acdL ^ 0x3bf36440408271d4L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			// The long is split big-endian into the eight DES key bytes: shifting left by i*8 and
			// then right by 56 leaves byte i counted from the top, so 0x0102030405060708L gives
			// 01, 02, ..., 08.
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] result = new String[5];
			int count = 0;
			String data = "";
			int len = "".length();
			int length = 40;
			int n = -1;
			boolean lastBlock = false;
			// Each entry is followed by the length of the next one; the table comes in two blocks.
			while (true) {
				// ++n steps past the length character, or from -1 to 0 on the first pass, before n
				// + length is evaluated, so each chunk covers exactly the length characters after
				// it.
				final String chunk = data.substring(++n, n + length);
				// ISO-8859-1 maps each char to one byte, so the chunk's characters are the
				// ciphertext bytes unchanged.
				result[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// n now points at the character just after the chunk; while that is inside the
				// data, its char code is the length of the next chunk.
				if ((n += length) < len) {
					length = data.charAt(n);
					continue;
				}
				if (lastBlock) {
					break;
				}
				// Reset the cursor to read the second block the same way; lastBlock makes the loop
				// end once that block is used up.
				data = "";
				len = "".length();
				length = 40;
				n = -1;
				lastBlock = true;
			}
			encrypted = result;
			decrypted = new String[5];
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	/**
	 * T is inferred as an unchecked type, so checked exceptions leave without being declared; the
	 * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
	 * method end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T)t;
	}
	
	// Decrypts a string of the table once and caches it; cipher objects are kept per thread.
	private static String decryptString(final int n, final long key) {
		try {
			// The slot is the caller's int mixed with the low 15 bits of its key and a fixed
			// constant, so a caller must pass the matching pair to reach its entry.
			final int index = n ^ (int)(key & 0x7FFFL) ^ 10674;
			if (decrypted[index] == null) {
				Object[] array;
				try {
					final Long threadId = Thread.currentThread().getId();
					array = (Object[])WhitelistRemoveCommand.cipherCache.get(threadId);
					if (array == null) {
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						WhitelistRemoveCommand.cipherCache.put(threadId, array);
					}
				}
				catch (Exception ex) {
					throw new RuntimeException("", ex);
				}
				// Same big-endian byte split as the initializer; the key can differ per call, so
				// the thread's Cipher is re-initialized each time a slot is filled.
				final byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)(key >>> 56);
				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte)(key << i * 8 >>> 56);
				}
				final DESKeySpec spec = new DESKeySpec(keyBytes);
				final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(spec);
				((Cipher)array[0]).init(2, generateSecret, (IvParameterSpec)array[2]);
				decrypted[index] = decodeBytes(((Cipher)array[0]).doFinal(WhitelistRemoveCommand.encrypted[index].getBytes("ISO-8859-1")));
			}
			return decrypted[index];
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	@Override
	public void execute(final CommandSender dispatcher, final String[] args) throws CommandException {
		try {
			// Per-method key; each text helper call below XORs it with its own constants.
			final long key = WhitelistRemoveCommand.keySeed ^ (0x36b6558270fcc4eL ^ 0x36b5363cf0b984fL);
			int length = args.length;
			// Only a single, non-empty name is handled; any other argument count, or an empty
			// name, falls through to the usage failure at the end.
			if (length == 1) {
				length = args[0].length();
				if (length > 0) {
					final Server instance = Server.getInstance();
					final GameProfile profile = instance.getPlayerList().getBanList().findByName(args[0]);
					// An unknown name fails with the name passed as the message's format argument.
					if (profile == null) {
						final String s = missingProfileText(16951, 0xda17e71fa22f1893L ^ 0xfa2dfaa0f2dedda0L ^ key);
						throw new CommandException(s, new Object[] { args[0] });
					}
					instance.getPlayerList().getBanList().removeEntry(profile);
					final String s = removedText(12575, 0x7ec2555c93353f7L ^ 0x2a20821f1885e5eeL ^ key);
					Object[] array = new Object[] { args[0] };
					logFeedback(dispatcher, this, s, array);
					return;
				}
			}
			// Reached for zero, two or more arguments, or one empty argument.
			throw new CommandFailure(wrongUsageText(24485, 0xa5658c70d4d9776bL ^ 0xd79ba76d2365afc9L ^ key), new Object[0]);
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	@Override
	public String getName() {
		try {
			return nameText(9548, 0xbb87d9bbd38287a4L ^ 0xcd83c34ace15ec46L ^ (WhitelistRemoveCommand.keySeed ^ (0xc4ef7fa7116e0326L ^ 0xc4ef77e66ef99e8cL)));
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	@Override
	public String describe(final CommandSender dispatcher) {
		try {
			return usageText(8981, 0xf06c6cbbb92c0f08L ^ 0xac354e3cc034a7eaL ^ (WhitelistRemoveCommand.keySeed ^ (0x3cb2000324246f7aL ^ 0x3cb221ee533d378cL)));
		}
		catch (Throwable t) { throw rethrow(t); }
	}
	
	@Override
	public int getPermissionLevel() {
		return 3;
	}
	
	/**
	 * Suggests only for the first argument, filtering the ban list's keys against what has been
	 * typed; any other position returns null.
	 */
	@Override
	public List collect(final CommandSender dispatcher, final String[] args, final BlockPos pos) {
		try {
			switch (args.length) {
				case 1: {
					return filterSuggestions(args, Server.getInstance().getPlayerList().getBanList().getKeys());
				}
				default: {
					return null;
				}
			}
		}
		catch (PayloadException ex) { throw rethrow(ex); }
	}
	
	/**
	 * Refuses the command while the ban list is disabled, before the base permission check is
	 * consulted.
	 */
	@Override
	public boolean accepts(final CommandSender dispatcher) {
		try {
			if (!Server.getInstance().getPlayerList().getBanList().isEnabled()) {
				return false;
			}
			if (!super.accepts(dispatcher)) {
				return false;
			}
			return true;
		}
		catch (PayloadException ex) { throw rethrow(ex); }
	}
	
	// Bootstrap for the string call sites: binds the site to objectBootstrap with its arguments collected.
	private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
		// The call's (int, long) arguments are gathered into an Object[] and lookup, the call site
		// and s are prepended, so the first invocation runs objectBootstrap with the same site it
		// will rebind.
		final MutableCallSite callSite = new MutableCallSite(type);
		try {
			final MethodHandle handle = objectBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] array = new Object[3];
			array[0] = lookup;
			array[1] = callSite;
			array[2] = s;
			// explicitCastArguments adapts objectBootstrap's Object result and Object[] parameter
			// back to the site's (int, long)String type.
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, array), type));
		}
		catch (Exception ex) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(type.toString()).toString(), ex);
		}
		return callSite;
	}
	
	/**
	 * Decodes a modified-UTF-8 style byte sequence: lead bytes below 192 become one char each, 192
	 * to 223 start a two-byte char, and 224 or above start a three-byte char.
	 */
	private static String decodeBytes(final byte[] array) {
		final char[] chars = new char[array.length];
		int length = 0;
		for (int length2 = array.length, i = 0; i < length2; ++i) {
			final int n2 = 0xFF & array[i];
			if (n2 < 192) {
				chars[length++] = (char)n2;
			}
			else if (n2 < 224) {
				// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9, the char é.
				chars[length++] = (char)(((char)(n2 & 0x1F) << 6) | (char)(array[++i] & 0x3F));
			}
			else if (i < array.length - 2) {
				chars[length++] = (char)(((char)(n2 & 0xF) << 12) | (char)((array[++i] & 0x3F) << 6) | (char)(array[++i] & 0x3F));
			}
		}
		return new String(chars, 0, length);
	}
	
	private static Exception unwrapException(final Exception ex) {
		return ex;
	}
	
	/**
	 * Each text helper links its own cell (0, 2, 3, 4 or 5) to a call site built through
	 * bootstrapHandle, then invokes it with its (int, long) pair; a failed link is cached and
	 * rethrown on every later call.
	 */
	private static String missingProfileText(final int n, final long n2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs exactly the (int, long)String shape, which the site gets from
			// stringSiteType.
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
	
	private static String removedText(final int n, final long n2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
	
	private static String wrongUsageText(final int n, final long n2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
	
	private static String nameText(final int n, final long n2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
	
	private static String usageText(final int n, final long n2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
	
	/**
	 * Finds, once, a static method of this class with the bootstrapType signature; reflective
	 * failures are turned into linkage errors and cached in cell 1.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(WhitelistRemoveCommand.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle)linkage.get();
	}
	
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}
	
	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}
	
	/**
	 * Cell 6 holds the handle that bootstrapSite collects arguments into, found with the
	 * objectBootstrapType signature.
	 */
	private static MethodHandle objectBootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(WhitelistRemoveCommand.class, "", objectBootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				linkage = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(ex));
			}
			catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(6, null, error);
			}
		}
		return (MethodHandle)linkage.get();
	}
	
	private static MethodType objectBootstrapType() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}
	
	// Decrypts on first call, then rebinds the call site to a constant of the result.
	private static Object objectBootstrap(final MethodHandles.Lookup lookup, final MutableCallSite target, final String s, final Object[] array) {
		// array holds the boxed int and long that the site collected from the caller.
		final String value = decryptString((int)array[0], (long)array[1]);
		final MethodHandle constant = MethodHandles.constant(String.class, value);
		final Class[] array2 = new Class[2];
		array2[0] = Integer.TYPE;
		array2[1] = Long.TYPE;
		// Dropping the int and long parameters makes the constant match the site's type, so later
		// calls return the string without deciphering it again.
		target.setTarget(MethodHandles.dropArguments(constant, 0, array2));
		return value;
	}
	
	/**
	 * One immutable cell entry: either a linked value or the LinkageError met while linking it.
	 */
	private static final class CallSiteLinkage
	{
		static final AtomicReferenceArray<CallSiteLinkage> cells; 
		final Object value; 
		final LinkageError error; 
		
		static {
			cells = new AtomicReferenceArray<>(7);
		}
		
		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static CallSiteLinkage keep(final int n, final Object value, final LinkageError error) {
			// compareAndSet keeps only the first entry stored in the slot; a thread that loses the
			// race gets the winner's entry back from the following get.
			CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(value, error));
			return CallSiteLinkage.cells.get(n);
		}
		
		/**
		 * A failed entry rethrows the same error object on every call rather than linking again.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * Runs a bootstrap handle and accepts its result only if it is a CallSite whose target
		 * type equals the requested MethodType, the third argument; errors pass through and
		 * anything else is wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... methodArguments) {
			Object invokeWithArguments = null;
			try {
				invokeWithArguments = methodHandle.invokeWithArguments(methodArguments);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(methodArguments[2])) {
					throw new WrongMethodTypeException();
				}
				return (CallSite)invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static Object constant(final MethodHandle methodHandle, final Object... methodArguments) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)methodArguments[2]).invoke(methodHandle.invokeWithArguments(methodArguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Turns a reflective exception into the matching linkage error: an existing LinkageError
		 * cause is returned as is, access, method and field failures map to their Error types, and
		 * anything else becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			// The new error's cause is the original cause when there is one, otherwise the
			// exception itself.
			linkageError.initCause((Throwable)((ex.getCause() == null) ? ex : ex.getCause()));
			return linkageError;
		}
		
		/**
		 * Same unchecked rethrow as the outer class, used for exceptions thrown by invoked call
		 * sites.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T)t;
		}
	}
}
