/*
 * An inventory built on ChunkArray that passes its open, close and usability hooks to an optional
 * TimedSwitchEntity listener, and turns its slots into an NbtList of tagged stacks and back. The
 * tag key names and the constructor's name argument come from a DES-encrypted string table that
 * the static initializer splits into chunks. Each lookup goes through a lazily linked call site.
 * On its first call the site's bootstrap decrypts the entry, caches it, and re-targets the site to
 * a constant handle. CallSiteLinkage cells keep the first linking outcome, a handle or an error,
 * so later calls reuse it.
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

public class StringDecryptor21 extends ChunkArray {
	/**
	 * Lazy cache parallel to the encrypted table, filled by decrypt; a null slot means that entry
	 * has not been decrypted yet.
	 */
	private static final String[] decryptedStrings;
	public static boolean assertionsDisabled;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV spec, so each thread
	 * decrypts with its own Cipher object, since a Cipher carries state between init and doFinal.
	 */
	private static final Map ciphersByThread;
	/**
	 * Optional; while it is null, every overridden hook falls straight through to the ChunkArray
	 * behaviour.
	 */
	private TimedSwitchEntity listener;
	private static final String[] encryptedStrings;
	/**
	 * Class-wide long from Bootstrap3; each method XORs it with its own constant to get the seed
	 * it uses for key bytes and string lookups.
	 */
	private static final long key = Bootstrap3.create(0x8d48bc75a961a66eL ^ 0x4431b0abac00bd93L, 0x928df932d20676d9L ^ 0x122f47b93940af3aL, MethodHandles.lookup().lookupClass()).scale(0xc5784b649ac720f2L ^ 0xc57836ec0f831d87L);
	// Decrypts the packed string table with a DES key derived from the class key.
	static {
		// Any failure here is rethrown unchanged through rethrow, so class initialization fails
		// with the original exception.
		try {
			ciphersByThread = (Map) new HashMap((int) ((long) 1502454545 ^ 1502454556));
			long l = key ^ (0xd8cd8cd445f5dedeL ^ 0xd8cdbc128ac8ccbcL);
			Cipher stringCipher;
			Cipher cipher = stringCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1619896451 ^ -1619896449);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) -312807568 ^ -312807560)];
			// The first key byte takes the highest bits of the seed; the loop below fills the
			// remaining bytes from the seed shifted left by a growing multiple of the index.
			keyBytes[(int) ((long) 1275295303 ^ 1275295303)] = (byte) (int) (l >>> (int) ((long) -1638458555 ^ -1638458499));
			int index = (int) ((long) 1014248187 ^ 1014248186);
			while (index < (int) ((long) 2131213898 ^ 2131213890)) {
				keyBytes[index] = (byte) (int) (l << index * (int) ((long) 1093090339 ^ 1093090347) >>> (int) ((long) -969342319 ^ -969342295));
				index++;
				if (assertionsDisabled)
					throw null;
			}
			// The cipher is set up once and reused for every chunk below, which is why each
			// doFinal must finish before the next chunk starts.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 854597152 ^ 854597160)]));
			String[] strings;
			String[] result = strings = new String[(int) ((long) 961023997 ^ 961023998)];
			int count = (int) ((long) -891800516 ^ -891800516);
			String packed = "";
			int packedLength = packed.length();
			// The first chunk has a fixed length; every later length is read from the char that
			// follows the previous chunk.
			int chunkLength = (int) ((long) -1154998388 ^ -1154998372);
			int offset = (int) ((long) 1524117328 ^ -1524117329);
			for (;;) {
				// Steps past the length char (or, on the first pass, from the starting offset onto
				// the first chunk) before the chunk is cut.
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				{
					int spare = (int) ((long) -1932530736 ^ 1932530735);
					if (assertionsDisabled)
						throw null;
				}
				// ISO-8859-1 maps each char to exactly one byte, so the chunk's ciphertext bytes
				// come back unchanged; the plaintext is decoded by toStringLatin and interned.
				String decoded = toStringLatin(stringCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled)
					throw null;
				strings[count++] = decoded;
				// The loop ends once the offset reaches the end of the packed text; otherwise the
				// char at the offset gives the next chunk's length.
				if ((offset += chunkLength) >= packedLength)
					break;
				chunkLength = packed.charAt(offset);
				if (assertionsDisabled)
					throw null;
			}
			encryptedStrings = result;
			decryptedStrings = new String[(int) ((long) 2012101575 ^ 2012101572)];
			if (assertionsDisabled)
				throw null;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	@Override
	public boolean isUsableByPlayer(Player serverPlayer) {
		long l = key ^ (0x9e07b01d59aa9963L ^ 0x9e07eeebbc17890bL);
		int i;
		dispatch:
		{
			try {
				if (listener == null)
					break dispatch;
				if (listener.isUsableBy(serverPlayer))
					break dispatch;
			} catch (PayloadException failure) {
				throw wrapException(failure);
			}
			try {
				if (assertionsDisabled)
					throw null;
				i = (int) ((long) -1534097864 ^ -1534097864);
				if (assertionsDisabled)
					throw null;
				// i was just set to zero, so this path always returns false.
				return i != 0;
			} catch (PayloadException failure) {
				throw wrapException(failure);
			}
		}
		i = super.isUsableByPlayer(serverPlayer) ? 1 : 0;
		return i != 0;
	}
	/**
	 * Turns the call-site index and seed into a table index, decrypts that entry on first use and
	 * serves it from decryptedStrings afterwards.
	 */
	private static String decrypt(int i, long l) {
		try {
			// The real table index depends on both the passed int and the low bits of the seed, so
			// one index only works with its matching seed.
			i = (i ^ (int) (l & (0xdda564dacd87470bL ^ 0xdda564dacd8738f4L))) ^ (int) ((long) 1237368734 ^ 1237375039);
			if (decryptedStrings[i] == null) {
				Object[] objects;
				cached:
				{
					try {
						Long threadId = Thread.currentThread().getId();
						objects = (Object[]) ciphersByThread.get(threadId);
						// Each thread builds its cipher objects once and reuses them on later
						// lookups.
						if (objects != null) {
							break cached;
						}
						objects = new Object[(int) ((long) -737060540 ^ -737060537)];
						objects[(int) ((long) -1619392879 ^ -1619392879)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objects[(int) ((long) -490183801 ^ -490183802)] = SecretKeyFactory.getInstance("DES");
						objects[(int) ((long) 914377247 ^ 914377245)] = new IvParameterSpec(new byte[(int) ((long) 560533849 ^ 560533841)]);
						ciphersByThread.put(threadId, objects);
					} catch (Exception exception) {
						// Failure to obtain the cipher or key factory surfaces as an unchecked
						// exception with an empty message.
						throw new RuntimeException("", exception);
					}
					if (assertionsDisabled)
						throw null;
				}
				// Derives the key bytes from the passed seed the same way the static initializer
				// does, then re-initializes this thread's cipher before each decryption.
				byte[] keyBytes = new byte[(int) ((long) -563881383 ^ -563881391)];
				keyBytes[(int) ((long) -1416620696 ^ -1416620696)] = (byte) (int) (l >>> (int) ((long) -578673407 ^ -578673351));
				int index = (int) ((long) 1931528959 ^ 1931528958);
				while (index < (int) ((long) 2130484582 ^ 2130484590)) {
					keyBytes[index] = (byte) (int) (l << index * (int) ((long) 474885626 ^ 474885618) >>> (int) ((long) -996208331 ^ -996208371));
					index++;
					if (assertionsDisabled)
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) objects[(int) ((long) -1061820283 ^ -1061820284)]).generateSecret(keySpec);
				((Cipher) objects[(int) ((long) -663236197 ^ -663236197)]).init((int) ((long) 965270582 ^ 965270580), secretKey, (IvParameterSpec) objects[(int) ((long) -1731332864 ^ -1731332862)]);
				byte[] encrypted = encryptedStrings[i].getBytes("ISO-8859-1");
				decryptedStrings[i] = toStringLatin(((Cipher) objects[(int) ((long) 69543671 ^ 69543671)]).doFinal(encrypted));
			}
			return decryptedStrings[i];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	/**
	 * Decodes bytes into chars by classing each lead byte into one of three ranges and building a
	 * char from one, two or three bytes.
	 */
	private static String toStringLatin(byte[] bytes) {
		int length;
		// The buffer has one char per input byte, which is enough because every char uses at least
		// one byte.
		char[] cs = new char[length = bytes.length];
		int start;
		int count = start = (int) ((long) -79817898 ^ -79817898);
		int index = (int) ((long) 1393179906 ^ 1393179906);
		while (index < length) {
			int value;
			if ((value = (int) ((long) 106803317 ^ 106803338) & bytes[index]) < (int) ((long) 1631662565 ^ 1631662373)) {
				cs[count++] = (char) value;
				if (assertionsDisabled)
					throw null;
			} else if (value < (int) ((long) 1968650618 ^ 1968650650)) {
				char c = (char) ((char) (value & (int) ((long) 638432557 ^ 638432562)) << (int) ((long) 578949528 ^ 578949534));
				index++;
				char combined = (char) (c | (char) (bytes[index] & (int) ((long) -2042975818 ^ -2042975863)));
				cs[count++] = combined;
				if (assertionsDisabled)
					throw null;
			} else if (index < length - (int) ((long) 2135317122 ^ 2135317120)) {
				char c = (char) ((char) (value & (int) ((long) -1307169045 ^ -1307169052)) << (int) ((long) 884516220 ^ 884516208));
				index++;
				char partial = (char) (c | (char) (bytes[index] & (int) ((long) 522282273 ^ 522282270)) << (int) ((long) -2116278187 ^ -2116278189));
				index++;
				char combined = (char) (partial | (char) (bytes[index] & (int) ((long) -1328811097 ^ -1328811112)));
				cs[count++] = combined;
			}
			index++;
			if (assertionsDisabled)
				throw null;
		}
		// start is zero, so the string is the filled prefix of count chars.
		return new String(cs, (int) ((long) -878090339 ^ -878090339), count - start);
	}
	/**
	 * Writes one compound tag per non-empty slot, holding the slot number as a byte under a
	 * decrypted key, plus the stack's own saved data.
	 */
	public NbtList collectItems() {
		long l = key ^ (0x260a6fbd6c37fb77L ^ 0x260a7725e6e1365bL);
		NbtList list = new NbtList();
		int i = (int) ((long) 456530664 ^ 456530664);
		while (i < this.getSize()) {
			ItemStack weapon = this.getSlot(i);
			if (weapon != null) {
				CompoundTag tag = new CompoundTag();
				// The slot index is cast to byte, so indices above 127 are stored as negative
				// values; restoreItems masks the byte before using it.
				tag.putByte(linkDecrypt((int) ((long) -1429851393 ^ -1429833610), 0xddb43eab1ef08b34L ^ 0xb53c5b164e250542L ^ l), (byte) i);
				weapon.save(tag);
				list.add(tag);
			}
			i++;
			if (assertionsDisabled)
				throw null;
		}
		return list;
	}
	// Clears every slot, then puts each stored stack back into the slot its tag names.
	public void restoreItems(NbtList list) {
		long l = key ^ (0xd83799518c38748bL ^ 0xd837980572794a62L);
		int slot = (int) ((long) -455291241 ^ -455291241);
		while (true) {
			if (slot < this.getSize()) {
				try {
					// Every slot is emptied first, so slots missing from the list stay empty after
					// the restore.
					this.sendStack(slot, (ItemStack) null);
					slot++;
					continue;
				} catch (PayloadException failure) {
					throw wrapException(failure);
				}
			}
			// The slot counter is reset and reused as the position in the list.
			slot = (int) ((long) -970964258 ^ -970964258);
			break;
		}
		while (slot < list.size()) {
			CompoundTag tag = list.getCompound(slot);
			// The key is decrypted through a separate call site from collectItems but must name
			// the same tag entry for the slots to round-trip.
			int target = tag.getByte(linkDecrypt2((int) ((long) -1317323389 ^ -1317329472), 0x29cdb1b2a6bb6b1aL ^ 0x7dc86d68ce934461L ^ l)) & (int) ((long) -913473225 ^ -913473080);
			skip:
			{
				restore:
				{
					try {
						// Tags whose slot is outside the current size are skipped; the counter
						// still advances below, so the rest of the list is read.
						if (target < 0)
							break restore;
						if (assertionsDisabled)
							throw null;
						if (target >= this.getSize())
							break restore;
						if (assertionsDisabled)
							throw null;
						this.sendStack(target, ItemStack.fromTag(tag));
					} catch (PayloadException failure) {
						throw wrapException(failure);
					}
					if (assertionsDisabled)
						throw null;
				}
				slot++;
			}
		}
	}
	/**
	 * Runs on a call site's first invocation: decrypts the string named by the int and long
	 * arguments, then replaces the site's target with a constant handle that ignores both
	 * arguments, so later calls skip decryption.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String string, Object[] objects) {
		String value = decrypt((int) objects[(int) ((long) 1099793441 ^ 1099793441)], (long) objects[(int) ((long) -975529303 ^ -975529304)]);
		MethodHandle methodhandle = MethodHandles.constant(String.class, value);
		Class[] clazzes = new Class[(int) ((long) 1409278566 ^ 1409278564)];
		clazzes[(int) ((long) -1654123206 ^ -1654123206)] = Integer.TYPE;
		clazzes[(int) ((long) 943611846 ^ 943611847)] = Long.TYPE;
		mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, (int) ((long) -556400825 ^ -556400825), clazzes));
		// The value is returned directly because this first call has already passed through the
		// collecting handle set up by the other bootstrap.
		return value;
	}
	private static PayloadException wrapException(PayloadException failure) {
		// Returns the same exception, which callers then throw themselves.
		return failure;
	}
	public StringDecryptor21() {
		// Passes a decrypted name, a false flag and a numeric argument to the ChunkArray
		// constructor.
		super(linkDecrypt3((int) ((long) -287288022 ^ -287309501), 0x3bbaeaf15f808817L ^ 0x2a6d0aeb3fd2bb1cL ^ (key ^ (0x2c8b05a904c1db0L ^ 0x2c8ec02494a7300L))), (int) ((long) 1785126859 ^ 1785126859) != 0, (int) ((long) 910625231 ^ 910625236));
	}
	/**
	 * Builds a mutable call site whose first target collects the call's arguments into an Object
	 * array and prepends the lookup, the site itself and the name, so the first call lands in the
	 * four-argument bootstrap.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodtype) {
		MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
		try {
			MethodHandle methodhandle = bootstrapHandle2().asCollector(Object[].class, methodtype.parameterCount());
			Object[] objects = new Object[(int) ((long) 1615284059 ^ 1615284056)];
			objects[(int) ((long) 1243794901 ^ 1243794901)] = lookup;
			objects[(int) ((long) 796516847 ^ 796516846)] = mutablecallsite;
			objects[(int) ((long) 223774713 ^ 223774715)] = string;
			// explicitCastArguments adapts the Object result and boxed arguments to the site's
			// exact String(int, long) type.
			mutablecallsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, (int) ((long) -943124972 ^ -943124972), objects), methodtype));
		} catch (Exception exception) {
			throw new RuntimeException("" + " : " + string + " : " + methodtype.toString(), exception);
		}
		if (assertionsDisabled)
			throw null;
		return mutablecallsite;
	}
	@Override
	public void closeInventory(Player serverPlayer) {
		long l = key ^ (0xbb8e0d9a197bb9d9L ^ 0xbb8e3f7aaa3e67ebL);
		dispatch:
		{
			try {
				if (listener == null)
					break dispatch;
				listener.decreaseDelay();
			} catch (PayloadException failure) {
				throw wrapException(failure);
			}
			if (assertionsDisabled)
				throw null;
		}
		super.closeInventory(serverPlayer);
		listener = null;
	}
	@Override
	public void openInventory(Player serverPlayer) {
		long l = key ^ (0x49889ad9a4a70db8L ^ 0x4988a312b32aeb15L);
		dispatch:
		{
			try {
				if (listener == null)
					break dispatch;
				listener.increaseDelay();
			} catch (PayloadException failure) {
				throw wrapException(failure);
			}
			if (assertionsDisabled)
				throw null;
		}
		super.openInventory(serverPlayer);
	}
	public void setListener(TimedSwitchEntity plugin) {
		this.listener = plugin;
	}
	/**
	 * Throws any throwable without declaring it; the RuntimeException return type only lets
	 * callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

	/**
	 * Links cell 0 on first use; a LinkageError is stored as well, so each later call rethrows
	 * that same error instead of retrying.
	 */
	private static String linkDecrypt(int index, long seed) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact String(int, long) type, which the cast and the argument
			// types supply.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Finds this class's static method with the three-argument bootstrap type and keeps it in cell
	 * 1; reflective failures are turned into LinkageErrors first.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor21.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType decryptType() {
		Class<?>[] parameters = new Class<?>[] { Integer.TYPE, Long.TYPE };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking as linkDecrypt, but with its own call site in cell 2.
	 */
	private static String linkDecrypt2(int index, long seed) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking as linkDecrypt, but with its own call site in cell 3.
	 */
	private static String linkDecrypt3(int index, long seed) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Caches in cell 4 the handle to the four-argument bootstrap that performs the actual
	 * decryption.
	 */
	private static MethodHandle bootstrapHandle2() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(StringDecryptor21.class, "", bootstrapType2()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType2() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Holds either a linked value or the LinkageError raised while linking it; cells holds one
	 * entry for each of the five lazy links above.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			// Only the first stored outcome survives; a thread that loses the race returns the
			// winner's entry, so all threads see the same value.
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				// The bootstrap result must be a CallSite whose target type equals the requested
				// type passed as the third argument.
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap taking a Lookup first and at least two parameters, then casts its
		 * result to the class given as the third argument.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the reflective exception maps to the
		 * matching error type, with IncompatibleClassChangeError as the fallback.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the linking helpers.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
