/*
 * Extends the server player list with special handling for the player whose name matches the
 * server's owner name. When such a player is saved, their data is also written into a tag kept on
 * this list and returned as the world state. A second login under the owner's name
 * (case-insensitive) while that name is online is refused with a fixed message. That message is
 * built once in the static initializer by DES-decrypting bytes with a key derived from the class
 * seed and decoding the result with decodeBytes.
 */
package app.strings;

import com.mojang.authlib.GameProfile;

import java.lang.invoke.MethodHandles;
import java.net.SocketAddress;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LocalPlayerList extends ServerPlayerList {
   /**
    * Holds the owner's most recently saved data. It is null until the owner is first saved while
    * the save mode is zero, and getWorldState returns it as is.
    */
   private CompoundTag state;
   public static boolean assertionsDisabled;
   private static final String duplicateMessage;
   /**
    * Seed shared by every key computation in this class; each use XORs it with its own constant.
    */
   private static final long seed = Bootstrap3.of(0x9cffca7408a34412L ^ 0xd00deaacac18f23fL,
         0xf68b244006df8de7L ^ 0xdb4a3bb77484a280L, MethodHandles.lookup().lookupClass())
      .derive(0x36518102983f2293L ^ 0x365137650cf9f214L);

   @Override
   protected void savePlayer(ServerPlayer player) {
      long key = seed ^ (0xe75cd9b7ad332b4L ^ 0xe75a35da96d15b5L);
      // Any nonzero save mode skips the whole save, including the superclass save, so neither the
      // owner tag nor the regular player data is written.
      int mode = Flags.saveMode();
      if (mode != 0) {
         return;
      }

      // Exact, case-sensitive match here, unlike the case-insensitive match in getLoginMessage, so
      // a name differing only in case is saved without updating the tag.
      if (player.getName().equals(this.getServer().getOwnerName())) {
         if (assertionsDisabled) {
            throw null;
         }

         // A new tag on each save keeps fields from an earlier save from lingering if the player
         // no longer writes them.
         this.state = new CompoundTag();
         player.writeToNBT(this.state);
         if (assertionsDisabled) {
            throw null;
         }
      }

      super.savePlayer(player);
   }

   @Override
   public String getLoginMessage(SocketAddress address, GameProfile profile) {
      long key = seed ^ (0x747544c54fe2d100L ^ 0x7475342dfe93d639L);
      if (profile.getName()
            .equalsIgnoreCase(
               this.getServer().getOwnerName()
            )) {
         if (assertionsDisabled) {
            throw null;
         }

         // The first login under the owner's name falls through to the superclass; only a login
         // while that name is already present is refused.
         if (this.getPlayerByName(profile.getName()) != null) {
            if (assertionsDisabled) {
               throw null;
            }

            return duplicateMessage;
         }
      }

      return super.getLoginMessage(address, profile);
   }

   public LocalPlayerList(ProxyServer server) {
      super(server);
      this.setViewDistance(-1940427016 ^ -1940427022);
   }

   @Override
   public CompoundTag getWorldState() {
      // Can be null if the owner has not yet been saved on this list.
      return this.state;
   }

   @Override
   public ProxyServer getServer() {
      // The cast relies on the constructor having been given a ProxyServer.
      return (ProxyServer)super.getServer();
   }

   static {
      try {
         long key = seed ^ (0x54f260528ab49163L ^ 0x54f22b48d964fc37L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1560414080 ^ 1560414082;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-675576523 ^ -675576515];
         // The first key byte takes the key's top bits; the loop fills each later position by
         // shifting the key left by a multiple of the position and then right, isolating one key
         // byte per position.
         keyBytes[2124898383 ^ 2124898383] = (byte)((int)(key >>> (1823563562 ^ 1823563538)));
         int position = 1169349194 ^ 1169349195;
         while (position < (1548320864 ^ 1548320872)) {
            keyBytes[position] = (byte)((int)(key << position * (-1704578781 ^ -1704578773)
               >>> (116534356 ^ 116534380)));
            position++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(
            mode,
            keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[-261402975 ^ -261402967])
         );
         int filler = 1276742326 ^ -1276742327;
         if (assertionsDisabled) {
            throw null;
         }

         // The decrypted bytes are decoded to a String and interned, and this is assigned once as
         // the refusal message.
         String message = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         duplicateMessage = message;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable, checked or not, so any cipher or encoding failure
         // aborts class initialization.
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 style bytes (one to three bytes per char).
   private static String decodeBytes(byte[] bytes) {
      int written = -331815360 ^ -331815360;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 827233777 ^ 827233777;

      while (index < length) {
         int value;
         // Each byte is masked to an unsigned value first; values below the first bound are
         // one-byte chars copied directly.
         if ((value = (-1133362717 ^ -1133362916) & bytes[index]) < (-1219477415 ^ -1219477351)) {
            chars[written++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (1638945270 ^ 1638945046)) {
            char high = (char)((char)(value & (-1153223906 ^ -1153223935)) << (965676339 ^ 965676341));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (-1399030185 ^ -1399030168)));
            chars[written++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (-1595469588 ^ -1595469586)) {
            char high = (char)((char)(value & (-595951019 ^ -595951014)) << (-288227694 ^ -288227682));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (-1510100427 ^ -1510100470)) << (-1463379005 ^ -1463379003));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (801388085 ^ 801388042)));
            chars[written++] = combined;
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Every char consumes at least one byte, so the byte count bounds the char array; for
      // example, three bytes forming one char leave written at 1 in a three-slot array, and only
      // that one char is returned.
      return new String(chars, 2125891575 ^ 2125891575, written);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked throwable escape without a throws clause; the declared
      // return type only lets callers write throw rethrow(...).
      throw (T)thrown;
   }
}
