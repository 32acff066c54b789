/*
 * Renders an EntityBat with a FlyingModel and a PartRenderer layer, adding a side-to-side roll
 * driven by limb swing. The single texture is resolved once in the static initializer: a DES/CBC
 * cipher with a zero IV is keyed from decryptKey, decodeString turns its output into chars, and
 * the interned result becomes one ResourceIdentifier shared by every instance.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PulseLayerRenderer extends EntityRenderer
{
	private static final ResourceIdentifier texture;
	/**
	 * Static initializers run in textual order, so this is set before the static block reads it.
	 */
	private static final long decryptKey = Bootstrap3.create(0x3c15217938cbf0f0L ^ 0x78e3b58be1f73310L, 0x30382620d7c15d8cL ^ 0x28726beed16d39adL, MethodHandles.lookup().lookupClass()).scale(0x3ba29b52c84deb28L ^ 0x3ba28e8139090dbbL);
	
	static
	{
		try
		{
			long key = decryptKey ^ (0x59f8ea531fefa45eL ^ 0x59f88c1d51415340L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; i++)
			{
				// Big-endian split: a key of 0x0102030405060708 gives bytes 01 through 08.
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Decrypt the texture location
			texture = new ResourceIdentifier(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	/**
	 * The unchecked cast lets checked exceptions leave the static block unwrapped; the return type
	 * only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	/**
	 * Decodes the one-to-three-byte UTF-8 layout: bytes below 0xC0 are copied, 0xC0-0xDF joins 5+6
	 * bits (0xC3 0xA9 gives U+00E9), 0xE0 upward joins 4+6+6 bits only when two bytes remain.
	 */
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
	
	protected ResourceIdentifier getTexture(EntityBat animal)
	{
		return texture;
	}
	
	@Override
	protected void applyRotations(LivingEntity entity, float ticks, float yaw, float partialTicks)
	{
		renderPulse((EntityBat)entity, ticks, yaw, partialTicks);
	}
	
	protected void renderPulse(EntityBat animal, float ticks, float yaw, float partialTicks)
	{
		super.applyRotations(animal, ticks, yaw, partialTicks);
		float f3 = animal.limbSwingAmount;
		// The negated test also returns on NaN.
		if (!(f3 >= 0.01D))
		{
			return;
		}
		f3 = 13.0F;
		float f4 = animal.limbSwing - animal.limbSwingAmount * (1.0F - partialTicks) + 6.0F;
		// Triangle wave of period 13: for non-negative f4 it goes from 1 at 0 to -1 at 6.5,
		// keeping the roll within 6.5 degrees.
		float pulse = (Math.abs(f4 % f3 - f3 * 0.5F) - f3 * 0.25F) / (f3 * 0.25F);
		GlStateManager.rotate(6.5F * pulse, 0.0F, 0.0F, 1.0F);
	}
	
	public PulseLayerRenderer(EntityRenderManager manager)
	{
		super(manager, new FlyingModel(), 0.5F);
		addLayer(new PartRenderer(this));
	}
	
	@Override
	protected ResourceIdentifier getEntityTexture(Entity2 entity)
	{
		return getTexture((EntityBat)entity);
	}
}
