/*
 * Drives a block entity whose power level ramps toward 1 while pulseTicks is positive and toward 0
 * otherwise, by 0.1 per tick, playing a sound when a ramp starts and when power falls below one
 * half. The sound names come from a table of DES/CBC-processed strings that the static initializer
 * builds. Each name is fetched through a MutableCallSite that bootstrap11 creates and that resolve
 * rebinds to a constant after its first call. Linkage keeps each lazily built handle or call site,
 * or the LinkageError from building it, in one of four cells, so later calls reuse the first
 * outcome. shouldTick stores a received event value into pulseTicks when the event id matches.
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

public class TimedSwitchEntity extends TileEntity implements PacketHandler
{

	/**
	 * Base key from which each method derives its own key by XOR with a constant; it is declared
	 * before the static block, so it is set before that block reads it.
	 */
	private static final long decryptKey = Bootstrap3.forClass(0x8f7215b24216d9ffL ^ 0x9085d78a2fbc6999L,
			0xb5c069b7cfc1cfcaL ^ 0x734436c246397462L, MethodHandles.lookup().lookupClass())
			.derive(0xc2570546f5e947eL ^ 0xc2532e689997c30L);
	/**
	 * Strings produced by the cipher pass in the static block; decrypt runs one more cipher pass
	 * per entry on demand.
	 */
	private static final String[] stringTable;
	/**
	 * Per-slot cache filled lazily by decrypt; a null entry means that slot has not been produced
	 * yet.
	 */
	private static final String[] decodedCache;
	// Never set here; while it is true every guarded step throws
	public static boolean tripped;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV, so stateful Cipher objects are
	 * not shared between threads.
	 */
	private static final Map threadCiphers = new HashMap<>((int) ((long) 904452675 ^ 904452686));

	static {
		try {
			// The initializer's key differs from the base key by a fixed XOR, so it yields its own
			// DES key.
			long key = decryptKey ^ (0xf410eacd4b649a6cL ^ 0xf410fcea49602b7cL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) 512948659 ^ 512948657);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The first byte comes from a right shift of key, and each later byte from shifting
			// key left by a multiple of its index and then right, so each byte takes a different
			// slice of the 64 bits.
			byte[] keyBytes = new byte[(int) ((long) -456367345 ^ -456367353)];
			keyBytes[(int) ((long) -495589501 ^ -495589501)] = (byte) (int) (key >>> (int) ((long) 609993302 ^ 609993326));
			int index = (int) ((long) -384589347 ^ -384589348);
			while (index < (int) ((long) -1306657469 ^ -1306657461)) {
				keyBytes[index] = (byte) (int) (key << index * (int) ((long) 872659743 ^ 872659735)
						>>> (int) ((long) 1450865526 ^ 1450865486));
				index++;
				if (tripped) {
					throw null;
				}
			}
			// DESKeySpec reads the first eight bytes of keyBytes and throws if there are fewer.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -778199630 ^ -778199622)]));
			String[] strings = new String[(int) ((long) -58314289 ^ -58314291)];
			int count = (int) ((long) 1519304161 ^ 1519304161);
			String packed = "";
			int length = ""
					.length();
			int chunk = (int) ((long) -40368703 ^ -40368663);
			int offset = (int) ((long) -2127137488 ^ 2127137487);
			// The packed table holds encrypted chunks, each after a length char
			while (true) {
				offset++;
				String part = packed.substring(offset, offset + chunk);
				int marker = (int) ((long) -1467619858 ^ 1467619857);
				if (tripped) {
					throw null;
				}
				// ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so a chunk's
				// chars become the cipher input one-for-one; intern makes equal table strings
				// share one instance.
				String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if (tripped) {
					throw null;
				}
				strings[count++] = decoded;
				// Stops once offset reaches the end; otherwise the char at offset gives the next
				// chunk's length, and the increment at the top of the loop then steps past that
				// length char.
				if ((offset += chunk) >= length) {
					break;
				}
				chunk = packed.charAt(offset);
				if (tripped) {
					throw null;
				}
			}
			stringTable = strings;
			decodedCache = new String[(int) ((long) 1728264241 ^ 1728264243)];
			if (tripped) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Throws the original Throwable unwrapped here; the JVM then wraps non-Error
			// throwables from class initialization in ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns its argument unchanged, so callers can write throw passThrough(e) and rethrow the
	 * same exception.
	 */
	private static PayloadException passThrough(PayloadException exception) {
		return exception;
	}

	/**
	 * Copy of power taken at the start of each tick in which Flags.state() is 0.
	 */
	public float prevPower;
	/**
	 * Ramp level; when the state is 0, tick clamps it to the range 0 to 1.
	 */
	public float power;
	private int tickCounter;
	/**
	 * When the state is 0, a positive value ramps power up, zero ramps it down, and a negative
	 * value leaves it unchanged.
	 */
	public int pulseTicks;

	/**
	 * Adds a fixed step to pulseTicks and sends the new value in a block event at this position;
	 * decreaseDelay subtracts a step the same way.
	 */
	public void increaseDelay() {
		this.pulseTicks += (int) ((long) 861545820 ^ 861545821);
		this.world.addBlockEvent(this.position, Blocks.ENDER_CHEST, (int) ((long) 1576301053 ^ 1576301052), this.pulseTicks);
	}

	@Override
	public void activate() {
		// reset runs before the superclass activation.
		this.reset();
		super.activate();
	}

	/**
	 * Bootstrap for a (int,long)String call site: the first target collects the call's arguments
	 * into an Object[] and passes them, after lookup, the site itself and the name, to the
	 * resolver handle. explicitCastArguments adapts the resolver's Object result to the site type.
	 * On its first call, resolve replaces this target.
	 */
	private static CallSite bootstrap11(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[(int) ((long) 1726923735 ^ 1726923732)];
			leading[(int) ((long) 1860702408 ^ 1860702408)] = lookup;
			leading[(int) ((long) -1747923996 ^ -1747923995)] = site;
			leading[(int) ((long) -104963255 ^ -104963253)] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 522617066 ^ 522617066), leading), type));
		} catch (Exception e) {
			// Puts the site name and type in the message so the failing site can be identified.
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (tripped) {
			throw null;
		}
		return site;
	}

	public void decreaseDelay() {
		this.pulseTicks -= (int) ((long) 1944234588 ^ 1944234589);
		this.world.addBlockEvent(this.position, Blocks.ENDER_CHEST, (int) ((long) 1606388465 ^ 1606388464), this.pulseTicks);
	}

	/**
	 * Usable only while this object is still the tile entity at its position and the player is
	 * within squared distance 64, which is 8 blocks, of the block's center.
	 */
	public boolean isUsableBy(Player player) {
		long key = decryptKey ^ (0x7702ddf60d872addL ^ 0x7702f415c27a1d23L);
		try {
			if (this.world.getTileEntity(this.position) != this) {
				if (tripped) {
					throw null;
				}
				return false;
			}
		} catch (PayloadException exception) {
			throw passThrough(exception);
		}
		try {
			// The 0.5 offsets measure from the block's center rather than its corner.
			if (player.getDistanceSq(this.position.getX() + 0.5, this.position.getY() + 0.5,
					this.position.getZ() + 0.5) <= 64.0) {
				if (tripped) {
					throw null;
				}
				return true;
			}
		} catch (PayloadException exception) {
			throw passThrough(exception);
		}
		return false;
	}

	// Decrypts one entry of the string table and caches it
	private static String decrypt(int index, long key) {
		try {
			// The slot mixes the index with low bits of the key and a constant, so a table entry
			// is reached only through the key the call site passes.
			int slot = index ^ (int) (key & (0x2ee43ad9c95fb235L ^ 0x2ee43ad9c95fcdcaL)) ^ (int) ((long) 946416894 ^ 946409204);
			// Only the first request for a slot does cipher work; later requests return the cached
			// string.
			if (decodedCache[slot] == null) {
				Object[] ciphers;
				cached: {
					try {
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[]) threadCiphers.get(threadId);
						if (ciphers != null) {
							// Skips building a new cipher triple when this thread already has one.
							break cached;
						}
						ciphers = new Object[(int) ((long) -37555084 ^ -37555081)];
						ciphers[(int) ((long) -948004219 ^ -948004219)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) -1625325704 ^ -1625325703)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) 529822408 ^ 529822410)] = new IvParameterSpec(new byte[(int) ((long) 1421981980
								^ 1421981972)]);
						threadCiphers.put(threadId, ciphers);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (tripped) {
						throw null;
					}
				}
				// Uses the same key-to-bytes packing as the static initializer, applied here to
				// the caller's key.
				byte[] keyBytes = new byte[(int) ((long) -2125903378 ^ -2125903386)];
				keyBytes[(int) ((long) 1845192993 ^ 1845192993)] = (byte) (int) (key
						>>> (int) ((long) -2040499382 ^ -2040499342));
				int position = (int) ((long) -1481992126 ^ -1481992125);
				while (position < (int) ((long) -588185614 ^ -588185606)) {
					keyBytes[position] = (byte) (int) (key << position * (int) ((long) -853419558 ^ -853419566)
							>>> (int) ((long) 1955793734 ^ 1955793790));
					position++;
					if (tripped) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The cipher is re-initialized on every cache miss because each call may bring a
				// different key.
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 1790454635 ^ 1790454634)]).generateSecret(spec);
				((Cipher) ciphers[(int) ((long) 2043035940 ^ 2043035940)])
						.init((int) ((long) 423396876 ^ 423396878), secretKey,
						(IvParameterSpec) ciphers[(int) ((long) 642244210 ^ 642244208)]);
				byte[] bytes = stringTable[slot].getBytes("ISO-8859-1");
				decodedCache[slot] = decodeUtf8(((Cipher) ciphers[(int) ((long) 862812400 ^ 862812400)]).doFinal(bytes));
			}
			return decodedCache[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public void tick() {
		long key = decryptKey ^ (0x5e9cdbadeb08e343L ^ 0x5e9cd5301296b688L);
		int state = Flags.state();
		// While the state flag is set, x keeps the pulse phase
		int x = (this.tickCounter += (int) ((long) 939805695 ^ 939805694)) % (int) ((long) -1268898688 ^ -1268898668)
				* (int) ((long) -12164195 ^ -12164199);
		// With state 0, pulseTicks is sent each time the counter phase reaches zero; prevPower is
		// then saved and x is switched to the block's X coordinate for the sound position.
		if (state == 0) {
			if (x == 0) {
				if (tripped) {
					throw null;
				}
				this.world.addBlockEvent(this.position, Blocks.ENDER_CHEST, (int) ((long) 490803257 ^ 490803256), this.pulseTicks);
			}
			this.prevPower = this.power;
			x = this.position.getX();
		}
		int y = this.position.getY();
		int z = this.position.getZ();
		float step = 0.1F;
		if (state == 0) {
			if (tripped) {
				throw null;
			}
			// The start sound plays only on a tick where a positive pulse begins from power 0.
			if (this.pulseTicks > 0 && this.power == 0.0F) {
				this.world.playSound(x + 0.5, y + 0.5, z + 0.5,
						startSoundName((int) ((long) 1935895855 ^ 1935893053), 0x619d5d8a1f8a80eL ^ 0x3e099f05e91a7724L ^ key),
						0.5F, this.world.random.nextFloat() * 0.1F + 0.9F);
			}
		}

		// With a nonzero state, only a negative pulseTicks gets past here; power then drops by one
		// step and the method returns before the clamps.
		if (state != 0) {
			if (this.pulseTicks >= 0) {
				return;
			}
			if (tripped) {
				throw null;
			}
		} else if (this.pulseTicks > 0 ? !(this.power < 1.0F) : this.pulseTicks < 0 || !(this.power > 0.0F)) {
			return;
		}

		float previous = this.power;
		if (state == 0 && this.pulseTicks > 0) {
			this.power += step;
		} else {
			this.power -= step;
		}

		if (state != 0) {
			return;
		}

		// The step can overshoot 1 when power is not a multiple of 0.1; for example, 0.95 becomes
		// about 1.05 and is set back to 1.
		if (this.power > 1.0F) {
			this.power = 1.0F;
		}

		float threshold = 0.5F;
		// The stop sound fires once, on the tick power crosses below 0.5: a drop from 0.5 to about
		// 0.4 plays it, but a drop from 0.4 to 0.3 does not.
		if (this.power < threshold && previous >= threshold) {
			this.world.playSound(x + 0.5, y + 0.5, z + 0.5,
					stopSoundName((int) ((long) -1579920025 ^ -1579936792),
					0x143240497d9efbb2L ^ 0x1be5e71d88156d04L ^ key), 0.5F,
					this.world.random.nextFloat() * 0.1F + 0.9F);
		}

		// The clamp comes after the threshold test; for example, 0.05 drops to about -0.05 and is
		// reset to 0.
		if (this.power < 0.0F) {
			this.power = 0.0F;
		}
	}

	/**
	 * Handles a block event: for the matching id, the value becomes pulseTicks and the event
	 * counts as handled; other ids go to the superclass.
	 */
	@Override
	public boolean shouldTick(int id, int value) {
		long key = decryptKey ^ (0xc21c9fe33d958f99L ^ 0xc21caf22a29481f3L);
		try {
			if (id == (int) ((long) -487123889 ^ -487123890)) {
				this.pulseTicks = value;
				return true;
			}
		} catch (PayloadException exception) {
			throw passThrough(exception);
		}
		return super.shouldTick(id, value);
	}

	// Decodes modified UTF-8 bytes
	private static String decodeUtf8(byte[] bytes) {
		int count = (int) ((long) 1446607159 ^ 1446607159);
		int length;
		// Sized to the byte count, which bounds the char count because every char uses at least
		// one byte.
		char[] chars = new char[length = bytes.length];
		int index = (int) ((long) -1913710174 ^ -1913710174);
		while (index < length) {
			int value;
			// The masked lead byte selects a one-, two- or three-byte sequence, and the
			// continuation bytes are read by advancing index inside each branch.
			if ((value = (int) ((long) 634165514 ^ 634165749) & bytes[index]) < (int) ((long) 311989505 ^ 311989697)) {
				chars[count++] = (char) value;
				if (tripped) {
					throw null;
				}
			} else if (value < (int) ((long) 1346039484 ^ 1346039388)) {
				char high = (char) ((char) (value & (int) ((long) 1471004539 ^ 1471004516))
						<< (int) ((long) 461644647 ^ 461644641));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) ((long) -441431844 ^ -441431837)));
				chars[count++] = combined;
				if (tripped) {
					throw null;
				}
			} else if (index < length - (int) ((long) -503416622 ^ -503416624)) {
				char high = (char) ((char) (value & (int) ((long) -1673049508 ^ -1673049517))
						<< (int) ((long) 1929344850 ^ 1929344862));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1749547521 ^ 1749547582))
						<< (int) ((long) 1637447011 ^ 1637447013));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -955344374 ^ -955344331)));
				chars[count++] = combined;
			}
			index++;
			if (tripped) {
				throw null;
			}
		}
		// Only the first count chars are filled, so the rest of the array is left out.
		return new String(chars, (int) ((long) 662329985 ^ 662329985), count);
	}

	// Resolves a string call site once and binds the result as a constant
	private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// arguments carries the site's int and long call arguments, which decrypt takes as the
		// table index and key.
		String value = decrypt(((Integer) arguments[(int) ((long) -1452834926 ^ -1452834926)]).intValue(),
				((Long) arguments[(int) ((long) -198641034 ^ -198641033)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[(int) ((long) 214214622 ^ 214214620)];
		dropped[(int) ((long) 31188639 ^ 31188639)] = int.class;
		dropped[(int) ((long) -564879260 ^ -564879259)] = long.class;
		// From now on the site returns the constant and ignores its int and long arguments, so
		// decrypt runs once per site.
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1680734752 ^ 1680734752), dropped));
		return value;
	}

	/**
	 * The unchecked generic cast lets a checked Throwable be thrown undeclared; the return type
	 * lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Finds the resolver method once and caches it in cell 0, or caches the failure converted to a
	 * LinkageError, so every later call replays that same result.
	 */
	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(TimedSwitchEntity.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(0, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Builds its call site through bootstrapHandle once and caches it in cell 1; invokeExact needs
	 * the exact (int,long)String type, which Linkage.site checks.
	 */
	private static String startSoundName(int index, long key) {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 2 holds the bootstrap handle shared by both sound lookups, so the lookup happens at
	 * most once for both.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(TimedSwitchEntity.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as startSoundName, but its site lives in cell 3, so each call site binds its own
	 * constant.
	 */
	private static String stopSoundName(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Holds either a value or a LinkageError; cells has one slot per cached handle or site.
	 */
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps only the first result stored in a cell, so racing callers all
			// return that one.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// A stored failure is thrown again on every access rather than retried.
				throw error;
			}
			return value;
		}

		/**
		 * Runs a bootstrap and requires a CallSite whose target type equals arguments[2], the
		 * requested type; Errors pass through and other throwables become BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is Lookup, and converts
		 * its result to the class in arguments[2] through an identity handle.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
		 * NoSuchField map to their matching errors, anything else becomes
		 * IncompatibleClassChangeError, and the cause is attached.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked-throw cast as rethrow, used by the sound lookups to pass call-site
		 * failures through unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
