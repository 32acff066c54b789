/*
 * A 2×2 entity that keeps fire burning in the block it occupies and explodes once when damaged.
 * Each tick, onUpdate saves the previous position, advances idleTimer, republishes attackCooldown
 * in data-watcher slot 8 and places fire at the floored position. attackEntityFrom then runs its
 * checks in order: invulnerability, already dead, client side. If it gets past them, it marks the
 * crystal dead and creates a strength-6 explosion. No field is saved to or loaded from NBT.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class EndCrystal extends Entity2
{
	private static final long key = Bootstrap3.create((0xc0dbecc64300d660L ^ 0xa68f0258fdb835d5L), (0x1df218d028f86a26L ^ 0xc7a991f914e1fc01L), MethodHandles.lookup().lookupClass()).scale(0xcdc6a5fcddead9afL ^ 0xcdc6df85b29440a7L);
    public int attackCooldown;
    public int idleTimer;
    public static boolean assertionsDisabled;

    protected boolean canBeDamaged() {
        return false;
    }

    public boolean isMovable() {
        return true;
    }

    /**
     * Delegates first so size, cooldown and the random idle offset are set before the position.
     */
    public EndCrystal(World paramWorld, double paramDouble1, double paramDouble2, double paramDouble3) {
        this(paramWorld);
        setPosition(paramDouble1, paramDouble2, paramDouble3);
    }

    public EndCrystal(World paramWorld) {
        super(paramWorld);
        preventEntitySpawning = true;
        setSize(2.0F, 2.0F);
        this.attackCooldown = 5;
        // Starts idleTimer at a random value from 0 to 99999.
        this.idleTimer = random.nextInt(100000);
    }

    @Override
    protected void entityInit() {
        // Registers slot 8 with the starting cooldown of 5; onUpdate writes the current value to
        // this slot every tick.
        dataWatcher.register(8, Integer.valueOf(this.attackCooldown));
    }

    @Override
    public void onUpdate() {
        long l = key ^ (0x7fecc4806609a2d1L ^ 0x7fecdbd1f3064ce0L);
        prevPosX = posX;
        prevPosY = this.posY;
        prevPosZ = posZ;
        int flag = Flags.branchFlag();
        this.idleTimer += 1;
        dataWatcher.update(8, Integer.valueOf(this.attackCooldown));
        // Flooring maps a coordinate to the block containing it: posX = -0.5 gives -1, not 0.
        int i = MathHelper.floorDouble(posX);
        int j = MathHelper.floorDouble(this.posY);
        int k = MathHelper.floorDouble(posZ);
        // When Flags.branchFlag() returns nonzero, the provider and existing-fire checks are
        // skipped and fire is always placed.
        if (flag == 0) {
            // Fire is placed only in worlds whose provider is an EncryptedStrings.
            if (!(this.world.provider instanceof EncryptedStrings)) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (this.world.getBlockState(new BlockPos(i, j, k)).getBlock() == Blocks.FIRE) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.world.setBlockState(new BlockPos(i, j, k), Blocks.FIRE.getDefaultState());
    }

    @Override
    public boolean attackEntityFrom(ExprNode paramDamageSource, float paramFloat) {
        long l = key ^ (0x26ae92b13c340d4fL ^ 0x26aee7336fb73387L);
        int flag = Flags.branchFlag();
        // Only an invulnerable source yields false; a isDead crystal yields true without further
        // effect.
        int i = isInvulnerableTo(paramDamageSource) ? 1 : 0;
        if (flag == 0) {
            if (i != 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                return false;
            }
            i = this.isDead ? 1 : 0;
        }
        // with the flag set the invulnerability result is returned as is
        if (flag != 0) {
            return i != 0;
        }
        if (i != 0) {
            return true;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The client side reports the hit as handled but changes nothing.
        i = this.world.isRemote ? 1 : 0;
        if (i != 0) {
            return true;
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.attackCooldown = 0;
        i = this.attackCooldown;
        if (i > 0) {
            return true;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // The crystal is marked dead before the explosion, so a later hit returns true at the
        // isDead check.
        setDead();
        i = this.world.isRemote ? 1 : 0;
        if (i != 0) {
            return true;
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.world.createExplosion((Entity2) null, posX, this.posY, posZ, 6.0F, true);
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }

    /**
     * Nothing is read, so a loaded crystal keeps the values its constructor set.
     */
    @Override
    protected void readEntityFromNBT(CompoundTag paramDi)
    {
    }

    @Override
    protected void writeEntityToNBT(CompoundTag paramDi)
    {
    }
}
