/*
 * Task that starts the scene's sound system. It installs a LoggerAdapter, builds a
 * CheckingSoundSystem and stores it in the scene, then marks the scene enabled, applies the master
 * volume and logs a startup line. The text of that line is produced once at class load, by
 * DES-decrypting bytes under a key derived from seed and decoding them, the same way LoggerAdapter
 * builds its error prefix.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import paulscode.sound.SoundSystemConfig;

class SoundSetupTask implements Runnable {
   final SceneDelegate outer;
   private static final long seed = Bootstrap3.create(0x774613e4936397b9L ^ 0xcddd2652459c73feL,
         0x75dd625d5948c163L ^ 0x27c8ae1854b2350fL, MethodHandles.lookup().lookupClass())
      .scale(0x21e20636a0282831L ^ 0x21e240dcd4ab31f8L);
   private static boolean assertionsOff;
   private static final String startupMessage;

   SoundSetupTask(SceneDelegate scene) {
      this.outer = scene;
   }

   @Override
   public void run() {
      long key = seed ^ (0xc34f82bac108ab7dL ^ 0xc34fa230f7aad20bL);
      // The logger is set before the system is constructed, so anything logged during construction
      // goes through the adapter.
      SoundSystemConfig.setLogger(new LoggerAdapter(this));
      SceneDelegate scene = this.outer;
      SceneDelegate owner = this.outer;
      SceneDelegate.setSystem(scene, new CheckingSoundSystem(owner));
      SceneDelegate.setEnabled(this.outer, true);
      // This reads the system back from the scene, so it must follow setSystem. The volume is
      // whatever the scene's volume table holds for MASTER.
      SceneDelegate.getSystem(this.outer).setMasterVolume(SceneDelegate.getVolumes(this.outer).volumeFor(SoundCategory.MASTER));
      SceneDelegate.getLogger().info(SceneDelegate.getTag(), startupMessage);
   }

   static {
      try {
         long key = seed ^ (0x63ba12bb864664f8L ^ 0x63ba57b0e78d95e0L);
         Cipher cipher;
         Cipher initTarget = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Big-endian split of key: byte i is bits 63-8i down to 56-8i.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
            if (assertionsOff) {
               throw null;
            }
         }

         initTarget.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsOff) {
            throw null;
         }

         byte[] plain = cipher.doFinal("".getBytes("ISO-8859-1"));
         String value = decode(plain).intern();
         if (assertionsOff) {
            throw null;
         }

         startupMessage = value;
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decode(byte[] bytes) {
      // The output is sized to the byte count, since every decoded char uses at least one byte.
      // Bytes under 192 pass through, 192 to 223 lead two-byte pairs, and 224 and above lead
      // three-byte groups.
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

   /**
    * Throws the given Throwable as it is, with the checked-exception check bypassed by the erased
    * cast.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
