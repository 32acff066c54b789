/*
 * Shows a scrolling list of registry entities. Each slot has three text lines: a title, then two
 * formatted counts read from the owner screen's resources. The constructor fills the entry list
 * once, keeping only entities with a positive value under either key, and each drawSlotContent
 * call reads the values again. Display strings are DES-encrypted and indexed. Each textSite method
 * links its own MutableCallSite once and caches it in a LinkageCell slot. On first use the site
 * decrypts its string through bootstrapString and decryptString, then relinks to a constant.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

import app.strings.EntityRegistry.EntityInfo;

class ItemList extends ScrollList
{
	/**
	 * Maps a thread id to an Object[] of {Cipher, SecretKeyFactory, IvParameterSpec}, so each
	 * thread reuses its own cipher objects in decryptString.
	 */
	private static final Map cipherCache;
	/**
	 * Filled only by the constructor; a slot index passed to drawSlotContent indexes this list
	 * directly.
	 */
	private final List entries = Lists.newArrayList();
	/**
	 * Computed once during class initialisation; every method-local ks is this value XORed with
	 * constants.
	 */
	private static final long keySeed = Bootstrap3.open(0x4DAB811D8B8D3B75L ^ 0x3454556F9B13BDEFL, 0x95929B273DB40C98L ^ 0xA0342ECEE459BBDEL, MethodHandles.lookup().lookupClass()).derive(0xD7C176BA653DC46AL ^ 0xD7C1F9888692CB79L);
	/**
	 * Ciphertext per string index, one char per byte, read as ISO-8859-1 in decryptString.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Same length as encryptedStrings; an entry stays null until decryptString first decrypts that
	 * index, then holds the plaintext.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Supplies the renderers, the resources read for counts, the background and the text drawing.
	 */
	final SettingsScreen owner;
	public static boolean assertionsDisabled;

	// Builds the encrypted string table; single entries are decrypted on demand by decryptString.
	static
	{
		try
		{
			cipherCache = new HashMap<>(13);
			// The key long is split big-endian into eight DES key bytes, top byte first; e.g.
			// 0x0102030405060708 gives bytes 01 through 08.
			long ks = keySeed ^ 0xDB830AFA0733551EL ^ 0xDB837D0EFAB286DDL;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(ks >>> 56);
			for (int i = 1; i < 8; i += 1)
			{
				keyBytes[i] = (byte)((ks << i * 8) >>> 56);
				if (assertionsDisabled) throw null;
			}
			// Mode 2 is Cipher.DECRYPT_MODE, so doFinal below turns ciphertext back into plaintext
			// bytes.
			cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] decoded = new String[6];
			int count = 0;
			String data = "";
			int length = "".length();
			// Records in data are a length char followed by that many chars; pos sits on the
			// length char, and the record starts at pos + 1.
			int chunk = 40;
			int pos = -1;
			decode:
			while (true)
			{
				pos += 1;
				String part = data.substring(pos, pos + chunk);
				int stage = -1;
				if (assertionsDisabled) throw null;
				do
				{
					// ISO-8859-1 maps each char 0–255 to one byte, so the record's chars come back
					// as the exact ciphertext bytes.
					String value = decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
					// Stage -1 reads the first segment; when it ends, data, length, chunk and pos
					// are reset and stage 0 reads the second, after which the tables are published
					// and the loop exits.
					switch (stage)
					{
						case 0:
							decoded[count++] = value;
							if ((pos += chunk) < length)
							{
								chunk = data.charAt(pos);
								if (assertionsDisabled) throw null;
								break;
							}
							encryptedStrings = decoded;
							decryptedStrings = new String[6];
							if (assertionsDisabled) throw null;
							break decode;
						default:
							decoded[count++] = value;
							if ((pos += chunk) < length)
							{
								chunk = data.charAt(pos);
								if (assertionsDisabled) throw null;
								continue decode;
							}
							data = "";
							length = "".length();
							chunk = 48;
							pos = -1;
							break;
					}
					pos += 1;
					part = data.substring(pos, pos + chunk);
					stage = 0;
				}
				while (!assertionsDisabled);
				throw null;
			}
		}
		catch (Throwable ex)
		{
			// Rethrows the original throwable unwrapped, so class initialisation fails with the
			// real cause.
			throw rethrow(ex);
		}
	}

	@Override
	protected void drawHeader()
	{
		this.owner.drawScreenBackground();
	}

	private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args)
	{
		int idx = (Integer)args[0];
		long ks = (Long)args[1];
		String value = decryptString(idx, ks);
		MethodHandle handle = MethodHandles.constant(String.class, value);
		handle = MethodHandles.dropArguments(handle, 0, new Class[] {
				Integer.TYPE,
				Long.TYPE
		});
		site.setTarget(handle);
		return value;
	}

	private static PayloadException passThrough(final PayloadException err)
	{
		return err;
	}

	@Override
	protected int getContentHeight()
	{
		// Each slot is four font lines tall; e.g. 5 entries with font height 9 give 5 * 9 * 4 =
		// 180.
		return this.getSlotCount() * SettingsScreen.rendererOfM(this.owner).fontHeight * 4;
	}

	@Override
	protected int getSlotCount()
	{
		return this.entries.size();
	}

	@Override
	protected boolean isSlotSelected(final int slot)
	{
		// No slot is ever drawn as selected.
		return false;
	}

	// Turns decrypted bytes into characters of one, two or three bytes each.
	private static String decodeString(byte[] bytes)
	{
		int sp = 0;
		char[] out = new char[bytes.length];
		int i = 0;
		final int j = bytes.length;
		while (i < j)
		{
			int c;
			// A lead byte below 0xC0 is copied as one char, including 0x80–0xBF.
			if ((c = (255 & bytes[i])) < 192) out[sp++] = (char)c;
			else if (c < 224)
			{
				// Two-byte form: the low 5 bits of the lead and the low 6 of the next byte; e.g.
				// C3 A9 gives (3 << 6) | 0x29 = 233.
				char c0 = (char)((char)(c & 31) << 6);
				char c1 = c0;
				i += 1;
				c0 = c1;
				c1 = (char)(c0 | (char)(bytes[i] & 63));
				out[sp++] = c1;
			}
			else if (i < j - 2)
			{
				char c0 = (char)((char)(c & 15) << 12);
				char c1 = c0;
				i += 1;
				c0 = c1;
				c1 = (char)(c0 | (char)(bytes[i] & 63) << 6);
				final char c2 = c1;
				i += 1;
				c0 = c2;
				c1 = (char)(c0 | (char)(bytes[i] & 63));
				out[sp++] = c1;
			}
			i += 1;
			if (assertionsDisabled) throw null;
		}
		// The output was sized to bytes.length as an upper bound; only the sp chars actually
		// written are kept.
		return new String(out, 0, sp);
	}

	/**
	 * Builds a MutableCallSite of the requested type. Its first target is the handle from
	 * stringBootstrapHandle with caller, site and name pre-bound and the remaining arguments
	 * collected into an Object[]. explicitCastArguments adapts it to the site's exact type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
	{
		final MutableCallSite site = new MutableCallSite(type);
		try
		{
			MethodHandle boot = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[3];
			args[0] = caller;
			args[1] = site;
			args[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, args), type));
		}
		catch (Exception ex)
		{
			// Wraps any failure with the name and type of the site being linked.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), ex);
		}
		if (assertionsDisabled) throw null;
		return site;
	}

	private static String decryptString(int idx, long ks)
	{
		try
		{
			// The caller's index is unmasked with the low 15 bits of ks and a constant, so the
			// same index with another seed selects another slot.
			idx ^= (int)(ks & 0x7FFFL) ^ (-845740709 ^ -845712361);
			if (decryptedStrings[idx] == null)
			{
				Object[] services;
				lookup:
				{
					try
					{
						// The cache key is the thread id, so threads never share one Cipher
						// instance.
						Long thread = Thread.currentThread().getId();
						services = (Object[])cipherCache.get(thread);
						if (services != null) break lookup;
						Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
						SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
						IvParameterSpec spec = new IvParameterSpec(new byte[8]);
						services = new Object[] {
								cipher,
								factory,
								spec
						};
						cipherCache.put(thread, services);
					}
					catch (Exception ex)
					{
						throw new RuntimeException("", ex);
					}
					if (assertionsDisabled) throw null;
				}
				// Same big-endian key expansion as the static initialiser.
				byte[] keyBytes = new byte[8];
				byte b = (byte)(ks >>> 56);
				keyBytes[0] = b;
				for (int i = 1; i < 8; i += 1)
				{
					b = (byte)((ks << i * 8) >>> 56);
					keyBytes[i] = b;
					if (assertionsDisabled) throw null;
				}
				DESKeySpec spec1 = new DESKeySpec(keyBytes);
				// The cipher is re-initialised on every miss because the key depends on the ks
				// passed in.
				SecretKey key = ((SecretKeyFactory)services[1]).generateSecret(spec1);
				((Cipher)services[0]).init(2, key, (IvParameterSpec)services[2]);
				byte[] bytes = encryptedStrings[idx].getBytes("ISO-8859-1");
				// Only this cache write marks an index done; later calls skip decryption and
				// return the stored value.
				decryptedStrings[idx] = decodeString(((Cipher)services[0]).doFinal(bytes));
			}
			return decryptedStrings[idx];
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	@Override
	protected void drawSlot(final int entryID, final boolean doubleClick, final int mouseX, final int mouseY)
	{
	}

	/**
	 * Draws the title at y + 1 and the two count lines at one and two font heights below, within
	 * the four-line slot height.
	 */
	@Override
	protected void drawSlotContent(final int index, final int x, final int y, final int height, final int mouseX, final int mouseY)
	{
		// The per-method ks is mixed into each textSite seed, so decryptString unmasks the index
		// with the right low bits.
		final long ks = keySeed ^ 0x3ED9500E83786361L ^ 0x3ED932CD6A5094ACL;
		final EntityInfo info = (EntityInfo)this.entries.get(index);
		// The title wraps the registry name between two decrypted strings.
		String title = Strings2.format(textSite0(1172286181 ^ 1172281778, 0xC522AB7C05149ED6L ^ 0x96E30FA7BBA7D79FL ^ ks) + EntityRegistry.nameById(info.blockX) + textSite1(2060220681 ^ 2060207011, 0xAFC6ED742B695FB9L ^ 0xAA3C8DA0B2CE9F0BL ^ ks), new Object[0]);
		// Values are read fresh on every draw, so counts can change after the list was built.
		final int amtp = SettingsScreen.resourcesOf(this.owner).readValue(info.primaryKey);
		final int amts = SettingsScreen.resourcesOf(this.owner).readValue(info.secondaryKey);
		String col = textSite2(-1734165379 ^ -1734161061, 0xEDF7176DCECB86F8L ^ 0xEABC3EF123FD8DC7L ^ ks);
		Object[] acol = new Object[2];
		acol[0] = amtp;
		acol[1] = title;
		String stats = Strings2.format(col, acol);
		col = textSite3(1707731980 ^ 1707715161, 0xF55411AA77A99906L ^ 0xBF4BD3A9C323A54CL ^ ks);
		acol = new Object[2];
		acol[0] = title;
		acol[1] = amts;
		String stats2 = Strings2.format(col, acol);
		int check = amtp;
		// A zero count swaps the line for alternate text formatted with the title alone.
		if (check == 0)
		{
			if (assertionsDisabled) throw null;
			col = textSite4(-242349867 ^ -242323425, 0x4979DDB517685DB1L ^ 0x9864759C6DC5F60L ^ ks);
			acol = new Object[1];
			acol[0] = title;
			stats = Strings2.format(col, acol);
		}
		check = amts;
		if (check == 0)
		{
			col = textSite5(1212247710 ^ 1212241376, 0x5CA8E72DF387F503L ^ 0x305D785E1DC1B467L ^ ks);
			acol = new Object[1];
			acol[0] = title;
			stats2 = Strings2.format(col, acol);
		}
		// The title is drawn 8 pixels left of the count lines.
		this.owner.drawText(SettingsScreen.rendererOfN(this.owner), title, x + 2 - 10, y + 1, 932652756 ^ 929618219);
		int statsColor = amtp;
		// The line colour depends only on whether the count is zero.
		if (amtp != 0) statsColor = -1352978699 ^ -1345601947;
		else
		{
			if (assertionsDisabled) throw null;
			statsColor = -166563861 ^ -160297077;
		}
		this.owner.drawText(SettingsScreen.rendererOfO(this.owner), stats, x + 2, y + 1 + SettingsScreen.rendererOfP(this.owner).fontHeight, statsColor);
		int stats2Color = amts;
		if (amts != 0) stats2Color = -395439861 ^ -385973861;
		else
		{
			if (assertionsDisabled) throw null;
			stats2Color = 398002518 ^ 400124214;
		}
		this.owner.drawText(SettingsScreen.rendererOfQ(this.owner), stats2, x + 2, y + 1 + SettingsScreen.rendererOfR(this.owner).fontHeight * 2, stats2Color);
	}

	public ItemList(final SettingsScreen screen, final GameClient minecraft)
	{
		// The list spans the screen width with its bottom 64 pixels above the screen bottom; slots
		// are four font lines tall to match getContentHeight.
		super(minecraft, screen.width, screen.height, 17 ^ 49, screen.height - 64, SettingsScreen.rendererOfL(screen).fontHeight * 4);
		long ks = keySeed ^ 0x7AF2342788BF9115L ^ 0x7AF24A06CB96CD5AL;
		this.owner = screen;
		// x ^ x is 0, so highlighting is switched off.
		this.setHighlightEnabled((21211968 ^ 21211968) != 0);
		final Iterator it = EntityRegistry.registryInfo.values().iterator();
		boolean success = false;
		while (it.hasNext())
		{
			EntityInfo info = (EntityInfo)it.next();
			try
			{
				// An entity is kept when either key reads above zero; entries with both at zero or
				// below are skipped, and order follows the registry map's iteration.
				if (SettingsScreen.resourcesOf(screen).readValue(info.primaryKey) > 0) success = true;
				else if (SettingsScreen.resourcesOf(screen).readValue(info.secondaryKey) > 0) success = true;
				else success = false;
				if (success)
				{
					this.entries.add(info);
				}
			}
			catch (PayloadException err)
			{
				throw passThrough(err);
			}
			if (assertionsDisabled) throw null;
		}
	}

	/**
	 * T is inferred as an unchecked type at each call, so checked throwables escape without a
	 * throws clause; the return type lets callers write throw rethrow(ex).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
	{
		throw (T)x;
	}

	/**
	 * Slot 0 caches either the found handle or the linkage error, so a failed lookup rethrows the
	 * same error on every later call.
	 */
	private static MethodHandle stringBootstrapHandle()
	{
		LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(0);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(0, MethodHandles.lookup().findStatic(ItemList.class, "", stringBootstrapType()), null);
				}
				catch (final ReflectiveOperationException ex)
				{
					target = ItemList.LinkageCell.keep(0, null, ItemList.LinkageCell.failure(ex));
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(0, null, err);
				}
		return (MethodHandle)target.get();
	}

	/**
	 * Matches bootstrapString's parameters: lookup, call site, name and the collected argument
	 * array.
	 */
	private static MethodType stringBootstrapType()
	{
		return MethodType.methodType(Object.class, new Class[] {
				MethodHandles.Lookup.class,
				MutableCallSite.class,
				String.class,
				Object[].class
		});
	}

	/**
	 * Links the call site in slot 1 once, then invokes its current target with the exact (int,
	 * long) String type. The first call decrypts, and later calls hit the constant target set by
	 * bootstrapString.
	 */
	private static String textSite0(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(1);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(1, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(1, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Slot 2 holds a handle of shape (Lookup, String, MethodType) to CallSite, the same shape as
	 * bootstrap.
	 */
	private static MethodHandle siteBootstrapHandle()
	{
		LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(2);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(2, MethodHandles.lookup().findStatic(ItemList.class, "", siteBootstrapType()), null);
				}
				catch (final ReflectiveOperationException ex)
				{
					target = ItemList.LinkageCell.keep(2, null, ItemList.LinkageCell.failure(ex));
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(2, null, err);
				}
		return (MethodHandle)target.get();
	}

	private static MethodType siteBootstrapType()
	{
		return MethodType.methodType(CallSite.class, new Class[] {
				MethodHandles.Lookup.class,
				String.class,
				MethodType.class
		});
	}

	/**
	 * invokeExact in every textSite requires exactly this type, so the call sites are linked with
	 * it.
	 */
	private static MethodType stringSiteType()
	{
		return MethodType.methodType(String.class, new Class[] {
				Integer.TYPE,
				Long.TYPE
		});
	}

	/**
	 * Same as textSite0, using slot 3.
	 */
	private static String textSite1(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(3);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(3, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(3, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Same as textSite0, using slot 4.
	 */
	private static String textSite2(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(4);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(4, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(4, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Same as textSite0, using slot 5.
	 */
	private static String textSite3(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(5);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(5, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(5, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Same as textSite0, using slot 6.
	 */
	private static String textSite4(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(6);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(6, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(6, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Same as textSite0, using slot 7.
	 */
	private static String textSite5(final int token, final long seed)
	{
		ItemList.LinkageCell target = (ItemList.LinkageCell)ItemList.LinkageCell.cells.get(7);
		if (target == null) try
				{
					target = ItemList.LinkageCell.keep(7, ItemList.LinkageCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
				}
				catch (final LinkageError err)
				{
					target = ItemList.LinkageCell.keep(7, null, err);
				}
		try
		{
			return (String)((CallSite)target.get()).getTarget().invokeExact(token, seed);
		}
		catch (final Throwable ex)
		{
			throw ItemList.LinkageCell.pass(ex);
		}
	}

	/**
	 * Holds either a linked value or the error from linking it. Of the eight slots, 0 and 2 hold
	 * the two bootstrap handles and 1 and 3–7 the six text call sites.
	 */
	private static final class LinkageCell
	{
		static final AtomicReferenceArray cells = new AtomicReferenceArray(8);
		final Object value;
		final LinkageError error;

		LinkageCell(final Object value, final LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(final int idx, final Object value, final LinkageError error)
		{
			final LinkageCell cell = new LinkageCell(value, error);
			// compareAndSet lets the first writer win; a racing thread gets back the winner's
			// cell, so each slot ends with one shared value.
			cells.compareAndSet(idx, null, cell);
			return (ItemList.LinkageCell)cells.get(idx);
		}

		Object get()
		{
			// A stored error is thrown again on every get.
			if (this.error != null) throw this.error;
			else return this.value;
		}

		/**
		 * Runs a bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
		 * equals the requested type in args[2]. Errors pass through, and other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(final MethodHandle handle, final Object... args)
		{
			try
			{
				final Object res = handle.invokeWithArguments(args);
				if (res instanceof CallSite)
				{
					if (((CallSite)res).getTarget().type().equals(args[2])) return res;
					throw new WrongMethodTypeException();
				}
				throw new ClassCastException();
			}
			catch (final Error e)
			{
				throw e;
			}
			catch (final Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Accepts only bootstrap handles with at least two parameters and a Lookup first; the
		 * result is cast to the class in args[2] through an identity handle.
		 */
		static Object constant(final MethodHandle boot, final Object... args)
		{
			try
			{
				if (boot.type().parameterCount() >= 2)
				{
					if (boot.type().parameterType(0) == MethodHandles.Lookup.class)
					{
						final MethodHandle typeProducer = MethodHandles.identity((Class)args[2]);
						return typeProducer.invoke(boot.invokeWithArguments(args));
					}
				}
				throw new BootstrapMethodError();
			}
			catch (final Error e)
			{
				throw e;
			}
			catch (final Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError subclass, defaulting to
		 * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is,
		 * and otherwise the cause chain is kept.
		 */
		static LinkageError failure(final ReflectiveOperationException cause)
		{
			if (cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
			LinkageError le = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) le = new IllegalAccessError(cause.getMessage());
			if (cause instanceof NoSuchMethodException) le = new NoSuchMethodError(cause.getMessage());
			if (cause instanceof NoSuchFieldException) le = new NoSuchFieldError(cause.getMessage());
			le.initCause(cause.getCause() == null ? cause : cause.getCause());
			return le;
		}

		/**
		 * Same unchecked rethrow as ItemList.rethrow, used by the textSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T
		{
			throw (T)t;
		}
	}
}
