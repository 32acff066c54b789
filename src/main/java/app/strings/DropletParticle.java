/*
 * A white droplet particle that launches upward, falls under gravity and leaves trail particles
 * behind it. The constructor picks a random lift, size and lifetime. Each tick moves it, spawns
 * trails less often as it ages and removes it once its age passes maxAge. render shrinks it from
 * the size saved in baseScale, and the light methods keep it fully lit.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class DropletParticle extends Particle {
    private static final long key = Bootstrap3.create(0xeddf254e57d5aed3L ^ 0x767cfded339d71fL, 0xbe9545823870c582L ^ 0x5784eac53f1843cfL, MethodHandles.lookup().lookupClass()).scale(0xaba3a38ac365998cL ^ 0xaba32e1faa1f3513L);
    /**
     * Size chosen by the constructor; render derives the current size from it each frame so the
     * shrink never compounds.
     */
    private float baseScale;
    public static boolean assertionsDisabled;

    @Override
    public int getBrightnessForRender(float par1) {
        MathHelper.clampFloat((this.age + par1) / this.maxAge, 0.0F, 1.0F);
        int blockLight = 240;
        // Keeps only the sky-light byte (bits 16 to 23) of the inherited packed value and replaces
        // the block part with the maximum of 240.
        int skyLight = super.getBrightnessForRender(par1) >> 16 & 255;
        return blockLight | skyLight << 16;
    }

    @Override
    public float getBrightness(float partialTicks) {
        return 1.0F;
    }

    @Override
    public void render(BufferBuilder input, Entity2 viewer, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        // Fraction of life used, interpolated between ticks; for example age 8, partialTicks 0.5
        // and maxAge 17 give 0.5.
        float progress = (this.age + partialTicks) / this.maxAge;
        // Quadratic shrink: at progress 0.5 the size is 0.75 of baseScale, and at progress 1 it
        // reaches zero.
        this.size = this.baseScale * (1.0F - progress * progress);
        super.render(input, viewer, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    protected DropletParticle(World world, double x, double y, double z) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.800000011920929D;
        this.motionY *= 0.800000011920929D;
        this.motionZ *= 0.800000011920929D;
        // Replaces any vertical speed with a random upward lift between 0.05 and 0.45.
        this.motionY = this.rand.nextFloat() * 0.4F + 0.05F;
        this.green = this.blue = this.red = 1.0F;
        // Scales the inherited size by a random factor from 0.2 to 2.2.
        this.size *= this.rand.nextFloat() * 2.0F + 0.2F;
        this.baseScale = this.size;
        // The divisor lies between 0.2 and 1.0, so the lifetime is about 16 to 80 ticks.
        this.maxAge = (int)(16.0D / (Math.random() * 0.8D + 0.2D));
        this.noClip = false;
        this.setTextureIndex(49);
    }

    private static PayloadException rethrowPayload(PayloadException exception) {
        return exception;
    }

    @Override
    public void tick() {
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        // Compares the age from before the increment, so the particle lives one tick past maxAge
        // before remove is called; the rest of this tick still runs.
        int previousAge = this.age++;
        if (previousAge >= this.maxAge) {
            if (assertionsDisabled) {
                throw null;
            }

            this.remove();
            if (assertionsDisabled) {
                throw null;
            }
        }

        float progress = (float)this.age / this.maxAge;
        float roll = this.rand.nextFloat();
        // A trail spawns only when the random roll exceeds the life fraction, so the chance falls
        // from nearly 1 to 0; at age 8 of 16 about half the ticks spawn one.
        int check = roll > progress ? 1 : (roll == progress ? 0 : -1);
        if (check > 0) {
            if (assertionsDisabled) {
                throw null;
            }

            this.world.spawnParticle(ParticleType.TRAIL, this.posX, this.posY, this.posZ, this.motionX, this.motionY, this.motionZ, new int[0]);
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Gravity of 0.03 per tick is applied before the move, and a drag of 0.999 is applied
        // after it.
        this.motionY -= 0.03D;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        this.motionX *= 0.9990000128746033D;
        this.motionY *= 0.9990000128746033D;
        this.motionZ *= 0.9990000128746033D;
        check = this.onGround ? 1 : 0;
        if (assertionsDisabled) {
            throw null;
        }

        if (check == 0) {
            return;
        }

        // On the ground only horizontal speed is damped to 70%; the vertical speed keeps its
        // drag-only value.
        this.motionX *= 0.699999988079071D;
        if (assertionsDisabled) {
            throw null;
        }

        this.motionZ *= 0.699999988079071D;
    }
}
