/*
 * Adds three doubles before the base isMoving byte. writeFrame and readFrame both go y, x, z and
 * then the base byte, and both constructors set flag to true.
 */
package app.strings;

import java.io.IOException;

public class PositionPacket extends MobEntity2 {
    public static boolean assertionsDisabled = false;

    @Override
    public void readFrame(final ProtocolByteBuf protocolByteBuf) throws IOException {
        this.y = protocolByteBuf.readDouble();
        this.x = protocolByteBuf.readDouble();
        this.z = protocolByteBuf.readDouble();
        super.readFrame(protocolByteBuf);
    }

    public PositionPacket() {
        this.flag = (int) ((long) 397526606 ^ 397526607) != 0;
    }

    /**
     * The parameters come in y, x, z order to match the wire order, so swapping the first two at a
     * call site would exchange x and y with no error.
     */
    public PositionPacket(final double y, final double x, final double z, final boolean isMoving) {
        this.y = y;
        this.x = x;
        this.z = z;
        this.isMoving = isMoving;
        this.flag = (int) ((long) -378722213 ^ -378722214) != 0;
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        super.accept((ServerPacketHandler2) visitor);
    }

    @Override
    public void writeFrame(final ProtocolByteBuf protocolByteBuf) throws IOException {
        protocolByteBuf.writeDouble(this.y);
        protocolByteBuf.writeDouble(this.x);
        protocolByteBuf.writeDouble(this.z);
        super.writeFrame(protocolByteBuf);
    }
}
