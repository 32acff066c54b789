/*
 * Registers a structure type with a spawn list of four class bindings, decides for each coordinate
 * pair whether a start may be placed there, and builds a LayerGenerator for each accepted
 * position. A static initializer decrypts the structure name once with DES and keeps it in a
 * shared interned field, which getStructureName returns. canSpawnAt reseeds the shared random from
 * the region and the world seed before every check, so the same position always gives the same
 * answer.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BiomeLayerRegistry extends StructureGenerator {
  /**
   * Shared base value; the static initializer XORs it with a constant to form the 64-bit value
   * that becomes the DES key.
   */
  private static final long key13 =
      Bootstrap3.create(0xABD9FFFD3ABCEA2FL ^ 0x596E66B15FE795D0L, 0x07528031147C2C18L ^ 0x551D0DFE00203331L, MethodHandles.lookup().lookupClass())
          .derive(0xC92F5A522DC31250L ^ 0xC92FE196FBE82304L);
  public static boolean assertionsDisabled;
  /**
   * Set once by the static initializer to the decrypted, interned text and returned as the
   * structure name.
   */
  private static final String name;
  /**
   * Spawn bindings filled by the constructor; getEntries hands out this same list, not a copy, so
   * changes made by callers show up here.
   */
  private List entries;

  static {
    try {
      long baseKey = key13;
      long derivedKey = 0x9A013652FEC7A38DL ^ 0x9A014EAFF78210E0L;
      derivedKey = baseKey ^ derivedKey;
      Cipher decryptor;
      Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE, and doFinal strips the PKCS5 padding.
      int mode = 2;
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      int index = 0;
      // the DES key is the big-endian byte form of the derived key
      keyBytes[index] = (byte) (int) (derivedKey >>> 56);

      // Each pass shifts the wanted byte to the top and takes it with >>> 56; for the value
      // 0x0102030405060708 the array becomes 01 through 08.
      for (index = 1; index < 8; index++) {
        keyBytes[index] = (byte) (int) (derivedKey << index * 8 >>> 56);
        if (assertionsDisabled) throw null;
      }

      Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
      // The IV is eight zero bytes, so the result depends only on the key and the ciphertext.
      IvParameterSpec iv = new IvParameterSpec(new byte[8]);
      cipher.init(mode, secretKey, iv);
      if (BiomeLayerRegistry.assertionsDisabled) throw null;
      // The plaintext bytes go through decode, and intern makes the result the canonical instance
      // for equal strings.
      String decoded = decode(decryptor.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (BiomeLayerRegistry.assertionsDisabled) throw null;
      name = decoded;
      if (BiomeLayerRegistry.assertionsDisabled) throw null;
    } catch (Throwable thrown) {
      // Any failure, checked or not, is thrown again unchanged through rethrow, so this code adds
      // no wrapper of its own.
      throw rethrow(thrown);
    }
  }

  /** Turns the decrypted one- to three-byte sequences back into characters. */
  private static String decode(byte[] bytes) {
    // count tracks the chars written and never passes length, since each sequence of one to three
    // bytes yields one char.
    int count = 0;
    int length;
    char[] chars = new char[length = bytes.length];
    int pos = 0;
    while (pos < length) {
      int lead;
      // Lead bytes below 192 become one char directly, so 0x41 gives 'A'; bytes 128 to 191 are
      // also kept as their own value.
      if ((lead = 255 & bytes[pos]) < 192) {
        chars[count++] = (char) lead;
        if (assertionsDisabled) throw null;
      } else if (lead < 224) {
        // Two-byte form takes the five low bits of the lead and six bits of the next byte; 0xC3
        // 0xA9 gives (3 << 6) | 0x29 = 233.
        char high = (char) ((char) (lead & 31) << 6);
        ++pos;
        char combined = (char) (high | (char) (bytes[pos] & 63));
        chars[count++] = combined;
        if (assertionsDisabled) throw null;
      } else if (pos < length - 2) {
        char high = (char) ((char) (lead & 15) << 12);
        ++pos;
        char middle = (char) (high | (char) (bytes[pos] & 63) << 6);
        ++pos;
        char combined = (char) (middle | (char) (bytes[pos] & 63));
        chars[count++] = combined;
      }

      // Steps past the last byte consumed by whichever branch ran.
      ++pos;
      if (assertionsDisabled) throw null;
    }
    return new String(chars, 0, count);
  }

  public List getEntries() {
    return this.entries;
  }

  @Override
  protected LayoutNode createStructure(int chunkX, int chunkZ) {
    return new LayerGenerator(this.world, this.random, chunkX, chunkZ);
  }

  public BiomeLayerRegistry() {
    this.entries = Lists.newArrayList();
    this.entries.add(new ClassBinding(EntityBlaze.class, 10, 2, 3));
    this.entries.add(new ClassBinding(EntityEnderman.class, 5, 4, 4));
    this.entries.add(new ClassBinding(BiomeTypeC.class, 10, 4, 4));
    this.entries.add(new ClassBinding(RandomWalker.class, 3, 4, 4));
  }

  /**
   * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception.
   */
  private static PayloadException passThrough(PayloadException failure) {
    return failure;
  }

  @Override
  public String getStructureName() {
    long salt = 0xB93A7429EF1F7E1EL ^ 0xB93A46938BA306F5L;
    long baseKey = key13;
    long derivedKey = salt ^ baseKey;
    // Returns the name decrypted in the static initializer; no decryption happens per call.
    String result = name;
    return result;
  }

  @Override
  protected boolean canSpawnAt(int x, int z) {
    long salt = 0x3E1CEB1B726CBFC7L ^ 0x3E1CF8F3C1F7D96AL;
    long baseKey = key13;

    // x >> 4 floors, so x from 32 to 47 gives region 2 and x from -16 to -1 gives region -1.
    int regionX = x >> 4;
    int flag = Flags.controlFlag();
    int regionZ = z >> 4;
    // the region seed decides whether and where in the region the structure starts
    this.random.setSeed(regionX ^ regionZ << 4 ^ this.world.getSeed());
    int branch = flag;

    int result;
    rolled:
    {
      chosen:
      {
        try {
          // The first draw is discarded; only the next one, in 0 to 2, is tested.
          this.random.nextInt();
          result = this.random.nextInt(3);
          if (branch != 0) {
            break rolled;
          }

          // With the control flag zero, only a roll of 0 goes on, so about one region in three
          // passes this step.
          if (result == 0) {
            break chosen;
          }
        } catch (PayloadException failure) {
          throw passThrough(failure);
        }

        if (BiomeLayerRegistry.assertionsDisabled) throw null;
        return false;
      }

      result = x;
    }

    checked:
    {
      int expected;
      compare:
      {
        xMatched:
        {
          try {
            // The start x must fall 4 to 11 into its region: for x 37 and regionX 2 it passes only
            // when nextInt(8) returns 1, giving 32 + 4 + 1.
            expected = (regionX << 4) + 4 + this.random.nextInt(8);
            if (branch != 0) {
              break compare;
            }

            if (result == expected) {
              break xMatched;
            }
          } catch (PayloadException failure) {
            throw passThrough(failure);
          }

          if (BiomeLayerRegistry.assertionsDisabled) throw null;
          return false;
        }

        try {
          result = z;
          if (branch != 0) {
            break checked;
          }

          // z is checked the same way with a fresh draw, made only after x matched, so the order
          // of draws stays fixed for each region.
          expected = (regionZ << 4) + 4 + this.random.nextInt(8);
        } catch (PayloadException failure) {
          throw passThrough(failure);
        }

        if (BiomeLayerRegistry.assertionsDisabled) throw null;
      }

      if (result != expected) {
        return false;
      }

      result = 1;
    }

    if (BiomeLayerRegistry.assertionsDisabled) throw null;
    // With the flag zero, reaching here means all three checks passed and result is 1.
    return result != 0;
  }

  /**
   * Throws any Throwable without declaring it: the cast to T is unchecked after erasure, so
   * checked exceptions leave methods that do not declare them.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
