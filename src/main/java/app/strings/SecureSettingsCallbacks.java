/*
 * Implements spawner logic for one SecureSettings owner and reads the world and position from that
 * owner on every call. Setting a new spawn entry sends a block update at the owner's position when
 * a world is present. Broadcast events become block events on the spawner block at that position.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class SecureSettingsCallbacks extends SpawnerLogic {
    /**
     * Fixed at construction; the accessors read from it on every call, so later changes to the
     * owner's world or position are seen at once.
     */
    final SecureSettings owner;
    public static boolean assertionsDisabled;
    private static final long lookupKey = Bootstrap3
            .create(0xabd78fbdc2575573L ^ 0x22bf12807c8ed4ebL, 0x56cfdb168c0f16fL ^ 0x885452f02ab4f7ecL,
                    MethodHandles.lookup().lookupClass())
            .scale(0x1b09780f893bee46L ^ 0x1b09a202ad0f3550L);

    SecureSettingsCallbacks(SecureSettings owner) {
        this.owner = owner;
    }

    private static PayloadException unwrap(PayloadException cause) {
        return cause;
    }

    @Override
    public World getWorld() {
        return this.owner.world;
    }

    @Override
    public BlockPos getSpawnPosition() {
        return this.owner.position;
    }

    @Override
    public void setNextSpawnEntry(DesStringTable entry) {
        long methodKey = lookupKey ^ (0xe557fed7c99f4ad1L ^ 0xe557a2c0b807b0dcL);
        // The superclass handles the entry before the world is notified of the block update.
        super.setNextSpawnEntry(entry);
        World world;
        nullCheck:
        {
            PayloadException failure;
            try {
                world = this.getWorld();
                // With no world, the method returns after the superclass call and sends no update.
                if (world == null) {
                    return;
                }
            } catch (PayloadException e) {
                try {
                    throw unwrap(e);
                } catch (PayloadException rethrown) {
                    failure = rethrown;
                    throw unwrap(failure);
                }
            }
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                world = this.getWorld();
            } catch (PayloadException e) {
                failure = e;
                throw unwrap(failure);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        world.notifyBlockUpdate(this.owner.position);
    }

    @Override
    public void broadcastEvent(int id) {
        // The event id is passed through, with a final argument that is a constant XORed with
        // itself, so it is zero.
        this.owner.world.addBlockEvent(this.owner.position, Blocks.SPAWNER, id, (int) ((long) 1670002107 ^ 1670002107));
    }
}
