/*
 * Models one tier of a levelled stat entry. Each instance keeps a tier index into static tables of
 * names, base, step and bonus values, and uses them for index arithmetic, display names, cost and
 * compatibility checks. Class initialisation must finish first: it derives a seed from key88,
 * decrypts a packed DES table into encodedStrings, and fills the per-tier tables. Strings come
 * through the decryptSiteN helpers, which each lazily link their own call site via bootstrap. A
 * site's first call runs resolve, which decrypts the entry with decrypt and then rebinds the site
 * to a constant. Linkage keeps the linked sites and handles in shared atomic cells, and two static
 * helpers scale damage down by a stat level.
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

/**
 * The per-tier data lives in static arrays indexed by the tier field, so tier must be a valid
 * index into names, baseValues, stepValues and bonusValues, or the accessors throw
 * ArrayIndexOutOfBoundsException.
 */
public class TieredStat extends NamedEntry3 {
	/**
	 * Added on top of scaledIndex by shiftedIndex and indexed by tier, parallel to baseValues and
	 * stepValues.
	 */
	private static final int[] bonusValues;

	/**
	 * Tier suffixes decrypted at class load, appended to a shared prefix in getDisplayName.
	 */
	private static final String[] names;

	/**
	 * Output of the first decryption pass, one entry per slot; each entry is still ciphertext,
	 * stored as an ISO-8859-1 string, and decrypt applies a second DES pass keyed from the
	 * caller's seed.
	 */
	private static final String[] encodedStrings;

	public final int tier;

	/**
	 * Per-tier increment that scaledIndex multiplies by the distance of the requested level from a
	 * fixed offset.
	 */
	private static final int[] stepValues;

	/**
	 * Public and mutable: whenever it is true, every `if (assertionsDisabled) throw null` check
	 * raises NullPointerException, including those inside the static block.
	 */
	public static boolean assertionsDisabled;

	private static final String[] decodedCache;

	/**
	 * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IV, so a Cipher
	 * instance, which holds state between init and doFinal, is reused by only one thread.
	 */
	private static final Map threadCiphers12;

	private static final int[] baseValues;

	/**
	 * Class-wide seed from Bootstrap3; methods XOR it with a constant to get their local seed.
	 */
	private static final long key88 =
			Bootstrap3.create(
							0xb453af0d9fbe0019L ^ 0xec74cbcd53e99353L,
							0x4777562536e5a8e9L ^ 0xea9f324b9a0fcd43L,
							TieredStat.class)
					.scale(0x58a872ad8c8cce31L ^ 0x58a849f70105868fL);

