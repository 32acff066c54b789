/*
 * Builds a settings screen with a toggle button, a second button, a scrolling entry list and two
 * text lines, and decrypts its display strings at run time. The static initializer decrypts packed
 * chunks with a DES key derived from the long `key`. `decryptString` then decrypts one of those
 * results again, per index, with a per-call key. Each visible string is fetched through a lazily
 * linked call site, which is bound to a cached constant after the first decryption.
 * `CallSiteLinker` keeps each linked handle or link failure in a shared array, so it is built
 * once.
 */
package app.strings;

import app.strings.Context2.EntryType;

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


public class ScrollScreen extends ComponentBase {

	private Button secondButton;
	private final ResourceLoader loader;
	private static final String[] encryptedStrings;
	protected ComponentBase parent;
	public static boolean assertionsDisabled;
	private EntryList5 entryList;
	private final GameSettings settings;
	private Button firstButton;
	/**
	 * Mixed into each method's local seed by XOR; every key and string index used here derives
	 * from it.
	 */
	private static final long key = Bootstrap3.create(0xdb26ea6c9fd8bc5cL ^ 0x9884633898ab440bL,
			0x663c1b5e23fa9b41L ^ 0x48d80e0f1cdd0f83L, MethodHandles.lookup().lookupClass())
			.scale(0x6bf586d4d427fcbL ^ 0x6bf9053a2962d21L);

	/**
	 * Package-level static accessors let code outside this instance read the private fields
	 * without direct field access.
	 */
	static ResourceLoader getLoader(ScrollScreen scrollScreen) {
		return scrollScreen.loader;
	}

	static Button getSecondButton(ScrollScreen scrollScreen) {
		return scrollScreen.secondButton;
	}

	private static final String[] decryptedStrings;
	private static final Map threadCiphers;

