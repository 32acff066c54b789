/*
 * Central store for player skin and cape textures. It looks up a profile's texture descriptions
 * through the session service, either synchronously via a Guava loading cache or asynchronously on
 * a shared thread pool. It then turns each description into a resource registered in the handler
 * registry. loadTexture names the resource from a fixed prefix plus the texture hash and reuses a
 * handler that is already registered. Otherwise it registers an ImageLoader2 that downloads into a
 * folder under the cache directory, sharded by hash. Completion is reported through
 * TextureDownloadCallback, which filters skins and notifies the caller's callback.
 */
package app.strings;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextureCache2 {

	private final HandlerRegistry store;
	private final File cacheDir;
	private final MinecraftSessionService sessionService;
	
	/**
	 * Keyed by profile; entries are filled by ProfileTextureLoader and dropped once they go
	 * unaccessed for the period set in the constructor.
	 */
	private final LoadingCache<GameProfile, Map> cache;
	
	private static boolean assertionsOff;
	
	/**
	 * Shared by all instances; there are no core threads and the queue is unbounded, so submitted
	 * jobs queue instead of being rejected, and an idle worker ends after one minute.
	 */
	private static final ExecutorService executor = 
			new ThreadPoolExecutor(0, 2, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

	/**
	 * Placed before every texture hash to form resource names; set once by the static block below.
	 */
	private static final String keyPrefix;
	
	private static final long stringKey = Bootstrap3.create(0xf6ba72dc6d7096e3L ^ 0x629fba4d0f2c73e4L, 0x077f9f5b82ae6bf9L ^ 0x7e925f18167f5c7aL, MethodHandles.lookup().lookupClass()).scale(0xfb842c60d22a6062L ^ 0xfb84cbccd463494bL);
	static {
		// Builds an eight-byte DES key from the class key, most significant byte first, and
		// decrypts the prefix with an all-zero IV. Any failure is rethrown unchecked, which stops
		// class initialization.
		try {
			long obfKey = stringKey ^ (0x47a8d8ba377ab02eL ^ 0x47a8dbaac01e309dL);
			Cipher deob = Cipher.getInstance("DES/CBC/PKCS5Padding");
			deob.init(Cipher.DECRYPT_MODE, 
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte) (obfKey >>> 56), (byte) (obfKey << 8 >>> 56), (byte) (obfKey << 16 >>> 56), (byte) (obfKey << 24 >>> 56), (byte) (obfKey << 32 >>> 56), (byte) (obfKey << 40 >>> 56), (byte) (obfKey << 48 >>> 56), (byte) (obfKey << 56 >>> 56) })),
					new IvParameterSpec(new byte[(int)(long)(long) 8 + 0]));
			final byte[] decoded = deob.doFinal("".getBytes("ISO-8859-1"));
			keyPrefix = decodeString(decoded).intern();
		} catch (Throwable t) {
			throw exception(t);
		}
	}
	
	public TextureCache2(HandlerRegistry store, File cacheDir, MinecraftSessionService sessionService) {
		this.store = store;
		this.cacheDir = cacheDir;
		this.sessionService = sessionService;
		// Cache misses call ProfileTextureLoader.load, and entries expire after a fixed number of
		// seconds without access.
		this.cache = CacheBuilder.newBuilder().expireAfterAccess(0x1a28986f079a88dL ^ 0x1a28986f079a882L, TimeUnit.SECONDS).build(new ProfileTextureLoader(this));
	}

	/**
	 * Returns at once; the lookup and any retry run on the shared executor, and the callback hears
	 * of results only after TextureApplyTask runs on the game client.
	 */
	public void loadAsync(final GameProfile profile, final TextureCallback callback, boolean requireSecure) {
		executor.submit(new ProfileTextureTask(this, profile, requireSecure, callback));
	}
	
	/**
	 * Decodes bytes in a UTF-8 style of up to three bytes per char. A lead byte below 192 is
	 * copied as is, and one below 224 joins its low five bits with six bits from the next byte.
	 * Any higher lead byte joins four bits with six from each of the next two, so C3 A9 gives
	 * (3<<6)|41 = 233. A three-byte lead too near the end is dropped, and only the filled part of
	 * the array becomes the string.
	 */
	private static String decodeString(final byte[] keyBytes) {
		int n2 = (int)(long)(long) 0 + 0;
		final char[] array = new char[keyBytes.length];
		int length = (int)(long)(long) 0 + 0;
		while (n2 < array.length) {
			final int n3;
			if ((n3 = ((int)(long)(long) 255 + 0 & keyBytes[n2])) < (int)(long)(long) 192 + 0) {
				array[length++] = (char)n3;
			}
			else if (n3 < (int)(long)(long) 224 + 0) {
				array[length++] = (char)((char)(n3 & (int)(long)(long) 31 + 0) << (int)(long)(long) 6 + 0 | (char)(keyBytes[++n2] & (int)(long)(long) 63 + 0));
			}
			else if (n2 < array.length - (int)(long)(long) 2 + 0) {
				array[length++] = (char)((char)(n3 & (int)(long)(long) 15 + 0) << (int)(long)(long) 12 + 0 | (char)(keyBytes[++n2] & (int)(long)(long) 63 + 0) << (int)(long)(long) 6 + 0 | (char)(keyBytes[++n2] & (int)(long)(long) 63 + 0));
			}
			++n2;
		}
		return new String(array, (int)(long)(long) 0 + 0, length);
	}

	/**
	 * Blocks on a miss while the loader queries the session service; getUnchecked wraps a loader
	 * failure in an unchecked exception.
	 */
	public Map getTextures(GameProfile profile) {
		return cache.getUnchecked(profile);
	}
	
	/**
	 * Same as loadTexture, but with no callback to notify.
	 */
	public ResourceIdentifier getTexture(MinecraftProfileTexture info, Type type) {
		return loadTexture(info, type, null);
	}
	
	public ResourceIdentifier loadTexture(final MinecraftProfileTexture info, final Type type, final TextureCallback callback) {
		long stringKey = TextureCache2.stringKey ^ (0xad3179e55626ebb4L ^ 0xad316d9bc701673cL);
		int flagB;
		flagB = Flags.getFlagB();
		// The name depends only on the hash, so two profiles with the same skin share one
		// resource.
		final ResourceIdentifier resource = new ResourceIdentifier(TextureCache2.keyPrefix + info.getHash());
		final int flag = flagB;
		final Texture2 texture = store.getHandler(resource);
		try {
			// A handler already registered under this name means the texture was requested before;
			// with flag B clear, the existing resource is returned without starting another
			// download.
			if (texture != null) {
				if (flag != 0 || callback != null) {
					callback.onTextureLoaded(type, resource, info);
				}
				if (flag == 0) {
					return resource;
				}
			}
		} catch (PayloadException e) {
			throw passThrough(e);
		}
		// Downloads go under a folder named after the hash's first two characters, so hash abcdef
		// is stored as cacheDir/ab/abcdef; a hash shorter than two characters throws here.
		final File file = new File(cacheDir, info.getHash().substring((int)(long)(long) 0 + 0, (int)(long)(long) 2 + 0));
		final File dest = new File(file, info.getHash());
		TileRenderer filter;
		try {
			// Only skins get a TileRenderer to post-process the downloaded image; capes keep it
			// null, which TextureDownloadCallback checks.
			if (type == Type.SKIN) {
				filter = new TileRenderer();
			}
			else {
				filter = null;
			}
		} catch (PayloadException e1) {
			throw passThrough(e1);
		}
		final ImageLoader2 loader = new ImageLoader2(dest, info.getUrl(), Codec.getPrimary(), new TextureDownloadCallback(this, filter, callback, type, resource, info));
		// Registering the loader under the resource name lets later calls find it through
		// getHandler; the name is returned at once, before any download result is reported.
		store.addEntry(resource, loader);
		return resource;
	}

	/* Helper functions */
	private static <T extends Throwable> RuntimeException exception(final Throwable t) throws T {
		throw (T)t;
	}

	private static PayloadException passThrough(final PayloadException e) {
		return e;
	}

	/**
	 * Gives the tasks in this package access to the private session service.
	 */
	static MinecraftSessionService getSessionService(final TextureCache2 outerClass) {
		return outerClass.sessionService;
	}
}
