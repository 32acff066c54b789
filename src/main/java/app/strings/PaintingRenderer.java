/*
 * Draws one kind of entity with a player model, a 0.5 shadow size and a held-block layer, swelling
 * the model and flashing it white as its attack progress rises. The static initializer builds the
 * single texture identifier shared by every entity this renderer draws, and the base-class hooks
 * cast to AttackingCreature and delegate to the typed methods.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaintingRenderer extends EntityRenderer {
  private static final ResourceIdentifier TEXTURES;
  
  /**
   * Declared above the static block, so Java's textual initialization order sets it before the
   * block reads it.
   */
  private static final long KEY_SEED = Bootstrap3.forClass(0x3DA276FCA11B62E8L, 0xA3BF79D00CFB0FC9L, MethodHandles.lookup().lookupClass()).resolve(0xF6064950D980L);
  
  public static boolean assertionsDisabled;
  
  // Decrypts the texture path with a DES key derived from the class's key value.
  static {
    try {
      // The XORed value becomes the eight DES key bytes, most significant first: l >>> 56 is the
      // top byte, l << 56 >>> 56 the lowest.
      long l = (KEY_SEED ^
        0x201F7A150735L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      if (assertionsDisabled)
        throw new NullPointerException();
      cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(int)(l >>> 56L), (byte)(int)(l << 8 >>> 56L), (byte)(int)(l << 16 >>> 56L), (byte)(int)(l << 24 >>> 56L), (byte)(int)(l << 32 >>> 56L), (byte)(int)(l << 40 >>> 56L), (byte)(int)(l << 48 >>> 56L), (byte)(int)(l << 56 >>> 56L) })), new IvParameterSpec(new byte[8]));
      String file2 = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      TEXTURES = new ResourceIdentifier(file2);
    } catch (Throwable throwable) {
      // Any failure, checked or not, escapes class initialization unchanged; writing throw lets
      // the compiler treat TEXTURES as definitely assigned.
      throw rethrow(throwable);
    }
  }
  
  public PaintingRenderer(EntityRenderManager renderManager) {
    super(renderManager, new PlayerModel(), 0.5F);
    addLayer(new HeldBlockRenderer(this));
  }
  
  protected void applyTint(AttackingCreature entitylivingbaseIn, float partialTickTime) {
    float f = entitylivingbaseIn.getAttackProgress(partialTickTime);
    // f1 wobbles around 1 by at most f percent, since the sine term is scaled by f/100.
    float f1 = 1.0F + MathHelper.fastSin(f * 100.0F) * f * 0.01F;
    f = MathHelper.clampFloat(f, 0.0F, 1.0F);
    // Squaring twice gives f to the fourth power: at progress 0.5 it is 0.0625, so width grows
    // 2.5% and height 0.625%, with height also divided by the wobble.
    f *= f;
    f *= f;
    float f2 = (1.0F + f * 0.4F) * f1;
    float f3 = (1.0F + f * 0.1F) / f1;
    GlStateManager.scale(f2, f3, f2);
  }
  
  protected int computeColor(AttackingCreature entitylivingbaseIn, float lightBrightness, float partialTickTime) {
    float f1 = entitylivingbaseIn.getAttackProgress(partialTickTime);
    // Flashes in 0.1-wide progress bands: 0.05 returns 0, while 0.15 returns alpha
    // (int)(0.15*0.2*255)=7 over white, 0x07FFFFFF.
    int i = (int)(f1 * 10.0F) % 2;
    if (i == 0) {
      if (assertionsDisabled)
        throw new NullPointerException();
      return 0;
    }
    i = (int)(f1 * 0.2F * 255.0F);
    return MathHelper.clamp(i, 0, 255) << 24 | 0xFFFFFF;
  }
  
  protected ResourceIdentifier getResourceKey(AttackingCreature entity) {
    return TEXTURES;
  }
  
  @Override
  protected ResourceIdentifier resolveKey(Entity2 entity) {
    return getResourceKey((AttackingCreature)entity);
  }
  
  @Override
  protected void applyPreRenderTransform(LivingEntity entitylivingbaseIn, float partialTickTime) {
    applyTint((AttackingCreature)entitylivingbaseIn, partialTickTime);
  }
  
  @Override
  protected int computeColor(LivingEntity entitylivingbaseIn, float lightBrightness, float partialTickTime) {
    return computeColor((AttackingCreature)entitylivingbaseIn, lightBrightness, partialTickTime);
  }
  
  // Decodes one- to three-byte UTF-8 style sequences into characters.
  private static String decodeBytes(byte[] b) {
    int i = 0;
    char[] chars = new char[b.length];
    for (int j = 0, len = b.length; j < len; ) {
      int c0 = 0xff & b[j];
      // Bytes below 0xC0, stray continuation bytes included, become a char of the same value.
      if (c0 < 192) {
        chars[i++] = (char)c0;
      } else if (c0 < 224) {
        chars[i++] = (char)((c0 & 0x1F) << 6 | b[++j] & 0x3F);
      } else if (j < len - 2) {
        chars[i++] = (char)((c0 & 0xF) << 12 | (b[++j] & 0x3F) << 6 | b[++j] & 0x3F);
      } 
      j++;
      if (assertionsDisabled)
        throw new NullPointerException();
    } 
    return new String(chars, 0, i);
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
