/*
 * Holds a position, two angles and a set of flags, serialized as three doubles, two floats and one
 * unsigned byte built by Flag.packFlags. Both constructors only store values, and readFrame
 * overwrites every field, including the public y.
 */
package app.strings;

import java.io.IOException;
import java.util.Set;

public class PlayerPositionLook implements FrameHandler {
   private double z;
   /**
    * Only y is public, so it can be changed without going through the constructor.
    */
   public double y;
   private float pitch;
   private float yaw;
   /**
    * A raw Set holding whatever the constructor or Flag.unpackFlags supplied. writeFrame hands it
    * to Flag.packFlags as it is.
    */
   private Set flags;
   private double x;

   public void accept(ClientPacketHandler2 handler) {
      handler.visit(this);
   }

   @Override
   public void readFrame(ProtocolByteBuf buf) throws IOException {
      this.x = buf.readDouble();
      this.y = buf.readDouble();
      this.z = buf.readDouble();
      this.pitch = buf.readFloat();
      this.yaw = buf.readFloat();
      // unpackFlags turns the byte into the Set, and packFlags in writeFrame reverses it.
      this.flags = Flag.unpackFlags(buf.readUnsignedByte());
   }

   @Override
   public void writeFrame(ProtocolByteBuf buf) throws IOException {
      // Order is x, y, z, pitch, yaw, flags. It must match readFrame.
      buf.writeDouble(this.x);
      buf.writeDouble(this.y);
      buf.writeDouble(this.z);
      buf.writeFloat(this.pitch);
      buf.writeFloat(this.yaw);
      buf.writeByte(Flag.packFlags(this.flags));
   }

   public double getZ() {
      return this.z;
   }

   public float getYaw() {
      return this.yaw;
   }

   public Set getFlags() {
      return this.flags;
   }

   @Override
   public void fireEvent(TagVisitor visitor) {
      this.accept((ClientPacketHandler2)visitor);
   }

   /**
    * The argument order puts pitch before yaw, which matches the wire order rather than the field
    * declaration order.
    */
   public PlayerPositionLook(double x, double y, double z, float pitch, float yaw, Set flags) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.pitch = pitch;
      this.yaw = yaw;
      this.flags = flags;
   }

   public float getPitch() {
      return this.pitch;
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public PlayerPositionLook() {
   }
}
