/*
 * Implements a drinkable item whose effect list (ListItem entries) comes either from an NBT list
 * on the stack or from ItemLookup keyed by the damage value, with the lookup result cached per
 * value in entryCache. The item builds its display name, tooltip and creative-tab variants from
 * that list and applies it when the item is consumed. Its text is fetched at run time through the
 * linkedStringN methods. Each of those links a MutableCallSite whose first call decrypts one entry
 * of encryptedStrings with DES, memoizes it in decodedStrings and relinks the site to a constant.
 * The static initializer must finish before any of these string lookups can work.
 */
package app.strings;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every text key used below comes from a linkedStringN call whose int argument selects the table
 * entry and whose long argument, mixed with seed, rebuilds that entry's DES key.
 */
public class Validator extends Item {
	
	/**
	 * Maps a thread id to an Object[] holding a Cipher, a SecretKeyFactory and an IvParameterSpec.
	 * decryptString fills it lazily, so each thread reuses its own cipher objects instead of
	 * creating new ones per string.
	 */
	private static final Map threadCipherState;

	
	/**
	 * Each method XORs this value with its own constant, and the result is folded into every key
	 * it passes to linkedStringN. Strings decrypt correctly only when this value matches what the
	 * table was built with.
	 */
	private static final long seed = Bootstrap3.forClass(0x87e8054917a133e2L ^ 0x1b367057ebfa47ffL, 0x84dc344c5019e8cbL ^ 0xd5aad99eda042fe4L,
				MethodHandles.lookup().lookupClass()).key(0xb53b10867492feb5L ^ 0xb53baf99db2d4efcL);
	/**
	 * Plaintext memo indexed like encryptedStrings. A slot stays null until decryptString first
	 * decrypts it, and it is never cleared afterwards.
	 */
	private static final String[] decodedStrings;
	/**
	 * Ciphertext entries held as ISO-8859-1 text, so each char maps back to exactly one byte when
	 * decryptString calls getBytes.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Static map from an effect list to the damage value that produced it, filled once by
	 * addItems. Because it is a LinkedHashMap, the tab items come out in discovery order, and two
	 * damage values with equal lists share one key.
	 */
	private static final Map groupIndex = Maps.newLinkedHashMap();

	
	/**
	 * Per-instance cache from damage value to the result of ItemLookup.collectEntries. A null
	 * result is stored too, but get then returns null as for a miss, so that value is looked up
	 * again on every call.
	 */
	private Map entryCache;

