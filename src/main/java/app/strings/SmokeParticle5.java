/*
 * A smoke-like particle that starts at its origin plus its motion vector. Each tick it is placed
 * by moving from that point back toward the origin while sinking along a quartic curve, and it is
 * removed once its age passes maxAge. Both the packed render light and the shading brightness rise
 * with the fourth power of the age fraction, so the particle brightens toward the end of its life.
 * The constructor picks a random grey-blue colour, a random size, a lifetime of 30 to 39 ticks and
 * a sprite index from 225 to 250.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SmokeParticle5 extends Particle {
    /**
     * The spawn point; tick interpolates from the start offset back to here.
     */
    private double originX;
    private double originY;
    private double originZ;
    private float baseScale;
    public static boolean debugChecksOff;
    private static final long key = Bootstrap3.create(0x410070706347c9fdL ^ 0x16d51c489192a978L, 0x680bc99d58ccd987L ^ 0x32a1383675d990efL, MethodHandles.lookup().lookupClass()).scale(0x223abd428e1bda8fL ^ 0x223a2e53569044ecL);

    protected SmokeParticle5(World flags, double x, double y, double z, double motionX, double motionY, double motionZ) {
        super(flags, x, y, z, motionX, motionY, motionZ);
        this.motionX = motionX;
        this.motionY = motionY;
        this.motionZ = motionZ;
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        // Setting prev to the same value means the first rendered frame does not interpolate from
        // a stale position, and it matches the first tick, where f is 1.
        this.prevPosX = this.posX = x + motionX;
        this.prevPosY = this.posY = y + motionY;
        this.prevPosZ = this.posZ = z + motionZ;
        // Blue gets the full factor f in [0.4, 1.0), while red and green get 0.9 × f, which gives
        // a slight blue tint.
        float f = this.random.nextFloat() * 0.6F + 0.4F;
        this.size = this.random.nextFloat() * 0.5F + 0.2F;
        this.baseScale = this.size;
        this.blue = 1.0F * f;
        this.green = 1.0F * f;
        this.red = 1.0F * f;
        this.green *= 0.9F;
        this.red *= 0.9F;
        this.maxAge = (int)(Math.random() * 10.0D) + 30;
        this.noClip = false;
        this.setSpriteIndex((int)(Math.random() * 26.0D + 1.0D + 224.0D));
    }

    @Override
    public void tick() {
    	long mask = key ^ (0x30d5eed13a608aaL ^ 0x30d0d4beb37637eL);
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        // f falls from 1 at age 0 to 0 at maxAge. For example, age 15 of 30 gives f 0.5, f1 0.5
        // and f3 0.0625, so Y sits 0.075 below the straight path.
        float f = 1.0F - (float)this.age / this.maxAge;
        float f1 = 1.0F - f;
        float f2 = f1 * f1;
        float f3 = f2 * f2;
        this.posX = this.originX + this.motionX * f;
        this.posY = this.originY + this.motionY * f - f3 * 1.2F;
        this.posZ = this.originZ + this.motionZ * f;

        // The post-increment compares the old age, so removal comes one tick after age reaches
        // maxAge, when the position is the origin minus 1.2 in Y.
        if (this.age++ >= this.maxAge)  {
            if (debugChecksOff) throw null;
        	this.remove();
        }
    }

    @Override
    public int getBrightnessForRender(float partialTicks) {
    	long mask = key ^ (0x15440c2098220390L ^ 0x154405155e93ae11L);
    	int i = super.getBrightnessForRender(partialTicks);
        // The fourth power of the age fraction times 240 is added to the byte at bits 16–23, while
        // the low byte j is kept. At half life, 0.0625 × 240 adds 15.
        float f = (float)this.age / this.maxAge;
        int phase = Flags.phase();
        f = f * f;
        f = f * f;
        int j = i & 255;
        int k = i >> 16 & 255;
        k = k + (int)(f * 15.0F * 16.0F);

        // Both branches clamp k at 240 and repack it with j, so phase only picks which form runs.
        if (phase == 0) {
            return j | Math.min(k, 240) << 16;
        }

        if (k > 240) {
            if (debugChecksOff) throw null;
            k = 240;
        }
        return j | k << 16;
    }

    @Override
    public float getBrightness(float partialTicks)
    {
        float f = super.getBrightness(partialTicks);
        float f1 = (float)this.age / this.maxAge;
        f1 = f1 * f1;
        f1 = f1 * f1;
        // Blends the base brightness toward 1.0 by the fourth power of the age fraction: it
        // returns the base value at age 0 and exactly 1.0 at maxAge.
        return f * (1.0F - f1) + f1;
    }
}
