/*
 * Builds a frame from a Player's id, profile UUID, scaled position, angles, held item and data
 * watcher, then serializes it as a fixed run of fields followed by watcher entries. readFrame
 * reads the same fields back in the same order. The two paths keep the trailing entries in
 * different places: readFrame stores them in passengers, while writeFrame takes them from
 * dataManager, which only the Player constructor sets. getPassengers asks dataManager only when
 * passengers is still null.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.UUID;

public class EntitySpawn implements FrameHandler {
   private int typeId;
   private int entityId;
   private byte pitch;
   private int motionZ;
   private int flags;
   private byte headYaw;
   private UUID uuid;
   private List passengers;
   private int motionX;
   private static final long stateSeed = Bootstrap3.create(0x7f14144d96de0759L ^ 0x29ecf218d334171L, 0x6ffbaf6e66af7093L ^ 0x28cf010a8fbb9919L, MethodHandles.lookup().lookupClass()).scale(0x4c7ce94284a4aa7cL ^ 0x4c7c389e092bb937L);
   private DataWatcher2 dataManager;

   /**
    * On a frame built from a Player, this is built lazily from dataManager. After readFrame,
    * readEntries has already set it from the buffer.
    */
   public List getPassengers() {
      long k = stateSeed ^ (0x87d6595159596611L ^ 0x87d66459f2053d14L);
      if (this.passengers == null) {
         this.passengers = this.dataManager.listEntries();
      }

      return this.passengers;
   }

   public int getFlags() {
      return this.flags;
   }

   public byte getPitch() {
      return this.pitch;
   }

   public int getMotionZ() {
      return this.motionZ;
   }

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.typeId = buf.readVarInt();
      this.uuid = buf.readUuid();
      this.entityId = buf.readInt();
      this.motionX = buf.readInt();
      this.motionZ = buf.readInt();
      this.headYaw = buf.readByte();
      this.pitch = buf.readByte();
      this.flags = buf.readShort();
      // The static DataWatcher2 helper decodes the trailing entries into passengers, and
      // dataManager stays null on this path.
      this.passengers = DataWatcher2.readEntries(buf);
   }

   public EntitySpawn() {
   }

   public int getEntityId() {
      return this.entityId;
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public EntitySpawn(Player player) {
      long k = stateSeed ^ (0x239d0c22dbf83735L ^ 0x239d57db2071055eL);
      this.typeId = player.getEntityId();
      this.uuid = player.getGameProfile().getId();
      // Positions become fixed-point ints: the floor of the coordinate times 32, so posX 10.5
      // gives 336 and posX -0.1 gives -4. The fields named entityId, motionX and motionZ receive
      // the scaled X, Y and Z in that order.
      this.entityId = MathHelper.floorDouble(player.posX * 32.0);
      this.motionX = MathHelper.floorDouble(player.posY * 32.0);
      this.motionZ = MathHelper.floorDouble(player.posZ * 32.0);
      // Degrees are mapped to a 256-step byte. Yaw 90 gives 64, and yaw 270 gives 192, which the
      // byte cast stores as -64.
      this.headYaw = (byte)((int)(player.yaw * 256.0F / 360.0F));
      this.pitch = (byte)((int)(player.pitch * 256.0F / 360.0F));
      ItemStack heldItem = player.inventory.getCurrentItem();
      // With an empty hand, flags is zero, because a value XORed with itself is zero. Otherwise
      // flags takes the held item's id.
      this.flags = heldItem == null ? 1855978372 ^ 1855978372 : Item.idOf(heldItem.getItem());
      // The watcher is kept for writeFrame and getPassengers, which read it only when they are
      // called, so the entries reflect its state at that moment.
      this.dataManager = player.getDataWatcher();
   }

   public int getMotionX() {
      return this.motionX;
   }

   public int getTypeId() {
      return this.typeId;
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   /**
    * Field order must match readFrame. The trailing entries come from dataManager, so it must be
    * set, as the Player constructor does.
    */
   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      buf.writeVarInt(this.typeId);
      buf.writeUuid(this.uuid);
      buf.writeInt(this.entityId);
      buf.writeInt(this.motionX);
      buf.writeInt(this.motionZ);
      buf.writeByte(this.headYaw);
      buf.writeByte(this.pitch);
      buf.writeShort(this.flags);
      this.dataManager.writeAll(buf);
   }

   public byte getHeadYaw() {
      return this.headYaw;
   }
}
