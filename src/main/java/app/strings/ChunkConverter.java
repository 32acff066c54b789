/*
 * Reads an old-format chunk tag into ChunkData with load, then convert writes a new-format tag
 * from it. Heights are widened to unsigned ints, and each 16-high slice of the 128-high column
 * becomes a section unless all its block ids are zero. Biomes are taken from the tile map for the
 * chunk's 16 by 16 columns, while entities, tile entities and tile ticks pass through unchanged.
 */
package app.strings;

/**
 * Turns a chunk of the old region format (one 128-high column of x/z/y ordered blocks) into the
 * sectioned format: 16-high sections in y/z/x order, and a biome array read from the world's map.
 */
public class ChunkConverter {

    public static ChunkData load(CompoundTag level) {
        ChunkData chunk = new ChunkData(level.getInt("xPos"), level.getInt("zPos"));
        chunk.blocks = level.getByteArray("Blocks");
        chunk.data = level.getByteArray("Data");
        chunk.skyLight = level.getByteArray("SkyLight");
        chunk.blockLight = level.getByteArray("BlockLight");
        chunk.heightMap = level.getByteArray("HeightMap");
        chunk.terrainPopulated = level.getBoolean("TerrainPopulated");
        chunk.lastUpdate = level.getLong("LastUpdate");
        // Tag type 10 is compound, so these are read as lists of compounds.
        chunk.entities = level.getList("Entities", 10);
        chunk.tileEntities = level.getList("TileEntities", 10);
        // 9 is the list tag type. TileTicks stays null when absent, and convert then writes none.
        if (level.contains("TileTicks", 9)) {
            chunk.tileTicks = level.getList("TileTicks", 10);
        }
        return chunk;
    }

    public static void convert(ChunkData chunk, CompoundTag level, TileMap tileMap) {
        level.setInt("xPos", chunk.x);
        level.setInt("zPos", chunk.z);
        level.setLong("LastUpdate", chunk.lastUpdate);
        int[] heights = new int[chunk.heightMap.length];
        for (int i = 0; i < heights.length; i++) {
            // Bytes are signed, so & 255 keeps heights above 127: byte -128 becomes 128.
            heights[i] = chunk.heightMap[i] & 255;
        }
        level.setIntArray("HeightMap", heights);
        level.setBoolean("TerrainPopulated", chunk.terrainPopulated);

        ListTag sections = new ListTag();
        // Eight sections of 16 cover the old height of 128.
        for (int sy = 0; sy < 8; sy++) {
            boolean empty = true;
            for (int x = 0; x < 16 && empty; x++) {
                for (int z = 0; z < 16 && empty; z++) {
                    for (int y = 0; y < 16; y++) {
                        if (chunk.blocks[oldIndex(x, sy << 4 | y, z)] != 0) {
                            empty = false;
                            // break leaves only the y loop; the empty test in the outer loop
                            // conditions stops the rest.
                            break;
                        }
                    }
                }
            }
            if (empty) {
                continue;
            }
            byte[] blocks = new byte[4096];
            byte[] data = new byte[2048];
            byte[] skyLight = new byte[2048];
            byte[] blockLight = new byte[2048];
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        int from = oldIndex(x, sy << 4 | y, z);
                        // The new order puts x fastest: y 1, z 2, x 3 gives 256 + 32 + 3 = 291.
                        int to = y << 8 | z << 4 | x;
                        blocks[to] = chunk.blocks[from];
                        setNibble(data, to, getNibble(chunk.data, from));
                        setNibble(skyLight, to, getNibble(chunk.skyLight, from));
                        setNibble(blockLight, to, getNibble(chunk.blockLight, from));
                    }
                }
            }
            CompoundTag section = new CompoundTag();
            section.setByte("Y", (byte) sy);
            section.setByteArray("Blocks", blocks);
            section.setByteArray("Data", data);
            section.setByteArray("SkyLight", skyLight);
            section.setByteArray("BlockLight", blockLight);
            sections.add(section);
        }
        level.setTag("Sections", sections);

        Biome[] biomeMap = tileMap.getTiles(null, chunk.x << 4, chunk.z << 4, 16, 16);
        byte[] biomes = new byte[256];
        for (int i = 0; i < 256; i++) {
            // A missing biome becomes -1, which Chunk reads as 255, its mark for a biome not yet
            // known.
            biomes[i] = (byte) (biomeMap[i] == null ? -1 : biomeMap[i].id);
        }
        level.setByteArray("Biomes", biomes);
        level.setTag("Entities", chunk.entities);
        level.setTag("TileEntities", chunk.tileEntities);
        if (chunk.tileTicks != null) {
            level.setTag("TileTicks", chunk.tileTicks);
        }
    }

    private static int oldIndex(int x, int y, int z) {
        // The old order puts y fastest in 7 bits: x 1, z 2, y 3 gives 2048 + 256 + 3 = 2307.
        return x << 11 | z << 7 | y;
    }

    private static int getNibble(byte[] array, int index) {
        int b = array[index >> 1];
        // Two 4-bit values share a byte: an even index uses the low four bits, an odd one the high
        // four.
        return (index & 1) == 0 ? b & 15 : b >> 4 & 15;
    }

    private static void setNibble(byte[] array, int index, int value) {
        int i = index >> 1;
        if ((index & 1) == 0) {
            // Keeps the other half of the byte and writes only the low four bits of value.
            array[i] = (byte) (array[i] & 240 | value & 15);
        } else {
            array[i] = (byte) (array[i] & 15 | (value & 15) << 4);
        }
    }

    public static class ChunkData {
        public final int x;
        public final int z;
        public long lastUpdate;
        public boolean terrainPopulated;
        public byte[] heightMap;
        public byte[] blocks;
        public byte[] data;
        public byte[] skyLight;
        public byte[] blockLight;
        public ListTag entities;
        public ListTag tileEntities;
        public ListTag tileTicks;

        public ChunkData(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }
}
