/*
 * A rectangular on-screen element with a position, a size, a label, a layer number and visibility
 * and enabled flags. Subclasses hook into it through onRender, onMove and onRelease. hitTest and
 * paint test the pointer against the same half-open rectangle, and paint records the result in
 * hovered as it draws. The string constants the class uses are stored DES-encrypted and decrypted
 * when first needed. Each call path is bound once, through a method-handle call site cached in
 * LinkageCell, to a constant holding the plain string.
 */
package app.strings;

import java.awt.Color;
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

public class Element extends DrawHelper {
	/**
	 * Per-thread cipher objects, keyed by thread id, which decryptString fills and reuses.
	 */
	private static final Map threadCiphers;
	public int layer;
	public float x;
	public float y;
	public boolean visible;
	public boolean enabled;
	public String text;
	protected boolean hovered;
	/**
	 * Resolved in the static initializer from a decrypted string, so it exists only if class
	 * initialization succeeds.
	 */
	protected static final ResourceIdentifier textStyle;
	public static boolean assertionsDisabled;
	protected int width;
	protected int height;
	private static final long key;
	/**
	 * Encrypted entries filled by the static initializer; stringCache at the same index holds each
	 * entry once decrypted.
	 */
	private static final String[] strings;
	private static final String[] stringCache;
	
	public int getWidth() {
		return this.width;
	}
	
