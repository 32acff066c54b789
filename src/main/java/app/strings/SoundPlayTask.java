/*
 * Consumes one item to play a sound and spawn a WanderingMob2 at the player, with the sound name
 * decrypted once at class load. The static initializer builds a DES/CBC cipher from a key derived
 * from decryptKey, decrypts one ciphertext and interns it into soundName. onAdded reads only that
 * field; the flow value from Flags.flowMode and the player's creative flag decide whether the
 * stack is used up, the sound plays and the entity spawns.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SoundPlayTask extends Item {
   
   // When set, the guarded branches throw.
   public static boolean assertionsDisabled;
   /**
    * Per-class base key from Bootstrap3; the static block XORs it with a constant to get the DES
    * key it uses.
    */
   private static final long decryptKey = Bootstrap3.forClass(0xc86bd83198cb4326L ^ 0x668abd4e5af3872bL,
         0x22a01ef08c338d63L ^ 0x74425010776620abL, MethodHandles.lookup().lookupClass())
         .derive(0x8c6ca9bea2eb84feL ^ 0x8c6cfc8c4a7d4d00L);
   /**
    * Set once in the static block; every sound played by onAdded uses it.
    */
   private static final String soundName;
   
   // Decrypts the sound name.
   static {
      try {
         // Key bytes are filled from this long by the same shift loop pattern as the other string
         // classes in this package.
         long key = decryptKey ^ (0xcb323727a51a6c75L ^ 0xcb320bfa5bd9a589L);
         Cipher decoder;
         Cipher cipher = decoder = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = (int) ((long) -2126366026 ^ -2126366028);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -1131445016 ^ -1131445024)];
         keyBytes[(int) ((long) -1517201619 ^ -1517201619)] = (byte) (int) (key >>> (int) ((long) -772800801 ^ -772800793));
         int index = (int) ((long) 1982131413 ^ 1982131412);
         while (index < (int) ((long) -1360490707 ^ -1360490715)) {
            keyBytes[index] = (byte) (int) (key << index * (int) ((long) -1502611381 ^ -1502611389)
                  >>> (int) ((long) 1485852760 ^ 1485852768));
            index++;
            if (SoundPlayTask.assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -1145325378 ^ -1145325386)]));
         int marker = (int) ((long) 1077316667 ^ -1077316668);
         if (SoundPlayTask.assertionsDisabled) {
            throw null;
         }
         // The decrypted bytes are decoded as modified UTF-8 and interned before being stored.
         String decoded = bytesToString(decoder.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (SoundPlayTask.assertionsDisabled) {
            throw null;
         }
         soundName = decoded;
         if (SoundPlayTask.assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows any failure unwrapped by this code; non-Error failures surface from class
         // loading as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }
   
   // Passes the exception through unchanged.
   private static GuardException guard(GuardException exception) {
      return exception;
   }
   
   public SoundPlayTask() {
      // At most 16 items fit in one stack.
      this.maxStackSize = 16;
      this.setOwner(Category4.SEVENTH);
   }
   
   @Override
   public ItemStack onAdded(ItemStack stack, World flags, Player player) {
      long key = decryptKey ^ (0xbf08072990165814L ^ 0xbf0811ddb6be1aa1L);
      // A zero flow value skips the sound and the stack decrement; spawning then depends only on
      // the creative flag.
      int flow = Flags.flowMode();
      boolean skip;
      outer: {
         early: {
            GuardException caught;
            try {
               skip = player.abilities.creative;
               if (flow == 0) {
                  break outer;
               }
               // Outside creative mode the item is used up and the sound plays; in creative mode
               // with a nonzero flow the stack comes back unchanged.
               if (!skip) {
                  break early;
               }
            } catch (GuardException first) {
               try {
                  throw guard(first);
               } catch (GuardException second) {
                  caught = second;
                  throw guard(caught);
               }
            }
            try {
               if (assertionsDisabled) {
                  throw null;
               }
               return stack;
            } catch (GuardException thrown) {
               caught = thrown;
            }
            throw guard(caught);
         }
         try {
            // Decrements the stack before the sound, so the count drops even when the world is
            // remote.
            stack.count -= (int) ((long) -1734333819 ^ -1734333820);
            // random.nextFloat() is in [0, 1), so pitch is 0.4 / [0.8, 1.2), between just over
            // 0.333 and 0.5; for instance 0.5 gives 0.4 / 1.0 = 0.4.
            flags.playSoundAt((Entity2) player, SoundPlayTask.soundName, 0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));
            if (flow == 0) {
               return stack;
            }
            // From here skip means the world is remote, so only the non-remote side adds the
            // entity.
            skip = flags.isRemote;
         } catch (GuardException thrown) {
            throw guard(thrown);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      spawned: {
         try {
            if (skip) {
               break spawned;
            }
            // The new mob is built from the world and the player who used the item.
            flags.spawnEntity(new WanderingMob2(flags, player));
         } catch (GuardException thrown) {
            throw guard(thrown);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
      // The stat is recorded on every path that reaches here, whether or not an entity spawned.
      player.addStat(Registry.blockRow[Item.idOf(this)]);
      return stack;
   }
   
   // Decodes the modified UTF-8 bytes produced by the cipher.
   private static String bytesToString(byte[] bytes) {
      int count = (int) ((long) 1043182785 ^ 1043182785);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) -1593742018 ^ -1593742018);
      while (index < length) {
         int value;
         if ((value = (int) ((long) -1980893248 ^ -1980893377) & bytes[index]) < (int) ((long) 1795802806 ^ 1795802742)) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int) ((long) 1180656135 ^ 1180656359)) {
            char high = (char) ((char) (value & (int) ((long) -572001283 ^ -572001310))
                  << (int) ((long) 1220597947 ^ 1220597949));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) 280535658 ^ 280535637)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) 1183405474 ^ 1183405472)) {
            char high = (char) ((char) (value & (int) ((long) -55354984 ^ -55354985))
                  << (int) ((long) -101172477 ^ -101172465));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1899580852 ^ -1899580813))
                  << (int) ((long) -1599950566 ^ -1599950564));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -449871373 ^ -449871412)));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, (int) ((long) -1667201514 ^ -1667201514), count);
   }
   
   /**
    * Throws any Throwable unchecked, as the erased cast to T does nothing at run time.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
