/*
 * Particle that gets a small upward push, grows to full size early in its life and is damped every
 * tick, with sideways speed raised whenever its vertical movement is blocked. One constructor
 * takes a scale factor and the other fixes it at 2.0. Both pass zero speeds to the parent
 * constructor, so the given speeds never reach the particle. maxAlpha keeps the full size, which
 * render scales. tick removes the particle once its age before the tick reaches maxAge, but still
 * moves it in that tick.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FadingParticle2 extends Particle {
    /**
     * Full size reached after the constructor applies scaling; render multiplies it by the growth
     * fraction.
     */
    float maxAlpha;
    public static boolean guardFlag;
    private static final long decryptKey = Bootstrap3.create(0x6f42ae877e01d272L ^ 0xa32f0dbd0c8f7054L,
            0x12182013b61cd1d0L ^ 0xec7239f9b61016bcL,
            MethodHandles.lookup().lookupClass()).scale(0x8ba8eb203cdbd214L ^ 0x8ba83af3d6c35952L);

    @Override
    public void tick() {
        long mask = FadingParticle2.decryptKey ^ (0x239eb79b594a2f7L ^ 0x239e84125b9febfL);
        this.prevPosX = this.posX;
        try {
            this.prevPosY = this.posY;
            this.prevPosZ = this.posZ;
            int oldAge = this.age;
            this.age += (int) ((long) 1744999849 ^ 1744999848);
            int check;
            // the age before this tick is compared
            if (oldAge >= this.maxAge) {
                if (guardFlag) {
                    throw null;
                }
                this.remove();
                if (guardFlag) {
                    throw null;
                }
            }
            this.move(this.motionX, this.motionY, this.motionZ);
            // Compares posY after move() with the value saved at the start of the tick, so zero
            // vertical motion counts as blocked, and so does a collision that stops the vertical
            // move.
            boolean hasMoved = this.posY != this.prevPosY;
            // speeds up sideways while blocked vertically
            if (!hasMoved) {
                if (guardFlag) {
                    throw null;
                }
                // Combined with the 0.86 drag below, a blocked particle keeps 1.1 × 0.86 ≈ 0.946
                // of its X and Z speed per tick instead of 0.86.
                this.motionX *= 1.1D;
                this.motionZ *= 1.1D;
                if (guardFlag) {
                    throw null;
                }
            }
            // Drag constant is 0.86 as rounded to float precision, applied on all three axes.
            this.motionX *= 0.8600000143051147D;
            this.motionY *= 0.8600000143051147D;
            this.motionZ *= 0.8600000143051147D;
            check = this.onGround ? 1 : 0;
            if (guardFlag) {
                throw null;
            }
            // Leaving here also skips the motionZ friction after the try block, so both 0.7
            // factors apply only on the ground.
            if (check == 0) {
                return;
            }
            this.motionX *= 0.699999988079071D;
            if (guardFlag) {
                throw null;
            }
        } catch (PayloadException e) {
            throw FadingParticle2.unwrapException(e);
        }

        this.motionZ *= 0.699999988079071D;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks,
                       float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
        // Multiplying by 32 makes f reach 1 after one thirty-second of maxAge; the clamp then
        // holds the particle at full size for the rest of its life.
        float f = ((float) this.age + partialTicks) / (float) this.maxAge * 32.0F;
        f = MathHelper.clampFloat(f, 0.0F, 1.0F);
        this.size = this.maxAlpha * f;
        super.render(buffer, entity, partialTicks, rotX, rotZ, rotYZ, rotXY,
                rotXZ);
    }

    protected FadingParticle2(World flatFlags, double x, double y, double z, double xSpeed,
                              double ySpeed, double zSpeed, float scaleFactor) {
        // Zero speeds go to the parent constructor, and xSpeed, ySpeed and zSpeed are not read
        // anywhere in this constructor.
        super(flatFlags, x, y, z, 0.0D, 0.0D, 0.0D);
        // Inherited motion is cut to 1% (float-rounded 0.01) before the upward 0.1 is added to Y.
        this.motionX *= 0.009999999776482582D;
        this.motionY *= 0.009999999776482582D;
        this.motionZ *= 0.009999999776482582D;
        this.motionY += 0.1D;
        // With the default scaleFactor 2.0, the size becomes 0.75 × 2.0 = 1.5 times the inherited
        // size.
        this.size *= 0.75F;
        this.size *= scaleFactor;
        this.maxAlpha = this.size;
        this.maxAge = (int) ((long) -269192928 ^ -269192912);
        this.noClip = (int) ((long) -846227334 ^ -846227334) != 0;
        this.setSpriteIndex((int) ((long) -1631890637 ^ -1631890589));
    }

    private static PayloadException unwrapException(PayloadException e1) {
        return e1;
    }

    protected FadingParticle2(World flatFlags, double x, double y, double z, double xSpeed,
                              double ySpeed, double zSpeed) {
        this(flatFlags, x, y, z, xSpeed, ySpeed, zSpeed, 2.0F);
    }
}
