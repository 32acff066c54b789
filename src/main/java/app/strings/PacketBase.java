/*
 * Holds an entity id plus shared byte and boolean fields that PacketWithDirection, PacketWithFlags
 * and PacketWithFullState fill and send. The base frame carries only the entity id as a varint,
 * and each subclass calls super first and then appends its own fields. resolveTarget turns the
 * stored id back into an entity through a given world. fireEvent and visit hand the packet to a
 * ClientPacketHandler2, and toString puts a label built once in the static initializer in front of
 * Object's default text.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PacketBase implements Packet {
   /**
    * The shared fields are written only by subclass constructors and readFrame methods; any field
    * a subclass frame does not carry stays at its default zero or false.
    */
   protected byte kind;
   protected boolean hasExtra;
   protected byte state;
   protected byte mode;
   protected boolean enabled;
   protected int entityId;
   protected byte power;
   protected byte level;
   public static boolean assertionsDisabled;
   private static final String cachedLabel;
   private static final long seed = Bootstrap3.create(0x7d2c99084202f27eL ^ 0x85feeea23cfddffaL, 0xaf35d55c0e216ad5L ^ 0x5a0c0f65990ada9aL, MethodHandles.lookup().lookupClass()).scale(0x5d0bfd2a8fc0e354L ^ 0x5d0ba6ba5f336aecL);
   // Decrypts the label that toString() puts in front of the default text; the DES key is derived from the seed.
   static {
      try {
         long key = seed ^ (0xd8f2f850a63a8574L ^ 0xd8f2bc4074c1f4aeL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = Cipher.DECRYPT_MODE;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-1393249445 ^ -1393249453)];
         // The DES key bytes are cut from the long key, the first from its top bits and the rest
         // by shifting left a step per index and keeping the high bits, so the key depends only on
         // seed.
         keyBytes[(int)((long)773378656 ^ 773378656)] = (byte)((int)(key >>> (int)((long)-369927602 ^ -369927562)));
         int index = (int)((long)-1789525275 ^ -1789525276);

         while(index < (int)((long)-1430898286 ^ -1430898278)) {
            keyBytes[index] = (byte)((int)(key << index * (int)((long)-1238924352 ^ -1238924344) >>> (int)((long)-191039229 ^ -191039173)));
            ++index;
            if(assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(cipherMode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1843524657 ^ 1843524665)]));
         if(assertionsDisabled) {
            throw null;
         }

         // The result is interned before it is stored, so every toString call reuses one string.
         String label = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(assertionsDisabled) {
            throw null;
         }

         cachedLabel = label;
         if(assertionsDisabled) {
            throw null;
         }

      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the initializer through rethrow, so class
         // initialization fails.
         throw rethrow(thrown);
      }
   }

   @Override
   public String toString() {
      long key = seed ^ (0x4e1da8e85e7586dbL ^ 0x4e1d872335865b07L);
      // super is Object here, so the result is the label followed by the class name, '@' and the
      // hex hash code; subclasses inherit this.
      return cachedLabel + super.toString();
   }

   public Entity2 resolveTarget(World world) {
      return world.getEntityById(this.entityId);
   }

   public PacketBase(int entityId) {
      this.entityId = entityId;
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      // Subclasses call this first and read their own fields after it, so it must read exactly
      // what writeFrame writes.
      this.entityId = buffer.readVarInt();
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      // The listener must be a ClientPacketHandler2, or the cast throws ClassCastException.
      this.visit((ClientPacketHandler2)listener);
   }

   public byte getPower() {
      return this.power;
   }

   public boolean hasExtra() {
      return this.hasExtra;
   }

   public byte getKind() {
      return this.kind;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.entityId);
   }

   public byte getMode() {
      return this.mode;
   }

   public byte getState() {
      return this.state;
   }

   // Decodes bytes of one, two or three per character (UTF-8 style) into a string.
   private static String decodeString(byte[] bytes) {
      int count = (int)((long)-1835735987 ^ -1835735987);
      char[] chars = new char[bytes.length];
      int index = (int)((long)-18255021 ^ -18255021);

      // chars is sized to the byte count, an upper bound since each char takes at least one byte;
      // count tracks the chars actually written, and only that prefix becomes the String.
      while(index < chars.length) {
         int value;
         if((value = (int)((long)-1330219659 ^ -1330219638) & bytes[index]) < (int)((long)6195337 ^ 6195273)) {
            chars[count++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int)((long)-657542436 ^ -657542596)) {
            char high = (char)((char)(value & (int)((long)815648581 ^ 815648602)) << (int)((long)-379711955 ^ -379711957));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)1028960654 ^ 1028960689)));
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index < chars.length - (int)((long)-1958127642 ^ -1958127644)) {
            char high = (char)((char)(value & (int)((long)1253797704 ^ 1253797703)) << (int)((long)-1540195334 ^ -1540195338));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)-1977763106 ^ -1977763103)) << (int)((long)-562981549 ^ -562981547));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)1636437182 ^ 1636437121)));
         }

         ++index;
         if(assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int)((long)-878756452 ^ -878756452), count);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(...).
      throw (T)thrown;
   }

   public byte getLevel() {
      return this.level;
   }

   public PacketBase() {
   }

   public void visit(ClientPacketHandler2 handler) {
      // The call resolves at compile time to the handler's PacketBase overload, and subclasses go
      // through this method, so they reach that overload too.
      handler.visit(this);
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
