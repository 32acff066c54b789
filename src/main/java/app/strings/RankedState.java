/*
 * Stores an Item state and an int rank for a tile entity and moves both to and from a CompoundTag,
 * with every tag key fetched at run time from an encrypted string table. readFromNbt and
 * writeToNbt call the superclass and then handle the two fields, and getInventory reuses
 * writeToNbt, swaps one entry for the state's numeric id and wraps the tag in a SlotPacket2. Each
 * decryptSite method owns one cell of CallSiteLinker.cells and lazily builds a call site through a
 * handle with bootstrap6's shape, and bootstrapString shows how such a site decrypts on its first
 * call and then returns a constant. The static initializer must fill cipherTexts and strings2
 * before any lookup, and decryptString7 caches each decoded string by slot.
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

public class RankedState extends TileEntity {
	
	// Per-class key from which the string table keys are derived
	private static final long seed = Bootstrap3.of(0x2be4bd7ade3326a5L ^ 0x5cfa0e9eb6694e65L, 0xc8e9a9853136686cL ^ 0x9e3ff7b3ac1cc9e8L, MethodHandles.lookup().lookupClass()).derive(0x202ba5752372248dL ^ 0x202bbd37924393b0L);
	/**
	 * Checked by the guards throughout this class; when it is true, each guard throws a
	 * NullPointerException through throw null.
	 */
	public static boolean $assertionsDisabled$;
	
	/**
	 * cipherTexts holds the table entries produced by the static initializer, each still encrypted
	 * under its own key; strings2 is indexed by the same slot and caches their decoded text,
	 * filled lazily by decryptString7.
	 */
	private static final String[] cipherTexts, strings2;
	/**
	 * Maps a thread id to that thread's cipher, key factory and IV, so each thread initialises its
	 * own Cipher rather than reusing another thread's between init and doFinal.
	 */
	private static final Map threadCiphers6 = new HashMap(1105735729 ^ 1105735740);
	private int rank;
	private Item state;
	
	public RankedState() {
	}
	
	public RankedState(Item state, int rank) {
		this.state = state;
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}
	
	@Override
	public void readFromNbt(CompoundTag nbt) {
		// Each method XORs seed with its own constant, and every decryptSite call folds this key
		// into its argument, so the strings it resolves depend on seed being derived first.
		long key = seed ^ (0x449df3aa060050a3L ^ 0x449dd2a34751105cL);
		// A nonzero mode skips the superclass read and the string form and goes straight to the
		// numeric id read below.
		int flags = Flags.readMode();
		load: {
			if (flags == 0) {
				super.readFromNbt(nbt);
				// The string form is used only when the tag holds this key with the given type id;
				// otherwise control leaves the block and reaches the numeric id read.
				if (nbt.hasKey(decryptSite0(681192826 ^ 681207508, 0xa39673633befdd4L ^ 0x5ef27857274a342L ^ key), -1378572860 ^ -1378572852)) {
					if ($assertionsDisabled$) {
						throw null;
					}
					state = Item.parse(nbt.getString(decryptSite1(-1215619421 ^ -1215605491, 0x7e4b7439c81b7dd9L ^ 0x719d348a89d1234fL ^ key)));
					if (flags == 0) {
						// Leaving the labelled block here is what keeps the numeric read below
						// from overwriting the parsed state.
						break load;
					}
					if ($assertionsDisabled$) {
						throw null;
					}
				}
				if ($assertionsDisabled$) {
					throw null;
				}
			}
			// Reached when the mode is nonzero or the string key is absent.
			state = Item.byId(nbt.getInt(decryptSite2(1694574084 ^ 1694592426, 0x8cf2e8e63d711163L ^ 0x8324a8557cbb4ff5L ^ key)));
		}
		// The rank is read on every path.
		rank = nbt.getInt(decryptSite3(665364343 ^ 665367997, 0xe0c1f25a19341aaaL ^ 0xfaf1625bb88d9d59L ^ key));
	}
	
	@Override
	public void writeToNbt(CompoundTag nbt) {
		long key = seed ^ (0xcf1fe7aebc048219L ^ 0xcf1f81e70dafa734L);
		super.writeToNbt(nbt);
		// The reverse lookup can yield null for a state with no identifier in Item.cache; the else
		// branch then stores an empty string, so the key is written either way.
		ResourceIdentifier id = (ResourceIdentifier) Item.cache.getByValue(state);
		String key2 = decryptSite6(1024280312 ^ 1024265558, 0x6d83e7ba206addd6L ^ 0x6255e049915ae692L ^ key);
		String value;
		if (id != null) {
			value = id.toString();
		} else {
			if ($assertionsDisabled$) {
				throw null;
			}
			value = "";
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		nbt.putString(key2, value);
		nbt.putInt(decryptSite7(-1866513380 ^ -1866528081, 0xd0085680609cc791L ^ 0x993fb039ef80f9caL ^ key), rank);
	}
	
	@Override
	public Packet getInventory() {
		long key = seed ^ (0x302fee2b8e49bc84L ^ 0x302fdc99256040baL);
		CompoundTag nbt = new CompoundTag();
		// Reusing writeToNbt keeps the packet tag in step with the saved fields; one entry is then
		// removed and the numeric id from Item.idOf is added in its place.
		writeToNbt(nbt);
		nbt.remove(decryptSite4(-218783092 ^ -218762799, 0x861fe5a9255d668cL ^ 0xd9f72a7ec05e9c2bL ^ key));
		nbt.putInt(decryptSite5(-1296423939 ^ -1296406445, 0x8d0424acff2c4c6dL ^ 0x82d277a4549eae3aL ^ key), Item.idOf(state));
		return new SlotPacket2(position, 1004389506 ^ 1004389511, nbt);
	}
	
	public Item getState() {
		return state;
	}
	
	/**
	 * Sets both fields together, with no check on either value.
	 */
	public void setStateAndRank(Item state, int rank) {
		this.state = state;
		this.rank = rank;
	}
	
	/**
	 * Resolves one table entry: picks a slot, and on a cache miss builds a DES key from the long,
	 * decrypts cipherTexts at that slot and decodes the bytes, storing the result in strings2 so
	 * later calls with the same slot return at once.
	 */
	private static String decryptString7(int index, long key) {
		try {
			// The slot mixes the index with the low bits of the key and a constant, so a caller
			// must pass the exact index and key pair that was paired with that entry.
			int slot = index ^ (int) (key & (0xd5989077bad01f5fL ^ 0xd5989077bad060a0L)) ^ (1946699039 ^ 1946694721);
			if (strings2[slot] == null) {
				Object[] ciphers;
				// The thread-id lookup gives each thread its own cipher objects, created once on
				// that thread's first miss.
				if ((ciphers = (Object[]) threadCiphers6.get(Thread.currentThread().getId())) == null) {
					try {
						ciphers = new Object[1297238761 ^ 1297238762];
						ciphers[-2039955401 ^ -2039955401] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[-392242148 ^ -392242147] = SecretKeyFactory.getInstance("DES");
						ciphers[-993723063 ^ -993723061] = new IvParameterSpec(new byte[-1480068278 ^ -1480068286]);
						threadCiphers6.put(Thread.currentThread().getId(), ciphers);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if ($assertionsDisabled$) {
						throw null;
					}
				}
				// Each key byte is one byte of the long: the first from an unsigned right shift,
				// the rest by shifting left past the earlier bytes and then right so only one byte
				// is left.
				byte[] keyBytes = new byte[-935420438 ^ -935420446];
				keyBytes[-1137664208 ^ -1137664208] = (byte) (key >>> (-1790575894 ^ -1790575918));
				for (int i = -113488823 ^ -113488824; i < (-1927833127 ^ -1927833135); i += 1) {
					keyBytes[i] = (byte) (key << (i * (-488373886 ^ -488373878)) >>> (-920482194 ^ -920482218));
					if ($assertionsDisabled$) {
						throw null;
					}
				}
				// DESKeySpec reads only the first eight bytes of the array.
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[-1594297778 ^ -1594297777]).generateSecret(spec);
				((Cipher) ciphers[177765041 ^ 177765041]).init(-1063668004 ^ -1063668002, secretKey, (IvParameterSpec) ciphers[-2102123145 ^ -2102123147]);
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the stored
				// chars back into the cipher's raw bytes.
				byte[] bytes = cipherTexts[slot].getBytes("ISO-8859-1");
				strings2[slot] = decodeUtf(((Cipher) ciphers[-1181786464 ^ -1181786464]).doFinal(bytes));
			}
			return strings2[slot];
		} catch (Throwable thrown) {
			// Rethrows checked exceptions unchanged, without wrapping.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Links cell 0 once, caching either the built call site or the LinkageError from linking, so
	 * every later call reuses the site or rethrows that same error.
	 */
	private static String decryptSite0(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null) {
			try {
				// keep stores only into an empty cell, so under a race every thread ends up with
				// the first stored link.
				linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type to be exactly (int, long) returning String,
			// matching decryptType; the cast and the argument types here must stay in step with
			// it.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	/**
	 * Resolves, once and in cell 1, a static method of this class with bootstrapType's signature;
	 * a lookup failure is turned into a LinkageError and cached like a success.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(RankedState.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	private static MethodType bootstrapType() {
		Class[] parameters = new Class[3];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameters);
	}
	
	private static MethodType decryptType() {
		Class[] parameters = new Class[2];
		parameters[0] = int.class;
		parameters[1] = long.class;
		return MethodType.methodType(String.class, parameters);
	}
	
	/**
	 * Builds a mutable site of the requested type whose target passes the lookup, the site itself
	 * and the name, followed by the call's own arguments packed into an Object array, to the
	 * handle from stringBootstrapHandle.
	 */
	private static CallSite bootstrap6(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector packs the call's trailing arguments into one Object array, here the int
			// index and long key.
			MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[1466273273 ^ 1466273274];
			leading[58698934 ^ 58698934] = lookup;
			leading[303879270 ^ 303879271] = site;
			leading[1571338855 ^ 1571338853] = name;
			// The three values are inserted in front, and explicitCastArguments then adapts the
			// boxed parameters and Object result back to the site's exact (int, long) String type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 459274893 ^ 459274893, leading), type));
		} catch (Exception e) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), e);
		}
		if ($assertionsDisabled$) {
			throw null;
		}
		return site;
	}
	
	/**
	 * Same as decryptSite0, using cell 2.
	 */
	private static String decryptSite1(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	/**
	 * Same as decryptSite0, using cell 3.
	 */
	private static String decryptSite2(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	/**
	 * Same as decryptSite0, using cell 4.
	 */
	private static String decryptSite3(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	/**
	 * Resolves, once and in cell 5, a static method of this class with the same shape as
	 * bootstrapString, caching failures as in bootstrapHandle.
	 */
	private static MethodHandle stringBootstrapHandle() {
		CallSiteLinker linked = CallSiteLinker.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(5, MethodHandles.lookup().findStatic(RankedState.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(5, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(5, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	private static MethodType stringBootstrapType() {
		Class[] parameters = new Class[4];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = MutableCallSite.class;
		parameters[2] = String.class;
		parameters[3] = Object[].class;
		return MethodType.methodType(Object.class, parameters);
	}
	
	// Decrypts the requested string once and binds the call site to it as a constant
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
		// The collector delivers the index and key boxed as Integer and Long in that order.
		String value = decryptString7(((Integer) arguments[-256689790 ^ -256689790]).intValue(), ((Long) arguments[624333850 ^ 624333851]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[-1448874577 ^ -1448874577] = int.class;
		dropped[-199929571 ^ -199929572] = long.class;
		// Dropping the int and long parameters gives the constant handle the site's (int, long)
		// String type, so it can replace the current target.
		MethodHandle target = MethodHandles.dropArguments(constant, 154298298 ^ 154298298, dropped);
		// After this, calls through the site return the stored string without running
		// decryptString7 again.
		site.setTarget(target);
		// The first call still needs a result, so the value is returned here as well.
		return value;
	}
	
	/**
	 * The unchecked cast lets any Throwable leave without a throws clause; the RuntimeException
	 * return type only lets callers write throw at the call.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static String decryptSite4(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	private static String decryptSite5(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	private static String decryptSite6(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	private static String decryptSite7(int index, long key) {
		CallSiteLinker linked = CallSiteLinker.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}
	
	// Decodes modified UTF-8 (one to three bytes per char)
	private static String decodeUtf(byte[] bytea) {
		// A char never needs fewer than one byte, so the byte count bounds the char count; c
		// counts the chars actually written.
		char[] chars = new char[bytea.length];
		int off = -1854737417 ^ -1854737417, max = bytea.length;
		int c = -729088593 ^ -729088593;
		for (int b = off; b < max; b++) {
			// Masking turns the signed byte into its unsigned value before the range checks.
			int x = (-439467024 ^ -439467249) & bytea[b];
			if (x < (1794297518 ^ 1794297454)) {
				chars[c++] = (char) x;
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (x < (-1702279699 ^ -1702279923)) {
				char d = (char) ((char) (x & (-96533292 ^ -96533301)) << (-2044447352 ^ -2044447346));
				b++;
				d = (char) (d | (char) (bytea[b] & (-357306443 ^ -357306486)));
				chars[c++] = d;
				if ($assertionsDisabled$) {
					throw null;
				}
			} else if (b < max - (1360010341 ^ 1360010343)) {
				char d = (char) ((char) (x & (-700300300 ^ -700300293)) << (-726056300 ^ -726056296));
				b++;
				d = (char) (d | (char) (bytea[b] & (-166604570 ^ -166604583)) << (-1007247297 ^ -1007247303));
				b++;
				d = (char) (d | (char) (bytea[b] & (-2116398089 ^ -2116398136)));
				chars[c++] = d;
			}
			if ($assertionsDisabled$) {
				throw null;
			}
		}
		// Only the first c chars are filled, so the String takes just that prefix.
		return new String(chars, 685722911 ^ 685722911, c);
	}
	
	// Decrypts the packed string table and prepares the cache of decoded strings
	static {
		try {
			// The table key comes from seed like the keys in the instance methods, so seed must be
			// initialised before this block runs.
			long key = seed ^ (0x34253da63e20a737L ^ 0x342533eb706d0a5eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 773166131 ^ 773166129;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[566741953 ^ 566741961];
			keyBytes[81005289 ^ 81005289] = (byte) (key >>> (-300443613 ^ -300443621));
			int i = -234931370 ^ -234931369;
			while (i < (-1746833832 ^ -1746833840)) {
				keyBytes[i] = (byte) (key << i * (395142793 ^ 395142785) >>> (240291722 ^ 240291762));
				i++;
				if ($assertionsDisabled$) {
					throw null;
				}
			}
			// The cipher is initialised once and reused for every chunk, with a freshly created IV
			// array.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1254527183 ^ 1254527175]));
			String[] decrypted = new String[34387749 ^ 34387745];
			int count = -1157805418 ^ -1157805418;
			String packed = "";
			int length = "".length();
			// chunk holds the length of the next entry and offset sits one before it, so the
			// offset++ that opens each pass lands on the entry's first char.
			int chunk = -1191857554 ^ -1191857538;
			int offset = 1141868500 ^ -1141868501;
			outer:
			while (true) {
				offset++;
				String part = packed.substring(offset, offset + chunk);
				int stage = -563855920 ^ 563855919;
				if ($assertionsDisabled$) {
					throw null;
				}
				do {
					// Each chunk's chars are turned back into bytes, decrypted, decoded and
					// interned before being stored in order in decrypted.
					String plain = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							decrypted[count++] = plain;
							// After an entry, the char at the new offset holds the length of the
							// next entry.
							if ((offset += chunk) < length) {
								chunk = packed.charAt(offset);
								if ($assertionsDisabled$) {
									throw null;
								}
								break;
							}
							// Once the data runs out, the collected entries become cipherTexts and
							// an empty cache array is made for strings2.
							cipherTexts = decrypted;
							strings2 = new String[-1154348049 ^ -1154348053];
							if ($assertionsDisabled$) {
								throw null;
							}
							break outer;
						default:
							decrypted[count++] = plain;
							if ((offset += chunk) < length) {
								chunk = packed.charAt(offset);
								if ($assertionsDisabled$) {
									throw null;
								}
								continue outer;
							}
							// When the first source runs out, the loop resets to a second source
							// and continues from its start with stage 0, so its last entry ends
							// the table.
							packed = "";
							length = "".length();
							chunk = -1822259517 ^ -1822259501;
							offset = -1788945787 ^ 1788945786;
							break;
					}
					offset++;
					part = packed.substring(offset, offset + chunk);
					stage = 1312092369 ^ 1312092369;
				} while (!$assertionsDisabled$);
				throw null;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Holds one lazily linked result, or the LinkageError raised while linking it, for each
	 * numbered cell in cells.
	 */
	private static final class CallSiteLinker {
		
		final Object value;
		final LinkageError error;
		/**
		 * Ten cells, one per link made by the outer class.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(10);
		
		CallSiteLinker(Object callSite, LinkageError e) {
			value = callSite;
			error = e;
		}
		
		/**
		 * compareAndSet only fills an empty cell, so the returned entry is whichever link was
		 * stored first, not necessarily the one built by this caller.
		 */
		static CallSiteLinker keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
			return cells.get(cell);
		}
		
		/**
		 * A cached linking failure is rethrown on every use, so a failed link never retries.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		/**
		 * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
		 * the requested MethodType in arguments[2]; Errors pass through and anything else is
		 * wrapped in BootstrapMethodError.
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
		 * Checks that the bootstrap takes enough parameters with a Lookup first, runs it, and
		 * converts the result through an identity handle of the class in arguments[2], wrapping
		 * non-Error failures like site.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < (1776064977 ^ 1776064979) || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * A LinkageError cause is returned as is; otherwise the exception type picks the matching
		 * error, and because the checked types are disjoint, at most one replaces the
		 * IncompatibleClassChangeError default.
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
			// The cause is the wrapped exception's own cause when there is one, otherwise the
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}
		
		/**
		 * Same unchecked rethrow as the outer class's rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
