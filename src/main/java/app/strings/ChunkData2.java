package app.strings;

import java.io.IOException;

/**
 * One chunk column for the client: the sections named by a bit mask, each as its state ids (two
 * bytes each, low byte first), block light and, where the world has a sky, sky light; a full chunk
 * also carries its biomes. A full chunk with an empty mask tells the client to drop the chunk.
 */
public class ChunkData2 implements Packet {
    private int x;
    private int z;
    private boolean full;
    private int mask;
    private byte[] data;

    public ChunkData2() {
    }

    public ChunkData2(Chunk chunk, boolean full, int sectionMask) {
        this.x = chunk.xPosition;
        this.z = chunk.zPosition;
        this.full = full;
        this.mask = sectionsIn(chunk, full, sectionMask);
        this.data = extract(chunk, full, chunk.getWorld().provider.hasSkyLight(), this.mask);
    }

    /** The sections of sectionMask that the chunk holds; a full chunk leaves out its empty ones. */
    static int sectionsIn(Chunk chunk, boolean full, int sectionMask) {
        ChunkStorage[] sections = chunk.getSections();
        int mask = 0;
        for (int i = 0; i < sections.length; ++i) {
            if (sections[i] != null && (!full || !sections[i].isEmpty()) && (sectionMask & 1 << i) != 0) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    static int dataSize(int sectionCount, boolean sky, boolean full) {
        return sectionCount * (4096 * 2 + 2048 + (sky ? 2048 : 0)) + (full ? 256 : 0);
    }

    static byte[] extract(Chunk chunk, boolean full, boolean sky, int mask) {
        ChunkStorage[] sections = chunk.getSections();
        byte[] data = new byte[dataSize(Integer.bitCount(mask), sky, full)];
        int index = 0;
        for (int i = 0; i < sections.length; ++i) {
            if ((mask & 1 << i) != 0) {
                for (char id : sections[i].getBlockIds()) {
                    data[index++] = (byte) (id & 255);
                    data[index++] = (byte) (id >> 8 & 255);
                }
            }
        }
        for (int i = 0; i < sections.length; ++i) {
            if ((mask & 1 << i) != 0) {
                index = copy(sections[i].getBlockLight().getData(), data, index);
            }
        }
        if (sky) {
            for (int i = 0; i < sections.length; ++i) {
                if ((mask & 1 << i) != 0) {
                    index = copy(sections[i].getSkyLight().getData(), data, index);
                }
            }
        }
        if (full) {
            copy(chunk.getBiomeIds(), data, index);
        }
        return data;
    }

    private static int copy(byte[] from, byte[] to, int index) {
        System.arraycopy(from, 0, to, index, from.length);
        return index + from.length;
    }

    public int getX() {
        return this.x;
    }

    public int getZ() {
        return this.z;
    }

    public boolean isFull() {
        return this.full;
    }

    public int getMask() {
        return this.mask;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        this.x = buffer.readInt();
        this.z = buffer.readInt();
        this.full = buffer.readBoolean();
        this.mask = buffer.readShort() & 65535;
        this.data = buffer.readByteArray();
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        buffer.writeInt(this.x);
        buffer.writeInt(this.z);
        buffer.writeBoolean(this.full);
        buffer.writeShort(this.mask & 65535);
        buffer.writeByteArray(this.data);
    }

    @Override
    public void fireEvent(TagVisitor handler) {
        ((ClientPacketHandler2) handler).visit(this);
    }
}
