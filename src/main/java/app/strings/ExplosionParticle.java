/*
 * Runs an explosion particle that drifts upward, slows down and steps through texture frames until
 * its random lifetime ends. The constructor sets random horizontal motion, weakened vertical
 * motion and a lifetime of 8 to 40 ticks. Each tick() call either takes the flag path or moves the
 * particle, ages it and picks a frame. setOffset shifts the frame range that tick() uses, so
 * factories call it right after construction.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ExplosionParticle extends Particle {
    private static final long seed = Bootstrap3.create(0x891dd0105be91e83L ^ 0xbd842b203ac21e9bL,
            0xe2a0ed7899b26935L ^ 0x54bf06331fedc77eL, MethodHandles.lookup().lookupClass())
            .scale(0x45a364c4c47ee3fbL ^ 0x45a3adecab50dc5cL);


    /**
     * Shared by all instances and used only by the constructor to draw the horizontal speeds.
     */
    private static final Random random = new Random();
    public static boolean assertionsDisabled;
    {
        // Runs before the constructor body on each instance to give offset its default. The field
        // declaration below has no initializer, so it does not reset this value.
        this.offset =  -1546966558 ^ -1546966686;
    }

    private int offset;

    @Override
    public void tick() {
        long key = seed ^ (0x5f51f945dc1f1adbL ^ 0x5f51e87b3f6c2bddL);
        int flag = Flags.flowState();
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        // Post-increment: the lifetime check uses the age from before this tick, while the frame
        // index below reads the incremented field.
        int age = this.age++;
        if (flag != 0) {
           // alternate path chosen by the world flag: only damping, skipped on the first tick
           if (age != 0) {
              this.motionX *= 0.699999988079071D;
              if (assertionsDisabled) {
                 throw null;
              }

              this.motionZ *= 0.699999988079071D;
           }

           return;
        }

        // setDead() does not return, so the rest of this tick still moves and damps the dead
        // particle once more.
        if (age >= this.maxAge) {
           if (assertionsDisabled) {
              throw null;
           }

           this.setDead();
           if (assertionsDisabled) {
              throw null;
           }
        }

        // The frame counts down from offset plus a base value as age grows. Integer
        // division needs maxAge above zero.
        this.setParticleTextureIndex(this.offset + ((185156202 ^ 185156205) - this.age * (244104329 ^ 244104321) / this.maxAge));
        // The upward push is added before the move, so it already counts in this tick's
        // displacement.
        this.motionY += 0.004D;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // Equal Y after moveEntity means the vertical move was blocked or zero. The 1.1 boost
        // combined with the 0.96 damping below gives a net factor of about 1.056 per tick.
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

        // On the ground the horizontal speed is also multiplied by 0.7, so with the 0.96 damping
        // it shrinks to about 0.672 of its value each tick.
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

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        float f = ((float)this.age + partialTicks) / (float)this.maxAge * 32.0F;
        f = MathHelper.clampFloat(f, 0.0F, 1.0F);
        // Unlike the other particles, alpha is not changed here, so scale keeps its
        // constructor value.
        super.render(buffer, entity, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    protected ExplosionParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
        // The base class receives 0.5 minus a value in [0, 1), which lies in (-0.5, 0.5], for x
        // and z. xSpeedIn and zSpeedIn are used only in the zero test below.
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.5D - random.nextDouble(), ySpeedIn, 0.5D - random.nextDouble());
        long key = seed ^ (0x71deffbfefcb76bfL ^ 0x71dee72067eb1dffL);
        this.motionY *= 0.20000000298023224D;
        // When both horizontal inputs are exactly zero, the random horizontal motion is cut to a
        // tenth. For example, 0.3 becomes 0.03.
        if (xSpeedIn == 0.0D && zSpeedIn == 0.0D) {
           this.motionX *= 0.10000000149011612D;
           this.motionZ *= 0.10000000149011612D;
           if (assertionsDisabled) {
              throw null;
           }
        }

        this.scale *= 0.75F;
        // Math.random() is in [0, 1), so the divisor is in [0.2, 1.0) and the cast gives 8 up to
        // 40. For example, a draw of 0.5 gives 8 / 0.6 = 13.33, which becomes 13. This keeps
        // maxAge above zero for the division in tick().
        this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
        // A value XORed with itself is zero, so noClip is always false.
        this.noClip = (-1493506756 ^ -1493506756) != 0;
    }

    /**
     * Replaces the initializer's default, and tick() adds it to every frame index from then on.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

}