	// Decrypts the string table with a DES key derived from the class seed,
	// then fills the per-tier tables.
	static {
		try {
			// This seed both builds the table key below and is XORed into each tierNames argument,
			// so decrypt can recover the per-string key from it.
			long seed = (key88 ^ (0xe18253e467008a58L ^ 0xe182064afb77ad59L));
			threadCiphers12 =
					new HashMap<>((int) ((long) -211093574 ^ (long) -211093577));
			Cipher c =
					Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1451827951 ^ (long) -1451827949);
			SecretKeyFactory skf =
					SecretKeyFactory.getInstance("DES");
			// DESKeySpec reads the first eight bytes of this array. The first byte comes from an
			// unsigned right shift of seed, and the loop fills each later byte by shifting seed
			// left by a multiple of keyByte and then right, so successive bytes come from
			// successive parts of the long.
			byte[] keyBytes2 =
					new byte[(int) ((long) -1149340516 ^ (long) -1149340524)];
			keyBytes2[(int) ((long) -226272271 ^ (long) -226272271)] =
					(byte) (seed >>> (int) ((long) -1715958340 ^ (long) -1715958396));
			for (int keyByte = (int) ((long) 1524171658 ^ (long) 1524171659);
					keyByte < (int) ((long) -1264637817 ^ (long) -1264637809);
					++keyByte) {
				keyBytes2[keyByte] =
						(byte)
								(seed
												<< (keyByte * (int) ((long) -216147835 ^ (long) -216147827))
										>>> (int) ((long) 883468798 ^ (long) 883468742));
				if (assertionsDisabled) {
					throw null;
				}
			}
			SecretKey key =
					skf.generateSecret(new DESKeySpec(keyBytes2));
			// A freshly allocated array, so the IV is all zeros and the same for every block.
			IvParameterSpec iv =
					new IvParameterSpec(
							new byte[(int) ((long) -1933973715 ^ (long) -1933973723)]);
			c.init(mode, key, iv);
			String[] result =
					new String[(int) ((long) 1187515317 ^ (long) 1187515315)];
			int idx = (int) ((long) -1037967982 ^ (long) -1037967982);
			String data = "";
			int len = "".length();
			int blockLen = (int) ((long) 1980794627 ^ (long) 1980794643);
			int off = (int) ((long) -1810170856 ^ (long) 1810170855);
			// The packed data is read as length-prefixed blocks: after each block, the char at off
			// gives the next block's length, and off++ skips that char. op tells which packed
			// segment is being read. On running out, the default branch switches to the second
			// segment and sets op to 0, and case 0 ends the loop.
			chunks:
			while (true) {
				off++;
				String block = data.substring(off, off + blockLen);
				int op = (int) ((long) 458374276 ^ (long) -458374277);
				if (assertionsDisabled) {
					throw null;
				}
				do {
					// doFinal resets the cipher to its state after init, so the same key and IV
					// decrypt every block. Interning makes equal table entries share one String.
					String str = bytesToString12(c.doFinal(block.getBytes("ISO-8859-1"))).intern();
					switch (op) {
						case 0:
							result[idx++] = str;
							if ((off += blockLen) < len) {
								blockLen = data.charAt(off);
								if (assertionsDisabled) {
									throw null;
								}
								break;
							}
							break chunks;
						default:
							result[idx++] = str;
							if ((off += blockLen) < len) {
								blockLen = data.charAt(off);
								if (assertionsDisabled) {
									throw null;
								}
								continue chunks;
							}
							data = "";
							len = "".length();
							blockLen = (int) ((long) -1130104950 ^ (long) -1130104918);
							off = (int) ((long) 1840821520 ^ (long) -1840821521);
							break;
					}
					off++;
					block = data.substring(off, off + blockLen);
					op = (int) ((long) -24166505 ^ (long) -24166505);
				} while (!assertionsDisabled);
				throw null;
			}
			encodedStrings = result;
			// Filled lazily by decrypt; a null slot means that entry has not been decoded yet.
			decodedCache = new String[(int) ((long) 791996064 ^ (long) 791996070)];
			if (assertionsDisabled) {
				throw null;
			}
			// Each name uses its own decryptSite helper and thus its own call site; the long
			// argument cancels against seed inside decrypt's key derivation.
			String[] tierNames = new String[(int) ((long) 29390665 ^ (long) 29390668)];
			tierNames[(int) ((long) -1574853697 ^ (long) -1574853697)] =
					decryptSite0(
							(int) ((long) -898737955 ^ (long) -898755012),
							(0x52e46bf0d7073220L ^ 0x24a52c1d12ab745eL ^ seed));
			tierNames[(int) ((long) 156786875 ^ (long) 156786874)] =
					decryptSite1(
							(int) ((long) -1248667850 ^ (long) -1248677496),
							(0x9fd97083134edbL ^ 0x31b6681a02d920ffL ^ seed));
			tierNames[(int) ((long) 1875801920 ^ (long) 1875801922)] =
					decryptSite2(
							(int) ((long) 1124429275 ^ (long) 1124405605),
							(0xb2e0f66dd93d1452L ^ 0xb944bdbf34c96075L ^ seed));
			tierNames[(int) ((long) 1924770213 ^ (long) 1924770214)] =
					decryptSite3(
							(int) ((long) 1317536822 ^ (long) 1317535883),
							(0x11ff354595c58451L ^ 0x51159cc545718877L ^ seed));
			tierNames[(int) ((long) 1331005849 ^ (long) 1331005853)] =
					decryptSite4(
							(int) ((long) 857411410 ^ (long) 857423635),
							(0x95a74d9ecb2400d4L ^ 0xf158688381c4380bL ^ seed));
			names = tierNames;
			// Per-tier starting value for scaledIndex, parallel to stepValues and bonusValues.
			int[] base = new int[(int) ((long) -1481095408 ^ (long) -1481095403)];
			base[(int) ((long) 287278941 ^ (long) 287278941)] =
					(int) ((long) -809802250 ^ (long) -809802249);
			base[(int) ((long) 1130313623 ^ (long) 1130313622)] =
					(int) ((long) -453284877 ^ (long) -453284871);
			base[(int) ((long) -791414761 ^ (long) -791414763)] =
					(int) ((long) -999050885 ^ (long) -999050882);
			base[(int) ((long) 1796317570 ^ (long) 1796317569)] =
					(int) ((long) 1052344441 ^ (long) 1052344444);
			base[(int) ((long) -1955280646 ^ (long) -1955280642)] =
					(int) ((long) 1106167995 ^ (long) 1106167992);
			baseValues = base;
			int[] step = new int[(int) ((long) 19563396 ^ (long) 19563393)];
			step[(int) ((long) 405592283 ^ (long) 405592283)] =
					(int) ((long) 618492886 ^ (long) 618492893);
			step[(int) ((long) 418787323 ^ (long) 418787322)] =
					(int) ((long) -618848910 ^ (long) -618848902);
			step[(int) ((long) -1774986236 ^ (long) -1774986234)] =
					(int) ((long) 926187404 ^ (long) 926187402);
			step[(int) ((long) 558781489 ^ (long) 558781490)] =
					(int) ((long) 1224655593 ^ (long) 1224655585);
			step[(int) ((long) -1904036355 ^ (long) -1904036359)] =
					(int) ((long) -1348439960 ^ (long) -1348439954);
			stepValues = step;
			int[] bonus = new int[(int) ((long) -1764225614 ^ (long) -1764225609)];
			bonus[(int) ((long) 1648027080 ^ (long) 1648027080)] =
					(int) ((long) 230080254 ^ (long) 230080234);
			bonus[(int) ((long) -168799585 ^ (long) -168799586)] =
					(int) ((long) -967623898 ^ (long) -967623894);
			bonus[(int) ((long) 1297178751 ^ (long) 1297178749)] =
					(int) ((long) -1375572153 ^ (long) -1375572147);
			bonus[(int) ((long) -198221239 ^ (long) -198221238)] =
					(int) ((long) -2001523384 ^ (long) -2001523388);
			bonus[(int) ((long) 2126508283 ^ (long) 2126508287)] =
					(int) ((long) -829766366 ^ (long) -829766355);
			bonusValues = bonus;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Every instance starts with Category3.primary; only the one tier matched below replaces the
	 * inherited rule with Category3.secondary.
	 */
	public TieredStat(int id, ResourceIdentifier nameKey, int maxUpgrades, int tier) {
		super(id, nameKey, maxUpgrades, Category3.primary);
		long seed =
				(key88 ^ (0x165d6ed68a0a04f2L ^ 0x165d31485695acebL));
		this.tier = tier;
		if (tier == (int) ((long) -1130233628 ^ (long) -1130233626)) {
			this.rule = Category3.secondary;
		}
	}

	/**
	 * Linear in the argument: base of this tier plus (argument minus a fixed offset) times this
	 * tier's step. For example, with a base of 10 and a step of 8, an argument two above the
	 * offset gives 10 + 2 * 8 = 26.
	 */
	@Override
	public int scaledIndex(int tier) {
		return (baseValues[this.tier])
				+ ((tier - (int) ((long) 840543471 ^ (long) 840543470))
						* (stepValues[this.tier]));
	}

	/**
	 * Against another TieredStat this returns false for equal tiers, and also false when neither
	 * tier equals the tier constants checked below; it returns true when the tiers differ and one
	 * of them matches. Any other entry defers to the superclass.
	 */
	@Override
	public boolean isDifferentFrom(NamedEntry3 other) {
		long seed =
				(key88 ^ (0x6153ea058aa06f22L ^ 0x6153db356a8b6b2cL));
		if (other instanceof TieredStat that) {
			if (that.tier == this.tier) {
				if (assertionsDisabled) {
					throw null;
				}
				return (int) ((long) -1826871704 ^ (long) -1826871704) != 0;
			}
			if (this.tier != (int) ((long) 737002029 ^ (long) 737002031)) {
				if (that.tier != (int) ((long) 549503954 ^ (long) 549503952)) {
					return (int) ((long) -1092712258 ^ (long) -1092712258) != 0;
				}
				if (assertionsDisabled) {
					throw null;
				}
			}
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) -706551536 ^ (long) -706551535) != 0;
		}
		return super.isDifferentFrom(other);
	}

	// Decrypts one entry of the string table and caches it.
	private static String decrypt(int index, long seed) {
		try {
			int slot = index ^ (int) (seed & (0x92c3706aba4dfb11L ^ 0x92c3706aba4d84eeL))
					^ (int) ((long) -1166297774 ^ (long) -1166283694);
			if (decodedCache[slot] == null) {
				Object[] ciphers;
				lookup:
				{
					try {
						// A thread's first call builds its cipher bundle; later calls by that
						// thread reuse it.
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[]) threadCiphers12.get(threadId);
						if (ciphers != null) {
							break lookup;
						}
						ciphers = new Object[(int) ((long) 1439611935 ^ (long) 1439611932)];
						ciphers[(int) ((long) 758303109 ^ (long) 758303109)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) 742423502 ^ (long) 742423503)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) 1689735201 ^ (long) 1689735203)] =
								new IvParameterSpec(new byte[(int) ((long) -477322244 ^ (long) -477322252)]);
						threadCiphers12.put(threadId, ciphers);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// Same byte layout as the static block's key, but taken from this call's seed, so
				// each entry can carry its own key.
				byte[] keyBytes = new byte[(int) ((long) 1847780224 ^ (long) 1847780232)];
				keyBytes[(int) ((long) -405102713 ^ (long) -405102713)] =
						(byte) (seed >>> (int) ((long) -574164152 ^ (long) -574164112));
				for (int keyByte = (int) ((long) 1857458170 ^ (long) 1857458171);
						keyByte < (int) ((long) -651792260 ^ (long) -651792268);
						++keyByte) {
					keyBytes[keyByte] =
							(byte)
									(seed
													<< (keyByte * (int) ((long) 1390766178 ^ (long) 1390766186))
											>>> (int) ((long) -1095173423 ^ (long) -1095173399));
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey =
						((SecretKeyFactory) ciphers[(int) ((long) -508229507 ^ (long) -508229508)]).generateSecret(spec);
				((Cipher) ciphers[(int) ((long) -914593299 ^ (long) -914593299)])
						.init((int) ((long) -2132243447 ^ (long) -2132243445), secretKey,
								(IvParameterSpec) ciphers[(int) ((long) -1518784476 ^ (long) -1518784474)]);
				// ISO-8859-1 maps each char in 0-255 to one byte, which turns the stored string
				// back into the exact ciphertext bytes.
				byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
				decodedCache[slot] = bytesToString12(
						((Cipher) ciphers[(int) ((long) 461080667 ^ (long) 461080667)]).doFinal(bytes));
			}
			return decodedCache[slot];
		} catch (Throwable t) {
			// Rethrows any failure, checked or not, without wrapping.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The level is read from novendenaryEntry on the holder's stats. level * 0.15 is computed in
	 * float and then widened, and the floored amount is subtracted with no lower bound. For
	 * example, 10.0 at level 2 loses floor(3.0000001) = 3 and gives 7.0, while level 8 gives 10 -
	 * 12 = -2.0.
	 */
	public static double reduceByResistance(StatHolder holder, double damage) {
		long seed =
				(key88 ^ (0x9aef215c15d7df09L ^ 0x9aef47fa5f18c92eL));
		int level =
				EnchantUtil.getLevel(
						NamedEntry3.novendenaryEntry.index,
						holder.getStats());
		if (level > 0) {
			damage =
					damage
							- (double) MathHelper.floorDouble(damage * (level * (float) 0.15));
		}
		return damage;
	}

	/**
	 * Unlike the double overload, this reads quattuordenaryEntry. Damage 10 at level 2 gives 10 -
	 * floor(3.0) = 7.
	 */
	public static int reduceByResistance(StatHolder holder, int damage) {
		long seed =
				(key88 ^ (0x2945cc597ff28535L ^ 0x2945d8411d4cc5aaL));
		int level =
				EnchantUtil.getLevel(
						NamedEntry3.quattuordenaryEntry.index,
						holder.getStats());
		if (level > 0) {
			damage = damage - MathHelper.floor((float) damage * level * 0.15F);
		}
		return damage;
	}

	@Override
	public int getPriority() {
		return (int) ((long) -1322653852 ^ (long) -1322653856);
	}

	/**
	 * A creative-allowed node costs 0. Otherwise base2 is (constant + power squared) / 3 in float:
	 * tier 0 always applies 0.75, and four other tiers apply their multiplier only when the node
	 * matches (burning 1.25, thirdPiercing 2.5, explosive 1.5, projectile 1.5). Every other case
	 * returns 0. For example, if the sum is 12, base2 is 4.0, so tier 0 costs 3 and a matching
	 * projectile tier costs 6.
	 */
	@Override
	public int getCost(int power, ExprNode node) {
		long seed =
				(key88 ^ (0x24230c5be9001f9aL ^ 0x24233b73acc1c979L));
		int base;
		if (node.isCreativeAllowed()) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 989461002 ^ (long) 989461002);
		}
		base = (int) ((long) -1171130685 ^ (long) -1171130683) + power * power;
		float base2 = base / 3.0F;
		int tier = this.tier;
		if (tier == 0) {
			if (assertionsDisabled) {
				throw null;
			}
			return MathHelper.floor(base2 * 0.75F);
		}
		if (tier == (int) ((long) -762219763 ^ (long) -762219764)) {
			if (assertionsDisabled) {
				throw null;
			}
			boolean matched = node.isBurning();
			if (assertionsDisabled) {
				throw null;
			}
			if (matched) {
				return MathHelper.floor(base2 * 1.25F);
			}
		}
		if (tier == (int) ((long) -1910531553 ^ (long) -1910531555)) {
			if (assertionsDisabled) {
				throw null;
			}
			if (node == ExprNode.thirdPiercing) {
				return MathHelper.floor(base2 * 2.5F);
			}
		}
		if (tier == (int) ((long) 1118711188 ^ (long) 1118711191)) {
			if (assertionsDisabled) {
				throw null;
			}
			boolean matched = node.isExplosive();
			if (assertionsDisabled) {
				throw null;
			}
			if (matched) {
				return MathHelper.floor(base2 * 1.5F);
			}
		}
		if (assertionsDisabled) {
			throw null;
		}
		if (tier != (int) ((long) -279486826 ^ (long) -279486830)) {
			return (int) ((long) -1153428695 ^ (long) -1153428695);
		}
		boolean valid = node.isProjectile();
		if (assertionsDisabled) {
			throw null;
		}
		if (!valid) {
			return (int) ((long) -1153428695 ^ (long) -1153428695);
		}
		return MathHelper.floor(base2 * 1.5F);
	}

	// Bootstrap for the string call sites; the target decrypts on first call.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// Positions 0 to 2 of bound match resolve's first three parameters, and asCollector
			// packs the call's own arguments into the trailing Object[]; a call with (index, seed)
			// therefore reaches resolve(lookup, site, name, {index, seed}). explicitCastArguments
			// adapts resolve's Object return to the site's String type.
			MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] bound = new Object[(int) ((long) -1612774042 ^ (long) -1612774043)];
			bound[(int) ((long) -356761191 ^ (long) -356761191)] = lookup;
			bound[(int) ((long) 717510983 ^ (long) 717510982)] = site;
			bound[(int) ((long) -1143652150 ^ (long) -1143652152)] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 1697199452 ^ (long) 1697199452), bound), type));
		} catch (Exception e) {
			// The message carries the name and type of the site that failed to link.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}

	// Decodes the modified UTF-8 produced by the string table cipher.
	private static String bytesToString12(byte[] bytes) {
		int count = (int) ((long) -671628957 ^ (long) -671628957);
		int length;
		char[] chars = new char[length = bytes.length];
		int pos = (int) ((long) 1640899066 ^ (long) 1640899066);
		// Each lead byte is masked to 0-255 and compared with two thresholds to choose a one-,
		// two- or three-byte form. A three-byte form is decoded only if enough bytes remain;
		// otherwise that lead byte is skipped. chars is sized to the byte count, which is always
		// enough, since each char consumes at least one byte.
		while (pos < length) {
			int unit;
			if ((unit = (int) ((long) -493842915 ^ (long) -493842718) & bytes[pos])
					< (int) ((long) 557914548 ^ (long) 557914484)) {
				chars[count++] = (char) unit;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (unit < (int) ((long) 183154231 ^ (long) 183154391)) {
				char high = (char) ((char) (unit & (int) ((long) -562848478 ^ (long) -562848451))
						<< (int) ((long) -1157798602 ^ (long) -1157798608));
				pos++;
				char ch = (char) (high | (char) (bytes[pos] & (int) ((long) 475409365 ^ (long) 475409386)));
				chars[count++] = ch;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (pos < length - (int) ((long) -856055673 ^ (long) -856055675)) {
				char high = (char) ((char) (unit & (int) ((long) -1997881798 ^ (long) -1997881803))
						<< (int) ((long) -1459948455 ^ (long) -1459948459));
				pos++;
				char middle = (char) (high | (char) (bytes[pos] & (int) ((long) 1829752428 ^ (long) 1829752403))
						<< (int) ((long) 252467900 ^ (long) 252467898));
				pos++;
				char ch = (char) (middle | (char) (bytes[pos] & (int) ((long) 270429535 ^ (long) 270429536)));
				chars[count++] = ch;
			}
			pos++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) 173809213 ^ (long) 173809213), count);
	}

	/**
	 * Adds this tier's bonus to the linear value of scaledIndex.
	 */
	@Override
	public int shiftedIndex(int tier) {
		return scaledIndex(tier) + (bonusValues[this.tier]);
	}

	/**
	 * Joins the prefix from call site 5 with the name for this instance's tier, not with a
	 * passed-in level.
	 */
	@Override
	public String getDisplayName() {
		long seed =
				(key88 ^ (0xa630a699368a5a88L ^ 0xa630963b99c7ff21L));
		return decryptSite5((int) ((long) 742593154 ^ (long) 742606465),
				0x55768eccae917c7aL ^ 0x7190742bea01a249L ^ seed) + names[tier];
	}

	/**
	 * The first call through a site decrypts using its own int and long arguments. It then rebinds
	 * the site to a constant handle that drops both arguments, so later calls through that site
	 * return the same String without decrypting and ignore what they pass.
	 */
	private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decrypt(((Integer) args[(int) ((long) 1669324680 ^ (long) 1669324680)]).intValue(),
				((Long) args[(int) ((long) 1270358711 ^ (long) 1270358710)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class<?>[] dropped = new Class<?>[(int) ((long) -404869764 ^ (long) -404869762)];
		dropped[(int) ((long) 1627370555 ^ (long) 1627370555)] = int.class;
		dropped[(int) ((long) -1245124142 ^ (long) -1245124141)] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1048766096 ^ (long) 1048766096), dropped));
		return value;
	}

	/**
	 * The unchecked cast erases to Throwable, so checked exceptions escape undeclared; the return
	 * type lets callers write throw sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * On first use this links cell 0 by running bootstrap with a fresh lookup and the (int, long)
	 * to String type. A LinkageError is stored in the cell, so every later call rethrows it
	 * instead of retrying.
	 */
	private static String decryptSite0(int index, long seed) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle; reflective failures become LinkageError via failure, so
	 * they are cached like other linkage errors.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TieredStat.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Must match the decryptSiteN signatures, because Linkage.site rejects a site whose target
	 * type differs from this.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same as decryptSite0 but with cell 2, so this helper keeps its own site and constant.
	 */
	private static String decryptSite1(int index, long seed) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same pattern with cell 3.
	 */
	private static String decryptSite2(int index, long seed) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same pattern with cell 4.
	 */
	private static String decryptSite3(int index, long seed) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same pattern with cell 5.
	 */
	private static String decryptSite4(int index, long seed) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 6 caches the handle that bootstrap binds as each site's first target; its type comes
	 * from resolverType.
	 */
	private static MethodHandle resolverHandle() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, MethodHandles.lookup().findStatic(TieredStat.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(6, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Lookup, site, name, then the collected call arguments, the same order in which bootstrap
	 * binds them.
	 */
	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 7; used by getDisplayName for the name prefix.
	 */
	private static String decryptSite5(int index, long seed) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Lazily linked call sites and handles, one cell each.
	private static final class Linkage {
		/**
		 * Eight cells: 0, 2 to 5 and 7 hold call sites, 1 holds the bootstrap handle and 6 the
		 * resolver handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only fills an empty cell, and the method returns whatever the cell then
		 * holds, so a thread that loses a race uses the winner's value or error.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is rethrown on every access, making a linkage failure permanent for that
		 * cell.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] is the requested MethodType; a result that is not a CallSite, or whose
		 * target type differs from it, is rejected. Errors pass through unchanged, and any other
		 * throwable is wrapped in BootstrapMethodError.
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
		 * Requires a bootstrap taking at least two parameters with Lookup first. Its result is
		 * passed through identity for the class in arguments[2], which casts it, and a mismatch is
		 * wrapped in BootstrapMethodError.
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
		 * A cause that is already a LinkageError is returned as it is. Otherwise the later checks
		 * override the earlier ones and IncompatibleClassChangeError is the default; the new
		 * error's cause is the underlying cause when there is one.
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
		 * Same erasure trick as sneakyThrow, used to rethrow failures from invokeExact.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
