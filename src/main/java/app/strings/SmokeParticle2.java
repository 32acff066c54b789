/*
 * Runs a dark grey smoke particle that rises slowly, slows down and steps through texture frames
 * until its lifetime ends. The constructor sets shade, size and lifetime from a scale factor.
 * tick() moves and ages the particle on every call with no flag check, and render() fades the size
 * in from zero before handing off to the base class.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SmokeParticle2 extends Particle {

    public static boolean assertionsDisabled;

    private static final long seed = Bootstrap3.create(0xf7dbbe3aff45de3eL ^ 0xd65b46de6819fcb9L,
            0x16661d9b6973ba7eL ^ 0xb42fab39127290f4L, MethodHandles.lookup().lookupClass())
            .scale(0xf3f84ade57d9f05eL ^ 0xf3f8113f3956201cL);

    /**
     * Holds the size set at construction. render() rebuilds scale from this value every frame, so
     * any other write to scale after construction is overwritten.
     */
    float initialAlpha;

    /**
     * Convenience constructor that uses scale 1.
     */
    SmokeParticle2(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
        this(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn, 1.0F);
    }

    protected SmokeParticle2(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, float scale) {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
        // Whatever motion the base class set is cut to a tenth, then the caller's speeds are added
        // in full.
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        this.motionX += xSpeedIn;
        this.motionY += ySpeedIn;
        this.motionZ += zSpeedIn;
        // A single value in [0, 0.3) is shared by all three channels, which gives a dark grey.
        float f = (float) (Math.random() * 0.30000001192092896D);
        this.blue = f;
        this.green = f;
        this.red = f;
        this.scale *= 0.75F;
        this.scale *= scale;
        this.initialAlpha = this.scale;
        this.maxAge = (int) (8.0D / (Math.random() * 0.8D + 0.2D));
        // The lifetime of 8 to 40 ticks is multiplied by scale and truncated. For example, 13 with
        // scale 0.5 gives 6. scale must keep this above zero because tick() divides by maxAge.
        this.maxAge = (int) ((float) this.maxAge * scale);
        this.noClip = (-1109044218 ^ -1109044218) != 0;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        // Fade-in: with maxAge 16, age 0 and partialTicks 0.25, f = 0.25 / 16 * 32 = 0.5, so the
        // size is half of initialAlpha. From age 1 onwards f clamps to 1.
        float f = ((float) this.age + partialTicks) / (float) this.maxAge * 32.0F;
        f = MathHelper.clampFloat(f, 0.0F, 1.0F);
        this.scale = this.initialAlpha * f;
        super.render(buffer, entity, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    @Override
    public void tick() {
        long key = seed ^ (0xa2c87b64fe4fd1afL ^ 0xa2c8433f1fc7085cL);
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        // The death check uses the age before the increment, and the frame index uses the field
        // after it.
        int age = this.age++;
        if (age >= this.maxAge) {
            if (assertionsDisabled) {
                throw null;
            }

            // setDead() does not return, so the particle still moves once more on this tick.
            this.setDead();
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Multiplying before dividing lets the frame step down in whole numbers as age approaches
        // maxAge.
        this.setParticleTextureIndex((1034224198 ^ 1034224193) - this.age * (-1331809769 ^ -1331809761) / this.maxAge);
        this.motionY += 0.004D;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // An unchanged Y means the vertical move was blocked. The 1.1 boost followed by the 0.96
        // damping nets about 1.056 per tick.
        if (this.posY == this.prevPosY) {
            if (assertionsDisabled) {
                throw null;
            }

            this.motionX *= 1.1D;
            this.motionZ *= 1.1D;
            if (assertionsDisabled) {
                throw null;
            }
        }

        this.motionX *= 0.9599999785423279D;
        this.motionY *= 0.9599999785423279D;
        this.motionZ *= 0.9599999785423279D;
        if (assertionsDisabled) {
            throw null;
        }

        // Ground friction on top of the damping leaves about 0.672 of the horizontal speed each
        // tick.
        if (this.onGround) {
            this.motionX *= 0.699999988079071D;
            if (assertionsDisabled) {
                throw null;
            }

            this.motionZ *= 0.699999988079071D;
        }
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

}
