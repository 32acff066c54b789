/*
 * Base for movement packets. It holds position, rotation, onGround and flag for subclasses to
 * fill, but its own writeFrame and readFrame carry only isMoving, as one byte. PositionPacket,
 * SoundPosition and SoundStop write their extra fields first and then call super, so this byte
 * comes last. Their inherited accept reaches visit(MobEntity2).
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class MobEntity2 implements FrameHandler {
    private static final long seed = Bootstrap3.create(0xDDC2CA5CCDDE35F1L ^ 0x4F5F64A27134F57BL, (0x45390AD916954A33L ^ 0xB0AD3C427ED880DFL), MethodHandles.lookup().lookupClass()).scale(0xD3F1B41855269D54L ^ 0xD3F19B7188193DA3L);
    public double x;
    /**
     * None of the frame methods in these classes sends onGround or flag, so they are set only by
     * constructors and setFlag.
     */
    protected boolean onGround;
    protected boolean isMoving;
    protected float yaw;
    protected boolean flag;
    protected double y;
    protected double z;
    protected float pitch;
    public static boolean assertionsDisabled = false;

    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    public void accept(final ServerPacketHandler2 handler) {
        handler.visit(this);
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    @Override
    public void readFrame(final ProtocolByteBuf buf) throws IOException {
        final long n = MobEntity2.seed ^ (0xAB42870AE0EA9CC0L ^ 0xAB42FBDF26DC2267L);
        final int flowFlag = Flags.flowFlag();
        try {
            int unsignedByte = buf.readUnsignedByte();
            // When Flags.flowFlag() is nonzero, the byte is reduced to 0 or 1; when it is zero,
            // the byte is kept as read. isMoving then takes bit 0, so a byte of 2 gives true in
            // the first case and false in the second.
            if (flowFlag != 0 && unsignedByte == 0) {
                unsignedByte = (int) ((long) 34576568 ^ 34576568);
            }
            else {
                if (flowFlag != 0) {
                    if (MobEntity2.assertionsDisabled) {
                        throw null;
                    }
                    unsignedByte = (int) ((long) 57897339 ^ 57897338);
                }
                if (MobEntity2.assertionsDisabled) {
                    throw null;
                }
            }
            this.isMoving = ((unsignedByte & 1) != 0x0);
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    private static <T extends Exception> T rethrow(final T t) {
        return t;
    }

    public boolean isOnGround() {
        return this.onGround;
    }

    @Override
    public void writeFrame(final ProtocolByteBuf buf) throws IOException {
        final long n = MobEntity2.seed ^ (0xC3593AF9BCC9A4E4L ^ 0xC3592F341EB50840L);
        final int flowFlag = Flags.flowFlag();
        try {
            // The written byte is 0 for false and 1 for true on every branch.
            int n2 = this.isMoving ? 1 : 0;
            if (flowFlag != 0 && n2 == 0) {
                n2 = (int) ((long) 449891232 ^ 449891232);
            }
            else {
                if (flowFlag != 0) {
                    if (MobEntity2.assertionsDisabled) {
                        throw null;
                    }
                    n2 = (int) ((long) -384385502 ^ -384385501);
                }
                if (MobEntity2.assertionsDisabled) {
                    throw null;
                }
            }
            buf.writeByte(n2);
        }
        catch (RuntimeException ex) {
            throw rethrow(ex);
        }
    }

    public float getPitch() {
        return this.pitch;
    }

    /**
     * Only isMoving is set. Coordinates, angles, onGround and flag keep their defaults.
     */
    public MobEntity2(final boolean newpacket) {
        this.isMoving = newpacket;
    }

    public MobEntity2() {
    }

    @Override
    public void fireEvent(final TagVisitor visitor) {
        this.accept((ServerPacketHandler2) visitor);
    }

    public boolean getFlag() {
        return this.flag;
    }

    public float getYaw() {
        return this.yaw;
    }

    public boolean isMoving() {
        return this.isMoving;
    }
}
