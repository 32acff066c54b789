/*
 * Builds a settings screen that places one widget per entry of a fixed list of modes in a
 * two-column grid, draws a title and a value line, and returns to the parent screen when the done
 * button is pressed. Its text keys are held encrypted: the static initializer decrypts a packed
 * table into encodedStrings, and each stringSite method links a call site whose first call runs
 * through bootstrap and resolve to decodeString, which decrypts the entry again and then relinks
 * the site to return that string. Linkage keeps the lazily built handles and sites in shared
 * atomic slots. refresh must run before render, because render reads titleText, valueText and
 * valueY, which refresh sets.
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

import app.strings.Context2.CodecMode;

public class InfoOverlay extends Screen
{

	/**
	 * Ten modes in display order; refresh turns entry n into the widget at column n % 2, row n >>
	 * 1.
	 */
	private static final CodecMode[] modules;
	/**
	 * Filled lazily by decodeString, one slot per entry of encodedStrings; a null slot means that
	 * entry has not been decrypted yet.
	 */
	private static final String[] decodedStrings;
	private String titleText;
	/**
	 * Class-wide key bits; the static initializer and refresh each derive their working key from
	 * it by XOR with a constant.
	 */
	private static final long key = Bootstrap3.create(0x284fa0520c59274L ^ 0xbb642e97403d5f6fL, 0x5a4cba5118482585L ^ 0x58cdb91cf08b906L, MethodHandles.lookup().lookupClass()).scale(0x56421551b3e8de89L ^ 0x56425ba79861e086L);
	private final Context2 context;
	private final Screen parent;

	// Per-thread cipher objects, keyed by thread id
	private static final Map threadCiphers = new HashMap<>(13);
	private String valueText;
	public static boolean assertionsDisabled;

	private int valueY;
	private static final String[] encodedStrings;

	static
	{
		try
		{
			// Key for the first decryption layer, which unpacks the table; decodeString later
			// applies a second key supplied by each call site.
			long _keyBits = key ^ (0x82bfe9caf15242d6L ^ 0x82bfe348cde9dd57L);
			Cipher _cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory _factory = SecretKeyFactory.getInstance("DES");
			// DES key bytes are the class key, most significant byte first
			byte[] _key = new byte[8];
			for (int _ki = 0; _ki < 8; _ki++)
			{
				// Big-endian split: byte 0 takes bits 63..56 and byte 7 takes bits 7..0.
				_key[_ki] = (byte) (_keyBits >>> (56 - _ki * 8));
				if (assertionsDisabled)
				{
					throw null;
				}
			}

			DESKeySpec _keySpec = new DESKeySpec(_key);
			SecretKey _secretKey = _factory.generateSecret(_keySpec);
			// The same fixed IV is reused for every chunk, so each chunk decrypts on its own,
			// independent of its neighbours.
			_cipher.init(Cipher.DECRYPT_MODE, _secretKey, new IvParameterSpec(new byte[8]));
			String[] _arr = new String[3];
			int _ri = 0;
			String _raw = "";
			int _rawLength = "".length();
			// The first chunk is 32 chars long; each later chunk is prefixed by its length char
			int _len = 32;
			// Starts at -1 because every pass first steps over one char: for the first chunk that
			// lands on 0, and for later chunks it skips the length char.
			int _pos = -1;
			while (true)
			{
				_pos++;
				// Trace: the first pass reads chars 0..31 and leaves _pos at 32; if the table goes
				// on, the char at 32 gives the next length L, and the next pass reads from 33 to
				// 33 + L.
				String _part = _raw.substring(_pos, _pos + _len);
				if (assertionsDisabled)
				{
					throw null;
				}
				// ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext bytes
				// come through unchanged.
				String _value = decodeUtf8Bytes(_cipher.doFinal(_part.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled)
				{
					throw null;
				}
				_arr[_ri++] = _value;
				// Stops when the position after the chunk just read reaches the end of the table;
				// otherwise the char at that position is the next chunk length.
				if ((_pos += _len) >= _rawLength)
				{
					break;
				}
				_len = _raw.charAt(_pos);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// These entries are still encrypted under the per-site key; decodeString decrypts them
			// a second time on first use.
			encodedStrings = _arr;
			decodedStrings = new String[3];
			if (assertionsDisabled)
			{
				throw null;
			}
			modules = new CodecMode[] { CodecMode.ROW_1_LEFT, CodecMode.ROW_1_RIGHT, CodecMode.ROW_2_LEFT, CodecMode.ROW_2_RIGHT, CodecMode.ROW_3_LEFT, CodecMode.ROW_3_RIGHT, CodecMode.ROW_4_LEFT, CodecMode.ROW_4_RIGHT, CodecMode.ROW_5_LEFT, CodecMode.ROW_5_RIGHT };
		}
		catch (Throwable t)
		{
			// Rethrows the original exception unchecked rather than wrapping it, so a failure
			// surfaces as that exception during class initialization.
			throw sneakyThrow(t);
		}
	}

	public InfoOverlay(final Screen parent, final Context2 context)
	{
		this.parent = parent;
		this.context = context;
	}

	@Override
	public void refresh()
	{
		try
		{
			// All three string sites below receive their key bits as a constant XORed with this
			// value.
			long localKey = key ^ (0x663c64ea8aa5c6bfL ^ 0x663c2b30d56214e0L);
			int n = 0;
			// The first call through each string site links it; later calls return the string
			// cached by resolve.
			this.titleText = LocalizationHub.format(stringSite0(-1451612863 ^ -1451620058, 0xbf102d6384c729daL ^ 0xd8e577d9cc4f79cdL ^ localKey), new Object[0]);
			this.valueText = LocalizationHub.format(stringSite1(1194432973 ^ 1194437869, 0xa9765fb7350571f2L ^ 0xd7d34862c58db8a0L ^ localKey), new Object[0]);

			for (final CodecMode mode : modules)
			{
				boolean slider;
				try
				{
					slider = mode.isSlider();
				}
				catch (FlowException e)
				{
					throw asException(e);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				if (slider)
				{
					try
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						// Example for n = 3: column 1 puts x at width / 2 + 5, and row 1 puts y at
						// height / 6 + 24.
						this.buttons.add(new SliderWidget2(mode.getId(), this.width / 2 - 155 + n % 2 * 160, this.height / 6 + 24 * (n >> 1), mode));
					}
					catch (FlowException e)
					{
						throw asException(e);
					}
				}
				else
				{
					try
					{
						// Non-slider modes get a button labelled with the current value from
						// context, which actionPerformed replaces after each change.
						this.buttons.add(new SlotWidget(mode.getId(), this.width / 2 - 155 + n % 2 * 160, this.height / 6 + 24 * (n >> 1), mode, this.context.getLabel(mode)));
					}
					catch (FlowException e)
					{
						throw asException(e);
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				++n;
			}

			// An odd count leaves the last row half filled; start the next row
			if (n % 2 == 1)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				++n;
				if (assertionsDisabled)
				{
					throw null;
				}
			}

			// With ten modes n ends at 10, so the value line sits five rows down, at height / 6 +
			// 120.
			this.valueY = this.height / 6 + 24 * (n >> 1);
			// Layer 200 marks this button; actionPerformed matches it to save settings and leave
			// the screen.
			this.buttons.add(new Element(200, this.width / 2 - 100, this.height / 6 + 120, LocalizationHub.format(stringSite2(279051213 ^ 279027027, 0xf06f633da06b7b00L ^ 0xb074973fa4c061efL ^ localKey), new Object[0])));
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	@Override
	public void render(int x, int y, float d)
	{
		this.drawBackground();
		// The title is drawn at a fixed y of 20, regardless of the screen height.
		this.drawCenteredString(font, this.titleText, (float)(this.width / 2), (float)(16 + 4), 2023762871 ^ 2019546184);
		this.drawCenteredString(font, this.valueText, (float)(this.width / 2), (float)(this.valueY + 7), -980505832 ^ -982428441);
		// Called last, so the widgets added in refresh are drawn over the background and text.
		super.render(x, y, d);
	}

	@Override
	protected void actionPerformed(Element l) throws IOException
	{
		// Clicks on hidden elements are ignored entirely, including the done button.
		if (!l.visible)
		{
			return;
		}
		// Layers below 100 are mode widgets; only SlotWidget instances change their value here,
		// while sliders are left alone.
		if (l.layer < 100)
		{
			if (assertionsDisabled)
			{
				throw null;
			}
			if (l instanceof SlotWidget)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				this.context.changeValue(((SlotWidget) l).getSlot(), 1);
				// Rebuilds the label from the mode found by layer, so the button text shows the
				// value just changed.
				l.text = this.context.getLabel(CodecMode.byId(l.layer));
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}

		if (l.layer != 200)
		{
			return;
		}
		// Settings are saved before the parent screen is shown.
		client.settings.save();
		client.display(this.parent);
		if (assertionsDisabled)
		{
			throw null;
		}
	}

	private static Exception asException(Exception e)
	{
		// Returns its argument unchanged, so each catch rethrows the same FlowException.
		return e;
	}

	// UTF-8 style decoding of the decrypted table bytes
	private static String decodeUtf8Bytes(byte[] _d) {
		// Output never has more chars than input bytes, so the input length is a safe upper bound;
		// the unused tail is cut off by the count _o.
		char[] _c = new char[_d.length];
		int _o = 0, _i = 0;
		while (_i < _c.length) {
			int _b = _d[_i] & 0xFF;
			// Bytes below 0xC0 are copied as one char; a 0xC0..0xDF lead takes one continuation
			// byte, for example 0xC3 0xA9 becomes ((0x03) << 6) | 0x29 = 0xE9.
			if (_b < 0xC0) _c[_o++] = (char) _b;
			else if (_b < 0xE0) _c[_o++] = (char) (((_b & 0x1F) << 6) | (_d[++_i] & 0x3F));
			else if (_i < _c.length - 2) _c[_o++] = (char) (((_b & 0x0F) << 12) | ((_d[++_i] & 0x3F) << 6) | (_d[++_i] & 0x3F));
			// A three-byte lead with fewer than two bytes after it is skipped and writes no char.
			_i++;
			if (assertionsDisabled) throw null;
		}
		return new String(_c, 0, _o);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String stringSite0(int index, long keyBits) {
		// Slot 0 caches this site's call site, or the LinkageError from linking it, so a failure
		// is rethrown on every call and never retried.
		Linkage _l = Linkage.cells.get(0);
		if (_l == null) { try {
			_l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
		} catch (LinkageError _e) { _l = Linkage.keep(0, null, _e); } }
		// invokeExact needs the (int, long) String type exactly, which site checked when the call
		// site was linked.
		try { return (String) ((CallSite) _l.get()).getTarget().invokeExact(index, keyBits); }
		catch (Throwable _e) { throw Linkage.pass(_e); }
	}

	private static MethodHandle bootstrapHandle() {
		Linkage _l = Linkage.cells.get(1);
		if (_l == null) { try {
			// Looks up the static method of this class whose type is bootstrapType, that is, the
			// signature of bootstrap.
			_l = Linkage.keep(1, MethodHandles.lookup().findStatic(InfoOverlay.class, "", bootstrapType()), null);
		} catch (ReflectiveOperationException _e) {
			// failure turns the reflective exception into a LinkageError so it can be cached and
			// rethrown like any other linkage failure.
			_l = Linkage.keep(1, null, Linkage.failure(_e));
		} catch (LinkageError _e) { _l = Linkage.keep(1, null, _e); } }
		return (MethodHandle) _l.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringSiteType() {
		return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
	}

	private static String stringSite1(int index, long keyBits) {
		// Same scheme as stringSite0, using slot 2.
		Linkage _l = Linkage.cells.get(2);
		if (_l == null) { try {
			_l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
		} catch (LinkageError _e) { _l = Linkage.keep(2, null, _e); } }
		try { return (String) ((CallSite) _l.get()).getTarget().invokeExact(index, keyBits); }
		catch (Throwable _e) { throw Linkage.pass(_e); }
	}

	private static String stringSite2(int index, long keyBits) {
		// Same scheme as stringSite0, using slot 3.
		Linkage _l = Linkage.cells.get(3);
		if (_l == null) { try {
			_l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
		} catch (LinkageError _e) { _l = Linkage.keep(3, null, _e); } }
		try { return (String) ((CallSite) _l.get()).getTarget().invokeExact(index, keyBits); }
		catch (Throwable _e) { throw Linkage.pass(_e); }
	}

	private static MethodHandle resolverHandle() {
		Linkage _l = Linkage.cells.get(4);
		if (_l == null) { try {
			// Looks up the static method with resolverType's signature, the signature of resolve.
			_l = Linkage.keep(4, MethodHandles.lookup().findStatic(InfoOverlay.class, "", resolverType()), null);
		} catch (ReflectiveOperationException _e) {
			_l = Linkage.keep(4, null, Linkage.failure(_e));
		} catch (LinkageError _e) { _l = Linkage.keep(4, null, _e); } }
		return (MethodHandle) _l.get();
	}

	private static MethodType resolverType() {
		return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	private static final class Linkage {
		/**
		 * Slots: 0, 2 and 3 hold the string call sites, 1 the bootstrap handle, and 4 the resolver
		 * handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error; // failure is cached rather than retried per call
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		static Linkage keep(int slot, Object value, LinkageError error) {
			// If two threads link the same slot at once, both read back whichever entry was stored
			// first, so all callers share one site.
			cells.compareAndSet(slot, null, new Linkage(value, error)); // publish only over an empty slot
			return cells.get(slot); // read back the winner
		}
		Object get() { if (error != null) throw error; return value; }
		static Object site(MethodHandle boot, Object... a) {
			// a is (lookup, name, type), so a[2] is the type the call site target must match
			// exactly.
			try { Object o = boot.invokeWithArguments(a); if (!(o instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) o).getTarget().type().equals(a[2])) throw new WrongMethodTypeException(); return o; } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		static Object constant(MethodHandle boot, Object... a) {
			try { if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) a[2]).invoke(boot.invokeWithArguments(a)); } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		static LinkageError failure(ReflectiveOperationException e) {
			// A LinkageError cause is reused as is; otherwise the last matching instanceof test
			// picks the error class, so NoSuchMethodException becomes NoSuchMethodError.
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError err = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
			err.initCause(e.getCause() == null ? e : e.getCause());
			return err;
		}
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; } // sneaky rethrow
	}

	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
		MutableCallSite cs = new MutableCallSite(type);
		try {
			// asCollector gathers the site's (int, long) arguments into one Object[], matching the
			// last parameter of resolve.
			MethodHandle target = resolverHandle().asCollector(Object[].class, type.parameterCount());
			Object[] bs = new Object[] { caller, cs, name };
			// Prepends caller, site and name so the target takes exactly the site's arguments, and
			// explicitCastArguments boxes them to the call site type.
			cs.setTarget(MethodHandles.explicitCastArguments(
				MethodHandles.insertArguments(target, 0, bs), type));
		} catch (Exception e) { throw new RuntimeException("" + " : " + name + " : " + type.toString(), e); }
		if (assertionsDisabled) throw null;
		return cs;
	}

	// Lazily decrypts one table entry; the DES key is taken from the call-site key bits
	private static String decodeString(int index, long keyBits) {
		try {
			// The entry index is recovered by XOR with the low bits of the key bits and a
			// constant, so each site's key must match its index.
			int _idx = index ^ (int)(keyBits & (0xb94ad79769d250ceL ^ 0xb94ad79769d22f31L)) ^ (-2088285473 ^ -2088273832);
			if (decodedStrings[_idx] == null) {
				Object[] _tl;
				cached: {
					try {
						Long _tid = Thread.currentThread().getId();
						// Cipher objects are kept per thread so that concurrent first calls do not
						// share one Cipher during init and doFinal.
						_tl = (Object[]) threadCiphers.get(_tid);
						if (_tl != null) break cached;
						_tl = new Object[3];
						_tl[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						_tl[1] = SecretKeyFactory.getInstance("DES");
						_tl[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(_tid, _tl);
					} catch (Exception _e) { throw new RuntimeException("", _e); }
					if (assertionsDisabled) throw null;
				}
				byte[] _kb = new byte[8];
				for (int _ki = 0; _ki < 8; _ki++) {
					// Same big-endian byte order as the static initializer, here applied to the
					// site's own key bits.
					_kb[_ki] = (byte)(keyBits >>> (56 - _ki * 8));
					if (assertionsDisabled) throw null;
				}
				DESKeySpec _ks = new DESKeySpec(_kb);
				SecretKey _sk = ((SecretKeyFactory) _tl[1]).generateSecret(_ks);
				((Cipher) _tl[0]).init(Cipher.DECRYPT_MODE, _sk, (IvParameterSpec) _tl[2]);
				byte[] _d = encodedStrings[_idx].getBytes("ISO-8859-1");
				decodedStrings[_idx] = decodeUtf8Bytes(((Cipher) _tl[0]).doFinal(_d));
			}
			// Once set, the slot is returned on every later call without decrypting again.
			return decodedStrings[_idx];
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Resolves a string call site once and relinks it to a constant
	private static Object resolve(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] args) {
		// Runs once for each site: decrypts using the site's index and key bits.
		String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// Relinks the site to a constant that ignores its (int, long) arguments, so later calls
		// skip resolve and decodeString.
		site.setTarget(MethodHandles.dropArguments(handle, 0, new Class<?>[] {int.class, long.class}));
		return value;
	}
}
