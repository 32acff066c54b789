/*
 * Sets up each newly accepted Netty channel for the server. At class load, a static initializer
 * turns a per-class value into a DES key and decrypts the pipeline handler name once. For each
 * channel, initChannel builds an inbound NetworkManager, gives it a KeepAliveBinder, records it in
 * the owner's channel list and appends it to the pipeline under that name.
 */
package app.strings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelInitializerB extends ChannelInitializer {
   private static final String name;
   /**
    * Value from Bootstrap3 tied to this class through its lookup class. It is declared above the
    * static block, and static initialisers run in text order, so it is set before the block XORs
    * it into the DES key.
    */
   private static final long key = Bootstrap3.create(0x5c32f9accce976eeL ^ 0xa5e222b00303f340L, 0x89c29d24e026d2aaL ^ 0x6231c761f48e9d2eL, MethodHandles.lookup().lookupClass()).scale(0x8f8fc86d94581cc1L ^ 0x8f8fd87ee061fb94L);
   /**
    * Server this initializer works for; it supplies both the server context and the list of open
    * connections.
    */
   final ServerContext2 owner;

   static {
      try {
         // Derive the DES key from the class key and decrypt the handler name.
         long derivedKey = key ^ 0xe01f792dc9bc1ed9L ^ 0xe01f47ee56f141b1L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         // Key bytes are taken most significant first, so byte i holds bits 63-8i down to 56-8i;
         // 0x0102030405060708 gives bytes 01, 02, through 08.
         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(derivedKey << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, so doFinal below strips the PKCS5 padding and returns
         // plain bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Rethrows the original failure unchecked; leaving a static initializer this way makes
         // class initialisation fail, so a bad key or missing cipher shows up on first use of the
         // class.
         throw sneakyThrow(thrown);
      }
   }

   protected void initChannel(Channel channel) {
      long seed = key ^ 0x410ff51d585cfd7cL ^ 0x410f80804707de3fL;
      NetworkManager manager = new NetworkManager(ConnectionState.INBOUND);
      // The binder gets the server context and this same manager, linking keep-alive handling to
      // this one connection.
      manager.setVisitor(new KeepAliveBinder(ServerContext2.getServerContext(this.owner), manager));
      // The manager is registered with the owner before it joins the pipeline.
      ServerContext2.getChannels(this.owner).add(manager);
      // Added last, so handlers already in the pipeline see inbound data before the manager does.
      channel.pipeline().addLast(name, manager);
   }

   ChannelInitializerB(ServerContext2 owner) {
      super();
      this.owner = owner;
   }

   // Turns decrypted bytes back into characters (one-, two- and three-byte sequences).
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         int value = bytes[index] & 255;
         // Any byte below 0xC0 becomes one char as it stands, including stray 0x80-0xBF bytes.
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char decoded = (char)(value & 31);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         } else if (index < length - 2) {
            char decoded = (char)(value & 15);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         }
      }

      // Only the first count slots are used, because multi-byte sequences leave the tail of the
      // array unfilled.
      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast lets a checked Throwable escape without a throws clause. The
    * RuntimeException return type lets callers write throw sneakyThrow(...), so the compiler
    * treats the catch block as ending.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
