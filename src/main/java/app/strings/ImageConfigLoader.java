/*
 * Loads animated-texture definitions from properties files found in resource packs and turns each
 * into an AnimatedTexture that carries the RGBA bytes of its source image. The set is kept in the
 * static configs array so its frames can be uploaded. Control runs from initConfigs to
 * loadAllConfigs, then loadConfigs for each pack and loadConfig for each properties file, then
 * loadBytes and loadImageBytes for the pixels. Property keys and log text are stored encrypted and
 * recovered by decryptString from an index and a seed, so the static initializer must fill strings
 * and decoded before any loader method runs.
 */
package app.strings;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class ImageConfigLoader {
	// Class key from which the per-method string seeds are derived
	private static final long key = Bootstrap3.create(0x33d9d941172bbab0L ^ 0x8c5dc02662036911L,
			0x3eb164abc81dc71dL ^ 0xf36ba891c13f7a10L, MethodHandles.lookup().lookupClass())
			.derive(0x9d2d7f5426bd659bL ^ 0x9d2d7a8915c053c1L);
	/**
	 * Encrypted constants filled by the static initializer; decryptString reads each one back as
	 * ISO-8859-1 bytes, so every char carries one ciphertext byte.
	 */
	private static String[] strings;
	/**
	 * Loaded textures; while this is null, startConfigs and reload do nothing.
	 */
	private static AnimatedTexture[] configs;
	/**
	 * Cache parallel to strings: once an entry is non-null, later lookups of that index return it
	 * without decrypting again.
	 */
	private static String[] decoded;
	/**
	 * Cipher objects keyed by thread id, so each thread initialises and uses its own Cipher
	 * instance.
	 */
	private static final Map threadCiphers = new HashMap(13);

	/**
	 * Pushes one frame of each loaded texture through uploadFrame; a null configs array is
	 * skipped.
	 */
	public static void startConfigs() {
		long seed = key ^ (0x6ca61ea1d7b4e3daL ^ 0x6ca6005712e01178L);
		if (configs != null) for (int i = 0; i < configs.length; i++) {
			configs[i].uploadFrame();
		}
	}

	/**
	 * Draws the whole source into a new ARGB canvas with bilinear interpolation, so a 32x64 image
	 * asked for 16x32 is shrunk rather than cropped; the original image is left as it was.
	 */
	public static BufferedImage resizeImage(BufferedImage originalImage, int width, int height) {
		BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resizedImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(originalImage, 0, 0, width, height, null);
		return resizedImage;
	}

	// Decodes modified UTF-8 style bytes into a string
	private static String bytesToString(byte[] bytes) {
		// Sized for the worst case of one char per byte; count tracks how many slots are filled,
		// since multi-byte sequences yield fewer chars.
		char[] chars = new char[bytes.length];
		int count = 0;

		// Bytes below 0xC0 map straight to a char, 0xC0 to 0xDF lead a two-byte sequence and
		// higher bytes a three-byte one; for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
		for (int i = 0; i < bytes.length; i++)

			if ((bytes[i] & 0xff) < 0xc0) chars[count++] = (char) (bytes[i] & 0xff);
			else if ((bytes[i] & 0xff) < 0xe0) {
				chars[count++] = (char) (((char) (bytes[i] & 0x1F)
						<< 6) | (char) (bytes[++i] & 0x3F));
			} else if (i < bytes.length - 2) {
				// The three-byte case runs only if two more bytes follow; a lead byte among the
				// last two is dropped with no output.
				chars[count++] = (char) (((char) (bytes[i] & 0x0F)
						<< 12) | ((char) (bytes[++i] & 0x3F) << 6)
						| (char) (bytes[++i] & 0x3F));
			}

		return new String(chars, 0, count);
	}

	/**
	 * Closes the stream after decoding; ImageIO.read returns null when no reader recognises the
	 * format, and callers check for that.
	 */
	private static BufferedImage readImage(InputStream stream) throws IOException {
        BufferedImage imgObj = ImageIO.read( stream );
        stream.close();
        return imgObj ;
	}

	/**
	 * Scans the pack for matching properties files and builds one texture per file; returns null
	 * when the scan finds none, but an empty array when files exist and none yields a usable
	 * texture.
	 */
	public static AnimatedTexture[] loadConfigs(ResourcePack pack) {
		long seed = key ^ (0x9d885ecef21ae393L ^ 0x9d884f265a3d7697L);
		String[] paths = ClasspathScanner.scanSourceSingle(pack,
				decryptString(1822313005 ^ 1822307395, 0x76d9c5a69e6613c8L ^ 0x1cae95b54ede2f26L ^ seed),
				decryptString(-1968565446 ^ -1968563990, 0x790a9039e309ef59L ^ 0x2db6d2a43675a608L ^ seed),
				(String[]) null);
		if (paths.length <= 0) return null;
		ArrayList list = new ArrayList();

		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];
			Config.info(decryptString(438243898 ^ 438266656, 0xfabaaacd56650fedL ^ 0xc31deefec2a8b470L ^ seed) + path);

			try {
				ResourceIdentifier location = new ResourceIdentifier(path);
				InputStream stream = pack.openStream(location);
				Properties properties = new Properties();
				properties.load(stream);
				// loadConfig returns null for definitions it rejects and logs its own warning, so
				// those files are simply left out here.
				AnimatedTexture texture = loadConfig(properties, location);

				if (texture != null) {
					// Skip textures whose target is provided by a different pack
					if (Config.checksum(new ResourceIdentifier(texture.getLabel())) != pack) {
						Config.info(decryptString(802278433 ^ 802275921, 0x26c52a5c4d49ea57L ^ 0x6a6c288c2a4826a4L ^ seed)
								+ path
								+ decryptString(-66987985 ^ -67001291, 0xd02003579d6fd010L ^ 0xca5ff564b2ffee8eL ^ seed));
						continue;
					}

					list.add(texture);
				}
			} catch (FileNotFoundException e) {
				// A missing file only logs a warning; other I/O errors print a stack trace, and
				// both move on to the next path.
				Config.warn(decryptString(860434385 ^ 860450362, 0xa8e85d0d1999f0d5L ^ 0xe9fab76024f473b0L ^ seed)
						+ e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		AnimatedTexture[] result = (AnimatedTexture[]) list.toArray(new AnimatedTexture[list.size()]);
		return result;
	}

	/**
	 * Drops the loaded textures; reload then does nothing until initConfigs runs again.
	 */
	public static void clearConfigs() {
		configs = null;
	}

	/**
	 * Reads an image, optionally rescales it to the requested width and flattens it into bytes;
	 * returns null when the resource or image is missing or any error occurs.
	 */
	private static byte[] loadImageBytes(String path, int size) {
		long seed = key ^ (0xced53b4a898a4381L ^ 0xced5479a8c8717c0L);
		Context2 context = Config.getContext();

		try {
			InputStream stream = Config.openStream(new ResourceIdentifier(path));
			if (stream == null) return null;
			BufferedImage image = readImage(stream);
			stream.close();
			if (image == null) return null;

			// The height keeps the aspect ratio, truncated: a 32x96 image with size 16 becomes
			// 16x48, and a 30x20 image becomes 16x10 because 10.66 is cut to 10.
			if (size > 0 && image.getWidth() != size) image = resizeImage(image, size, (int) ((double) size * (image.getHeight() / (double) image.getWidth())));
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = new int[width * height];
			// Four bytes per pixel, stored R, G, B, A rather than in the ARGB packing that getRGB
			// returns.
			byte[] bytes = new byte[width * height * 4];
			image.getRGB(0, 0, width, height, pixels, 0, width);

			for (int i = 0; i < pixels.length; i++) {
				int alpha = (pixels[i] >> 24) & 0xff;
				int red = (pixels[i] >> 16) & 0xff;
				int green = (pixels[i] >> 8) & 0xff;
				int blue = (pixels[i]) & 0xff;

				// When the context is enabled, red becomes a 30/59/11 weighted grey while green
				// and blue each mix with red at 30/70; pure red 255,0,0 becomes 76,76,76 and white
				// stays 255,255,255.
				if (context != null && context.enabled) {
					int newRed = (red * 30 + green * 59 + blue * 11) / 100;
					int newGreen = (red * 30 + green * 70) / 100;
					int newBlue = (red * 30 + blue * 70) / 100;
					red = newRed;
					green = newGreen;
					blue = newBlue;
				}

				bytes[i * 4 + 0] = (byte) red;
				bytes[i * 4 + 1] = (byte) green;
				bytes[i * 4 + 2] = (byte) blue;
				bytes[i * 4 + 3] = (byte) alpha;
			}

			return bytes;
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after a caught exception; a missing file is passed over silently, while
		// other failures print a trace first.
		return null;
	}

	/**
	 * Tries the path as given, then retries with a fixed prefix before it; the second result is
	 * returned as it is, even if null.
	 */
	public static byte[] loadBytes(String path, int size) {
		long seed = key ^ (0xcca25d7783fb8d7L ^ 0xcca1c2ecacddea7L);
		byte[] bytes = loadImageBytes(path, size);
		if (bytes == null) bytes = loadImageBytes(decryptString(-1094555338 ^ -1094550060, 0xf736aeacddfd046L ^ 0x38b915b21948755cL ^ seed) + path, size);
		return bytes;
	}

	// Links a call site whose target yields the decrypted string for its (index, seed) arguments
	private static CallSite bootstrap(MethodHandles.Lookup l, String name, MethodType t) {

		MutableCallSite cs = new MutableCallSite(t);

		try {
			// The collector packs the call's own arguments into an Object[], and insertArguments
			// puts the lookup, call site and name in front, matching bootstrapString's parameter
			// list.
			MethodHandle mh = stringHandle().asCollector(Object[].class, t.parameterCount());

			Object[] args = new Object[]{l, cs, name};

			mh = MethodHandles.insertArguments(mh, 0, args);

			// explicitCastArguments adapts the Object-returning handle to the call site's declared
			// type.
			cs.setTarget(MethodHandles.explicitCastArguments(mh, t));
		} catch (Exception e) {
			// Any linking failure becomes a RuntimeException carrying the call's name and type.
			throw new RuntimeException("" + "" + name + "" + t.toString(), e);
		}

		return cs;
	}

	// Decrypts on first use, then rebinds the call site to the constant result
	private static Object bootstrapString(MethodHandles.Lookup l, MutableCallSite cs, String name, Object[] args) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);

		// The dropped int and long parameters let the constant handle accept the same index and
		// seed arguments, so later calls return the value without decrypting.
		handle = MethodHandles.dropArguments(handle, 0, int.class, long.class);
		cs.setTarget(handle);
		return value;
	}

	/**
	 * Finds the static target whose signature is Lookup, MutableCallSite, String and Object[]
	 * returning Object; reflective failures become the matching linkage errors.
	 */
	private static MethodHandle stringHandle() {
		try {
			return MethodHandles.lookup().findStatic(ImageConfigLoader.class, "", MethodType.methodType(Object.class,
					MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class));
		} catch (NoSuchMethodException e) {
			throw (NoSuchMethodError) new NoSuchMethodError(e.getMessage()).initCause(e);
		} catch (IllegalAccessException e) {
			throw (IllegalAccessError) new IllegalAccessError(e.getMessage()).initCause(e);
		}
	}

	// Decrypts the string constant selected by index and seed, caching the result
	private static String decryptString(int index, long seed) {
		try {
			// The low 15 bits of the seed, XORed with a fixed constant, unscramble the index; a
			// wrong seed selects another slot, or an out-of-range one that throws.
			index ^= (int) (seed & 0x7FFF) ^ 28097;

			if (decoded[index] == null) {
				Object[] o;

				try {
					Long threadId = Thread.currentThread().getId();

					// Each thread builds its cipher, key factory and all-zero IV once and keeps
					// them for later calls.
					if ((o = (Object[]) threadCiphers.get(threadId)) == null) {
						o = new Object[3];
						o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						o[1] = SecretKeyFactory.getInstance("DES");
						o[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, o);
					}
				} catch (Exception e) {
					throw new RuntimeException("", e);
				}

				byte[] value = new byte[8];
				// The seed is split big-endian into the eight DES key bytes, so seed
				// 0x0102030405060708 gives key bytes 01 through 08.
				value[0] = (byte) (seed >>> 56);

				for (int i = 1; i < 8; i++) {
					value[i] = (byte) (seed << i * 8 >>> 56);
				}

				DESKeySpec spec = new DESKeySpec(value);
				SecretKey secretKey = ((SecretKeyFactory) o[1]).generateSecret(spec);
				((Cipher) o[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) o[2]);

				// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
				// bytes come back unchanged.
				byte[] iso88591 = strings[index].getBytes("ISO-8859-1");
				decoded[index] = bytesToString(((Cipher) o[0]).doFinal(iso88591));
			}

			return decoded[index];
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Joins the results pack by pack in array order; packs that return null add nothing, so the
	 * result is an empty array rather than null when no pack has configs.
	 */
	public static AnimatedTexture[] loadAllConfigs(ResourcePack[] packs) {
		long seed = key ^ (0x50460b0175f164c7L ^ 0x5046684a49d69102L);
		ArrayList list = new ArrayList();
		for (int i = 0; i < packs.length; i++) {
			AnimatedTexture[] textures = loadConfigs(packs[i]);
			if (textures != null) list.addAll(Arrays.asList(textures));
		}
		AnimatedTexture[] result = (AnimatedTexture[]) list.toArray(new AnimatedTexture[list.size()]);
		return result;
	}

	static {
		try {
			// Same big-endian key derivation as decryptString, but from a seed fixed for this
			// initializer.
			long seedKey = key ^ (0x96cd308c9b45e600L ^ 0x96cd7547871cd96fL);
			Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = Cipher.DECRYPT_MODE;
			SecretKeyFactory secretKeyFactoryInstance = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (seedKey >>> 56);
			for (int idx = 1; idx < 8; idx++) {
				keyBytes[idx] = (byte) (seedKey << idx * 8 >>> 56);
			}
			cipherInstance.init(cipherMode, secretKeyFactoryInstance.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Thirteen slots, matching the size of decoded, one for each decrypted chunk.
			String[] keySetRaw = new String[13];
			int keySetIndex = 0;
			// Two encrypted blobs, each a run of chunks whose lengths follow every chunk
			String blob = "";
			int blobLength = blob.length();
			int chunkLength = 88;
			int pos = -1;
			boolean lastBlob = false;

			// pos starts at -1 so the first increment lands on 0; after each chunk, the char that
			// follows it gives the next chunk's length. With a first length of 88, the chunk spans
			// 0 to 87, char 88 holds the next length L, and the next chunk starts at 89.
			while (true) {
				pos++;
				String chunk = blob.substring(pos, pos + chunkLength);
				byte[] chunkDec = cipherInstance.doFinal(chunk.getBytes("ISO-8859-1"));
				keySetRaw[keySetIndex++] = bytesToString(chunkDec).intern();
				if ((pos += chunkLength) < blobLength) {
					chunkLength = blob.charAt(pos);
					continue;
				}
				// When the first blob runs out, the second starts with a chunk length of 16;
				// running out of the second ends the loop.
				if (lastBlob) {
					break;
				}
				blob = "";
				blobLength = blob.length();
				chunkLength = 16;
				pos = -1;
				lastBlob = true;
			}

			// strings and decoded are assigned only after every chunk has been decrypted.
			strings = keySetRaw;
			decoded = new String[13];
			configs = null;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Re-uploads only when textures are loaded and Config reports ready; otherwise it returns with
	 * no effect.
	 */
	public static void reload() {
		long seed = key ^ (0xf6943b4cc999a970L ^ 0xf694111e92b30052L);
		if (configs == null) return;
		if (Config.isReady() == false) return;
		startConfigs();
	}

	/**
	 * Clears and then reloads textures from every pack Config returns; if Config is not ready, the
	 * textures stay loaded but are not uploaded.
	 */
	public static void initConfigs() {

		long seed = key ^ (0xddee592605b17956L ^ 0xddee3925068ebec1L);

		configs = null;
		ResourcePack[] packs = Config.getPacks();
		configs = loadAllConfigs(packs);
		if (Config.isReady() == false) return;

		startConfigs();
	}

	/**
	 * Reads two paths and four integers, each integer parsed with -1 as its default. Rejects the
	 * file unless both paths exist and all four integers are non-negative. Resolves both paths
	 * against the properties file's folder, then requires that the source image loads and the
	 * target resource exists.
	 */
	public static AnimatedTexture loadConfig(Properties properties, ResourceIdentifier location) {

		long seed = key ^ (0xa9eb7b4e873363d9L ^ 0xa9eb6b81a5ca469bL);

		String sourcePath = properties.getProperty(decryptString(767908534 ^ 767905959, 0x782e11b0eddabd9L ^ 0x6cf70c86244ed30bL ^ seed));
		String targetPath = properties.getProperty(decryptString(1039022469 ^ 1039020443, 0xb6db2502aca81f7fL ^ 0xbfd0f8dec7ece5aaL ^ seed));
		int x = Config.parseInt(properties.getProperty(""), -1);
		int y = Config.parseInt(properties.getProperty(""), -1);
		int width = Config.parseInt(properties.getProperty(""), -1);
		int height = Config.parseInt(properties.getProperty(""), -1);

		if (sourcePath == null || targetPath == null) {
			Config.warn(decryptString(-642502279 ^ -642509361, 0x743f61a498cc6684L ^ 0x2dba7343bcddb0f2L ^ seed));
			return null;
		}

		if (x < 0 || y < 0 || width < 0 || height < 0) {
			Config.warn(decryptString(768152670 ^ 768155159, 0xafbe29ec17988a2aL ^ 0xc80c0d15335cf2a7L ^ seed));
			return null;
		}

		sourcePath = sourcePath.trim();
		targetPath = targetPath.trim();
		String basePath = GraphicsUtil.parentPath(location.getPath());
		sourcePath = GraphicsUtil.resolvePath(sourcePath, basePath);
		targetPath = GraphicsUtil.resolvePath(targetPath, basePath);
		// The width doubles as the resize target, so the source is scaled to the frame width
		// first; a width of 0 skips scaling.
		byte[] imageBytes = loadBytes(sourcePath, width);

		if (imageBytes == null) {
			Config.warn(decryptString(560942338 ^ 560936349, 0x1c6fe5248985fcb1L ^ 0x6258d0261791f6e2L ^ seed) + targetPath);
			return null;
		} else {
			ResourceIdentifier targetLocation = new ResourceIdentifier(targetPath);

			if (Config.resourceExists(targetLocation) == false) {
				Config.warn(decryptString(-2018680770 ^ -2018680578, 0x5c121e715c1c681fL ^ 0x536c0d96e2789a16L ^ seed) + targetPath);
				return null;
			} else {
				// 1 ^ 0 evaluates to 1.
				AnimatedTexture texture = new AnimatedTexture(sourcePath, imageBytes, targetPath, targetLocation, x, y, width, height, properties, 1 ^ 0);
				return texture;
			}
		}
	}

	/**
	 * Throws any Throwable, checked or not, without wrapping it, since the cast to T is erased;
	 * the RuntimeException return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable c) throws T {
		throw (T)c;
	}

}
