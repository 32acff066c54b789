/*
 * Carries a named sound with its position, volume and pitch as a packet, storing position and
 * pitch in fixed-point form for the wire. The second constructor quantises, the getters scale
 * back, and readFrame must read the fields in the same order and widths that writeFrame writes
 * them.
 */
package app.strings;

import java.io.IOException;

/**
 * A named sound to play at a place: the position travels in eighths of a block, the pitch in
 * 63rds in one byte.
 */
public class MaterialInfo implements Packet {
    private String name;
    private int x;
    private int y;
    private int z;
    private float volume;
    private int pitch;

    public MaterialInfo() {
    }

    public MaterialInfo(String name, double x, double y, double z, float volume, float pitch) {
        this.name = name;
        // The cast truncates toward zero: x 10.3 becomes 82, read back as 10.25, and -0.1 becomes
        // 0.
        this.x = (int) (x * 8.0D);
        this.y = (int) (y * 8.0D);
        this.z = (int) (z * 8.0D);
        this.volume = volume;
        // Pitch 1.0 becomes 63; clamping to 0 to 255 fits the unsigned byte, so the largest pitch
        // read back is 255/63, about 4.05.
        this.pitch = Math.max(0, Math.min(255, (int) (pitch * 63.0F)));
    }

    public String getName() {
        return this.name;
    }

    public double getX() {
        return this.x / 8.0D;
    }

    public double getY() {
        return this.y / 8.0D;
    }

    public double getZ() {
        return this.z / 8.0D;
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch / 63.0F;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.name = buffer.readString(256);
        this.x = buffer.readInt();
        this.y = buffer.readInt();
        this.z = buffer.readInt();
        this.volume = buffer.readFloat();
        // Reading unsigned matches writeByte's low eight bits, so values 0 to 255 round-trip
        // unchanged.
        this.pitch = buffer.readUnsignedByte();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeString(this.name);
        buffer.writeInt(this.x);
        buffer.writeInt(this.y);
        buffer.writeInt(this.z);
        buffer.writeFloat(this.volume);
        buffer.writeByte(this.pitch);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
