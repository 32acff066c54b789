/*
 * Keeps one PlayerChunk for each chunk within viewDistance of a tracked player, stored under a
 * packed coordinate key in chunkMap and listed in activeChunks. addPlayer and removePlayer
 * register a player with the square of chunks around it. updatePosition shifts that square once
 * the player has moved at least 8 blocks from the stored position, whose X and Z live in the
 * player's trackedPosX and fallDistance. Block edits go through onBlockChanged to the owning
 * PlayerChunk, which queues itself in pendingChunks for tick to flush. sendVisibleChunks rebuilds
 * a player's pending chunks in spiral order from the player's chunk.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerChunkMap {
    /**
     * Players registered by addPlayer; setViewDistance walks a copy of it.
     */
    private final List players = Lists.newArrayList();
    /**
     * Every PlayerChunk created by getOrCreateChunk, until its last watcher leaves.
     */
    private final List activeChunks;
    /**
     * PlayerChunks with unflushed changes, added by their first recordBlockChange and emptied at
     * the end of each tick.
     */
    private final List pendingChunks;
    /**
     * Unit steps +x, +z, -x, -z, in the order the spiral in sendVisibleChunks turns.
     */
    private final int[][] spiralOffsets;
    /**
     * Maps the packed chunk key to its PlayerChunk; the key is built the same way in
     * getOrCreateChunk, hasChunk and PlayerChunk.removePlayer.
     */
    private final LongHashMap chunkMap = new LongHashMap();
    private static final long decryptKey = Bootstrap3.create(0x6a915d09488b7210L ^ 0x5615ef51866b64d0L, 0xb299477e5c168df0L ^ 0x5acc15b9087a1638L, MethodHandles.lookup().lookupClass()).scale(0xb1ffffb8bc814637L ^ 0xb1ffd8a116b48279L);
    private final Element2 world;
    private static boolean assertionsDisabled;
    /**
     * Radius in chunks, kept in 3 to 32 by setViewDistance; a radius of 2 covers 5 x 5 = 25
     * chunks.
     */
    private int viewDistance;
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * World total time of the last full sweep in tick.
     */
    private long lastTickTime;

    /**
     * Static accessors like this one let PlayerChunk reach this map's key table, lists, world and
     * logger.
     */
    static LongHashMap getChunkMap(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.chunkMap;
    }

    static List getActiveChunks(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.activeChunks;
    }

    public void addPlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x6122a5b4b1e37317L ^ 0x61228b85c4a3ee63L);
        // The cast truncates toward zero before the shift, so posX -0.5 lands in chunk 0 while
        // -16.5 becomes -16 >> 4 = -1.
        int chunkX = (int)serverPlayer.posX >> 4;
        int chunkZ = (int)serverPlayer.posZ >> 4;
        // The position used for the grid is stored in trackedPosX and fallDistance; updatePosition
        // and removePlayer read it back.
        serverPlayer.trackedPosX = serverPlayer.posX;
        serverPlayer.fallDistance = serverPlayer.posZ;
        int x = chunkX - this.viewDistance;
        try {
            while (x <= chunkX + this.viewDistance) {
                for (int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
                    PlayerChunk playerChunk = this.getOrCreateChunk(x, z, true);
                    playerChunk.addPlayer(serverPlayer);
                }
                ++x;
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        // The player is listed only after the whole square is registered, and then its pending
        // chunks are put in spiral order.
        this.players.add(serverPlayer);
        this.sendVisibleChunks(serverPlayer);
    }

    /**
     * The squared distance from the stored position must reach 64, that is 8 blocks: a move of 6
     * in x and 5 in z gives 36 + 25 = 61 and changes nothing.
     */
    public void updatePosition(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x71a53a3f334177bL ^ 0x71a700f57a34236L);
        int chunkX = (int)serverPlayer.posX >> 4;
        int chunkZ = (int)serverPlayer.posZ >> 4;
        double dx = serverPlayer.trackedPosX - serverPlayer.posX;
        double dz = serverPlayer.fallDistance - serverPlayer.posZ;
        if (dx * dx + dz * dz >= 64.0) {
            int oldChunkX = (int)serverPlayer.trackedPosX >> 4;
            int oldChunkZ = (int)serverPlayer.fallDistance >> 4;
            int radius = this.viewDistance;
            int moveX = chunkX - oldChunkX;
            int moveZ = chunkZ - oldChunkZ;
            try {
                // A move of 8 or more blocks inside the same chunk returns without storing the new
                // position, so later calls keep measuring from the older one.
                if (moveX == 0 && moveZ == 0) {
                    return;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunkMap.unwrap(payloadException);
            }
            if (assertionsDisabled) {
                throw null;
            }
            // Each chunk of the new square outside the old one gains the player. The chunk offset
            // back by the move, which lies in the old square, loses the player if it falls outside
            // the new one. With radius 1 and a move from chunk 0 to chunk 1 in x, column 2 is
            // added and column -1 removed.
            for (int x = chunkX - radius; x <= chunkX + radius; ++x) {
                for (int z = chunkZ - radius; z <= chunkZ + radius; ++z) {
                    PlayerChunk playerChunk;
                    if (!this.isWithinRange(x, z, oldChunkX, oldChunkZ, radius)) {
                        playerChunk = this.getOrCreateChunk(x, z, true);
                        playerChunk.addPlayer(serverPlayer);
                    }
                    if (this.isWithinRange(x - moveX, z - moveZ, chunkX, chunkZ, radius)) continue;
                    // create is false, so removal never makes a new PlayerChunk.
                    playerChunk = this.getOrCreateChunk(x - moveX, z - moveZ, false);
                    if (playerChunk == null) continue;
                    playerChunk.removePlayer(serverPlayer);
                }
            }
            // The stored position is updated only after the square has moved, keeping it in step
            // with the chunks the player is registered with.
            this.sendVisibleChunks(serverPlayer);
            serverPlayer.trackedPosX = serverPlayer.posX;
            serverPlayer.fallDistance = serverPlayer.posZ;
        }
    }

    static List getPendingChunks(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.pendingChunks;
    }

    static Element2 getWorld(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.world;
    }

    /**
     * True only when a PlayerChunk exists, lists the player and is no longer pending for that
     * player; no instance is created.
     */
    public boolean chunkContainsPlayer(ServerPlayer serverPlayer, int chunkX, int chunkZ) {
        long l = decryptKey ^ (0x119248d1ff75b255L ^ 0x11927c9bc98dd02bL);
        PlayerChunk playerChunk = this.getOrCreateChunk(chunkX, chunkZ, false);
        return playerChunk != null && PlayerChunk.getPlayers(playerChunk).contains(serverPlayer) && !serverPlayer.pendingChunks.contains(PlayerChunk.getPosition(playerChunk)) ? true : false;
    }

    static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Copies the player's pending positions and clears the list. It then visits the player's chunk
     * and the spiral positions around it, re-adding only positions that were pending before, so
     * the list ends ordered by ring. When Flags.mapFlag() returns nonzero, the spiral loops are
     * skipped and the list is left empty after a single step of the last loop.
     */
    public void sendVisibleChunks(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x6bdbaf31b119c141L ^ 0x6bdbe087f96fd08cL);
        ArrayList arrayList = Lists.newArrayList(serverPlayer.pendingChunks);
        int n = 0;
        int n2 = this.viewDistance;
        int n3 = (int)serverPlayer.posX >> 4;
        int n4 = (int)serverPlayer.posZ >> 4;
        int flag = Flags.mapFlag();
        int n5;
        int n6 = 0;
        int n7 = 0;
        // getOrCreateChunk is called with create set, so each visited position gets a PlayerChunk
        // if it had none.
        PlayerChunk playerChunk = this.getOrCreateChunk(n3, n4, true);
        GridPos gridPos = PlayerChunk.getPosition(playerChunk);
        try {
            serverPlayer.pendingChunks.clear();
            // The center comes first if it was pending, and the run length n5 then starts at 1.
            n5 = arrayList.contains(gridPos) ? 1 : 0;
            if (flag == 0) {
                if (n5 != 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    serverPlayer.pendingChunks.add(gridPos);
                }
                n5 = 1;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        if (flag == 0) {
            // walk outward in a square spiral so queued chunks keep their distance order
            while (n5 <= n2 * 2) {
                for (int i = 0; i < 2; ++i) {
                    int[] nArray = this.spiralOffsets[n++ % 4];
                    for (int j = 0; j < n5; ++j) {
                        n6 += nArray[0];
                        n7 += nArray[1];
                        gridPos = PlayerChunk.getPosition(this.getOrCreateChunk(n3 + n6, n4 + n7, true));
                        try {
                            if (arrayList.contains(gridPos)) {
                                serverPlayer.pendingChunks.add(gridPos);
                            }
                        }
                        catch (PayloadException payloadException) {
                            throw PlayerChunkMap.unwrap(payloadException);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                ++n5;
            }
            n %= 4;
        }
        // A final leg of 2r steps in the next direction closes the square; for r 1 it adds (0,-1)
        // and (1,-1), making all 9 positions.
        for (int i = 0; i < n2 * 2; ++i) {
            n6 += this.spiralOffsets[n][0];
            n7 += this.spiralOffsets[n][1];
            gridPos = PlayerChunk.getPosition(this.getOrCreateChunk(n3 + n6, n4 + n7, true));
            if (flag != 0) break;
            try {
                if (arrayList.contains(gridPos)) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    serverPlayer.pendingChunks.add(gridPos);
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunkMap.unwrap(payloadException);
            }
        }
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        long l = decryptKey ^ (0x17ca655e1501ba42L ^ 0x17ca4ca67b0d3388L);
        // both chunk coordinates packed into one map key
        long chunkKey = (long)(chunkX + (0x19b31a3e98f6556dL ^ 0x19b31a3ee709aa92L)) | (long)(chunkZ + (0xf05e4efd12a68e77L ^ 0xf05e4efd6d597188L)) << 32;
        try {
            if (this.chunkMap.get(chunkKey) != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                return true;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        return false;
    }

    /**
     * spiralOffsets is built here in turning order, and the starting radius comes from the
     * server's player list through setViewDistance, which clamps it. With no players yet, that
     * call only assigns viewDistance.
     */
    public PlayerChunkMap(Element2 world) {
        this.activeChunks = Lists.newArrayList();
        this.pendingChunks = Lists.newArrayList();
        int[][] offsets = new int[4][];
        int[] plusX = new int[2];
        plusX[0] = 1;
        plusX[1] = 0;
        offsets[0] = plusX;
        int[] plusZ = new int[2];
        plusZ[0] = 0;
        plusZ[1] = 1;
        offsets[1] = plusZ;
        int[] minusX = new int[2];
        minusX[0] = -1;
        minusX[1] = 0;
        offsets[2] = minusX;
        int[] minusZ = new int[2];
        minusZ[0] = 0;
        minusZ[1] = -1;
        offsets[3] = minusZ;
        this.spiralOffsets = offsets;
        this.world = world;
        this.setViewDistance(world.getServer().getPlayerList().getViewDistance());
    }

    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Chunks times 16 minus 16: 10 gives 144.
     */
    public static int mapIndex(int chunks) {
        return chunks * 16 - 16;
    }

    public void onBlockChanged(BlockPos blockPos) {
        long l = decryptKey ^ (0x907309295a268c45L ^ 0x907347aebd3b4992L);
        // Shifts and masks give the chunk and the local offset, also for negative coordinates: x
        // -1 is chunk -1 at local 15. Changes in chunks with no PlayerChunk are ignored, since
        // none is created.
        PlayerChunk playerChunk = this.getOrCreateChunk(blockPos.getX() >> 4, blockPos.getZ() >> 4, false);
        try {
            if (playerChunk == null) {
                return;
            }
            playerChunk.recordBlockChange(blockPos.getX() & 15, blockPos.getY(), blockPos.getZ() & 15);
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Square test, inclusive at both ends: with radius 2, an offset of -2 is inside and 3 is
     * outside.
     */
    private boolean isWithinRange(int x, int z, int centerX, int centerZ, int radius) {
        long l = decryptKey ^ (0x9579f573160c013fL ^ 0x9579b1c7ff0ab1c8L);
        int dx = x - centerX;
        int dz = z - centerZ;
        try {
            if (dx < -radius || dx > radius) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (dz < -radius) {
                return false;
            }
            if (dz > radius) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
    }

    public void tick() {
        long l = decryptKey ^ (0x2daa8182ce0f49cL ^ 0x2dafb272cce47aaL);
        long time = this.world.getTotalTime();
        try {
            // More than 8000 time units after the last sweep, every active chunk is flushed and
            // its inhabited time settled; otherwise only the pending chunks are flushed. With
            // lastTickTime starting at 0, the first sweep comes once total time passes 8000.
            if (time - this.lastTickTime > 8000L) {
                this.lastTickTime = time;
                for (int i = 0; i < this.activeChunks.size(); ++i) {
                    PlayerChunk playerChunk = (PlayerChunk)this.activeChunks.get(i);
                    playerChunk.flushChanges();
                    playerChunk.sendFullChunk();
                    if (!assertionsDisabled) continue;
                    throw null;
                }
            } else {
                for (int i = 0; i < this.pendingChunks.size(); ++i) {
                    PlayerChunk playerChunk = (PlayerChunk)this.pendingChunks.get(i);
                    playerChunk.flushChanges();
                }
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        // Clearing after the flush matches flushChanges resetting each count, so the next change
        // queues its chunk again.
        this.pendingChunks.clear();
        // With no players, requeueAll is called on the world's chunk provider unless
        // provider.canRespawnHere() returns true.
        if (this.players.isEmpty()) {
            WorldRenderer provider = this.world.provider;
            try {
                if (provider.canRespawnHere()) {
                    return;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunkMap.unwrap(payloadException);
            }
            if (assertionsDisabled) {
                throw null;
            }
            this.world.chunkProvider.requeueAll();
        }
    }

    /**
     * Clamps to 3..32, so 40 becomes 32 and 1 becomes 3, and does nothing when the value is
     * unchanged. Players are taken at their current posX and posZ, not at the stored position.
     */
    public void setViewDistance(int distance) {
        long l = decryptKey ^ (0x57f71ca57fc50e92L ^ 0x57f7289f73531294L);
        distance = MathHelper.clamp(distance, 3, 32);
        if (distance != this.viewDistance) {
            int change = distance - this.viewDistance;
            for (ServerPlayer serverPlayer : (ArrayList<ServerPlayer>)(ArrayList)Lists.newArrayList(this.players)) {
                int chunkX = (int)serverPlayer.posX >> 4;
                int chunkZ = (int)serverPlayer.posZ >> 4;
                // Growing adds each player to every chunk of the new square that does not already
                // list them.
                if (change > 0) {
                    for (int x = chunkX - distance; x <= chunkX + distance; ++x) {
                        for (int z = chunkZ - distance; z <= chunkZ + distance; ++z) {
                            PlayerChunk playerChunk = this.getOrCreateChunk(x, z, true);
                            if (PlayerChunk.getPlayers(playerChunk).contains(serverPlayer)) continue;
                            playerChunk.addPlayer(serverPlayer);
                        }
                    }
                    continue;
                }
                // Shrinking walks the old square and removes the player from chunks outside the
                // new radius. viewDistance is assigned only after the loops because this loop
                // still needs the old value.
                for (int x = chunkX - this.viewDistance; x <= chunkX + this.viewDistance; ++x) {
                    for (int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
                        if (this.isWithinRange(x, z, chunkX, chunkZ, distance)) continue;
                        this.getOrCreateChunk(x, z, true).removePlayer(serverPlayer);
                        if (!assertionsDisabled) continue;
                        throw null;
                    }
                    if (!assertionsDisabled) continue;
                    throw null;
                }
                if (!assertionsDisabled) continue;
                throw null;
            }
            this.viewDistance = distance;
        }
    }

    public Element2 getWorld() {
        return this.world;
    }

    /**
     * Uses the stored position rather than posX and posZ, so it clears the square the player was
     * last registered with; create is false, so no chunk is made.
     */
    public void removePlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x5bf9e59082f8af86L ^ 0x5bf9fa93869acecaL);
        int chunkX = (int)serverPlayer.trackedPosX >> 4;
        int chunkZ = (int)serverPlayer.fallDistance >> 4;
        try {
            for (int x = chunkX - this.viewDistance; x <= chunkX + this.viewDistance; ++x) {
                for (int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
                    PlayerChunk playerChunk = this.getOrCreateChunk(x, z, false);
                    if (playerChunk != null) {
                        playerChunk.removePlayer(serverPlayer);
                    }
                    if (!assertionsDisabled) continue;
                    throw null;
                }
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        this.players.remove(serverPlayer);
    }

    /**
     * Returns null when no instance exists and create is false. A new instance is stored in both
     * chunkMap and activeChunks, which PlayerChunk.removePlayer undoes when the last watcher
     * leaves.
     */
    private PlayerChunk getOrCreateChunk(int chunkX, int chunkZ, boolean create) {
        long l = decryptKey ^ (0xabb5934275d078c9L ^ 0xabb5e421fd09267dL);
        long chunkKey = (long)(chunkX + (0x9b4392f8188c6b2fL ^ 0x9b4392f8677394d0L)) | (long)(chunkZ + (0x3793f7d09c38bec3L ^ 0x3793f7d0e3c7413cL)) << 32;
        PlayerChunk playerChunk = (PlayerChunk)this.chunkMap.get(chunkKey);
        try {
            if (playerChunk == null && create) {
                if (assertionsDisabled) {
                    throw null;
                }
                playerChunk = new PlayerChunk(this, chunkX, chunkZ);
                this.chunkMap.put(chunkKey, playerChunk);
                this.activeChunks.add(playerChunk);
            }
            return playerChunk;
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
    }
}
