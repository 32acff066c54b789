/*
 * Adds pitch and yaw floats before the base isMoving byte, in that order in both writeFrame and
 * readFrame.
 */
package app.strings;

import java.io.IOException;

public class SoundStop extends MobEntity2 {
    public static boolean assertionsDisabled = false;

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        this.pitch = buf.readFloat();
        this.yaw = buf.readFloat();
        super.readFrame(buf);
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        super.accept((ServerPacketHandler2)visitor);
    }

    public SoundStop(final float pitch, final float yaw, final boolean isMoving) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.isMoving = isMoving;
        // Both constructors set onGround to true, while flag stays false and x, y and z stay at
        // zero, and none of these is sent.
        this.onGround = (int) ((long) -288015979 ^ -288015980) != 0;
    }

    public SoundStop() {
        this.onGround = (int) ((long) -902256259 ^ -902256260) != 0;
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        buf.writeFloat(this.pitch);
        buf.writeFloat(this.yaw);
        super.writeFrame(buf);
    }
}
