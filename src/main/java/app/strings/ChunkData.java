/*
 * Carries many chunks in one packet. The list constructor fills per-chunk positions, masks and
 * section bytes through ChunkData2, and readFrame and writeFrame move them as a block of headers
 * followed by all the section data. The reader rebuilds each data length from the mask, so the
 * bytes extract produces must match dataSize.
 */
package app.strings;

import java.io.IOException;
import java.util.List;

/**
 * Several full chunk columns for the client at once: whether the world has sky light, then for each
 * chunk its position and section mask, then the sections of each chunk as ChunkData2 lays them out.
 */
public class ChunkData implements Packet {
    private int[] xPositions;
    private int[] zPositions;
    private int[] masks;
    private byte[][] data;
    private boolean sky;

    public ChunkData() {
    }

    public ChunkData(List chunks) {
        int count = chunks.size();
        this.xPositions = new int[count];
        this.zPositions = new int[count];
        this.masks = new int[count];
        this.data = new byte[count][];
        // Sky light is decided by the first chunk and applies to all of them; an empty list gives
        // false.
        this.sky = count > 0 && ((Chunk) chunks.get(0)).getWorld().provider.hasSkyLight();
        for (int i = 0; i < count; ++i) {
            Chunk chunk = (Chunk) chunks.get(i);
            this.xPositions[i] = chunk.xPosition;
            this.zPositions[i] = chunk.zPosition;
            // Mask 65535 asks for all 16 sections, and full drops the empty ones.
            this.masks[i] = ChunkData2.sectionsIn(chunk, true, 65535);
            this.data[i] = ChunkData2.extract(chunk, true, this.sky, this.masks[i]);
        }
    }

    public int getChunkCount() {
        return this.data.length;
    }

    public int getX(int index) {
        return this.xPositions[index];
    }

    public int getZ(int index) {
        return this.zPositions[index];
    }

    public int getMask(int index) {
        return this.masks[index];
    }

    public byte[] getData(int index) {
        return this.data[index];
    }

    public boolean hasSky() {
        return this.sky;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.sky = buffer.readBoolean();
        int count = buffer.readVarInt();
        this.xPositions = new int[count];
        this.zPositions = new int[count];
        this.masks = new int[count];
        this.data = new byte[count][];
        for (int i = 0; i < count; ++i) {
            this.xPositions[i] = buffer.readInt();
            this.zPositions[i] = buffer.readInt();
            // The mask travels as a short, and & 65535 undoes sign extension, so a mask with
            // section 15 set reads as 32768 and not as a negative number.
            this.masks[i] = buffer.readShort() & 65535;
            // The length comes from the mask: 4 sections with sky give 4 * (8192 + 2048 + 2048) +
            // 256 = 49408 bytes.
            this.data[i] = new byte[ChunkData2.dataSize(Integer.bitCount(this.masks[i]), this.sky, true)];
        }
        // The bodies follow only after all headers, in the order writeFrame writes them.
        for (int i = 0; i < count; ++i) {
            buffer.readBytes(this.data[i]);
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeBoolean(this.sky);
        buffer.writeVarInt(this.data.length);
        for (int i = 0; i < this.data.length; ++i) {
            buffer.writeInt(this.xPositions[i]);
            buffer.writeInt(this.zPositions[i]);
            buffer.writeShort(this.masks[i] & 65535);
        }
        for (byte[] chunkData : this.data) {
            buffer.writeBytes(chunkData);
        }
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
