/*
 * A thrown projectile with fixed launch speed, gravity and pitch offset. When it hits something on
 * the server side, it plays a world event and spawns a random total split across several Baby
 * entities, then removes itself.
 */
package app.strings;

public class ExperienceDropper extends Entity4 {
    public ExperienceDropper(World type, double x, double y, double z) {
        super(type, x, y, z);
    }

    public ExperienceDropper(World type, LivingEntity owner) {
        super(type, owner);
    }

    public ExperienceDropper(World type) {
        super(type);
    }
    @Override
    protected float getInitialSpeed() {
        return 0.7f;
    }

    @Override
    protected float getGravity() {
        return 0.07f;
    }

    @Override
    protected float getPitchOffset() {
        return -20.0f;
    }

    @Override
    protected void onHit(Context result) {
        // Clients return here, so the event, the spawning and setDead run only where isRemote is
        // false.
        if (this.world.isRemote) {
            return;
        }
        this.world.playEvent(2002, new BlockPos(this), 0);
        // Each nextInt(5) adds 0 to 4, so the total is 3 to 11; for example, rolls of 2 and 4 give
        // 9.
        int n = 3 + this.world.random.nextInt(5) + this.world.random.nextInt(5);
        int n2 = n;
        // Split the total amount into shards until nothing is left
        while (n2 > 0) {
            // Each Baby gets the amount k that Baby.tierFor picks for what is left, and k is
            // subtracted before the next pass.
            int k = Baby.tierFor(n2);
            n2 -= k;
            this.world.spawnEntity(new Baby(this.world, this.posX, this.posY, this.posZ, k));
        }
        this.setDead();
    }
}
