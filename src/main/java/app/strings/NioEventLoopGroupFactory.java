/*
 * Supplies a Netty NioEventLoopGroup built on daemon threads whose names follow threadNameFormat.
 * That format is produced once during class initialization by DES/CBC decryption under a key
 * derived through Bootstrap3, followed by decode. An exception at that step propagates unchanged
 * and leaves the class unusable. Each call to compute creates a new group from the stored format.
 */
package app.strings;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.nio.NioEventLoopGroup;

import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class NioEventLoopGroupFactory extends LazyValue<NioEventLoopGroup> {
  private static final long key = Bootstrap3.of(0x1808c36d21fc4098L, 0x4e6445044d46d94cL,
      MethodHandles.lookup().lookupClass()).derive(0x557403ff0874L);
  private static final String threadNameFormat;

  static {
    long k = key ^ 0x418a65d5b0cbL;
    byte[] bytes;
    Cipher cipher;
    try {
      cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      bytes = new byte[8];
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      // The eight key bytes run from the highest byte of k down to the lowest, so bytes[7] ends up
      // as bits 7..0.
      bytes[0] = (byte) (k >>> 56);
      for (int i = 1; i < 8; i++) {
        bytes[i] = (byte) (k << i * 8 >>> 56);
      }
      KeySpec ks = new DESKeySpec(bytes);
      SecretKey secretKey = secretKeyFactory.generateSecret(ks);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
      threadNameFormat = decode(cipher.doFinal("".getBytes(StandardCharsets.ISO_8859_1))).intern();
    } catch (Throwable throwable) {
      // Because rethrow always throws, this throw statement is never reached. It exists so the
      // compiler sees the final field as definitely assigned.
      throw rethrow(throwable);
    }
  }

  /**
   * Each output char comes from one, two or three input bytes, chosen by the lead byte's range:
   * below 192, below 224, or above. dp can therefore end below src.length. For example, three
   * bytes 0xE2 0x82 0xAC give (2 << 12) | (2 << 6) | 44 = 8364.
   */
  private static String decode(byte[] src) {
    int dp = 0;
    char[] dst = new char[src.length];
    int sp = 0;
    int sl = src.length;
    while (sp < sl) {
      int b1 = src[sp++] & 0xFF;
      int b3;
      int b2;
      if (b1 < 192) {
        dst[dp++] = (char) b1;
      } else if (b1 < 224) {
        b2 = src[sp++];
        dst[dp++] = (char) ((b1 & 31) << 6 | b2 & 63);
      } else if (sp < sl - 1) {
        b2 = src[sp++];
        b3 = src[sp++];
        dst[dp++] = (char) ((b1 & 15) << 12 | (b2 & 63) << 6 | b3 & 63);
      }
    }
    return new String(dst, 0, dp);
  }

  @Override protected NioEventLoopGroup compute() {
    long k = key ^ 0x5c254b2a81d8L;
    // With 0 requested threads, Netty falls back to its default thread count.
    return new NioEventLoopGroup(
        0,
        new ThreadFactoryBuilder()
            .setNameFormat(threadNameFormat)
            .setDaemon(true)
            .build()
    );
  }

  // Rethrows any throwable unchanged, without wrapping checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
