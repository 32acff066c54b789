/*
 * Supplies a Netty LocalEventLoopGroup whose threads are daemon threads named by threadNameFormat.
 * The static initializer computes that format once: it cuts an eight-byte DES key from the derived
 * key, decrypts with DES/CBC/PKCS5Padding and turns the result into characters with decode. Any
 * failure there is rethrown unchanged and stops the class from initializing.
 */
package app.strings;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.local.LocalEventLoopGroup;

import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class LocalEventLoopGroupFactory extends LazyValue<LocalEventLoopGroup> {
  private static final long key = Bootstrap3.of(0x34ddb6d4432be118L, 0x6dbabfddc9e6bd80L,
      MethodHandles.lookup().lookupClass()).derive(0x9f7a1418dab0L);
  private static final String threadNameFormat;

  static {
    long k = key ^ 0x4310b6889fa3L;
    byte[] bytes;
    Cipher cipher;
    try {
      cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      bytes = new byte[8];
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      // Key bytes are taken most significant first. For example, i = 1 shifts left 8 and then
      // right 56, which yields bits 55..48 of k.
      bytes[0] = (byte) (k >>> 56);
      for (int i = 1; i < 8; i++) {
        bytes[i] = (byte) (k << i * 8 >>> 56);
      }
      KeySpec ks = new DESKeySpec(bytes);
      SecretKey secretKey = secretKeyFactory.generateSecret(ks);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
      threadNameFormat = decode(
          cipher.doFinal("".getBytes(StandardCharsets.ISO_8859_1))
      ).intern();
    } catch (Throwable throwable) {
      // rethrow never returns normally, and throwing its result only lets the compiler accept that
      // the final field is assigned on every path.
      throw rethrow(throwable);
    }
  }

  /**
   * Turns bytes into chars in a UTF-8 style. A byte under 192 becomes one char as is, and a lead
   * byte from 192 to 223 joins its low five bits with six bits of the next byte. A higher lead
   * byte joins with the next two bytes only when two remain, and is otherwise dropped. For
   * example, 0xC3 0xA9 gives (3 << 6) | 41 = 233.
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

  @Override protected LocalEventLoopGroup compute() {
    long k = key ^ 0x35348d8a9dfaL;
    // A thread count of 0 makes Netty use its default number of event loop threads.
    return new LocalEventLoopGroup(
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
