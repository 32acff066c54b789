package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PlayerChunk {
    private int sectionBits;
    private int sectionCount;
    private short[] sectionKeys;
    private static final String debugMessage;
    private final List players;
    private long lastSendTime;
    private final GridPos position;
    final PlayerChunkMap chunkMap;
    private static final long decryptKey = Bootstrap3.create(0xd647414423e9f0ddL ^ 0xde4bb5ba1b8b735dL, 0xa3911bd4f9fd5347L ^ 0xb22b2ff463a6be09L, MethodHandles.lookup().lookupClass()).scale(0x2228bc8848d6f5d6L ^ 0x22283eb6242bf007L);
    private static boolean assertionsDisabled;

    public PlayerChunk(PlayerChunkMap playerChunkMap, int n, int n2) {
        this.chunkMap = playerChunkMap;
        this.players = Lists.newArrayList();
        this.sectionKeys = new short[64];
        this.position = new GridPos(n, n2);
        playerChunkMap.getWorld().chunkCache.fetchChunk(n, n2);
    }

    public void sendToPlayers(Packet frameHandler) {
        long l = decryptKey ^ (0x34560e12ff128293L ^ 0x34564e21da891d85L);
        int n = 0;
        try {
            while (n < this.players.size()) {
                ServerPlayer serverPlayer = (ServerPlayer)this.players.get(n);
                if (!serverPlayer.pendingChunks.contains(this.position)) {
                    serverPlayer.connection.sendPacket(frameHandler);
                }
                ++n;
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
    }

    public void recordBlockChange(int n, int n2, int n3) {
        long l = decryptKey ^ (0xfa9d4ad40cc53396L ^ 0xfa9d0ac85621a023L);
        try {
            if (this.sectionCount == 0) {
                PlayerChunkMap.getPendingChunks(this.chunkMap).add(this);
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.sectionBits |= 1 << (n2 >> 4);
        if (this.sectionCount < 64) {
            // local x in the high bits, then z, then y
            short s = (short)(n << 12 | n3 << 8 | n2);
            int n4 = 0;
            try {
                while (true) {
                    if (n4 >= this.sectionCount) {
                        this.sectionKeys[this.sectionCount++] = s;
                        return;
                    }
                    if (this.sectionKeys[n4] == s) {
                        return;
                    }
                    ++n4;
                    if (assertionsDisabled) break;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunk.unwrap(payloadException);
            }
            throw null;
        }
    }

    public void removePlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x26daa84690c835daL ^ 0x26dac4733cf96141L);
        if (this.players.contains(serverPlayer)) {
            Chunk chunk = PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col);
            try {
                if (chunk.isPopulated()) {
                    serverPlayer.connection.sendPacket(new ChunkData2(chunk, true, 0));
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunk.unwrap(payloadException);
            }
            this.players.remove(serverPlayer);
            serverPlayer.pendingChunks.remove(this.position);
            if (this.players.isEmpty()) {
                long l2 = (long)(this.position.row + (0x2e24cbdc7c41a32bL ^ 0x2e24cbdc03be5cd4L)) | (long)(this.position.col + (0x834c81cfe2fe20a7L ^ 0x834c81cf9d01df58L)) << 32;
                try {
                    this.addElapsedTime(chunk);
                    PlayerChunkMap.getChunkMap(this.chunkMap).remove(l2);
                    PlayerChunkMap.getActiveChunks(this.chunkMap).remove(this);
                    if (this.sectionCount > 0) {
                        PlayerChunkMap.getPendingChunks(this.chunkMap).remove(this);
                    }
                }
                catch (PayloadException payloadException) {
                    throw PlayerChunk.unwrap(payloadException);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                this.chunkMap.getWorld().chunkProvider.queueChunk(this.position.row, this.position.col);
            }
        }
    }

    private void addElapsedTime(Chunk chunk) {
        chunk.setInhabitedTime(chunk.getInhabitedTime() + PlayerChunkMap.getWorld(this.chunkMap).getTotalTime() - this.lastSendTime);
        this.lastSendTime = PlayerChunkMap.getWorld(this.chunkMap).getTotalTime();
    }

    static GridPos getPosition(PlayerChunk playerChunk) {
        return playerChunk.position;
    }

    public void flushChanges() {
        long l = decryptKey ^ (0x913c61a11baf9ed7L ^ 0x913c1d93885b527cL);
        int n = this.sectionCount;
        if (n == 0) {
            return;
        }
        if (n == 1) {
            int n2 = (this.sectionKeys[0] >> 12 & 15) + this.position.row * 16;
            int n3 = this.sectionKeys[0] & 255;
            int n4 = (this.sectionKeys[0] >> 8 & 15) + this.position.col * 16;
            BlockPos blockPos = new BlockPos(n2, n3, n4);
            this.sendToPlayers(new MoveNotice(PlayerChunkMap.getWorld(this.chunkMap), blockPos));
            if (PlayerChunkMap.getWorld(this.chunkMap).getBlockState(blockPos).getBlock().hasTileEntity()) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.sendPacketFrom(PlayerChunkMap.getWorld(this.chunkMap).getTileEntity(blockPos));
            }
        } else if (n == 64) {
            int n5 = this.position.row * 16;
            int n6 = this.position.col * 16;
            this.sendToPlayers(new ChunkData2(PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col), false, this.sectionBits));
            // each set bit marks a 16-block high section with changes
            for (int i = 0; i < 16; ++i) {
                if ((this.sectionBits & 1 << i) == 0) continue;
                int n7 = i << 4;
                List list = PlayerChunkMap.getWorld(this.chunkMap).getTileEntitiesIn(n5, n7, n6, n5 + 16, n7 + 16, n6 + 16);
                for (int j = 0; j < list.size(); ++j) {
                    try {
                        this.sendPacketFrom((TileEntity)list.get(j));
                    }
                    catch (PayloadException payloadException) {
                        throw PlayerChunk.unwrap(payloadException);
                    }
                }
            }
        } else {
            this.sendToPlayers(new MultiBlockChange(this.sectionCount, this.sectionKeys, PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col)));
            for (int i = 0; i < this.sectionCount; ++i) {
                int n8 = (this.sectionKeys[i] >> 12 & 15) + this.position.row * 16;
                int n9 = this.sectionKeys[i] & 255;
                int n10 = (this.sectionKeys[i] >> 8 & 15) + this.position.col * 16;
                BlockPos blockPos = new BlockPos(n8, n9, n10);
                if (PlayerChunkMap.getWorld(this.chunkMap).getBlockState(blockPos).getBlock().hasTileEntity()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.sendPacketFrom(PlayerChunkMap.getWorld(this.chunkMap).getTileEntity(blockPos));
                }
            }
        }
        this.sectionCount = 0;
        this.sectionBits = 0;
    }

    public void addPlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0xeb439f02eec5ca95L ^ 0xeb43ed4da79c884fL);
        try {
            if (this.players.contains(serverPlayer)) {
                PlayerChunkMap.getLogger().debug(debugMessage, new Object[]{serverPlayer, this.position.row, this.position.col});
                if (assertionsDisabled) {
                    throw null;
                }
                return;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
        try {
            if (this.players.isEmpty()) {
                this.lastSendTime = PlayerChunkMap.getWorld(this.chunkMap).getTotalTime();
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.players.add(serverPlayer);
        serverPlayer.pendingChunks.add(this.position);
    }

    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    private void sendPacketFrom(TileEntity abstractEntity) {
        long l = decryptKey ^ (0x7a9f0171b1d7bc6aL ^ 0x7a9f281a34367ec7L);
        try {
            if (abstractEntity != null) {
                Packet frameHandler = abstractEntity.getInventory();
                if (frameHandler != null) {
                    this.sendToPlayers(frameHandler);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
    }

    static List getPlayers(PlayerChunk playerChunk) {
        return playerChunk.players;
    }

    public void sendFullChunk() {
        this.addElapsedTime(PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col));
    }

    private static String bytesToString(byte[] byArray) {
        int n = 0;
        int length;
        char[] cArray = new char[length = byArray.length];
        int n2 = 0;
        while (n2 < length) {
            int n3 = 255 & byArray[n2];
            if (n3 < 192) {
                cArray[n++] = (char)n3;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n3 < 224) {
                char c = (char)((char)(n3 & 31) << 6);
                ++n2;
                cArray[n++] = (char)(c | (char)(byArray[n2] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (n2 < length - 2) {
                char c = (char)((char)(n3 & 15) << 12);
                ++n2;
                char c1 = (char)(c | (char)(byArray[n2] & 63) << 6);
                ++n2;
                cArray[n++] = (char)(c1 | (char)(byArray[n2] & 63));
            }
            ++n2;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cArray, 0, n);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    static {
        try {
            long l = decryptKey ^ (0x670fa08ab9bc180eL ^ 0x670fc11ebb1c8308L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            int n2 = 1;
            try {
                while (n2 < 8) {
                    byArray[n2] = (byte)(l << n2 * 8 >>> 56);
                    ++n2;
                    if (!assertionsDisabled) continue;
                    throw null;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunk.unwrap(payloadException);
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            String string = PlayerChunk.bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            debugMessage = string;
        }
        catch (Throwable throwable) {
            throw PlayerChunk.rethrow(throwable);
        }
    }
}
