/*
 * Pairs an entity id, kept in slot, with a BlockPos, and sends the id as a VarInt before the
 * position.
 */
package app.strings;

import java.io.IOException;

public class ItemStackUpdate implements FrameHandler {
   private BlockPos stack;
   private int slot;

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      // Slot as a VarInt, then the position, in the same order readFrame reads them.
      buf.writeVarInt(this.slot);
      buf.writeBlockPos(this.stack);
   }

   public BlockPos getStack() {
      return this.stack;
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   public ItemStackUpdate() {
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.slot = buf.readVarInt();
      this.stack = buf.readBlockPos();
   }

   /**
    * Looks the id up in the given World and casts the result to Player, so a non-Player entity
    * with that id throws ClassCastException. What a missing id yields depends on getEntityById.
    */
   public Player resolve(World flags) {
      return (Player)flags.getEntityById(this.slot);
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public ItemStackUpdate(Player player, BlockPos pos) {
      this.slot = player.getEntityId();
      this.stack = pos;
   }
}
