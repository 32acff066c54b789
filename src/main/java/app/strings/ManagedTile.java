/*
 * Tile entity that owns one AbstractConnection helper tied to its own position and world. The
 * helper's overrides answer from the tile: center point, block position, world, and block-update
 * notification on flush; renaming the session marks the tile dirty. NBT loading and saving call
 * the base class first and then the helper's state. getInventory wraps the full NBT of the tile in
 * a packet for its position.
 */
package app.strings;

import io.netty.buffer.ByteBuf;

public class ManagedTile extends TileEntity {
   public static boolean assertionsDisabled;
   private final AbstractConnection helper = new AbstractConnection() {
      public static boolean assertionsDisabled2;

      @Override
      public void setSessionName(String name) {
         // markDirty after the rename makes sure the new name is saved with the tile.
         super.setSessionName(name);
         ManagedTile.this.markDirty();
      }

      public World resolveWorld() {
         return ManagedTile.this.getWorld();
      }

      @Override
      public Vector3 getCenter() {
         // Adding 0.5 on each axis gives the middle of the block rather than its corner.
         return new Vector3(ManagedTile.this.position.getX() + 0.5D, ManagedTile.this.position.getY() + 0.5D, ManagedTile.this.position.getZ() + 0.5D);
      }

      @Override
      public Entity2 getEntity() {
         // A tile has no entity behind it, so this is always null.
         return null;
      }

      public int getProtocolId() {
         return (int)(1357053879L ^ 1357053879L);
      }

      @Override
      public void flush() {
         // Sends a block update at this tile's position so others pick up the changed state.
         ManagedTile.this.getWorld().notifyBlockUpdate(ManagedTile.this.position);
      }

      @Override
      public void writeData(ByteBuf buf) {
         // Writes x, y, z as three ints in that order; whatever reads this data must read them in
         // the same order.
         buf.writeInt(ManagedTile.this.position.getX());
         buf.writeInt(ManagedTile.this.position.getY());
         buf.writeInt(ManagedTile.this.position.getZ());
      }

      @Override
      public BlockPos getBlockPos() {
         return ManagedTile.this.position;
      }
   };

   public AbstractConnection getHelper() {
      return this.helper;
   }

   public Category getTileState() {
      return this.helper.getHandlers();
   }

   @Override
   public void readFromNbt(CompoundTag tag) {
      super.readFromNbt(tag);
      this.helper.readState(tag);
   }

   @Override
   public void writeToNbt(CompoundTag tag) {
      super.writeToNbt(tag);
      this.helper.writeState(tag);
   }

   @Override
   public Packet getInventory() {
      // The packet carries everything writeToNbt saves, including the helper's state.
      CompoundTag tag = new CompoundTag();
      this.writeToNbt(tag);
      return new SlotPacket2(this.position, (int)(-389003611L ^ -389003609L), tag);
   }
}
