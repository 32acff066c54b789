package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerChunkMap {
    private final List players = Lists.newArrayList();
    private final List activeChunks;
    private final List pendingChunks;
    private final int[][] spiralOffsets;
    private final LongHashMap chunkMap = new LongHashMap();
    private static final long decryptKey = Bootstrap3.create(0x6a915d09488b7210L ^ 0x5615ef51866b64d0L, 0xb299477e5c168df0L ^ 0x5acc15b9087a1638L, MethodHandles.lookup().lookupClass()).scale(0xb1ffffb8bc814637L ^ 0xb1ffd8a116b48279L);
    private final Element2 world;
    private static boolean assertionsDisabled;
    private int viewDistance;
    private static final Logger LOGGER = LogManager.getLogger();
    private long lastTickTime;

    static LongHashMap getChunkMap(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.chunkMap;
    }

    static List getActiveChunks(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.activeChunks;
    }

    public void addPlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x6122a5b4b1e37317L ^ 0x61228b85c4a3ee63L);
        int n = (int)serverPlayer.posX >> 4;
        int n2 = (int)serverPlayer.posZ >> 4;
        serverPlayer.lastPosY = serverPlayer.posX;
        serverPlayer.fallDistance = serverPlayer.posZ;
        int n3 = n - this.viewDistance;
        try {
            while (n3 <= n + this.viewDistance) {
                for (int i = n2 - this.viewDistance; i <= n2 + this.viewDistance; ++i) {
                    PlayerChunk playerChunk = this.getOrCreateChunk(n3, i, true);
                    playerChunk.addPlayer(serverPlayer);
                }
                ++n3;
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
        this.players.add(serverPlayer);
        this.sendVisibleChunks(serverPlayer);
    }

    public void updatePosition(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x71a53a3f334177bL ^ 0x71a700f57a34236L);
        int n = (int)serverPlayer.posX >> 4;
        int n2 = (int)serverPlayer.posZ >> 4;
        double d = serverPlayer.lastPosY - serverPlayer.posX;
        double d2 = serverPlayer.fallDistance - serverPlayer.posZ;
        if (d * d + d2 * d2 >= 64.0) {
            int n3 = (int)serverPlayer.lastPosY >> 4;
            int n4 = (int)serverPlayer.fallDistance >> 4;
            int n5 = this.viewDistance;
            int n6 = n - n3;
            int n7 = n2 - n4;
            try {
                if (n6 == 0 && n7 == 0) {
                    return;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunkMap.unwrap(payloadException);
            }
            if (assertionsDisabled) {
                throw null;
            }
            for (int i = n - n5; i <= n + n5; ++i) {
                for (int j = n2 - n5; j <= n2 + n5; ++j) {
                    PlayerChunk playerChunk;
                    if (!this.isWithinRange(i, j, n3, n4, n5)) {
                        playerChunk = this.getOrCreateChunk(i, j, true);
                        playerChunk.addPlayer(serverPlayer);
                    }
                    if (this.isWithinRange(i - n6, j - n7, n, n2, n5)) continue;
                    playerChunk = this.getOrCreateChunk(i - n6, j - n7, false);
                    if (playerChunk == null) continue;
                    playerChunk.removePlayer(serverPlayer);
                }
            }
            this.sendVisibleChunks(serverPlayer);
            serverPlayer.lastPosY = serverPlayer.posX;
            serverPlayer.fallDistance = serverPlayer.posZ;
        }
    }

    static List getPendingChunks(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.pendingChunks;
    }

    static Element2 getWorld(PlayerChunkMap playerChunkMap) {
        return playerChunkMap.world;
    }

    public boolean chunkContainsPlayer(ServerPlayer serverPlayer, int n, int n2) {
        long l = decryptKey ^ (0x119248d1ff75b255L ^ 0x11927c9bc98dd02bL);
        PlayerChunk playerChunk = this.getOrCreateChunk(n, n2, false);
        return playerChunk != null && PlayerChunk.getPlayers(playerChunk).contains(serverPlayer) && !serverPlayer.pendingChunks.contains(PlayerChunk.getPosition(playerChunk)) ? true : false;
    }

    static Logger getLogger() {
        return LOGGER;
    }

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
        PlayerChunk playerChunk = this.getOrCreateChunk(n3, n4, true);
        GridPos gridPos = PlayerChunk.getPosition(playerChunk);
        try {
            serverPlayer.pendingChunks.clear();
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

    public boolean hasChunk(int n, int n2) {
        long l = decryptKey ^ (0x17ca655e1501ba42L ^ 0x17ca4ca67b0d3388L);
        // both chunk coordinates packed into one map key
        long l2 = (long)(n + (0x19b31a3e98f6556dL ^ 0x19b31a3ee709aa92L)) | (long)(n2 + (0xf05e4efd12a68e77L ^ 0xf05e4efd6d597188L)) << 32;
        try {
            if (this.chunkMap.get(l2) != null) {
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

    public PlayerChunkMap(Element2 element2) {
        this.activeChunks = Lists.newArrayList();
        this.pendingChunks = Lists.newArrayList();
        int[][] nArray = new int[4][];
        int[] nArray2 = new int[2];
        nArray2[0] = 1;
        nArray2[1] = 0;
        nArray[0] = nArray2;
        int[] nArray3 = new int[2];
        nArray3[0] = 0;
        nArray3[1] = 1;
        nArray[1] = nArray3;
        int[] nArray4 = new int[2];
        nArray4[0] = -1;
        nArray4[1] = 0;
        nArray[2] = nArray4;
        int[] nArray5 = new int[2];
        nArray5[0] = 0;
        nArray5[1] = -1;
        nArray[3] = nArray5;
        this.spiralOffsets = nArray;
        this.world = element2;
        this.setViewDistance(element2.getServer().getPlayerList().getViewDistance());
    }

    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    public static int mapIndex(int n) {
        return n * 16 - 16;
    }

    public void onBlockChanged(BlockPos blockPos) {
        long l = decryptKey ^ (0x907309295a268c45L ^ 0x907347aebd3b4992L);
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

    private boolean isWithinRange(int n, int n2, int n3, int n4, int n5) {
        long l = decryptKey ^ (0x9579f573160c013fL ^ 0x9579b1c7ff0ab1c8L);
        int n6 = n - n3;
        int n7 = n2 - n4;
        try {
            if (n6 < -n5 || n6 > n5) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (n7 < -n5) {
                return false;
            }
            if (n7 > n5) {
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
        long l2 = this.world.getTotalTime();
        try {
            if (l2 - this.lastTickTime > 8000L) {
                this.lastTickTime = l2;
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
        this.pendingChunks.clear();
        if (this.players.isEmpty()) {
            WorldRenderer worldRenderer = this.world.provider;
            try {
                if (worldRenderer.canRespawnHere()) {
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

    public void setViewDistance(int n) {
        long l = decryptKey ^ (0x57f71ca57fc50e92L ^ 0x57f7289f73531294L);
        n = MathHelper.clamp(n, 3, 32);
        if (n != this.viewDistance) {
            int n3 = n - this.viewDistance;
            for (ServerPlayer serverPlayer : (ArrayList<ServerPlayer>)(ArrayList)Lists.newArrayList(this.players)) {
                int n2 = (int)serverPlayer.posX >> 4;
                int n4 = (int)serverPlayer.posZ >> 4;
                if (n3 > 0) {
                    for (int i = n2 - n; i <= n2 + n; ++i) {
                        for (int j = n4 - n; j <= n4 + n; ++j) {
                            PlayerChunk playerChunk = this.getOrCreateChunk(i, j, true);
                            if (PlayerChunk.getPlayers(playerChunk).contains(serverPlayer)) continue;
                            playerChunk.addPlayer(serverPlayer);
                        }
                    }
                    continue;
                }
                for (int i = n2 - this.viewDistance; i <= n2 + this.viewDistance; ++i) {
                    for (int j = n4 - this.viewDistance; j <= n4 + this.viewDistance; ++j) {
                        if (this.isWithinRange(i, j, n2, n4, n)) continue;
                        this.getOrCreateChunk(i, j, true).removePlayer(serverPlayer);
                        if (!assertionsDisabled) continue;
                        throw null;
                    }
                    if (!assertionsDisabled) continue;
                    throw null;
                }
                if (!assertionsDisabled) continue;
                throw null;
            }
            this.viewDistance = n;
        }
    }

    public Element2 getWorld() {
        return this.world;
    }

    public void removePlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x5bf9e59082f8af86L ^ 0x5bf9fa93869acecaL);
        int n = (int)serverPlayer.lastPosY >> 4;
        int n2 = (int)serverPlayer.fallDistance >> 4;
        try {
            for (int i = n - this.viewDistance; i <= n + this.viewDistance; ++i) {
                for (int j = n2 - this.viewDistance; j <= n2 + this.viewDistance; ++j) {
                    PlayerChunk playerChunk = this.getOrCreateChunk(i, j, false);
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

    private PlayerChunk getOrCreateChunk(int n, int n2, boolean bl) {
        long l = decryptKey ^ (0xabb5934275d078c9L ^ 0xabb5e421fd09267dL);
        long l2 = (long)(n + (0x9b4392f8188c6b2fL ^ 0x9b4392f8677394d0L)) | (long)(n2 + (0x3793f7d09c38bec3L ^ 0x3793f7d0e3c7413cL)) << 32;
        PlayerChunk playerChunk = (PlayerChunk)this.chunkMap.get(l2);
        try {
            if (playerChunk == null && bl) {
                if (assertionsDisabled) {
                    throw null;
                }
                playerChunk = new PlayerChunk(this, n, n2);
                this.chunkMap.put(l2, playerChunk);
                this.activeChunks.add(playerChunk);
            }
            return playerChunk;
        }
        catch (PayloadException payloadException) {
            throw PlayerChunkMap.unwrap(payloadException);
        }
    }
}
