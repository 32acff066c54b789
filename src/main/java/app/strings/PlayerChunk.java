/*
 * Tracks which players watch one chunk column and which of its blocks changed since the last
 * flush, then sends those changes to the watchers. PlayerChunkMap creates each instance and calls
 * addPlayer and removePlayer as players come into range or leave it. It calls recordBlockChange on
 * each block edit and flushChanges from its tick. The first recorded change of a batch puts the
 * instance on the map's pending list, and flushChanges resets the batch. Inhabited time is added
 * to the chunk from lastSendTime when the last watcher leaves or sendFullChunk runs, and the last
 * watcher leaving also unregisters the instance from the map.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PlayerChunk {
    /**
     * Bit n is set when a change whose y >> 4 equals n is recorded. It is sent with the
     * whole-chunk packet, picks the sections for tile entity updates, and is cleared by
     * flushChanges.
     */
    private int sectionBits;
    /**
     * Number of distinct packed keys held in changedBlocks, from 0 to 64. Zero means this instance
     * is not on the map's pending list, and 64 makes flushChanges resend the whole chunk.
     */
    private int changeCount;
    /**
     * Packed local positions as built in recordBlockChange; only the first changeCount entries are
     * meaningful.
     */
    private short[] changedBlocks;
    /**
     * Log format used by addPlayer when the same player is added twice; set by the static
     * initializer.
     */
    private static final String debugMessage;
    private final List players;
    /**
     * World total time from which the next addElapsedTime measures; set when the first player
     * arrives and after each addElapsedTime.
     */
    private long lastSendTime;
    /**
     * row holds the chunk x and col the chunk z, as the constructor and the times-16 conversions
     * in flushChanges show.
     */
    private final GridPos position;
    final PlayerChunkMap chunkMap;
    /**
     * Computed once at class load through Bootstrap3 for this class; the static initializer XORs
     * it with a constant to form its DES key bytes.
     */
    private static final long decryptKey = Bootstrap3.create(0xd647414423e9f0ddL ^ 0xde4bb5ba1b8b735dL, 0xa3911bd4f9fd5347L ^ 0xb22b2ff463a6be09L, MethodHandles.lookup().lookupClass()).scale(0x2228bc8848d6f5d6L ^ 0x22283eb6242bf007L);
    private static boolean assertionsDisabled;

    /**
     * The chunk is requested from the world's chunk cache as soon as the instance exists.
     */
    public PlayerChunk(PlayerChunkMap playerChunkMap, int chunkX, int chunkZ) {
        this.chunkMap = playerChunkMap;
        this.players = Lists.newArrayList();
        this.changedBlocks = new short[64];
        this.position = new GridPos(chunkX, chunkZ);
        playerChunkMap.getWorld().chunkCache.fetchChunk(chunkX, chunkZ);
    }

    /**
     * Players whose pendingChunks still holds this position are skipped, so only watchers for whom
     * the chunk is no longer pending get the packet.
     */
    public void sendToPlayers(Packet packet) {
        long l = decryptKey ^ (0x34560e12ff128293L ^ 0x34564e21da891d85L);
        int index = 0;
        try {
            while (index < this.players.size()) {
                ServerPlayer serverPlayer = (ServerPlayer)this.players.get(index);
                if (!serverPlayer.pendingChunks.contains(this.position)) {
                    serverPlayer.connection.sendPacket(packet);
                }
                ++index;
                if (!assertionsDisabled) continue;
                throw null;
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
    }

    public void recordBlockChange(int x, int y, int z) {
        long l = decryptKey ^ (0xfa9d4ad40cc53396L ^ 0xfa9d0ac85621a023L);
        try {
            // Only the first change of a batch adds this instance to the map's pending list; later
            // changes see a nonzero count, so the list gets no duplicates.
            if (this.changeCount == 0) {
                PlayerChunkMap.getPendingChunks(this.chunkMap).add(this);
            }
        }
        catch (PayloadException payloadException) {
            throw PlayerChunk.unwrap(payloadException);
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The section bit is set even when the list is full, so a 64-change flush still knows
        // every touched section.
        this.sectionBits |= 1 << (y >> 4);
        // Once 64 distinct positions are stored, further positions are dropped, and the full count
        // makes flushChanges send the whole chunk instead.
        if (this.changeCount < 64) {
            // local x in the high bits, then z, then y
            short key = (short)(x << 12 | z << 8 | y);
            int index = 0;
            try {
                while (true) {
                    // A linear scan over the stored keys: a key already present returns without
                    // using a slot, otherwise the key is appended at changeCount.
                    if (index >= this.changeCount) {
                        this.changedBlocks[this.changeCount++] = key;
                        return;
                    }
                    if (this.changedBlocks[index] == key) {
                        return;
                    }
                    ++index;
                    if (assertionsDisabled) break;
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunk.unwrap(payloadException);
            }
            throw null;
        }
    }

    /**
     * Does nothing for a player who is not watching.
     */
    public void removePlayer(ServerPlayer serverPlayer) {
        long l = decryptKey ^ (0x26daa84690c835daL ^ 0x26dac4733cf96141L);
        if (this.players.contains(serverPlayer)) {
            Chunk chunk = PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col);
            try {
                // Before the player is dropped, a populated chunk is sent to that player directly
                // as ChunkData2 with true and 0, without the pending check that sendToPlayers
                // makes.
                if (chunk.isPopulated()) {
                    serverPlayer.connection.sendPacket(new ChunkData2(chunk, true, 0));
                }
            }
            catch (PayloadException payloadException) {
                throw PlayerChunk.unwrap(payloadException);
            }
            this.players.remove(serverPlayer);
            serverPlayer.pendingChunks.remove(this.position);
            // When the last watcher leaves, inhabited time is settled and the instance leaves the
            // map's key table and active list. It also leaves the pending list if it holds
            // unflushed changes, and the chunk is then queued with the world's chunk provider.
            if (this.players.isEmpty()) {
                // Built with the same formula as PlayerChunkMap.getOrCreateChunk, so the removal
                // hits the entry that method stored.
                long chunkKey = (long)(this.position.row + (0x2e24cbdc7c41a32bL ^ 0x2e24cbdc03be5cd4L)) | (long)(this.position.col + (0x834c81cfe2fe20a7L ^ 0x834c81cf9d01df58L)) << 32;
                try {
                    this.addElapsedTime(chunk);
                    PlayerChunkMap.getChunkMap(this.chunkMap).remove(chunkKey);
                    PlayerChunkMap.getActiveChunks(this.chunkMap).remove(this);
                    if (this.changeCount > 0) {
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

    /**
     * Adds the world time elapsed since lastSendTime to the chunk's inhabited time and restarts
     * the interval. With lastSendTime 1000 and total time 1600, it adds 600 and sets lastSendTime
     * to 1600, so a second call in the same tick adds 0.
     */
    private void addElapsedTime(Chunk chunk) {
        chunk.setInhabitedTime(chunk.getInhabitedTime() + PlayerChunkMap.getWorld(this.chunkMap).getTotalTime() - this.lastSendTime);
        this.lastSendTime = PlayerChunkMap.getWorld(this.chunkMap).getTotalTime();
    }

    /**
     * Static accessor for PlayerChunkMap, which compares this position with a player's
     * pendingChunks.
     */
    static GridPos getPosition(PlayerChunk playerChunk) {
        return playerChunk.position;
    }

    /**
     * Sends the batch in one of three forms by count: one change as a single-block MoveNotice,
     * exactly 64 as a whole-chunk ChunkData2 masked by sectionBits, any other count as a
     * MultiBlockChange. Each form is followed by tile entity packets for affected blocks. The
     * batch is then reset, but the instance stays on the pending list, which tick clears.
     */
    public void flushChanges() {
        long l = decryptKey ^ (0x913c61a11baf9ed7L ^ 0x913c1d93885b527cL);
        int count = this.changeCount;
        if (count == 0) {
            return;
        }
        if (count == 1) {
            // Unpacks the key and adds the chunk origin: key 13638 in the chunk at row 2, col -1
            // gives x 3 + 32 = 35, y 70 and z 5 - 16 = -11.
            int x = (this.changedBlocks[0] >> 12 & 15) + this.position.row * 16;
            int y = this.changedBlocks[0] & 255;
            int z = (this.changedBlocks[0] >> 8 & 15) + this.position.col * 16;
            BlockPos blockPos = new BlockPos(x, y, z);
            this.sendToPlayers(new MoveNotice(PlayerChunkMap.getWorld(this.chunkMap), blockPos));
            if (PlayerChunkMap.getWorld(this.chunkMap).getBlockState(blockPos).getBlock().hasTileEntity()) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.sendPacketFrom(PlayerChunkMap.getWorld(this.chunkMap).getTileEntity(blockPos));
            }
        } else if (count == 64) {
            int minX = this.position.row * 16;
            int minZ = this.position.col * 16;
            this.sendToPlayers(new ChunkData2(PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col), false, this.sectionBits));
            // each set bit marks a 16-block high section with changes
            for (int section = 0; section < 16; ++section) {
                if ((this.sectionBits & 1 << section) == 0) continue;
                // Section n starts at height n * 16, and tile entities are looked up in the
                // 16-block cube of the chunk from there.
                int minY = section << 4;
                List tileEntities = PlayerChunkMap.getWorld(this.chunkMap).getTileEntitiesIn(minX, minY, minZ, minX + 16, minY + 16, minZ + 16);
                for (int j = 0; j < tileEntities.size(); ++j) {
                    try {
                        this.sendPacketFrom((TileEntity)tileEntities.get(j));
                    }
                    catch (PayloadException payloadException) {
                        throw PlayerChunk.unwrap(payloadException);
                    }
                }
            }
        } else {
            // Tile entity packets follow for each changed block whose current block has a tile
            // entity, decoded the same way as the single-change case.
            this.sendToPlayers(new MultiBlockChange(this.changeCount, this.changedBlocks, PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col)));
            for (int index = 0; index < this.changeCount; ++index) {
                int x = (this.changedBlocks[index] >> 12 & 15) + this.position.row * 16;
                int y = this.changedBlocks[index] & 255;
                int z = (this.changedBlocks[index] >> 8 & 15) + this.position.col * 16;
                BlockPos blockPos = new BlockPos(x, y, z);
                if (PlayerChunkMap.getWorld(this.chunkMap).getBlockState(blockPos).getBlock().hasTileEntity()) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    this.sendPacketFrom(PlayerChunkMap.getWorld(this.chunkMap).getTileEntity(blockPos));
                }
            }
        }
        // Resetting here is what lets the next recordBlockChange put the instance on the pending
        // list again.
        this.changeCount = 0;
        this.sectionBits = 0;
    }

    /**
     * A second add of the same player only logs the player and chunk coordinates and returns.
     */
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
            // The first watcher starts the inhabited-time interval that addElapsedTime later
            // closes.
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
        // The position joins the player's pendingChunks, so sendToPlayers skips this player while
        // it stays there.
        serverPlayer.pendingChunks.add(this.position);
    }

    /**
     * Returns its argument unchanged; each catch block rethrows through it.
     */
    private static PayloadException unwrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * A null tile entity or a null packet from getInventory sends nothing; otherwise the packet
     * goes through sendToPlayers and its pending check.
     */
    private void sendPacketFrom(TileEntity tileEntity) {
        long l = decryptKey ^ (0x7a9f0171b1d7bc6aL ^ 0x7a9f281a34367ec7L);
        try {
            if (tileEntity != null) {
                Packet packet = tileEntity.getInventory();
                if (packet != null) {
                    this.sendToPlayers(packet);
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

    /**
     * Static accessor for PlayerChunkMap, used to test membership without adding.
     */
    static List getPlayers(PlayerChunk playerChunk) {
        return playerChunk.players;
    }

    /**
     * Only settles inhabited time through addElapsedTime; tick calls this for every active chunk
     * during its periodic sweep.
     */
    public void sendFullChunk() {
        this.addElapsedTime(PlayerChunkMap.getWorld(this.chunkMap).getChunk(this.position.row, this.position.col));
    }

    /**
     * Decodes bytes into chars in a UTF-8-like scheme. Values below 192 map straight to one char,
     * and 192 to 223 lead a two-byte form taking 5 and 6 bits. Values of 224 and up lead a
     * three-byte form taking 4, 6 and 6 bits when at least two bytes follow, and that lead byte is
     * skipped otherwise. For example, 0xC3 0xA9 give (3 << 6) | 0x29 = 233, and the result may be
     * shorter than the input.
     */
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

    /**
     * Casts any throwable to the inferred unchecked type parameter so the static initializer can
     * throw checked exceptions unchanged. It never returns; the RuntimeException return type only
     * lets callers write throw.
     */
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
            // The eight key bytes are the long in big-endian order: byte n is (l << 8n) >>> 56, so
            // byte 0 is the top eight bits.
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
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes are decoded by bytesToString and interned before becoming
            // debugMessage.
            String string = PlayerChunk.bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            debugMessage = string;
        }
        catch (Throwable throwable) {
            // Any failure, including a missing algorithm, escapes the initializer through rethrow.
            throw PlayerChunk.rethrow(throwable);
        }
    }
}
