/*
 * Keeps an in-memory registry of named ScoreTeam entries, named ProgressEntry nodes grouped by
 * RegisteredScorer category, per-name maps from node to Tally, and 19 display slots. createEntry
 * and createNode reject duplicate names, and removals detach an object from every map that can
 * hold it before calling an empty on* hook that a subclass can override. Static helpers turn slot
 * names into indexes and back. The text they compare with comes from the decryptStringN helpers,
 * each of which binds a cached call site on first use. That first use DES-decrypts one
 * string-table entry through decrypt, and later calls return the same string.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GraphRegistry
{
	/**
	 * Entries by name. createEntry adds to it, deleteEntry removes from it, and linkEntry uses it
	 * to check that the target name exists.
	 */
	private final Map<String, ScoreTeam> entries;
	/**
	 * Maps each linked key to the entry that owns it. linkEntry and unlinkEntry keep it in step
	 * with that entry's getChildren() list.
	 */
	private final Map<String, ScoreTeam> entriesByKey;
	private final Map<String, ProgressEntry> nodesByName = Maps.newHashMap();
	/**
	 * Category lists are created lazily by createNode and keep the order in which nodes were
	 * created.
	 */
	private final Map<RegisteredScorer, List<ProgressEntry>> nodesByCategory = Maps.newHashMap();
	/**
	 * Name to (node to Tally). createLink creates inner maps lazily, and unlink drops a name once
	 * its inner map empties.
	 */
	private final Map<String, Map<ProgressEntry, Tally>> linksByName = Maps.newHashMap();
	/**
	 * Slots 0 to 2 are fixed and slots 3 to 18 follow a ChatFormat index. An index outside 0 to 18
	 * makes getSlot or setSlot throw ArrayIndexOutOfBoundsException.
	 */
	private final ProgressEntry[] slots = new ProgressEntry[19];

	/**
	 * Returns the slot index for a name, or -1. The first three names are compared ignoring case.
	 * For the prefixed form, the rest of the name is looked up as a ChatFormat, so a format with
	 * index 4 gives slot 7.
	 */
	public static int parseSlot(final String slotName)
	{
		// Each call below XORs its own constant with this value to form the seed that decrypt uses
		// to pick and key a table entry.
		final long siteKey = key ^ 0x00003b14f1851b2cL;

		if (slotName.equalsIgnoreCase(decryptString4(20635, 0x102a06ddc1f5bf84L ^ siteKey)))
		{
			return 0;
		}

		if (slotName.equalsIgnoreCase(decryptString5(28610, 0x16ed33c5a0c300d3L ^ siteKey)))
		{
			return 1;
		}

		if (slotName.equalsIgnoreCase(decryptString6(7525, 0x3b776bea6331f270L ^ siteKey)))
		{
			return 2;
		}

		// Unlike the three checks above, this prefix test is case-sensitive. The substring then
		// drops as many leading characters as the string from decryptString8 has.
		if (slotName.startsWith(decryptString7(20859, 0x318f4dda70403e60L ^ siteKey)))
		{
			final ChatFormat format = ChatFormat.fromName(slotName.substring(decryptString8(7980, 0x164293e48063f036L ^ siteKey).length()));

			// A null format or a negative index falls through to -1 rather than giving a slot
			// below 3.
			if (format != null && format.getIndex() >= 0)
			{
				// slots from 3 on follow the format index
				return format.getIndex() + 3;
			}
		}

		return -1;
	}

	public ProgressEntry getNode(final String key)
	{
		return this.nodesByName.get(key);
	}

	public void onEntryAdded(final ScoreTeam entry)
	{
	}

	/**
	 * Detaches the node from the name map, from all 19 slots, from its category list and from
	 * every per-name link map. The hook runs last, so an override sees the node fully removed.
	 * Name keys whose map becomes empty here stay in linksByName.
	 */
	public void removeNode(final ProgressEntry node)
	{
		this.nodesByName.remove(node.getKey());

		for (int slotIndex = 0; slotIndex < 19; ++slotIndex)
		{
			if (this.getSlot(slotIndex) == node)
			{
				this.setSlot(slotIndex, null);
			}
		}

		final List<ProgressEntry> categoryList = this.nodesByCategory.get(node.getCriterion());

		if (categoryList != null)
		{
			categoryList.remove(node);
		}

		for (final Map.Entry<String, Map<ProgressEntry, Tally>> linkMap : this.linksByName.entrySet())
		{
			linkMap.getValue().remove(node);
		}

		this.onNodeRemoved(node);
	}

	public void onNodeRemoved(final ProgressEntry node)
	{
	}

	public void onNodeAdded(final ProgressEntry node)
	{
	}

	/**
	 * A live view of the map's values, so later adds and removes show through it.
	 */
	public Collection<ScoreTeam> getEntries()
	{
		return this.entries.values();
	}

	public void onEntryChanged(final ScoreTeam entry)
	{
	}

	public void onEntryRemoved(final ScoreTeam entry)
	{
	}

	/**
	 * Drops the entry by name and unmaps every key in its children list, then fires the hook. The
	 * children list itself is left as it was.
	 */
	public void deleteEntry(final ScoreTeam entry)
	{
		this.entries.remove(entry.getName());

		for (final String displayKey : entry.getChildren())
		{
			this.entriesByKey.remove(displayKey);
		}

		this.onEntryRemoved(entry);
	}

	public Collection<ProgressEntry> getNodes()
	{
		return this.nodesByName.values();
	}

	public ProgressEntry getSlot(final int slotIndex)
	{
		return this.slots[slotIndex];
	}

	/**
	 * A null node clears the slot. The node is not checked against nodesByName.
	 */
	public void setSlot(final int slotIndex, final ProgressEntry node)
	{
		this.slots[slotIndex] = node;
	}

	/**
	 * Computed once when the class initialises; every siteKey and the table key in the static
	 * block are derived from it.
	 */
	private static final long key = Bootstrap3.create(0x873582fa528fc385L, 0xbdee5bcce45441a5L, MethodHandles.lookup().lookupClass()).scale(0x000066e82db75af8L);
	/**
	 * The encoded string table of 14 entries, filled by the static block and indexed by decrypt.
	 */
	private static final String[] decryptedNames;
	/**
	 * Parallel to decryptedNames; a slot is filled the first time decrypt decodes that entry.
	 */
	private static final String[] decryptCache;

	/**
	 * Throws any Throwable unchanged and unchecked. The declared return type lets callers write
	 * throw rethrow(t) so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}

	// Decrypts one entry of the string table, keyed by the seed, and caches the result.
	private static String decrypt(final int id, final long seed) {
		try {
			// The mask keeps the low 15 bits of the seed (0 to 32767). After both XORs the result
			// must fall in 0 to 13, or the array access below throws.
			int index = id ^ ((int) (seed & 0x7FFFL));

			index ^= 21739;

			if (decryptCache[index] == null) {
				Object[] values;
				{
					// Cipher objects hold state between init and doFinal, so each thread id gets
					// its own Cipher, key factory and IV, which are built once and then reused.
					final Long tID = Thread.currentThread().getId();
					values = (Object[]) threadCache.get(tID);
					if (values == null) {
						try {
							// Slot 0 is the cipher, slot 1 the key factory and slot 2 the IV,
							// matching the casts below.
							final Object[] array = new Object[3];
							array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
							array[1] = SecretKeyFactory.getInstance("DES");
							final IvParameterSpec generateSecret = new IvParameterSpec(new byte[8]);
							array[2] = generateSecret;

							threadCache.put(tID, values = array);
						} catch (Exception ex) {
							throw new RuntimeException("", ex);
						}
					}
				}
				// The key bytes are the seed's bytes in big-endian order. For example, a seed of
				// 0x0102030405060708 gives 01, 02, up to 08.
				final byte[] bytes = new byte[8];
				bytes[0] = (byte)(seed >>> 56);

				for (int i = 1; i < 8; ++i) {
					// Shifting left by 8*i pushes out the higher bytes and >>> 56 keeps the next
					// one. For i = 1, the result is bits 48 to 55 of the seed.
					bytes[i] = (byte)(seed << 8 * i >>> 56);
				}

				final DESKeySpec dkk = new DESKeySpec(bytes);
				SecretKey secretKey = ((SecretKeyFactory)values[1]).generateSecret(dkk);
				((Cipher)values[0]).init(2, secretKey, (IvParameterSpec)values[2]);
				// ISO-8859-1 maps each char 0 to 255 to one byte, so the stored string carries the
				// ciphertext bytes one to one.
				final byte[] byteData = decryptedNames[index].getBytes("ISO-8859-1");
				// The plaintext bytes are turned into chars by decodeBytes. The result is cached
				// so later calls with the same index skip the cipher.
				decryptCache[index] = decodeBytes(((Cipher)values[0]).doFinal(byteData));
			}

			return decryptCache[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static {
		try {
			// The table key is derived from key with its own constant, separate from the per-call
			// seeds.
			final long intermediateKey = key ^ 0x00001ec6bf07357bL;
			Cipher cipher;

			// Splits intermediateKey into eight big-endian bytes, as decrypt does for its seed.
			final SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (intermediateKey >>> 56), (byte) (intermediateKey << 8 >>> 56), (byte) (intermediateKey << 16 >>> 56), (byte) (intermediateKey << 24 >>> 56), (byte) (intermediateKey << 32 >>> 56), (byte) (intermediateKey << 40 >>> 56), (byte) (intermediateKey << 48 >>> 56), (byte) (intermediateKey << 56 >>> 56)}));

			// Initialize the cipher.
			(cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, secretKey, new IvParameterSpec(new byte[8]));
			// Sized to match decryptCache; currentIndex advances by one for every section decoded.
			final String[] decryptedNames2 = new String[14];

			// Walk state: offset is the length of the next section, and nextOffset sits on that
			// section's length char, starting at -1 so the first ++ lands on 0.
			int currentIndex = 0;
			String input = "";
			int endOffset = input.length();
			int offset = 16;
			int nextOffset = -1;

			// Two length-prefixed sections; the first is read with indexDiff -1, the second with 0.
			label100:
			while (true) {
				// The first section of an input is read with the fixed length 16 and has no length
				// char in front of it.
				++nextOffset;
				String section = input.substring(nextOffset, nextOffset + offset);
				int indexDiff = -1;

				while (true) {
					// Interned so equal table strings share one instance.
					final String decrypted = decodeBytes(cipher.doFinal(section.getBytes("ISO-8859-1"))).intern();
					switch (indexDiff) {
						case 0:
							decryptedNames2[currentIndex++] = decrypted;
							nextOffset += offset;
							if (nextOffset >= endOffset) {
								// Reaching the end of the second input leaves both loops at once.
								break label100;
							}

							// The char after a section gives the next section's length as its
							// numeric value. The ++ below then skips that char before the
							// substring is taken.
							offset = input.charAt(nextOffset);
							break;
						default:
							// First input: store the section, then either read the next length and
							// restart the outer loop, or switch to the second input.
							decryptedNames2[currentIndex++] = decrypted;
							nextOffset += offset;
							if (nextOffset < endOffset) {
								offset = input.charAt(nextOffset);
								// Restarting the outer loop resets indexDiff to -1, so the section
								// is still treated as part of the first input.
								continue label100;
							}

							// Switches to the second input, resetting the length to 16 and the
							// position to -1 as for the first. Setting indexDiff to 0 below then
							// routes the second input's sections to case 0.
							input = "";
							endOffset = input.length();
							offset = 16;
							nextOffset = -1;
							break;
					}

					++nextOffset;
					section = input.substring(nextOffset, nextOffset + offset);
					indexDiff = 0;
				}
			}

			decryptedNames = decryptedNames2;
			decryptCache = new String[14];
			// Cleared so getCachedNames builds its names lazily, after the table exists.
			cachedNames = null;
		}
		catch (Throwable ignored)
		{
			// Checked exceptions leave the initialiser unwrapped here. The JVM reports any
			// non-Error throwable from static initialisation as ExceptionInInitializerError.
			throw rethrow(ignored);
		}
	}

	/**
	 * When the name has no links, this returns a new empty map that is not stored, so putting into
	 * it registers nothing. Use createLink to add links.
	 */
	public Map<ProgressEntry, Tally> getEntriesForName(final String name)
	{
		Map<ProgressEntry, Tally> links = this.linksByName.get(name);

		if (links == null)
		{
			links = Maps.newHashMap();
		}

		return links;
	}

	/**
	 * Keyed by thread id and used by decrypt. The initial capacity works out to 13: the two
	 * literals share all higher bits and differ only in their low four bits, 0110 and 1011.
	 */
	private static final Map threadCache = new HashMap(1881080582 ^ 1881080587);

	/**
	 * Decodes a UTF-8-style byte sequence. A lead byte below 0xC0 gives one char, 0xC0 to 0xDF
	 * takes two bytes and 0xE0 or above takes three. For example, C3 A9 gives (3 << 6) | 0x29 =
	 * 0xE9.
	 */
	private static String decodeBytes(final byte[] b) {
		int count;
		int i;
		// Every char uses at least one byte, so the byte count bounds the char count. count then
		// tracks how many chars were actually written.
		char[] arr = new char[count = b.length];
		count = 0;

		for(i = 0; i < arr.length; ++i) {
			int j;
			if ((j = b[i] & 255) < 192) {
				arr[count++] = (char)j;
			}
			else if (j < 224) {
				arr[count++] = (char)((char)(j & 31) << 6 | (char)(b[++i] & 63));
			}
			else if (i < arr.length - 2) {
				arr[count++] = (char)((char)(j & 15) << 12 | (char)((char)(b[++i] & 63) << 6 | (char)(b[++i] & 63)));
			}
		}

		return new String(arr, 0, count);
	}

	/**
	 * Unlike createLink, this only looks and never creates a map or a Tally.
	 */
	public boolean hasLink(final String name, final ProgressEntry node)
	{
		final Map<ProgressEntry, Tally> links = this.linksByName.get(name);
		return links != null && links.get(node) != null;
	}

	/**
	 * A live key view; it can include names whose maps removeNode left empty.
	 */
	public Collection<String> getLinkNames()
	{
		return this.linksByName.keySet();
	}

	/**
	 * A new list each call, in HashMap iteration order and unsorted, unlike getLinksFor.
	 */
	public Collection<Tally> getAllLinks()
	{
		final Collection<Map<ProgressEntry, Tally>> maps = this.linksByName.values();
		final ArrayList<Tally> links = Lists.newArrayList();

		for (final Map<ProgressEntry, Tally> entryStringMap : maps)
		{
			links.addAll(entryStringMap.values());
		}

		return links;
	}

	/**
	 * Assigns key to the entry called name, moving it away from any entry that held it before.
	 * Relinking to the same entry removes the key from its children and adds it back, so it is not
	 * listed twice. Returns false if no such entry exists.
	 */
	public boolean linkEntry(final String key, final String name)
	{
		if (!this.entries.containsKey(name))
		{
			return false;
		}

		// This cannot be null, since containsKey passed and createEntry never stores null.
		final ScoreTeam entry = this.findEntry(name);

		if (this.getEntryByKey(key) != null)
		{
			this.removeEntry(key);
		}

		this.entriesByKey.put(key, entry);
		entry.getChildren().add(key);
		return true;
	}

	/**
	 * Returns false when the key is not assigned. Otherwise unlinkEntry runs with the entry that
	 * currently holds the key, so its check passes.
	 */
	public boolean removeEntry(final String key)
	{
		final ScoreTeam entry = this.getEntryByKey(key);

		if (entry != null)
		{
			this.unlinkEntry(key, entry);
			return true;
		}

		return false;
	}

	/**
	 * Throws IllegalStateException unless key currently maps to this exact entry (an identity
	 * check), then removes the key from both sides.
	 */
	public void unlinkEntry(final String key, final ScoreTeam entry)
	{
		final long siteKey = GraphRegistry.key ^ 0x00003be57d95a8b7L;

		if (this.getEntryByKey(key) != entry)
		{
			throw new IllegalStateException(decryptString0(19714, 0x095eefa789259180L ^ siteKey) + entry.getName() + decryptString1(9870, 0x0f62dc74144dfa07L ^ siteKey));
		}

		this.entriesByKey.remove(key);
		entry.getChildren().remove(key);
	}

	public Collection<String> getEntryNames()
	{
		return this.entries.keySet();
	}

	/**
	 * Gathers this node's Tally under every name into a new list, sorted with Tally.VALUE_ORDER.
	 */
	public Collection<Tally> getLinksFor(final ProgressEntry node)
	{
		final ArrayList<Tally> links = Lists.newArrayList();

		for (final Map<ProgressEntry, Tally> entryStringMap : this.linksByName.values())
		{
			final Tally link = entryStringMap.get(node);

			if (link != null)
			{
				links.add(link);
			}
		}

		Collections.sort(links, Tally.VALUE_ORDER);
		return links;
	}

	/**
	 * Returns a copy, so the caller can change the list without touching the registry's category
	 * list. An unknown category gives a new empty list.
	 */
	public Collection<ProgressEntry> getObjectives(final RegisteredScorer category)
	{
		final Collection<ProgressEntry> nodes = this.nodesByCategory.get(category);
		return nodes == null ? Lists.newArrayList() : Lists.newArrayList(nodes);
	}

	/**
	 * Delegates to createLink, so a missing link is created rather than null returned.
	 */
	public Tally getOrCreateLink(final String name, final ProgressEntry node)
	{
		return this.createLink(name, node);
	}

	/**
	 * Also delegates to createLink and creates on a miss, like getOrCreateLink.
	 */
	public Tally getScore(final String name, final ProgressEntry node)
	{
		return this.createLink(name, node);
	}

	/**
	 * Creates the inner map and the Tally on first use. Repeated calls with the same name and node
	 * return the same Tally. onLinkAdded is not called here, and node is not checked against
	 * nodesByName.
	 */
	public Tally createLink(final String name, final ProgressEntry node)
	{
		Map<ProgressEntry, Tally> links = this.linksByName.get(name);

		if (links == null)
		{
			links = Maps.newHashMap();
			this.linksByName.put(name, links);
		}

		Tally link = links.get(node);

		if (link == null)
		{
			link = new Tally(this, node, name);
			links.put(node, link);
		}

		return link;
	}

	/**
	 * A null node removes every link under the name. Otherwise only that node's Tally is removed.
	 * If that empties the name's map, the name itself is dropped and onNameRemoved fires instead
	 * of onLinkRemoved. For example, removing the only node under a name fires just onNameRemoved.
	 */
	public void unlink(final String name, final ProgressEntry node)
	{
		final Map<ProgressEntry, Tally> links;

		if (node == null)
		{
			links = this.linksByName.remove(name);

			if (links != null)
			{
				this.onNameRemoved(name);
			}
		}
		else
		{
			links = this.linksByName.get(name);

			if (links != null)
			{
				final Tally link = links.remove(node);

				// This can also drop a name that removeNode had already emptied, even if this node
				// had no Tally there.
				if (links.size() < 1)
				{
					final Map<ProgressEntry, Tally> linksRemoved = this.linksByName.remove(name);

					if (linksRemoved != null)
					{
						this.onNameRemoved(name);
						return;
					}

					return;
				}

				if (link != null)
				{
					this.onLinkRemoved(name, node);
				}
			}
		}
	}

	/**
	 * Maps a slot index to its name. Slots 0 to 2 have fixed names, and 3 to 18 give a prefix plus
	 * the code of ChatFormat.fromIndex(slot - 3), so slot 7 uses format index 4. This returns null
	 * for NONE, for a null format and for any other index. It appends getCode(), while parseSlot
	 * looks formats up by name.
	 */
	public static String describeSlot(final int slot)
	{
		final long siteKey = key ^ 0x000028a600fb32e3L;

		switch (slot)
		{
			case 0:
				return decryptString11(24515, 0x2cb82e1c4e27191fL ^ siteKey);

			case 1:
				return decryptString14(10630, 0x4b1a8eaab6c66f5eL ^ siteKey);

			case 2:
				return decryptString13(14582, 0x09fa3524537d7e27L ^ siteKey);

			default:
				if (slot >= 3 && slot <= 18)
				{
					final ChatFormat format = ChatFormat.fromIndex(slot - 3);

					if (format != null && format != ChatFormat.NONE)
					{
						return decryptString12(7980, 0x16428056711dd9f9L ^ siteKey) + format.getCode();
					}

					return null;
				}

				return null;
		}
	}

	/**
	 * Built once with describeSlot for all 19 slots. Later calls return the same array instance,
	 * including any null entries.
	 */
	public static String[] getCachedNames()
	{
		if (cachedNames == null)
		{
			cachedNames = new String[19];

			for (int i = 0; i < 19; ++i)
			{
				cachedNames[i] = describeSlot(i);
			}
		}

		return cachedNames;
	}

	private static String[] cachedNames;

	public ScoreTeam getEntryByKey(final String key)
	{
		return this.entriesByKey.get(key);
	}

	public ScoreTeam findEntry(final String name)
	{
		return this.entries.get(name);
	}

	/**
	 * Throws IllegalArgumentException if the name is taken. Otherwise it stores the new entry
	 * before firing onEntryAdded, so the hook can find it.
	 */
	public ScoreTeam createEntry(final String name)
	{
		final long siteKey = key ^ 0x000033993f7907d7L;

		if (this.findEntry(name) != null)
		{
			throw new IllegalArgumentException(decryptString2(30642, 0x76a57aba75248451L ^ siteKey) + name + decryptString3(25327, 0x733c9a1765831104L ^ siteKey));
		}

		final ScoreTeam entry = new ScoreTeam(this, name);
		this.entries.put(name, entry);
		this.onEntryAdded(entry);
		return entry;
	}

	public void onEntryDetached(final ScoreTeam entry)
	{
	}

	public void onNameRemoved(final String name)
	{
	}

	public void onNodeDetached(final ProgressEntry node)
	{
	}

	public void onLinkRemoved(final String name, final ProgressEntry node)
	{
	}

	/**
	 * Throws IllegalArgumentException if the key is taken. Otherwise it appends the node to its
	 * category list, creating that list if needed, registers it by key and fires onNodeAdded.
	 */
	public ProgressEntry createNode(final String key, final RegisteredScorer category)
	{
		final long siteKey = GraphRegistry.key ^ 0x000050e082e7405fL;

		if (this.getNode(key) != null)
		{
			throw new IllegalArgumentException(decryptString9(18517, 0x5f74ba72197d7c30L ^ siteKey) + key + decryptString10(10483, 0x2fafd88315451c94L ^ siteKey));
		}
		else
		{
			final ProgressEntry node = new ProgressEntry(this, key, category);
			List<ProgressEntry> nodeCategoryList = this.nodesByCategory.get(category);

			if (nodeCategoryList == null)
			{
				nodeCategoryList = Lists.newArrayList();
				this.nodesByCategory.put(category, nodeCategoryList);
			}

			nodeCategoryList.add(node);
			this.nodesByName.put(key, node);
			this.onNodeAdded(node);
			return node;
		}
	}

	public void onLinkAdded(final Tally link)
	{
	}

	/**
	 * Only the entry maps are built here; the node, link and slot fields are set at their
	 * declarations.
	 */
	public GraphRegistry()
	{
		this.entries = Maps.newHashMap();
		this.entriesByKey = Maps.newHashMap();
	}

	/**
	 * Runs on the first call through a call site. It decrypts using the int and long it was
	 * passed, then retargets the site to a constant that ignores both arguments. Later calls at
	 * that site return the same string without decrypting.
	 */
	@SuppressWarnings("unused")
	private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String static_string, final Object[] object) {
		// The arguments arrive boxed in the array: slot 0 is the id and slot 1 the seed.
		final int i = (int)object[0];
		final long l = (long)object[1];
		final String object2 = decrypt(i, l);
		callSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, object2), 0, new Class[]{Integer.TYPE, Long.TYPE}));
		return object2;
	}

	/**
	 * Makes a MutableCallSite whose first target is bootstrapString with the lookup, the site and
	 * the name bound in front. The remaining arguments are collected into an Object[].
	 * explicitCastArguments adapts this to type, for example boxing (int, long) and casting the
	 * Object result to String.
	 */
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
		final MutableCallSite cs = new MutableCallSite(type);

		try {
			final MethodHandle which = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
			final MethodHandle target = MethodHandles.insertArguments(which, 0, lookup, cs, name);
			cs.setTarget(MethodHandles.explicitCastArguments(target, type));
			return cs;
		} catch (final Exception e) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), e);
		}
	}

	/**
	 * One cell per index 0 to 16, holding either a resolved value or the LinkageError raised while
	 * resolving it.
	 */
	private static final class CallSiteCache {
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(17);
		final Object value;
		final LinkageError error;

		CallSiteCache(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
			// The first result stored wins. A thread that loses the race returns the winner's
			// cell, so all callers share one result.
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		Object get() {
			// A stored failure is thrown again on every use instead of being retried.
			if (error != null) throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap handle and checks that it returned a CallSite whose target type
		 * equals args[2]. Throwables that are not Errors come out wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle handle, final Object... args) {
			try {
				final Object value = handle.invokeWithArguments(args);
				if (!(value instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) value).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return value;
			} catch (final Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(final MethodHandle handle, final Object... args) {
			try {
				if (handle.type().parameterCount() < 2) throw new BootstrapMethodError();
				if (handle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
			} catch (final Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Turns a reflective exception into the matching LinkageError: its cause if that already
		 * is one, or else IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
		 * IncompatibleClassChangeError as the fallback. The cause is kept.
		 */
		static LinkageError failure(final ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
			LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
			if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
			if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
			error.initCause(failure.getCause() == null ? failure : failure.getCause());
			return error;
		}

		/**
		 * Throws the Throwable unchanged and unchecked, like rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
			throw (T) failure;
		}
	}

	/**
	 * Binds cell 0 to a call site on first use, then calls its target with exactly (int, long)
	 * returning String, as invokeExact requires. A failed binding is stored and thrown on every
	 * later call.
	 */
	private static String decryptString0(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			} catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(0, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Resolves and caches in cell 1 the handle for the static call-site bootstrap method with the
	 * bootstrapCallSiteType signature.
	 */
	private static MethodHandle bootstrapCallSiteHandle() {
		CallSiteCache cache = CallSiteCache.cells.get(1);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(GraphRegistry.class, "", bootstrapCallSiteType()), null);
			} catch (final ReflectiveOperationException failure) {
				cache = CallSiteCache.keep(1, null, CallSiteCache.failure(failure));
			} catch (final LinkageError failure2) {
				cache = CallSiteCache.keep(1, null, failure2);
			}
		}
		return (MethodHandle)cache.get();
	}

	/**
	 * The bootstrap signature: (Lookup, String, MethodType) returning CallSite.
	 */
	private static MethodType bootstrapCallSiteType() {
		return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	/**
	 * The signature that every decryptStringN target must match exactly for invokeExact: (int,
	 * long) returning String.
	 */
	private static MethodType decryptStringType() {
		return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}

	/**
	 * Same pattern as decryptString0 but uses cell 2, because cell 1 holds the call-site bootstrap
	 * handle.
	 */
	private static String decryptString1(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(2, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 3; used as the text before the name in createEntry's duplicate message.
	 */
	private static String decryptString2(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(3, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 4; used as the text after the name in createEntry's duplicate message.
	 */
	private static String decryptString3(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(4, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 5; parseSlot compares with its result for slot 0.
	 */
	private static String decryptString4(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(5, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 6; parseSlot compares with its result for slot 1.
	 */
	private static String decryptString5(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(6, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 7; parseSlot compares with its result for slot 2.
	 */
	private static String decryptString6(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(7, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 8; gives the prefix that parseSlot tests with startsWith.
	 */
	private static String decryptString7(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(8, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 9; its length sets how many characters parseSlot strips before the format
	 * name.
	 */
	private static String decryptString8(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(9, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Resolves and caches in cell 10 the handle for the static string bootstrap method with the
	 * bootstrapStringType signature.
	 */
	private static MethodHandle bootstrapStringHandle() {
		CallSiteCache cache = CallSiteCache.cells.get(10);
		if (cache == null) {
			try {
				cache = CallSiteCache.keep(10, MethodHandles.lookup().findStatic(GraphRegistry.class, "", bootstrapStringType()), null);
			} catch (final ReflectiveOperationException failure) {
				cache = CallSiteCache.keep(10, null, CallSiteCache.failure(failure));
			} catch (final LinkageError failure2) {
				cache = CallSiteCache.keep(10, null, failure2);
			}
		}
		return (MethodHandle)cache.get();
	}

	/**
	 * (Lookup, MutableCallSite, String, Object[]) returning Object; bootstrapCallSite binds the
	 * first three, leaving the array for the call arguments.
	 */
	private static MethodType bootstrapStringType() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}

	/**
	 * Same pattern, cell 11, because cell 10 holds the string bootstrap handle; used in
	 * createNode's duplicate message.
	 */
	private static String decryptString9(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(11, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 12; the text after the key in createNode's duplicate message.
	 */
	private static String decryptString10(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(12, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 13; describeSlot returns its result for slot 0.
	 */
	private static String decryptString11(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(13, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 14; the prefix that describeSlot puts before a format code.
	 */
	private static String decryptString12(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(14, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 15; describeSlot returns its result for slot 2.
	 */
	private static String decryptString13(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(15, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, cell 16, the last of the 17 cells; describeSlot returns its result for slot 1.
	 */
	private static String decryptString14(final int n, final long n2) {
		CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
		if (callSiteCache == null) {
			try {
				callSiteCache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (final LinkageError linkageError) {
				callSiteCache = CallSiteCache.keep(16, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, n2);
		}
		catch (final Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}
}
