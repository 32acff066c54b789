/*
 * Runs a screen shown over a game world. refreshEntries builds up to two buttons and hides them,
 * and tick shows them again on the twentieth tick. render draws a tinted overlay, a heading at
 * double size and the player's score, and actionPerformed either closes the screen or opens a
 * ListMenu with this screen as its SelectionListener. Every shown text comes from an encrypted
 * table: the static block decrypts packed records into encryptedStrings, and each stringSiteN
 * links a MutableCallSite through LinkageCell and bootstrap, so its first call runs resolve and
 * decryptString and later calls return a constant. The static block must finish before any
 * stringSiteN runs, because decryptString indexes the arrays that block fills.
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GameScreen extends Screen implements SelectionListener
{
	private static final String[] encryptedStrings;
	/**
	 * Computed once when the class initializes and mixed into every string seed below. It must
	 * stay declared above the static block, because static initializers run in textual order and
	 * that block reads key.
	 */
	private static final long key = Bootstrap3.create(0xab41f9c7293b7015L ^ 0x6f775a235a43167eL, 0xf8d93e938bafbfd6L ^ 0x9da8007aa95cbadfL, GameScreen.class).scale(0xd46da5c3009632efL ^ 0xd46d29c12a82b3afL);
	/**
	 * Incremented by each tick and not reset by refreshEntries, so the buttons are revealed only
	 * on the call where it becomes exactly 20.
	 */
	private int tickCount;
	private boolean hidden = false;
	public static boolean assertionsDisabled;

	// Per-thread cipher, key factory and IV used by decryptString
	private static final Map cipherCache;
	/**
	 * Parallel to encryptedStrings by index; a null slot means that entry has not been decrypted
	 * yet, and decryptString fills it at most once per index.
	 */
	private static final String[] decryptedStrings;

	// Decrypts the packed string table with a DES key derived from the class key
	static
	{
		cipherCache = new HashMap<>(13);
		try
		{
			// The table key is the class key XORed with a fixed mask, so changing how key is
			// computed also changes this key, and the packed table would no longer decrypt.
			long derivedKey = key ^ (0x8aaa24475ee0e418L ^ 0x8aaa77d027b7ed47L);
			final Cipher cipher;
			final Cipher decryptionCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The eight key bytes are the long in big-endian order: for 0x0102030405060708 the
			// loop gives 01, 02, 03, 04, 05, 06, 07, 08, with byte k taken as (key << 8k) >>> 56.
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (derivedKey >>> 56);
			int keyByteIndex = 1;
			while (keyByteIndex < 8)
			{
				keyBytes[keyByteIndex] = (byte) (derivedKey << keyByteIndex * 8 >>> 56);
				keyByteIndex++;
				if (GameScreen.assertionsDisabled)
				{
					throw null;
				}
			}
			// CBC with an all-zero IV; the same cipher instance decrypts every record in turn.
			decryptionCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String[] decoded = new String[12];
			int decodedCount = 0;
			String packed = "";
			int packedLength = "".length();
			// The first record's length is preset to 40. Each later length is read from the single
			// char stored just before its record.
			int chunkLength = 40;
			int offset = -1;
			outer:
			while (true)
			{
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				int pass = -1;
				if (GameScreen.assertionsDisabled)
				{
					throw null;
				}
				do
				{
					// ISO-8859-1 turns each char into one byte, giving the raw ciphertext back;
					// the plaintext is rebuilt with decodeChars and interned.
					final String value = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (pass)
					{
						case 0:
							decoded[decodedCount++] = value;
							// Moves offset past the record just read. If data remains, the char at
							// offset is the next record's length, and the offset++ at the top of
							// the loop skips over it.
							if ((offset += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(offset);
								if (GameScreen.assertionsDisabled)
								{
									throw null;
								}
								break;
							}
							// Only the end of the second segment publishes the arrays; the entries
							// are still encrypted with per-site keys, which decryptString removes.
							encryptedStrings = decoded;
							decryptedStrings = new String[12];
							if (GameScreen.assertionsDisabled)
							{
								throw null;
							}
							break outer;
						default:
							decoded[decodedCount++] = value;
							if ((offset += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(offset);
								if (GameScreen.assertionsDisabled)
								{
									throw null;
								}
								continue outer;
							}
							// When the first segment runs out, the reader restarts on a second
							// segment, and setting pass to 0 below makes that segment's last
							// record end the loop.
							packed = "";
							packedLength = "".length();
							chunkLength = 40;
							offset = -1;
							break;
					}
					offset++;
					chunk = packed.substring(offset, offset + chunkLength);
					pass = 0;
				} while (!GameScreen.assertionsDisabled);
				throw null;
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the original throwable unwrapped, so a cipher or encoding failure aborts
			// class initialization.
			throw rethrow(thrown);
		}
	}

	// Bootstrap that links each string call site to resolve()
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type)
	{
		// A MutableCallSite lets resolve swap the target after the first call.
		final MutableCallSite site = new MutableCallSite(type);
		try
		{
			// asCollector packs the site's trailing arguments, here the int id and the long seed,
			// into one Object[] as boxed values. That array becomes resolve's last parameter.
			final MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			final Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			// The lookup, site and name are bound as the first three arguments, and
			// explicitCastArguments adapts the Object result and boxed parameters to the site's
			// declared type.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
		}
		catch (Exception ex)
		{
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
					.append(type.toString()).toString(), ex);
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		return site;
	}

	@Override
	public void setSelected(final boolean selected, final int id)
	{
		try
		{
			final long n2 = GameScreen.key ^ (0xfbcef4c9d014a31cL ^ 0xfbced855a2067bd8L);
			if (selected)
			{
				// Disconnects the world and clears the holder before switching to TitleScreen; the
				// other answer resumes play the same way layer 0 does in actionPerformed.
				this.state.world.disconnect();
				this.state.setHolder(null);
				this.state.setScreen(new TitleScreen());
				if (assertionsDisabled)
				{
					throw null;
				}
				return;
			}
			this.state.player.stopAll();
			this.state.setScreen(null);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	@Override
	public boolean shouldRender()
	{
		return false;
	}

	// Decrypts the call site's string once and binds the site to it as a constant
	private static Object resolve(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments)
	{
		// arguments[0] is the boxed int id and arguments[1] the boxed long seed, in the order
		// bootstrap's collector packed them.
		final String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		final MethodHandle handle = MethodHandles.constant(String.class, value);
		final Class[] types = new Class[2];
		types[0] = int.class;
		types[1] = long.class;
		// dropArguments makes the constant accept and ignore (int, long), so it matches the site's
		// type, and later calls return the string without decrypting again.
		site.setTarget(MethodHandles.dropArguments(handle, 0, types));
		return value;
	}

	@Override
	public void tick()
	{
		final long n = GameScreen.key ^ (0x328691d20b35ce12L ^ 0x3286b28d31c6a6f7L);
		super.tick();
		this.tickCount += 1;
		// refreshEntries hides every button, and this reveals them all once the screen has ticked
		// 20 times.
		if (this.tickCount == 20)
		{
			final Iterator iterator = this.elements.iterator();
			while (iterator.hasNext())
			{
				((Element) iterator.next()).visible = true;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
	}

	// Lazily decrypts and caches the string table entry selected by the call site
	private static String decryptString(final int invokeFlags, final long key)
	{
		try
		{
			// The table index is the id XORed with the low 15 bits of the seed and a fixed mask.
			// The result must fall within 0 to 11, or the array access fails and the exception is
			// rethrown below.
			final int i = invokeFlags ^ (int) (key & 0x7FFFL) ^ 0x3867;
			if (GameScreen.decryptedStrings[i] == null)
			{
				Object[] array;
				cacheLookup:
				{
					try
					{
						// Cipher objects are cached per thread id and created on first use by that
						// thread, so repeated lookups reuse them.
						final Long threadId = Thread.currentThread().getId();
						array = (Object[]) GameScreen.cipherCache.get(threadId);
						if (array != null)
						{
							break cacheLookup;
						}
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						GameScreen.cipherCache.put(threadId, array);
					}
					catch (Exception ex)
					{
						throw new RuntimeException("", ex);
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				final byte[] keyBytes = new byte[8];
				// The per-site seed is split into key bytes the same big-endian way as in the
				// static block.
				keyBytes[0] = (byte) (key >>> 56);
				int index = 1;
				while (index < 8)
				{
					keyBytes[index] = (byte) (key << index * 8 >>> 56);
					index++;
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				// The cached cipher is re-initialized on every miss, because each index has its
				// own key.
				final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
				final SecretKey secretKey = ((SecretKeyFactory) array[1]).generateSecret(desKeySpec);
				((Cipher) array[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) array[2]);
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, recovering the
				// ciphertext stored as a string.
				final byte[] encryptedBytes = encryptedStrings[i].getBytes("ISO-8859-1");
				decryptedStrings[i] = decodeChars(((Cipher) array[0]).doFinal(encryptedBytes));
			}
			return decryptedStrings[i];
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	// Decodes modified UTF-8 style bytes into a string
	private static String decodeChars(final byte[] input)
	{
		// count tracks chars written, and it trails i whenever a multi-byte sequence collapses
		// into one char.
		int count = 0;
		final int size = input.length;
		final char[] result = new char[size];
		int i = 0;
		while (i < size)
		{
			final int itemAsInt = 0xFF & input[i];
			// Any byte below 0xC0, including a stray 0x80 to 0xBF, becomes the char with that same
			// value.
			if (itemAsInt < 0xC0)
			{
				result[count++] = (char) itemAsInt;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (itemAsInt < 0xE0)
			{
				// Two-byte form: C3 A9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 0xC0 | 0x29 =
				// 0xE9.
				final char high = (char) ((char) (itemAsInt & 0x1F) << 6);
				i++;
				final char combined = (char) (high | (char) (input[i] & 0x3F));
				result[count++] = combined;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (i < size - 2)
			{
				// Three-byte form: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC. A lead
				// byte without two bytes after it yields no char.
				final char high = (char) ((char) (itemAsInt & 0x0F) << 12);
				i++;
				final char middle = (char) (high | (char) (input[i] & 0x3F) << 6);
				i++;
				final char combined = (char) (middle | (char) (input[i] & 0x3F));
				result[count++] = combined;
			}
			i++;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		// Only the first count chars are used, so the string can be shorter than the input.
		return new String(result, 0, count);
	}

	@Override
	protected void actionPerformed(final Element paintedRegion) throws IOException
	{
		try
		{
			final long n = GameScreen.key ^ (0x49706c4f9d460ef2L ^ 0x497061672c58a577L);
			// Layer 0 resumes play by stopping the player and closing the screen; layer 1 falls
			// through to the confirmation menu; any other layer is ignored.
			switch (paintedRegion.layer)
			{
				case 0:
				{
					this.state.player.stopAll();
					this.state.setScreen(null);
					if (assertionsDisabled)
					{
						throw null;
					}
					return;
				}
				case 1:
				{
					break;
				}
				default:
				{
					return;
				}
			}
			// This screen is passed in as the SelectionListener, together with three looked-up
			// texts and an empty string.
			final ListMenu listMenu = new ListMenu(this,
					Strings2.format(stringSite0(7310, 0x9d96eb59d0448732L ^ 0xcc13e00270a25227L ^ n), new Object[0]), "",
					Strings2.format(stringSite1(13959, 0xc3bbd09a422b5c1cL ^ 0xe7a07caf1349a301L ^ n), new Object[0]),
					Strings2.format(stringSite2(17275, 0xa0b5ea02d3ab1333L ^ 0x8a9511b0f19299d4L ^ n), new Object[0]), 0);
			this.state.setScreen(listMenu);
			listMenu.setPending(20);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	@Override
	public void refreshEntries()
	{
		try
		{
			final long n = GameScreen.key ^ (0x639c36e219980a07L ^ 0x639c4a64c9659e8aL);
			// A nonzero flag leaves the list empty, so no buttons are shown.
			final int flag = Flags.current();
			// Clearing first keeps repeated refreshes from stacking duplicate buttons.
			this.elements.clear();
			// Despite its name, online holds the hardcore flag; a hardcore world gets a single
			// button whose label depends on isReady.
			final boolean online = this.state.world.getWorldInfo().isHardcore();
			if (flag == 0)
			{
				if (online)
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					final boolean ready = this.state.isReady();
					if (assertionsDisabled)
					{
						throw null;
					}
					if (ready)
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						// The left edge sits 100 pixels left of centre: for a 320 by 240 screen
						// the button goes at x 60, y 60 + 96 = 156.
						this.elements.add(new Element(1, this.width / 2 - 100, this.height / 4 + 96,
								Strings2.format(stringSite3(16846, 0xcf1753899c589e6L ^ 0x73848890206ebebdL ^ n), new Object[0])));
					}
					else
					{
						this.elements.add(new Element(1, this.width / 2 - 100, this.height / 4 + 96,
								Strings2.format(stringSite4(14956, 0xf2c59a3e61df0854L ^ 0xc75efee107ffc4a8L ^ n), new Object[0])));
						if (assertionsDisabled)
						{
							throw null;
						}
					}
				}
				else
				{
					// A non-hardcore world gets two buttons, 24 pixels apart at height / 4 + 72
					// and + 96, using the two layer values actionPerformed handles.
					this.elements.add(new Element(0, this.width / 2 - 100, this.height / 4 + 72,
							Strings2.format(stringSite5(28533, 0xdc850dfef792410fL ^ 0x8392b1a7368658e0L ^ n), new Object[0])));
					this.elements.add(new Element(1, this.width / 2 - 100, this.height / 4 + 96,
							Strings2.format(stringSite6(10937, 0x47b5f99c33b663ddL ^ 0x7046902001113fffL ^ n), new Object[0])));
					if (assertionsDisabled)
					{
						throw null;
					}
					// Without server data the second added element, index 1, is marked hidden.
					if (this.state.getServerData() == null)
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						((Element) this.elements.get(1)).visible = false;
						if (assertionsDisabled)
						{
							throw null;
						}
					}
				}
			}
			// Every built button starts hidden; tick makes them visible at the twentieth tick.
			final Iterator iterator = this.elements.iterator();
			while (iterator.hasNext())
			{
				((Element) iterator.next()).visible = false;
				if (flag != 0)
				{
					break;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	@Override
	public void render(final int x, final int y, final float delta)
	{
		try
		{
			final long seed = GameScreen.key ^ (0xef60218a42998a12L ^ 0xef6008cf6865381dL);
			// Tints the whole screen with a gradient between two ARGB colours before any text is
			// drawn.
			drawGradientRect(0, 0, this.width, this.height, 0x60500000, 0xA0803030);
			GlState.pushMatrix();
			// The scale doubles every coordinate until popMatrix, so positions inside are given in
			// half-size units.
			GlState.scale(2.0F, 2.0F, 2.0F);
			final boolean selected = this.state.world.getWorldInfo().isHardcore();
			final String text;
			if (selected)
			{
				text = Strings2.format(stringSite7(8141, 0xc09e1ef637dbc916L ^ 0xc469a7b981d186c0L ^ seed), new Object[0]);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else
			{
				text = Strings2.format(stringSite8(9001, 0x2bc60d96b24787c3L ^ 0x2b83dc48014bf4f9L ^ seed), new Object[0]);
			}
			// Dividing by 2 twice undoes the scale: for width 320 the text is centred at 80, drawn
			// at 160 on screen, and y 30 lands at 60.
			this.drawCenteredString(this.fontRenderer, text, (float) (this.width / 2 / 2), 30.0F, 0xFFFFFF);
			// Popping before the remaining text keeps it at normal size.
			GlState.popMatrix();
			// The hardcore case adds an extra line at y 144.
			if (selected)
			{
				this.drawCenteredString(this.fontRenderer,
						Strings2.format(stringSite9(17364, 0x467e5f0c88efef2cL ^ 0x15be0f7b9d9d7ce2L ^ seed), new Object[0]),
						(float) (this.width / 2), 144.0F, 0xFFFFFF);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// The score line joins two looked-up texts, a highlight code and the player's score.
			this.drawCenteredString(this.fontRenderer,
					Strings2.format(stringSite10(13764, 0x1f0a9416ec2f2b72L ^ 0x4c9a7181e565cea3L ^ seed), new Object[0])
					+ stringSite11(5026, 0xc92f8dcbf3fc1c17L ^ 0xd5321490ecacdfa1L ^ seed)
					+ ChatFormat.HIGHLIGHT + this.state.player.getScore(),
					(float) (this.width / 2), 100.0F, 0xFFFFFF);
			// Drawing the base screen last puts its elements over the overlay and text.
			super.render(x, y, delta);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	private static Exception passThrough(final Exception ex)
	{
		return ex;
	}

	/**
	 * Overridden with an empty body, so typed keys do nothing here.
	 */
	@Override
	protected void keyTyped(final char c, final int keyCode) throws IOException
	{
	}

	/**
	 * Throws the given throwable unchanged. T is inferred as an unchecked type, so callers need no
	 * throws clause, and the return type lets them write throw rethrow(x) so the compiler sees the
	 * path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static MethodHandle bootstrapHandle()
	{
		// Slot 0 caches the handle, or the error from looking it up, after the first call.
		LinkageCell linked = LinkageCell.cells.get(0);
		if (linked == null)
		{
			try
			{
				// The lookup asks for a static method of this class with resolve's parameter list,
				// as bootstrapType builds it.
				linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(GameScreen.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType()
	{
		final Class<?>[] ptypes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, ptypes);
	}

	/**
	 * Resolves slot 1 once through LinkageCell.site, then invokes the site's current target. That
	 * target runs resolve on the first call and returns the cached constant afterwards.
	 */
	private static String stringSite0(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(1);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(1, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(1, null, error);
			}
		}
		try
		{
			// invokeExact needs the call's static type to be exactly (int, long) returning String,
			// which the cast and argument types here provide; any mismatch throws
			// WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			// Passes any throwable through unchanged, including a cached linkage error.
			throw LinkageCell.pass(thrown);
		}
	}

	private static MethodHandle decryptHandle()
	{
		// Slot 2 holds the handle used to build every string call site, shared by all twelve
		// stringSiteN methods.
		LinkageCell linked = LinkageCell.cells.get(2);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(GameScreen.class, "", decryptSiteType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType decryptSiteType() {
		// The same shape as bootstrap: a Lookup, a String name and a MethodType, returning a
		// CallSite.
		final Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, ptypes);
	}

	private static MethodType stringSiteType() {
		// Must match the (int, long) String calls in each stringSiteN, since site() rejects a
		// target of any other type.
		final Class<?>[] ptypes = { Integer.TYPE, Long.TYPE };
		return MethodType.methodType(String.class, ptypes);
	}

	/**
	 * Same linkage as stringSite0, cached in slot 3.
	 */
	private static String stringSite1(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(3);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(3, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(3, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite2(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(4);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(4, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite3(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(5);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(5, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(5, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same linkage as stringSite0, cached in slot 6.
	 */
	private static String stringSite4(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(6);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(6, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(6, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite5(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(7);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(7, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(7, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite6(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(8);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(8, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(8, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite7(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(9);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(9, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(9, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same linkage as stringSite0, cached in slot 10.
	 */
	private static String stringSite8(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(10);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(10, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(10, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite9(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(11);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(11, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(11, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	private static String stringSite10(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(12);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(12, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(12, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	/**
	 * Same linkage as stringSite0, in the last slot, 13.
	 */
	private static String stringSite11(final int id, final long seed)
	{
		LinkageCell linked = LinkageCell.cells.get(13);
		if (linked == null)
		{
			try
			{
				linked = LinkageCell.keep(13, LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = LinkageCell.keep(13, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
		}
		catch (Throwable thrown)
		{
			throw LinkageCell.pass(thrown);
		}
	}

	// Caches a linked value or the linkage error per call site slot
	private static final class LinkageCell {
		/**
		 * Fourteen slots: 0 for the bootstrap handle, 2 for the site-building handle, and 1 and 3
		 * to 13 for the twelve string sites.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(14);
		final Object value;
		final LinkageError error;

		LinkageCell(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first stored cell if threads race, and every caller then uses
		 * that same cell.
		 */
		static LinkageCell keep(final int cell, final Object value, final LinkageError error) {
			cells.compareAndSet(cell, null, new LinkageCell(value, error));
			return cells.get(cell);
		}

		/**
		 * A failed linkage is cached, so every later use of the slot throws the same error instead
		 * of retrying.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Errors propagate as they are, and other throwables become BootstrapMethodError. The
		 * result must be a CallSite whose target type equals arguments[2], the requested
		 * MethodType.
		 */
		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				final Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap taking at least two parameters with a Lookup first; the result is
		 * passed through an identity handle for the class in arguments[2], which casts it to that
		 * class.
		 */
		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective failure onto the matching LinkageError, preferring a cause that
		 * already is one. For example, NoSuchMethodException becomes NoSuchMethodError, and an
		 * unlisted type becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException thrown) {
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
		 * Throws the given throwable unchanged, letting stringSiteN rethrow checked exceptions
		 * without declaring them.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
