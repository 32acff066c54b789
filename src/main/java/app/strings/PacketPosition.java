/*
 * Sends an entity's position, facing and ground flag. Coordinates are fixed-point ints in
 * thirty-seconds of a block, and the two angles are bytes in 256ths of a full turn. The frame is a
 * varint id, three ints, two bytes and a boolean, in the order readFrame reads them.
 */
package app.strings;

import java.io.IOException;

public class PacketPosition implements Packet {
   private byte pitch;
   public static boolean assertionsDisabled;
   private byte yaw;
   private boolean onGround;
   private int x;
   private int entityId;
   private int y;
   private int z;

   public byte getPitch() {
      return this.pitch;
   }

   public boolean isOnGround() {
      return this.onGround;
   }

   @Override
   public void fireEvent(TagVisitor listener) {
      this.visit((ClientPacketHandler2)listener);
   }

   public int getY() {
      return this.y;
   }

   public void visit(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   public int getX() {
      return this.x;
   }

   public PacketPosition(Entity2 entity) {
      this.entityId = entity.getEntityId();
      // floorDouble rounds toward negative infinity, so posX 1.5 gives 48 and posX -0.01 gives -1
      // rather than 0.
      this.x = MathHelper.floorDouble(entity.posX * 32.0D);
      this.y = MathHelper.floorDouble(entity.posY * 32.0D);
      this.z = MathHelper.floorDouble(entity.posZ * 32.0D);
      // The int cast truncates and the byte cast wraps: yaw 90 gives 64, yaw 270 gives 192, stored
      // as -64, and yaw 450 gives 320, stored as 64.
      this.yaw = (byte)((int)(entity.yaw * 256.0F / 360.0F));
      this.pitch = (byte)((int)(entity.pitch * 256.0F / 360.0F));
      this.onGround = entity.onGround;
   }

   @Override
   public void writeFrame(ProtocolByteBuf buffer) throws IOException {
      buffer.writeVarInt(this.entityId);
      buffer.writeInt(this.x);
      buffer.writeInt(this.y);
      buffer.writeInt(this.z);
      buffer.writeByte(this.yaw);
      buffer.writeByte(this.pitch);
      buffer.writeBoolean(this.onGround);
   }

   public byte getYaw() {
      return this.yaw;
   }

   public int getEntityId() {
      return this.entityId;
   }

   @Override
   public void readFrame(ProtocolByteBuf buffer) throws IOException {
      this.entityId = buffer.readVarInt();
      this.x = buffer.readInt();
      this.y = buffer.readInt();
      this.z = buffer.readInt();
      this.yaw = buffer.readByte();
      this.pitch = buffer.readByte();
      this.onGround = buffer.readBoolean();
   }

   /**
    * Takes values already in the encoded units and stores them unchanged.
    */
   public PacketPosition(int entityId, int x, int y, int z, byte yaw, byte pitch, boolean onGround) {
      this.entityId = entityId;
      this.x = x;
      this.y = y;
      this.z = z;
      this.yaw = yaw;
      this.pitch = pitch;
      this.onGround = onGround;
   }

   public PacketPosition() {
   }

   public int getZ() {
      return this.z;
   }
}
