/*
 * Renders a Vehicle entity, scaling it by variant and choosing its texture from five fixed
 * identifiers or from a per-name texture built from the entity's own data. The static initializer
 * decrypts five strings with DES keyed from decryptKey and assigns them by index to the fixed
 * fields. getEntityTexture goes through selectTexture, which may call loadTexture and its static
 * cache; preRenderCallback goes through preRender, which scales before calling the parent.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StateTextureRenderer extends EntityRenderer
{
	private static final long decryptKey = Bootstrap3.create(0xd4a0adbf6e743f5eL ^ 0xf0e1942fb22a6f51L, 0xd56c0ca8f6afe0aL ^ 0x9cc075c99e279666L, MethodHandles.lookup().lookupClass()).scale(0x13669fff5dea5a04L ^ 0x13663b27e3e320d8L);
	private static final ResourceIdentifier defaultTexture;
	/**
	 * Raw map from texture name to ResourceIdentifier; being static, one cache serves every
	 * renderer instance.
	 */
	private static final Map textureCache = Maps.newHashMap();
	private static final ResourceIdentifier normalTexture;
	private static final ResourceIdentifier flyingTexture;
	private static final ResourceIdentifier sneakTexture;
	private static final ResourceIdentifier swimmingTexture;
	
	@Override
	protected void preRenderCallback(LivingEntity entitylivingbaseIn, float partialTickTime)
	{
		// The cast assumes only Vehicle entities reach this renderer; any other LivingEntity
		// throws ClassCastException.
		preRender((Vehicle)entitylivingbaseIn, partialTickTime);
	}
	
	public StateTextureRenderer(EntityRenderManager manager, ModelBase model, float scale)
	{
		super(manager, model, scale);
	}
	
	private ResourceIdentifier loadTexture(Vehicle vehicle)
	{
		String name = vehicle.getTextureName();
		// Returning null here lets selectTexture hand null back to getEntityTexture.
		if (!vehicle.canLoadTexture())
		{
			return null;
		}
		// Textures are created and registered once per name, then reused
		ResourceIdentifier texture = (ResourceIdentifier)textureCache.get(name);
		// getTextureData is read only on this miss, so a later call with the same name reuses the
		// first texture even if the data has changed.
		if (texture == null)
		{
			texture = new ResourceIdentifier(name);
			GameClient.getInstance().getTextureManager().loadTexture(texture, new StitchedImageTask(vehicle.getTextureData()));
			textureCache.put(name, texture);
		}
		return texture;
	}
	
	static
	{
		try
		{
			long key = decryptKey ^ (0x78197bf71d297576L ^ 0x781967e9544b2f80L);
			Cipher cipher = Cipher.getInstance("");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; i++)
			{
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Two encrypted blocks, each a run of chunks whose lengths are stored in front of them
			String[] strings = new String[5];
			int count = 0;
			String block = "";
			int length = block.length();
			int chunkLength = 40;
			// Starts at -1 because each pass increments first, which also skips the length char
			// read at the previous chunk's end.
			int index = -1;
			boolean lastBlock = false;
			while (true)
			{
				index++;
				String chunk = block.substring(index, index + chunkLength);
				strings[count++] = decodeString(cipher.doFinal(chunk.getBytes(""))).intern();
				// Worked layout: the first chunk is chars 0 to 39; index becomes 40, the char
				// there is the next length L, and the next pass reads 41 to 41+L.
				if ((index += chunkLength) < length)
				{
					chunkLength = block.charAt(index);
					continue;
				}
				// The second block ends the loop; strings has five slots, so more than five chunks
				// in total would overflow the array.
				if (lastBlock)
				{
					break;
				}
				block = "";
				length = block.length();
				chunkLength = 40;
				index = -1;
				lastBlock = true;
			}
			// Slot order differs from field order: slot 1 feeds flyingTexture and slot 2
			// sneakTexture.
			defaultTexture = new ResourceIdentifier(strings[0]);
			sneakTexture = new ResourceIdentifier(strings[2]);
			flyingTexture = new ResourceIdentifier(strings[1]);
			normalTexture = new ResourceIdentifier(strings[3]);
			swimmingTexture = new ResourceIdentifier(strings[4]);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	private static String decodeString(byte[] array)
	{
		int j = 0;
		int k = array.length;
		char[] arrayOfChar = new char[k];
		int i = 0;
		while (i < k)
		{
			int temp = 0xFF & array[i];
			if (temp < 192)
			{
				arrayOfChar[(j++)] = ((char)temp);
			}
			else if (temp < 224)
			{
				char c1 = (char)((char)(temp & 31) << 6);
				c1 = (char)(c1 | (char)(array[(++i)] & 63));
				arrayOfChar[(j++)] = c1;
			}
			else if (i < k - 2)
			{
				char c1 = (char)((char)(temp & 15) << 12);
				c1 = (char)(c1 | (char)(array[(++i)] & 63) << 6);
				char c4 = c1;
				c4 = (char)(c4 | (char)(array[(++i)] & 63));
				arrayOfChar[(j++)] = c4;
			}
			i++;
		}
		return new String(arrayOfChar, 0, j);
	}
	
	protected ResourceIdentifier selectTexture(Vehicle entity)
	{
		// With mode 0 a custom texture wins and otherwise the variant picks; with any other mode
		// the variant is ignored and the custom-texture flag alone picks flyingTexture or the
		// default.
		int flag = Flags.mode();
		int state = entity.hasCustomTexture() ? 1 : 0;
		if (flag == 0)
		{
			if (state != 0)
			{
				return loadTexture(entity);
			}
			state = entity.getVariant();
		}
		// Example: mode 0, no custom texture, variant 3 gives normalTexture; a variant outside 1
		// to 4 falls to defaultTexture.
		switch (state)
		{
		case 1: 
			return flyingTexture;
		case 2: 
			return sneakTexture;
		case 3: 
			return normalTexture;
		case 4: 
			return swimmingTexture;
		default: 
			return defaultTexture;
		}
	}
	
	protected void preRender(Vehicle entitylivingbaseIn, float partialTickTime)
	{
		float f = 1.0F;
		// Variant 1 shrinks every axis to 0.87, variant 2 to 0.92, any other keeps 1.0.
		switch (entitylivingbaseIn.getVariant())
		{
		case 1: 
			f *= 0.87F;
			break;
		case 2: 
			f *= 0.92F;
		}
		// Scaling first means the parent's transforms are composed onto the already scaled matrix.
		GlStateManager.scale(f, f, f);
		super.preRenderCallback(entitylivingbaseIn, partialTickTime);
	}
	
	@Override
	protected ResourceIdentifier getEntityTexture(Entity2 entity)
	{
		return selectTexture((Vehicle)entity);
	}
}
