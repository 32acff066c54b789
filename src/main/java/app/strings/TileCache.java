/*
 * Caches 16x16 tile chunks built from a TileMap, keyed by chunk X and Z packed into one long.
 * chunkAt builds a TileChunk on a miss and stamps the access time on every lookup, and
 * tileOrDefault and tilesAt both go through it. evictStale sweeps when more than 7.5 seconds have
 * passed or the clock went back. It drops chunks idle over 30 seconds from both the list and the
 * map.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

public class TileCache {
    private LongHashMap cache;
    /**
     * Lists every cached chunk, so a sweep scans it instead of the map.
     */
    private List dirtyChunks;
    private final TileMap source;
    private long lastUpdate;

    public Biome tileOrDefault(int x, int z, Biome fallback) {
        TileChunk chunk = this.chunkAt(x, z);
        Biome tile = chunk.tileAt(x, z);
        if (tile == null) {
            tile = fallback;
        }
        return tile;
    }

    public Biome[] tilesAt(int x, int z) {
        TileChunk chunk = this.chunkAt(x, z);
        // Returns the chunk's own array, indexed x + z * 16 within the chunk.
        return chunk.tiles;
    }

    public TileChunk chunkAt(int x, int z) {
        // The arithmetic shift floors, so x = -1 gives chunk -1 and x = 17 gives chunk 1.
        int chunkX = x >> 4;
        int chunkY = z >> 4;
        // Masking keeps a negative chunkX from sign-extending into the high half, and chunkY fills
        // the upper 32 bits.
        long key = (chunkX & 0xFFFFFFFFL) | (chunkY & 0xFFFFFFFFL) << 32;
        TileChunk chunk = (TileChunk) this.cache.get(key);
        if (chunk == null) {
            chunk = new TileChunk(this, chunkX, chunkY);
            this.cache.put(key, chunk);
            this.dirtyChunks.add(chunk);
        }
        chunk.lastAccess = Server.currentTimeMillis();
        return chunk;
    }

    public TileCache(TileMap source) {
        this.cache = new LongHashMap();
        this.dirtyChunks = Lists.newArrayList();
        this.source = source;
    }

    public void evictStale() {
        long now = Server.currentTimeMillis();
        long elapsed = now - this.lastUpdate;
        int consumed = 0;
        // a negative difference means the clock went backwards
        if (elapsed > 7500L || elapsed < 0L) {
            this.lastUpdate = now;
            consumed = 0;
            while (consumed < this.dirtyChunks.size()) {
                TileChunk chunk = (TileChunk) this.dirtyChunks.get(consumed);
                long age = now - chunk.lastAccess;
                if (age > 30000L || age < 0L) {
                    // Decrementing before the ++ below keeps the index on the element that shifted
                    // into the removed slot.
                    this.dirtyChunks.remove(consumed--);
                    // Must rebuild the same key as chunkAt, or the map entry would stay behind.
                    long key = (chunk.chunkX & 0xFFFFFFFFL) | (chunk.chunkY & 0xFFFFFFFFL) << 32;
                    this.cache.remove(key);
                }
                ++consumed;
            }
        }
    }

    static TileMap sourceOf(TileCache cache) {
        return cache.source;
    }
}
