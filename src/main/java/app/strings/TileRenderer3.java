/*
 * Renders a sign-like tile entity. It positions and rotates the model for a standing or
 * wall-mounted block, binds either an indexed box texture or a fixed overlay, and draws the model
 * parts and then each text line centred. Its string constants are stored as DES cipher text. The
 * static block decrypts a packed table into encryptedStrings. Each decryptLinked method links a
 * call site once through the CallLinkage cells, decrypts its string on first use through
 * decryptString, and rebinds the site to a constant. The static field initialisers for
 * threadKeyCache and decryptKey run before the static block because they come first in the source.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class TileRenderer3 extends AbstractRenderer
{
  public static boolean assertionsDisabled;
  private final SimpleModel modelState = new SimpleModel();
  private static final ResourceIdentifier overlayModel;
  /**
   * Keyed by thread id, each value is a {Cipher, SecretKeyFactory, IvParameterSpec} triple, so one
   * thread reuses its cipher objects across decryptString calls.
   */
  private static final Map threadKeyCache = new HashMap(13);
  /**
   * XORed with per-method constants to form the keys that reach decryptString and the static
   * block's chunk cipher.
   */
  private static final long decryptKey = Bootstrap3.of(0x85832d3e6f7e35abL, 0x50508af761bb53c5L, MethodHandles.lookup().lookupClass()).derive(0x9771686f5d95L);
  /**
   * Filled by the static block; each entry is still cipher text that decryptString decrypts again
   * with the key passed at the call site.
   */
  private static final String[] encryptedStrings;
  /**
   * Memo of plaintext at the same index as encryptedStrings, so each string is decrypted at most
   * once per slot.
   */
  private static final String[] decodedStrings;

  /**
   * Casts to TemplateBlocks, so any other TileEntity passed here fails with ClassCastException.
   */
  @Override
  public void render(TileEntity paramAbstractEntity, double paramDouble1, double paramDouble2, double paramDouble3, float paramFloat, int paramInt)
  {
    renderTileEntity((TemplateBlocks)paramAbstractEntity, paramDouble1, paramDouble2, paramDouble3, paramFloat, paramInt);
  }

  public void renderTileEntity(TemplateBlocks paramTileEntity, double paramDouble1, double paramDouble2, double paramDouble3, float paramFloat, int paramInt)
  {
    // Per-method key, XORed with each call site's constant to give the long argument that
    // decryptString uses.
    long l = decryptKey ^ 0x32f15ff8feb8L;
    Block localBlock = paramTileEntity.getBlock();
    GlStateManager.pushMatrix();
    // Model scale of two thirds; the vertical offset 0.75F * f below therefore comes to 0.5.
    float f = 0.6666667F;

    if (localBlock == Blocks.standingSign)
    {
      if (assertionsDisabled) throw null;
      GlStateManager.translate((float)paramDouble1 + 0.5F, (float)paramDouble2 + 0.75F * f, (float)paramDouble3 + 0.5F);
      if (assertionsDisabled) throw null;
      // Facing is in sixteenths of a turn: facing 4 gives 4*360/16.0F = 90, so the model turns by
      // -90 degrees. The product is taken in int before the float division, so facing 3 gives
      // 67.5.
      GlStateManager.rotate(-(paramTileEntity.getFacing() * 360 / 16.0F), 0.0F, 1.0F, 0.0F);

      this.modelState.snout.showModel = true;
    }

    if (localBlock != Blocks.standingSign)
    {
      // Wall facings map to yaw: 2 gives 180, 4 gives 90 and 5 gives -90. Any other value, such as
      // 3, leaves 0.
      int j = paramTileEntity.getFacing();
      float f2 = 0.0F;
      if (j == 2)
      {
        if (assertionsDisabled) throw null;
        f2 = 180.0F;
      }
      if (j == 4)
      {
        if (assertionsDisabled) throw null;
        f2 = 90.0F;
      }
      if (j == 5) f2 = -90.0F;
      GlStateManager.translate((float)paramDouble1 + 0.5F, (float)paramDouble2 + 0.75F * f, (float)paramDouble3 + 0.5F);
      GlStateManager.rotate(-f2, 0.0F, 1.0F, 0.0F);
      // Moves the model down and back so it sits against the wall face instead of at the block
      // centre.
      GlStateManager.translate(0.0F, -0.3125F, -0.4375F);
      this.modelState.snout.showModel = false;
    }

    // A non-negative paramInt indexes boxes and must be in its range. It also pushes a scaled
    // matrix on mode 5890, which is popped only at the end of this method under the same
    // condition.
    if (paramInt >= 0)
    {
      if (assertionsDisabled) throw null;
      drawBox(boxes[paramInt]);
      GlStateManager.matrixMode(5890);
      GlStateManager.pushMatrix();
      GlStateManager.scale(4.0F, 2.0F, 1.0F);
      GlStateManager.translate(0.0625F, 0.0625F, 0.0625F);
      if (assertionsDisabled) throw null;
      GlStateManager.matrixMode(5888);
    }
    else
    {
      // With a negative paramInt the fixed overlay texture is bound, and only this branch draws
      // text.
      drawBox(overlayModel);
      if (assertionsDisabled) throw null;
    }

    GlStateManager.enableRescaleNormal();
    // Inner push so the model scale (f, -f, -f), which flips Y and Z, is undone by the pop before
    // the text transform starts.
    GlStateManager.pushMatrix();
    GlStateManager.scale(f, -f, -f);

    this.modelState.renderParts();
    GlStateManager.popMatrix();
    FontRenderer localFontRenderer = getRenderer();
    // Text scale is 1/64 of the model scale: 0.015625 * 0.6666667 ≈ 0.0104 per font unit.
    float f1 = 0.015625F * f;
    GlStateManager.translate(0.0F, 0.5F * f, 0.07F * f);
    GlStateManager.scale(f1, -f1, f1);
    GL11.glNormal3f(0.0F, 0.0F, -1.0F * f1);
    // Depth writes stay off while glyphs are drawn and are turned back on after the loop.
    GlStateManager.depthMask(false);

    // Text colour starts at 0 and is passed through ColorUtil.adjust only when custom colours are
    // enabled.
    int m = 0;
    int n = Config.isCustomColors() ? 1 : 0;

    if (n != 0)
    {
      if (assertionsDisabled) throw null;
      m = ColorUtil.adjust(m);
    }
    // n is reused to hold paramInt, so the text loop runs only in the overlay case.
    n = paramInt;

    if (n < 0)
    {
      if (assertionsDisabled) throw null;
      // Null lines are skipped. Each other line is wrapped to width 90 and only its first wrapped
      // line is drawn; an empty or null wrap result draws "".
      for (int i1 = 0; i1 < paramTileEntity.blocks.length; i1++)
      {
        Node localNode = paramTileEntity.blocks[i1];
        if (assertionsDisabled) throw null;
        if (localNode == null)
          continue;
        if (assertionsDisabled) throw null;

        List localList = TextWrapper.wrapLines((ChatMessage2) localNode, 90, localFontRenderer, false, true);
        String str = "";
        if (localList != null)
        {
          if (assertionsDisabled) throw null;
          if (localList.size() > 0)
          {
            if (assertionsDisabled) throw null;
            str = ((Node)localList.get(0)).getLabel();
            if (assertionsDisabled) throw null;
          }
        }

        // The line being edited gets a prefix and a suffix from two decrypted strings before it is
        // drawn.
        if (i1 == paramTileEntity.editLine)
        {
          if (assertionsDisabled) throw null;
          str = decryptLinked1(4762, 0x14126466cd5ac3acL ^ l) + str + decryptLinked2(14789, 0x59aff373429568f2L ^ l);
          // x = -width/2 centres the line. With 4 lines, y = i1*10 - 20 gives -20, -10, 0 and 10,
          // so the block is centred on the origin.
          localFontRenderer.drawStringUnicode(str, -localFontRenderer.getStringWidth(str) / 2, i1 * 10 - paramTileEntity.blocks.length * 5, m);
        }
        else
        {
          localFontRenderer.drawStringUnicode(str, -localFontRenderer.getStringWidth(str) / 2, i1 * 10 - paramTileEntity.blocks.length * 5, m);
          if (assertionsDisabled) throw null;
        }
      }
    }

    GlStateManager.depthMask(true);
    GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
    // Pops the outer matrix pushed at the start of the method, after depth and colour are reset.
    GlStateManager.popMatrix();
    n = paramInt;

    // The texture-matrix pop below pairs with the push done only when paramInt >= 0.
    if (n < 0)
      return;
    if (assertionsDisabled) throw null;
    GlStateManager.matrixMode(5890);
    GlStateManager.popMatrix();
    n = 5888;
    if (assertionsDisabled) throw null;
    GlStateManager.matrixMode(n);
  }

  /**
   * Bootstrap in the (Lookup, String, MethodType) shape. It returns a mutable site whose first
   * target routes every call into bootstrapString.
   */
  private static CallSite bootstrap(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try
    {
      // asCollector packs the call's arguments (int, long) into an Object[]. insertArguments
      // prepends lookup, site and name, and explicitCastArguments adapts the result to the
      // requested (int,long)String type.
      MethodHandle localMethodHandle = bootstrapStringHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = paramLookup;
      arrayOfObject[1] = localMutableCallSite;
      arrayOfObject[2] = paramString;
      MethodHandle localMethodHandle1 = MethodHandles.insertArguments(localMethodHandle, 0, arrayOfObject);
      MethodHandle localMethodHandle2 = MethodHandles.explicitCastArguments(localMethodHandle1, paramMethodType);
      localMutableCallSite.setTarget(localMethodHandle2);
    }
    catch (Exception localException)
    {
      // Any linking failure is wrapped with the site name and type for diagnosis.
      throw new RuntimeException(new StringBuilder().append("").append(" : ").append(paramString).append(" : ").append(paramMethodType.toString()).toString(), localException);
    }
    if (assertionsDisabled) throw null;
    return localMutableCallSite;
  }

  // the index of the string is mixed into both arguments; cipher state is cached per thread
  private static String decryptString(int paramInt, long paramLong)
  {
    try
    {
      // The slot index depends on both arguments; a result outside 0..2 throws, and rethrow passes
      // that on.
      int i = paramInt ^ (int)(paramLong & 0x7fffL) ^ 1921;
      if (decodedStrings[i] == null)
      {
        Object[] arrayOfObject;
        cached:
        {
          try
          {
            Long localLong = Thread.currentThread().getId();
            arrayOfObject = (Object[])threadKeyCache.get(localLong);
            // A cached triple skips creating the cipher objects again.
            if (arrayOfObject != null) {
              break cached;
            }
            arrayOfObject = new Object[3];
            arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
            arrayOfObject[2] = new IvParameterSpec(new byte[8]);
            threadKeyCache.put(localLong, arrayOfObject);
          }
          catch (Exception localException)
          {
            throw new RuntimeException("", localException);
          }
          if (assertionsDisabled) throw null;
        }

        byte[] arrayOfByte = new byte[8];

        // The key bytes are the long in big-endian order: byte k is (l << 8k) >>> 56, so
        // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
        arrayOfByte[0] = ((byte)(int)(paramLong >>> 56));
        for (int k = 1; k < 8; k++) {
          arrayOfByte[k] = ((byte)(int)(paramLong << k * 8 >>> 56));
          if (assertionsDisabled) throw null;
        }

        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);

        // A new key is made on every miss because the key comes from the caller's long. Mode 2 is
        // Cipher.DECRYPT_MODE.
        SecretKey localSecretKey = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(localDESKeySpec);
        ((Cipher)arrayOfObject[0]).init(2, localSecretKey, (IvParameterSpec)arrayOfObject[2]);

        // ISO-8859-1 maps each char 0..255 to one byte, so the stored string turns back into its
        // exact cipher bytes.
        byte[] arrayOfByte2 = encryptedStrings[i].getBytes("ISO-8859-1");
        byte[] arrayOfByte3 = ((Cipher)arrayOfObject[0]).doFinal(arrayOfByte2);

        decodedStrings[i] = decodeModifiedUtf8(arrayOfByte3);
      }
      return decodedStrings[i];
    }
    catch (Throwable localThrowable)
    {
      // Sends any checked exception on unchanged, without wrapping.
      throw rethrow(localThrowable);
    }
  }

  /**
   * Decodes UTF-8-style sequences into chars. A lead byte below 0xC0 is one char, below 0xE0
   * starts a two-byte form, and otherwise starts a three-byte form if two more bytes remain. For
   * example, C3 A9 gives (3<<6)|0x29 = 0xE9. The output never has more chars than there are input
   * bytes.
   */
  private static String decodeModifiedUtf8(byte[] paramArrayOfByte)
  {
    int j = 0;
    int m = paramArrayOfByte.length;
    char[] arrayOfChar = new char[m];
    int i = 0;
    while (i < m)
    {
      int k;
      if ((k = 0xFF & paramArrayOfByte[i]) < 192) {
        arrayOfChar[(j++)] = (char)k;
        if (assertionsDisabled) throw null;
      }
      else if (k < 224) {
        arrayOfChar[(j++)] = (char)((k & 0x1F) << 6 | paramArrayOfByte[(++i)] & 0x3F);
        if (assertionsDisabled) throw null;
      }
      else if (i < m - 2) {
        arrayOfChar[(j++)] = (char)((k & 0xF) << 12 | (paramArrayOfByte[(++i)] & 0x3F) << 6 | paramArrayOfByte[(++i)] & 0x3F);
      }

      i++;
      if (assertionsDisabled) throw null;
    }

    return new String(arrayOfChar, 0, j);
  }

  /**
   * Cell 0 holds this site. The first call links it, and any LinkageError is stored, so every
   * later call throws the same error from get().
   */
  private static String decryptLinked0(int paramInt, long paramLong)
  {
    CallLinkage localCallLinkage = (CallLinkage)CallLinkage.cells.get(0);
    if (localCallLinkage == null) {
      try {
        localCallLinkage = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallLinkage = CallLinkage.keep(0, null, localLinkageError);
      }
    }
    try {
      // invokeExact needs the exact (int,long)String signature. The first call goes through
      // bootstrapString; later calls return the cached constant.
      return (String)((CallSite)localCallLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
    } catch (Throwable localThrowable) {
      throw CallLinkage.pass(localThrowable);
    }
  }

  private static String decryptLinked1(int paramInt, long paramLong)
  {
    // Same scheme as decryptLinked0, using cell 3.
    CallLinkage localCallLinkage = (CallLinkage)CallLinkage.cells.get(3);
    if (localCallLinkage == null) {
      try {
        localCallLinkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallLinkage = CallLinkage.keep(3, null, localLinkageError);
      }
    }
    try {
      return (String)((CallSite)localCallLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
    } catch (Throwable localThrowable) {
      throw CallLinkage.pass(localThrowable);
    }
  }

  private static String decryptLinked2(int paramInt, long paramLong)
  {
    // Same scheme, using cell 4.
    CallLinkage localCallLinkage = (CallLinkage)CallLinkage.cells.get(4);
    if (localCallLinkage == null) {
      try {
        localCallLinkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      }
      catch (LinkageError localLinkageError)
      {
        localCallLinkage = CallLinkage.keep(4, null, localLinkageError);
      }
    }
    try {
      return (String)((CallSite)localCallLinkage.get()).getTarget().invokeExact(paramInt, paramLong);
    } catch (Throwable localThrowable) {
      throw CallLinkage.pass(localThrowable);
    }
  }

  /**
   * Cell 1 caches the bootstrap handle; reflective failures are converted to LinkageError through
   * failure.
   */
  private static MethodHandle bootstrapHandle()
  {
    CallLinkage localCallLinkage = (CallLinkage)CallLinkage.cells.get(1);
    if (localCallLinkage == null) {
      try {
        localCallLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(TileRenderer3.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localCallLinkage = CallLinkage.keep(1, null, CallLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localCallLinkage = CallLinkage.keep(1, null, localLinkageError);
      }
    }
    return (MethodHandle)localCallLinkage.get();
  }

  /**
   * The standard bootstrap signature, used to look up bootstrap.
   */
  private static MethodType bootstrapType()
  {
    Class[] arrayOfClass = new Class[3];
    arrayOfClass[0] = MethodHandles.Lookup.class;
    arrayOfClass[1] = String.class;
    arrayOfClass[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, arrayOfClass);
  }

  /**
   * The shape of every encrypted-string call: (int index, long key) returning String.
   */
  private static MethodType stringType()
  {
    Class[] arrayOfClass = new Class[2];
    arrayOfClass[0] = Integer.TYPE;
    arrayOfClass[1] = Long.TYPE;
    return MethodType.methodType(String.class, arrayOfClass);
  }

  /**
   * Cell 2 caches the handle that the call-site target collects into, found with
   * bootstrapStringType.
   */
  private static MethodHandle bootstrapStringHandle()
  {
    CallLinkage localCallLinkage = (CallLinkage)CallLinkage.cells.get(2);
    if (localCallLinkage == null) {
      try {
        localCallLinkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(TileRenderer3.class, "", bootstrapStringType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localCallLinkage = CallLinkage.keep(2, null, CallLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localCallLinkage = CallLinkage.keep(2, null, localLinkageError);
      }
    }
    return (MethodHandle)localCallLinkage.get();
  }

  private static MethodType bootstrapStringType()
  {
    Class[] arrayOfClass = new Class[4];
    arrayOfClass[0] = MethodHandles.Lookup.class;
    arrayOfClass[1] = MutableCallSite.class;
    arrayOfClass[2] = String.class;
    arrayOfClass[3] = Object[].class;
    return MethodType.methodType(Object.class, arrayOfClass);
  }

  /**
   * The first invocation of a site. It decrypts using the boxed Integer and Long collected by
   * asCollector.
   */
  private static Object bootstrapString(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str = decryptString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
    MethodHandle localMethodHandle1 = MethodHandles.constant(String.class, str);

    Class[] arrayOfClass = new Class[2];
    arrayOfClass[0] = Integer.TYPE;
    arrayOfClass[1] = Long.TYPE;

    // dropArguments turns the constant into an (int,long)String handle, so the site keeps its type
    // but skips decryption on later calls.
    MethodHandle localMethodHandle2 = MethodHandles.dropArguments(localMethodHandle1, 0, arrayOfClass);
    paramMutableCallSite.setTarget(localMethodHandle2);
    // Returns the string for the current call, because the new target applies only from the next
    // call.
    return str;
  }

  /**
   * T is inferred as RuntimeException at the call sites, so a checked Throwable passes unwrapped.
   * The return type lets callers write "throw rethrow(...)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T) paramThrowable;
  }

  static
  {
    try
    {
      long l = decryptKey ^ 0x7ce93d87f7ceL;

      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // 2 is Cipher.DECRYPT_MODE.
      int i = 2;

      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");

      byte[] arrayOfByte = new byte[8];

      arrayOfByte[0] = ((byte)(int)(l >>> 56));

      for (int k = 1; k < 8; k++) {
        arrayOfByte[k] = ((byte)(int)(l << k * 8 >>> 56));
        if (assertionsDisabled) throw null;
      }

      DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
      SecretKey localSecretKey = localSecretKeyFactory.generateSecret(localDESKeySpec);
      localCipher.init(i, localSecretKey, new IvParameterSpec(new byte[8]));

      String[] arrayOfString2 = new String[3];
      int m = 0;
      String str = "";

      int j = "".length();

      // each chunk is preceded by its length
      int k = 16;
      int n = -1;
      while (true)
      {
        n++;
        String str2 = str.substring(n, n + k);
        if (assertionsDisabled) throw null;

        byte[] arrayOfByte2 = str2.getBytes("ISO-8859-1");
        byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte2);
        // Each chunk is decrypted and decoded, and the plaintext is interned.
        String str1 = decodeModifiedUtf8(arrayOfByte3).intern();
        if (assertionsDisabled) throw null;
        arrayOfString2[(m++)] = str1;

        if ((n += k) >= j) break;
        // After a chunk, n points at the next chunk's length char. The loop's n++ then steps past
        // it, so the next chunk is str[n+1, n+1+k).
        k = str.charAt(n);
        if (assertionsDisabled) throw null;
      }

      encryptedStrings = arrayOfString2;
      decodedStrings = new String[3];
      if (assertionsDisabled) throw null;

      // This must follow the assignments above, because decryptLinked0 reaches decryptString,
      // which reads both arrays.
      overlayModel = new ResourceIdentifier(decryptLinked0(20058, 0x0fd32f03d67e1619L ^ l));
    }
    catch (Throwable localThrowable) {
      throw rethrow(localThrowable);
    }
  }

  /**
   * Caches the results of linking a site or handle once per cell index: cells 0, 3 and 4 hold the
   * string sites, and cells 1 and 2 hold the handles.
   */
  private static final class CallLinkage
  {
    final Object value;
    final LinkageError error;
    static final AtomicReferenceArray cells = new AtomicReferenceArray(5);

    static CallLinkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError) {
      // compareAndSet lets the first writer win. A thread that loses the race gets back the stored
      // value, so all threads share one result or one error.
      cells.compareAndSet(paramInt, null, new CallLinkage(paramObject, paramLinkageError));
      return (CallLinkage)cells.get(paramInt);
    }

    CallLinkage(Object paramObject, LinkageError paramLinkageError)
    {
      this.value = paramObject;
      this.error = paramLinkageError;
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * Runs a bootstrap handle. It checks that the result is a CallSite whose target type equals
     * the MethodType at argument index 2, and wraps any non-Error throwable in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle paramMethodHandle, Object... paramArrayOfObject) {
      try {
        Object localObject = paramMethodHandle.invokeWithArguments(paramArrayOfObject);
        if (!(localObject instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)localObject).getTarget().type().equals(paramArrayOfObject[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      } catch (Error localError) {
        throw localError;
      } catch (Throwable localThrowable) {
        throw new BootstrapMethodError(localThrowable);
      }
    }

    static Object constant(MethodHandle paramMethodHandle, Object... paramArrayOfObject)
    {
      try {
        // The handle must take at least two parameters with a Lookup first. Its result is cast to
        // the class given as the third argument.
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)paramArrayOfObject[2]).invoke(paramMethodHandle.invokeWithArguments(paramArrayOfObject));
      } catch (Error localError) {
        throw localError;
      } catch (Throwable localThrowable) {
        throw new BootstrapMethodError(localThrowable);
      }
    }

    /**
     * Converts a reflective exception to the matching LinkageError, or returns its cause if that
     * is already one. IncompatibleClassChangeError is the fallback, and the cause is kept.
     */
    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      Object localObject = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());

      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localObject = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localObject = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localObject = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      ((LinkageError)localObject).initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return (LinkageError)localObject;
    }

    /**
     * Same unchecked rethrow as the outer rethrow method, so callers can write "throw pass(...)".
     */
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T) paramThrowable;
    }
  }
}
