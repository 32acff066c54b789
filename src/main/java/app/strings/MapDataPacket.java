package app.strings;

import java.io.IOException;
import java.util.Collection;

/**
 * A map's id and scale, its markers, and the changed rectangle of its 128 by 128 colours: each marker
 * travels as its type and rotation in one byte, then its x and y.
 */
public class MapDataPacket implements Packet {
    private int mapId;
    private byte scale;
    private ByteQuad[] markers;
    private int minX;
    private int minY;
    private int columns;
    private int rows;
    private byte[] colors;

    public MapDataPacket() {
    }

    public MapDataPacket(int mapId, byte scale, Collection markers, byte[] mapColors, int minX, int minY, int columns, int rows) {
        this.mapId = mapId;
        this.scale = scale;
        this.markers = (ByteQuad[]) markers.toArray(new ByteQuad[markers.size()]);
        this.minX = minX;
        this.minY = minY;
        this.columns = columns;
        this.rows = rows;
        this.colors = new byte[columns * rows];
        for (int x = 0; x < columns; ++x) {
            for (int y = 0; y < rows; ++y) {
                this.colors[x + y * columns] = mapColors[minX + x + (minY + y) * 128];
            }
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        this.mapId = buffer.readVarInt();
        this.scale = buffer.readByte();
        this.markers = new ByteQuad[buffer.readVarInt()];
        for (int i = 0; i < this.markers.length; ++i) {
            byte typeAndRotation = buffer.readByte();
            this.markers[i] = new ByteQuad((byte) (typeAndRotation >> 4 & 15), buffer.readByte(), buffer.readByte(), (byte) (typeAndRotation & 15));
        }
        this.columns = buffer.readUnsignedByte();
        if (this.columns > 0) {
            this.rows = buffer.readUnsignedByte();
            this.minX = buffer.readUnsignedByte();
            this.minY = buffer.readUnsignedByte();
            this.colors = buffer.readByteArray();
        }
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeVarInt(this.mapId);
        buffer.writeByte(this.scale);
        buffer.writeVarInt(this.markers.length);
        for (ByteQuad marker : this.markers) {
            buffer.writeByte((marker.getFirst() & 15) << 4 | marker.getFourth() & 15);
            buffer.writeByte(marker.getSecond());
            buffer.writeByte(marker.getThird());
        }
        buffer.writeByte(this.columns);
        if (this.columns > 0) {
            buffer.writeByte(this.rows);
            buffer.writeByte(this.minX);
            buffer.writeByte(this.minY);
            buffer.writeByteArray(this.colors);
        }
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
