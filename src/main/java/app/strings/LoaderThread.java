/*
 * Background thread that downloads one ImageLoader2's image. run logs the url and file. When
 * isRemoteUrl is true it hands the work to the owner's fetch. Otherwise it opens an
 * HttpURLConnection through the client's proxy, saves the body to the owner's file when one is
 * set, decodes it, applies the owner's filter and passes the result to setImage. On the connection
 * path the finally block disconnects and sets the owner's loaded flag from its image, on success
 * or failure. Log text uses the same encrypted call-site scheme as ImageLoader2, with its own seed
 * and five linkage slots.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

class LoaderThread extends Thread
{
	/**
	 * Ciphertexts from the static initializer. There are three slots, one per log string resolved
	 * in run.
	 */
	private static final String[] cipherTexts;
	/**
	 * The loader whose url, file and filter this thread reads and whose image it sets.
	 */
	final ImageLoader2 owner;
	/**
	 * Plaintext cache parallel to cipherTexts, filled on first use by decryptString.
	 */
	private static final String[] decodedStrings;
	/**
	 * Per-thread-id cipher objects reused by decryptString.
	 */
	private static final Map cipherCache;
	/**
	 * Per-class key base. Every key in this class is this value XORed with a per-method constant.
	 */
	private static final long seed = Bootstrap3.create(0x2d124f072c7f613dL ^ 0x3ff74c43a5580288L,
			0x521c23902266c3e1L ^ 0x468c1e808eb7bbcdL, MethodHandles.lookup().lookupClass())
			.scale(0x8fd45f31a62e3dc7L ^ 0x8fd4e182ba60da08L);

	static {
		// Builds a DES/CBC decryptor with a zero IV and big-endian key bytes, the same layout as
		// in ImageLoader2.
		try {
			cipherCache = new HashMap(13);
			long key = seed ^ (0x4e22e0a30cc2940cL ^ 0x4e22bf8583d06ff1L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 2;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = ((byte)(int)(key >>> 56));
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = ((byte)(int)(key << i * 8 >>> 56));
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// the encrypted strings are stored as length-prefixed chunks
			String[] encrypted = new String[3];
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			int chunkLength = 64;
			int position = -1;
			// A single block: the first chunk is 64 chars long, and each later length is read from
			// the char just after the previous chunk. The loop stops once position reaches the
			// data length.
			while (true) {
				position++;
				String chunk = data.substring(position, position + chunkLength);
				encrypted[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((position += chunkLength) >= dataLength) {
					break;
				}
				chunkLength = data.charAt(position);
			}
			cipherTexts = encrypted;
			decodedStrings = new String[3];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * The name comes from startLoading as a decrypted prefix plus a counter.
	 */
	LoaderThread(ImageLoader2 imageLoader, String name)
	{
		super(name);
		this.owner = imageLoader;
	}

	private static Exception unwrap(Exception exception)
	{
		return exception;
	}

	/**
	 * The remote path returns before the try, so this finally block does not run there. In that
	 * case fetchImage sets loaded itself.
	 */
	public void run()
	{
		long key = seed ^ (0xdf8e38636c8b36f5L ^ 0xdf8e1bb5f18e6263L);
		HttpURLConnection connection = null;
		// Logs with a parameter array of the url and the target file, which may be null.
		ImageLoader2.getLogger().debug(stringSite0(-484318586 ^ -484319520, 0x1e3ec4b573b811adL ^ 0x672d34b97c1a5776L ^ key), (new Object[]{ImageLoader2.getUrl(this.owner), ImageLoader2.getFile(this.owner)}));

		if (ImageLoader2.isRemoteUrl(this.owner)) {
			ImageLoader2.fetch(this.owner);

			return;
		}
		try {
			// Opens through the client's proxy so downloads follow the same routing as the rest of
			// the client.
			connection = (HttpURLConnection) new URL(ImageLoader2.getUrl(this.owner)).openConnection(GameClient.getInstance().getProxy());
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.connect();

			// Only 2xx responses are decoded. For example, 301 gives 3 and goes to the
			// error-stream branch.
			if (connection.getResponseCode() / 100 == 2) {
				File file = ImageLoader2.getFile(this.owner);
				BufferedImage image;
				if (file != null) {
					// The stream is saved to disk first and the image is then read back from the
					// file. A later load can therefore find it through imageFile.isFile.
					FileUtils.copyInputStreamToFile(connection.getInputStream(), ImageLoader2.getFile(this.owner));
					file = ImageLoader2.getFile(this.owner);
					image = ImageIO.read(file);
				} else {
					// Without a file, the image is decoded straight from the response stream.
					image = TextureUploader.readImage(connection.getInputStream());
				}

				if (ImageLoader2.getFilter(this.owner) != null) {
					image = ImageLoader2.getFilter(this.owner).apply(image);
				}

				this.owner.setImage(image);
			} else if (connection.getErrorStream() != null) {
				Config.consumeStream(connection.getErrorStream());
			}
		}
		catch (Exception failure)
		{
			// Any failure is logged with its class name and message. The thread then ends
			// normally.
			ImageLoader2.getLogger().error(stringSite1(754665633 ^ 754659739, 0x5a55672d046647e6L ^ 0x47e2c2a3d5154460L ^ key) + failure.getClass().getName()
					+ stringSite2(2132690392 ^ 2132692881, 0xac88b6834a3022c2L ^ 0x997c44294c98d234L ^ key) + failure.getMessage());
		}
		finally
		{
			// Disconnect runs even after an exception, as long as the connection was opened.
			if (connection != null) {
				connection.disconnect();
			}

			// Written after every connection attempt, so the owner's loaded goes from null to true
			// or false.
			this.owner.loaded = (ImageLoader2.getImage(this.owner) != null);
		}
	}

	/**
	 * The slot is the call-site int XORed with masked low seed bits and a constant. The first call
	 * per slot decrypts with a key built from the seed argument, and later calls return the cached
	 * plaintext.
	 */
	private static String decryptString(int index, long seed)
	{
		try
		{
			int cipherIndex = index ^ (int) (seed & (0x3e876441db2394f5L ^ 0x3e876441db23eb0aL)) ^ (-2100266187 ^ -2100277890);
			if (decodedStrings[cipherIndex] == null)
			{
				Object[] localObjects;
				try
				{
					Long threadId = Thread.currentThread().getId();
					localObjects = (Object[])cipherCache.get(threadId);
					if (localObjects == null)
					{
						localObjects = new Object[3];
						localObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						localObjects[1] = SecretKeyFactory.getInstance("DES");
						localObjects[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId,localObjects);
					}
				}
				catch (Exception croke)
				{
					throw new RuntimeException("",croke);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = ((byte)(int)(seed >>> 56));
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = ((byte)(int)(seed << i * 8 >>> 56));
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory)localObjects[1]).generateSecret(keySpec);
				((Cipher)localObjects[0]).init(2,key,(IvParameterSpec)localObjects[2]);
				byte[] cipherBytes = cipherTexts[cipherIndex].getBytes("ISO-8859-1");
				decodedStrings[cipherIndex] = bytesToString(((Cipher)localObjects[0]).doFinal(cipherBytes));
			}
			return decodedStrings[cipherIndex];
		}
		catch (Throwable spurious)
		{
			throw rethrow(spurious);
		}
	}

	/**
	 * UTF-8-style decoding as in ImageLoader2: one, two or three bytes per char. A three-byte lead
	 * without two following bytes is dropped.
	 */
	private static String bytesToString(byte[] byteArray)
	{
		int d = 0;
		char[] charArray = new char[byteArray.length];
		for (int i = 0; i < charArray.length; i++)
		{
			int j=byteArray[i] & 0xFF;
			if (j < 192) {
				charArray[(d++)] = ((char)j);
			} else if (j < 224) {
				char c3 = (char)((j & 0x1F) << '\006');
				i++;
				c3 = (char)(c3 | (char)(byteArray[i] & 0x3F));
				charArray[(d++)] = c3;
			} else if (i < charArray.length - '\002') {
				char c3 = (char)((j & 0xF) << '\f');
				i++;
				c3 = (char)(c3 | (char)(byteArray[i] & 0x3F) << '\006');
				i++;
				c3 = (char)(c3 | (char)(byteArray[i] & 0x3F));
				charArray[(d++)] = c3;
			}
		}
		return new String(charArray, 0, d);
	}

	/**
	 * The erased generic cast throws any Throwable without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared) throws T {
		throw (T) undeclared;
	}

	/**
	 * Decrypts once, then binds the site to a constant that ignores the (int, long) arguments.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args){
		String s = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle noargHandle = MethodHandles.constant(String.class, s);

		Class<?>[] classes = new Class[2];
		classes[0] = int.class;
		classes[1] = long.class;

		callSite.setTarget(MethodHandles.dropArguments(noargHandle, 0, classes));
		
		return s;
	}

	/**
	 * Binds the lookup, the site and the name in front of the bootstrapString handle. The call's
	 * arguments are collected into an Object[] and cast back to the site type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle mh = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] out = new Object[3];
			out[0] = lookup;
			out[1] = callSite;
			out[2] = name;
			callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0, out), type));
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
		}
		return callSite;
	}

	/**
	 * Slot 0. The first call links the site, a LinkageError is cached and rethrown on later calls,
	 * and invokeExact needs exactly (int, long).
	 */
	private static String stringSite0(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 holds a static method of this class with the bootstrap signature. Reflective failures
	 * become LinkageErrors.
	 */
	private static MethodHandle bootstrapCallHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LoaderThread.class, "", bootstrapCallType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

  private static MethodType bootstrapCallType() {
    Class<?>[] clazz = new Class[3];
    clazz[0] = MethodHandles.Lookup.class;
    clazz[1] = String.class;
    clazz[2] = MethodType.class;
    return MethodType.methodType(CallSite.class,clazz);
  }

  private static MethodType stringSiteType() {
		Class<?>[] cparam2 = new Class[2];
		cparam2[0] = int.class;
		cparam2[1] = long.class;
		return MethodType.methodType(String.class, cparam2);
	}

	/**
	 * Same linking as stringSite0, using slot 2.
	 */
	private static String stringSite1(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking as stringSite0, using slot 3.
	 */
	private static String stringSite2(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 4 holds the handle for the bootstrapString signature used as each site's first target.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(LoaderThread.class, "", bootstrapStringType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

  private static MethodType bootstrapStringType() {
		Class<?>[] cparam2 = new Class[4];
		cparam2[0] = MethodHandles.Lookup.class;
		cparam2[1] = MutableCallSite.class;
		cparam2[2] = String.class;
		cparam2[3] = Object[].class;
		return MethodType.methodType(Object.class, cparam2);
	}

/**
 * Five slots: 0, 2 and 3 for the string sites, 1 for the bootstrap handle and 4 for the string
 * bootstrap handle.
 */
private static final class CallSiteLinkage {
  static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
  
  final Object value;
  
  final LinkageError error;
  
  CallSiteLinkage(Object paramObject, LinkageError paramLinkageError) {
    this.value = paramObject;
    this.error = paramLinkageError;
  }
  
  /**
   * Only the first entry stored in a slot survives. Racing threads all read back that entry.
   */
  static CallSiteLinkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError) {
    cells.compareAndSet(paramInt, null, new CallSiteLinkage(paramObject, paramLinkageError));
    return cells.get(paramInt);
  }
  
  /**
   * Rethrows the cached linkage failure on every access.
   */
  Object get() {
    LinkageError localLinkageError1 = error;
    if (localLinkageError1 != null)
      throw localLinkageError1; 
    return value;
  }
  
  /**
   * paramVarArgs[2] must be the expected MethodType. Errors pass through, and other Throwables are
   * wrapped in BootstrapMethodError.
   */
  static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs) 
  {
    try {
		Object localObject = paramMethodHandle.invokeWithArguments(paramVarArgs);
		if (!(localObject instanceof CallSite)) {
				throw new ClassCastException();
		} else if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])){
				throw new WrongMethodTypeException();
		} 
		return localObject;
    }catch(Error ex){
    	throw ex;
    }
    catch (Throwable localThrowable) {
    	throw new BootstrapMethodError(localThrowable);
    }
  }
  
	static Object constant(MethodHandle paramMethodHandle, Object...args){
		try
		{
			if (paramMethodHandle.type().parameterCount() < 2) {
				throw new BootstrapMethodError();
			} else if (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
				throw new BootstrapMethodError();
			}
			
			return MethodHandles.identity((Class<?>)args[2])
			.invoke(paramMethodHandle.invokeWithArguments(args));
							
		}catch(Error ex) {
			throw ex;
		}catch(Throwable ex){
			throw new BootstrapMethodError(ex);
		}
	}

	/**
	 * Converts a reflective exception into the LinkageError subtype that matches it, keeping the
	 * original cause chain.
	 */
	static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
		if ((reflectiveOperationException.getCause() instanceof LinkageError))
		{
			return ((LinkageError)reflectiveOperationException.getCause());
		}
		
		LinkageError localLinkageError =new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
		if ((reflectiveOperationException instanceof IllegalAccessException)){
		localLinkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
		}
		if ((reflectiveOperationException instanceof NoSuchMethodException)){
		localLinkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
		}
		if ((reflectiveOperationException instanceof NoSuchFieldException)){
		localLinkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
		}
		localLinkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException:reflectiveOperationException.getCause());
		return localLinkageError;
	}
  
  /**
   * Rethrows the given Throwable unchanged through an erased cast.
   */
  static <T extends Throwable> RuntimeException pass(Throwable paramThrowable) throws T {
    throw (T) paramThrowable;
  }
}

}
