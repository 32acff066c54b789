/*
 * Caches one CachedTexture per map name, creating it on first use, and passes upload and draw
 * requests for a MapState to that entry. It also holds the texture manager and the icon texture
 * identifier, which entries read through getTextureManager and getTag. releaseAll frees every
 * handle through the manager and empties the cache, so later calls build fresh entries.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextureCache
{
	/**
	 * Built once in the static block from the decrypted text; CachedTexture binds it before
	 * drawing decorations.
	 */
	private static final ResourceIdentifier tag;

	/**
	 * Declared before the static block, so it is initialized before the block reads it.
	 */
	private static final long cipherKey = Bootstrap3.create(0xa753ed3451a4dd55L ^ 0x1c4385b50715c5f5L, 0x4c1304f721fd5553L ^ 0x7f43abc0afcb6713L, MethodHandles.lookup().lookupClass()).scale(0xfd1eda45555a16b5L ^ 0xfd1ee7e84cefbfecL);

	/**
	 * A raw map from a state's name to its CachedTexture; the casts in getEntry and releaseAll
	 * rely on only CachedTexture values being stored.
	 */
	private final Map entries;

	private final HandlerRegistry textureManager;

	public TextureCache(HandlerRegistry tm)
	{
		this.entries = Maps.newHashMap();
		this.textureManager = tm;
	}

	/**
	 * Looks up by name only, and a new entry keeps the MapState it was built with. A later state
	 * with the same name therefore renders the first state's colours and decorations.
	 */
	private CachedTexture getEntry(MapState biome)
	{
		CachedTexture cachedbiometexture = (CachedTexture)this.entries.get(biome.name);

		if (cachedbiometexture == null)
		{
			cachedbiometexture = new CachedTexture(this, biome);
			this.entries.put(biome.name, cachedbiometexture);
		}

		return cachedbiometexture;
	}

	public void upload(MapState biome)
	{
		CachedTexture.flush(this.getEntry(biome));
	}

	public void draw(MapState biome, boolean dim)
	{
		CachedTexture.draw(this.getEntry(biome), dim);
	}

	/**
	 * Uploads all 16384 pixels on every call before drawing, so the picture follows the entry's
	 * current colour codes.
	 */
	public void renderMap(MapState biome, boolean dim)
	{
		this.upload(biome);
		this.draw(biome, dim);
	}

	/**
	 * Each handle goes to the manager's flush before the map is cleared. After that, getEntry
	 * builds a new entry and handle when asked.
	 */
	public void releaseAll()
	{
		for (CachedTexture entry : (Collection<CachedTexture>)this.entries.values())
		{
			this.textureManager.flush(CachedTexture.getTexture(entry));
		}

		this.entries.clear();
	}

	static ResourceIdentifier getTag()
	{
		return tag;
	}

	static HandlerRegistry getTextureManager(TextureCache cache)
	{
		return cache.textureManager;
	}

	/**
	 * The generic cast lets checked exceptions escape the static block undeclared, and any failure
	 * stops class initialization.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T)t;
	}

	private static PayloadException wrap(PayloadException payloadexception)
	{
		return payloadexception;
	}

	/**
	 * Decodes the same way as in CachedTexture: one, two or three bytes per char, chosen by the
	 * lead byte's range.
	 */
	private static String unpack(byte[] data) {
		int i = 0;
		int j = data.length;
		char[] ac = new char[j];

		for (int k = 0; k < j; k++) {
			int c = 255 & data[k];

			if (c < 192) {
				ac[i++] = (char)c;
			}
			else if (c < 224) {
				c = (c & 31) << 6;
				ac[i++] = (char)(c | data[++k] & 63);
			}
			else if (k < j - 2) {
				c = (c & 15) << 12;
				c |= (data[++k] & 63) << 6;
				ac[i++] = (char)(c | data[++k] & 63);
			}
		}

		return new String(ac, 0, i);
	}
	static {
		try {
			// The DES key is the mixed value split into bytes, high byte first
			long mixed = cipherKey ^ (0xe6b636b32f8c3aadL ^ 0xe6b63e02e45d14caL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(mixed >>> 56);

			for (int k = 1; k < 8; k++) {
				// Byte k is isolated by shifting it to the top and then unsigned-shifting it down
				// by 56.
				keyBytes[k] = (byte)(mixed << k * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String s = unpack(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			tag = new ResourceIdentifier(s);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
}
