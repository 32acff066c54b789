/*
 * Defines a named, weighted attribute whose identity is its key. A static initializer builds a DES
 * key from the class-level seed and decrypts the message that the constructor reports when it is
 * given a null key. Equality and hashing both use only the key, so two attributes with the same
 * name compare equal whatever their weight, parent or enabled flag. The enabled flag is the only
 * mutable state: setEnabled writes it and isTracked reads it. Any failure during class setup is
 * rethrown unchecked, so the class fails to initialize rather than loading without its message.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractTaggedValue implements IAttribute {
   private final String key;
   private final double weight;
   private final IAttribute parent;
   private boolean enabled;
   /**
    * Computed once at class load and combined into a local mask in the initializer, the
    * constructor and equals.
    */
   private static final long seed = Bootstrap3.create(0xa24139c878c24636L ^ 0x3fa51a6900c74dd8L, 0x2c0beb935390fd83L ^ 0x8824236eece4708fL, MethodHandles.lookup().lookupClass()).scale(0x48bd20357cf0dacaL ^ 0x48bd23738efcfd29L);
   public static boolean assertionsDisabled;
   /**
    * Filled only by the static initializer; read by the constructor as the text of its
    * IllegalArgumentException.
    */
   private static final String nullKeyMessage;

   // Decrypts the message used when no key is given
   static {
      try {
         // The key bytes are cut from this mask: the first byte from one shift, the rest from
         // successively larger left shifts each followed by a right shift.
         long mask = seed ^ (0x143a322741dd61edL ^ 0x143a617fb0ec7107L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 2005885140 ^ 2005885142);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1008462979 ^ 1008462987)];
         keyBytes[(int) ((long) 1226564065 ^ 1226564065)] = (byte) (mask >>> (int) ((long) -1945208018 ^ -1945208042));
         int index = (int) ((long) 937728532 ^ 937728533);
         while(index < (int) ((long) -1624229945 ^ -1624229937)) {
            keyBytes[index] = (byte) (mask << index * (int) ((long) -1182253680 ^ -1182253672) >>> (int) ((long) 793806599 ^ 793806655));
            index++;
            if(assertionsDisabled) {
               throw null;
            }
         }
         // The IV is an all-zero block, so the output depends only on the derived key and the
         // input bytes.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 754136118 ^ 754136126)]));
         int flag = (int) ((long) 1207202494 ^ -1207202495);
         if(assertionsDisabled) {
            throw null;
         }
         String message = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(assertionsDisabled) {
            throw null;
         }
         nullKeyMessage = message;
         if(assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked cryptography exceptions leave the initializer without being
         // declared or wrapped.
         throw rethrow(thrown);
      }
   }

   protected AbstractTaggedValue(IAttribute parent, String key, double weight) {
      long mask = seed ^ (0xde193da2d5a0aa2L ^ 0xde1ff1a979d80feL);
      // The fields are assigned before the key is checked, so a null key fails only after they are
      // set.
      this.parent = parent;
      this.key = key;
      this.weight = weight;
      if(key == null) {
         throw new IllegalArgumentException(nullKeyMessage);
      }
   }

   @Override
   public IAttribute getParent() {
      return this.parent;
   }

   /**
    * Returns this so a caller can enable or disable the attribute in the same expression that
    * creates it.
    */
   public AbstractTaggedValue setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
   }

    /**
     * Hands back the exception it is given unchanged, so equals rethrows the same instance it
     * caught.
     */
    private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
        return exception;
    }

   // Decodes UTF-8 style encoded bytes into a string
   private static String decodeString(byte[] bytes) {
      int outLength = (int) ((long)39078782 ^ 39078782);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long)1999746851 ^ 1999746851);

      while(index < length) {
         int value;
         if((value = (int) ((long)-1357313818 ^ -1357314023) & bytes[index]) < (int) ((long)-1883354227 ^ -1883354291)) {
            chars[outLength++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int) ((long)-101742765 ^ -101742669)) {
            // Two-byte form: low bits of the lead byte shifted up and joined with the masked next
            // byte; index moves past both.
            chars[outLength++] = (char)((char)(value & (int) ((long)588967826 ^ 588967821)) << (int) ((long)-1937911700 ^ -1937911702) | (char)(bytes[++index] & (int) ((long)-902562264 ^ -902562281)));
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index < length - (int) ((long)-1455093127 ^ -1455093125)) {
            chars[outLength++] = (char)((char)(value & (int) ((long)1329368517 ^ 1329368522)) << (int) ((long)-721204600 ^ -721204604) | (char)(bytes[++index] & (int) ((long)1636717321 ^ 1636717366)) << (int) ((long)1104219147 ^ 1104219149) | (char)(bytes[++index] & (int) ((long)-515192199 ^ -515192250)));
         }

         ++index;
         if(assertionsDisabled) {
            throw null;
         }
      }

      // Only the first outLength chars are kept, since multi-byte sequences yield fewer chars than
      // input bytes.
      return new String(chars, (int) ((long)-212129605 ^ -212129605), outLength);
   }

   @Override
   public double getDefaultValue() {
      return weight;
   }

   @Override
   public boolean equals(Object other) {
      long mask = seed ^ (0x5606fcd3b22f8f37L ^ 0x56069c894a804b5fL);
      boolean result;

      try {
         result = other instanceof IAttribute;
         if(result) {
            if(assertionsDisabled) {
               throw null;
            }

            // Compared by name only, so any IAttribute implementation with the same name counts as
            // equal.
            result = key.equals(((IAttribute)other).getName());
         }
      } catch (IllegalArgumentException exception) {
         throw passThrough(exception);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Uses the key alone, consistent with equals, so equal attributes land in the same hash
      // bucket.
      return key.hashCode();
   }

   @Override
   public String getName() {
      return key;
   }

   @Override
   public boolean isTracked() {
      return enabled;
   }

   /**
    * The unchecked cast to T lets a checked Throwable be thrown without a throws clause; the
    * RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
