/*
 * Makes an item that stacks to 16. Using it outside creative mode consumes one, plays a sound and
 * spawns a Ghast built from the world and user. The sound name is decrypted once at class load.
 * decrypt turns decryptKey into an 8-byte DES key, deciphers with DES/CBC/PKCS5Padding and a zero
 * IV, and passes the bytes to decodeChars. Every use records a stat chosen by the item's id.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlaySoundAction extends Item {
  /**
   * This must stay above soundName, because static fields initialize in order and decrypt reads
   * this value.
   */
  private static final long decryptKey = Bootstrap3.create(
          0xdc909ee0a89ab712L ^ 0x68595f1d687730d4L,
          0x1c317561261a3151L ^ 0xbdc2a92e59366e90L,
          MethodHandles.lookup().lookupClass()
  ).scale(0x5752474a1b8cb641L ^ 0x5752fccec6683a35L);

  private static final String soundName = decrypt();
  public static boolean assertionsDisabled;

  public PlaySoundAction() {
    // 827606931 ^ 827606915 is 16, since only bit 4 differs.
    this.maxStackSize = 827606931 ^ 827606915;
    this.setOwner(Category4.SEVENTH);
  }

  @Override
  public ItemStack onAdded(ItemStack stack, World world, Player entity) {
    long key = decryptKey ^ (0x18e00aa43c9deeb9L ^ 0x18e028652e339271L);
    int flagBits = Flags.flagBits();

    boolean skip = entity.abilities.creative;
    // On the normal path the entity spawns only on the non-remote side. With any other flagBits,
    // skip keeps the creative flag: no item is used, no sound plays, and the spawn happens for
    // non-creative users.
    if (flagBits == 0) {
      if (!skip) {
        if (assertionsDisabled) throw null;
        stack.count -= -887241041 ^ -887241042;
        if (assertionsDisabled) throw null;
      }

      world.playSoundAt(
              entity, soundName, 0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
      skip = world.isRemote;
      if (assertionsDisabled) throw null;
    }

    if (!skip) {
      world.spawnEntity(new Ghast(world, entity));
      if (assertionsDisabled) throw null;
    }

    // Item.idOf(this) must index within Registry.blockRow.
    entity.addStat(Registry.blockRow[Item.idOf(this)]);
    return stack;
  }

  private static String decrypt() {
    try {
      long key = decryptKey ^ (0x98fce34e5593eddaL ^ 0x98fc87ade81b9ff9L);
      Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // The XOR gives 2, which is Cipher.DECRYPT_MODE.
      int mode = -435075905 ^ -435075907;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      // The key is 8 bytes long, the DES key length. Byte 0 is key >>> 56, the top byte.
      byte[] keyBytes = new byte[-459594076 ^ -459594068];
      keyBytes[-1423703053 ^ -1423703053] = (byte) (key >>> (-174251167 ^ -174251175));
      int idx = -1446213524 ^ -1446213523;

      // For idx 1 to 7 each byte is (key << 8*idx) >>> 56, so the bytes hold key big-endian; idx 1
      // yields bits 55 to 48.
      while (idx < (354552493 ^ 354552485)) {
        keyBytes[idx] = (byte) (key << idx * (883213571 ^ 883213579) >>> (110746256 ^ 110746280));
        ++idx;
        if (assertionsDisabled) throw null;
      }

      desCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
              new IvParameterSpec(new byte[1302934560 ^ 1302934568]));
      if (assertionsDisabled) throw null;
      // ISO-8859-1 maps each char to exactly one byte.
      String decrypted = decodeChars(desCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (assertionsDisabled) throw null;
      return decrypted;
    } catch (Throwable thrown) {
      // Any Throwable leaves as is, without wrapping.
      throw rethrow(thrown);
    }
  }

  private static String decodeChars(byte[] bytes) {
    int count = 1027915691 ^ 1027915691;
    int length = bytes.length;
    char[] chars = new char[length];
    int i = 1090977833 ^ 1090977833;

    while (i < length) {
      // Masking with 255 makes the byte unsigned. Values below 192 give one char, 192 to 223 begin
      // a two-byte char, and higher values use three bytes if two remain, else are dropped.
      int x = (-1988734525 ^ -1988734660) & bytes[i];
      if (x < (226037626 ^ 226037690)) {
        chars[count++] = (char) x;
        if (assertionsDisabled) throw null;
      } else if (x < (-1240718157 ^ -1240718253)) {
        // For example, 0xC3 0xA9 gives (0xC3 & 31) << 6 = 192, plus 0xA9 & 63 = 41, which makes
        // char 233.
        char high = (char) ((char) (x & (1542272183 ^ 1542272168)) << (-1166944787 ^ -1166944789));
        ++i;
        char combined = (char) (high | (char) (bytes[i] & (-259894477 ^ -259894516)));
        chars[count++] = combined;
        if (assertionsDisabled) throw null;
      } else if (i < length - (-304442325 ^ -304442327)) {
        // This branch takes 4 bits shifted by 12, then 6 bits shifted by 6, then 6 bits.
        char high = (char) ((char) (x & (-1809548544 ^ -1809548529)) << (1898293792 ^ 1898293804));
        ++i;
        char middle = (char) (high | (char) (bytes[i] & (276364996 ^ 276365051)) << (-1657620915 ^ -1657620917));
        ++i;
        char combined = (char) (middle | (char) (bytes[i] & (-1269821266 ^ -1269821295)));
        chars[count++] = combined;
      }

      ++i;
      if (assertionsDisabled) throw null;
    }

    return new String(chars, 1174605186 ^ 1174605186, count);
  }

  /**
   * The generic throws clause lets a checked Throwable escape undeclared. The RuntimeException
   * return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
