/*
 * Keeps a block entity's phase, a byte held in 0..24 that advances by one per call, saves and
 * loads it under a tag name, and sends a block event chosen by the material below. Tag names are
 * not stored as text. The static initializer decrypts a packed DES/CBC blob into a table of
 * ciphertext entries, and each lookup decrypts one entry with a key built from a long seed, then
 * caches it. Lookups run through a MutableCallSite whose first call decrypts and then relinks the
 * site to a constant handle. Linkage cells hold each lazily resolved handle or call site, or the
 * error met while resolving it.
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

public class StringDecryptor extends TileEntity {

	public boolean dirty;
	public byte phase;

	/**
	 * Computed once at class load with this class as an argument; the initializer, readFromNbt and
	 * writeToNbt each XOR it with a constant, so changing it changes every key derived from it.
	 */
	private static final long KEY = Bootstrap3.create(0x4d7060dde88f3f54L ^ 0x76f2a3222cf089dL,
			0x99729059784d69f4L ^ 0x7d7c5df5946f0e1aL, MethodHandles.lookup().lookupClass())
			.scale(0x8c9a1f3cfca26348L ^ 0x8c9a45436f0f7549L);

	public StringDecryptor() {
	}

	static {
		try {
			long key = KEY ^ (0x3a45b73bd3fbd876L ^ 0x3a45bd2f769cdb6fL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");

			// the DES key is the 8 bytes of the derived long, most significant first
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
				// Shifting left by keyIndex*8 and then unsigned right by 56 isolates one byte; for
				// keyIndex 3 this leaves bits 39..32.
				keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
				if (StringDecryptor.assertionsDisabled) {
					throw null;
				}
			}
			// DESKeySpec reads the first 8 bytes, and DES ignores the low parity bit of each byte.
			DESKeySpec keySpec = new DESKeySpec(keyBytes);

			// doFinal returns the cipher to its initialized state, so every segment is decrypted
			// on its own from this same IV.
			IvParameterSpec IVSpec = new IvParameterSpec(new byte[8]);
			SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, IVSpec);

			String packed = "";

			// Bounds the loop below: it stops once a segment ends at or past this length.
			int stringLength = "".length();
			// Holds two entries; a third segment would throw ArrayIndexOutOfBoundsException, which
			// is caught and rethrown below.
			String[] decodedStrings = new String[2];
			int count = 0;
			// The first segment has a fixed length of 16 chars, two DES blocks.
			int splitLength = 16;
			int index = -1;

			// each segment is followed by a char holding the length of the next one
			while (true) {
				// Starting at -1 makes the first segment begin at 0; later the increment steps
				// past the length char. Trace: chars 0..15 are read, index becomes 16, charAt(16)
				// gives n, and the next segment covers 17..17+n.
				index++;
				String segment = packed.substring(index, index + splitLength);
				if (StringDecryptor.assertionsDisabled) {
					throw null;
				}
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so the segment's bytes
				// reach the cipher unchanged; intern shares equal results.
				String decoded = decodeUtf(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
				if (StringDecryptor.assertionsDisabled) {
					throw null;
				}
				decodedStrings[count++] = decoded;
				if ((index += splitLength) >= stringLength) {
					break;
				}
				splitLength = packed.charAt(index);
				if (StringDecryptor.assertionsDisabled) {
					throw null;
				}
			}

			// The decrypted segments are themselves ciphertext for decryptString9; the cache has
			// one slot per entry and is filled lazily.
			encryptedStrings = decodedStrings;
			decryptedCache2 = new String[2];
			if (StringDecryptor.assertionsDisabled) {
				throw null;
			}
		} catch (Throwable e) {
			// reThrown lets checked exceptions leave unwrapped, so class loading fails with
			// ExceptionInInitializerError.
			throw reThrown(e);
		}
	}

	private static final String[] encryptedStrings;
	private static final String[] decryptedCache2;

	/**
	 * Maps a thread id to an Object[3] of Cipher, SecretKeyFactory and IV, so each thread reuses
	 * its own stateful Cipher.
	 */
	private static final Map threadCache = new HashMap(13);

	private static String decryptString9(int id, long seed) {
		try {
			// The table index mixes id with the low 15 bits of seed; an id equal to (seed &
			// 0x7FFF) ^ 12016 selects index 0.
			int i = id ^ (int) (seed & 0x7FFFL) ^ 12016;
			// A null slot means not yet decrypted; two threads may both decrypt and store equal
			// strings.
			if (decryptedCache2[i] == null) {
				Object[] aObj6;

				cached: {
					try {
						Long threadId = Thread.currentThread().getId();
						aObj6 = (Object[]) threadCache.get(threadId);
						if (aObj6 != null) {
							// The labeled break skips creating objects when this thread already
							// has them.
							break cached;
						}
						aObj6 = new Object[3];
						aObj6[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						aObj6[1] = SecretKeyFactory.getInstance("DES");
						aObj6[2] = new IvParameterSpec(new byte[8]);

						threadCache.put(threadId, aObj6);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}

				byte[] key = new byte[8];

				// All 64 bits of seed form the key, high byte first, as in the static initializer.
				key[0] = (byte) (seed >>> 56);
				for (int keyIndex = 1; keyIndex < 8; keyIndex++) {
					key[keyIndex] = (byte) ((seed << keyIndex * 8) >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec keySpec = new DESKeySpec(key);

				SecretKeyFactory secretKeyFactory2 = (SecretKeyFactory) aObj6[1];
				SecretKey key2 = secretKeyFactory2.generateSecret(keySpec);
				Cipher cipher1 = (Cipher) aObj6[0];
				IvParameterSpec ivParameterSpec3 = (IvParameterSpec) aObj6[2];
				// Mode 2 is Cipher.DECRYPT_MODE; init runs on every miss because the key depends
				// on seed.
				cipher1.init(2, key2, ivParameterSpec3);
				byte[] encrypted = encryptedStrings[i].getBytes("ISO-8859-1");
				byte[] decrypted = cipher1.doFinal(encrypted);
				decryptedCache2[i] = decodeUtf(decrypted);
			}
			return decryptedCache2[i];
		} catch (Throwable e) {
			throw reThrown(e);
		}
	}

	/**
	 * Returns with no event unless the block above is air; otherwise sends an event typed by the
	 * material below, with phase as its parameter.
	 */
	public void updateState(World ds, BlockPos bw) {
		Modifier material;
		try {
			material = ds.getBlockState(bw.up()).getBlock().getMaterial();
			if (material != Material.AIR) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
			material = ds.getBlockState(bw.down()).getBlock().getMaterial();
			if (assertionsDisabled) {
				throw null;
			}
		} catch (PayloadException caught) {
			// failure returns its argument, so the throw statement here rethrows the same
			// exception.
			throw failure(caught);
		}

		// Rock gives 1, plant 2, wood 3, foliage 4, and any other material 0.
		int matFlags = 0;
		Modifier flagType = material;

		if (flagType == Material.ROCK) {
			if (assertionsDisabled) {
				throw null;
			}
			matFlags = 1;
		}
		if (flagType == Material.PLANT) {
			if (assertionsDisabled) {
				throw null;
			}
			matFlags = 2;
		}
		if (flagType == Material.WOOD) {
			if (assertionsDisabled) {
				throw null;
			}
			matFlags = 3;
		}
		if (flagType == Material.FOLIAGE) {
			matFlags = 4;
		}

		ds.addBlockEvent(bw, Blocks.NOTEBLOCK, matFlags, phase);
	}

	public void advancePhase() {
		int i = phase + 1;
		// Wraps at 25: phase 24 gives 25 % 25 = 0. markDirty follows each change.
		phase = (byte) (i % 25);
		this.markDirty();
	}

	@Override
	public void readFromNbt(CompoundTag tag) {
		long key = KEY ^ (0x3df05a7cd7b51148L ^ 0x3df0041cab249bc4L);
		super.readFromNbt(tag);
		// The tag name is decrypted through the call site in cell 1, with a seed mixing a constant
		// and the derived key.
		phase = tag.getByte(decryptLinked(18900, 0x730d39abd528b06dL ^ 0x975182d3e27b32dL ^ key));
		// Clamps a stored value outside 0..24 back into the range advancePhase keeps.
		phase = (byte) MathHelper.clamp(phase, 0, 24);
	}

	@Override
	public void writeToNbt(CompoundTag tag) {
		long key = KEY ^ (0xc667737789c2f56cL ^ 0xc6676a5705a91a32L);
		super.writeToNbt(tag);
		// Uses cell 3's site; for phase to round-trip, this name must decrypt to the one
		// readFromNbt reads.
		tag.putByte(decryptLinkedAlt(2052, 0x75d6d448a6d2f956L ^ 0x3986567466b1de15L ^ key), this.phase);
	}

	public static boolean assertionsDisabled;

	/**
	 * Runs on a site's first call: it decrypts the name, retargets the site to a constant that
	 * ignores the (int, long) arguments, and returns the name for this call.
	 */
	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String str, Object[] args) {
		String name = decryptString9((Integer) args[0], (Long) args[1]);

		MethodHandle lookup = MethodHandles.constant(String.class, name);

		lookup = MethodHandles.dropArguments(lookup, 0, new Class[] { int.class, long.class });
		site.setTarget(lookup);
		return (Object) name;
	}

	/**
	 * The initial target collects the call's arguments into an Object[] and prepends the lookup,
	 * the site and the name, matching bootstrapType.
	 */
	private static CallSite bootstrap7(MethodHandles.Lookup l, String s, MethodType t) {

		MutableCallSite callsite = new MutableCallSite(t);

		try {
			MethodHandle bootstrap1 = bootstrapHandle();
			// For type (int, long) this gathers both arguments into an Object[2], read as args[0]
			// and args[1].
			MethodHandle ALMOST_MAGIC = bootstrap1.asCollector(Object[].class, t.parameterCount());

			Object[] caller = new Object[] { l, callsite, s };
			MethodHandle magic = MethodHandles.insertArguments(ALMOST_MAGIC, 0, caller);
			// explicitCastArguments adapts the Object result and parameter types to the site's
			// exact type t.
			magic = MethodHandles.explicitCastArguments(magic, t);
			callsite.setTarget(magic);

		} catch (Exception e) {
			throw new RuntimeException("" + " : " + s + " : " + t.toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return callsite;
	}

	/**
	 * Decodes UTF-8-style bytes. A byte below 192 maps directly; 192..223 starts a two-byte char;
	 * a higher byte starts a three-byte char only when two bytes remain, else it is dropped.
	 * Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	private static String decodeUtf(byte[] data) {
		int strIndex = 0;
		int dataLength = data.length;
		// Never more chars than bytes; strIndex counts those actually written.
		char[] str = new char[dataLength];

		for (int i = 0; i < dataLength; i++) {
			int b = data[i] & 255;
			if (b < 192) {
				str[strIndex++] = (char) b;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (b < 224) {
				// A two-byte lead in the last position makes data[++i] throw
				// ArrayIndexOutOfBoundsException.
				str[strIndex++] = (char) (((b & 31) << 6) | (data[++i] & 63));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (i < dataLength - 2) {

				str[strIndex++] = (char) (((b & 15) << 12) | ((data[++i] & 63) << 6)
						| (data[++i] & 63));
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(str, 0, strIndex);
	}

	private static PayloadException failure(PayloadException caught) {
		return caught;
	}

	/**
	 * Caches in cell 0 the handle found with bootstrapType, or the LinkageError from that lookup;
	 * get rethrows a stored error on every later call.
	 */
	private static final MethodHandle bootstrapHandle() {
		Linkage l = Linkage.cells.get(0);

		if (l == null) {
			try {
				MethodType bootstrapHandleType = bootstrapType();
				Class<?> decryptorClass = StringDecryptor.class;
				MethodHandles.Lookup lookup = MethodHandles.lookup();
				MethodHandle bootstrapMethod = lookup.findStatic(decryptorClass, "", bootstrapHandleType);
				Object value = bootstrapMethod;
				Throwable error = null;
				// keep returns whatever the cell holds, so racing threads end with the same
				// Linkage.
				l = Linkage.keep(0, value, (LinkageError) error);
			} catch (ReflectiveOperationException e) {
				Object value = null;
				Throwable error = Linkage.failure(e);
				l = Linkage.keep(0, value, (LinkageError) error);
			} catch (LinkageError e) {
				Object value = null;
				Throwable error = e;
				l = Linkage.keep(0, value, (LinkageError) error);
			}
		}
		return (MethodHandle) l.get();
	}

	private static MethodType bootstrapType() {
		java.lang.invoke.MethodType mthdTyp5 = MethodType.methodType(Object.class,
				new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
		return mthdTyp5;
	}

	/**
	 * Links cell 1's call site once through bootstrapHandleSite, then invokes its current target
	 * with (i, j).
	 */
	private static String decryptLinked(int i, long j) {
		Linkage l = Linkage.cells.get(1);

		if (l == null) {
			try {
				l = Linkage.keep(1, Linkage.site(bootstrapHandleSite(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError e) {
				l = Linkage.keep(1, null, e);
			}
		}

		try {
			// invokeExact requires the target to be exactly (int, long)String, which Linkage.site
			// checks against stringSiteType.
			return (String) ((CallSite) l.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Cell 2 holds the handle found with callSiteType, the signature of bootstrap7.
	 */
	private static MethodHandle bootstrapHandleSite() {

		Linkage l = Linkage.cells.get(2);

		if (l == null) {
			try {
				MethodType callSiteType = callSiteType();
				Class<?> dcrptr = StringDecryptor.class;

				MethodHandles.Lookup lkp = MethodHandles.lookup();
				MethodHandle mhndl3 = lkp.findStatic(dcrptr, "", callSiteType);
				l = Linkage.keep(2, (Object) mhndl3, (LinkageError) null);
			} catch (ReflectiveOperationException r) {
				l = Linkage.keep(2, null, (LinkageError) Linkage.failure(r));
			} catch (LinkageError e) {
				l = Linkage.keep(2, null, (LinkageError) e);
			}

		}
		return (MethodHandle) l.get();
	}

	private static MethodType callSiteType() {
		MethodType mto = MethodType.methodType(CallSite.class,
				new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
		return mto;
	}

	private static MethodType stringSiteType() {
		MethodType methodT = MethodType.methodType(String.class, new Class[] { int.class, long.class });
		return methodT;
	}

	/**
	 * Same as decryptLinked but uses cell 3, so each caller's site is linked and cached
	 * separately.
	 */
	private static String decryptLinkedAlt(int i, long j) {
		Linkage l = Linkage.cells.get(3);

		if (l == null) {
			try {
				l = Linkage.keep(3, Linkage.site(bootstrapHandleSite(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError e) {
				l = Linkage.keep(3, null, e);
			}
		}

		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(i, j);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * The unchecked cast lets any throwable, checked or not, pass unwrapped; the return type lets
	 * callers write throw.
	 */
	private static <T extends Throwable> RuntimeException reThrown(Throwable realThrowable) throws T {
		throw (T) realThrowable;
	}

	private static final class Linkage {
		/**
		 * Cell 0 holds the string bootstrap handle, cell 2 the call-site bootstrap handle, and
		 * cells 1 and 3 the call sites.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(4);

		final Object value;

		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int i, Object value, LinkageError error) {
			// Installs only into an empty cell, so the first stored value or error wins.
			cells.compareAndSet(i, null, new Linkage(value, error));
			return cells.get(i);
		}

		Object get() {
			if (error != null) {
				throw error;
			}

			return value;
		}

		/**
		 * Invokes the bootstrap, requires a CallSite whose target type equals args[2], passes
		 * Errors through and wraps other throwables in BootstrapMethodError.
		 */
		static Object site(MethodHandle boothand, Object... args) {
			try {
				Object result = boothand.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError((Throwable) e);
			}
		}

		/**
		 * Needs at least two parameters with Lookup first, then casts the result to the class in
		 * args[2] through identity.
		 */
		static Object constant(MethodHandle boothand, Object... args) {
			try {
				if (boothand.type().parameterCount() < 2 || boothand.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) args[2]).invoke(boothand.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Returns a LinkageError cause directly. Otherwise it maps IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException to their Error forms, uses
		 * IncompatibleClassChangeError for anything else, and sets the cause or the exception
		 * itself as cause.
		 */
		static LinkageError failure(ReflectiveOperationException e2) {
			if (e2.getCause() instanceof LinkageError) {
				return (LinkageError) e2.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(e2.getMessage());
			if (e2 instanceof IllegalAccessException) {
				error = new IllegalAccessError(e2.getMessage());
			}
			if (e2 instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e2.getMessage());
			}
			if (e2 instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e2.getMessage());
			}
			error.initCause(e2.getCause() == null ? e2 : e2.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
