/*
 * Carries an AnimationType, a block position and a Direction between the network buffer and
 * handler code. readFrame and writeFrame use the same field order: type, then position, then the
 * direction byte. fireEvent routes the packet to a ServerPacketHandler2 through accept.
 */
package app.strings;

import java.io.IOException;

public class AnimationPacket implements Packet
{
   private BlockPos hand;
   private AnimationType target;
   private Direction action;
   public static boolean assertionsDisabled = false;
   
   public void readFrame(final ProtocolByteBuf newpacket) throws IOException {
      this.target = (AnimationType)newpacket.readEnum(AnimationType.class);
      this.hand = newpacket.readBlockPos();
      // The direction travels as one unsigned byte index that Direction.byIndex decodes, and
      // writeFrame sends getIndex, so both ends depend on the same index mapping.
      this.action = Direction.byIndex(newpacket.readUnsignedByte());
   }
   
   public BlockPos getHand() {
      return this.hand;
   }
   
   public void writeFrame(final ProtocolByteBuf newpacket) throws IOException {
      newpacket.writeEnum(this.target);
      newpacket.writeBlockPos(this.hand);
      newpacket.writeByte(this.action.getIndex());
   }
   
   public void accept(final ServerPacketHandler2 newpacket) {
      newpacket.visit(this);
   }
   
   public AnimationType getTarget() {
      return this.target;
   }
   
   public AnimationPacket(final AnimationType target, final BlockPos blockPos, final Direction action) {
      super();
      this.target = target;
      this.hand = blockPos;
      this.action = action;
   }
   
   public Direction getAction() {
      return this.action;
   }
   
   public AnimationPacket() {
      super();
   }
   
   /**
    * The visitor is cast to ServerPacketHandler2, so a TagVisitor of any other type throws
    * ClassCastException.
    */
   public void fireEvent(final TagVisitor newpacket) {
      this.accept((ServerPacketHandler2)newpacket);
   }
}
