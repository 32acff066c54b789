/*
 * Flame particle that starts with a random dark gray tint, a small randomized size and strongly
 * damped spawn motion. Each tick it moves, its velocity decays, and its lifetime counts down until
 * it is removed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FlameParticle2 extends Particle {
    private static final long key = Bootstrap3.forClass(0xeedac75b1ed3df48L ^ 0x9b03c1e4fc7ef306L,
            0xb73f58d25db6d95fL ^ 0x6e1c15a99bbe0f18L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x57a68894a764798eL ^ 0x57a6db16303d143dL);
    public static boolean assertionsDisabled;

    protected FlameParticle2(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
        super(world, x, y, z, motionX, motionY, motionZ);
        // Gray shade in [0.2, 0.3), applied equally to all three channels.
        float shade = this.random.nextFloat() * 0.1F + 0.2F;
        blue = shade;
        green = shade;
        red = shade;
        this.setTextureIndex((int) ((long) -1866517629 ^ -1866517629));
        this.setSize(0.02F, 0.02F);
        // Scales the size by a random factor in [0.5, 1.1).
        this.size *= this.random.nextFloat() * 0.6F + 0.5F;
        // Keeps about 2% of the spawn velocity.
        this.motionX *= (double) 0.019999999552965164F;
        this.motionY *= (double) 0.019999999552965164F;
        this.motionZ *= (double) 0.019999999552965164F;
        // Lifetime in ticks is 20 divided by a value in [0.2, 1.0), so from 20 up to 100. A random
        // 0.5 gives 20 / 0.7 = 28.
        this.maxAge = (int) (20.0D / (Math.random() * 0.8D + 0.2D));
        this.noClip = ((int) ((long) 442253669 ^ 442253668) != 0);
    }

    @Override
    public void tick() {
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        move(this.motionX, this.motionY, this.motionZ);
        // Velocity decays 1% per tick, so about 37% remains after 100 ticks.
        this.motionX *= 0.99;
        this.motionY *= 0.99;
        this.motionZ *= 0.99;
        // The value tested is the one before the decrement, so removal happens on the tick when
        // maxAge was already zero or below.
        int i = this.maxAge;
        this.maxAge = i - (int) ((long) -1280055847 ^ -1280055848);
        if (i > 0)
            return;
        if (assertionsDisabled)
            throw null;
        kill();
    }
}
