/*
 * Holds the heights and tiles of one 16x16 area, filled once in the constructor from the owning
 * cache's TileMap starting at block chunkX * 16, chunkY * 16.
 */
package app.strings;

public class TileChunk {
    public float[] heights;
    public Biome[] tiles;
    public int chunkX;
    public int chunkY;
    public long lastAccess;

    final TileCache owner;

    public TileChunk(TileCache cache, int chunkX, int chunkY) {
        this.owner = cache;
        this.heights = new float[256];
        this.tiles = new Biome[256];
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        TileMap layer = TileCache.sourceOf(cache);
        layer.getLevels(this.heights, chunkX << 4, chunkY << 4, 16, 16);
        TileMap layer2 = TileCache.sourceOf(cache);
        layer2.getTilesCached(this.tiles, chunkX << 4, chunkY << 4, 16, 16, false);
    }

    public Biome tileAt(int i, int i1) {
        // The low four bits of each coordinate index the 256 entries, so (18, 33) gives 2 + 1 * 16
        // = 18.
        return this.tiles[i & 15 | (i1 & 15) << 4];
    }
}
