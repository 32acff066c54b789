/*
 * Describes a mob spawn with an entity id, a registry type id, a position in 1/32 units, three
 * byte angles, a velocity in 1/8000 units and tracked metadata. On the sending side, the entity
 * constructor keeps the DataWatcher2, and writeFrame serializes it after the fixed fields. On the
 * receiving side, readFrame decodes the entries into metadata instead. getMetadata returns
 * whichever is available, building and caching the list from the watcher on first use.
 */
package app.strings;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

public class SpawnMobPacket implements Packet {
    private int entityId;
    private int type;
    private int x;
    private int y;
    private int z;
    private int motionX;
    private int motionY;
    private int motionZ;
    private byte yaw;
    private byte pitch;
    private byte headYaw;
    /**
     * Set only by the entity constructor, and writeFrame needs it, so a packet filled by readFrame
     * cannot be written again as it is.
     */
    private DataWatcher2 dataWatcher;
    /**
     * Stays null until readFrame fills it or getMetadata builds it from dataWatcher.
     */
    private List metadata;
    public static boolean guard;
    private static final long key = Bootstrap3
            .create(0xf20ec438749925d7L ^ 0xa8e6b011aa870bfdL, 0xd0c9eca79eab287cL ^ 0xd7c1bc0aead6ce3bL, MethodHandles.lookup().lookupClass())
            .scale(0x7e4f5d124ceeaed2L ^ 0x7e4f4f99d85f7955L);

    public SpawnMobPacket() {
    }

    public SpawnMobPacket(LivingEntity entity) {
        long cipher = key ^ (0xeec01e26c2594d07L ^ 0xeec029bcd935a745L);
        entityId = entity.getEntityId();
        // The registry id is narrowed to a byte, so ids above 127 are stored as negative values:
        // 200 becomes -56 here, is written as 200 by the 255 mask, and readFrame yields 200.
        type = (byte)EntityRegistry.idOf(entity);
        int mode = Flags.secondaryMode();
        x = MathHelper.floorDouble((entity.posX * 32.0D));
        y = MathHelper.floorDouble(entity.posY * 32.0D);
        z = MathHelper.floorDouble((entity.posZ * 32.0D));
        // Angles are scaled to 256 steps per turn and narrowed to a byte: 90 degrees gives 64,
        // while 270 gives 192, which is stored as -64.
        yaw = (byte)((entity.yaw * 256.0F) / 360.0F);
        pitch = (byte)((entity.pitch * 256.0F) / 360.0F);
        headYaw = (byte)((entity.headYaw * 256.0F) / 360.0F);
        double d0 = 3.9D;
        double d1 = entity.motionX;
        double d2 = entity.motionY;
        double d3 = entity.motionZ;

        // Velocity is clamped to [-3.9, 3.9] when mode is zero; otherwise only Z may be changed.
        if (mode == 0) {
            if (d1 < -d0) {
                if (guard) {
                    throw null;
                }
                d1 = -d0;
            }
            if (d2 < -d0) {
                if (guard) {
                    throw null;
                }
                d2 = -d0;
            }
            if (d3 < -d0) {
                if (guard) {
                    throw null;
                }
                d3 = -d0;
            }
            if (d1 > d0) {
                if (guard) {
                    throw null;
                }
                d1 = d0;
            }
            if (d2 > d0) {
                if (guard) {
                    throw null;
                }
                d2 = d0;
            }
            if (guard) {
                throw null;
            }
            if (d3 > d0) {
                d3 = d0;
            }
        } else if (!(d1 <= -d0)) {
            d3 = d0;
        }

        // Each component is scaled by 8000 and truncated toward zero, so 1.0 becomes 8000.
        motionX = (int)(d1 * 8000.0D);
        motionY = (int)(d2 * 8000.0D);
        motionZ = (int)(d3 * 8000.0D);
        dataWatcher = entity.getDataWatcher();
    }

    public int getEntityId() {
        return this.entityId;
    }

    public int getType() {
        return this.type;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public int getMotionX() {
        return this.motionX;
    }

    public int getMotionY() {
        return this.motionY;
    }

    public int getMotionZ() {
        return this.motionZ;
    }

    public byte getYaw() {
        return this.yaw;
    }

    public byte getPitch() {
        return this.pitch;
    }

    public byte getHeadYaw() {
        return this.headYaw;
    }

    public List getMetadata() {
        long cipher = key ^ (0x70e0acf41bfc564bL ^ 0x70e0d39c4f90b961L);

        // A packet from readFrame already has metadata, and one built from an entity reads the
        // watcher once and then reuses the list; a default-constructed packet has neither, so the
        // listEntries call fails on a null dataWatcher.
        if(this.metadata == null) {
            this.metadata = this.dataWatcher.listEntries();
            if (guard) {
                throw null;
            }
        }

        return this.metadata;
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void writeFrame(ProtocolByteBuf buf) throws IOException {
        buf.writeVarInt(this.entityId);
        // Masking keeps the type within 0 to 255 even when the stored byte value is negative.
        buf.writeByte(this.type & 255);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.writeByte(this.yaw);
        buf.writeByte(this.pitch);
        buf.writeByte(this.headYaw);
        buf.writeShort(this.motionX);
        buf.writeShort(this.motionY);
        buf.writeShort(this.motionZ);
        // Metadata follows the fixed-size fields, which matches readEntries at the end of
        // readFrame.
        this.dataWatcher.writeAll(buf);
    }

    @Override
    public void readFrame(ProtocolByteBuf buf) throws IOException {
        this.entityId = buf.readVarInt();
        this.type = buf.readByte() & 255;
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.yaw = buf.readByte();
        this.pitch = buf.readByte();
        this.headYaw = buf.readByte();
        this.motionX = buf.readShort();
        this.motionY = buf.readShort();
        this.motionZ = buf.readShort();
        this.metadata = DataWatcher2.readEntries(buf);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        accept((ClientPacketHandler2) handler);
    }
}
