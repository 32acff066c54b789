/*
 * Loads one texture image, first from a local file when one is given and otherwise on a background
 * LoaderThread that downloads from the url. load reads the file, applies the optional filter and
 * sets loaded. A read failure or a missing file starts the daemon thread instead, which reaches
 * this object's private state through the static accessors near the bottom and stores its result
 * with setImage. getTextureId uploads the image on the calling thread the first time it is asked
 * after an image exists. Log text and one url prefix are held encrypted and resolved at first use
 * through the per-slot call-site cache in CallSiteLinkage, decryptString and bootstrapString.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageLoader2 extends LoadingEntry {

	/**
	 * Per-class long built by Bootstrap3 from two constants and this class. Every DES key here is
	 * this value XORed with a per-method constant, so changing it changes every decrypted string
	 * in the class.
	 */
	private static final long seed = Bootstrap3.create(0x79be8192d221b6ebL ^ 0x59bd8f629aa90c8bL,
			0x8cc56a41bffe62b7L ^ 0xbadbda077cccef34L, MethodHandles.lookup().lookupClass())
			.scale(0x769d220c42af69cbL ^ 0x769dbc89a6b8b9eeL);
	/**
	 * Numbers loader threads: incrementAndGet yields 1, 2, 3 and so on, appended to the thread
	 * name in startLoading.
	 */
	private static final AtomicInteger threadCounter;
	private static final Logger logger;
	/**
	 * Ciphertexts produced by the static initializer, indexed by the slot that decryptString
	 * computes.
	 */
	private static final String cipherTexts[];
	private final File imageFile;
	private final ImageFilter3 imageFilter;
	/**
	 * Set once deliverImage has uploaded, so later getTextureId calls never upload again.
	 */
	private boolean done;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread
	 * reuses its own cipher objects.
	 */
	private static final Map cipherCache = new HashMap(13);
	private final String url;
	private Thread loaderThread;
	/**
	 * Plaintext cache parallel to cipherTexts. A slot stays null until decryptString first fills
	 * it.
	 */
	private static final String decodedStrings[];
	private BufferedImage image;
	public static boolean assertionsDisabled;
	/**
	 * Null while no attempt has finished, then true exactly when an image is held.
	 */
	public Boolean loaded = null;
	/**
	 * Gate for isRemote: while false, isRemote returns false and LoaderThread uses its own
	 * HttpURLConnection path.
	 */
	public boolean proxyEnabled = false;

	static {
		// Builds a DES/CBC decryptor with a zero IV (mode 2 is Cipher.DECRYPT_MODE). The key bytes
		// are the derived long in big-endian order: 0x0102030405060708 gives bytes 01 through 08.
		try {
			long key = seed ^ (0x2d16291970c05a18L ^ 0x2d1662f09375710eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 2;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = ((byte)(int)(key >>> 56));
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = ((byte)(int)(key << i * 8 >>> 56));
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// the encrypted strings come in two blocks of length-prefixed chunks
			String[] encrypted = new String[6];
			// Each pass decrypts one chunk. After the first chunk of fixed length, the char just
			// past each chunk holds the next chunk's length, and position++ skips it. Trace:
			// position goes from -1 to 0 and the chunk is [0,16). Position then becomes 16,
			// chunkLength becomes charAt(16), and the next chunk is [17, 17+chunkLength). The
			// second block restarts with a first length of 64.
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			int chunkLength = 16;
			int position = -1;
			boolean secondBlock = false;
			while (true) {
				position++;
				String chunk = data.substring(position, position + chunkLength);
				encrypted[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((position += chunkLength) < dataLength) {
					chunkLength = data.charAt(position);
					continue;
				}
				if (secondBlock) {
					break;
				}
				secondBlock = true;
				data = "";
				dataLength = ""
						.length();
				chunkLength = 64;
				position = -1;
			}
			cipherTexts = encrypted;
			decodedStrings = new String[6];
			// The logger and counter are created after the strings, inside the same try, so a
			// failure anywhere stops class initialisation.
			logger = LogManager.getLogger();
			threadCounter = new AtomicInteger(0);
		} catch (Throwable undeclared) {
			// The generic rethrow lets checked crypto exceptions leave the initializer undeclared.
			// The JVM then wraps any non-Error in ExceptionInInitializerError.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Delegates to super.load only while no image is held and a resourceLocation exists. It
	 * returns early once a loader thread exists, so repeated calls never start a second download.
	 */
	@Override
	public void load(ContentProvider contentProvider) throws IOException {
		long key = seed ^ (0x5347ccf1c43a494L ^ 0x53413da7defbd83L);
		if (this.image == null) {
			if (this.resourceLocation != null) {
				super.load(contentProvider);
			}
		}

		if (this.loaderThread != null) {
			return;
		}

		// A null or non-regular file skips the disk read and goes straight to a download.
		if (this.imageFile != null && this.imageFile.isFile()) {
			logger.debug(stringSite0(-1711734055 ^ -1711730837, 0x8d3644a08f41a0d6L ^ 0xd82e1ba942f06fe7L ^ key), (new Object[]{ this.imageFile}));

			try {
				// ImageIO.read returns null when no reader accepts the file. In that case loaded
				// becomes false and no download is started.
				this.image = ImageIO.read(this.imageFile);

				if (this.imageFilter != null) {
					// The raw image is stored first and then replaced by the filtered result.
					// setImage also resets the filter.
					setImage(this.imageFilter.apply(this.image));
				}

				this.loaded = (this.image != null);
			} catch (IOException failure) {
				logger.error(stringSite1(-642912330 ^ -642926524, 0x890d2c46699e6891L ^ 0xef6d09d2a9a0fde6L ^ key) + this.imageFile, failure);
				// Any IOException from reading or filtering the file falls back to a download.
				startLoading();
			}
		} else {
			startLoading();
		}
	}

	/**
	 * imageFile and imageFilter may be null. Every use checks them first.
	 */
	public ImageLoader2(File imageFile, String url, ResourceIdentifier resource, ImageFilter3 imageFilter) {
		super(resource);
		this.imageFile = imageFile;
		this.url = url;
		this.imageFilter = imageFilter;
	}

	/**
	 * Called from load only after the loaderThread check, so each loader starts at most one thread
	 * through load. The daemon flag keeps the download from holding the JVM open.
	 */
	protected void startLoading() {
		long key = seed ^ (0x8599a73072b2d305L ^ 0x8599dea12e1edce0L);
		this.loaderThread = new LoaderThread(this, stringSite2(-2036353693 ^ -2036358602, 0xa6b5a17fda860525L ^ 0xd94d3e657e30c600L ^ key) + threadCounter.incrementAndGet());
		this.loaderThread.setDaemon(true);
		this.loaderThread.start();
	}

	/**
	 * Does nothing until an image is held. With no image, done stays false and the next
	 * getTextureId retries. The superclass resource is released before the upload when
	 * resourceLocation is set.
	 */
	private void deliverImage() {
		if (! this.done)
			if (this.image != null) {
				this.done = true;
				if (this.resourceLocation != null) {
					release();
				}
				ImageLoader.uploadImage(super.getTextureId(), this.image);
			}
	}

	/**
	 * Uploads any pending image before returning the id, so callers always get an id whose texture
	 * matches the latest delivered image.
	 */
	@Override
	public int getTextureId() {
		deliverImage();
		return super.getTextureId();
	}

	/**
	 * True only when proxyEnabled is set, the client's proxy is DIRECT or SOCKS, and the url
	 * starts with the decrypted prefix. An HTTP proxy always gives false.
	 */
	private boolean isRemote() {
		long key = seed ^ (0x664325dc506a330aL ^ 0x66431860ddf46833L);
		if (! this.proxyEnabled) return false; 

		Proxy proxy = GameClient.getInstance().getProxy();
		
		if ((proxy.type() == Proxy.Type.DIRECT) || (proxy.type() == Proxy.Type.SOCKS))
			return this.url.startsWith(stringSite5(-297515288 ^ -297509600, 0xb1fadabec24a4b4L ^ 0x7ab8f31ddd82bfd2L ^ key));
		else
			return false;
	}

	/**
	 * Download path used when isRemote is true. Status 404 gives 404/100 = 4 and returns at once.
	 * 204 gives 2 and proceeds. The finally block still sets loaded after the early return.
	 */
	private void fetchImage() {
		long key = seed ^ (0xb3cabdc62d9fe699L ^ 0xb3ca88f3ace64126L);
		try {
			HttpResult result = HttpClient2.execute(HttpClient2.create(this.url, GameClient.getInstance().getProxy()));
			if ((result.getStatus() / 100) != 2) {
				return;
			}
			byte[] body = result.getBody();

			ByteArrayInputStream stream = new ByteArrayInputStream(body);
			BufferedImage image;
			// With a file, the body is saved to disk and decoded back from the saved file. Without
			// one, it is decoded in memory.
			if (this.imageFile != null) {
				FileUtils.copyInputStreamToFile(stream, this.imageFile);
				image = ImageIO.read(this.imageFile);
			} else {
				image = ImageLoader.readImage(stream);
			}

			if (this.imageFilter != null) {
				image = this.imageFilter.apply(image);
			}
			setImage(image);
		} catch (Exception e) {
			// Any exception is logged with its class name and message and not rethrown. loaded
			// then reflects whatever image was held before.
			logger.error(stringSite3(1770635881 ^ 1770644330, 0x5dd7485519bef97L ^ 0x9ec0f8ef643b2b8L ^ key) + e.getClass().getName() + stringSite4(-81646263 ^ -81635381, 0x5ff0b25fb2111b15L ^ 0x532bd58061c01dbeL ^ key) + e.getMessage());
		} finally {
			this.loaded = (this.image != null);
		}
	}

	private static Exception unwrap(Exception exception)
	{
		return exception;
	}

	/**
	 * Public because LoaderThread stores its result here. Any filter is reset after each new
	 * image, and a null image sets loaded to false.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;

		if (this.imageFilter != null) {
			this.imageFilter.reset();
		}

		this.loaded = (this.image != null);
	}

	/**
	 * This accessor and the five below give LoaderThread access to private fields and methods.
	 */
	static String getUrl(ImageLoader2 loader) {
		return loader.url;
	}

	static boolean isRemoteUrl(ImageLoader2 loader) {
		return loader.isRemote();
	}

	static Logger getLogger() {
		return logger;
	}

	static BufferedImage getImage(ImageLoader2 loader) {
		return loader.image;
	}

	static void fetch(ImageLoader2 loader) {
		loader.fetchImage();
	}

	static File getFile(ImageLoader2 loader) {
		return loader.imageFile;
	}

	static ImageFilter3 getFilter(ImageLoader2 loader) {
		return loader.imageFilter;
	}

	/**
	 * The slot is the call-site int XORed with masked low bits of the seed and a constant. A pair
	 * that misses the array throws ArrayIndexOutOfBoundsException, which is rethrown unchanged.
	 * The first call per slot decrypts and caches the plaintext. Later calls return the cached
	 * string without touching the cipher.
	 */
	private static String decryptString(int index, long seed)
	{
		try
		{
			int cipherIndex = index ^ (int) (seed & (0x610216de6090a32aL ^ 0x610216de6090dcd5L)) ^ (1312518162 ^ 1312509723);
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

				// The key is rebuilt from the seed argument in the same big-endian byte layout as
				// the static initializer.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = ((byte)(int)(seed >>> 56));
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = ((byte)(int)(seed << i * 8 >>> 56));
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory)localObjects[1]).generateSecret(keySpec);
				((Cipher)localObjects[0]).init(2,key,(IvParameterSpec)localObjects[2]);
				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning stored text
				// back into raw ciphertext.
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
	 * Decodes UTF-8-style sequences. A byte below 192 becomes one char. 0xC3 0xA9 gives
	 * (0x03<<6)|0x29 = 0xE9. 0xE2 0x82 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC. A lead byte
	 * of 224 or more with fewer than two bytes after it is dropped, so d can end below the input
	 * length.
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
	 * The unchecked cast erases to Throwable, so any exception leaves without a throws clause. The
	 * RuntimeException return type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared) throws T
	{
		throw (T) undeclared;
	}

	/**
	 * The site's first target is bootstrapString with the lookup, the site and the name bound in
	 * front and the call's arguments collected into an Object[]. explicitCastArguments adapts it
	 * back to the site's (int, long) String type.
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
			throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
		}
		return callSite;
	}

	/**
	 * Decrypts using the call's int and long, then retargets the site to a constant that ignores
	 * both arguments. Every later call through that site returns the same string without
	 * decrypting.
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
	 * Slot 0 of CallSiteLinkage. The first call links a site through bootstrapCallHandle, and any
	 * LinkageError is cached so later calls rethrow that same error. invokeExact needs exactly
	 * (int, long) and a String cast.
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
	 * Slot 1 holds a static method of this class with the bootstrap signature. A
	 * ReflectiveOperationException is converted by failure into the matching LinkageError.
	 */
	private static MethodHandle bootstrapCallHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ImageLoader2.class, "", bootstrapCallType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The (Lookup, String, MethodType) CallSite signature matches bootstrap.
	 */
	private static MethodType bootstrapCallType() {
		Class<?>[] clazz = new Class[3];
		clazz[0] = MethodHandles.Lookup.class;
		clazz[1] = String.class;
		clazz[2] = MethodType.class;
		return MethodType.methodType(CallSite.class,clazz);
	}

	/**
	 * CallSiteLinkage.site checks the linked target against this type.
	 */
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
	 * Same linking as stringSite0, using slot 4.
	 */
	private static String stringSite3(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking as stringSite0, using slot 5.
	 */
	private static String stringSite4(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking as stringSite0, using slot 6.
	 */
	private static String stringSite5(int x, long y) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 7 holds the handle for the bootstrapString signature, which bootstrap wraps as each
	 * site's first target.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(ImageLoader2.class, "", bootstrapStringType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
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
 * Per-slot holder of either a linked value or the LinkageError from linking it. This class uses
 * slots 0 to 7 of the eight.
 */
private static final class CallSiteLinkage {
static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
final Object value;
final LinkageError error;

CallSiteLinkage(Object value, LinkageError error) {
this.value = value;
this.error = error;}

/**
 * compareAndSet fills a slot only while it is empty. Racing threads therefore all receive the
 * winner's entry, and a slot never changes once set.
 */
static CallSiteLinkage keep(int i, Object value, LinkageError ex) {
cells.compareAndSet(i, null, new CallSiteLinkage(value, ex));
return cells.get(i);}

/**
 * A cached failure is rethrown on every access instead of retrying the link.
 */
Object get() {
LinkageError ex = error;
if (ex != null) throw ex;
return value;}

/**
 * args[2] must be the expected MethodType. A non-CallSite result or a mismatched target type is
 * rejected. An Error passes through unchanged, and any other Throwable becomes
 * BootstrapMethodError.
 */
static Object site(MethodHandle bootstrap, Object... args) {
try {
Object s = bootstrap.invokeWithArguments(args);
if (!(s instanceof CallSite)) throw new ClassCastException();
if (!((CallSite)s).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
return s;
}catch(Error ex) { throw ex;
}catch(Throwable ex) { throw new BootstrapMethodError(ex);}
}

static Object constant(MethodHandle bootstrap, Object... args){
try {
if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
return MethodHandles.identity(((Class<?>) args[2]))
.invoke(bootstrap.invokeWithArguments(args));
}catch(Error ex) { throw ex;
}catch(Throwable ex) { throw new BootstrapMethodError(ex);}
}

/**
 * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to NoSuchMethodError,
 * NoSuchFieldException to NoSuchFieldError, and anything else to IncompatibleClassChangeError. A
 * cause that is already a LinkageError is returned as is.
 */
static LinkageError failure(ReflectiveOperationException ex) {
if (ex.getCause() instanceof LinkageError)
return (LinkageError) ex.getCause();
LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
if (ex instanceof IllegalAccessException) le = new IllegalAccessError(ex.getMessage());
if (ex instanceof NoSuchMethodException) le = new NoSuchMethodError(ex.getMessage());
if (ex instanceof NoSuchFieldException) le = new NoSuchFieldError(ex.getMessage());
le.initCause(ex.getCause() == null ? ex:ex.getCause());
return le;}

/**
 * Same erased-cast rethrow as the outer class, used to pass invoke failures out unchanged.
 */
static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
throw (T) t;}

}

}
