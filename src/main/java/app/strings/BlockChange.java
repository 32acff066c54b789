/*
 * Carries two ints, x and y, that are written and read as VarInts in that order. fireEvent casts
 * the visitor to ClientPacketHandler2 and passes this object to its visit method.
 */
package app.strings;

import java.io.IOException;

public class BlockChange implements FrameHandler {
   private int x;
   private int y;

   public BlockChange(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      buf.writeVarInt(this.x);
      buf.writeVarInt(this.y);
   }

   public int getY() {
      return this.y;
   }

   public int getX() {
      return this.x;
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.x = buf.readVarInt();
      this.y = buf.readVarInt();
   }

   /**
    * The no-arg form leaves x and y at zero until readFrame fills them from a buffer.
    */
   public BlockChange() {
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }
}
