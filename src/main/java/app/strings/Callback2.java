/*
 * Holds one quad of vertex data: an int array of four equal records whose ints at offsets 4 and 5
 * are float bits, plus a count and an owning Direction. prepareData reshapes the array to the
 * layout Config.isWideFormat selects, getBounds looks up a ConfigSource2 from those floats once,
 * and getTransformed remaps the floats through that source once. onUpdate hands the surface and
 * this object to Dispatcher. The text for toString is decrypted with DES on first use, cached per
 * slot, and reached through call sites kept in the CallSiteCache slots.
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

public class Callback2 implements SurfaceListener {
	public Direction getOwner() {
		return owner;
	}
	/**
	 * Maps a thread id to that thread's Object[3] of cipher, key factory and zero IV, so
	 * decryptString never shares a Cipher between threads.
	 */
	private static final Map threadCiphers;
	/**
	 * One slot per entry of encoded; a slot stays null until decryptString fills it, and later
	 * calls return the cached String.
	 */
	private static final String[] decoded;
	private ConfigSource2 bounds = null;
	/**
	 * Pads each of the four records to twice its width, leaving zeros in the new half; 28 ints
	 * give width 7, stride 14 and a 56-int result.
	 */
	private static int[] widen(int[] data) {
		int width = data.length / 4;
		int stride = width * 2;
		int[] ret = new int[stride * 4];

		for(int i = 0; i < 4; ++i) {
			System.arraycopy(data, i * width, ret, i * stride, width);
			if(assertionsDisabled) throw null;
		}

		return ret;
	}
	/**
	 * The seed is XORed into the ordinal to pick the slot, and its eight bytes form the DES key,
	 * so one (ordinal, seed) pair names both the string and its key.
	 */
	private static String decryptString(int ordinal, long seed) {
		try {
			ordinal ^= (int)(seed & 0x7fff) ^ 0x57f1;
			if(decoded[ordinal] == null) {
					Object[] services;

					try {
							long tag = Thread.currentThread().getId();
							// Cipher objects are built once per thread and reused on later calls
							// from that thread.
							services = (Object[])threadCiphers.get(tag); if(services == null) {
									services = new Object[3];
									services[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
									services[1] = SecretKeyFactory.getInstance("DES");
									services[2] = new IvParameterSpec(new byte[8]);
									threadCiphers.put(tag, services);
							}
					}
					catch(Exception e) {
							throw new RuntimeException("", e);
					}

					byte[] keyBytes = new byte[8];
					// Key bytes are the seed in big-endian order: byte i is bits 63-8i down to
					// 56-8i, since the left shift drops the higher bytes and >>> 56 keeps the top
					// one.
					keyBytes[0] = (byte)(seed >>> 56);
					for(int i = 1; i < 8; ++i) {
							keyBytes[i] = (byte)(seed << (i * 8) >>> 56);
							if(assertionsDisabled) throw null;
					}

					DESKeySpec spec = new DESKeySpec(keyBytes);
					SecretKey key = ((SecretKeyFactory)services[1]).generateSecret(spec);

					((Cipher)services[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)services[2]);

					byte[] bytes = encoded[ordinal].getBytes("ISO-8859-1");
					decoded[ordinal] = wrapBytes(((Cipher)services[0]).doFinal(bytes));
			}

			return decoded[ordinal];
		}
		catch(Throwable throwable) {
			// rethrow lets checked exceptions from the cipher calls leave without a throws clause.
			throw rethrow(throwable);
		}
	}
	/**
	 * The call site's target collects every call argument into an Object[] and prepends lookup,
	 * callSite and name, so one bootstrap method with a fixed signature can serve any call site
	 * type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
			MutableCallSite callSite = new MutableCallSite(type);

			try {
					MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
					handle = MethodHandles.insertArguments(handle, 0, new Object[] { lookup, callSite, name });
					handle = MethodHandles.explicitCastArguments(handle, type);
					callSite.setTarget(handle);
			}
			catch(Exception e) {
					throw new RuntimeException("" + "" + name + "" + type.toString(), e);
			}

			if(assertionsDisabled) throw null;
			return callSite;
	}
	/**
	 * Bounds are computed from getData only on the first call and then cached; a ConfigSource2
	 * passed to the four-argument constructor skips the lookup.
	 */
	public ConfigSource2 getBounds() {
		if(bounds == null) {
			bounds = computeBounds(getData());
			if(assertionsDisabled) throw null;
		}
		return bounds;
	}
	/**
	 * prepareData runs here so data already has the current layout before any getter is called.
	 */
	public Callback2(int[] data, int count, Direction owner) {
		this.data = data;
		this.count = count;
		this.owner = owner;
		
		prepareData();
	}
	/**
	 * Any count other than -1 counts as full, including 0.
	 */
	public boolean isFull() {
		if(count != -1) {
			if(assertionsDisabled) throw null;
			return true;
		}
		return false;
	}
	private int[] transformed = null;
	/**
	 * Keeps only the first half of each record; 56 ints give width 14, stride 7 and a 28-int
	 * result.
	 */
	private static int[] decimate(int[] data) {
		int width = data.length / 4;
		int stride = width / 2;
		int[] ret = new int[stride * 4];
		for(int i = 0; i < 4; ++i) {
			System.arraycopy(data, i * width, ret, i * stride, stride);
			if(assertionsDisabled) throw null;
		}
		
		return ret;
	}
	protected final int count;
	/**
	 * Built once from getData and getBounds; later changes to data or bounds do not refresh it.
	 */
	public int[] getTransformed() {
		if(transformed == null) {
			transformed = transformVertices(getData(), getBounds());
			if(assertionsDisabled) throw null;
		}
		return transformed;
	}
	protected final Direction owner;
	public Callback2(int[] data, int count, Direction owner, ConfigSource2 bounds) {
		this.data = data;
		this.count = count;
		this.owner = owner;
		this.bounds = bounds;
		
		prepareData();
	}
	@Override
	public void onUpdate(Surface sender) {
		// Passes the sender and this object together as the handler's arguments.
		Dispatcher.dispatch(Dispatcher.surfaceHandler, new Object[] { sender, this });
	}
	@Override
	public String toString() {
		long seed = key ^ (0x7237a8ff93c495c8L ^ 0x7237aaf4c1e19e5aL);
		// data.length / 7 gives 4 for a 28-int array and 8 for a 56-int one.
		return callString0(-1675642121 ^ -1675648308, 0xd29adfdab07e2a90L ^ 0x89948fa3b67a157fL ^ seed) + (data.length / 7) + callString1(-2092805122 ^ -2092815690, 0x3936dc4b0e73ebdaL ^ 0xc00967579dc3545L ^ seed) + count + callString2(96200144 ^ 96180932, 0x577a03f9b384b9c7L ^ 0x4007b26cb0a9e105L ^ seed) + owner + callString3(460419497 ^ 460403657, 0xf7bc972090b9d3e5L ^ 0x8a04ff92051eb650L ^ seed) + bounds;
	}
	/**
	 * Repeated calls are harmless: after widening the array has 56 ints, so the wide branch no
	 * longer matches 28, and after decimating it has 28, so the narrow branch no longer matches
	 * 56. Arrays of any other length are left untouched.
	 */
	private void prepareData() {
		if(Config.isWideFormat()) {
			if(data.length != 28) return;
			if(assertionsDisabled) throw null;
			data = widen(data);
		}
		else {
			if(data.length != 56) return;
			data = decimate(data);
			if(assertionsDisabled) throw null;
		}
	}
	protected int[] data;
	private static PayloadException wrap(PayloadException e) {
		return e;
	}
	/**
	 * Re-runs prepareData on each call, so the returned array follows the current Config format.
	 */
	public int[] getData() {
		prepareData();
		return data;
	}
	public int getCount() {
		return count;
	}
	/**
	 * The floats at offsets 4 and 5 of each record give a box seeded at low 1 and high 0, and its
	 * centre is looked up. Example: points (0.25,0.5), (0.75,0.5), (0.75,0.9), (0.25,0.9) give lx
	 * 0.25, hx 0.75, ly 0.5, hy 0.9 and centre (0.5, 0.7).
	 */
	private static ConfigSource2 computeBounds(int[] data) {
		int boundsFlag = Flags.boundsFlag();
		float lx, ly, hx, hy;
		lx = ly = 1.0f;
		hx = hy = 0.0f;

		for(int i = 0, l = data.length / 4; i < 4; ++i) {
			int offset = i * l;
			float v0 = Float.intBitsToFloat(data[offset + 4]);
			float v1 = Float.intBitsToFloat(data[offset + 5]);
			lx = Math.min(lx, v0);
			ly = Math.min(ly, v1);
			hx = Math.max(hx, v0);
			// top is held apart from hy because the early return below uses top while hy is still
			// the value from before this vertex.
			float top = Math.max(hy, v1);
			// a non-zero flag stops after the first vertex
			if(boundsFlag != 0) return GameClient.getInstance().getSourceRegistry().findSource(top, (ly + hy) / 2.0f);
			hy = top;
		}

		float vw = (lx + hx) / 2.0f;
		float vh = (ly + hy) / 2.0f;

		return GameClient.getInstance().getSourceRegistry().findSource(vw, vh);
	}
	/**
	 * After the first call the call site is relinked to a constant that ignores its (int, long)
	 * arguments, so later calls skip decryption.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] info) {
			String value = decryptString(((Integer)info[0]).intValue(), ((Long)info[1]).longValue());
			MethodHandle handle = MethodHandles.constant(String.class, value);
			handle = MethodHandles.dropArguments(handle, 0, new Class[] { int.class, long.class });
			callSite.setTarget(handle);
			return value;
	}
	/**
	 * Decodes bytes as UTF-8-style sequences into chars: below 0xC0 one byte, below 0xE0 two
	 * bytes, otherwise three bytes when two more remain. Example: 0xC3 0xA9 gives (0x03 << 6) |
	 * 0x29 = 0xE9.
	 */
	private static String wrapBytes(byte[] raw) {
			int i = 0;
			char[] editorSucks = new char[raw.length];
			for(int j = 0, l = raw.length; j < l; ++j) {
					int v;
					if((v = 0xff & raw[j]) < 0xc0) {
							editorSucks[i++] = (char)v;
					}
					else if(v < 0xe0) {
							char x = (char)(((char)(v & 0x1f)) << 6);
							x |= raw[++j] & 0x3f;
							editorSucks[i++] = x;
					}
					else if(j < (l - 2)) {
							char x = (char)(((char)(v & 0xf)) << 12);
							x |= (char)((raw[++j] & 0x3f)) << 6;
							x |= raw[++j] & 0x3f;
							editorSucks[i++] = x;
					}
					if(assertionsDisabled) throw null;
			}

			return new String(editorSucks, 0, i);
	}
	private static int[] transformVertices(int[] data, ConfigSource2 bounds) {
		// Works on a copy, so the cached data array keeps its unmapped values.
		int[] ret = data.clone();
		int wd = bounds.width / Math.max(1, bounds.sourceWidth);
		int hd = bounds.height / Math.max(1, bounds.sourceHeight);
		int step = ret.length / 4;

		for(int i = 0; i < 4; ++i) {
			int offset = i * step;
			float v0 = Float.intBitsToFloat(ret[offset + 4]);
			float v1 = Float.intBitsToFloat(ret[offset + 5]);
			// Only the two floats at offsets 4 and 5 of each record are remapped; all other ints
			// are copied unchanged.
			v0 = bounds.mapX(v0);
			v1 = bounds.mapY(v1);
			ret[offset + 4] = Float.floatToRawIntBits(v0);
			ret[offset + 5] = Float.floatToRawIntBits(v1);
		}

		return ret;
	}
	public static boolean assertionsDisabled;
	/**
	 * Mixed into every seed that toString passes, so each string's key depends on this value.
	 */
	private static final long key = Bootstrap3.create(0x7cfeb7cae0fafec4L ^ 0xd9c7763eb471e4c5L, 0x5bbf0b1521e8c065L ^ 0x3e0697f4ed4a988eL, MethodHandles.lookup().lookupClass()).scale(0x7bc0ba45bf97c3d1L ^ 0x7bc0882d2e26287fL);
	/**
	 * Ciphertext kept as ISO-8859-1 strings, so getBytes in decryptString returns the original
	 * bytes one to one.
	 */
	private static final String[] encoded;
	
	/**
	 * The handle is looked up once and stored in slot 0; a failed lookup is stored too and thrown
	 * again on each later call.
	 */
	private static MethodHandle bootstrapHandle() {
			CallSiteCache cache = CallSiteCache.cells.get(0);
			if(cache == null) {
					try {
							MethodHandle handle = MethodHandles.lookup().findStatic(Callback2.class, "", bootstrapType());
							cache = CallSiteCache.keep(0, handle, null);
					}
					catch(ReflectiveOperationException ex) {
							cache = CallSiteCache.keep(0, null, CallSiteCache.failure(ex));
					}
					catch(LinkageError error) {
							cache = CallSiteCache.keep(0, null, error);
					}
			}
			return (MethodHandle)cache.get();
	}
	static {
			try {
					threadCiphers = new HashMap(511340147 ^ 511340158);
					// Derives the seed for the key that decrypts the encoded table itself.
					long smear = key ^ (0x84322cbe3bdf6748L ^ 0x8432621c9e91c963L);
					Cipher enc = Cipher.getInstance("DES/CBC/PKCS5Padding");
					SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
					byte[] keyBytes = new byte[8];
					keyBytes[0] = (byte)(smear >>> 56);
					for(int n = 1; n < 8; ++n) keyBytes[n] = (byte)(smear << (n * 8) >>> 56);
					enc.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
					String[] strings = new String[4];
					String groomingBrush = "";
					int i = 0;
					int j = -1;
					int l = groomingBrush.length();
					int k = 32;
					boolean second = false;
					// the encoded data comes in two parts of length-prefixed blocks
					while(true) {
							// Each pass decrypts the k characters that follow position j; the
							// character after a block gives the length of the next block.
							String combing = wrapBytes(enc.doFinal(groomingBrush.substring(++j, j + k).getBytes("ISO-8859-1"))).intern();
							strings[i++] = combing;
							if((j += k) < l) {
									k = groomingBrush.charAt(j);
									continue;
							}
							// The second part is read only once; when it runs out the loop ends.
							if(second) break;
							groomingBrush = "";
							l = groomingBrush.length();
							k = 32;
							j = -1;
							second = true;
					}
					encoded = strings;
					decoded = new String[4];
			}
			catch(Throwable vw) {
					throw rethrow(vw);
			}
	}
	
	/**
	 * T is inferred as RuntimeException at the call site, so any Throwable passes the compiler's
	 * checks; the return type lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
			throw (T)throwable;
	}
	
	/**
	 * Slot 1 holds the linked call site; callString1 to callString3 do the same with slots 3, 4
	 * and 5.
	 */
	private static String callString0(int x, long y) {
			CallSiteCache site = CallSiteCache.cells.get(1);
			if(site == null) {
					try {
							Object callSite = CallSiteCache.site(bootstrapHandleCallSite(), MethodHandles.lookup(), "", stringSiteType());
							site = CallSiteCache.keep(1, callSite, null);
					}
					catch(LinkageError le) {
							site = CallSiteCache.keep(1, null, le);
					}
			}
			try {
					return (String)((CallSite)site.get()).getTarget().invokeExact(x, y);
			}
			catch(Throwable throwable) {
					throw CallSiteCache.pass(throwable);
			}
	}
	
	/**
	 * Shares slot 2 with no other method; the handle it returns builds each string call site.
	 */
	private static MethodHandle bootstrapHandleCallSite() {
			CallSiteCache cache = CallSiteCache.cells.get(2);
			if(cache == null) {
					try {
							MethodHandle handle = MethodHandles.lookup().findStatic(Callback2.class, "", callSiteBootstrapType());
							cache = CallSiteCache.keep(2, handle, null);
					}
					catch(ReflectiveOperationException ex) {
							cache = CallSiteCache.keep(2, null, CallSiteCache.failure(ex));
					}
					catch(LinkageError error) {
							cache = CallSiteCache.keep(2, null, error);
					}
			}
			return (MethodHandle)cache.get();
	}
	
	private static MethodType bootstrapType() {
			return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}
	
	private static MethodType stringSiteType() {
			return MethodType.methodType(String.class, new Class[] { int.class, long.class });
	}
	
	private static MethodType callSiteBootstrapType() {
			return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}
	
	private static String callString1(int x, long y) {
			CallSiteCache site = CallSiteCache.cells.get(3);
			if(site == null) {
					try {
							Object callSite = CallSiteCache.site(bootstrapHandleCallSite(), MethodHandles.lookup(), "", stringSiteType());
							site = CallSiteCache.keep(3, callSite, null);
					}
					catch(LinkageError le) {
							site = CallSiteCache.keep(3, null, le);
					}
			}
			try {
					return (String)((CallSite)site.get()).getTarget().invokeExact(x, y);
			}
			catch(Throwable throwable) {
					throw CallSiteCache.pass(throwable);
			}
	}
	
	private static String callString2(int x, long y) {
			CallSiteCache site = CallSiteCache.cells.get(4);
			if(site == null) {
					try {
							Object callSite = CallSiteCache.site(bootstrapHandleCallSite(), MethodHandles.lookup(), "", stringSiteType());
							site = CallSiteCache.keep(4, callSite, null);
					}
					catch(LinkageError le) {
							site = CallSiteCache.keep(4, null, le);
					}
			}
			try {
					return (String)((CallSite)site.get()).getTarget().invokeExact(x, y);
			}
			catch(Throwable throwable) {
					throw CallSiteCache.pass(throwable);
			}
	}
	
	private static String callString3(int x, long y) {
			CallSiteCache site = CallSiteCache.cells.get(5);
			if(site == null) {
					try {
							Object callSite = CallSiteCache.site(bootstrapHandleCallSite(), MethodHandles.lookup(), "", stringSiteType());
							site = CallSiteCache.keep(5, callSite, null);
					}
					catch(LinkageError le) {
							site = CallSiteCache.keep(5, null, le);
					}
			}
			try {
					return (String)((CallSite)site.get()).getTarget().invokeExact(x, y);
			}
			catch(Throwable throwable) {
					throw CallSiteCache.pass(throwable);
			}
	}
	
	/**
	 * Six write-once slots, each holding either a value or the LinkageError raised while producing
	 * it.
	 */
	private static final class CallSiteCache {
			final Object v;
			final LinkageError e;
			static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
			
			CallSiteCache(Object value, LinkageError error) {
					v = value;
					e = error;
			}
			
			/**
			 * compareAndSet lets only the first writer store an entry; every racer then reads back
			 * that same entry.
			 */
			static CallSiteCache keep(int pos, Object value, LinkageError error) {
					cells.compareAndSet(pos, null, new CallSiteCache(value, error));
					return cells.get(pos);
			}
			
			/**
			 * A stored error is thrown again on every call, so a failed link never retries.
			 */
			Object get() {
					if(e != null) throw e;
					return v;
			}
			
			/**
			 * Checks the bootstrap result is a CallSite whose target type equals args[2];
			 * non-Error failures become BootstrapMethodError.
			 */
			static Object site(MethodHandle recipe, Object... args) {
					try {
							Object site = recipe.invokeWithArguments(args);
							if(!(site instanceof CallSite)) throw new ClassCastException();
							if(!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
							return site;
					}
					catch(Error e) {
							throw e;
					}
					catch(Throwable t) {
							throw new BootstrapMethodError(t);
					}
			}
			
			/**
			 * Rejects recipes without a leading Lookup parameter; the identity handle on args[2]
			 * casts the result to that class.
			 */
			static Object constant(MethodHandle recipe, Object... args) {
					try {
							if((recipe.type().parameterCount() < 2) || (recipe.type().parameterType(0) != MethodHandles.Lookup.class)) throw new BootstrapMethodError();
							return MethodHandles.identity((Class)args[2]).invoke(recipe.invokeWithArguments(args));
					}
					catch(Error e) {
							throw e;
					}
					catch(Throwable t) {
							throw new BootstrapMethodError(t);
					}
			}
			
			/**
			 * Maps each reflective exception to the matching LinkageError, prefers an existing
			 * LinkageError cause, and keeps the original cause chain.
			 */
			static LinkageError failure(ReflectiveOperationException ex) {
					if(ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
					LinkageError gen = new IncompatibleClassChangeError(ex.getMessage());
					if(ex instanceof IllegalAccessException) gen = new IllegalAccessError(ex.getMessage());
					if(ex instanceof NoSuchMethodException) gen = new NoSuchMethodError(ex.getMessage());
					if(ex instanceof NoSuchFieldException) gen = new NoSuchFieldError(ex.getMessage());
					gen.initCause(ex.getCause() != null ? ex.getCause() : ex);
					return gen;
			}
			
			static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
					throw (T)thrown;
			}
	}
}
