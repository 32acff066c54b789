/*
 * Sets up console output and registers game content, then maps item keys to the behavior objects
 * that act on them. The static initializer builds a DES key from seed, decrypts a length-prefixed
 * table into encodedStrings, and captures System.out before anything can replace it. initialize
 * runs once per flag setting and calls content registration in a fixed order, ending with
 * registerHandlers. redirectStreams gets its strings through decryptLinked0 and decryptLinked1.
 * Each of those links a MutableCallSite whose first call runs bootstrapConstant, which decrypts an
 * entry through decryptString and rebinds the site to a constant. CallSiteLinkage caches each
 * linked handle or linkage failure in one of four slots.
 */
package app.strings;

import java.io.PrintStream;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Launcher {

	/**
	 * Assigned in the static initializer; initialize asks it whether debug output is on, and that
	 * answer decides whether streams are redirected.
	 */
	private static final Logger logger;

	/**
	 * Set true on the first initialize call that runs with flag 0, so later calls with flag 0
	 * return early; isEnabled reports it.
	 */
	private static boolean debugEnabled;

	/**
	 * Holds the output of the first decryption pass. decryptString decrypts each entry a second
	 * time with the key its caller supplies.
	 */
	private static final String[] encodedStrings;
	/**
	 * Each method XORs this class-wide value with its own constant to get a local key.
	 */
	private static final long seed = Bootstrap3.create(0x155351E72D05FABDL ^ 0xF022744A4F1DA2BAL, 0xEB41B6BCF7AEA59CL ^ 0x4B4F12009BF814FFL, Launcher.class).scale(0x29493C0EDD59F327L ^ 0x29492B5062191680L);
	/**
	 * Cache parallel to encodedStrings, two entries, each null until decryptString fills that
	 * slot.
	 */
	private static final String[] decodedStrings;
	/**
	 * Captured in the static initializer before redirectStreams swaps System.out, so printLine and
	 * the replacement out stream both write to the console stream that existed at class load.
	 */
	private static final PrintStream stdout;

	private static boolean assertionsOff;

	/**
	 * Replaces both standard streams with LoggingPrintStream wrappers, each given a decrypted
	 * string and the stream it wraps; err wraps the current System.err, out wraps the captured
	 * stdout.
	 */
	private static void redirectStreams() {
		final long key = seed ^ (0xE00EC1EDA75EA744L ^ 0xE00ED95FACAF6A60L);

		System.setErr(new LoggingPrintStream(decryptLinked0(-1934332441 ^ -1934344921, 0xC7FF83ED5C315133L ^ 0xF6A983D121F54F19L ^ key), System.err));
		System.setOut(new LoggingPrintStream(decryptLinked1(-1966320242 ^ -1966339310, 0x8690C6D76680B222L ^ 0x92C7B9815B0EA255L ^ key), Launcher.stdout));
	}

	/**
	 * Returns its argument unchanged so callers can write throw passThrough(e).
	 */
	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}

	/**
	 * Binds each item key to a fresh behavior object in ConnectableBlock.behaviorRegistry;
	 * initialize calls it last, after blocks, items and registries are registered.
	 */
	static void registerHandlers() {
		ConnectableBlock.behaviorRegistry.put(Items.ARROW, new ArrowShootBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.THROWN_PROJECTILE, new ThrownProjectileBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.EFFECT_PROJECTILE, new EffectProjectileBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.EXPERIENCE_PROJECTILE, new ExperienceProjectileBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.SPAWN_EGG, new SpawnEggBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.USABLE, new ItemUseBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.SHOOTABLE, new ProjectileShootBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.PARTICLE_SPRAY, new ParticleSprayBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.ITEM_ENTITY_SPAWN, new ItemEntitySpawnBehavior());
		// One ConditionalUseBehavior instance serves both conditional-use keys.
		ConditionalUseBehavior conditionalUse = new ConditionalUseBehavior();
		ConnectableBlock.behaviorRegistry.put(Items.CONDITIONAL_USE, conditionalUse);
		ConnectableBlock.behaviorRegistry.put(Items.ALTERNATE_CONDITIONAL_USE, conditionalUse);
		ConnectableBlock.behaviorRegistry.put(Items.STACK_CONSUMABLE, new StackConsumeBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.BLOCK_INTERACT, new BlockInteractBehavior());
		ConnectableBlock.behaviorRegistry.put(Items.ACTION, new ActionHandler());
		// Block-based keys go through Item.fromBlock to get the matching item.
		ConnectableBlock.behaviorRegistry.put(Item.fromBlock(Blocks.SOUND_EFFECT), new SoundEffectHandler());
		ConnectableBlock.behaviorRegistry.put(Items.PROFILE, new ProfileResolver());
		ConnectableBlock.behaviorRegistry.put(Item.fromBlock(Blocks.ITEM_USE), new ItemUseHandler());
		ConnectableBlock.behaviorRegistry.put(Item.fromBlock(Blocks.TICKING), new ItemTickHandler());
	}

	// Decrypts the packed string table with DES and sets up the remaining static state.
	static {
		try {
			final long key = seed ^ (0x6E23F2ED3E779E73L ^ 0x6E2382C37113F603L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];

			// Key bytes are laid out from the most significant byte down: shifting left by i*8 and
			// then right by 56 isolates byte i. For example, 0x0102030405060708 yields 01, 02 …
			// 08.
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				if (assertionsOff) {
					throw null;
				}
			}

			// Uses the same CBC mode and eight-byte IV as decryptString.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String encoded = "";
			final int encLen = encoded.length();

			// Table size is fixed at two entries; idx counts filled slots.
			final String[] results = new String[2];
			int idx = 0;
			// The first chunk is 16 chars long. offset starts at -1 so the increment at the top of
			// each pass lands on the first data char. After a chunk, offset points at the length
			// char for the next chunk, and the next increment steps past it. Trace: chunk 0..15,
			// length char at 16, next chunk from 17.
			int chunkLen = 16;
			int offset = -1;

			// Each chunk after the first is preceded by a char holding its length.
			while (true) {
				offset++;
				final String chunk = encoded.substring(offset, offset + chunkLen);
				if (assertionsOff) {
					throw null;
				}
				// ISO-8859-1 maps each char 0–255 to exactly one byte, so the chunk turns back
				// into raw cipher bytes before decryption.
				final String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if (assertionsOff) {
					throw null;
				}
				results[idx++] = decoded;
				if ((offset += chunkLen) >= encLen) {
					break;
				}
				chunkLen = encoded.charAt(offset);
				if (assertionsOff) {
					throw null;
				}
			}
			encodedStrings = results;
			decodedStrings = new String[2];
			if (assertionsOff) {
				throw null;
			}
			stdout = System.out;
			debugEnabled = false;
			logger = LogManager.getLogger();
		} catch (final Throwable t) {
			// From a static initializer, an Error propagates as is and any other throwable
			// surfaces as ExceptionInInitializerError.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The cast to a type parameter is erased, so any Throwable, checked or not, is thrown without
	 * being declared; the RuntimeException return type only lets callers write throw
	 * sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T) t;
	}

	// Lazily decrypts and caches one string table entry, using per-thread cipher instances.
	private static String decryptString(final int index, final long keySeed) {
		try {
			// Combines index, the low 15 bits of keySeed and a constant with XOR; the result must
			// be 0 or 1 to address the two-entry table.
			final int slot = index ^ (int) (keySeed & 0x7FFF) ^ 10123;

			if (decodedStrings[slot] == null) {
				Object[] ctx = null;

				try {
					// Cipher, factory and IV are kept per thread id in threadCiphers and reused on
					// that thread's later calls.
					final long threadId = Thread.currentThread().getId();

					ctx = (Object[]) threadCiphers.get(threadId);
					if (ctx == null) {
						ctx = new Object[3];
						ctx[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ctx[1] = SecretKeyFactory.getInstance("DES");
						ctx[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(Long.valueOf(threadId), ctx);
					}
				} catch (final Exception e) {
					throw new RuntimeException("", e);
				}

				final Cipher cipher = (Cipher) ctx[0];
				final byte[] keyBytes = new byte[8];

				// Same most-significant-first byte layout as the static initializer, here taken
				// from keySeed.
				keyBytes[0] = (byte) (keySeed >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (keySeed << i * 8 >>> 56);
					if (assertionsOff) {
						throw null;
					}
				}

				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory) ctx[1]).generateSecret(keySpec);

				cipher.init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ctx[2]);

				final byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");

				decodedStrings[slot] = bytesToString(cipher.doFinal(encrypted));
			}

			return decodedStrings[slot];
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Target installed by bootstrap, so args holds the boxed int and long of the first call. After
	 * decrypting, it swaps the site to a constant handle that ignores (int, long), so later calls
	 * return the cached string without coming back here. It returns the string for this first call
	 * itself.
	 */
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
		final int index = ((Integer) args[0]).intValue();
		final long keySeed = ((Long) args[1]).longValue();
		final String decrypted = decryptString(index, keySeed);
		final MethodHandle cs = MethodHandles.constant(String.class, decrypted);

		site.setTarget(MethodHandles.dropArguments(cs, 0, new Class[] { Integer.TYPE, Long.TYPE }));
		return decrypted;
	}

	/**
	 * Makes a site of the requested type whose first target is constantHandle. That handle
	 * collects its trailing arguments into an Object[], with lookup, site and name bound in front,
	 * and is cast to the site's type so primitive arguments arrive boxed.
	 */
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite site = new MutableCallSite(type);
		try {
			final MethodHandle boot = constantHandle().asCollector(Object[].class, type.parameterCount());

			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, new Object[] { lookup, site, name }), type));
		} catch (final Exception e) {
			throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}

		return site;
	}

	/**
	 * Maps a thread id to an Object[3] holding that thread's Cipher, SecretKeyFactory and
	 * IvParameterSpec, in that order.
	 */
	private static final Map threadCiphers = new HashMap(13);
	/**
	 * Holds one link result: a value or a LinkageError. Slots 0 and 2 hold the two call sites,
	 * slot 1 the bootstrap handle, and slot 3 the constant handle.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);

		final Object value;
		final LinkageError error;

		CallSiteLinkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs only into an empty slot, so the first result stored wins. Every
		 * caller returns what the slot holds, even one whose own result lost the race.
		 */
		static CallSiteLinkage keep(final int slot, final Object value, final LinkageError error) {
			cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
			return (CallSiteLinkage) cells.get(slot);
		}

		/**
		 * A cached failure is rethrown on every call, so a failed link fails the same way each
		 * time instead of being retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals args[2]. Errors pass through unwrapped; anything else
		 * is wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle bootstrap, final Object... args) {
			try {
				final Object bootResult = bootstrap.invokeWithArguments(args);

				if (!(bootResult instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) bootResult).getTarget().type().equals(args[(2 ^ 0x0)])) {
					throw new WrongMethodTypeException();
				}
				return bootResult;
			} catch (final Error error) {
				throw error;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires a bootstrap of at least two parameters whose first is Lookup. Its result is
		 * passed through an identity handle typed by the Class in args[2], which checks that type.
		 */
		static Object constant(final MethodHandle bootstrap, final Object... args) {
			try {
				if ((bootstrap.type().parameterCount() < (2 ^ 0x0)) || (bootstrap.type().parameterType(0x0 ^ 0x0) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class) args[(2 ^ 0x0)]).invoke(bootstrap.invokeWithArguments(args));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Returns the cause directly if it is already a LinkageError; otherwise maps
		 * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their matching
		 * errors, with IncompatibleClassChangeError for any other kind.
		 */
		static LinkageError failure(final ReflectiveOperationException e) {
			if ((e.getCause() instanceof LinkageError)) {
				return (LinkageError) e.getCause();
			}
			LinkageError out = new IncompatibleClassChangeError(e.getMessage());

			if ((e instanceof IllegalAccessException)) {
				out = new IllegalAccessError(e.getMessage());
			}
			if ((e instanceof NoSuchMethodException)) {
				out = new NoSuchMethodError(e.getMessage());
			}
			if ((e instanceof NoSuchFieldException)) {
				out = new NoSuchFieldError(e.getMessage());
			}
			out.initCause(e.getCause() == null ? e : e.getCause());
			return out;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}
	}

	// Decodes UTF-8 style one-, two- and three-byte sequences into chars.
	private static String bytesToString(final byte[] data) {
		int len = 0;
		final char[] chars = new char[data.length];

		for (int i = 0, l = data.length; i < l; i++) {
			final int b = data[i] & 0xFF;

			// Any byte below 0xC0 becomes one char of the same value, including a 0x80–0xBF byte
			// that appears on its own.
			if (b < 0xC0) {
				chars[len++] = ((char) b);
				if (assertionsOff) {
					throw null;
				}
			} else if (b < 0xE0) {
				// Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				final char high = (char) ((char) (b & 0x1F) << 6);
				i++;
				final char low = (char) (data[i] & 0x3F);

				chars[len++] = ((char) (high | low));
				if (assertionsOff) {
					throw null;
				}
			} else if (i < l - 2) {
				final char high = (char) ((char) (b & 0x0F) << 12);
				i++;
				final char mid = (char) ((char) (data[i] & 0x3F) << 6);
				i++;
				final char low = (char) (data[i] & 0x3F);

				chars[len++] = ((char) (high | mid | low));
			}
			if (assertionsOff) {
				throw null;
			}
		}

		// len can be shorter than data.length, because a multi-byte sequence yields a single char.
		return new String(chars, 0, len);
	}

	/**
	 * Writes to the stream captured at class load, bypassing any redirect.
	 */
	public static void printLine(final String message) {
		stdout.println(message);
	}

	public static boolean isEnabled() {
		return debugEnabled;
	}

	/**
	 * With flag 0, the first call sets debugEnabled and lets the logger's debug setting decide the
	 * redirect, and later calls return at once. With any other flag, enabled keeps the current
	 * debugEnabled value. Registration then runs in the order shown.
	 */
	public static void initialize() {
		final long key = seed ^ (0x7AAE38AD06B5559AL ^ 0x7AAE05B852121068L);
		final int flag = Flags.mode();
		boolean enabled;

		try {
			enabled = debugEnabled;
			if (flag == 0) {
				if (enabled) {
					return;
				}
				if (assertionsOff) {
					throw null;
				}
				debugEnabled = true;
				if (flag != 0) {
					registerHandlers();
					return;
				}
				if (assertionsOff) {
					throw null;
				}
				enabled = logger.isDebugEnabled();
				if (assertionsOff) {
					throw null;
				}
			}
		} catch (final PayloadException e) {
			throw passThrough(e);
		}
		if (enabled) {
			redirectStreams();
		}
		Block.registerAll();
		CropBlock6.registerLightValues();
		Item.registerAll();
		Registry.registerAll();
		registerHandlers();
	}

	/**
	 * Links the call site in slot 0 once and caches either the site or the LinkageError.
	 * invokeExact needs exactly (int, long) arguments and a String cast to match decryptType. The
	 * first invoke runs bootstrapConstant, and later invokes return its constant.
	 */
	private static String decryptLinked0(final int index, final long key) {
		CallSiteLinkage link = (CallSiteLinkage) CallSiteLinkage.cells.get(0);

		if (link == null) {
			try {
				link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				link = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
		} catch (final Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same as decryptLinked0 but with its own site in slot 2, so each site caches its own string.
	 */
	private static String decryptLinked1(final int index, final long key) {
		CallSiteLinkage link = (CallSiteLinkage) CallSiteLinkage.cells.get(2);

		if (link == null) {
			try {
				link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (final LinkageError error) {
				link = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) link.get()).getTarget().invokeExact(index, key);
		} catch (final Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Looks up the bootstrap once, in slot 1; a reflective failure is turned into a LinkageError
	 * and cached like any other.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage link = (CallSiteLinkage) CallSiteLinkage.cells.get(1);

		if (link == null) {
			try {
				link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Launcher.class, "", bootstrapType()), null);
			} catch (final ReflectiveOperationException e) {
				link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
			} catch (final LinkageError error) {
				link = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) link.get();
	}

	/**
	 * Looks up, once, the handle bootstrap installs as each site's first target; it is kept in
	 * slot 3.
	 */
	private static MethodHandle constantHandle() {
		CallSiteLinkage link = (CallSiteLinkage) CallSiteLinkage.cells.get(3);

		if (link == null) {
			try {
				link = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(Launcher.class, "", constantType()), null);
			} catch (final ReflectiveOperationException e) {
				link = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(e));
			} catch (final LinkageError error) {
				link = CallSiteLinkage.keep(3, null, error);
			}
		}
		return (MethodHandle) link.get();
	}

	/**
	 * Parameters match bootstrapConstant's signature.
	 */
	private static MethodType constantType() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	/**
	 * Parameters and return type match bootstrap's signature.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	/**
	 * The type every decrypting call site is linked to and invoked with.
	 */
	private static MethodType decryptType() {
		return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}
}
