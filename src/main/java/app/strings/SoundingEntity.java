package app.strings;

import java.util.List;

/**
 * A lightning bolt: a weather effect that flashes for a few ticks with thunder, sets fire where it
 * strikes (on normal difficulty and above) and strikes the entities beside it. seed makes each frame
 * draw the same bolt; a new flash takes a new seed.
 */
public class SoundingEntity extends Entity2 {
    private int lightningState;
    public long seed;
    private int boltLivingTime;

    public SoundingEntity(World world, double x, double y, double z) {
        super(world);
        this.setLocationAndAngles(x, y, z, 0.0F, 0.0F);
        this.lightningState = 2;
        this.seed = this.rand.nextLong();
        this.boltLivingTime = this.rand.nextInt(3) + 1;
        if (this.spreadsFire()) {
            BlockPos pos = new BlockPos(this);
            this.setFire(pos);
            for (int i = 0; i < 4; ++i) {
                this.setFire(pos.offsetBy(this.rand.nextInt(3) - 1, this.rand.nextInt(3) - 1, this.rand.nextInt(3) - 1));
            }
        }
    }

    private boolean spreadsFire() {
        return !this.world.isRemote && this.world.getDifficulty().ordinal() >= Difficulty.NORMAL.ordinal()
                && this.world.isAreaLoaded(new BlockPos(this), 10);
    }

    private void setFire(BlockPos pos) {
        if (this.world.isAirBlock(pos) && Blocks.FIRE.canPlaceBlockAt(this.world, pos)) {
            this.world.setBlockState(pos, Blocks.FIRE.getDefaultState());
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.lightningState == 2) {
            this.world.playSound(this.posX, this.posY, this.posZ, "ambient.weather.thunder", 10000.0F, 0.8F + this.rand.nextFloat() * 0.2F);
            this.world.playSound(this.posX, this.posY, this.posZ, "random.explode", 2.0F, 0.5F + this.rand.nextFloat() * 0.2F);
        }
        --this.lightningState;
        if (this.lightningState < 0) {
            if (this.boltLivingTime == 0) {
                this.setDead();
            }
            else if (this.lightningState < -this.rand.nextInt(10)) {
                // flashes again
                --this.boltLivingTime;
                this.lightningState = 1;
                this.seed = this.rand.nextLong();
                if (this.spreadsFire()) {
                    this.setFire(new BlockPos(this));
                }
            }
        }
        if (this.lightningState >= 0 && !this.world.isRemote) {
            List entities = this.world.getEntitiesInBox(this, new BoundingBox(this.posX - 3.0D, this.posY - 3.0D, this.posZ - 3.0D,
                    this.posX + 3.0D, this.posY + 9.0D, this.posZ + 3.0D));
            for (Object entity : entities) {
                ((Entity2) entity).onDamage(this);
            }
        }
    }

    @Override
    protected void entityInit() {
    }

    @Override
    protected void readEntityFromNBT(CompoundTag tag) {
    }

    @Override
    protected void writeEntityToNBT(CompoundTag tag) {
    }
}
