/*
 * Builds a settings screen with one toggle button per Category5 value in a two-column grid, plus a
 * trailing button that saves the settings and shows the parent screen again. populate lays the
 * buttons out, actionPerformed either toggles a category and relabels its button or saves and
 * leaves, and update draws the title above them. Every visible text comes from an encrypted string
 * table: the static initializer decrypts the table with DES under a key derived from the
 * class-wide key, and each siteN method links a call site that decrypts one entry on first use and
 * then returns it as a constant. CallSiteLinkage keeps each linked handle, or its linkage error,
 * in a shared atomic array so each slot is linked once.
 */
package app.strings;

import java.io.IOException;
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

public class Menu extends ComponentBase
{
	/**
	 * Screen shown again when the save button is pressed.
	 */
	private final ComponentBase parent;
	/**
	 * Set by populate from a decrypted string and drawn centered by update; null until populate
	 * runs.
	 */
	private String title;
	public static boolean assertionsDisabled;

	public Menu(ComponentBase parent)
	{
		this.parent = parent;
	}

	/**
	 * Places entries from the counter i: the column is i % 2 and the row is i >> 1, so entries
	 * fill left then right before moving down. Example with five categories: entries 0 to 4 sit in
	 * rows 0, 0, 1, 1, 2; i ends at 5, is bumped to 6 because it is odd, and the trailing button
	 * takes row 3.
	 */
	@Override
	public void populate()
	{
		try
		{
			// Each method XORs the class key with its own constants, and the result feeds the
			// siteN calls; both the table slot and the DES key in decryptString depend on it, so
			// the constants and the key must change together.
			long key = Menu.key ^ (0x660c62e342631560L ^ 0x660c5036ab4b08baL);
			int i = 0;
			// The title is formatted with an empty argument array.
			title = Strings2.format(site3((int)((long)-338843489 ^ -338843473), 0xf89e50ebb1e0784eL ^ 0xfdac9363f28926cdL ^ key), new Object[(int)((long)-1913177540 ^ -1913177540)]);
			int w = Flags.current();
			Category5[] categories = Category5.values();
			int count = categories.length;
			int index = (int)((long)-1367284324 ^ -1367284324);

			while (index < count)
			{
				Category5 category = categories[index];
				// Each toggle button takes the category's id, and its label comes from
				// describeEntry through the TypedLine constructor.
				buttonList.add(new TypedLine(this, category.getId(), width / (int)((long)1801024521 ^ 1801024523) - (int)((long)-2033744919 ^ -2033745038) + i % (int)((long)-697502007 ^ -697502005) * (int)((long)1999414448 ^ 1999414288), height / (int)((long)-557426305 ^ -557426311) + (int)((long)1530191339 ^ 1530191347) * (i >> (int)((long)-722512418 ^ -722512417)), (int)((long)-8464519 ^ -8464401), (int)((long)-1280579223 ^ -1280579203), category));
				++i;
				++index;

				if (w != 0)
				{
					return;
				}
			}

			int i2 = i % (int)((long)-1873499984 ^ -1873499982);

			if (w != 0)
			{
				return;
			}

			// an odd number of entries leaves the last row half filled, so move on a row
			if (i2 == (int)((long)127307249 ^ 127307248))
			{
				if (assertionsDisabled)
				{
					throw null;
				}

				++i;

				if (assertionsDisabled)
				{
					throw null;
				}
			}

			// This button's id equals the id actionPerformed checks, so pressing it saves and
			// returns; its row comes from the already-evened i, so it sits below the last category
			// row.
			buttonList.add(new Element((int)((long)272142785 ^ 272142601), width / (int)((long)780291673 ^ 780291675) - (int)((long)239942983 ^ 239942947), height / (int)((long)-1692398919 ^ -1692398913) + (int)((long)-954708879 ^ -954708887) * (i >> (int)((long)1104030533 ^ 1104030532)), Strings2.format(site4((int)((long)-1546920734 ^ -1546924230), 0x52f7a2891330c5cdL ^ 0x4787ddd36eb308a2L ^ key), new Object[(int)((long)-1154381240 ^ -1154381240)])));
		}
		catch (Throwable t)
		{
			// rethrow passes the throwable on unchanged, so checked exceptions escape without
			// wrapping.
			throw rethrow(t);
		}
	}

