/*
 * Supplies EntitySheep instances with one shared texture identifier, built once when the class
 * loads by DES-decrypting a byte string and decoding it with decodeBytes. The model and shadow
 * size come from the caller; the base-class hook casts its entity to EntitySheep and returns the
 * texture.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SheepRenderer extends EntityRenderer {
  public static boolean assertionsDisabled;
  
  private static final ResourceIdentifier TEXTURES;
  
  // Decrypts the texture path with a DES key derived from the class's key value.
  static {
    try {
      // The resolved long, XORed with a constant, is split into the eight key bytes, highest byte
      // first.
      long l = (Bootstrap3.forClass(0x13556D96113FB7BAL, 0x33DDCF4F4A7D5F62L, MethodHandles.lookup().lookupClass()).resolve(0x31CEC891E8C2L) ^
        0x54547CF421C6L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      if (assertionsDisabled)
        throw new NullPointerException();
      cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(int)(l >>> 56L), (byte)(int)(l << 8 >>> 56L), (byte)(int)(l << 16 >>> 56L), (byte)(int)(l << 24 >>> 56L), (byte)(int)(l << 32 >>> 56L), (byte)(int)(l << 40 >>> 56L), (byte)(int)(l << 48 >>> 56L), (byte)(int)(l << 56 >>> 56L) })), new IvParameterSpec(new byte[8]));
      // The cipher uses CBC with an IV of eight zero bytes, and PKCS5 padding is stripped before
      // decoding.
      String file2 = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      TEXTURES = new ResourceIdentifier(file2);
    } catch (Throwable throwable) {
      // Any failure propagates from class loading, and the class cannot then be used.
      throw rethrow(throwable);
    }
  }
  
  public SheepRenderer(EntityRenderManager renderManager, ModelBase model, float shadowSize) {
    super(renderManager, model, shadowSize);
  }
  
  protected ResourceIdentifier getResourceKey(EntitySheep entity) {
    return TEXTURES;
  }
  
  @Override
  protected ResourceIdentifier resolveKey(Entity2 entity) {
    // Throws ClassCastException if handed an entity that is not an EntitySheep.
    return getResourceKey((EntitySheep)entity);
  }
  
  // Decodes one- to three-byte UTF-8 style sequences into characters.
  private static String decodeBytes(byte[] b) {
    int i = 0;
    char[] chars = new char[b.length];
    for (int j = 0, len = b.length; j < len; ) {
      int c0 = 0xff & b[j];
      if (c0 < 192) {
        chars[i++] = (char)c0;
      } else if (c0 < 224) {
        // Two-byte example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9; j moves past the continuation
        // byte here and again at the loop's end.
        chars[i++] = (char)((c0 & 0x1F) << 6 | b[++j] & 0x3F);
      } else if (j < len - 2) {
        chars[i++] = (char)((c0 & 0xF) << 12 | (b[++j] & 0x3F) << 6 | b[++j] & 0x3F);
      } 
      j++;
      if (assertionsDisabled)
        throw new NullPointerException();
    } 
    // Only the first i slots are used, since multi-byte sequences yield fewer chars than bytes.
    return new String(chars, 0, i);
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
