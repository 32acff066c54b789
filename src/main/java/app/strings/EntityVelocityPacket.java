/*
 * Encodes one entity's velocity as an entity id varint followed by three shorts, one per axis. The
 * double-based constructors clamp each component and scale it by 8000, so the stored ints are
 * fixed-point values. readFrame fills the same fields in the order writeFrame sends them, and
 * accept or fireEvent pass the packet to a ClientPacketHandler2.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class EntityVelocityPacket implements Packet {
    private static final long key = Bootstrap3.create(0xa8f55ff6361f947fL ^ 0x503bcab9dd7b515aL, 0x7c9ba549869ed0f8L ^ 0x17723b3bd7c249b2L, MethodHandles.lookup().lookupClass()).scale(0x47b844cb50f66f09L ^ 0x47b8a4590e52820dL);
    private int entityId;
    /**
     * These scaled components are public, so a caller can change them directly between
     * construction and writeFrame.
     */
    public int dx;
    public int dy;
    public int dz;
    public static boolean guard;


    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(entityId);
        buf.writeShort(dx);
        buf.writeShort(dy);
        buf.writeShort(dz);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        entityId = buf.readVarInt();
        dx = buf.readShort();
        dy = buf.readShort();
        dz = buf.readShort();
    }

    public EntityVelocityPacket() {
    }

    public EntityVelocityPacket(Entity2 entity) {
        // Takes the entity's motion fields and leaves clamping and scaling to the four-argument
        // constructor.
        this(entity.getEntityId(), entity.motionX, entity.motionY, entity.motionZ);
    }

    public EntityVelocityPacket(int entityId, double dx, double dy, double dz) {
        long cipher = key ^ (0x4d70768515524a43L ^ 0x4d702e8d04c0996aL);
        this.entityId = entityId;
        double d3 = 3.9D;

        // Velocity is clamped to [-3.9, 3.9].
        if (dx < -d3) {
            if (guard) {
                throw null;
            }
            dx = -d3;
        }
        if (dy < -d3) {
            if (guard) {
                throw null;
            }
            dy = -d3;
        }
        if (dz < -d3) {
            if (guard) {
                throw null;
            }
            dz = -d3;
        }
        if (dx > d3) {
            if (guard) {
                throw null;
            }
            dx = d3;
        }
        if (dy > d3) {
            if (guard) {
                throw null;
            }
            dy = d3;
        }
        if (guard) {
            throw null;
        }
        if (dz > d3) {
            dz = d3;
        }

        // Example: 0.5 becomes 4000, and the clamp limit 3.9 becomes 31200, which fits in a signed
        // 16-bit value; the int cast truncates toward zero, so 0.0001 becomes 0.
        this.dx = (int)(dx * 8000.0D);
        this.dy = (int)(dy * 8000.0D);
        this.dz = (int)(dz * 8000.0D);
    }

    public int getEntityId() {
        return this.entityId;
    }


    public int getDx() {
        return this.dx;
    }


    public int getDy() {
        return this.dy;
    }


    public int getDz() {
        return this.dz;
    }


    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }


    private static PayloadException unwrap(PayloadException exception) {
        return exception;
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        // The cast throws ClassCastException for any TagVisitor that is not a
        // ClientPacketHandler2.
        accept((ClientPacketHandler2) handler);
    }

}
