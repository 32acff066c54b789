/*
 * Forwards world events to the server's player list, and to the entity tracker and player chunk
 * map of the held element. Sounds go to players near a position, with a range that grows with
 * volume. Block updates go either to players near a position or to every player. Break progress is
 * sent player by player, after checks on world, entity id and distance. Several callbacks have
 * empty bodies. Every non-empty method reads the server or element fields, so both must be set at
 * construction.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class WorldEventListener implements PacketSink
{
    private static final long decryptKey;
    public static boolean assertionsDisabled;
    /**
     * Source of the player list that every packet-sending method goes through.
     */
    private Server server;
    /**
     * Supplies the dimension id (through provider), the player chunk map and the entity tracker.
     */
    private Element2 element;

    static {
        decryptKey = Bootstrap3.create(
            0xe5ef6b14cbe5bf43L ^ 0x11365d4181a80ce9L,
            0xc626d09dbd3d793eL ^ 0x1706185240a47297L,
            MethodHandles.lookup().lookupClass()
        ).scale(0x99d46ad5e1905989L ^ 0x99d4994ec649bffbL);
    }

    public WorldEventListener(final Server server, final Element2 element) {
        this.server = server;
        this.element = element;
    }

    @Override
    public void playSound(final Player player, final String sound, final double x, final double y, final double z, final float volume, final float pitch) {
        final long localKey = WorldEventListener.decryptKey ^ (0x411b09201d416e72L ^ 0x411b1b9d07d94d71L);
        final ServerPlayerList playerList;
        double range;
        try {
            playerList = this.server.getPlayerList();
            // The range is 16 blocks at volume 1 or below, including zero or negative volume.
            // Above 1 it scales linearly, so volume 2.5 gives 40.
            if (volume > 1.0F) {
                range = 16.0f * volume;
                if (WorldEventListener.assertionsDisabled) {
                    throw null;
                }
            }
            else {
                range = 16.0;
            }
        }
        catch (PayloadException packetsendexception) {
            throw wrapException(packetsendexception);
        }
        // The player is cast to ServerPlayer, so any other Player subtype raises
        // ClassCastException here. The packet is limited to the element's dimension.
        playerList.sendToNear((ServerPlayer) player, x, y, z, range, this.element.provider.getDimension(), new MaterialInfo(sound, x, y, z, volume, pitch));
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the same exception object.
     */
    private static PayloadException wrapException(final PayloadException packetsendexception) {
        return packetsendexception;
    }

    @Override
    public void spawnParticles(final int particleId, final boolean ignoreRange, final double x, final double y, final double z, final double xOffset, final double yOffset, final double zOffset, final int[] parameters) {
    }

    @Override
    public void breakBlock(final BlockPos pos) {
        // Reports the position to the chunk map as changed.
        this.element.getPlayerChunkMap().onBlockChanged(pos);
    }

    @Override
    public void spawnEntity(final Player player, final int type, final BlockPos pos, final int data) {
        // Uses a fixed 64-block range and passes false as the last BlockUpdate flag. By contrast,
        // playEffect passes true and sends to everyone.
        this.server.getPlayerList().sendToNear((ServerPlayer) player, pos.getX(), pos.getY(), pos.getZ(), 64.0, this.element.provider.getDimension(), new BlockUpdate(type, pos, data, false));
    }

    @Override
    public void addItem(final Entity2 entity) {
        // Registers the entity with the element's tracker; removeItem reverses this through
        // untrackEntity.
        this.element.getTracker().trackByType(entity);
    }

    @Override
    public void showMessage(final String message, final BlockPos pos) {
    }

    @Override
    public void clearAt(final BlockPos pos) {
    }

    @Override
    public void removeItem(final Entity2 entity) {
        this.element.getTracker().untrackEntity(entity);
    }

    @Override
    public void playMusic(final String sound, final double x, final double y, final double z, final float volume, final float pitch) {
        final long localKey = WorldEventListener.decryptKey ^ (0x297956f191083e7aL ^ 0x29796f5289821209L);
        final ServerPlayerList playerList;
        double range;
        try {
            playerList = this.server.getPlayerList();
            // Uses the same volume-to-range rule as playSound, but broadcastNear takes no player
            // argument.
            if (volume > 1.0F) {
                range = 16.0f * volume;
                if (WorldEventListener.assertionsDisabled) {
                    throw null;
                }
            }
            else {
                range = 16.0;
            }
        }
        catch (PayloadException packetsendexception) {
            throw wrapException(packetsendexception);
        }
        playerList.broadcastNear(x, y, z, range, this.element.provider.getDimension(), new MaterialInfo(sound, x, y, z, volume, pitch));
    }

    @Override
    public void playEffect(final int type, final BlockPos pos, final int data) {
        // Has no position, range or dimension filter: every player in the list gets the packet.
        this.server.getPlayerList().sendToAll(new BlockUpdate(type, pos, data, true));
    }

    @Override
    public void setEffect(final int breakerId, final BlockPos pos, final int progress) {
        final long localKey = WorldEventListener.decryptKey ^ (0xa03ca3932543797cL ^ 0xa03caea6a60e5fceL);
        // Walks the server's live players list directly.
        final Iterator<ServerPlayer> iterator = this.server.getPlayerList().players.iterator();
        while (iterator.hasNext()) {
            final ServerPlayer entityplayermp = iterator.next();
            // Breaking out of skipPlayer moves on to the next player. The checks run in this
            // order: null entry, other world, the breaker itself, then too far away.
            skipPlayer: {
                ServerPlayer candidate;
                nullChecked: {
                    try {
                        candidate = entityplayermp;
                        if (candidate == null) {
                            break skipPlayer;
                        }
                    }
                    catch (PayloadException packetsendexception) {
                        throw wrapException(packetsendexception);
                    }
                    if (WorldEventListener.assertionsDisabled) {
                        throw null;
                    }
                    candidate = entityplayermp;
                }
                elementChecked: {
                    try {
                        // Compares by reference, so only players whose world is this exact element
                        // object pass.
                        if (candidate.world != this.element) {
                            break skipPlayer;
                        }
                    }
                    catch (PayloadException packetsendexception) {
                        throw wrapException(packetsendexception);
                    }
                    if (WorldEventListener.assertionsDisabled) {
                        throw null;
                    }
                    candidate = entityplayermp;
                    if (WorldEventListener.assertionsDisabled) {
                        throw null;
                    }
                }
                int originX;
                idChecked: {
                    try {
                        originX = candidate.getEntityId();
                        // A player whose entity id equals breakerId gets no packet.
                        if (originX == breakerId) {
                            break skipPlayer;
                        }
                    }
                    catch (PayloadException packetsendexception) {
                        throw wrapException(packetsendexception);
                    }
                    if (WorldEventListener.assertionsDisabled) {
                        throw null;
                    }
                    // From here on, originX holds the block's x coordinate instead of the entity
                    // id.
                    originX = pos.getX();
                    if (WorldEventListener.assertionsDisabled) {
                        throw null;
                    }
                }
                // Offsets run from the player's position to the block corner.
                final double n3 = originX - entityplayermp.posX;
                final double n4 = pos.getY() - entityplayermp.posY;
                final double n5 = pos.getZ() - entityplayermp.posZ;
                try {
                    // only players within 32 blocks are notified
                    if (!(n3 * n3 + n4 * n4 + n5 * n5 < 1024.0)) {
                        break skipPlayer;
                    }
                    // breakerId, pos and progress go into the packet unchanged.
                    entityplayermp.connection.send(new SlotEntry3(breakerId, pos, progress));
                }
                catch (PayloadException packetsendexception) {
                    throw wrapException(packetsendexception);
                }
                if (WorldEventListener.assertionsDisabled) {
                    throw null;
                }
            }
        }
    }

    @Override
    public void fillRegion(final int x1, final int y1, final int z1, final int x2, final int y2, final int z2) {
    }
}
