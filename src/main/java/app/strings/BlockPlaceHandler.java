/*
 * Item whose onInteract sets a fire block beside the clicked face when that block's material is
 * Modifier.lenientDefault, plays a sound there, and takes one from the stack unless the player is
 * creative. The sound name is built once in the static initializer: the Bootstrap3 seed becomes a
 * DES key, a literal's ISO-8859-1 bytes are decrypted with DES/CBC and a zero IV, and decodeString
 * turns them into chars.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockPlaceHandler extends Item
{
  /**
   * When true, each guarded step throws a NullPointerException through throw null; while false
   * those checks do nothing.
   */
  public static boolean assertionsDisabled;
  private static final long seed;
  private static final String soundEvent;

  static
  {
    seed = Bootstrap3.create(0x88590b02918607bdL ^ 0xb7cd6221147c673cL, 0x3be9dc128f5456d4L ^ 0xea7b1f82fc2e5f52L, MethodHandles.lookup().lookupClass()).scale(0xbee0187509c4c284L ^ 0xbee031dce15d5511L);
    try
    {
      long temp = seed ^ 0x8a92443a5ba56b7bL ^ 0x8a9234d6e1a5e77cL;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // the DES key is the big-endian byte form of temp
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(temp >>> 56);
      for (int i = 1; i < 8; i++)
      {
        // Shifting left by i*8 lifts byte i to the top and the unsigned shift by 56 isolates it;
        // for temp 0x0102030405060708, i=1 gives 0x02.
        keyBytes[i] = (byte)(temp << i * 8 >>> 56);
        if (assertionsDisabled)
          throw null;
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      if (assertionsDisabled)
        throw null;
      String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (assertionsDisabled)
        throw null;
      soundEvent = decoded;
      if (assertionsDisabled)
        throw null;
    }
    catch (Throwable localThrowable)
    {
      // Checked exceptions from the cipher calls pass out uncast-checked, and the JVM reports them
      // as an ExceptionInInitializerError.
      throw rethrow(localThrowable);
    }
  }

  public BlockPlaceHandler()
  {
    setOwner(Category4.SEVENTH);
  }

  // decodes one-, two- and three-byte sequences into chars
  private static String decodeString(byte[] string)
  {
    int v = 0;
    char[] chaz = new char[string.length];
    for (int ii = 0; ii < chaz.length; ii++)
    {
      int tmp = 0xFF & string[ii];
      if (tmp < 0xC0)
      {
        chaz[(v++)] = (char)tmp;
        if (assertionsDisabled)
          throw null;
      }
      else if (tmp < 0xE0)
      {
        // Two-byte form joins five bits of the lead with six of the next byte, so 0xC3 0xA9 gives
        // 0xE9.
        char c = (char)((char)(tmp & 0x1F) << 6);
        c = (char)(c | (char)(string[(++ii)] & 0x3F));
        chaz[(v++)] = c;
        if (assertionsDisabled)
          throw null;
      }
      else if (ii < chaz.length - 2)
      {
        // Runs only when two bytes follow the lead, otherwise the lead is dropped; 0xE2 0x82 0xAC
        // gives 0x20AC.
        char c = (char)((char)(tmp & 0x0F) << 12);
        c = (char)(c | (char)(string[(++ii)] & 0x3F) << 6);
        c = (char)(c | (char)(string[(++ii)] & 0x3F));
        chaz[(v++)] = c;
      }
      if (assertionsDisabled)
        throw null;
    }
    return new String(chaz, 0, v);
  }

  // throws any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    throw (T)paramThrowable;
  }

  @Override
  public boolean onInteract(ItemStack stack, Player player, World flags, BlockPos pos, Direction face, float xOffset, float yOffset, float zOffset)
  {
    long key = seed ^ 0x42148dbdfc3d11f4L ^ 0x4214816a9b0b82c5L;
    int mode = Flags.getMode();
    boolean flag = flags.isRemote;
    // a non-zero mode returns the world flag as it is
    if (mode != 0)
      return flag;
    // The remote side reports success without touching the world.
    if (flag)
    {
      if (assertionsDisabled)
        throw null;
      return true;
    }
    pos = pos.offsetByDirection(face);
    flag = player.canEdit(pos, face, stack);
    if (!flag)
    {
      if (assertionsDisabled)
        throw null;
      return false;
    }
    if (flags.getBlockState(pos).getBlock().getMaterial() == Modifier.lenientDefault)
    {
      if (assertionsDisabled)
        throw null;
      // Pitch is 1 plus 0.2 times the difference of two random floats, so 0.8 to 1.2 when
      // nextFloat lies in [0,1).
      flags.playSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, soundEvent, 1.0F, (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F);
      if (assertionsDisabled)
        throw null;
      flags.setBlockState(pos, Blocks.FIRE.getDefaultState());
    }
    // Non-creative players lose one item even when no fire was placed.
    if (player.abilities.creative)
      return true;
    if (assertionsDisabled)
      throw null;
    stack.count -= 1;
    if (assertionsDisabled)
      throw null;
    return true;
  }
}
