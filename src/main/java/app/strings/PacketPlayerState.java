/*
 * Links two entities by id together with a kind value: x holds the source's id and y the target's
 * id. The frame is x and y as fixed four-byte ints followed by kind as one byte. kind is read back
 * unsigned, so it keeps only values 0 to 255 on a round trip.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class PacketPlayerState implements Packet {
   private int x;
   private int y;
   public static boolean assertionsDisabled;
   private static final long seed = Bootstrap3.create(0xca9c8aaf58833adeL ^ 0xad11a9ebf44986d0L, 0x58b8c0e90f599923L ^ 0x9f3b05ff7dabee0fL, MethodHandles.lookup().lookupClass()).scale(0xa002f8476cfc9390L ^ 0xa002e9af846a23d1L);
   private int kind;

   public int getX() {
      return this.x;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeInt(this.x);
      buffer.writeInt(this.y);
      buffer.writeByte(this.kind);
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.x = buffer.readInt();
      this.y = buffer.readInt();
      this.kind = buffer.readUnsignedByte();
   }

   public PacketPlayerState(int kind, Entity2 source, Entity2 target) {
      long key = seed ^ (0x4f03d2971ba8867L ^ 0x4f04b4c3e439009L);
      // The value from Flags.pathSelector decides whether the null check below is made.
      int flag = Flags.pathSelector();
      this.kind = kind;
      this.x = source.getEntityId();
      int targetId;
      // The null check on the target is only made when the flag is zero.
      if(flag == 0 && target == null) {
         // A missing target is recorded as a fixed id in place of a real one, and getY then
         // returns that value.
         targetId = (int)((long)-457897200 ^ 457897199);
      } else {
         if(flag == 0 && assertionsDisabled) {
            throw null;
         }

         targetId = target.getEntityId();
         if(assertionsDisabled) {
            throw null;
         }
      }

      // Both branches assign targetId before this line, so y is always set by the constructor.
      this.y = targetId;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public int getY() {
      return this.y;
   }

   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   public int getKind() {
      return this.kind;
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public PacketPlayerState() {
   }
}