	static {
		try {

			// The eight bytes of `seed`, most significant first, form the DES key; the IV is eight
			// zero bytes.
			long seed = key ^ (0xd969fea8ded16162L ^ 0xd969f7646237bfc2L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES")
							.generateSecret(new DESKeySpec(new byte[] { (byte) (seed >>> 56), (byte) (seed << 8 >>> 56),
									(byte) (seed << 16 >>> 56), (byte) (seed << 24 >>> 56), (byte) (seed << 32 >>> 56),
									(byte) (seed << 40 >>> 56), (byte) (seed << 48 >>> 56), (byte) (seed << 56 >>> 56) })),
					new IvParameterSpec(new byte[8]));
			// The first chunk is 24 characters long; every further chunk is preceded by a length character.
			String packed = "";
			int length = packed.length();
			String[] decrypted = new String[3];
			int count = 0;
			int chunkLength = 24;
			// Starts at -1 because the loop increments before reading, so the first chunk begins
			// at 0 and each later chunk starts just past its length character.
			int offset = -1;
			while (true) {
				offset++;
				String chunk = packed.substring(offset, offset + chunkLength);
				decrypted[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((offset += chunkLength) >= length)
					break;
				chunkLength = packed.charAt(offset);
			}
			// These first-pass results are the inputs that `decryptString` decrypts again by
			// index.
			encryptedStrings = decrypted;
			threadCiphers = new HashMap(13);
			decryptedStrings = new String[3];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}

	}

	/**
	 * Maps `stringId` to an array index using the low 15 bits of `seed`, then caches the result,
	 * so each index is decrypted at most once. The key bytes come from `seed`, high byte first.
	 */
	private static String decryptString(int stringId, long seed) {
		try {

			stringId = stringId ^ (int) (seed & 0x7fff) ^ (-1040629298 ^ -1040629168);
			if (decryptedStrings[stringId] == null) {
				Object decryptData[] = null;
				try {

					// Cipher objects are kept per thread id, because a `Cipher` carries init state
					// and must not be shared mid-operation. Each thread creates one set on first
					// use.
					final Long threadId = Thread.currentThread().getId();
					decryptData = (Object[]) threadCiphers.get(threadId);
					if (decryptData == null) {
						decryptData = (Object[]) new Object[3];
						decryptData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						decryptData[1] = SecretKeyFactory.getInstance("DES");
						decryptData[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, decryptData);
					}
				} catch (Exception exception) {
					throw new RuntimeException("", exception);
				}
				DESKeySpec keySpec = new DESKeySpec(new byte[] { (byte) (seed >>> 56), (byte) (seed << 8 >>> 56),
						(byte) (seed << 16 >>> 56), (byte) (seed << 24 >>> 56), (byte) (seed << 32 >>> 56),
						(byte) (seed << 40 >>> 56), (byte) (seed << 48 >>> 56), (byte) (seed << 56 >>> 56) });
				SecretKey key = ((SecretKeyFactory) decryptData[1]).generateSecret(keySpec);
				((Cipher) decryptData[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) decryptData[2]);
				byte[] bytes = encryptedStrings[stringId].getBytes("ISO-8859-1");
				decryptedStrings[stringId] = decodeBytes(((Cipher) decryptData[0]).doFinal(bytes));
			}
			return decryptedStrings[stringId];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}

	}

	// Decodes one-, two- and three-byte UTF-8 style sequences into characters.
	private static String decodeBytes(byte bytes[]) {
		int j = 0;
		char decodedChars[] = new char[bytes.length];
		int i = 0;
		for (int l = decodedChars.length; i < l; i++) {
			int v;
			if ((v = bytes[i] & 0xff) < 192)
				decodedChars[j++] = (char) v;
			else if (v < 224)
				decodedChars[j++] = (char) ((v & 0x1f) << 6 | bytes[++i] & 0x3f);
			else if (i < decodedChars.length - 2)
				decodedChars[j++] = (char) ((v & 0xf) << 12 | (bytes[++i] & 0x3f) << 6 | bytes[++i] & 0x3f);
		}

		return new String(decodedChars, 0, j);
	}

	/**
	 * Returns a `MutableCallSite` whose first call collects the arguments into an Object[] and
	 * passes them, after `lookup`, the site itself and `name`, to the handle from
	 * `bootstrapHandle`. `explicitCastArguments` adapts that handle back to the caller's `type`.
	 */
	private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {

			MethodHandle bootstrap = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			site.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(bootstrap, 0, new Object[] { lookup, site, name }), type));
		} catch (Exception e) {
			// Wraps any linking failure with the site name and type, so the failing call site can
			// be identified.
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		return site;
	}

	public ScrollScreen(ComponentBase parent, GameSettings settings, ResourceLoader loader) {
		this.parent = parent;
		this.settings = settings;
		this.loader = loader;
	}

	static GameSettings getSettings(ScrollScreen scrollScreen) {
		return scrollScreen.settings;
	}

	static Button getFirstButton(ScrollScreen scrollScreen) {
		return scrollScreen.firstButton;
	}

	@Override
	public void init() {
		long seed = key ^ (0xe1c10fb36017dee7L ^ 0xe1c166d8c8530e66L);
		// Buttons sit 38 pixels above the bottom. The first starts 155 left of centre; the second
		// starts 160 further right. With width 320 these are x=5 and x=165.
		components.add(this.firstButton = new Button(100, (this.width / 2) - 155, this.height - 38,
				EntryType.TOGGLE, this.settings.getValueString(EntryType.TOGGLE)));
		components.add(this.secondButton = new Button(6,
				(this.width / 2) - 155 + 160, this.height - 38,
				Strings2.format(siteString(-1937941419 ^ -1937948118,
						0xac5a81a54e060a0eL ^ 0x9df3fc7f4215d918L ^ seed), new Object[0])));
		// The list is created after the buttons, and `drawScreen` and `handleMouseInput` both use
		// it, so they depend on `init` having run.
		this.entryList = new EntryList5(this, this.minecraft);
		this.entryList.setOrigin(7, 8);
	}

	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks) {
		long seed = key ^ (0x284daccf247c1a64L ^ 0x284d90677639ec67L);
		// The list is drawn first, then the two text lines, then `super.drawScreen`, so the
		// buttons paint above the list.
		this.entryList.draw(mouseX, mouseY, partialTicks);
		this.drawString(this.fontRenderer, Strings2.format(siteStringOne(1552118455 ^ 1552091044,
				0x2207d0b9e2f7e466L ^ 0x2e90a80e8607fa9cL ^ seed), new Object[0]),
				(float) (this.width / 2), 16.0F, 16777215);
		this.drawString(this.fontRenderer,
				"(" + Strings2.format(siteStringTwo(-1117409523 ^ -1117397995,
						0x3babffa9f8e38c67L ^ 0x63132ac2cefb9495L ^ seed), new Object[0]) + ")",
				(float) (this.width / 2), (float) (this.height - 56),
				8421504);
		super.drawScreen(mouseX, mouseY, partialTicks);
	}

	@Override
	protected void actionPerformed(Element element) throws IOException {
		long seed = key ^ (0xce1c7b180697bca5L ^ 0xce1c63ddcf30532cL);
		// When `flags` is nonzero, `action` is only 0 or 1, so only the default branch runs. When
		// it is zero, the element's `layer` selects the case. Each case then returns, which blocks
		// fall-through.
		int flags = Flags.get();
		try {

			int action = element.visible ? 1 : 0;
			if (flags == 0) {
				if (action == 0)
					return;
				action = element.layer;
			}
			switch (action) {
				case 5:
					if (flags == 0)
						return;
				case 6:
					// Leaves this screen and shows the screen it was opened from.
					this.minecraft.setScreen(this.parent);
					if (flags == 0)
						return;
				case 100:
					if (flags == 0) {
						if (!(element instanceof Button))
							return;
						// Advances the setting by one step, then relabels the button with the new
						// value string.
						this.settings.changeValue(((Button) element).getSlot(), 1);
					}
					element.text = this.settings.getValueString(EntryType.TOGGLE);
					// Recomputes the scaled width and height and reinitializes the screen, so
					// every component is rebuilt for a setting that may change layout.
					AspectRatio layout = new AspectRatio(this.minecraft, this.minecraft.displayWidth,
							this.minecraft.displayHeight);
					int scaledWidth = layout.getWidth();
					int scaledHeight = layout.getHeight();
					this.setWorldAndResolution(this.minecraft, scaledWidth, scaledHeight);
					if (flags == 0)
						return;
				default:
					this.entryList.onScrollbarMoved(element);
					break;
			}
		} catch (RuntimeException exception) {
			throw exception;
		}

	}

	/**
	 * Runs on a site's first call: it decrypts the string for the given id and seed. It then
	 * retargets the site to a constant that ignores its int and long arguments, so later calls
	 * return the cached value without running this method.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String typeInfo,
			Object args[]) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constantHandle = MethodHandles.constant(java.lang.String.class, value);
		site.setTarget(MethodHandles.dropArguments(constantHandle, 0, new Class[] { Integer.TYPE, Long.TYPE }));
		return value;
	}

	@Override
	protected void handleMouseInput() throws IOException {
		super.handleMouseInput();
		this.entryList.handleMouse();
	}

	private static IOException passThrough(IOException exception) {
		return exception;
	}

	/**
	 * Throws any Throwable, checked or not, without declaring it, because the cast to `T` is
	 * erased. The `RuntimeException` return type lets callers write `throw rethrow(t)`.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 0 holds the bootstrap handle. If linking fails, the error is stored instead, so
		// every later call rethrows the same error.
		CallSiteLinker l = CallSiteLinker.cells.get(0);
		if (l == null) {
			try {

				l = CallSiteLinker.keep(0,
						MethodHandles.lookup().findStatic(ScrollScreen.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				l = CallSiteLinker.keep(0, null, CallSiteLinker.failure(e));
			} catch (LinkageError error) {
				l = CallSiteLinker.keep(0, null, error);
			}
		}
		return (MethodHandle) l.get();
	}

	private static MethodType bootstrapType() {
		// Its parameter list has the same shape as `bootstrapConstant`: lookup, mutable site, name
		// and argument array.
		return MethodType.methodType(Object.class,
				new Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class,
						java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class });
	}

	/**
	 * Slots 1, 3 and 4 each hold one call site, so the three string fetchers link independently.
	 * `invokeExact` requires the exact `(int,long)String` type, which the cast and argument types
	 * here supply.
	 */
	private static String siteString(int siteId, long dat) {
		CallSiteLinker cl = CallSiteLinker.cells.get(1);
		if (cl == null) {
			try {
				cl = CallSiteLinker.keep(1,
						CallSiteLinker.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				cl = CallSiteLinker.keep(1, null, e);
			}
		}
		try {
			return (String) ((CallSite) cl.get()).getTarget().invokeExact(siteId, dat);
		} catch (Throwable tt) {
			throw CallSiteLinker.pass(tt);
		}
	}

	private static MethodHandle siteBootstrapHandle() {
		// Slot 2 holds the shared handle that the three string sites are created from.
		CallSiteLinker cl = CallSiteLinker.cells.get(2);
		if (cl == null) {
			try {

				cl = CallSiteLinker.keep(2,
						MethodHandles.lookup().findStatic(ScrollScreen.class, "", siteBootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				cl = CallSiteLinker.keep(2, null, CallSiteLinker.failure(e));
			} catch (LinkageError error) {
				cl = CallSiteLinker.keep(2, null, error);
			}
		}
		return (MethodHandle) cl.get();
	}

	private static MethodType siteBootstrapType() {
		return MethodType.methodType(CallSite.class,
				new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	private static MethodType siteType() {
		return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
	}

	private static String siteStringOne(int siteId, long dat) {
		CallSiteLinker cl = CallSiteLinker.cells.get(3);
		if (cl == null) {
			try {
				cl = CallSiteLinker.keep(3,
						CallSiteLinker.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				cl = CallSiteLinker.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) cl.get()).getTarget().invokeExact(siteId, dat);
		} catch (Throwable tt) {
			throw CallSiteLinker.pass(tt);
		}
	}

	private static String siteStringTwo(int siteId, long dat) {
		CallSiteLinker cl = CallSiteLinker.cells.get(4);
		if (cl == null) {
			try {
				cl = CallSiteLinker.keep(4,
						CallSiteLinker.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError e) {
				cl = CallSiteLinker.keep(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) cl.get()).getTarget().invokeExact(siteId, dat);
		} catch (Throwable tt) {
			throw CallSiteLinker.pass(tt);
		}
	}

	/**
	 * Stores either a linked value or the `LinkageError` from a failed attempt, in five slots:
	 * slot 0 is the bootstrap handle, slot 2 the site bootstrap handle, and slots 1, 3 and 4 the
	 * string sites.
	 */
	private static final class CallSiteLinker {
		static final AtomicReferenceArray<CallSiteLinker> cells;
		final Object value;
		final LinkageError error;

		static {
			cells = new AtomicReferenceArray(5);
		}

		CallSiteLinker(Object v, LinkageError e) {
			this.value = v;
			this.error = e;
		}

		/**
		 * `compareAndSet` keeps only the first stored value. Threads that race here all get back
		 * whichever entry was stored first.
		 */
		static CallSiteLinker keep(int idx, Object v, LinkageError e) {
			cells.compareAndSet(idx, null, new CallSiteLinker(v, e));
			return cells.get(idx);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap handle and rejects a result that is not a `CallSite`, or whose
		 * target type differs from the requested type in `a[2]`.
		 */
		static Object site(MethodHandle b, Object... a) {
			try {
				Object cs = b.invokeWithArguments(a);
				if (!(cs instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) cs).getTarget().type().equals(a[2]))
					throw new WrongMethodTypeException();
				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable tt) {
				throw new BootstrapMethodError(tt);
			}
		}

		static Object constant(MethodHandle b, Object... a) {
			try {
				// Requires at least two parameters with a `Lookup` first. The result is passed
				// through an identity handle of class `a[2]`, which converts it to that class.
				if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) a[2]).invoke(b.invokeWithArguments(a));
			} catch (Error e) {
				throw e;
			} catch (Throwable tt) {
				throw new BootstrapMethodError(tt);
			}
		}

		/**
		 * Uses a `LinkageError` cause as it is. Otherwise it picks the error type that matches the
		 * reflective exception, defaulting to `IncompatibleClassChangeError`, and sets the cause
		 * to the original cause or the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError architype = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				architype = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				architype = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				architype = new NoSuchFieldError(e.getMessage());
			architype.initCause(e.getCause() == null ? e : e.getCause());
			return architype;
		}

		static <T extends Throwable> RuntimeException pass(Throwable tt) throws T {
			throw (T) tt;
		}

	}

}
