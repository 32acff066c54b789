package app.strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects the bytes of one chunk in memory and hands them to the owning
 * {@code RegionFile} when it is closed.
 */
class ChunkOutputBuffer extends ByteArrayOutputStream {

    private int chunkZ;
    private int chunkX;
    final RegionFile owner;

    public ChunkOutputBuffer(
            RegionFile regionFile,
            int chunkX,
            int chunkZ
    ) {
        super((int) ((long) 1785213155 ^ 1785212739));
        this.owner = regionFile;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    @Override
    public void close() throws IOException {
        this.owner.writeChunk(this.chunkX, this.chunkZ, this.buf, this.count);
    }
}
