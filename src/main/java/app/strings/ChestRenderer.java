/*
 * Renders a lidded block entity from a Repeater's state, using one of two models, a texture picked
 * from its neighbours, the destroy stage, its delay and a date flag, and a lid angle taken from
 * interpolated power. A static initializer decrypts six resource names with DES when the class
 * loads and builds the textures from them. The TileEntity overload casts and forwards to the
 * Repeater overload. When stage >= 0, a texture matrix is pushed while the model is picked and
 * popped as the last step.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChestRenderer extends AbstractRenderer
{
	/**
	 * Seed for the DES key in the static initializer, where it is XORed with a constant and split
	 * into bytes.
	 */
	private static final long key = Bootstrap3.forClass(0xf588c420de2d13d3L ^ 0xcfdf799df68a4fadL, 0xa84022c30114a51dL ^ 0xcafb3a3cb1bb3cd4L, MethodHandles.lookup().lookupClass()).scale(0xd018365802cdc380L ^ 0xd018db4241a0c434L);
	
	private static final ResourceIdentifier textureNormal, textureLid, textureSingle, textureDouble, textureLeft, textureRight;
	/** The model used for chests */
	private ModelArmor model;
	/**
	 * Drawn when neither sourceB nor sourceC is set; model is drawn when either one is.
	 */
	private ModelArmor fallbackModel = new ModelArmor();
	private boolean holidayFlag;
	
	
	public ChestRenderer()
	{
		super();
		model = new ModelArmor();
		
		Calendar calendar = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, so adding 1 makes 12 mean December. The flag covers the
		// 24th to the 26th inclusive and is checked only once, at construction.
		if (calendar.get(Calendar.MONTH) + 1 == 12 && calendar.get(Calendar.DATE) >= 24 && calendar.get(Calendar.DATE) <= 26)
		{
			holidayFlag = true;
		}
	}
	
	public void render(Repeater repeater, double x, double y, double z, float delta, int stage)
	{
		int i;
		
		// An unsourced repeater keeps index 0, which means no rotation, and skips resolveSources.
		if (!repeater.isSourced())
		{
			i = 0;
		}
		else
		{
			Block block = repeater.getPathfinder();
			i = repeater.getCachedIndex();
			
			// An index of 0 from a Redirect block triggers a neighbour update, and the index is
			// read again because the update may change it.
			if (block instanceof Redirect && i == 0)
			{
				((Redirect) block).updateNeighbors(repeater.getWorld(), repeater.getPosition(), repeater.getWorld().getBlockState(repeater.getPosition()));
				i = repeater.getCachedIndex();
			}
			
			repeater.resolveSources();
		}
		
		// Nothing is drawn when sourceA or sourceD is set, so a linked pair is drawn once, from
		// the half that sees it through sourceB or sourceC.
		Repeater temp = repeater.sourceA;
		if (temp != null)
			return;
		
		temp = repeater.sourceD;
		if (temp != null)
			return;
		
		temp = repeater.sourceB;
		if (temp == null)
			temp = repeater.sourceC;
		
		ModelArmor modelchest;
		if (temp == null)
		{
			modelchest = fallbackModel;
			
			// The destroy-stage texture is scaled 4 by 4 here and 8 by 4 in the other branch. This
			// push is matched only by the pop at the end, which also runs only when stage >= 0.
			if (stage >= 0)
			{
				drawBox(boxes[stage]);
				
				GlStateManager.setMatrixMode(5890);
				GlStateManager.pushMatrix();
				GlStateManager.scale(4.0F, 4.0F, 1.0F);
				GlStateManager.translate(0.0625F, 0.0625F, 0.0625F);
				GlStateManager.setMatrixMode(5888);
			}
			else if (repeater.getDelay() == 1)
			{
				drawBox(textureRight);
			}
			else if (holidayFlag)
			{
				drawBox(textureLid);
			}
			else
			{
				drawBox(textureSingle);
			}
		}
		else
		{
			modelchest = model;
			
			if (stage >= 0)
			{
				drawBox(boxes[stage]);
				
				GlStateManager.setMatrixMode(5890);
				GlStateManager.pushMatrix();
				GlStateManager.scale(8.0F, 4.0F, 1.0F);
				GlStateManager.translate(0.0625F, 0.0625F, 0.0625F);
				GlStateManager.setMatrixMode(5888);
			}
			else if (repeater.getDelay() == 1)
			{
				drawBox(textureNormal);
			}
			else if (holidayFlag)
			{
				drawBox(textureDouble);
			}
			else
			{
				drawBox(textureLeft);
			}
		}
		
		GlStateManager.pushMatrix();
		GlStateManager.resetColor();
		
		if (stage < 0)
		{
			GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		}
		
		GlStateManager.translate((float) x, (float) y + 1.0F, (float) z + 1.0F);
		GlStateManager.scale(1.0F, -1.0F, -1.0F);
		GlStateManager.translate(0.5F, 0.5F, 0.5F);
		// Index 2 gives 180 degrees, 3 gives 0, 4 gives 90 and 5 gives -90; any other index leaves
		// 0.
		float f5 = 0.0F;
		
		// turn towards the facing stored in the cached index
		if (i == 2)
			f5 = 180.0F;
		
		if (i == 3)
			f5 = 0.0F;
		
		if (i == 4)
			f5 = 90.0F;
		
		if (i == 5)
			f5 = -90.0F;
		
		// Shifts the pivot so that a two-wide model stays on its own cells after the rotation.
		if (i == 2 && repeater.sourceB != null)
			GlStateManager.translate(1.0F, 0.0F, 0.0F);
		
		if (i == 5 && repeater.sourceC != null)
			GlStateManager.translate(0.0F, 0.0F, -1.0F);
		
		GlStateManager.rotate(f5, 0.0F, 1.0F, 0.0F);
		GlStateManager.translate(-0.5F, -0.5F, -0.5F);
		
		// Linear interpolation between ticks. For example, lastPower 0.2, power 0.6 and delta 0.5
		// give 0.4. The larger of this and each linked half's value is kept, so both halves open
		// together.
		float f = repeater.lastPower + (repeater.power - repeater.lastPower) * delta;
		
		if (repeater.sourceA != null)
		{
			float f1 = repeater.sourceA.lastPower + (repeater.sourceA.power - repeater.sourceA.lastPower) * delta;
			
			if (f1 > f)
				f = f1;
		}
		
		if (repeater.sourceD != null)
		{
			float f1 = repeater.sourceD.lastPower + (repeater.sourceD.power - repeater.sourceD.lastPower) * delta;
			
			if (f1 > f)
				f = f1;
		}
		
		// Ease-out curve. For example, f = 0.5 becomes 1 - 0.5^3 = 0.875, which gives a hood angle
		// of about -1.37 radians.
		f = 1.0F - f;
		f = 1.0F - f * f * f;
		modelchest.hood.rotateAngleX = -(f * (float) Math.PI / 2.0F);
		modelchest.animate();
		
		GlStateManager.disableLighting();
		GlStateManager.popMatrix();
		GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
		
		// Without a destroy stage no texture matrix was pushed, so the pop below must be skipped.
		if (stage < 0)
			return;
		
		GlStateManager.setMatrixMode(5890);
		GlStateManager.popMatrix();
		GlStateManager.setMatrixMode(5888);
	}

	@Override
	public void render(TileEntity entityIn, double x, double y, double z, float delta, int stage) {
		this.render((Repeater) entityIn, x, y, z, delta, stage);
	}
	
	// decodes one-, two- and three-byte UTF-8 style sequences into chars
	private static String bytesToString(byte[] cs) {
		int count = 0;
		int length;
		char[] charArray = new char[length = cs.length];
		for (int i = 0; i < length; i++) {
			int value = 0xFF & cs[i];
			if (value < 0xC0) {
				charArray[count++] = (char) value;
			} else if (value < 0xE0) {
				char c = (char) ((char) (value & 0x1F) << 6);
				i++;
				charArray[count++] = (char) (c | (char) (cs[i] & 0x3F));
			} else if (i < length - 2) {
				char c = (char) ((char) (value & 0x0F) << 12);
				i++;
				char c2 = (char) (c | (char) (cs[i] & 0x3F) << 6);
				i++;
				charArray[count++] = (char) (c2 | (char) (cs[i] & 0x3F));
			}
		}
		return new String(charArray, 0, count);
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	static
	{
		try {
			long keyBits = key ^ (0x4274ac962f54e014L ^ 0x4274e8f3c8cb0419L);
			Cipher cipher = Cipher.getInstance("");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// The key bits are split big-endian into 8 bytes. Shifting left by i*8 and then right
			// by 56 isolates byte i. The IV is all zero.
			keyBytes[0] = (byte) (keyBits >>> 56);
			for (int i = 1; i < 8; i++)
				keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			
			String[] data = new String[6];
			int index = 0;
			
			// each block is a run of encrypted chunks; every chunk after the first is preceded by its length as one char
			String str = "";
			// The first chunk has a fixed length. Each later chunk is read after a single char
			// that gives its length, and the two loops fill data slots 0 to 5 in order.
			int length = 48;
			for (int position = 0;;)
			{
				data[index++] = bytesToString(cipher.doFinal(str.substring(position, position + length).getBytes(""))).intern();
				if ((position += length) >= str.length())
					break;
				length = str.charAt(position++);
			}
			
			str = "";
			length = 40;
			for (int position = 0;;)
			{
				data[index++] = bytesToString(cipher.doFinal(str.substring(position, position + length).getBytes(""))).intern();
				if ((position += length) >= str.length())
					break;
				length = str.charAt(position++);
			}
			
			// Fields are bound by data index, not by declaration order, so reordering the chunks
			// changes which texture each render branch draws.
			textureNormal = new ResourceIdentifier(data[0]);
			textureDouble = new ResourceIdentifier(data[2]);
			textureLeft = new ResourceIdentifier(data[4]);
			textureRight = new ResourceIdentifier(data[5]);
			textureLid = new ResourceIdentifier(data[3]);
			textureSingle = new ResourceIdentifier(data[1]);
		} catch (Throwable thrown) {
			// Any failure is rethrown unchanged, which makes initialization of the class fail.
			throw sneakyThrow(thrown);
		}
	}
	
}
