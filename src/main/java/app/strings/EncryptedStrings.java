/*
 * Supplies a world renderer's settings (a dim fixed sky colour, fog, no weather, clouds or sunrise
 * colours, a swamp-hills block patch and a noise-based generator) and keeps its two name strings
 * in a two-layer DES-encrypted table. Class initialisation decrypts a packed blob into per-entry
 * strings held in encryptedStrings. getName and getDisplayName each go through a call site stored
 * once in a shared LinkageCell slot. On first use that site decrypts its entry again through
 * decryptString and caches the result in decryptedStrings. Every key is derived from the
 * class-level seed, so seed must be set before the static block runs.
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

public class EncryptedStrings extends WorldRenderer {

	/**
	 * Cache of fully decrypted entries, indexed by the slot decryptString derives; a null slot
	 * means that entry has not been decrypted yet.
	 */
	private static final String[] decryptedStrings;
	// When set, every guarded path throws.
	public static boolean assertionsDisabled;
	/**
	 * Despite the name, holds the output of the first decryption pass; decryptString decrypts each
	 * entry a second time with a per-call key.
	 */
	private static final String[] encryptedStrings;
	
	/**
	 * Maps a thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec}, so each
	 * thread reuses its own DES objects instead of building them on every miss.
	 */
	private static final Map cipherByThread = new HashMap(13);
	/**
	 * Computed once during class initialisation from a key source bound to this class; every key
	 * below is this value XORed with literals, so its declaration must stay above the static block
	 * that reads it.
	 */
	private static final long seed =
			Bootstrap3.keySource(0xC5D5690836417903L ^ 0xB2B779F4EBA87E41L,
					0x79AB6AA34D06ED43L ^ 0x525B4BA5B825850BL,
					MethodHandles.lookup().lookupClass()).deriveKey(0x18197B070A284ACL
							^ 0x1813ADBEA75B713L);

	@Override
	public String getName() {
		// The int and long passed here pick the table slot and the DES key inside decryptString.
		return decryptSite0(11212,
				0xEEBFEA87A63C519BL ^ 0x87D19E6A477A6C62L
						^ (seed
								^ (0x411DC1FD4BC4021AL
										^ 0x411DC7125AE1D12EL)));
	}

	@Override
	public Vector3 getSkyColor(float skyAngle, float partialTicks) {
		// Worked values: red 0xA0 = 160 gives 160/255 ≈ 0.627, scaled by 0.15 to ≈ 0.094; green
		// 0x80 = 128 gives ≈ 0.502 then ≈ 0.075; blue matches red at ≈ 0.094.
		int color = 0xA080A0;
		float offset = (MathHelper.clampFloat(
				MathHelper
						.fastCos(skyAngle * (float) Math.PI * 2.0F)
						* 2.0F + 0.5F,
				0.0F, 1.0F));
		float r = (float) (color >> 0x10 & 0xFF) / 255.0F;
		float g = (float) (color >> 0x8 & 0xFF) / 255.0F;
		float b = (float) (color & 0xFF) / 255.0F;
		r *= offset * 0 + 0.15f;
		g *= offset * 0 + 0.15f;
		b *= offset * 0 + 0.15f;
		return new Vector3(r, g, b);
	}

	@Override
	public boolean hasWeather() {
		return false;
	}

	@Override
	public boolean hasSkyDarkening() {
		return false;
	}

	@Override
	public int getSkyHeight() {
		return 50;
	}

	@Override
	public String getDisplayName() {
		// Same path as getName but through the second call site, which is cached in its own
		// LinkageCell slot.
		return decryptSite1(32351,
				0x329F619E69F062BAL ^ 0x27B05F514DD458D8L
						^ (seed
								^ (0xE4D2165AF0D9498EL
										^ 0xE4D257FBA080C8B3L)));
	}

	@Override
	public boolean isSolidBlock(int x, int z) {
		// the highest ground block of the column
		return world.getBlockState(world.getTopSolid(new BlockPos(x, 0, z)).down())
				.getBlock().getMaterial().isSolid();
	}

	@Override
	public float getFogDistance() {
		return 8.0f;
	}

	@Override
	public boolean shouldRenderFog(int x, int z) {
		return true;
	}

	@Override
	public BlockPos getFogTarget() {
		return new BlockPos(100, 50, 0);
	}

	@Override
	public float getSunAngle(long time, float partialTicks) {
		return 0;
	}

	@Override
	public float[] getSunriseColors(float skyAngle,
			float partialTicks) {
		return null;
	}

	@Override
	public boolean hasClouds() {
		return false;
	}

	@Override
	public void initRenderer() {
		tileMap = new BlockPatch(Biome.swampHills, 0.0F);
		cloudHeight = 0xDC662576 ^ 0xDC662577;
		hasSkyLight = true;
	}

	@Override
	public WorldAccess2 createWorldRenderer() {
		return new NoiseWorldGenerator(world, world.getSeed());
	}

	/**
	 * Decodes one-, two- and three-byte modified UTF-8 sequences into chars. The output never
	 * holds more chars than the input has bytes, so the result is trimmed to resultIndex.
	 */
	private static String decodeModifiedUtf8(byte[] input) {
		int resultIndex = 0;
		char[] result = new char[input.length];
		int index = 0;
		while (index < result.length) {
			int currentByte = 0xFF & input[index];
			// Bytes below 192 are copied as single chars, which also covers stray continuation
			// bytes.
			if (currentByte < 192) {
				result[resultIndex++] = (char) currentByte;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (currentByte < 224) {
				// Two-byte form, for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				char decodedChar = (char) ((char) (currentByte & 31) << 6);
				decodedChar = (char) (decodedChar | (char) (input[++index] & 63));
				result[resultIndex++] = decodedChar;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < result.length - 2) {
				char decodedChar = (char) ((char) (currentByte & 15) << 12);
				decodedChar = (char) (decodedChar | (char) (input[++index] & 63) << 6);
				decodedChar = (char) (decodedChar | (char) (input[++index] & 63));
				result[resultIndex++] = decodedChar;
			}

			index++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(result, 0, resultIndex);
	}

	// Decrypts one table entry on first use and caches it; ciphers are kept per thread.
	private static String decryptString(int seed,
			long keySeed) {
		try {
			// Both arguments take part in the slot number, so a call site only reaches its entry
			// with the exact pair it was linked with.
			int index = seed ^ (int) (keySeed & 0x7FFF) ^ 19144;
			if (decryptedStrings[index] == null) {
				Object[] pools;
				lookup: {
					try {
						Long currentThreadId = Thread.currentThread().getId();
						pools = (Object[]) cipherByThread
								.get(currentThreadId);
						if (pools != null) {
							// This thread already has its cipher objects, so the construction
							// below is skipped.
							break lookup;
						}
						pools = new Object[3];
						pools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						pools[1] = SecretKeyFactory.getInstance("DES");
						pools[2] = new IvParameterSpec(
								new byte[7255081 ^ 7255073]);
						cipherByThread.put(currentThreadId, pools);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				byte[] keyBytes = new byte[888155921 ^ 888155913];
				// The eight key bytes are keySeed in big-endian order; for example
				// 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
				keyBytes[0] = (byte) (keySeed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (keySeed << i * 8 >>> 56);
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) pools[1])
						.generateSecret(keySpec);
				((Cipher) pools[0]).init(Cipher.DECRYPT_MODE,
						secretKey, (IvParameterSpec) pools[2]);
				// ISO-8859-1 maps each char 0–255 to one byte, so the stored string turns back
				// into the exact ciphertext bytes.
				byte[] cipherData = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = decodeModifiedUtf8(((Cipher) pools[0])
						.doFinal(cipherData));
			}
			return decryptedStrings[index];
		} catch (Throwable t) {
			// rethrow passes any failure, checked or not, to the caller unchanged.
			throw rethrow(t);
		}
	}

	// Decrypts the packed string table into its per-entry ciphertexts.
	static {
		encryptedStrings = new String[(0xEAB8DE7A ^ 0xEAB8DE78)];
		int targetIndex = 0;
		String encrypted = "";
		int encryptedLength = encrypted.length();
		// This is the length of the first segment only; each later segment's length is read from
		// the single char that follows the previous segment.
		int substringLength = 420167750 ^ 420167766;
		try {
			// The outer layer uses one key for every segment, derived from seed; cipher.doFinal
			// resets the cipher, so the same instance can decrypt each segment in turn.
			long secret = seed ^ 0x11CD33C1B6F5C2A1L
					^ 0x11CD37C0A5EBBF8CL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory secFactory = SecretKeyFactory
					.getInstance("DES");
			byte[] keyBytes = new byte[-1775904199 ^ -1775904191];
			keyBytes[0x7FB71D2A ^ 0x7FB71D2A] = (byte) (secret
					>>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (secret << i * 8
						>>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			IvParameterSpec ivSpec = new IvParameterSpec(
					new byte[-1485399936 ^ -1485399928]);
			SecretKey secretKey = secFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			int startIndex = -1;
			while (true) {
				// The loop starts at -1 so the first segment begins at 0; on later passes this
				// step moves past the length char.
				startIndex++;
				String segment = encrypted.substring(startIndex,
						startIndex + substringLength);
				if (assertionsDisabled) {
					throw null;
				}
				String decrypted = decodeModifiedUtf8(
						cipher.doFinal(segment.getBytes("ISO-8859-1")));
				decrypted = decrypted.intern();
				if (assertionsDisabled) {
					throw null;
				}

				encryptedStrings[targetIndex++] = decrypted;
				// Layout is segment, length char, segment, and so on. After a segment, startIndex
				// points at the next length char, and the loop stops once that position reaches
				// the end.
				if ((startIndex += substringLength) >= encryptedLength) {
					break;
				}
				substringLength = encrypted.charAt(startIndex);
				if (assertionsDisabled) {
					throw null;
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		// The cache is created only after the table is filled, and it has one slot per name call
		// site.
		decryptedStrings = new String[2];
		if (assertionsDisabled) {
			throw null;
		}
	}

	/**
	 * Runs on a call site's first invocation: it decrypts the entry picked by the int and long in
	 * args and then swaps the site's target. The new target is a constant handle that ignores its
	 * (int, long) arguments, so every later call returns the cached string with no decryption.
	 */
	private static Object bootstrapConstant(
			java.lang.invoke.MethodHandles.Lookup lookup, MutableCallSite localCallSite,
			String name,
			Object[] args) {
		String secrets = decryptString(
				((Integer) args[-186374317 ^ -186374317]).intValue(),
				((Long) args[-1641352936 ^ -1641352935]).longValue());
		MethodHandle mh = MethodHandles.constant(java.lang.String.class,
				secrets);
		Class[] pt = new Class[-491783745 ^ -491783747];
		pt[1294498622 ^ 1294498622] = int.class;
		pt[1674894730 ^ 1674894731] = long.class;
		localCallSite.setTarget(MethodHandles.dropArguments(mh,
				-641216747 ^ -641216747, pt));
		return secrets;
	}

	/**
	 * A write-once record of either a linked value or the LinkageError that linking raised. cells
	 * holds one per slot, and all threads share them.
	 */
	private static final class LinkageCell {

		final Object value;
		final LinkageError error;

		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(
				-442489941 ^ -442489937);

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int id, Object value,
				LinkageError error) {
			LinkageCell cell = new LinkageCell(value, error);
			// Only the first cell stored for an id wins; a thread that loses the race reads back
			// and uses the winner's cell, so every caller sees the same outcome.
			cells.compareAndSet(id, null, cell);
			cell = cells.get(id);
			return cell;
		}

		/**
		 * A stored error is rethrown on every call, so a failed link keeps failing the same way
		 * instead of being retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes a bootstrap handle, then requires that it returned a CallSite whose target type
		 * equals the expected MethodType passed among the static arguments. Errors pass through as
		 * they are, and other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bsm, Object... staticArgs) {
			try {
				Object cs = bsm.invokeWithArguments(staticArgs);
				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) cs).getTarget().type()
						.equals(staticArgs[0x5A4740DF
								^ 0x5A4740DD])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a bootstrap handle of at least two parameters that starts with a Lookup. Its
		 * result is passed through an identity handle for a class taken from the static arguments,
		 * which casts the result to that class.
		 */
		static Object constant(MethodHandle bsm,
				Object... staticArgs) {
			try {
				if (bsm.type()
						.parameterCount() < 2
						|| bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity(
						(Class<?>) staticArgs[25009789
								^ 25009791])
						.invoke(bsm.invokeWithArguments(
								staticArgs));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Turns a reflective failure into a matching LinkageError and keeps an existing
		 * LinkageError cause as it is. Later checks overwrite earlier ones, and the default is
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e
					.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError err = new IncompatibleClassChangeError(
					e.getMessage());
			if (e instanceof IllegalAccessException) {
				err = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(e.getMessage());
			}
			err.initCause(e.getCause() != null ? e.getCause()
					: e);
			return err;
		}

		/**
		 * Because T is inferred as an unchecked type at the call site, any throwable leaves here
		 * undeclared; the return type only lets callers write throw.
		 */
		static <T extends Throwable> RuntimeException pass(
				Throwable thrown)
				throws T {
			throw (T) thrown;
		}
	}

	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup,
			String name, MethodType type) {
		// A mutable site is needed because the first invocation replaces its target with a
		// constant.
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle bsm = bootstrapHandle0()
					.asCollector(Object[].class, type.parameterCount());
			Object[] staticArgs = new Object[3];
			staticArgs[0] = lookup;
			staticArgs[1] = callSite;
			staticArgs[2] = name;
			// Collects the call's arguments into an Object[], fills in the lookup, the site and
			// the name first, and casts to the site's type. That gives a handle shaped like
			// bootstrapConstant's (Lookup, MutableCallSite, String, Object[]) signature.
			callSite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(bsm, 0x69CB0044 ^ 0x69CB0044, staticArgs), type));
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + name + " : " + type.toString(),
					e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return callSite;
	}

	private static MethodHandle bootstrapHandle0() {
		// Slot 0 caches the handle, or the lookup failure, for the constant bootstrap so the
		// reflective lookup happens at most once per successful store.
		LinkageCell cell = LinkageCell.cells
				.get(0x143E6EF2 ^ 0x143E6EF2);
		if (cell == null) {
			try {
				MethodHandle bsm = MethodHandles.lookup()
						.findStatic(EncryptedStrings.class, "",
								bootstrapType0());
				cell = LinkageCell.keep(0x1C32DE3F ^ 0x1C32DE3F, bsm,
						null);
			} catch (ReflectiveOperationException e) {
				cell = LinkageCell.keep(0,
						null, LinkageCell.failure(e));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(0,
						null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType0() {
		Class<?>[] types = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, types);
	}

	private static String decryptSite0(int seed, long keySeed) {
		// Slot 1 holds getName's linked call site; it is built once through the call-site
		// bootstrap with the (int, long) to String type.
		LinkageCell cell = LinkageCell.cells
				.get(0xDA19531E ^ 0xDA19531F);
		if (cell == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle1(),
						MethodHandles.lookup(), "",
						decryptType());
				cell = LinkageCell
						.keep(0xCB475800 ^ 0xCB475801, site,
								null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(0xCB4757AF ^ 0xCB4757AE,
						null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed,
					keySeed);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle1() {
		// Slot 2 caches a static method of the (Lookup, String, MethodType) to CallSite shape,
		// which matches bootstrapCallSite.
		LinkageCell cell = LinkageCell.cells
				.get(2);
		if (cell == null) {
			try {
				MethodHandle bsm = MethodHandles.lookup()
						.findStatic(EncryptedStrings.class, "",
								bootstrapType1());
				cell = LinkageCell.keep(1060343367 ^ 1060343365, bsm,
						null);
			} catch (ReflectiveOperationException e) {
				cell = LinkageCell.keep(2, null,
						LinkageCell.failure(e));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(2, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType1() {
		Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, types);
	}

	private static MethodType decryptType() {
		Class<?>[] types = { int.class, long.class };
		return MethodType.methodType(String.class, types);
	}

	private static String decryptSite1(int seed, long keySeed) {
		// Slot 3 plays the same role for getDisplayName that slot 1 plays for getName.
		LinkageCell cell = LinkageCell.cells
				.get(3);
		if (cell == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle1(),
						MethodHandles.lookup(), "",
						decryptType());
				cell = LinkageCell
						.keep(3, site,
								null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(3,
						null, e);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(seed,
					keySeed);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Same undeclared rethrow as LinkageCell.pass, used by the decryption code at class level.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
