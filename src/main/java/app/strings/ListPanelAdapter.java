/*
 * Adapts the owner screen's entry list to a scrolling slot list. It reports the slot count and
 * height, draws three text lines per entry and handles selection. A click stores the chosen index
 * on the owner, toggles four of the owner's items and can open the entry. The static members hold
 * a DES-encrypted string table that is decoded lazily and cached. The draw code reaches those
 * strings through mutable call sites that are linked on first use and recorded in the shared
 * LinkageCell array.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

class ListPanelAdapter
	extends SlotList
{
	/**
	 * Screen whose entry list, selected index, formatting helpers and buttons this adapter reads
	 * and updates.
	 */
	final EntryListScreen owner;

	@Override
	protected int getSlotCount()
	{
		return EntryListScreen.getEntries(owner).size();
	}

	@Override
	protected int getContentHeight()
	{
		// Each row is 36 pixels, the same slot height passed to the superclass constructor; for
		// example, 5 entries give 180.
		return EntryListScreen.getEntries(owner).size() * 36;
	}

	@Override
	protected boolean isSlotSelected( final int slot )
	{
		// Selection is a single index held on the owner, so at most one slot matches.
		if( slot == EntryListScreen.getSelectedIndex(owner) )
		{
			if( assertionsDisabled )
				throw null;
			return true;
		}
		return false;
	}

	@Override
	protected void drawHeader()
	{
		owner.drawBackground();
	}

	@Override
	protected void drawSlotContent( final int slot, final int slotTop, final int mouseX, final int mouseY, final int verticalScrollBar, final int horizontalScrollBar )
	{
		// Per-call key shared by the four decryptSite calls below; each call XORs it with its own
		// constant before decoding.
		final long key = keySeed ^ 0x385b1f3ce300L;
		// Entries are cast to VersionKey, so the owner's list must hold only that type.
		final VersionKey entry = (VersionKey) EntryListScreen.getEntries(owner).get( slot );
		String head = entry.getLabel();
		// entries without a label get a numbered default title
		if( StringUtils.isEmpty( head ) )
		{
			if( assertionsDisabled )
				throw null;
			// The number is one-based; slot 0 shows the subtitle followed by " 1".
			head = EntryListScreen.getSubtitle(owner) + " " + (slot + 1);
		}
		final String name = entry.getName();

		// The second line joins the name, a decoded separator and the entry's sequence formatted
		// as a date; new Date(long) reads it as epoch milliseconds.
		final String sub0 = name + decryptSite0( 3392, 0x69dbecf2be9ac219L ^ key ) + EntryListScreen.getDateFormat(owner).format( new Date( entry.getSequence() ) );
		String sub1 = "";

		boolean flag = entry.isEnabled();
		if( flag )
		{
			if( assertionsDisabled )
				throw null;
			// sub1 is still empty here, so the result is the owner's title followed by a single
			// space.
			sub1 = EntryListScreen.getTitle(owner) + " " + sub1;
		}
		else
		{
			// The entry type's id indexes the owner's paths array, so every type id must be inside
			// that array.
			sub1 = EntryListScreen.getPaths(owner)[entry.getType().getId()];
			flag = entry.isHidden();
			if( flag )
			{
				if( assertionsDisabled )
					throw null;
				// A hidden entry replaces the path text with a decoded message wrapped in
				// highlight and reset codes.
				sub1 = ChatFormat.HIGHLIGHT + Strings2.format( decryptSite1( 7337, 0x188bdc82bc12d3f3L ^ key ), new Object[0] ) + ChatFormat.RESET;
			}
			flag = entry.isLoaded();
			// A loaded entry appends decoded text to whatever sub1 holds at this point, whether
			// that is the path or the hidden message.
			if( flag )
				sub1 = sub1 + decryptSite2( 31713, 0x21238d66baaf34baL ^ key ) + Strings2.format( decryptSite3( 17932, 0x7881b09c985a0954L ^ key ), new Object[0] );
		}

		// The three lines are placed at offsets 1, 12 and 22 from the same base; the heading is
		// white and the two detail lines grey.
		owner.drawString( owner.font, head, slotTop + 2, mouseX + 1, 0xFFFFFF );
		owner.drawString( owner.font, sub0, slotTop + 2, mouseX + 12, 0x808080 );
		owner.drawString( owner.font, sub1, slotTop + 2, mouseX + 12 + 10, 0x808080 );
	}

	@Override
	protected void drawSlot( final int slot, final boolean selected, final int slotTop, final int mouseX )
	{
		// The clicked slot becomes the selection before the range check, so an out-of-range slot
		// is stored but disables the items.
		EntryListScreen.setSelectedIndex( owner, slot );
		final boolean state = EntryListScreen.getSelectedIndex(owner) >= 0 && EntryListScreen.getSelectedIndex(owner) < getSlotCount();
		if( state && assertionsDisabled )
			throw null;
		EntryListScreen.getFirstItem( owner ).enabled = state;
		EntryListScreen.getSecondItem( owner ).enabled = state;
		EntryListScreen.getHomeItem( owner ).enabled = state;
		EntryListScreen.getLastItem( owner ).enabled = state;

		// The entry opens only when the selected flag is set and the index lies in [0, slot
		// count).
		if( !selected || !state )
			return;
		if( assertionsDisabled )
			throw null;
		owner.openEntry( slot );
		if( assertionsDisabled )
			throw null;
	}

	public ListPanelAdapter( final EntryListScreen owner, final GameClient service )
	{
		// Superclass arguments are the service, the full screen size, a top edge of 32, a bottom
		// edge 64 above the screen's bottom, and a 36-pixel slot height.
		super( service, owner.width, owner.height, 32, owner.height - 64, 36 );
		this.owner = owner;
	}
	/**
	 * Encrypted strings; stringTable and decodedCache share indexes, and both have four slots.
	 */
	private static final String[] stringTable;
	private static final String[] decodedCache;
	/**
	 * Key material for both the table decoding and the per-call keys in drawSlotContent.
	 */
	private static final long keySeed = Bootstrap3.create(0x97751b4765c560f1L, 0x4f4664b544a1512fL, MethodHandles.lookup().lookupClass()).scale(0x9e119337b04dL);
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV.
	 */
	private static final Map threadCache = new HashMap(13);
	static {
		try {
			// Builds a DES decrypt cipher (mode 2) with a zero IV from keySeed mixed with a
			// constant.
			long tmp = keySeed ^ 0x6ba35a5e113L;
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			byte[] keyBytes = new byte[8];
			// Key bytes are taken most significant first: byte i is bits 63-8i down to 56-8i of
			// the long.
			keyBytes[0] = (byte)(tmp >>> 56);
			for(int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(tmp << i * 8 >>> 56);
				if(ListPanelAdapter.assertionsDisabled)
					throw null;
			}
			c.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] arr = new String[4];
			int arrIdx = 0;
			String str = "";
			int strLen = str.length();
			int chunkSize = 16;
			int idx = -1;
			// two packed blocks: the first is read with block -1, the second with block 0
			outer:
			while(true) {
				// Each chunk runs from idx+1 for chunkSize chars. The char just after a chunk
				// gives the next chunk's length, and the first chunk is 16 chars long.
				String chunk = str.substring(++idx, idx + chunkSize);
				int block = -1;
				if(ListPanelAdapter.assertionsDisabled)
					throw null;
				do {
					// Decrypted bytes are decoded as modified UTF-8 and interned.
					String decoded = decodeModifiedUtf8(c.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch(block) {
						case 0:
							arr[arrIdx++] = decoded;
							if((idx += chunkSize) < strLen) {
								chunkSize = str.charAt(idx);
								if(ListPanelAdapter.assertionsDisabled)
									throw null;
								break;
							}
							if(ListPanelAdapter.assertionsDisabled)
								throw null;
							break outer;
						default:
							arr[arrIdx++] = decoded;
							if((idx += chunkSize) < strLen) {
								chunkSize = str.charAt(idx);
								if(ListPanelAdapter.assertionsDisabled)
									throw null;
								continue outer;
							}
							// When the first packed block runs out, the reader is reset to read
							// the second block.
							str = "";
							strLen = str.length();
							chunkSize = 16;
							idx = -1;
							break;
					}
					chunk = str.substring(++idx, idx + chunkSize);
					block = 0;
				} while(!ListPanelAdapter.assertionsDisabled);
				throw null;
			}
			stringTable = arr;
			decodedCache = new String[4];
		}
		catch(Throwable t) {
			// Rethrows any failure unchanged, checked ones included, because the generic cast is
			// erased.
			throw rethrow(t);
		}
	}

	/**
	 * The first call through a site decodes the string. It then retargets the site to a constant
	 * handle that ignores the int and long arguments, so later calls skip decryption.
	 */
	private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
		return value;
	}

	private static String decryptString(int index, long key) {
		try {
			// Mixes the caller's index with the low 15 bits of the key and a constant. The result
			// must land in 0..3 to index the four-slot arrays.
			index = index ^ (int)(key & 0x7fffL) ^ 17422;
			// Each index is decrypted at most once per successful path; later calls return the
			// cached text.
			if(decodedCache[index] == null) {
				Object[] toolSet;
				// cipher objects are cached per thread
				cached: {
					try {
						Long threadId = Thread.currentThread().getId();
						toolSet = (Object[]) threadCache.get(threadId);
						if(toolSet != null)
							break cached;
						toolSet = new Object[3];
						toolSet[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						toolSet[1] = SecretKeyFactory.getInstance("DES");
						toolSet[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, toolSet);
					} catch (Exception e) {
						throw new RuntimeException("", e);
					}
					if(assertionsDisabled)
						throw null;
				}
				// Same big-endian key layout as the static initializer, here built from the
				// per-call key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte)(key >>> 56);
				for(int i = 1; i < 8; i++) {
					keyBytes[i] = (byte)(key << i * 8 >>> 56);
					if(assertionsDisabled)
						throw null;
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key2 = ((SecretKeyFactory) toolSet[1]).generateSecret(keySpec);
				((Cipher) toolSet[0]).init(2, key2, (IvParameterSpec) toolSet[2]);
				byte[] bytes = stringTable[index].getBytes("ISO-8859-1");
				bytes = ((Cipher) toolSet[0]).doFinal(bytes);
				decodedCache[index] = decodeModifiedUtf8(bytes);
			}
			return decodedCache[index];
		}
		catch(Throwable t) {
			throw rethrow(t);
		}
	}
	public static boolean assertionsDisabled;
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }
	/**
	 * Bytes below 192 become one char each. Lead bytes 192-223 take one continuation byte; for
	 * example, C3 A9 gives (3<<6)|0x29 = 0xE9. Higher lead bytes take two more bytes when they
	 * remain; otherwise that lead byte is skipped.
	 */
	private static String decodeModifiedUtf8(byte[] modifiedUtf8Bytes) {
		int charCount = 0;
		int length;
		// The char array is sized to the byte count because every char consumes at least one byte.
		char[] chars = new char[length = modifiedUtf8Bytes.length];
		int pos = 0;

		while(pos < length) {
			int byte0;
			if((byte0 = 255 & modifiedUtf8Bytes[pos]) < 192) {
				chars[charCount++] = (char) byte0;
				if(assertionsDisabled)
					throw null;
			}
			else if(byte0 < 224) {
				char high = (char)((char)(byte0 & 31) << 6);
				pos++;
				chars[charCount++] = (char)(high | (char)(modifiedUtf8Bytes[pos] & 63));
				if(assertionsDisabled)
					throw null;
			}
			else if(pos < length - 2) {
				char high = (char)((char)(byte0 & 15) << 12);
				pos++;
				char middle = (char)(high | (char)(modifiedUtf8Bytes[pos] & 63) << 6);
				pos++;
				chars[charCount++] = (char)(middle | (char)(modifiedUtf8Bytes[pos] & 63));
			}

			pos++;
			if(assertionsDisabled)
				throw null;
		}

		return new String(chars, 0, charCount);
	}
	/**
	 * Looks up the static method matching constantBootstrapType once and stores either the handle
	 * or the mapped error in cell 0.
	 */
	private static MethodHandle constantBootstrapHandle() {
		LinkageCell lc = LinkageCell.cells.get(0);
		if(lc == null) {
			try {
				MethodHandles.Lookup lk = MethodHandles.lookup();
				MethodHandle bh = lk.findStatic(ListPanelAdapter.class, "", constantBootstrapType());
				lc = LinkageCell.keep(0, bh, null);
			}
			catch(ReflectiveOperationException rox) {
				lc = LinkageCell.keep(0, null, LinkageCell.failure(rox));
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(0, null, e);
			}
		}
		// A stored error is rethrown on this call and every later one.
		return (MethodHandle) lc.get();
	}
	private static MethodType constantBootstrapType() {
		Class[] paramTypes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, paramTypes);
	}
	/**
	 * Uses cell 1 for its call site. The site is built once through bootstrap, and its first
	 * invocation runs constantBootstrap, which fixes the result.
	 */
	private static String decryptSite0(int index, long key) {
		LinkageCell lc = LinkageCell.cells.get(1);
		if(lc == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				lc = LinkageCell.keep(1, site, null);
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(1, null, e);
			}
		}
		try {
			CallSite site = (CallSite)lc.get();
			// invokeExact requires the exact (int, long)String shape, hence the String cast on the
			// result.
			return (String)site.getTarget().invokeExact(index, key);
		}
		catch(Throwable t) {
			throw LinkageCell.pass(t);
		}
	}
	/**
	 * Holds either a linked value or the LinkageError from trying to link it. Cells 0 and 2 hold
	 * bootstrap handles; cells 1, 3, 4 and 5 hold call sites.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(6);
		final Object value;
		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			if(this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Accepts only a CallSite whose target type equals args[2], the requested type. Errors
		 * pass through, and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object cs = bootstrap.invokeWithArguments(args);
				if(!(cs instanceof CallSite)) {
					throw new ClassCastException();
				} else if(!((CallSite)cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				} else {
					return cs;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Uses a LinkageError cause directly; otherwise maps the exception to the matching error
		 * subtype, falling back to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException rox) {
			if(rox.getCause() instanceof LinkageError) {
				return (LinkageError) rox.getCause();
			} else {
				LinkageError err = new IncompatibleClassChangeError(rox.getMessage());
				if(rox instanceof IllegalAccessException) {
					err = new IllegalAccessError(rox.getMessage());
				}

				if(rox instanceof NoSuchMethodException) {
					err = new NoSuchMethodError(rox.getMessage());
				}

				if(rox instanceof NoSuchFieldException) {
					err = new NoSuchFieldError(rox.getMessage());
				}

				// Keeps the original cause when there is one, else the reflective exception
				// itself.
				err.initCause(rox.getCause() == null ? rox : rox.getCause());
				return err;
			}
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}

		/**
		 * compareAndSet keeps the first cell stored; returning the stored cell makes racing
		 * threads share one result.
		 */
		static LinkageCell keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new LinkageCell(value, error));
			return (LinkageCell) cells.get(index);
		}
	}

	/**
	 * Creates a mutable site of the requested type whose target calls constantBootstrap with this
	 * lookup, site and name prefilled.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			// The trailing arguments, int and long for stringType, are gathered into the Object[]
			// that constantBootstrap expects.
			MethodHandle collector = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[]{lookup, site, name};
			// explicitCastArguments adapts the Object-returning handle to the site's exact type,
			// such as (int, long)String.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), type));
		} catch (Exception e) {
			throw new RuntimeException("" + "" + name + "" + type.toString(), e);
		}
		if(assertionsDisabled)
			throw null;
		return site;
	}

	/**
	 * Same lazy pattern as constantBootstrapHandle, storing the bootstrap handle or its error in
	 * cell 2.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell lc = LinkageCell.cells.get(2);
		if(lc == null) {
			try {
				MethodHandles.Lookup lk = MethodHandles.lookup();
				MethodHandle bh = lk.findStatic(ListPanelAdapter.class, "", bootstrapType());
				lc = LinkageCell.keep(2, (Object) bh, (LinkageError) null);
			}
			catch(ReflectiveOperationException rox) {
				lc = LinkageCell.keep(2, (Object) null, LinkageCell.failure(rox));
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(2, (Object) null, e);
			}
		}
		return (MethodHandle)lc.get();
	}

	private static MethodType bootstrapType() {
		Class[] paramTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, paramTypes);
	}

	/**
	 * Matches the (int, long) parameters and String result of the decryptSite methods.
	 */
	private static MethodType stringType() {
		Class[] paramTypes = { int.class, long.class };
		return MethodType.methodType(String.class, paramTypes);
	}

	/**
	 * Same as decryptSite0, with its own call site in cell 3.
	 */
	private static String decryptSite1(int index, long key) {
		LinkageCell lc = LinkageCell.cells.get(3);
		if(lc == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				lc = LinkageCell.keep(3, site, null);
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(3, null, e);
			}
		}
		try {
			return (String)((CallSite)lc.get()).getTarget().invokeExact(index, key);
		}
		catch(Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Same as decryptSite0, with its own call site in cell 4.
	 */
	private static String decryptSite2(int index, long key) {
		LinkageCell lc = LinkageCell.cells.get(4);
		if(lc == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				lc = LinkageCell.keep(4, site, null);
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(4, null, e);
			}
		}
		try {
			return (String)((CallSite)lc.get()).getTarget().invokeExact(index, key);
		}
		catch(Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Same as decryptSite0, with its own call site in cell 5.
	 */
	private static String decryptSite3(int index, long key) {
		LinkageCell lc = LinkageCell.cells.get(5);
		if(lc == null) {
			try {
				Object site = LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
				lc = LinkageCell.keep(5, site, null);
			}
			catch(LinkageError e) {
				lc = LinkageCell.keep(5, null, e);
			}
		}
		try {
			return (String)((CallSite)lc.get()).getTarget().invokeExact(index, key);
		}
		catch(Throwable t) {
			throw LinkageCell.pass(t);
		}
	}
}