	static {
		key = Bootstrap3.create(0x5eb8465233746d62L, 0x2f17bcefb578768cL, MethodHandles.lookup().lookupClass()).scale(0x1bdd4e8e71faL);
		try {
			long key = Element.key ^ 0x3403c274cbd6L;
			threadCiphers = new HashMap(13);

			// The packed string table is DES decrypted with a key derived from the class key
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int n2 = 2;
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			byte[] arrby = new byte[8];
			// The 64-bit key is split big-endian into the 8 DES key bytes: byte i is (key << 8i)
			// >>> 56, so byte 1 is bits 55..48.
			arrby[0] = (byte)(key >>> 56);
			int n4 = 1;
			while (n4 < 8) {
				arrby[n4] = (byte)(key << n4 * 8 >>> 56);
				++n4;
				if (assertionsDisabled) throw null;
			}
			DESKeySpec dESKeySpec = new DESKeySpec(arrby);
			// Mode 2 is Cipher.DECRYPT_MODE; CBC needs an 8-byte IV, and a fixed one is supplied.
			cipher.init(n2, secretKeyFactory.generateSecret(dESKeySpec), new IvParameterSpec(new byte[8]));
			String[] decoded = new String[2];
			int n = 0;
			String string = "";
			int length = "".length();
			int n6 = 40;
			int n5 = -1;
			// The first chunk starts at index 0 and is 40 chars long. Afterwards n5 sits on the
			// next length char, and the increment at the loop head moves past it, so the next
			// chunk starts at 41.
			while (true) {
				n5++;
				String string2 = string.substring(n5, n5 + n6);
				if (assertionsDisabled) throw null;
				// ISO-8859-1 maps each char 0–255 to one byte, so the ciphertext bytes come back
				// out of the string unchanged.
				String string3 = Element.decodeBytes(cipher.doFinal(string2.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) throw null;
				decoded[n++] = string3;
				if ((n5 += n6) >= length) {
					break;
				}
				// Each following chunk is prefixed by its length
				n6 = string.charAt(n5);
				if (assertionsDisabled) throw null;
			}
			strings = decoded;
			stringCache = new String[2];
			if (assertionsDisabled) throw null;
			textStyle = new ResourceIdentifier(Element.linkString(11119, 0x67b49f6742db1099L ^ key));
		} catch (Throwable throwable) {
			// Any failure, checked or not, leaves the class uninitialized.
			throw Element.rethrow(throwable);
		}
	}

	public Element(int n, int n2, int n3, String string) {
		// Convenience form with a default size of 200 by 20; the int coordinates widen to float.
		this(n, n2, n3, 200, 20, string);
	}

	public void attach(SceneDelegate sceneManager) {
		long key = Element.key ^ 0x1d856d47c3e6L;
		// Passes a resource named by a decrypted string, built through Scrollbar.createNarrow with
		// 1.0f, to the delegate's play method.
		sceneManager.play(Scrollbar.createNarrow(new ResourceIdentifier(Element.linkString2(26512, 0x199d0cc77a725457L ^ key)), 1.0f));
	}

	/**
	 * The result is false for an invisible or disabled element. Otherwise the point must lie in
	 * the half-open box [x, x+width) by [y, y+height). With x=10 and width=200, n=209 hits and
	 * n=210 misses.
	 */
	public boolean hitTest(GameClient gameClient, int n, int n2) {
		long key = Element.key ^ 0x3db2ff4ab6a1L;
		try {
			int n3;
			if (!this.visible) {
				n3 = 0;
				return n3 != 0;
			}
			if (!this.enabled) {
				n3 = 0;
				
				return n3 != 0;
			}
			if (assertionsDisabled) throw null;
			if (!((float)n >= this.x)) {
				n3 = 0;
				return n3 != 0;
			}
			if (assertionsDisabled) throw null;
			if (!((float)n2 >= this.y)) {
				n3 = 0;
				return n3 != 0;
			}
			if (assertionsDisabled) throw null;
			if (!((float)n < this.x + (float)this.width)) {
				n3 = 0;
				return n3 != 0;
			}
			if (assertionsDisabled) throw null;
			if (!((float)n2 < this.y + (float)this.height)) {
				n3 = 0;
				return n3 != 0;
			}
			if (assertionsDisabled) throw null;
			n3 = 1;
			if (assertionsDisabled) throw null;
			return n3 != 0;
		} catch (PayloadException payloadException) {
			 throw passThrough(payloadException);
		}
	}

	public void onMove(int n, int n2) {
	}

	protected void onRender(GameClient gameClient, int n, int n2) {
	}

	private static String decryptString(int n, long l) {
		try {
			// The cache slot comes from the int argument mixed with the low 15 bits of the long.
			// The full long then becomes the DES key below, so one argument pair selects both the
			// entry and its key.
			int n9 = n ^ (int)(l & 0x7fffL) ^ 20529;
			if (stringCache[n9] == null) {
				// One cipher set is cached per thread
				Object[] arrobject = (Object[])threadCiphers.get(Thread.currentThread().getId());
				if (arrobject == null) {
					try {
						arrobject = new Object[3];
						arrobject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						arrobject[1] = SecretKeyFactory.getInstance("DES");
						arrobject[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(Thread.currentThread().getId(), arrobject);
					} catch (Exception exception) {
						// A failure to build the cipher objects is wrapped unchecked, and nothing
						// is stored for this thread.
						throw new RuntimeException("", exception);
					}
					if (assertionsDisabled) throw null;
				}
				byte[] arrby = new byte[8];
				arrby[0] = (byte)(l >>> 56);
				int n21 = 1;
				while (n21 < 8) {
					arrby[n21] = (byte)(l << n21 * 8 >>> 56);
					++n21;
					if (assertionsDisabled) throw null;
				}
				DESKeySpec dESKeySpec = new DESKeySpec(arrby);
				SecretKey secretKey = ((SecretKeyFactory)arrobject[1]).generateSecret(dESKeySpec);
				Cipher cipher = (Cipher)arrobject[0];
				IvParameterSpec ivParameterSpec = (IvParameterSpec)arrobject[2];
				// The cached cipher is reinitialized on every miss because each entry may carry
				// its own key.
				cipher.init(2, secretKey, ivParameterSpec);
				byte[] arrby2 = Element.strings[n9].getBytes("ISO-8859-1");
				Cipher cipher2 = (Cipher)arrobject[0];
				stringCache[n9] = Element.decodeBytes(cipher2.doFinal(arrby2));
			}
			return stringCache[n9];
		} catch (Throwable throwable) {
			throw Element.rethrow(throwable);
		}
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
		// The site starts with no usable target; it is set below before the site is returned, so
		// the first call reaches the handler.
		MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			MethodHandle methodHandle;
			methodHandle = Element.bootstrapHandle();
			Class class_ = Object[].class;
			int n = methodType.parameterCount();
			// Collects all of the call's arguments into one Object[]. Lookup, site and name are
			// then bound in front, giving the four-parameter handler shape of bootstrapType2.
			methodHandle = methodHandle.asCollector(class_, n);
			Object[] arrobject = new Object[3];
			arrobject[0] = lookup;
			arrobject[1] = mutableCallSite;
			arrobject[2] = string;
			MethodHandle methodHandle2 = MethodHandles.insertArguments(methodHandle, 0, arrobject);
			// Casts the arguments and the return to the exact call type, which LinkageCell.site
			// checks against the requested type.
			MethodHandle methodHandle3 = MethodHandles.explicitCastArguments(methodHandle2, methodType);
			mutableCallSite.setTarget(methodHandle3);
		} catch (Exception exception) {
			throw new RuntimeException(new StringBuilder().append("").append(string).append("").append(methodType.toString()).toString(), exception);
		}
		if (assertionsDisabled) throw null;
		return mutableCallSite;
	}

	/**
	 * Decodes a UTF-8 style byte sequence. A byte below 192 becomes one char. Bytes 192–223 start
	 * a pair (5+6 bits): C3 A9 gives (3<<6)|41 = 233. Bytes from 224 up start a triple (4+6+6
	 * bits), used only when two more bytes follow and otherwise skipped. The char array can be
	 * sized by byte count because no byte yields more than one char.
	 */
	private static String decodeBytes(byte[] byArray) {
		int n = 0;
		int length;
		char[] cArray = new char[length = byArray.length];
		int n2 = 0;
		while (n2 < length) {
			int n3;
			if ((n3 = 255 & byArray[n2]) < 192) {
				cArray[n++] = (char)n3;
				if (assertionsDisabled) throw null;
			} else if (n3 < 224) {
				char c = (char)((char)(n3 & 31) << 6);
				c = (char)(c | (char)(byArray[++n2] & 63));
				cArray[n++] = c;
				if (assertionsDisabled) throw null;
			} else if (n2 < length - 2) {
				char c = (char)((char)(n3 & 15) << 12);
				c = (char)(c | (char)(byArray[++n2] & 63) << 6);
				cArray[n++] = c = (char)(c | (char)(byArray[++n2] & 63));
			}
			++n2;
			if (assertionsDisabled) throw null;
		}
		return new String(cArray, 0, n);
	}

	/**
	 * Returns 0 when invisible, 2 when visible and the flag is set, and 1 otherwise.
	 */
	protected int computeState(boolean bl) {
		long key = Element.key ^ 0x113de9702646L;
		int n = 1;
		if (!this.visible) {
			n = 0;
			if (assertionsDisabled) throw null;
		} else if (bl) {
			n = 2;
		}
		return n;
	}

	public void onRelease(int n, int n2) {
	}

	public boolean isHovered() {
		return this.hovered;
	}

	/**
	 * Draws nothing when disabled. Because hovered is updated here, isHovered reports the pointer
	 * position from the last paint, not the current one.
	 */
	public void paint(GameClient gameClient, int n, int n2) {
		long key = Element.key ^ 0x4d5ecee5494fL;
		boolean inside;
		if (!this.enabled) {
			return;
		}
		if (assertionsDisabled) throw null;
		RenderUtil.resetGl();
		// Alpha 80 out of 255 gives a translucent black backing across the full bounds.
		DrawHelper.fillRect(this.x, this.y, this.x + (float)this.width, this.y + (float)this.height, new Color(0, 0, 0, 80).getRGB());
		if (assertionsDisabled) throw null;
		inside = (float)n >= this.x && (float)n2 >= this.y && (float)n < this.x + (float)this.width && (float)n2 < this.y + (float)this.height;
		this.hovered = inside;
		if (this.hovered) {
			if (assertionsDisabled) throw null;
			// -1 as ARGB is opaque white.
			DrawHelper.fillRectFromCorners(this.x, this.y, this.x + (float)this.width, this.y + (float)this.height, -1);
			if (assertionsDisabled) throw null;
		}
		// Subclass drawing runs after the backing and hover rectangles but before the label, so
		// the text stays on top.
		this.onRender(gameClient, n, n2);
		// width/2 and height/2 use integer division, so a width of 201 centers at x+100.
		FontRenderer2.font16.drawCenteredString(this.text, this.x + (float)(this.width / 2), this.y + (float)(this.height / 2), -1);
	}

	public Element(int n, float f, float f2, int n2, int n3, String string) {
		super();
		this.visible = true;
		this.enabled = true;
		this.layer = n;
		this.x = f;
		this.y = f2;
		this.width = n2;
		this.height = n3;
		this.text = string;
	}

	public void setWidth(int n) {
		this.width = n;
	}

	private static PayloadException passThrough(PayloadException payloadException) {
		return payloadException;
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] arrobject) {
		// Decrypts once on the first call through the site. The call site is then retargeted
		// below, so later calls skip decryption.
		String string2 = Element.decryptString(((Integer)arrobject[0]).intValue(), ((Long)arrobject[1]).longValue());
		MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
		Class[] arrclass = new Class[2];
		arrclass[0] = Integer.TYPE;
		arrclass[1] = Long.TYPE;
		// The constant ignores the (int, long) arguments, so every later call through this site
		// returns the same string.
		mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, arrclass));
		return string2;
	}

	/**
	 * The erased generic cast lets any Throwable, checked or not, leave without a throws clause.
	 * The RuntimeException return type lets callers write throw in front of the call.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

	/**
	 * Cell 0 keeps this call path's site. A LinkageError raised while creating it is stored too,
	 * so every later call rethrows that same error.
	 */
	private static String linkString(int n, long l) {
		LinkageCell linkageCell = LinkageCell.cells.get(0);
		if (linkageCell == null) {
			try {
				Object callSite = LinkageCell.site(Element.bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", Element.stringType1()});
				linkageCell = LinkageCell.keep(0, callSite, null);
			} catch (LinkageError linkageError) {
				linkageCell = LinkageCell.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact requires the target type to be exactly (int, long)String, which
			// LinkageCell.site verified when the site was created.
			return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, l);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Cell 1 keeps the handle of a static Element method with the CallSite-producing signature of
	 * bootstrapType0.
	 */
	private static MethodHandle bootstrapHandle0() {
		LinkageCell linkageCell = LinkageCell.cells.get(1);
		if (linkageCell == null) {
			try {
				Class class_ = Element.class;
				String string = "";
				MethodHandle methodHandle = MethodHandles.lookup().findStatic(class_, string, Element.bootstrapType0());
				linkageCell = LinkageCell.keep(1, methodHandle, null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linkageCell = LinkageCell.keep(1, null, linkageError);
			}
		}
		MethodHandle methodHandle = (MethodHandle)linkageCell.get();
		return methodHandle;
	}

	private static MethodType bootstrapType0() {
		MethodType methodType = MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
		return methodType;
	}

	private static MethodType stringType1() {
		MethodType methodType = MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
		return methodType;
	}

	/**
	 * Uses cell 2, so this call path has its own site and constant, separate from linkString's.
	 */
	private static String linkString2(int n, long l) {
		LinkageCell linkageCell = LinkageCell.cells.get(2);
		if (linkageCell == null) {
			try {
				Object callSite = LinkageCell.site(Element.bootstrapHandle0(), new Object[]{MethodHandles.lookup(), "", Element.stringType1()});
				linkageCell = LinkageCell.keep(2, callSite, null);
			} catch (LinkageError linkageError) {
				linkageCell = LinkageCell.keep(2, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, l);
		} catch (Throwable throwable) {
			throw LinkageCell.pass(throwable);
		}
	}

	/**
	 * Cell 3 keeps the handle of the four-parameter handler that bootstrap binds into each site.
	 */
	private static MethodHandle bootstrapHandle() {
		LinkageCell linkageCell = LinkageCell.cells.get(3);
		if (linkageCell == null) {
			try {
				Class class_ = Element.class;
				String string = "";
				MethodHandle methodHandle = MethodHandles.lookup().findStatic(class_, string, Element.bootstrapType2());
				linkageCell = LinkageCell.keep(3, methodHandle, null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linkageCell = LinkageCell.keep(3, null, LinkageCell.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linkageCell = LinkageCell.keep(3, null, linkageError);
			}
		}
		MethodHandle methodHandle = (MethodHandle)linkageCell.get();
		return methodHandle;
	}

	private static MethodType bootstrapType2() {
		MethodType methodType = MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
		return methodType;
	}

	/**
	 * A write-once result of a lookup, holding either a value or the LinkageError that replaced
	 * it.
	 */
	private static final class LinkageCell {
		static final AtomicReferenceArray<LinkageCell> cells;
		final Object value;
		final LinkageError error;

		LinkageCell(Object object, LinkageError linkageError) {
			this.value = object;
			this.error = linkageError;
		}

		static LinkageCell keep(int n, Object object, LinkageError linkageError) {
			// compareAndSet stores only into an empty slot. When threads race, the first stored
			// cell wins, and every caller gets that cell back.
			cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
			LinkageCell loaded = (LinkageCell)((Object)cells.get(n));
			return loaded;
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			Object returnValue = this.value;
			return returnValue;
		}

		/**
		 * Runs a CallSite-producing handle. Anything else, or a site whose target type differs
		 * from the requested type in argument 2, is rejected. Errors pass through unchanged, and
		 * other throwables become BootstrapMethodError.
		 */
		static Object site(MethodHandle methodHandle, Object ... arrobject) {
			try {
				Object object = methodHandle.invokeWithArguments(arrobject);
				if (object instanceof CallSite) {
					if (!((CallSite)object).getTarget().type().equals(arrobject[2])) {
						throw new WrongMethodTypeException();
					}
					return object;
				}
				throw new ClassCastException();
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle methodHandle, Object ... arrobject) {
			try {
				// Requires a handle with at least two parameters whose first is a Lookup. Its
				// result is cast to the class passed in argument 2 via an identity handle.
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)arrobject[2]).invoke(methodHandle.invokeWithArguments(arrobject));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Converts a reflective exception into the matching LinkageError subtype, or returns the
		 * LinkageError cause directly if there is one. The later checks override the
		 * IncompatibleClassChangeError default.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
			IncompatibleClassChangeError incompatibleClassChangeError;
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError)reflectiveOperationException.getCause();
			}
			incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			}
			incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
			return incompatibleClassChangeError;
		}

		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T)throwable;
		}

		static {
			// Four slots, one for each of indices 0–3 used by linkString, bootstrapHandle0,
			// linkString2 and bootstrapHandle.
			cells = new AtomicReferenceArray(4);
		}
	}

}
