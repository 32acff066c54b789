/*
 * Pairs a creature with an inner connection object, tracker, whose session name and pending
 * message are mirrored through data watcher slots 23 and 24. Loading from a tag refills those
 * slots, watcher changes are copied back into the tracker, and writing saves the tracker's state
 * after the parent's. Interaction is forwarded to the tracker, and a powered rail hit triggers
 * applySync at most once per four ticks.
 */
package app.strings;

import io.netty.buffer.ByteBuf;
import java.lang.invoke.MethodHandles;

public class TrackedEntity
extends Creature2 {
    private static final long lookupKey = Bootstrap3.create(0xFD0DD1F5397951C2L ^ 0x932808B5CBA0FD83L, 0x1536309CDACF6CB2L ^ 0x95576C4CF6ED0457L, MethodHandles.lookup().lookupClass()).scale(0x9B2875D737DFD600L ^ 0x9B283E218053164FL);
    /**
     * Tick count of the last applySync, starting at 0.
     */
    private int lastSyncedValue = (int) ((long) -791582145 ^ -791582145);
    public static boolean assertionsDisabled;
    /**
     * Anonymous connection that reads position, world and id from the enclosing entity.
     */
    private final AbstractConnection tracker = new AbstractConnection(){
        public static boolean assertionsDisabled;

        @Override
        public World getRules() {
            return TrackedEntity.this.world;
        }

        @Override
        public BlockPos getBlockPos() {
            // Reports the block half a block above the entity's feet, while getConfig returns the
            // exact position.
            return new BlockPos(TrackedEntity.this.posX, TrackedEntity.this.posY + 0.5, TrackedEntity.this.posZ);
        }

        @Override
        public void flush() {
            // Slot 23 gets the session name and slot 24 the pending message as JSON, the same pair
            // entityInit registers.
            TrackedEntity.this.getDataWatcher().update((int) ((long) 630629027 ^ 630629044), this.getSessionName());
            TrackedEntity.this.getDataWatcher().update((int) ((long) -1982859791 ^ -1982859799), NodeAdapter.toJson(this.getPendingMessage()));
        }

        @Override
        public void writeData(ByteBuf byteBuf) {
            // Only the entity id is written.
            byteBuf.writeInt(TrackedEntity.this.getEntityId());
        }

        public int getProtocolId() {
            // Evaluates to 1.
            return (int) ((long) -1386965403 ^ -1386965404);
        }

        @Override
        public Vector3 getConfig() {
            return new Vector3(TrackedEntity.this.posX, TrackedEntity.this.posY, TrackedEntity.this.posZ);
        }

        @Override
        public Entity2 getEntity() {
            return TrackedEntity.this;
        }
    };

    @Override
    protected void readEntityFromNBT(CompoundTag tag) {
        // Order matters: parent state, then tracker state, then slots 23 and 24 are refreshed from
        // the just-loaded tracker.
        super.readEntityFromNBT(tag);
        this.tracker.readState(tag);
        this.getDataWatcher().update((int) ((long) 1798953083 ^ 1798953068), this.getTracker().getSessionName());
        this.getDataWatcher().update((int) ((long) 339805142 ^ 339805134), NodeAdapter.toJson(this.getTracker().getPendingMessage()));
    }

    @Override
    public CreatureKind getMinecartType() {
        return CreatureKind.COMMAND_BLOCK;
    }

    public AbstractConnection getTracker() {
        return this.tracker;
    }

    public TrackedEntity(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    @Override
    public BlockState getDefaultRailState() {
        return Blocks.trackerBlock.getDefaultState();
    }

    @Override
    protected void writeEntityToNBT(CompoundTag tag) {
        super.writeEntityToNBT(tag);
        this.tracker.writeState(tag);
    }

    @Override
    protected void entityInit() {
        super.entityInit();
        // Registers slots 23 and 24 with empty strings, which later update and getString calls
        // rely on.
        this.getDataWatcher().register((int) ((long) -1325746258 ^ -1325746247), "");
        this.getDataWatcher().register((int) ((long) -741476434 ^ -741476426), "");
    }

    @Override
    public boolean canUseItem(Player player) {
        // The interaction goes to the tracker; the constant is zero, so false is returned.
        this.tracker.handleSignal(player);
        return (int) ((long) 454449564 ^ 454449564) != 0;
    }

    public TrackedEntity(World world) {
        super(world);
    }

    private static Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }

    public void onRailHit(int x, int y, int z, boolean powered) {
        try {
            long key = TrackedEntity.lookupKey ^ (0x70FAAC3398BC82L ^ 0x70F01CAA4C11FFL);
            int flow = Flags.flowState();
            // With a nonzero flow, elapsed stays 0 or 1, and the threshold of 4 below always
            // returns.
            int elapsed = powered ? 1 : 0;
            if (flow == 0) {
                if (elapsed == 0) {
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // Example: last sync at tick 10, a hit at tick 12 gives 2 and skips; at tick 14 it
                // gives 4 and syncs.
                elapsed = this.ticksExisted - this.lastSyncedValue;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // run at most once every few ticks
            if (elapsed < (int) ((long) 1106877184 ^ 1106877188)) {
                return;
            }
            this.getTracker().applySync(this.world);
            if (assertionsDisabled) {
                throw null;
            }
            // Recorded after applySync, so a sync that throws does not advance the timer.
            this.lastSyncedValue = this.ticksExisted;
        }
        catch (Throwable throwable) {
            // Rethrows the original throwable as is, checked or not.
            throw TrackedEntity.sneakyThrow(throwable);
        }
    }

    @Override
    public void onEntryChanged(int id) {
        try {
            long key = TrackedEntity.lookupKey ^ (0xE3E858603F8C6094L ^ 0xE3E81806077DA0E5L);
            int flow = Flags.flowState();
            // Parent handling runs before the slot checks.
            super.onEntryChanged(id);
            // With flow zero, slot 24 is parsed into the pending message and slot 23 is copied
            // into the session name; other ids are ignored.
            int expected = (int) ((long) 1049735739 ^ 1049735715);
            if (flow == 0) {
                if (id == expected) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    try {
                        // Parses the JSON held in slot 24.
                        this.tracker.setPendingMessage(NodeAdapter.fromJson(this.getDataWatcher().getString((int) ((long) 734911545 ^ 734911521))));
                    }
                    catch (Throwable ignored) {
                        // unreadable message: leave the current one
                        return;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return;
                }
                expected = (int) ((long) -1792255026 ^ -1792255015);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (id != expected) {
                return;
            }
            this.tracker.setSessionName(this.getDataWatcher().getString((int) ((long) 1403033017 ^ 1403033006)));
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw TrackedEntity.sneakyThrow(throwable);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable escape undeclared; the RuntimeException return
        // type only lets callers write throw before the call, since this never returns.
        throw (T) thrown;
    }
}
