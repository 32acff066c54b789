/*
 * Models a small knot entity fixed to the center of a block, found or spawned through the static
 * findAt and createAt helpers. Its interaction handler either moves the player's leashed creatures
 * onto the knot or removes the knot, and releases creatures tied to it when the player is
 * creative. Collision depends on the block at its position being a PaneConnectBlock, and it
 * renders only within 32 blocks. Most other hooks are empty or return fixed values.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class LeashKnotEntity
extends HangingEntity {
    private static final long lookupKey = Bootstrap3.create(0x3ba55aba77b0de8aL ^ 0x8f75a83b00827339L, 0x512faa3111bebbbaL ^ 0x16291cd750f73d55L, MethodHandles.lookup().lookupClass()).scale(0xbec0a0930d27680cL ^ 0xbec06b7b4f03a3adL);
    public static boolean assertionsDisabled;

    @Override
    public void attackTarget(Entity2 entity) {
    }

    public LeashKnotEntity(World world, BlockPos pos) {
        super(world, pos);
        // Centers the knot in its block: position (3, 64, -2) becomes (3.5, 64.5, -1.5).
        this.setPosition((double)pos.getX() + 0.5, (double)pos.getY() + 0.5, (double)pos.getZ() + 0.5);
        float yOffset = 0.125f;
        float halfHeight = 0.25f;
        float halfWidth = 0.1875f;
        // The box is 0.375 wide and 0.5 tall, lifted by 0.125; centered at y 64.5 it spans y
        // 64.375 to 64.875 and x 3.3125 to 3.6875.
        this.setBoundingBox(new BoundingBox(this.posX - (double)halfWidth, this.posY - (double)halfHeight + (double)yOffset, this.posZ - (double)halfWidth, this.posX + (double)halfWidth, this.posY + (double)halfHeight + (double)yOffset, this.posZ + (double)halfWidth));
    }

    public boolean canCollideWith(CompoundTag tag) {
        // The constant XORs to zero, so this always returns false.
        return (int) ((long) 1097583198 ^ 1097583198) != 0;
    }

    public LeashKnotEntity(World world) {
        super(world);
    }

    @Override
    public void writeEntityToNBT(CompoundTag tag) {
    }

    public static LeashKnotEntity findAt(World world, BlockPos pos) {
        long key = lookupKey ^ (0xB0BEC557D2E2BA98L ^ 0xB0BE80D4239BAE30L);
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        // Searches a 2-block cube around the position's corner, which contains a knot centered in
        // that block; the first knot whose block position equals pos wins, else null.
        Iterator iterator = world.getEntitiesOfType(LeashKnotEntity.class, new BoundingBox((double)x - 1.0, (double)y - 1.0, (double)z - 1.0, (double)x + 1.0, (double)y + 1.0, (double)z + 1.0)).iterator();
        while (iterator.hasNext()) {
            LeashKnotEntity knot = (LeashKnotEntity)iterator.next();
            if (!knot.getPosition().equals(pos)) continue;
            return knot;
        }
        return null;
    }

    public float getLeashOffset() {
        return -0.0625f;
    }

    @Override
    public boolean isInRangeToRenderDist(double distanceSq) {
        long key = lookupKey ^ (0xB3EAFB228BDDF7F4L ^ 0xB3EA9ABC07FDC192L);
        int result;
        // Compares squared distance against 1024, so the knot renders only when closer than 32
        // blocks.
        if (distanceSq < 1024.0) {
            result = (int) ((long) 178315258 ^ 178315259);
            if (assertionsDisabled) {
                throw null;
            }
            return result != 0;
        }
        result = (int) ((long) -838320901 ^ -838320901);
        return result != 0;
    }

    @Override
    public void readEntityFromNBT(CompoundTag tag) {
    }

    @Override
    public boolean isColliding() {
        // True only while the block at the knot's own position is a PaneConnectBlock.
        return this.world.getBlockState(this.position).getBlock() instanceof PaneConnectBlock;
    }

    public static LeashKnotEntity createAt(World world, BlockPos pos) {
        // Spawns a new knot unconditionally; findAt is the way to look for an existing one first.
        LeashKnotEntity knot = new LeashKnotEntity(world, pos);
        world.spawnEntity(knot);
        return knot;
    }

    @Override
    public int getHeight() {
        // Evaluates to 9.
        return (int) ((long) 525724500 ^ 525724509);
    }

    @Override
    public void setType(Direction direction) {
    }

    /**
     * With flow zero, a held leash moves the player's mobs onto this knot, but only on the
     * server. A client world, or any moved mob, returns true at once. Otherwise items
     * drop, and mobs tied to this knot are released only in creative mode.
     */
    @Override
    public boolean canUseItem(Player player) {
        long key = lookupKey ^ (0xBDC78226A405949EL ^ 0xBDC7995AF799BE98L);
        ItemStack held = player.getHeldItem();
        // With a nonzero flow, every path that completes returns whether the world is remote,
        // without moving or removing anything.
        int flow = Flags.flowState();
        // Set to 1 once any creature is moved onto the knot; decides later whether the knot
        // survives.
        int moved = (int) ((long) 453869104 ^ 453869104);
        int result;
        transfer: {
            leashing: {
                if (flow == 0) {
                    if (held == null) break leashing;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                if (held.getItem() != Items.leash) break leashing;
                result = this.world.isRemote ? 1 : 0;
                if (flow != 0) break transfer;
                if (assertionsDisabled) {
                    throw null;
                }
                if (result != 0) break leashing;
                if (assertionsDisabled) {
                    throw null;
                }
                // The search box reaches 7 blocks each way from the knot, 14 blocks across.
                double range = 7.0;
                // move every mob led by the player onto this knot
                for (Creature mob : (List<Creature>) this.world.getEntitiesOfType(Creature.class, new BoundingBox(this.posX - range, this.posY - range, this.posZ - range, this.posX + range, this.posY + range, this.posZ + range))) {
                    boolean ready = mob.getLeashed();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (!ready) continue;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    Entity2 holder = mob.getLeashHolder();
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Identity check: only creatures whose holder is this exact player are moved.
                    if (holder != player) continue;
                    // Rebinds the leash to the knot with a true flag, then marks the move.
                    mob.setLeashHolder(this, (int) ((long) -1082390296 ^ -1082390295) != 0);
                    moved = (int) ((long) -741646142 ^ -741646141);
                }
            }
            // All branches of the leashing block reach here, so result always holds isRemote
            // before the checks below.
            result = this.world.isRemote ? 1 : 0;
        }
        if (flow != 0) {
            return result != 0;
        }
        if (result != 0) {
            return (int) ((long) -1522285048 ^ -1522285047) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // A successful transfer keeps the knot alive and returns true.
        result = moved;
        if (assertionsDisabled) {
            throw null;
        }
        if (result != 0) {
            return (int) ((long) -1522285048 ^ -1522285047) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The knot goes in every game mode; only a creative player also frees the mobs.
        this.setDead();
        // Survival players stop here with true; the knot is already dead, but its creatures keep
        // it as their leash holder.
        result = player.abilities.creative ? 1 : 0;
        if (assertionsDisabled) {
            throw null;
        }
        if (result == 0) {
            return (int) ((long) -1522285048 ^ -1522285047) != 0;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Same 7-block reach as the transfer loop, so only creatures within it are released.
        double range = 7.0;
        // release every mob still tied to this knot
        Iterator iterator = this.world.getEntitiesOfType(Creature.class, new BoundingBox(this.posX - range, this.posY - range, this.posZ - range, this.posX + range, this.posY + range, this.posZ + range)).iterator();
        while (iterator.hasNext()) {
            Creature mob = (Creature)iterator.next();
            boolean ready = mob.getLeashed();
            if (assertionsDisabled) {
                throw null;
            }
            if (!ready) continue;
            if (assertionsDisabled) {
                throw null;
            }
            Entity2 holder = mob.getLeashHolder();
            if (assertionsDisabled) {
                throw null;
            }
            if (holder != this) continue;
            // The arguments evaluate to true and false.
            mob.clearLeashed((int) ((long) 165637929 ^ 165637928) != 0, (int) ((long) 1310615710 ^ 1310615710) != 0);
        }
        // Every path with flow zero ends in true, whether the knot moved creatures, was removed,
        // or the world was remote.
        return (int) ((long) -1522285048 ^ -1522285047) != 0;
    }

    private static PayloadException unwrapThrowable(PayloadException payloadException) {
        return payloadException;
    }

    @Override
    public int getWidth() {
        // Evaluates to 9, matching getHeight.
        return (int) ((long) 2077012043 ^ 2077012034);
    }
}