	/**
	 * Hidden elements are ignored. The save button persists the settings before the parent screen
	 * is displayed; any other TypedLine toggles its category.
	 */
	@Override
	protected void actionPerformed(Element element) throws IOException
	{
		try
		{
			long key = Menu.key ^ (0xf3556b2f62419a0L ^ 0xf3515c97eef3b72L);

			if (element.visible)
			{
				if (element.layer == (int)((long)71739656 ^ 71739840))
				{
					if (assertionsDisabled)
					{
						throw null;
					}

					stateBuilder.settings.save();
					stateBuilder.display(parent);

					if (assertionsDisabled)
					{
						throw null;
					}
				}
				else if (element instanceof TypedLine)
				{
					Category5 category = TypedLine.kindOf((TypedLine)element);
					// After toggle, the label is rebuilt from the enabled set, so the button
					// reflects whatever state toggle left.
					stateBuilder.settings.toggle(category);
					element.text = describeEntry(category);
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Builds a label from the category's formatted descriptor, a separator string from site2, and
	 * one of two decrypted strings chosen by whether the category is in the enabled set (site0 if
	 * it is, site1 if not).
	 */
	private String describeEntry(Category5 category)
	{
		long key = Menu.key ^ (0xe8fba9c1f373f347L ^ 0xe8fba5193e05a3abL);
		String s;

		if (stateBuilder.settings.getEnabled().contains(category))
		{
			s = Strings2.format(site0((int)((long)1552153332 ^ 1552129945), 0xae8d17fe51b7b9dL ^ 0x29235047b5308d76L ^ key), new Object[(int)((long)-2108729476 ^ -2108729476)]);

			if (assertionsDisabled)
			{
				throw null;
			}
		}
		else
		{
			s = Strings2.format(site1((int)((long)490556966 ^ 490556592), 0xc1e2877a9610e665L ^ 0xb66e4dcfff207777L ^ key), new Object[(int)((long)697228222 ^ 697228222)]);
		}

		return category.getDescriptor().getFormattedText() + site2((int)((long)953868639 ^ 953873600), 0x7bf69802b6e38862L ^ 0x7ee0348bb2178e7aL ^ key) + s;
	}

	/**
	 * Gives TypedLine access to the private describeEntry so a button can label itself while it is
	 * constructed.
	 */
	static String describeFor(Menu menu, Category5 category)
	{
		return menu.describeEntry(category);
	}

	/**
	 * The background is drawn first so the title and the superclass drawing paint over it; the
	 * title is centered at width / 2, 20 pixels from the top.
	 */
	@Override
	public void update(int mX, int mY, float pT)
	{
		drawBackground();
		drawCenteredString(fontRenderer, title, (float)(width / (int)((long)-2136962755 ^ -2136962753)), 20.0F, (int)((long)439407929 ^ 449784518));
		super.update(mX, mY, pT);
	}

	/**
	 * Class-wide key from Bootstrap3, seeded with this class. Static initializers run in textual
	 * order, so it is set before the static block below decrypts the table.
	 */
	private static final long key = Bootstrap3.create(0x1f22ba3b87820087L ^ 0x6fcfa5f67d64e3c3L, 0xbe6937eff7fd408fL ^ 0x71e290bb58f4090aL, MethodHandles.lookup().lookupClass()).scale(0xddf6cac85e41c0daL ^ 0xddf66edb170ee4d2L);

	// Decrypts the encoded string table
	static
	{
		try
		{
			// The key bytes below are filled from k, top byte first, each later byte from the next
			// eight bits down, as decryptString also does.
			long k = key ^ (0xd52c0e0360edbb28L ^ 0xd52c50543df10cacL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int)((long)-1507370467 ^ -1507370475)];
			keyBytes[(int)((long)686129058 ^ 686129058)] = (byte)(int)(k >>> (int)((long)64899443 ^ 64899403));
			int b = (int)((long)800762427 ^ 800762426);

			while (b < (int)((long)-20657128 ^ -20657136))
			{
				keyBytes[b] = (byte)(int)(k << b * (int)((long)-1493569989 ^ -1493569997) >>> (int)((long)-1093980569 ^ -1093980577));
				++b;

				if (assertionsDisabled)
				{
					throw null;
				}
			}

			// The mode equals Cipher.DECRYPT_MODE; decryptString uses the same algorithm, mode and
			// IV length.
			cipher.init((int)((long)1595729751 ^ 1595729749), keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)2079624705 ^ 2079624713)]));
			String[] decoded = new String[(int)((long)684760916 ^ 684760913)];
			int count = (int)((long)-660300256 ^ -660300256);
			String data = "";
			int length = "".length();
			int chunkLength = (int)((long)-706372204 ^ -706372180);
			// Entries are read as chunks: after each chunk the next char gives the following
			// chunk's length, and the ++pos at the start of each pass steps over that length char.
			int pos = (int)((long)-952457059 ^ 952457058);

			outer:
			while (true)
			{
				++pos;
				String chunk = data.substring(pos, pos + chunkLength);
				// The first pass takes the default branch; when its segment runs out it resets
				// data, length, chunkLength and pos for a second segment, which stage 0 reads
				// through before leaving the loop.
				int stage = (int)((long)569764935 ^ -569764936);

				if (assertionsDisabled)
				{
					throw null;
				}

				do
				{
					String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

					switch (stage)
					{
					case 0:
						decoded[count++] = value;

						if ((pos += chunkLength) < length)
						{
							chunkLength = data.charAt(pos);

							if (assertionsDisabled)
							{
								throw null;
							}

							break;
						}

						// The once-decrypted entries become encodedStrings, which decryptString
						// decrypts a second time per slot with a key from each call;
						// decodedStrings starts empty and is filled lazily.
						encodedStrings = decoded;
						decodedStrings = new String[(int)((long)-857648824 ^ -857648819)];

						if (assertionsDisabled)
						{
							throw null;
						}

						break outer;
					default:
						decoded[count++] = value;

						if ((pos += chunkLength) < length)
						{
							chunkLength = data.charAt(pos);

							if (assertionsDisabled)
							{
								throw null;
							}

							continue outer;
						}

						data = "";
						length = "".length();
						chunkLength = (int)((long)576067494 ^ 576067462);
						pos = (int)((long)680697038 ^ -680697039);
						break;
					}

					++pos;
					chunk = data.substring(pos, pos + chunkLength);
					stage = (int)((long)948698735 ^ 948698735);
				}
				while (!assertionsDisabled);

				throw null;
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Links a string call site to bootstrapString
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite callSite = new MutableCallSite(type);

		try
		{
			// handle0 targets a static method shaped like bootstrapString. asCollector packs the
			// site's own arguments into the trailing Object[], and lookup, callSite and name are
			// bound in front, leaving exactly the site's parameters.
			MethodHandle handle = handle0().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[(int)((long)179825203 ^ 179825200)];
			leading[(int)((long)-95721559 ^ -95721559)] = lookup;
			leading[(int)((long)435409010 ^ 435409011)] = callSite;
			leading[(int)((long)1802498073 ^ 1802498075)] = name;
			// explicitCastArguments adapts the Object result to the site's declared return type,
			// such as String for (int, long)String.
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-301695721 ^ -301695721), leading), type));
		}
		catch (Exception e)
		{
			// The message carries the site name and type to identify which link failed.
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
		}

		if (assertionsDisabled)
		{
			throw null;
		}

		return callSite;
	}

	/**
	 * Runs on the first call through a site. It decrypts using the int and long the caller passed,
	 * then rebinds the site to a constant that ignores both arguments, so later calls return the
	 * same string without decrypting again.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args)
	{
		String decrypted = decryptString(((Integer)args[(int)((long)1027679959 ^ 1027679959)]).intValue(), ((Long)args[(int)((long)-274505774 ^ -274505773)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, decrypted);
		Class[] dropped = new Class[(int)((long)-868153264 ^ -868153262)];
		dropped[0] = Integer.TYPE;
		dropped[1] = Long.TYPE;
		callSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return decrypted;
	}

	/**
	 * Assigned once by the static block; indexed by the slot decryptString computes.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot memo of finished strings; a slot stays null until its first decryptString call.
	 */
	private static final String[] decodedStrings;
	/**
	 * Per-thread triples of Cipher, SecretKeyFactory and IV, keyed by thread id; entries are only
	 * added, never removed.
	 */
	private static final Map cipherCache = new HashMap((int)((long)-1595594472 ^ -1595594475));

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * Maps r and the low bits of k to a slot and returns the memoized string if present. Otherwise
	 * it builds a DES key from k, decrypts encodedStrings[slot] with this thread's cached cipher
	 * objects, and stores the result.
	 */
	private static String decryptString(int r, long k)
	{
		try
		{
			int slot = r ^ (int)(k & (0x3494dbcb37c3f209L ^ 0x3494dbcb37c38df6L)) ^ (int)((long)-1433439888 ^ -1433444044);

			if (decodedStrings[slot] == null)
			{
				Object[] cached;

				lookup:
				{
					try
					{
						Long threadId = Thread.currentThread().getId();
						cached = (Object[])cipherCache.get(threadId);

						if (cached != null)
						{
							break lookup;
						}

						// A Cipher keeps state between init and doFinal, so each thread gets its
						// own instance.
						cached = new Object[(int)((long)-264903720 ^ -264903717)];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[(int)((long)610312274 ^ 610312282)]);
						cipherCache.put(threadId, cached);
					}
					catch (Exception e)
					{
						throw new RuntimeException("", e);
					}

					if (assertionsDisabled)
					{
						throw null;
					}
				}

				byte[] keyBytes = new byte[(int)((long)172623737 ^ 172623729)];
				keyBytes[0] = (byte)(int)(k >>> (int)((long)-2127335690 ^ -2127335730));
				int b = (int)((long)1793370155 ^ 1793370154);

				while (b < (int)((long)-271239736 ^ -271239744))
				{
					keyBytes[b] = (byte)((int)(k << b * (int)((long)-826135970 ^ -826135978) >>> (int)((long)967180470 ^ 967180430)));
					++b;

					if (assertionsDisabled)
					{
						throw null;
					}
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
				((Cipher)cached[0]).init((int)((long)1674858625 ^ 1674858627), secretKey, (IvParameterSpec)cached[2]);
				byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
				decodedStrings[slot] = bytesToString(((Cipher)cached[0]).doFinal(bytes));
			}

			return decodedStrings[slot];
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Decodes modified UTF-8 bytes
	private static String bytesToString(byte[] bytes)
	{
		int size = (int)((long)469697626 ^ 469697626);
		int length = bytes.length;
		// chars is sized to the byte count because every char uses at least one byte; size counts
		// the chars written and trims the result. Example: three bytes forming one three-byte
		// sequence give size 1.
		char[] chars = new char[length];
		int pos = (int)((long)678887902 ^ 678887902);

		while (pos < length)
		{
			int first = (int)((long)-1508244291 ^ -1508244414) & bytes[pos];

			// A lead byte in the lowest range is one char, the middle range combines with one more
			// byte, and the top range with two more, but only when two bytes remain; otherwise
			// that lead byte is skipped.
			if (first < (int)((long)1696990005 ^ 1696990197))
			{
				chars[size++] = (char)first;

				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (first < (int)((long)1797730895 ^ 1797730991))
			{
				char high = (char)((char)(first & (int)((long)1345850115 ^ 1345850140)) << (int)((long)-1242304148 ^ -1242304150));
				++pos;
				chars[size++] = (char)(high | (char)(bytes[pos] & (int)((long)1034685597 ^ 1034685602)));

				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (pos < length - (int)((long)-1746820496 ^ -1746820494))
			{
				char high = (char)((char)(first & (int)((long)60094708 ^ 60094715)) << (int)((long)-954484358 ^ -954484362));
				++pos;
				char middle = (char)(high | (char)(bytes[pos] & (int)((long)-110544281 ^ -110544296)) << (int)((long)1578991499 ^ 1578991501));
				++pos;
				chars[size++] = (char)(middle | (char)(bytes[pos] & (int)((long)-844384889 ^ -844384840)));
			}

			++pos;

			if (assertionsDisabled)
			{
				throw null;
			}
		}

		return new String(chars, (int)((long)1677009754 ^ 1677009754), size);
	}

	/**
	 * Resolves the method bootstrap wraps once and keeps it in cell 0; a failed lookup is stored
	 * as a LinkageError that get rethrows on this and every later call.
	 */
	private static final MethodHandle handle0()
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(Menu.class, "", type0()), (LinkageError)null);
			}
			catch (ReflectiveOperationException e)
			{
				linked = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(e));
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(0, (Object)null, e);
			}
		}

		return (MethodHandle)linked.get();
	}

	/**
	 * Shape (Lookup, MutableCallSite, String, Object[]) returning Object, which bootstrapString
	 * has.
	 */
	private static final MethodType type0()
	{
		Class[] parameters = new Class[4];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = MutableCallSite.class;
		parameters[2] = String.class;
		parameters[3] = Object[].class;
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Links its own call site once in cell 1 through handle1, then invokes the current target with
	 * exactly (int, long) returning String; the first call reaches bootstrapString, later ones the
	 * rebound constant. Used for the enabled-state label.
	 */
	private static final String site0(int index, long k)
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(1, (Object)null, e);
			}
		}

		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, k);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Resolves the handle with type1's shape, which bootstrap has, and keeps it in cell 2 for
	 * every siteN method.
	 */
	private static final MethodHandle handle1()
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Menu.class, "", type1()), (LinkageError)null);
			}
			catch (ReflectiveOperationException e)
			{
				linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(e));
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(2, (Object)null, e);
			}
		}

		return (MethodHandle)linked.get();
	}

	/**
	 * Shape (Lookup, String, MethodType) returning CallSite, which bootstrap has.
	 */
	private static final MethodType type1()
	{
		Class[] parameters = new Class[3];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The exact (int, long)String type each siteN passes to invokeExact; a mismatch would throw
	 * WrongMethodTypeException.
	 */
	private static final MethodType type2()
	{
		Class[] parameters = new Class[2];
		parameters[0] = Integer.TYPE;
		parameters[1] = Long.TYPE;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking as site0 in cell 3, so its site caches a separate string; used for the
	 * disabled-state label.
	 */
	private static final String site1(int index, long k)
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(3, (Object)null, e);
			}
		}

		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, k);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same linking in cell 4; supplies the separator in describeEntry.
	 */
	private static final String site2(int index, long k)
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(4, (Object)null, e);
			}
		}

		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, k);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same linking in cell 5; supplies the screen title.
	 */
	private static final String site3(int index, long k)
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(5, (Object)null, e);
			}
		}

		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, k);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Same linking in cell 6; supplies the trailing button's label.
	 */
	private static final String site4(int index, long k)
	{
		CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);

		if (linked == null)
		{
			try
			{
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(handle1(), MethodHandles.lookup(), "", type2()), (LinkageError)null);
			}
			catch (LinkageError e)
			{
				linked = CallSiteLinkage.keep(6, (Object)null, e);
			}
		}

		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, k);
		}
		catch (Throwable t)
		{
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Holds either a linked value or the error from linking it. cells has seven slots, one for
	 * each lazily linked member of Menu.
	 */
	private static final class CallSiteLinkage
	{
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray cells = new AtomicReferenceArray(7);

		CallSiteLinkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int cell, Object value, LinkageError error)
		{
			// compareAndSet from null lets the first stored result win; reading the cell back
			// gives every racing caller that same object, even if its own was discarded.
			cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
			return (CallSiteLinkage)cells.get(cell);
		}

		Object get()
		{
			if (error != null)
			{
				throw error;
			}
			else
			{
				return value;
			}
		}

		/**
		 * Invokes bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals arguments[2]. Errors pass through unchanged; any other
		 * throwable becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object ... arguments)
		{
			try
			{
				Object made = bootstrap.invokeWithArguments(arguments);

				if (made instanceof CallSite)
				{
					CallSite callSite = (CallSite)made;

					if (callSite.getTarget().type().equals(arguments[(int)((long)-1352819927 ^ -1352819925)]))
					{
						return made;
					}
					else
					{
						throw new WrongMethodTypeException();
					}
				}
				else
				{
					throw new ClassCastException();
				}
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object ... arguments)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}

				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable t)
			{
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Turns a reflective lookup failure into a LinkageError: a LinkageError cause is returned
		 * as is; otherwise the checks run in order, the last matching type wins,
		 * IncompatibleClassChangeError is the default, and the cause, or the exception itself, is
		 * attached.
		 */
		static LinkageError failure(ReflectiveOperationException thrown)
		{
			if (thrown.getCause() instanceof LinkageError)
			{
				return (LinkageError)thrown.getCause();
			}
			else
			{
				Object error = new IncompatibleClassChangeError(thrown.getMessage());

				if (thrown instanceof IllegalAccessException)
				{
					error = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException)
				{
					error = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException)
				{
					error = new NoSuchFieldError(thrown.getMessage());
				}

				((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return (LinkageError)error;
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
		{
			throw (T) thrown;
		}
	}
}
