/*
 * Places one seeded pattern child at a position derived from the world seed and the node's grid
 * coordinates. It also remembers the grid positions passed to onInput, rejects those positions in
 * accepts, and saves and restores them as a tag list. The static half sets up a DES/CBC cipher
 * when the class loads and splits a packed string into ciphertext chunks. decrypt turns those
 * chunks into plaintext on demand. The key-name methods get their strings through lazily linked
 * method-handle call sites, and CallSiteLink caches each link, or its failure, in one of five
 * atomic cells.
 */
package app.strings;

import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomizedPlacer extends LayoutNode {
	public static boolean $assertionsDisabled$;
	/**
	 * Positions recorded by onInput, checked by accepts and stored by writeAdditional; being a
	 * set, a repeated position is kept once.
	 */
	private Set<GridPos> entries = Sets.newHashSet();
	/**
	 * Set by addPlacement; updateChildren builds the child only while this is false, as after the
	 * no-argument constructor.
	 */
	private boolean placed;

	public RandomizedPlacer() {
	}

	/**
	 * Passes the coordinates to the parent and places the child at once, so nodes built this way
	 * start with placed true.
	 */
	public RandomizedPlacer(World flags, Random random, int x, int z) {
		super(x, z);
		addPlacement(flags, random, x, z);
	}

	/**
	 * The shared Random is reseeded twice: first from the world seed, then from x, z and two draws
	 * mixed with that seed. The same seed and coordinates therefore always give the same draws.
	 * The start offset is coordinate times 16 plus 8 minus 29, e.g. x = 2 gives 32 + 8 - 29 = 11.
	 */
	private void addPlacement(World flags, Random rand, int x, int z) {
		rand.setSeed(flags.getSeed());
		rand.setSeed(x * rand.nextLong() ^ z * rand.nextLong() ^ flags.getSeed());

		int i = x * 16 + 8 - 29;
		int j = z * 16 + 8 - 29;

		// Drawn only after reseeding, so the direction depends on the seed and coordinates rather
		// than on earlier use of the generator.
		Direction dir = Direction.Plane.DEFAULT.pick(rand);
		children.add(new PatternStep(rand, i, j, dir));
		resetShape();
		placed = true;
	}

	@Override
	public void onInput(GridPos pos) {
		super.onInput(pos);
		// Recorded after the parent has handled the position, so later accepts calls reject it.
		entries.add(pos);
	}

	@Override
	public boolean accepts(GridPos pos) {
		// A recorded position is refused outright; any other position falls through to the
		// parent's rule.
		try {
			if (entries.contains(pos)) {
				if ($assertionsDisabled$) {
					throw null;
				}
				return false;
			}
		} catch (PayloadException e) {
			throw unwrap(e);
		}
		return super.accepts(pos);
	}

	@Override
	public void writeAdditional(CompoundTag data) {
		// Derived from the class-wide seedKey; the list's key name below is produced from it, so
		// writing and reading must agree on seedKey.
		long key = seedKey ^ (0xca090842eb54b91fL ^ 0xca0936f631070b43L);
		int state = Flags.flowState();
		// Parent data is written first, then this node's list is added to the same compound.
		super.writeAdditional(data);
		ListTag pos_list = new ListTag();

		for (GridPos pos : entries) {
			// Each entry becomes its own compound tag in the list, in the set's iteration order.
			CompoundTag tag = new CompoundTag();
			try {
				tag.putInt("", pos.row);
				tag.putInt("", pos.col);
				pos_list.add(tag);
				if (state != 0) {
					return;
				}
			} catch (PayloadException e) {
				throw unwrap(e);
			}
		}

		// The list is stored under a name resolved by writeListKey from a fixed id and a seed
		// mixed with key.
		data.put(writeListKey((int) ((long) 1925512179 ^ 1925508824), 0xa53f4791e70f9beeL ^ 0x95686ce9f4f6fe61L ^ key), pos_list);
	}

	@Override
	public void readAdditional(CompoundTag data) {
		long key = seedKey ^ (0x2bacb939d002753aL ^ 0x2bacf7675a29a35fL);
		int state = Flags.flowState();
		// Parent data is restored before this node's entries are read.
		super.readAdditional(data);
		String name;
		int type;
		readList: {
			try {
				name = readCheckKey((int) ((long) 1254020963 ^ 1254000996), 0x723a1398f166de9fL ^ 0x1190dbedcb831404L ^ key);
				type = 9;
				if (state != 0) {
					break readList;
				}
				// If the tag holds nothing under the first name, the method returns and leaves
				// entries unchanged.
				if (!data.contains(name, type)) {
					return;
				}
			} catch (PayloadException e) {
				throw unwrap(e);
			}
			try {
				if ($assertionsDisabled$) {
					throw null;
				}
				// The list itself is read under a second name resolved by readListKey.
				name = readListKey((int) ((long) -230116131 ^ -230120970), 0x600b123d0d47bfb2L ^ 0x505c49af4ec6be04L ^ key);
				type = 10;
			} catch (PayloadException e) {
				throw unwrap(e);
			}
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		ListTag tag = data.getList(name, type);

		// Entries are added to the existing set, not replacing it; an empty list adds nothing.
		for (int i = 0; i < tag.size(); ++i) {
			CompoundTag tag1 = tag.getCompound(i);
			entries.add(new GridPos(tag1.getInt(""), tag1.getInt("")));
			if (state != 0) {
				break;
			}
		}
	}

	@Override
	public void updateChildren(World flags, Random rand, Box box) {
		// Rebuilds the child only once: addPlacement sets placed, so later calls go straight to
		// the parent. The node's width and depth are used as grid coordinates here.
		if (!placed) {
			try {
				children.clear();
				addPlacement(flags, rand, getWidth(), getDepth());
			} catch (PayloadException e) {
				throw unwrap(e);
			}
			if ($assertionsDisabled$) {
				throw null;
			}
		}

		super.updateChildren(flags, rand, box);
	}

	/**
	 * Class-wide value fixed at load time; it is mixed into every seed handed to the key-name
	 * methods and into the cipher key.
	 */
	private static final long seedKey;
	/**
	 * Ciphertext chunks in the order they were split from the packed string; decrypt picks one by
	 * index.
	 */
	private static final String[] encodedStrings2;
	/**
	 * Plaintext cache parallel to encodedStrings2; a slot stays null until decrypt first fills it.
	 */
	private static final String[] decodedStrings3;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV, so each thread reuses its own
	 * cipher objects.
	 */
	private static final Map cipherCache;
	static {
		// seedKey must be set first, because keyWord and the cipher key below are derived from it.
		seedKey = Bootstrap3.create(0xf7a3558fcd286debL ^ 0x139912f1f23ba850L, 0xd7c8722ba88339ccL ^ 0xf5d8d36d49c1fca9L, MethodHandles.lookup().lookupClass()
			).scale(0xb4def5e18d865baeL ^ 0xb4deb2f7d838ca4fL);

		try {
			cipherCache = new HashMap((int) ((long) 2071302067 ^ 2071302078));
			final long keyWord = seedKey ^ (0x7ae1e59a502c6d44L ^ 0x7ae1831adf698e7eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int opmode = (int) ((long) -1827505586 ^ -1827505588);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			byte[] cipherKey = new byte[(int) ((long) 1454076814 ^ 1454076806)];
			// The DES key bytes are taken from shifted slices of keyWord, one slice per byte.
			cipherKey[(int) ((long) 1863834449 ^ 1863834449)] = (byte) (int) (keyWord >>> (int) ((long) 770964954 ^ 770964962));
			int i = (int) ((long) -434544309 ^ -434544310);

			while (i < (int) ((long) -1470421644 ^ -1470421636)) {
				cipherKey[i] = (byte) (int) (keyWord << i * (int) ((long) 1008507047 ^ 1008507055) >>> (int) ((long) -1709062897 ^ -1709062857));
				i++;
				if ($assertionsDisabled$) {
					throw null;
				}
			}

			cipher.init(opmode, skf.generateSecret(new DESKeySpec(cipherKey)), new IvParameterSpec(new byte[(int) ((long) 55562678 ^ 55562686)]));
			String[] decodedStrings = new String[(int) ((long) -1365003991 ^ -1365003989)];
			int stringSetId = (int) ((long) -106747659 ^ -106747659);
			String encodedString = "";
			int length = encodedString.length();
			int prefixLength = (int) ((long) 1412748286 ^ 1412748254);
			int j = (int) ((long) -2100126310 ^ 2100126309);

			// Each chunk is preceded by its length; the first chunk has a fixed length.
			while (true) {
				// The first chunk length is fixed; after each chunk the char at the new position
				// gives the next chunk's length, and the loop stops once the position reaches the
				// end.
				++j;
				String encrypted = encodedString.substring(j, j + prefixLength);
				if ($assertionsDisabled$) {
					throw null;
				}
				// ISO-8859-1 maps each char to one byte unchanged, so the chars carry the raw
				// ciphertext bytes. Interning makes equal strings share one instance.
				String decoded = decodeModifiedUtf8(cipher.doFinal(encrypted.getBytes("ISO-8859-1"))).intern();
				if ($assertionsDisabled$) {
					throw null;
				}
				decodedStrings[stringSetId++] = decoded;
				if ((j += prefixLength) >= length) {
					break;
				}
				prefixLength = encodedString.charAt(j);
				if ($assertionsDisabled$) {
					throw null;
				}
			}

			encodedStrings2 = decodedStrings;
			decodedStrings3 = new String[(int) ((long) -601394766 ^ -601394768)];
			if ($assertionsDisabled$) {
				throw null;
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, propagates out of the static initializer unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Runs on the first call through a string call site. It decrypts using the int and long call
	 * arguments, then retargets the site to a constant handle that ignores both. Later calls
	 * through that site return the same string without decrypting again.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String pattern, Object[] args) {
		String value = decrypt(((Integer) args[(int) (-2114417416L ^ -2114417416L)]).intValue(), ((Long) args[(int) (1866569314L ^ 1866569315L)]).longValue());
		MethodHandle mh = MethodHandles.constant(String.class, value);
		Class[] dropTypes = new Class[(int) (-1860342709L ^ -1860342711L)];
		dropTypes[(int) (-101837631L ^ -101837631L)] = int.class;
		dropTypes[(int) (-1585298257L ^ -1585298258L)] = long.class;
		MethodHandle mh2 = MethodHandles.dropArguments(mh, (int) (903063349L ^ 903063349L), dropTypes);
		callSite.setTarget(mh2);
		return value;
	}

	/**
	 * The site's first target collects the call's arguments into an Object[] and prepends lookup,
	 * site and pattern before calling the string bootstrap. So the first invocation both computes
	 * the value and relinks the site. explicitCastArguments adapts the Object result to the site's
	 * declared type. Link failures are wrapped with the pattern and type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String pattern, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);

		try {
			MethodHandle bsm = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[(int) ((long) -1244871986 ^ -1244871987)];
			leading[(int) ((long) -631326364 ^ -631326364)] = lookup;
			leading[(int) ((long) -2060819921 ^ -2060819922)] = callSite;
			leading[(int) ((long) 669457582 ^ 669457580)] = pattern;
			MethodHandle setting = MethodHandles.insertArguments(bsm, (int) (-479174152L ^ -479174152L), leading);
			callSite.setTarget(MethodHandles.explicitCastArguments(setting, type));
		} catch (Exception e) {
			throw new RuntimeException("" + " : " + pattern + " : " + type.toString(), e);
		}
		if ($assertionsDisabled$) {
			throw null;
		}
		return callSite;
	}

	// Decrypts a string constant on first use and caches the result.
	private static String decrypt(int n, long seed) {
		// The cache check is not locked, so two threads may decrypt the same slot at once; both
		// store the same plaintext.
		try {
			// The array index comes from n, the low bits of seed and a constant; it must land
			// inside decodedStrings3.
			int stringSetId = n ^ (int) (seed & (0x7895caadcca78fb8L ^ 0x7895caadcca7f047L)) ^ (int) ((long) -1165573427 ^ -1165583384);
			if (decodedStrings3[stringSetId] == null) {
				Object[] cipherContext;
				makeCipherContext: {
					try {
						// Cipher objects are held per thread id, so one thread's init never alters
						// another thread's cipher mid-use.
						Long key = Thread.currentThread().getId();
						cipherContext = (Object[]) cipherCache.get(key);
						if (cipherContext != null) {
							break makeCipherContext;
						}
						cipherContext = new Object[(int) ((long) 1581670436 ^ 1581670439)];
						cipherContext[(int) ((long) -1304525379 ^ -1304525379)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherContext[(int) ((long) 971082413 ^ 971082412)] = SecretKeyFactory.getInstance("DES");
						cipherContext[(int) ((long) -458728498 ^ -458728500)] = new IvParameterSpec(new byte[(int) ((long) 2013870301 ^ 2013870293)]);
						cipherCache.put(key, cipherContext);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if ($assertionsDisabled$) {
						throw null;
					}
				}

				// The key is built from seed the same way the static initializer builds it from
				// keyWord, so each string's seed selects its own key.
				byte[] cipherKey = new byte[(int) ((long) -268469415 ^ -268469423)];
				cipherKey[(int) ((long) 95239838 ^ 95239838)] = (byte) (int) (seed >>> (int) ((long) 810834982 ^ 810834974));
				int i = (int) ((long) 935425667 ^ 935425666);

				while (i < (int) ((long) 1692971111 ^ 1692971119)) {
					cipherKey[i] = (byte) (int) (seed << i * (int) ((long) 1061271713 ^ 1061271721) >>> (int) ((long) -159475369 ^ -159475345));
					i++;
					if ($assertionsDisabled$) {
						throw null;
					}
				}

				DESKeySpec keySpec = new DESKeySpec(cipherKey);
				SecretKey key = ((SecretKeyFactory) cipherContext[(int) ((long) 1702092844 ^ 1702092845)]).generateSecret(keySpec);
				((Cipher) cipherContext[(int) ((long) 817673172 ^ 817673172)]).init((int) ((long) -1066859728 ^ -1066859726), key, (IvParameterSpec) cipherContext[(int) ((long) -689939448 ^ -689939446)]);
				byte[] encrypted = encodedStrings2[stringSetId].getBytes("ISO-8859-1");
				byte[] bytes = ((Cipher) cipherContext[(int) ((long) -1465381358 ^ -1465381358)]).doFinal(encrypted);
				decodedStrings3[stringSetId] = decodeModifiedUtf8(bytes);
			}
			return decodedStrings3[stringSetId];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Decodes one-, two- and three-byte sequences into chars. A byte below 192 is copied as is. A
	 * byte from 192 to 223 contributes 5 bits plus 6 from the next byte, e.g. C3 A9 gives (3 << 6)
	 * | 41 = 233. Higher lead bytes contribute 4 bits plus two 6-bit continuations, but only when
	 * two more bytes remain; otherwise they are dropped. The output never has more chars than
	 * input bytes, so the result is trimmed to j.
	 */
	private static String decodeModifiedUtf8(byte[] bytes) {
		int j = (int)(2026250025L ^ 2026250025L);
		int length = bytes.length;
		char[] array = new char[length];

		int value;
		int i;
		for (i = 0; i < length; ++i) {
			value = 255 & bytes[i];
			if (value < 192) {
				array[j++] = (char)value;
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (value < 224) {
				char n = (char)(value & 31);
				array[j++] = (char)(n << 6 | bytes[++i] & 63);
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (i < length - 2) {
				char n = (char)(value & 15);
				array[j++] = (char)(n << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
			}

			if ($assertionsDisabled$) {
				throw null;
			}
		}

		return new String(array, (int)(1590890027L ^ 1590890027L), j);
	}

	/**
	 * Returns its argument, so the callers' catch blocks rethrow the same exception.
	 */
	private static PayloadException unwrap(PayloadException var) {
		return var;
	}

	/**
	 * The unchecked cast lets a checked Throwable be thrown without a throws clause. It never
	 * returns, and the return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links cell 0 on first use, caching either the call site or the LinkageError, which is then
	 * rethrown on every call. The call uses invokeExact, so (int, long) String must match the
	 * site's type exactly.
	 */
	private static String readCheckKey(int id, long seed) {
		CallSiteLink linked = CallSiteLink.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLink.keep(0, CallSiteLink.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLink.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw CallSiteLink.pass(thrown);
		}
	}

	/**
	 * Resolves the call-site bootstrap once into cell 1; reflective failures become the matching
	 * LinkageError and are cached like success.
	 */
	private static MethodHandle siteBootstrapHandle() {
		CallSiteLink linked = CallSiteLink.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(RandomizedPlacer.class, "", siteBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLink.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType siteBootstrapType() {
		// Matches bootstrap's parameters and CallSite result, as findStatic requires.
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType() {
		// The string sites' type, matching decrypt's arguments and the invokeExact calls.
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as readCheckKey but with its own cell, so it gets a separate call site and cached
	 * string.
	 */
	private static String readListKey(int id, long seed) {
		CallSiteLink linked = CallSiteLink.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLink.keep(2, CallSiteLink.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLink.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw CallSiteLink.pass(thrown);
		}
	}

	/**
	 * Resolves the string bootstrap once into cell 3; bootstrap calls this for each new site.
	 */
	private static MethodHandle bootstrapHandle1() {
		CallSiteLink linked = CallSiteLink.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLink.keep(3, MethodHandles.lookup().findStatic(RandomizedPlacer.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLink.keep(3, null, CallSiteLink.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLink.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType stringBootstrapType() {
		// Matches bootstrapString's parameters; the trailing Object[] receives the collected call
		// arguments.
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Uses cell 4, giving writes their own call site.
	 */
	private static String writeListKey(int id, long seed) {
		CallSiteLink linked = CallSiteLink.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLink.keep(4, CallSiteLink.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLink.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable thrown) {
			throw CallSiteLink.pass(thrown);
		}
	}

	private static final class CallSiteLink {
		/**
		 * One cell per lazy link: 0, 2 and 4 for the key-name sites, 1 and 3 for the bootstrap
		 * handles.
		 */
		static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		CallSiteLink(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first stored result, so under a race every thread returns the
		 * same cached link, even if its own result was discarded.
		 */
		static CallSiteLink keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLink(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached failure is rethrown on every use instead of retrying the link.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * The bootstrap must return a CallSite whose target type equals the requested type in
		 * arguments[2]; otherwise a type or cast error is raised. Errors pass through unchanged,
		 * and any other Throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (made instanceof CallSite) {
					if (((CallSite)made).getTarget().type().equals(arguments[2])) {
						return made;
					} else {
						throw new WrongMethodTypeException();
					}
				} else {
					throw new ClassCastException();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Accepts only a bootstrap taking at least two parameters with Lookup first. The
				// identity handle converts the result to the class in arguments[2].
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned directly. Otherwise the exception type picks the error,
		 * with later checks overriding earlier ones, and the cause is the original's cause or, if
		 * absent, the original itself.
		 */
		static LinkageError failure(ReflectiveOperationException passError) {
			if (passError.getCause() instanceof LinkageError) {
				return (LinkageError)passError.getCause();
			} else {
				LinkageError link = new IncompatibleClassChangeError(passError.getMessage());
				if (passError instanceof IllegalAccessException) {
					link = new IllegalAccessError(passError.getMessage());
				}

				if (passError instanceof NoSuchMethodException) {
					link = new NoSuchMethodError(passError.getMessage());
				}

				if (passError instanceof NoSuchFieldException) {
					link = new NoSuchFieldError(passError.getMessage());
				}

				link.initCause(passError.getCause() == null ? passError : passError.getCause());
				return link;
			}
		}

		/**
		 * Same unchecked rethrow as rethrow, used by the link methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
