/*
 * Combines fixed renderer settings with a two-stage string table. The static block decrypts a
 * packed constant into encryptedStrings, using a DES key derived from the class seed. getName and
 * getDisplayName pass an index and a key into call sites that the Linkage cells link on first use.
 * decrypt selects a table entry, decrypts it again with the per-call key and caches the result in
 * decodedCache. The overrides report no weather, no sky darkening and fog everywhere, and return a
 * fixed sky vector, sun angle and brightness curve.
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

public class StringTable extends WorldRenderer {
	private static final long seed = Bootstrap3.forClass(0x2e41242c22f2ed68L, 0xd004410061ad9a26L, MethodHandles.lookup().lookupClass()).derive(0x0000fec71242c2f0L);
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, which are
	 * created on the thread's first cache miss in decrypt.
	 */
	private static final Map threadKeys = new HashMap(13);
	public static boolean assertionsDisabled;
	private static final String[] encryptedStrings;
	/**
	 * Holds each decrypt result at its derived index, so later calls for that index skip the
	 * cipher.
	 */
	private static final String[] decodedCache = new String[-600075026^-600075028];
	
	static {
		try {
			
			// The key bytes are placed most significant first, byte i taking the key shifted left
			// by i*8 and then down by 56. decrypt uses the same layout.
			long key=(seed^0x0000470c028881dcL);
			Cipher des=Cipher.getInstance("DES/CBC/PKCS5Padding");
			int m=Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			byte[] keyBytes=new byte[1802144524^1802144516];
			keyBytes[-1951714710^-1951714710] = (byte) ((key >>> (-1995886294^-1995886318)));
			for (int i = -1682812491^-1682812492; i < (491109062^491109070); i++) {
				keyBytes[i] = (byte) ((key << (i * 8) >>> 56));
				if (assertionsDisabled) {
					throw null;
				}
			}
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secret=keyFactory.generateSecret(keySpec);
			des.init(m,secret,new IvParameterSpec(new byte[8]));
			String[] values=new String[-133294964^-133294962];
			int ctr=1021683989^1021683989;
			// entries are packed back to back; each one after the first is preceded by its length
			String packed="";
			int packedLength="".length();
			// The first entry has a fixed length of 16 and is read from 0 to 15. pos then becomes
			// 16, and the char there gives the next length L. The pos++ at the top of the loop
			// skips that char, so the next part spans 17 to 17+L.
			int chunk=16;
			int pos=-1;
			while (true) {
				pos++;
				String part=packed.substring(pos, pos+chunk);
				if (assertionsDisabled) {
					throw null;
				}
				String value=toText(des.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if (assertionsDisabled) {
					throw null;
				}
				values[ctr++]=value;
				if ((pos+=chunk)>=packedLength) {
					break;
				}
				chunk=packed.charAt(pos);
				if (assertionsDisabled) {
					throw null;
				}
			}
			encryptedStrings=values;
			if (assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable ex) {throw rethrow(ex);}
	}
	
	@Override
	public boolean hasWeather() {
		// This and hasSkyDarkening XOR a literal with itself, which gives zero, so both return
		// false. isSolidBlock does the same for every x and y.
		return (1970813406^1970813406) != 0;
	}
	
	@Override
	public boolean hasSkyDarkening() {
		return (1512395867^1512395867) != 0;
	}
	
	@Override
	public boolean shouldRenderFog(int x, int y) {
		// The literals differ, so the XOR is nonzero and fog is reported for every x and y.
		return (-1327290866^-1327290867) != 0;
	}
	
	@Override
	public Tween createWeatherState() {
		return new StringTable$1(this);
	}
	
	@Override
	public boolean isSolidBlock(int x, int y) {
		return (1808335632^1808335632) != 0;
	}
	
	/**
	 * Uses the same decoding as EmptyText.toText. For example, 0xE2 0x82 0xAC gives
	 * (2<<12)|(2<<6)|44 = 8364.
	 */
	private static String toText(final byte[] bytes) {
		int textLen = 1045802023^1045802023;
		char[] text = new char[bytes.length];
		for (int i = -1179476785^-1179476785; i < text.length; i++) {
			int b = bytes[i] & 255;
			if (b < 192) {
				text[textLen++] = (char) (b);
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (b < 224) {
				text[textLen++] = (char) ((b & 31) << 6 | (bytes[++i] & 63));
				if (assertionsDisabled) {
					throw null;
				}
			}
			else if (i < text.length - 2) {
				text[textLen++] = (char) ( (b & 15) << 12 | (bytes[++i] & 63) << 6 | (bytes[++i] & 63) );
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(text, -88566815^-88566815, textLen);
	}
	
	@Override
	public void initRenderer() {
		this.tileMap = new BlockPatch(Biome.taigaMutated, 0.0F);
		// Both flags come out true, because each left-hand XOR is nonzero and each right-hand XOR
		// is zero.
		isFogEnabled = (171472764^171472765)!=(-1320737277^-1320737277);
		hasSkyLight = (-1124365063^-1124365064)!=(2059679577^2059679577);
		cloudHeight = -1;
	}
	
	@Override
	public Vector3 getSkyColor(float delta, float renderDistance) {
		return new Vector3((double) 0.2F, (double) 0.03F, (double) 0.03F);
	}
	
	@Override
	public float getSunAngle(long time,float delta){
		return 0.5f;
	}
	
	/**
	 * Creates a mutable call site of the requested type. Its target gathers the call's arguments
	 * into an Object[] and prepends caller, site and name, so the handle from
	 * constantBootstrapHandle receives (caller, site, name, args) and can retarget the site. Any
	 * setup failure is wrapped in a RuntimeException naming the site and type.
	 */
	private static CallSite bootstrapSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[3];
			args[0] = caller;
			args[1] = site;
			args[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
		}
		catch (Exception ex) {
			throw new RuntimeException("" + " : " + name + " : " + type.toString(), ex);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return site;
	}
	
	@Override
	public String getName() {
		// The key mixes in the class seed, and decrypt uses its low 15 bits to choose the table
		// index.
		return decryptName(10012, 0x3877b71b21a54bfdL ^ (seed ^ 0x00000ad1ea8a2a67L));
	}
	
	@Override
	public String getDisplayName() {
		return decryptDisplayName(9369, 0x226f56a9fa1a1a70L ^ (seed ^ 0x00004d9fabf6786eL));
		
	}
	
	@Override
	public WorldAccess2 createWorldRenderer() {
		return new TerrainGenerator3(this.world, world.getWorldInfo().isPersistent(), world.getSeed());
	}
	
	@Override
	protected void computeBrightnessCurve() {
		long key = (seed ^ 0x000027b9f3ed41fbL);
		float f1=0.1f;
		// Fills indices 0 to 15, so brightnessCurve needs at least 16 entries. With f1 = 0.1, i =
		// 0 gives f2 = 1 and a value of 0.1. i = 5 gives f2 = 2/3 and (1/3)/3*0.9+0.1 = 0.2. i =
		// 15 gives f2 = 0 and a value of 1.0.
		for(int i=1306269728^1306269728; i<=15; ++i) {
			float f2=1.f-(float)i/15.f;
			brightnessCurve[i]=(1.f-f2)/(f2*3.f+1.f)*(1.0f-f1)+f1;
		}
	}
	
	private static Object bootstrapConstant (final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] args) {
		// args holds the call's own index and key. After decrypting, the site's target becomes a
		// constant handle, so later calls through that site return the value without decrypting
		// again.
		final int i = (int) args[1048906657^1048906657];
		final long key = (long) args[1];
		final String value = decrypt(i,key);
		final MethodHandle methodHandle = MethodHandles.constant(String.class, value);
		site.setTarget(methodHandle);
		return value;
	}
	
	private static String decrypt(int i, long key) {
		try {
			// The given index is combined with the key's low 15 bits and a fixed literal, so the
			// same index with a different key lands in a different slot. An index outside
			// decodedCache raises an exception, which rethrow passes on.
			final int i1 = i ^ (int)(key & 0x7fffL) ^ 12316;
			if (decodedCache[i1] == null) {
				Object[] threadCrypto;
				// The labelled block is left early when this thread already has crypto objects, so
				// each thread builds them once and then reuses them.
				cached: {
					try {
						final Long threadId = Thread.currentThread().getId();
						threadCrypto = (Object[]) threadKeys.get(threadId);
						if (threadCrypto != null) {
							break cached;
						}
						(threadCrypto = new Object[-2048689083^-2048689082])[1526712574^1526712574] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						threadCrypto[1405945305^1405945304] = SecretKeyFactory.getInstance("DES");
						threadCrypto[-2104131724^-2104131722] = new IvParameterSpec(new byte[1135581198^1135581190]);
						threadKeys.put(threadId, threadCrypto);
					}
					catch (Exception ex) {
						throw new RuntimeException("", ex);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				final byte[] keyBytes = new byte[-1804878473^-1804878465];
				keyBytes[226415249^226415249] = (byte) (key >>> (1418578130^1418578154));
				for (int i2 = -1168282420^-1168282419; i2 < (875139450^875139442); ++i2) {
					keyBytes[i2] = (byte) (key << i2 * (724887965^724887957) >>> (-126147244^-126147220));
					if (assertionsDisabled) {
						throw null;
					}
				}
				final DESKeySpec keySpec = new DESKeySpec(keyBytes);
				final SecretKey secret = ((SecretKeyFactory) threadCrypto[2082420727^2082420726]).generateSecret(keySpec);
				((Cipher) threadCrypto[-736155918^-736155918]).init(-863464040^-863464038, secret, (IvParameterSpec) threadCrypto[1250782716^1250782718]);
				// The entry comes from the table built in the static block, so that block must
				// already have finished.
				byte[] bytes = encryptedStrings[i1].getBytes("ISO-8859-1");
				decodedCache[i1] = toText(((Cipher) threadCrypto[-98399776^-98399776]).doFinal(bytes));
			}
			return decodedCache[i1];
		}
		catch (Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static MethodHandle constantBootstrapHandle() {
		// Cell 0 caches the looked-up static handle of shape (Lookup, MutableCallSite, String,
		// Object[]) returning Object. A reflective failure is converted to a LinkageError and
		// cached as well.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, MethodHandles.lookup().findStatic(StringTable.class, "", constantBootstrapType()), null);
			}
			catch (ReflectiveOperationException error) {
				linked = Linkage.keep(0, null, Linkage.failure(error));
			}
			catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	private static MethodType constantBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	private static String decryptName(int index, long key) {
		// Cell 1 holds this method's own call site, and decryptDisplayName keeps a separate one in
		// cell 3, so the two sites are linked and retargeted independently.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		try {
			// invokeExact needs the target type to be exactly (int, long) returning String.
			// Linkage.site has already checked that the target type equals decryptType.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodHandle siteBootstrapHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findStatic(StringTable.class, "", siteBootstrapType()), null);
			}
			catch (ReflectiveOperationException error) {
				linked = Linkage.keep(2, null, Linkage.failure(error));
			}
			catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	private static MethodType siteBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}
	
	private static MethodType decryptType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}
	
	private static String decryptDisplayName(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	// caches each resolved handle or call site, or the linkage error raised while resolving it
	private static final class Linkage {
		/**
		 * Cells 0 and 2 hold bootstrap handles. Cells 1 and 3 hold the call sites for decryptName
		 * and decryptDisplayName.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;
		
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet only stores into an empty cell, so when threads race the first result
			// wins and every caller gets back the stored one.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		
		Object get() {
			// A cached error is thrown again on every call, and the lookup is never retried.
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				// The bootstrap must return a CallSite whose target type equals the type in
				// arguments[2]. Errors pass through unchanged, and any other throwable becomes a
				// BootstrapMethodError.
				Object made = bootstrap.invokeWithArguments(arguments);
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
		
		static Object constant(MethodHandle bootstrap, Object... arguments) {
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
		
		static LinkageError failure(ReflectiveOperationException thrown) {
			// A LinkageError cause is returned as it is. Otherwise access, method and field lookup
			// failures map to their matching Error, and anything else maps to
			// IncompatibleClassChangeError, with the cause attached.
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
		
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
