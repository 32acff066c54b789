/*
 * Runs one spawner's timer on both sides, and tick does nothing unless a player is within range.
 * On the client tick only counts the delay down and spins the displayed mob. On the server it
 * counts down, then tries spawnCount times to place a mob. resetTimer picks a new delay and
 * broadcasts event 1, which handleEvent uses on the client to reset its own delay. The settings
 * are saved and loaded as shorts by the NBT methods.
 */
package app.strings;

import java.util.Random;

/**
 * The timer and rules of a mob spawner, shared by the spawner block's tile entity and the spawner minecart:
 * while a player is near it counts down, then puts up to spawnCount mobs of its kind around its position.
 */
public abstract class SpawnerLogic {
    private String entityId = "Pig";
    /**
     * The first countdown is short; a value of -1 makes the server pick a fresh random delay on
     * its next active tick.
     */
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int activatingRangeFromPlayer = 16;
    private int spawnRange = 4;
    private double mobRotation;
    private double prevMobRotation;
    /**
     * Built lazily by createEntity and cleared whenever the kind changes, so the displayed mob
     * matches entityId.
     */
    private Entity2 cachedEntity;

    public abstract void broadcastEvent(int id);

    public abstract World getWorld();

    public abstract BlockPos getSpawnPosition();

    public String getEntityId() {
        return this.entityId;
    }

    public void setId(String id) {
        this.entityId = id;
        this.cachedEntity = null;
    }

    /** Called when the spawner is given its next kind of mob; the owners pass the change on. */
    public void setNextSpawnEntry(DesStringTable entry) {
    }

    private boolean isActivated() {
        BlockPos pos = this.getSpawnPosition();
        double range = this.activatingRangeFromPlayer;
        for (Object value : this.getWorld().players) {
            Player player = (Player) value;
            // Squared distance from the block's centre, compared with 16 * 16 = 256 by default, so
            // no square root is needed.
            if (player.getDistanceSq(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) < range * range) {
                return true;
            }
        }
        return false;
    }

    public void tick() {
        if (!this.isActivated()) {
            return;
        }
        World world = this.getWorld();
        BlockPos pos = this.getSpawnPosition();
        if (world.isRemote) {
            if (this.spawnDelay > 0) {
                --this.spawnDelay;
            }
            this.prevMobRotation = this.mobRotation;
            // The spin slows as the delay grows: at delay 0 it turns 1000 / 200 = 5 degrees a
            // tick, and at 800 it turns 1000 / 1000 = 1.
            this.mobRotation = (this.mobRotation + 1000.0F / (this.spawnDelay + 200.0F)) % 360.0D;
            return;
        }
        // -1 means no delay has been chosen; the one picked here is then counted down on this same
        // tick.
        if (this.spawnDelay == -1) {
            this.resetTimer();
        }
        if (this.spawnDelay > 0) {
            --this.spawnDelay;
            return;
        }
        Random random = world.random;
        boolean spawned = false;
        for (int i = 0; i < this.spawnCount; ++i) {
            Entity2 entity = EntityRegistry.createByName(this.entityId, world);
            // An unknown id ends the whole round without resetting the timer, so the next tick
            // tries again.
            if (entity == null) {
                return;
            }
            // Counts mobs of the same class in the block's cube grown by spawnRange each way, 9 by
            // 9 by 9 by default. At the cap the timer restarts and nothing spawns.
            BoundingBox area = new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1)
                    .expand(this.spawnRange, this.spawnRange, this.spawnRange);
            if (world.getEntitiesOfType(entity.getClass(), area).size() >= this.maxNearbyEntities) {
                this.resetTimer();
                return;
            }
            // The offset is the difference of two uniform draws, from -spawnRange to +spawnRange
            // and weighted toward the centre; y is one below, level with or one above the block.
            double x = pos.getX() + (random.nextDouble() - random.nextDouble()) * this.spawnRange + 0.5D;
            double y = pos.getY() + random.nextInt(3) - 1;
            double z = pos.getZ() + (random.nextDouble() - random.nextDouble()) * this.spawnRange + 0.5D;
            entity.setLocationAndAngles(x, y, z, random.nextFloat() * 360.0F, 0.0F);
            // An entity that is not a Creature always spawns; a Creature needs its own spawn check
            // and free space, and a failed one is skipped.
            if (!(entity instanceof Creature) || ((Creature) entity).getCanSpawnHere() && ((Creature) entity).isNotColliding()) {
                world.spawnEntity(entity);
                spawned = true;
            }
        }
        // If every attempt failed, the delay stays 0 and the server tries again on the next tick.
        if (spawned) {
            this.resetTimer();
        }
    }

    private void resetTimer() {
        // When max is not above min the delay is fixed at min; otherwise nextInt gives min up to
        // max - 1, for example 200 to 799.
        if (this.maxSpawnDelay <= this.minSpawnDelay) {
            this.spawnDelay = this.minSpawnDelay;
        } else {
            this.spawnDelay = this.minSpawnDelay + this.getWorld().random.nextInt(this.maxSpawnDelay - this.minSpawnDelay);
        }
        this.broadcastEvent(1);
    }

    /** Event 1 (sent by resetTimer) sets the client's delay to the shortest one. */
    public boolean handleEvent(int id) {
        if (id == 1 && this.getWorld().isRemote) {
            // The client has no random delay of its own; setting it to min only slows the
            // displayed spin until it counts down.
            this.spawnDelay = this.minSpawnDelay;
            return true;
        }
        return false;
    }

    /** The mob that turns inside the spawner on the client. */
    public Entity2 createEntity(World world) {
        if (this.cachedEntity == null) {
            this.cachedEntity = EntityRegistry.createByName(this.entityId, world);
        }
        return this.cachedEntity;
    }

    public double getMobRotation() {
        return this.mobRotation;
    }

    public double getPrevMobRotation() {
        return this.prevMobRotation;
    }

    public void readFromNbt(CompoundTag tag) {
        this.entityId = tag.getString("EntityId");
        this.spawnDelay = tag.getShort("Delay");
        // Type 99 accepts any numeric tag; each optional group is read only when its first key is
        // present, so tags without it keep the defaults.
        if (tag.hasKey("MinSpawnDelay", 99)) {
            this.minSpawnDelay = tag.getShort("MinSpawnDelay");
            this.maxSpawnDelay = tag.getShort("MaxSpawnDelay");
            this.spawnCount = tag.getShort("SpawnCount");
        }
        if (tag.hasKey("MaxNearbyEntities", 99)) {
            this.maxNearbyEntities = tag.getShort("MaxNearbyEntities");
            this.activatingRangeFromPlayer = tag.getShort("RequiredPlayerRange");
        }
        if (tag.hasKey("SpawnRange", 99)) {
            this.spawnRange = tag.getShort("SpawnRange");
        }
        // Cleared so that the displayed mob is rebuilt for the loaded id.
        this.cachedEntity = null;
    }

    public void writeToNbt(CompoundTag tag) {
        tag.setString("EntityId", this.entityId);
        // Each value is cast to short, so numbers above 32767 wrap when saved.
        tag.setShort("Delay", (short) this.spawnDelay);
        tag.setShort("MinSpawnDelay", (short) this.minSpawnDelay);
        tag.setShort("MaxSpawnDelay", (short) this.maxSpawnDelay);
        tag.setShort("SpawnCount", (short) this.spawnCount);
        tag.setShort("MaxNearbyEntities", (short) this.maxNearbyEntities);
        tag.setShort("RequiredPlayerRange", (short) this.activatingRangeFromPlayer);
        tag.setShort("SpawnRange", (short) this.spawnRange);
    }
}
