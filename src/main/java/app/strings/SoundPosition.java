/*
 * Adds three position doubles and two float angles before the base isMoving byte. The wire order
 * is y, x, z, pitch, yaw, then the base byte, and readFrame must keep that order.
 */
package app.strings;

import java.io.IOException;

public class SoundPosition extends MobEntity2 {
    public static boolean assertionsDisabled = false;

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.y = buf.readDouble();
        this.x = buf.readDouble();
        this.z = buf.readDouble();
        this.pitch = buf.readFloat();
        this.yaw = buf.readFloat();
        super.readFrame(buf);
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        super.accept((ServerPacketHandler2)visitor);
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeDouble(this.y);
        buf.writeDouble(this.x);
        buf.writeDouble(this.z);
        buf.writeFloat(this.pitch);
        buf.writeFloat(this.yaw);
        super.writeFrame(buf);
    }

    public SoundPosition() {
        // Both constructors set flag and onGround to true. Neither is sent, so a packet received
        // through the no-argument constructor always reports both as true.
        this.flag = (int) ((long) -1511977912 ^ -1511977911) != 0;
        this.onGround = (int) ((long) 1042001430 ^ 1042001431) != 0;
    }

    /**
     * The parameters follow the wire order, with y before x.
     */
    public SoundPosition(final double y, final double x, final double z, final float pitch, final float yaw, final boolean isMoving) {
        this.y = y;
        this.x = x;
        this.z = z;
        this.pitch = pitch;
        this.yaw = yaw;
        this.isMoving = isMoving;
        this.onGround = (int) ((long) 392458454 ^ 392458455) != 0;
        this.flag = (int) ((long) -941234396 ^ -941234395) != 0;
    }
}
