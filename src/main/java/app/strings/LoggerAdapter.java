/*
 * Routes the sound library's log calls to the scene's shared logger: ordinary messages go at info,
 * important ones at warn and errors at error. Empty messages are mostly skipped, and the priority
 * argument is ignored. The error path can also log a header line built from a prefix string. The
 * static initializer makes that prefix once at class load, by DES-decrypting bytes with a key
 * taken from seed and decoding the result. Any failure in that setup is rethrown, so loading the
 * class fails.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import paulscode.sound.SoundSystemLogger;

class LoggerAdapter extends SoundSystemLogger {
   private static boolean assertionsOff;
   final SoundSetupTask outer;
   private static final long seed = Bootstrap3.create(0x86dc77375c033251L ^ 0xad16f3e477f5d03cL,
         0x217be4f5e63ce3ddL ^ 0x50c61b98f4e2183bL, MethodHandles.lookup().lookupClass())
      .scale(0xef9910cdb4a450dcL ^ 0xef99690a3893dd60L);
   private static final String errorPrefix;

   public void importantMessage(String message, int priority) {
      long key = seed ^ (0x4a7dc2e64a24f15fL ^ 0x4a7d857547c91bc8L);

      try {
         if (message.isEmpty()) {
            return;
         }

         SceneDelegate.getLogger().warn(message);
      } catch (PayloadException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   public void message(String message, int priority) {
      long key = seed ^ (0x2246a5a1ae1c3d1dL ^ 0x2246f84877a459d4L);

      try {
         if (message.isEmpty()) {
            return;
         }

         SceneDelegate.getLogger().info(message);
      } catch (PayloadException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   /**
    * When Flags.getState() is nonzero, an empty message logs nothing, and any other message is
    * preceded by a line made of errorPrefix, the source and a closing quote. When the state is
    * zero, only the message is logged, even if it is empty.
    */
   public void errorMessage(String source, String message, int priority) {
      long key = seed ^ (0xd52477ebbd74b68eL ^ 0xd5244e5de5f7ddddL);
      int state = Flags.getState();

      try {
         if (state != 0) {
            if (message.isEmpty()) {
               return;
            }

            try {
               if (assertionsOff) {
                  throw null;
               }

               SceneDelegate.getLogger().error(errorPrefix + source + "'");
            } catch (PayloadException e) {
               throw passThrough(e);
            }

            if (assertionsOff) {
               throw null;
            }
         }

         SceneDelegate.getLogger().error(message);
      } catch (PayloadException e) {
         throw passThrough(e);
      }
   }

   LoggerAdapter(SoundSetupTask task) {
      this.outer = task;
   }

   static {
      try {
         long key = seed ^ (0x64865780575191c6L ^ 0x64860df54760607fL);
         Cipher cipher;
         Cipher initTarget = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is split big-endian: byte i holds bits 63-8i down to 56-8i of key, so byte 0 is
         // the top eight bits and byte 7 the lowest.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            if (assertionsOff) {
               throw null;
            }
         }

         // CBC mode is used with a fixed eight-byte IV.
         initTarget.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsOff) {
            throw null;
         }

         byte[] plain = cipher.doFinal("".getBytes("ISO-8859-1"));
         String value = decode(plain).intern();
         if (assertionsOff) {
            throw null;
         }

         errorPrefix = value;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decode(byte[] bytes) {
      // Output is sized to the input length because each char takes at least one byte. Bytes below
      // 192 map to one char, and 192 to 223 start a two-byte pair: for example, C3 A9 gives
      // (3<<6)|41 = 233. Higher bytes start a three-byte group: for example, E2 82 AC gives
      // (2<<12)|(2<<6)|44 = 8364.
      int outIndex = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for (int inIndex = 0; inIndex < length; inIndex++) {
         int current;
         if ((current = 255 & bytes[inIndex]) < 192) {
            chars[outIndex++] = (char)current;
            if (assertionsOff) {
               throw null;
            }
         } else if (current < 224) {
            chars[outIndex++] = (char)(((current & 31) << 6) | ((char)bytes[++inIndex] & 63));
            if (assertionsOff) {
               throw null;
            }
         } else if (inIndex < length - 2) {
            int high = ((current & 15) << 12) | (((char)bytes[++inIndex] & 63) << 6);
            char combined = (char)(high | ((char)bytes[++inIndex] & 63));
            chars[outIndex++] = combined;
         }

         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, outIndex);
   }

   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * Casting to the erased type parameter lets a checked exception leave without a throws clause.
    * From the static initializer, an Error surfaces unchanged and anything else as
    * ExceptionInInitializerError.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
