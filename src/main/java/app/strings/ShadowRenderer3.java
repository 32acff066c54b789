/*
 * Draws a scrolling, additively blended overlay over an entity treated as an OrbitingFireMob,
 * using a half-scale TailedModel prepared from the wrapped renderer. renderShadow sets the depth
 * mask from visibility, binds the texture and offsets the texture matrix by time. It then draws in
 * gray with GL_ONE/GL_ONE blending inside a pushed matrix and attribute state, restoring both
 * afterwards. The texture identifier is made at class load by decrypting with a DES key derived
 * from KEY_SEED and decoding the bytes with decodeModifiedUtf8.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowRenderer3 implements RenderLayer {
	
	private final EntityShadowRenderer layer;
	/**
	 * This seed must stay above the static block: static initializers run in textual order and
	 * getKey reads it there.
	 */
	private static final long KEY_SEED = Bootstrap3
			.create(0xc85289753c13b9a6L ^ 0xf80ef281ea83a8a3L,
					0x129124c8d4fd174fL ^ 0xc66f247ffb3fa0c9L,
					MethodHandles.lookup().lookupClass())
			.scale(0xb2a98d8f574ebe50L ^ 0xb2a9c5e111e0ccfcL);
	private final TailedModel shadow = new TailedModel(.5F);
	private static final ResourceIdentifier texture;
	
	static {
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(getKey())),
					new IvParameterSpec(new byte[8]));
			texture = new ResourceIdentifier(decodeModifiedUtf8(
					cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		} catch (Throwable t) {
			// Rethrows any failure unwrapped; as a throw statement it also lets texture count as
			// definitely assigned.
			throw rethrow(t);
		}
	}
	
	public ShadowRenderer3(final EntityShadowRenderer layer) {
		this.layer = layer;
	}
	
	@Override
	public void render(LivingEntity entity, float limbSwing,
			float limbSwingAmount, float x, float y, float speed,
			float lerpedSpeed, float z) {
		// The arguments shift by position as they pass into renderShadow: x becomes point, y
		// becomes speed, speed becomes lerpedSpeed and lerpedSpeed becomes yawOffset.
		renderShadow((OrbitingFireMob) entity, limbSwing, limbSwingAmount, x, y,
				speed, lerpedSpeed, z);
	}
	
	@Override
	public boolean shouldRender() {
		return false;
	}
	
	  // Builds the 8-byte DES key from the mixed seed, most significant byte first
	  private static byte[] getKey() {
		    byte[] bytes = { 0, 0, 0, 0, 0, 0, 0, 0 };
		    
		    long key = KEY_SEED ^ (0x6d4b1ba39330c5f9L ^ 0x6d4b35f88e7f1d91L);
		    
		    bytes[0] = ((byte)(key >>> 56));
		    for (int i = 1; i < 8; i++) {
		      // Each step isolates byte i, so 0x0102030405060708 yields 01 through 08.
		      bytes[i] = ((byte)(key << i * 8 >>> 56));
		    }
		   
		    return bytes;
		  }
	  
	  // Decodes one-, two- and three-byte sequences into chars
	  private static String decodeModifiedUtf8(byte[] bytes) {
	    int count = 0;
	    int strlen = bytes.length;
	    int v1 = 0;
	    
	    int v2;
	    
	    char[] out = new char[strlen];
	    while (count < strlen) {
	      v2 = bytes[count] & 0xFF;
	      if (v2 < 192) {
	        out[(v1++)] = ((char)v2);
	      } else if (v2 < 224) {
	        count++;
	        out[(v1++)] = ((char)((v2 & 0x1F) << 6 | (bytes[count] & 0x3F)));
	      } else if (count < strlen - 2) {
	        count++;
	        int middle = bytes[count] & 0x3F;
	        count++;
	        out[(v1++)] = ((char)((v2 & 0xF) << 12 | middle << 6 | (bytes[count] & 0x3F)));
	      }
	      count++;
	    } return new String(out, 0, v1);
	  }
	
	public void renderShadow(final OrbitingFireMob entity,
			final float limbSwing, final float limbSwingAmount,
			final float point, final float speed, final float lerpedSpeed,
			final float yawOffset, final float z) {
		
		final int passA = Flags.getPassA();
		
		final boolean alphaTest;
		// With a nonzero pass flag the depth mask simply follows isVisibleInWorld; otherwise an
		// entity not visible in the world is skipped, and depth writes depend on isInvisibleTo.
		if (passA != 0) {
			alphaTest = entity.isVisibleInWorld();
		} else {
			if (!entity.isVisibleInWorld()) {
				return;
			}
			alphaTest = !entity.isInvisibleTo();
		}
		GlStateManager.depthMask(alphaTest);
		
		layer.bindTexture(texture);
		
		// Texture matrix (GL_TEXTURE)
		GlStateManager.matrixMode(5890);
		
		// Moves UVs around
		GlStateManager.loadIdentity();
		
		// ticks adds the partial value point to the whole tick count; at ticks = 100 the UVs shift
		// by about 3*cos(2) ≈ -1.25 horizontally and 1.0 vertically, so the texture sways sideways
		// while scrolling steadily.
		final float ticks = entity.ticksExisted + point;
		GlStateManager.translate(MathHelper.fastCos(ticks * 0.02F) * 3.0F,
				ticks * 0.01F, 0.0F);
		
		// Modelview matrix (GL_MODELVIEW)
		GlStateManager.matrixMode(5888);
		// Matrix and attributes are saved so that the gray color, depth test and blend function
		// set below are undone at the end.
		GlStateManager.pushMatrix();
		GlStateManager.pushAttrib();
		
		float r = .5F;
		float g = .5F;
		float b = .5F;
		
		GlStateManager.color(r, g, b, 1);
		
		GlStateManager.enableDepth();
		// GL_ONE, GL_ONE: additive blending
		GlStateManager.blendFunc(1, 1);
		// renderExtra and setModelAttributes both run before render, so the overlay model is
		// prepared from the entity and the wrapped renderer first.
		shadow.renderExtra(entity, limbSwing, limbSwingAmount, point);
		shadow.setModelAttributes(layer.getRenderer());
		
		shadow.render(entity, limbSwing, limbSwingAmount, speed,
				lerpedSpeed, yawOffset, z);
		
		// Resetting the texture matrix keeps the scroll offset out of later draws.
		GlStateManager.matrixMode(5890);
		GlStateManager.loadIdentity();
		
		// Switch back to modelview before popping, because popMatrix acts on the current matrix
		// mode; popAttributes pairs with the earlier pushAttrib.
		GlStateManager.matrixMode(5888);
		RenderState.popAttributes();
		
		GlStateManager.popMatrix();
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