	// Decrypts the length-prefixed string table into encryptedStrings
	static {
		// The whole block sits in one try, so any checked cryptographic or encoding exception
		// leaves through rethrow. In a static initializer, that makes loading the class fail.
		try {
			threadCipherState = new HashMap((int) ((long) 556677768 ^ 556677765));
			// The bytes of l become the DES key for the packed table, by the same scheme
			// decryptString uses with per-string keys.
			long l = seed ^ (0x5078ab2d0ca26148L ^ 0x507898a5eb0dab7dL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Mode argument for cipher.init, kept in a local because it is used only once.
			int i = (int) ((long) 782239167 ^ 782239165);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			// DESKeySpec reads the first eight bytes of the array, so it must be at least that
			// long. Byte 0 takes the top bits of l, and the loop takes the later bytes by shifting
			// l left past the bytes already used, then down to the low end.
			byte[] bs = new byte[(int) ((long) 405369731 ^ 405369739)];
			bs[(int) ((long) 1083737274 ^ 1083737274)] = (byte) (int) (l >>> (int) ((long) -2130820766 ^ -2130820774));
			int i1 = (int) ((long) -548333716 ^ -548333715);
			while (i1 < (int) ((long) 908203762 ^ 908203770)) {
				bs[i1] = (byte) (int) (l << i1 * (int) ((long) -414101553 ^ -414101561) >>> (int) ((long) 204634914 ^ 204634906));
				i1++;
			}
			// The IV array is newly allocated and never written. doFinal resets the cipher to this
			// initialized state, so every chunk below is decrypted with the same key and IV.
			cipher.init(i, secretKeyFactory.generateSecret(new DESKeySpec(bs)),
					new IvParameterSpec(new byte[(int) ((long) -1779136198 ^ -1779136206)]));
			// Receives every entry decrypted from both packed blobs, in order, and becomes
			// encryptedStrings.
			String[] ss = new String[(int) ((long) 1382937602 ^ 1382937612)];
			int count = (int) ((long) -1726208626 ^ -1726208626);
			// Each blob is read as chunks: a piece of chunk chars of ciphertext, followed by one
			// char giving the length of the next piece. pos starts one before the first piece
			// because the loop increments it before reading.
			String s = "";
			int length = "".length();
			int chunk = (int) ((long) -590027768 ^ -590027728);
			int pos = (int) ((long) 934811205 ^ -934811206);
			// Each pass decrypts one piece. The char at the new pos is then read as the next
			// length and skipped by the next pos++, until pos reaches length.
			nextChunk: while (true) {
				pos++;
				String piece = s.substring(pos, pos + chunk);
				// Selects which blob is being read: the default branch handles the first blob and
				// case 0 handles the second. The value is reset to 0 before the inner loop
				// continues.
				int blob = (int) ((long) 1750638904 ^ -1750638905);
				while (true) {
					// Each piece is decrypted as a separate PKCS5-padded message, decoded by
					// decodeBytes and interned so that equal entries share one String instance.
					String decoded = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
					switch (blob) {
						case 0:
							ss[count++] = decoded;
							if ((pos += chunk) < length) {
								chunk = s.charAt(pos);
								break;
							}
							// Leaves both loops once the second blob is used up. This is the only
							// normal exit from the parse.
							break nextChunk;
						default:
							ss[count++] = decoded;
							if ((pos += chunk) < length) {
								chunk = s.charAt(pos);
								continue nextChunk;
							}
							// first blob done, continue with the second one
							s = "";
							length = "".length();
							chunk = (int) ((long) -1808479466 ^ -1808479426);
							pos = (int) ((long) 779344203 ^ -779344204);
							break;
					}
					// The inner loop reaches here only after the reset, so this reads the first
					// piece of the second blob.
					pos++;
					piece = s.substring(pos, pos + chunk);
					blob = (int) ((long) -101012736 ^ -101012736);
				}
			}
			// Only assigned after the parse finishes, so a failed parse leaves both final arrays
			// unset and the class unusable.
			encryptedStrings = ss;
			decodedStrings = new String[(int) ((long) -1581159130 ^ -1581159128)];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}


	/**
	 * Passes the damage value and a constant flag to ItemLookup.cachedWidth. getMaxStack uses the
	 * result when its w argument is not positive.
	 */
	public int lookupIndex(int damage) {
		return ItemLookup.cachedWidth(damage, !((int) ((long) -1496520794 ^ -1496520794) == 0));
	}
		
	@Override
	public String describe(ItemStack item) {
		// Each literal key below is two constants XORed with x, which ties every string in this
		// method to seed.
		long x = seed ^ (0xc4c90669957cade0L ^ 0xc4c92dff142f85ecL);

		// Damage 0 has a fixed name and skips the entry lookup entirely.
		if (item.getDamage() == 0) {
			return SessionFacade.localize(linkedString0((int) ((long) -1510854860 ^ -1510856327), 0xa68e4f89562c8989L ^ 0x8bb40c2562141ee5L ^ x))
					.trim();
		}

		String identifier = "";
		// Flagged damage values get a localized prefix plus a space, but only the branch with
		// entries uses it.
		if (hasFlag(item.getDamage())) {
			identifier = SessionFacade.localize(linkedString1((int) ((long) -715444301 ^ -715456048), 0x90d6037ecfd48c94L ^ 0xbcbdcd71b764b3d5L ^ x)).trim()
					+ " ";
		}
		// Reads through the shared Items.validator instance, so this goes through that instance's
		// entryCache rather than this one's.
		List entries = Items.validator.getEntries(item);

		String name;
		if (entries != null && !entries.isEmpty()) {
			// Only the first entry names the item. Its type name plus a suffix is localized as a
			// single key.
			ListItem load = (ListItem) entries.get((int) ((long) -1869482815 ^ -1869482815));
			name = load.getTypeName();
			return identifier + SessionFacade
					.localize(name + linkedString2((int) ((long) -805409976 ^ -805431930), 0xb936e0944d8fdd3aL ^ 0xa04376dd56f6b2d4L ^ x)).trim();
		} else {
			// Without entries, the name comes from the damage value alone, and the parent's
			// description is appended after a space.
			name = ItemLookup.lookupString(item.getDamage());
			return SessionFacade.localize(name).trim() + " " + super.describe(item);
		}
	}

	/**
	 * Returns true only if getEntriesFor(id) holds at least one entry whose ItemKind reports
	 * isInstant. A null list, an empty list or a list with no such entry gives false.
	 */
	public boolean hasEntries(int id) {
		long x = seed ^ (0xf70b205f7e0372b3L ^ 0xf70b4e3036181ac1L);

		List entries = getEntriesFor(id);
		if (entries == null || entries.isEmpty()) {
			return (int) ((long) -878778172 ^ -878778172) != 0;
		} else {
			Iterator iterator = entries.iterator();

			ListItem i;
			do {
				if (!iterator.hasNext()) {
					return (int) ((long) 1713730357 ^ 1713730357) != 0;
				}
				i = (ListItem) iterator.next();
			} while (!ItemKind.registry[i.getTypeId()].isInstant());
			return !((int) ((long) -151540685 ^ -151540686) == 0);
		}
	}

	/**
	 * Adds one line per effect entry, coloured by ItemKind.isHarmful, then a header and one line
	 * per attribute modifier those effects carry. Damage 0 adds nothing.
	 */
	@Override
	public void addInfo(ItemStack item, Player player, @SuppressWarnings("rawtypes") List info, boolean param) {
		long x = seed ^ (0x18dfe0dccc94d518L ^ 0x18dffcbf3d05ad71L);
		if (item.getDamage() != 0) {
			List entries = Items.validator.getEntries(item);
			// Multimap from attribute name to modifiers. A HashMultimap drops a modifier equal to
			// one already stored under the same name and gives no fixed order when it is iterated.
			HashMultimap list2 = HashMultimap.create();
			if (entries != null && !entries.isEmpty()) {
				Iterator iterator = entries.iterator();
				while (iterator.hasNext()) {
					ListItem tag = (ListItem) iterator.next();
					String identifier = SessionFacade.localize(tag.getTypeName()).trim();
					ItemKind def = ItemKind.registry[tag.getTypeId()];

					// A null or empty modifier map simply contributes no lines to the second
					// section.
					Map map = def.getModifiers();
					if (map != null && map.size() > 0) {
						for (Iterator modifierIterator = map.entrySet().iterator(); modifierIterator.hasNext();) {
							Map.Entry e = (Map.Entry) modifierIterator.next();
							AttributeModifier value = (AttributeModifier) e.getValue();

							// Each copy keeps the name and level but takes its amount from
							// def.computeAmount, so a higher entry priority can change the shown
							// weight.
							AttributeModifier modifier = new AttributeModifier(
									value.getName(), def.computeAmount(tag.getPriority(), value),
									value.getLevel());

							list2.put(((Attribute) e.getKey()).getName(), modifier);
						}
					}
					// A positive priority appends a localized suffix built from a key plus the
					// priority number.
					if (tag.getPriority() > 0) {
						identifier = identifier + " "
								+ SessionFacade.localize(linkedString3((int) ((long) 1816695544 ^ 1816720704), 0x609e8b70ff708939L ^ 0x72d3fc3ca4272fc0L ^ x)
										+ tag.getPriority())
										.trim();
					}
					// Only a timeout above this threshold gets a duration text from
					// ItemKind.describe appended.
					if (tag.getTimeout() > (int) ((long) -1780759101 ^ -1780759081)) {
						identifier = identifier + linkedString4((int) ((long) 1973672662 ^ 1973664408), 0xe10ccc43bc88c4bcL ^ 0xa1f291d4bc5ee5b2L ^ x) + ItemKind.describe(tag)
								+ "";
					}
					if (def.isHarmful()) {
						info.add(ChatFormat.RED + identifier);
					} else {
						info.add(ChatFormat.GRAY + identifier);
					}
				}
			} else {
				// A non-zero damage value without entries still gets one grey line.
				String identifier = SessionFacade.localize(linkedString5((int) ((long) -1303945601 ^ -1303961337), 0xc6f0b7d2dc7264b3L ^ 0xb7317f706aafda83L ^ x))
						.trim();
				info.add(ChatFormat.GRAY + identifier);
			}

			// Without modifiers the method stops here, so no blank line or header is left hanging.
			if (list2.isEmpty()) {
				return;
			}
			info.add("");
			info.add(ChatFormat.DARK_PURPLE + SessionFacade.localize(linkedString6((int) ((long) 843179486 ^ 843161192), 0xeb80f8b649493fcfL ^ 0xbe7faafc02d6853bL ^ x)));
			Iterator iterator1 = list2.entries().iterator();
			while (iterator1.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator1.next();
				AttributeModifier mod = (AttributeModifier) entry.getValue();
				// The sign of the weight picks the colour, and value is the number actually shown,
				// scaled by 100 for the levels the condition picks out.
				double amount = mod.getWeight();
				double value;
				// levels 1 and 2 are shown as percentages
				if (mod.getLevel() != (int) ((long) -178934465 ^ -178934466)
						&& mod.getLevel() != (int) ((long) -1270836225 ^ -1270836227)) {
					value = mod.getWeight();
				} else {
					value = mod.getWeight() * 100.0;
				}
				// A weight of exactly 0.0 matches neither branch and adds no line.
				if (amount > 0.0) {
					info.add(ChatFormat.BLUE
							+ SessionFacade.localize(linkedString7((int) ((long) 1515515374 ^ 1515519199),
									0x99c55f5bf39fd48fL ^ 0x8e9fbfbafe5904f1L ^ x) + mod.getLevel(),
									new Object[] { ItemStack.DECIMAL_FORMAT.format(value),
												SessionFacade.localize(linkedString8((int) ((long) -2083818362 ^ -2083830812), 0xc787aa393f6f2a74L ^ 0xb4f31b4eb1a8dc5fL ^ x)
														+ (String) entry.getKey()) }));
				} else if (amount < 0.0) {
					// Negating the value lets the red line show a positive magnitude, for example
					// a weight of -0.25 at a scaled level prints 25.
					value *= -1.0;
					info.add(ChatFormat.RED
							+ SessionFacade.localize(linkedString9((int) ((long) 745095097 ^ 745096729), 0xdae8b6a3a0213c79L ^ 0xd4e2aceffdd9849aL ^ x) + mod.getLevel(),
									new Object[] { ItemStack.DECIMAL_FORMAT.format(value), SessionFacade
											.localize(linkedString10((int) ((long) 1245433652 ^ 1245433699), 0xcf7da4e84aa4e0a7L ^ 0xbd572ce9b9d921baL ^ x) + (String) entry.getKey()) }));
				}
			}
		}
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private static PayloadException passThrough(PayloadException error) {
		return error;
	}

	
	/**
	 * Builds a call site of the requested (int, long) to String type. Its target is
	 * bootstrapConstant, with caller, the site itself and name bound in front, and the two call
	 * arguments collected into an Object[].
	 */
	private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
		MutableCallSite result = new MutableCallSite(type);
		try {
			MethodHandle target = bootstrapConstantHandle()
					.asCollector(Object[].class, type.parameterCount());
			MethodHandle contextual = MethodHandles
					.insertArguments(target, (int) ((long) 1820108511 ^ 1820108511),
							new Object[] { caller, result, name });
			// explicitCastArguments adapts the collected Object-returning handle to the exact site
			// type, so invokeExact in linkedStringN matches.
			result.setTarget(MethodHandles.explicitCastArguments(contextual, type));
		} catch (Exception e) {
			// Any failure is rethrown with the site name and type in the message, keeping the
			// original exception as the cause.
			throw new RuntimeException(
					new StringBuilder().append("").append("").append(name).append("")
							.append(type.toString()).toString(),
					e);
		}
		return result;
	}
	

	/**
	 * entryCache is set before the setters run, and the item is placed in the Category4.THIRD tab.
	 */
	public Validator() {
		this.entryCache = Maps.newHashMap();
		setMaxStackSize((int) ((long) 1635858034 ^ 1635858035));
		setEnabled(!((int) ((long) 1765675513 ^ 1765675512) == 0));
		setLevel((int) ((long) 1111799132 ^ 1111799132));
		setOwner(Category4.THIRD);
	}

	
	@Override
	public boolean isUsable(ItemStack item) {
		long seedX = seed ^ (0x4e65a0357f57abeaL ^ 0x4e65b39c814c4e17L);
		List entries = getEntries(item);
		return !(entries == null || entries.isEmpty())
				|| (int) ((long) 1705021614 ^ 1705021614) != 0
				&& !((int) ((long) 291248710 ^ 291248711) == 0);
	}

	
	@Override
	public int weight(ItemStack item) {
		// The same fixed value for every stack. onAdded passes it to setItemInUse as the use
		// duration.
		return (int) ((long) -1855311119 ^ -1855311151);
	}

	
	@Override
	public void addItems(Item key, Category4 tab, @SuppressWarnings("rawtypes") List list) {
		long l = seed ^ (0xb3111412f5fdf65L ^ 0xb31189c7ec7d056L);
		super.addItems(key, tab, list);
		// The search runs only while groupIndex is empty. Since the map is static, one run serves
		// every instance, but a search that finds no entries is repeated on each call.
		if (groupIndex.isEmpty()) {
			int i = (int) ((long) -1443996741 ^ -1443996741);
			while (i <= (int) ((long) 1399339930 ^ 1399339925)) {
				int j = (int) ((long) 1250035169 ^ 1250035169);
				while (j <= (int) ((long) -1221796011 ^ -1221796012)) {
					// j picks one of two base bit masks OR-ed onto i, and i1 below optionally adds
					// one more bit, giving three candidate damage values per (i, j).
					int k = j != 0 ? i | (int) ((long) 2063124875 ^ 2063108491)
							: i | (int) ((long) 1533647900 ^ 1533656092);
					for (int i1 = (int) ((long) 1931883659 ^ 1931883659); i1 <= (int) ((long) 1825990186 ^ 1825990184); i1++) {
						int j1 = k;
						if (i1 == (int) ((long) -571892386 ^ -571892385)) {
							j1 = k | (int) ((long) -188853037 ^ -188853005);
						} else if (i1 == (int) ((long) 1005738537 ^ 1005738539)) {
							j1 = k | (int) ((long) -190164470 ^ -190164406);
						}
						List entries = ItemLookup
								.collectEntries(j1, !((int) ((long) -1296058553 ^ -1296058553) == 0));
						if (entries != null) {
							if (!entries.isEmpty()) {
								// Keying by list means that when two candidates yield equal lists,
								// the later damage value replaces the stored value but keeps the
								// first one's position.
								groupIndex.put(entries, j1);
							}
						}
					}
					j++;
				}
				i++;
			}
		}
		for (Iterator values = groupIndex.values().iterator(); values.hasNext();) {
			int h = ((Integer) values.next()).intValue();

			list.add(new ItemStack(key, (int) ((long) -1880708750 ^ -1880708749), h));
		}
	}

	
	@Override
	public int getMaxStack(ItemStack stack, int w) {
		long l = seed ^ (0x5e9a3e005a6b4304L ^ 0x5e9a1414d9af8a14L);
		// A positive w gets a fixed result; otherwise the value comes from the damage lookup.
		return w > 0 ? (int) ((long) 1588653180 ^ 1582240643)
				: lookupIndex(stack.getDamage());
	}
	
	
	/**
	 * Runs on the first invocation of a linked site. payload[0] and payload[1] are the int id and
	 * long key passed to linkedStringN.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] payload) {
		String result = decryptString(((Integer) payload[(int) ((long) -1949185897 ^ -1949185897)]).intValue(),
				((Long) payload[(int) ((long) -267644748 ^ -267644747)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, result);
		Class[] arguments = new Class[] { int.class, long.class };
		// Dropping the leading int and long parameters makes the constant handle match the site
		// type exactly, so setTarget accepts it.
		MethodHandle aligned = MethodHandles.dropArguments(handle,
				(int) ((long) 241482419 ^ 241482419), arguments);
		// After relinking, later calls through this site return the cached String without calling
		// decryptString.
		callSite.setTarget(aligned);
		return result;
	}

	public List getEntries(ItemStack item) {
		long l = seed ^ (0x784b824fe6562ee2L ^ 0x784befe8994ebd74L);
		// A stack whose tag holds the list key is read fresh on every call and bypasses
		// entryCache. Compounds that ListItem.read turns into null are skipped.
		if (item.hasTag()) {
			if (item.getTag()
					.hasKey(
							linkedString11((int) ((long) 966123314 ^ 966131235),
									0xf8edb54379e9d3b1L ^ 0x909dfbfca35b5814L ^ l),
									(int) ((long) 77558807 ^ 77558814))) {
				ArrayList list = Lists.newArrayList();
				NbtList list2 = item.getTag()
						.getList(
								linkedString12((int) ((long) 2106027750 ^ 2106010476),
										0xaaa42a37789398afL ^ 0xbe2e2617cae87794L ^ l),
										(int) ((long) -943304124 ^ -943304114));
				for (int i = (int) ((long) -1051600780 ^ -1051600780); i < list2.size(); i++) {
					ListItem info = ListItem.read(list2.getCompound(i));
					if (info != null) {
						list.add(info);
					}
				}
				return list;
			}
		}
		// Without that tag, the list depends only on the damage value and is cached per value.
		List entries = (List) this.entryCache.get(Integer.valueOf(item.getDamage()));
		if (entries == null) {
			entries = ItemLookup.collectEntries(item.getDamage(), !((int) ((long) -324735595 ^ -324735595) == 0));
			this.entryCache.put(Integer.valueOf(item.getDamage()), entries);
		}
		return entries;
	}

	
	/**
	 * True when the damage value has the bit selected by this mask set. describe and onAdded both
	 * branch on it.
	 */
	public static boolean hasFlag(int id) {
		long l = seed ^ (0x9a209926999c2011L ^ 0x9a20e46cc861d6fcL);
		return (id & (int) ((long) 2147081881 ^ 2147065497)) != 0;
	}

	@Override
	public ItemStack onAdded(ItemStack item, World world, Player player) {
		long l = seed ^ (0x8313dfe896132b02L ^ 0x8313b41ece20b71fL);
		// Flagged stacks are thrown rather than drunk: one item is consumed outside creative mode,
		// a sound plays and a Sheep entity is spawned on the server side only.
		if (hasFlag(item.getDamage())) {
			if (!player.abilities.creative) {
				item.count -= (int) ((long) 1962247551 ^ 1962247550);
			}
			world.playSoundAt(player,
					linkedString13((int) ((long) 743650494 ^ 743637106), 0x853446fc2b73fff7L ^ 0x8531f6382964ee09L ^ l),
					0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
			if (!world.isRemote) {
				world.spawnEntity(new Sheep(world, player, item));
			}
			player.addStat(Registry.blockRow[Item.idOf(this)]);
			return item;
		}
		// Unflagged stacks start being used, and the effects come later in process.
		player.setItemInUse(item, weight(item));
		return item;
	}

	@Override
	public ItemStack process(ItemStack item, World world, Player player) {
		long l = seed ^ (0x95697732964822aaL ^ 0x956931e30e855b76L);
		// Consumes one item first, so count below reflects the drink just taken.
		if (!player.abilities.creative) {
			item.count -= (int) ((long) -1403128040 ^ -1403128039);
		}
		// Effects are applied only where world.isRemote is false, each as a new ListItem built
		// from the stored entry.
		if (!world.isRemote) {
			List entries = getEntries(item);
			if (entries != null) {
				for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
					ListItem tag = (ListItem) iterator.next();
					player.addEffect(new ListItem(tag));
				}
			}
		}
		player.addStat(Registry.blockRow[Item.idOf(this)]);
		// Creative players keep the stack as is and get no bottle.
		if (player.abilities.creative) {
			return item;
		}
		// When the last item is used, the stack becomes an empty bottle. Otherwise the bottle goes
		// to the inventory and the reduced stack is returned.
		if (item.count <= 0) {
			return new ItemStack(Items.emptyBottle);
		}
		player.inventory.add(new ItemStack(Items.emptyBottle));
		return item;
	}

	@Override
	public EffectCategory useCategory(ItemStack item) {
		return EffectCategory.DRINK;
	}

	/**
	 * Decrypts encryptedStrings[index] on first request and memoizes it, so each entry is
	 * decrypted at most once unless two threads race on the same empty slot.
	 */
	private static String decryptString(int id, long key) {
		try {
			// The index depends on both arguments: id XOR the masked low bits of key XOR a
			// constant. A linkedStringN caller must therefore pass a matching pair.
			int index = id ^ (int) (key & (0x159b0f70f23c336aL ^ 0x159b0f70f23c4c95L)) ^ (int) ((long) -39306925 ^ -39316714);
			if (decodedStrings[index] == null) {
				Object[] state;
				try {
					// one cipher set per thread
					Long threadId = Thread.currentThread().getId();
					state = (Object[]) threadCipherState.get(threadId);
					if (state == null) {
						state = new Object[(int) ((long) 1475392277 ^ 1475392278)];
						state[(int) ((long) -807975514 ^ -807975514)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[(int) ((long) 381742887 ^ 381742886)] = SecretKeyFactory.getInstance("DES");
						state[(int) ((long) -352038841 ^ -352038843)] = new IvParameterSpec(new byte[(int) ((long) -1895838443
								^ -1895838435)]);
						threadCipherState.put(threadId, state);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}
				// Key bytes come from the per-string key by the same shifting scheme as the static
				// initializer, so each entry can use its own DES key.
				byte[] bs = new byte[(int) ((long) 2111244750 ^ 2111244742)];
				bs[(int) ((long) 2137560163 ^ 2137560163)] = (byte) (int) (key >>> (int) ((long) 759568735 ^ 759568743));
				int i = (int) ((long) -543537803 ^ -543537804);
				while (i < (int) ((long) -1985524024 ^ -1985524032)) {
					bs[i] = (byte) (int) (key << i * (int) ((long) 1651198325 ^ 1651198333)
							>>> (int) ((long) 984903599 ^ 984903575));
					i++;
				}
				DESKeySpec spec = new DESKeySpec(bs);
				// Slot 1 of the state holds the factory and slot 0 the cipher. The cipher is
				// reinitialized with a new key for every uncached entry.
				SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -2109549586 ^ -2109549585)]).generateSecret(spec);
				((Cipher) state[(int) ((long) -1629608533 ^ -1629608533)])
						.init((int) ((long) -1717126041 ^ -1717126043), secretKey,
								(IvParameterSpec) state[(int) ((long) -1636981432 ^ -1636981430)]);
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				decodedStrings[index] = decodeBytes(((Cipher) state[(int) ((long) 940260097 ^ 940260097)]).doFinal(bytes));
			}
			return decodedStrings[index];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	/**
	 * Returns the same list as getEntries, for callers that ask for effects.
	 */
	public List getEffects(ItemStack item) {
		return getEntries(item);
	}

	/**
	 * Same cache as getEntries, but keyed by a raw id and never consulting a stack tag.
	 */
	public List getEntriesFor(int id) {
		long l = seed ^ (0xacc1c4aa15f57375L ^ 0xacc19d8e8d33a134L);
		List entries = (List) this.entryCache.get(Integer.valueOf(id));
		if (entries == null) {
			entries = ItemLookup.collectEntries(id, !((int) ((long) 1556950150 ^ 1556950150) == 0));
			this.entryCache.put(Integer.valueOf(id), entries);
		}
		return entries;
	}
	
	// Decodes modified UTF-8 bytes
	private static String decodeBytes(byte[] buf) {
		// i counts chars written. buf.length is an upper bound because each char uses at least one
		// byte.
		int i = (int) ((long) 884920240 ^ 884920240);
		char[] cs = new char[buf.length];
		for (int idx = (int) ((long) -862831902 ^ -862831902); idx < buf.length; idx++) {
			// Masking turns the signed byte into an unsigned value before it is compared.
			int c = (int) ((long) 50315480 ^ 50315303) & buf[idx];
			if (c < (int) ((long) -1339366768 ^ -1339366832)) {
				cs[(i++)] = ((char) c);
			} else if (c < (int) ((long) -1597208432 ^ -1597208464)) {
				
				// Two-byte form: the lead byte's payload bits go above the continuation byte's low
				// bits, for example in UTF-8 the bytes C3 A9 give U+00E9.
				cs[(i++)] = ((char) ((char) ((c & (int) ((long) -1859714459 ^ -1859714438))
						<< (int) ((long) 890826995 ^ 890826997)) | (char) (buf[(++idx)]
								& (int) ((long) 2105071480 ^ 2105071431))));
			} else {
				
				// A three-byte lead with fewer than two bytes after it is skipped, so the
				// truncated char is dropped instead of reading past the end.
				if (idx >= buf.length - (int) ((long) 1121062561 ^ 1121062563)) {
					continue;
				}
				cs[(i++)] = ((char) ((char) ((c & (int) ((long) 1091311838 ^ 1091311825))
						<< (int) ((long) 1117560482 ^ 1117560494))
						| (char) ((buf[(++idx)]
								& (int) ((long) -1788648484 ^ -1788648477))
								<< (int) ((long) 1785598728 ^ 1785598734))
						| (char) (buf[(++idx)]
								& (int) ((long) 467788038 ^ 467788089))));
			}
		}
		// Only the first i chars are filled, so the rest of the array is discarded.
		return new String(cs, (int) ((long) 1254630709 ^ 1254630709), i);
	}

	/**
	 * Lets checked throwables leave without a throws clause. The RuntimeException return type
	 * allows callers to write throw rethrow(e) so the compiler treats the path as ended.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
		throw (T) error;
	}
	
	/**
	 * Links CallSiteLinkage slot 0 on first use, storing either the call site or the LinkageError.
	 * Later calls reuse that result, and a stored error is rethrown by get on every call.
	 * invokeExact needs the (int, long) to String shape produced by stringSiteType.
	 */
	private static String linkedString0(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(0, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			// Throwables from the target, including a stored LinkageError, propagate unchanged
			// through pass.
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Resolves and caches the handle of this class's static bootstrap method in slot 1, shared by
	 * every linkedStringN. A ReflectiveOperationException is stored as the matching LinkageError
	 * via failure.
	 */
	private static MethodHandle bootstrapSiteHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				Object handle = MethodHandles.lookup().findStatic(Validator.class, "", bootstrapSiteType());
				linkage = CallSiteLinkage.keep(1, handle, null);
			} catch (ReflectiveOperationException error) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	/**
	 * Matches bootstrapSite's parameters and return type, which the findStatic lookup requires.
	 */
	private static MethodType bootstrapSiteType() {
		Class<?>[] parameters = {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class
		};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The shape CallSiteLinkage.site checks the bootstrap result's target against.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {
			int.class,
			long.class
		};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern on slot 2; describe uses it for the prefix of flagged items.
	 */
	private static String linkedString1(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(2, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 3; describe uses it for the suffix added to the first entry's type name.
	 */
	private static String linkedString2(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(3, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 4; addInfo uses it for the priority suffix key.
	 */
	private static String linkedString3(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(4, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 5; addInfo uses it for the text placed before the duration.
	 */
	private static String linkedString4(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(5, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 6; addInfo uses it for the line shown when there are no entries.
	 */
	private static String linkedString5(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(6, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 7; addInfo uses it for the modifier section header.
	 */
	private static String linkedString6(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(7, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 8; addInfo uses it as the key prefix for positive modifier lines.
	 */
	private static String linkedString7(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(8, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 9; addInfo uses it as the key prefix for attribute names on positive lines.
	 */
	private static String linkedString8(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(9, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 10; addInfo uses it as the key prefix for negative modifier lines.
	 */
	private static String linkedString9(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(10, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 11; addInfo uses it as the key prefix for attribute names on negative lines.
	 */
	private static String linkedString10(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(11, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 12 caches the handle of bootstrapConstant, which bootstrapSite wraps as each site's
	 * first target.
	 */
	private static MethodHandle bootstrapConstantHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
		if (linkage == null) {
			try {
				Object handle = MethodHandles.lookup().findStatic(Validator.class, "", bootstrapConstantType());
				linkage = CallSiteLinkage.keep(12, handle, null);
			} catch (ReflectiveOperationException error) {
				linkage = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(12, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	/**
	 * Matches bootstrapConstant's parameters and return type, as findStatic requires.
	 */
	private static MethodType bootstrapConstantType() {
		Class<?>[] parameters = {
			MethodHandles.Lookup.class,
			MutableCallSite.class,
			String.class,
			Object[].class
		};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Slot 13; getEntries uses it for the tag key tested with hasKey.
	 */
	private static String linkedString11(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(13, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 14; getEntries uses it for the tag key passed to getList.
	 */
	private static String linkedString12(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(14, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

	/**
	 * Slot 15; onAdded uses it for the sound name.
	 */
	private static String linkedString13(int p0, long p1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
		if (linkage == null) {
			try {
				Object site = CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(15, site, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable error) {
			throw CallSiteLinkage.pass(error);
		}
	}

/**
 * Holds the result of each one-time link per slot: 16 slots, one per linked site or cached handle.
 */
private static final class CallSiteLinkage {
	static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);
	final Object value;
	final LinkageError error;

	CallSiteLinkage(Object value, LinkageError error) {
		this.value = value;
		this.error = error;
	}

	static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
		// compareAndSet lets only the first writer store a result. A thread that loses the race
		// drops its own result and returns the stored one, so every caller sees the same site or
		// error.
		cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
		return cells.get(slot);
	}

	Object get() {
		if (error != null) {
			throw error;
		}
		return value;
	}

	/**
	 * Calls the bootstrap handle with lookup, name and type. A result that is not a CallSite, or
	 * whose target type differs from the requested args[2], is rejected. Errors pass through and
	 * other throwables are wrapped in BootstrapMethodError.
	 */
	static Object site(MethodHandle handle, Object... args) {
		try {
			Object result = handle.invokeWithArguments(args);
			if (!(result instanceof CallSite)) {
				throw new ClassCastException();
			}
			if (!((CallSite) result).getTarget().type().equals(args[2])) {
				throw new WrongMethodTypeException();
			}
			return result;
		} catch (Error error) {
			throw error;
		} catch (Throwable error) {
			throw new BootstrapMethodError(error);
		}
	}

	/**
	 * Requires a handle whose first of at least two parameters is a Lookup. Its result passes
	 * through an identity handle of the class in args[2], which casts it to that type.
	 */
	static Object constant(MethodHandle handle, Object... args) {
		try {
			if (handle.type().parameterCount() < 2
					|| handle.type().parameterType(0) != MethodHandles.Lookup.class) {
				throw new BootstrapMethodError();
			}
			return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
		} catch (Error error) {
			throw error;
		} catch (Throwable error) {
			throw new BootstrapMethodError(error);
		}
	}

	/**
	 * Converts a reflective failure to the matching LinkageError subclass, or reuses a
	 * LinkageError cause as is. Later checks override earlier ones, with
	 * IncompatibleClassChangeError as the fallback.
	 */
	static LinkageError failure(ReflectiveOperationException error) {
		if (error.getCause() instanceof LinkageError) {
			return (LinkageError) error.getCause();
		}
		LinkageError result = new IncompatibleClassChangeError(error.getMessage());
		if (error instanceof IllegalAccessException) {
			result = new IllegalAccessError(error.getMessage());
		}
		if (error instanceof NoSuchMethodException) {
			result = new NoSuchMethodError(error.getMessage());
		}
		if (error instanceof NoSuchFieldException) {
			result = new NoSuchFieldError(error.getMessage());
		}
		result.initCause(error.getCause() == null ? error : error.getCause());
		return result;
	}

	/**
	 * Same unchecked rethrow as rethrow, so linkedStringN can rethrow the target's throwables
	 * without declaring them.
	 */
	static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
		throw (T) error;
	}
}

}
