/*
 * Editing screen for the four text lines of a sign block, plus a private string table that is
 * decrypted lazily and linked through method-handle call sites. initGui builds the single button
 * and locks the sign; keyTyped edits the current line in place; drawScreen renders the sign with a
 * blinking cursor; onGuiClosed sends the lines to the server and unlocks the sign. Labels come
 * from decryptSite0 and decryptSite1, each backed by its own slot in CallSiteLinkage.cells. Each
 * slot resolves a MutableCallSite once. The first call decrypts through decryptString, then
 * bootstrapSignSite swaps the site's target for a constant, so later calls skip the cipher.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public class GuiSignEditor
  extends Screen
{
  /**
   * Sign being edited; its blocks array holds the line texts that keyTyped replaces and
   * onGuiClosed sends.
   */
  private TemplateBlocks tileSign;
  /**
   * Mixed with per-site constants to form the DES keys for the static initializer and for the
   * label lookups in initGui and drawScreen.
   */
  private static final long keySeed = Bootstrap3.forClass(0xd6ffdab0a68ca7e2L ^ 0x91bc26b315c1d5e0L,
      0xb489866a1d85daa7L ^ 0x8df949007bc1de84L, MethodHandles.lookup().lookupClass())
      .derive(0x4c94cc3fadc95f20L ^ 0x4c941db04bcd8475L);
  /**
   * Index of the line being edited, kept in the range 0 to 3 by the masking in keyTyped.
   */
  private int currentLine;
  /**
   * Lazily filled cache, parallel to encryptedStrings; a null slot means that entry has not been
   * decrypted yet.
   */
  private static final String[] decryptedStrings;
  private static final String[] encryptedStrings;
  /**
   * Counts update ticks; drawScreen derives the cursor blink phase from it.
   */
  private int cursorTick;
  private Element doneButton;
  /**
   * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so cipher objects are
   * not shared between threads.
   */
  private static final Map cipherCache = new HashMap<>(13);
  
  // Unpacks the string table with a DES key derived from keySeed
  static
  {
    try
    {
      // The key for the table itself is keySeed with a fixed mask applied.
      long seed = keySeed ^ (0xa0393d87bb4bee2fL ^ 0xa0391b0f70039f73L);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      // Spreads the 64-bit seed into 8 key bytes, most significant byte first; for seed
      // 0x0102030405060708 the bytes are 01, 02, ... 08.
      arrayOfByte[0] = ((byte)(int)(seed >>> 56));
      for (int j = 1; j < 8; j++) {
        arrayOfByte[j] = ((byte)(int)(seed << j * 8 >>> 56));
      }
      // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV for CBC.
      localCipher.init(2, localKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      String[] arrayOfString = new String[2];
      int i = 0;
      String str1 = "";
      int length = "".length();
      // The packed table is a sequence of chunks; the first is 24 chars long, and the char that
      // follows each chunk gives the next chunk's length.
      int chunkLength = 24;
      int pos = -1;
      while (true)
      {
        pos++;
        String str2 = str1.substring(pos, pos + chunkLength);
        // ISO-8859-1 maps each char back to exactly one byte, so the ciphertext bytes round-trip
        // unchanged through the String.
        String str3 = bytesToString(localCipher.doFinal(str2.getBytes("ISO-8859-1"))).intern();
        arrayOfString[(i++)] = str3;
        // Skipping the chunk lands on the length char; the loop's pos++ then steps past it to the
        // next chunk.
        if ((pos += chunkLength) >= length) {
          break;
        }
        chunkLength = str1.charAt(pos);
      }
      encryptedStrings = arrayOfString;
      decryptedStrings = new String[2];
    }
    catch (Throwable localThrowable)
    {
      // Rethrows the checked crypto exceptions unchanged, so a failure aborts class
      // initialization.
      throw rethrow(localThrowable);
    }
  }
  
  public GuiSignEditor(TemplateBlocks paramTileEntitySign)
  {
    tileSign = paramTileEntitySign;
  }
  
  // Decrypts one string table entry, keeping the cipher objects per thread
  private static String decryptString(int paramInt, long paramLong)
  {
    try
    {
      // Unmasks the table index from the call-site constant and the low 15 bits of the key;
      // callers must pass a pair that yields 0 or 1, the table size.
      int i = paramInt ^ (int)(paramLong & 0x7FFF) ^ 0x1A62;
      // Each entry is decrypted at most once per slot; later calls return the cached String.
      if (decryptedStrings[i] == null)
      {
        Object[] arrayOfObject;
        Long localLong = Thread.currentThread().getId();
        arrayOfObject = (Object[])cipherCache.get(localLong);
        if (arrayOfObject == null) {
          try
          {
            arrayOfObject = new Object[3];
            arrayOfObject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            arrayOfObject[1] = SecretKeyFactory.getInstance("DES");
            arrayOfObject[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(localLong, arrayOfObject);
          }
          catch (Exception localException)
          {
            throw new RuntimeException("", localException);
          }
        }
        byte[] arrayOfByte = new byte[8];
        // Same big-endian byte split as in the static initializer, here applied to the per-call
        // key.
        arrayOfByte[0] = ((byte)(int)(paramLong >>> 56));
        for (int j = 1; j < 8; j++) {
          arrayOfByte[j] = ((byte)(int)(paramLong << j * 8 >>> 56));
        }
        DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
        SecretKey localSecretKey = ((SecretKeyFactory)arrayOfObject[1]).generateSecret(localDESKeySpec);
        ((Cipher)arrayOfObject[0]).init(2, localSecretKey, (IvParameterSpec)arrayOfObject[2]);
        byte[] arrayOfByte2 = encryptedStrings[i].getBytes("ISO-8859-1");
        decryptedStrings[i] = bytesToString(((Cipher)arrayOfObject[0]).doFinal(arrayOfByte2));
      }
      return decryptedStrings[i];
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Decodes UTF-8-style bytes. Values below 0xC0 become one char each. Lead bytes 0xC0 to 0xDF
   * take one continuation byte: C3 A9 gives (3<<6)|0x29 = 0xE9. Higher lead bytes take two when at
   * least two bytes remain: E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC. A three-byte lead without
   * room is dropped.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int j = 0;
    int k = paramArrayOfByte.length;
    char[] arrayOfChar = new char[k];
    int i = 0;
    while (i < k)
    {
      int m;
      if ((m = paramArrayOfByte[i] & 0xFF) < 0xC0)
      {
        arrayOfChar[(j++)] = ((char)m);
      }
      else if (m < 0xE0)
      {
        char c = (char)(m & 0x1F);
        c = (char)(c << 6);
        i++;
        c = (char)(c | paramArrayOfByte[i] & 0x3F);
        arrayOfChar[(j++)] = c;
      }
      else if (i < k - 2)
      {
        char c = (char)(m & 0xF);
        c = (char)(c << 12);
        i++;
        c = (char)(c | (paramArrayOfByte[i] & 0x3F) << 6);
        i++;
        c = (char)(c | paramArrayOfByte[i] & 0x3F);
        arrayOfChar[(j++)] = c;
      }
      i++;
    }
    // j can be less than the byte count, since multi-byte sequences collapse to one char.
    return new String(arrayOfChar, 0, j);
  }
  
  @Override
  public void initGui()
  {
    // Derives the key half for the Done-button label lookup below.
    long l = keySeed ^ (0x92102168f6ef157fL ^ 0x92106a7124ce0454L);
    buttonList.clear();
    // Lets a held key repeat while typing; onGuiClosed turns it back off.
    Keyboard.enableRepeatEvents(true);
    
    // Button id 0 is the one actionPerformed acts on; it sits centred, 120 pixels below the
    // quarter height.
    buttonList.add(doneButton = new Element(0, width / 2 - 100, height / 4 + 120, Localization.format(decryptSite0(4179, 0xa21967c88d29879aL ^ 0xfb0f2778ff3f435dL ^ l), new Object[0])));
    
    // Marks the sign as not editable while this screen is open; onGuiClosed restores it.
    tileSign.setEditable(false);
  }
  
  @Override
  public void onGuiClosed()
  {
    Keyboard.enableRepeatEvents(false);
    ClientPacketHandler2 localNetHandlerPlayClient = client.getNetHandler();
    if (localNetHandlerPlayClient != null) {
      // Sends the sign position and current lines only when a network handler exists.
      localNetHandlerPlayClient.sendPacket(new ItemsPacket(tileSign.getPosition(), tileSign.blocks));
    }
    tileSign.setEditable(true);
  }
  
  @Override
  public void incrementTick()
  {
    cursorTick += 1;
  }
  
  @Override
  protected void keyTyped(char paramChar, int paramInt)
    throws IOException
  {
    if (paramInt == 200) {
      currentLine = (currentLine - 1 & 0x3);
    }
    if ((paramInt == 208) || (paramInt == 28) || (paramInt == 156)) {
      currentLine = (currentLine + 1 & 0x3);
    }
    String str = tileSign.blocks[currentLine].getText();
    // Backspace (code 14) removes the last char of the current line, if any.
    if ((paramInt == 14) && (str.length() > 0)) {
      str = str.substring(0, str.length() - 1);
    }
    // A char is appended only if the filter allows it and the line stays within 90 pixels of
    // rendered width.
    if ((CharFilter.isAllowed(paramChar)) && (fontRenderer.getStringWidth(str + paramChar) <= 90)) {
      str = str + paramChar;
    }
    // Stores a new text object for the line, even when nothing changed.
    tileSign.blocks[currentLine] = new TextMessage(str);
    // Escape (code 1) acts like pressing Done.
    if (paramInt == 1) {
      actionPerformed(doneButton);
    }
  }
  
  @Override
  protected void actionPerformed(Element paramGuiButton)
    throws IOException
  {
    // Only a visible button with id 0 saves: it marks the sign dirty and closes the screen.
    if (!paramGuiButton.visible) {
      return;
    }
    if (paramGuiButton.layer != 0) {
      return;
    }
    tileSign.markDirty();
    client.displayScreen((Screen)null);
  }
  
  @Override
  public void drawScreen(int paramInt1, int paramInt2, float paramFloat)
  {
    long l = keySeed ^ (0x5f9560e2b17aa450L ^ 0x5f957e38995a93f9L);
    // A nonzero flag switches to the alternate facing branch below and skips rendering the sign
    // body.
    int i = Flags.get();
    drawDefaultBackground();
    drawCenteredString(fontRenderer, Localization.format(decryptSite1(20406, 0xb7fbffdcbd64e3eeL ^ 0xb1f0eee2c3595e4fL ^ l), new Object[0]), (float)(width / 2), 40.0F, 16777215);
    RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
    RenderState.pushMatrix();
    RenderState.translate(width / 2, 0.0F, 50.0F);
    float f1 = 93.75F;
    // Negative scale mirrors the model into screen space; the 180-degree turn then faces it to the
    // viewer.
    RenderState.scale(-f1, -f1, -f1);
    RenderState.rotate(180.0F, 0.0F, 1.0F, 0.0F);
    Block localBlock = tileSign.getBlockType();
    boolean standing = localBlock == Blocks.standing_sign;
    if (standing)
    {
      // Standing signs turn in 16 steps of 22.5 degrees; metadata 4 gives 4 * 360 / 16 = 90.
      RenderState.rotate(tileSign.getBlockMetadata() * 360 / 16.0F, 0.0F, 1.0F, 0.0F);
      RenderState.translate(0.0F, -1.0625F, 0.0F);
    }
    if ((!standing) || (i != 0))
    {
      // wall signs face by their metadata value
      int j = tileSign.getBlockMetadata();
      // Any metadata other than 2, 4 or 5 keeps the default rotation of 0.
      float f2 = 0.0F;
      if (i != 0)
      {
        if (j == 2) {
          f2 = -90.0F;
        }
      }
      else
      {
        if (j == 2) {
          f2 = 180.0F;
        }
        if (j == 4) {
          f2 = 90.0F;
        }
        if (j == 5) {
          f2 = -90.0F;
        }
      }
      RenderState.rotate(f2, 0.0F, 1.0F, 0.0F);
      RenderState.translate(0.0F, -1.0625F, 0.0F);
    }
    if (i == 0)
    {
      // The cursor shows for 6 ticks, then hides for 6: ticks 0 to 5 show it, ticks 6 to 11 hide
      // it.
      if (cursorTick / 6 % 2 == 0) {
        tileSign.editLine = currentLine;
      }
      RenderContext2.instance.render(tileSign, -0.5D, -0.75D, -0.5D, 0.0F);
      // Resets the edit line after rendering, so the cursor mark applies only to this draw.
      tileSign.editLine = -1;
      RenderState.popMatrix();
    }
    super.drawScreen(paramInt1, paramInt2, paramFloat);
  }
  
  /**
   * First call through a string call site. It decrypts using the two constants in
   * paramArrayOfObject, then retargets the site to a constant handle that ignores its int and long
   * arguments, so later calls return the same String without decrypting.
   */
  private static Object bootstrapSignSite(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
  {
    String str = decryptString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
    MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
    localMethodHandle = MethodHandles.dropArguments(localMethodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE });
    paramMutableCallSite.setTarget(localMethodHandle);
    return str;
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
  
  private static final class CallSiteLinkage
  {
    /**
     * Four lazily filled slots: 0 and 2 hold the label call sites, 1 and 3 hold the bootstrap
     * method handles.
     */
    static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
    final Object value;
    final LinkageError error;
    
    CallSiteLinkage(Object paramObject, LinkageError paramLinkageError)
    {
      value = paramObject;
      error = paramLinkageError;
    }
    
    static CallSiteLinkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      // Only the first stored result wins; a losing thread reads back the winner's value.
      cells.compareAndSet(paramInt, null, new CallSiteLinkage(paramObject, paramLinkageError));
      return (CallSiteLinkage)cells.get(paramInt);
    }
    
    /**
     * A cached failure is rethrown on every access instead of retrying the lookup.
     */
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * Runs a bootstrap handle whose first parameter must be a Lookup, passing the result through
     * an identity handle typed by the class at paramVarArgs[2]; errors pass through unchanged, and
     * other throwables become BootstrapMethodError.
     */
    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        Object localObject = paramMethodHandle.invokeWithArguments(paramVarArgs);
        if (!(localObject instanceof CallSite)) {
          throw new ClassCastException();
        }
        // paramVarArgs[2] is the expected MethodType; a site with any other target type is
        // rejected.
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Converts a reflective lookup failure into the matching LinkageError subtype, keeping the
     * original cause chain.
     */
    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      if ((paramReflectiveOperationException.getCause() instanceof LinkageError)) {
        return (LinkageError)paramReflectiveOperationException.getCause();
      }
      LinkageError localObject = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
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
    
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
  
  /**
   * Builds a MutableCallSite whose first target collects the call arguments into an Object[] and
   * forwards them, with the lookup, the site and the name, to the handle from signBootstrapHandle.
   */
  private static CallSite bootstrapCallSite(MethodHandles.Lookup paramLookup, String paramString, MethodType paramMethodType)
  {
    MutableCallSite localMutableCallSite = new MutableCallSite(paramMethodType);
    try
    {
      MethodHandle localMethodHandle = signBootstrapHandle().asCollector(Object[].class, paramMethodType.parameterCount());
      Object[] arrayOfObject = new Object[3];
      arrayOfObject[0] = paramLookup;
      arrayOfObject[1] = localMutableCallSite;
      arrayOfObject[2] = paramString;
      // explicitCastArguments adapts the collector's Object-typed shape back to the site's
      // declared type.
      localMutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(localMethodHandle, 0, arrayOfObject), paramMethodType));
    }
    catch (Exception localException)
    {
      throw new RuntimeException("" + " : " + paramString + " : " + paramMethodType.toString(), localException);
    }
    return localMutableCallSite;
  }
  
  private static String decryptSite0(int paramInt, long paramLong)
  {
    // Slot 0 holds this site's call site, or the LinkageError from creating it.
    Object localObject = CallSiteLinkage.cells.get(0);
    if (localObject == null) {
      try
      {
        localObject = CallSiteLinkage.keep(0, CallSiteLinkage.site(decryptBootstrapHandle(), new Object[] { MethodHandles.lookup(), "", decryptType() }), null);
      }
      catch (LinkageError localLinkageError)
      {
        localObject = CallSiteLinkage.keep(0, null, localLinkageError);
      }
    }
    try
    {
      // invokeExact requires the exact (int, long) to String shape that decryptType declares.
      return (String)((CallSite)((CallSiteLinkage)localObject).get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinkage.pass(localThrowable);
    }
  }
  
  private static MethodHandle decryptBootstrapHandle()
  {
    // Slot 1 caches the bootstrap handle shared by both label sites.
    Object localObject = CallSiteLinkage.cells.get(1);
    if (localObject == null) {
      try
      {
        // Finds a static method of this class with the (Lookup, String, MethodType) to CallSite
        // shape.
        localObject = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(GuiSignEditor.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localObject = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localObject = CallSiteLinkage.keep(1, null, localLinkageError);
      }
    }
    return (MethodHandle)((CallSiteLinkage)localObject).get();
  }
  
  private static MethodType bootstrapType()
  {
    return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }
  
  private static MethodType decryptType()
  {
    return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
  }
  
  /**
   * Same scheme as decryptSite0, but with its own call site in slot 2.
   */
  private static String decryptSite1(int paramInt, long paramLong)
  {
    Object localObject = CallSiteLinkage.cells.get(2);
    if (localObject == null) {
      try
      {
        localObject = CallSiteLinkage.keep(2, CallSiteLinkage.site(decryptBootstrapHandle(), new Object[] { MethodHandles.lookup(), "", decryptType() }), null);
      }
      catch (LinkageError localLinkageError)
      {
        localObject = CallSiteLinkage.keep(2, null, localLinkageError);
      }
    }
    try
    {
      return (String)((CallSite)((CallSiteLinkage)localObject).get()).getTarget().invokeExact(paramInt, paramLong);
    }
    catch (Throwable localThrowable)
    {
      throw CallSiteLinkage.pass(localThrowable);
    }
  }
  
  /**
   * Slot 3 caches the handle that bootstrapCallSite forwards to.
   */
  private static MethodHandle signBootstrapHandle()
  {
    Object localObject = CallSiteLinkage.cells.get(3);
    if (localObject == null) {
      try
      {
        localObject = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(GuiSignEditor.class, "", signBootstrapType()), null);
      }
      catch (ReflectiveOperationException localReflectiveOperationException)
      {
        localObject = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(localReflectiveOperationException));
      }
      catch (LinkageError localLinkageError)
      {
        localObject = CallSiteLinkage.keep(3, null, localLinkageError);
      }
    }
    return (MethodHandle)((CallSiteLinkage)localObject).get();
  }
  
  private static MethodType signBootstrapType()
  {
    // Matches the parameter list of bootstrapSignSite.
    return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
  }
}
