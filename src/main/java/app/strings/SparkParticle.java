/*
 * Runs a light spark particle that falls under gravity, loses a little speed each tick and steps
 * through texture frames. The constructor sets shade, size and a lifetime scaled by the size
 * factor. tick() either takes the flag path or moves and ages the particle, and render() fades the
 * size in from initialAlpha.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SparkParticle extends Particle {
    private static final long seed = Bootstrap3.create(0x4c55e2feb1087ce7L ^ 0x759d0790c64935a6L,
            0x30ab86893b93c022L ^ 0xb9203ee5512ab32bL, MethodHandles.lookup().lookupClass())
            .scale(0xac0b9a3da1ba10fL ^ 0xac0921c43dafb05L);
    public static boolean assertionsDisabled;



    /**
     * The size fixed at construction, which render() uses each frame to rebuild scale.
     */
    float initialAlpha;

    protected SparkParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, float scale) {
        // The caller's speeds go to the base class and are added again below, after the base
        // motion is cut to a tenth.
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        this.motionX += xSpeedIn;
        this.motionY += ySpeedIn;
        this.motionZ += zSpeedIn;
        // All channels share one value in (0.7, 1.0], which ranges from light grey to white.
        float f = 1.0F - (float)(Math.random() * 0.30000001192092896D);
        this.blue = f;
        this.green = f;
        this.red = f;
        this.scale *= 0.75F;
        this.scale *= scale;
        this.initialAlpha = this.scale;
        this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
        // Truncation after scaling can drop maxAge to zero for small scale values, and tick()
        // divides by maxAge.
        this.maxAge = (int)((float)this.maxAge * scale);
        this.noClip = false;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        // For example, with maxAge 32, age 0 and partialTicks 0.5, f is 0.5. By age 1, f clamps to
        // 1.
        float f = ((float)this.age + partialTicks) / (float)this.maxAge * 32.0F;
        f = MathHelper.clampFloat(f, 0.0F, 1.0F);
        this.scale = this.initialAlpha * f;
        super.render(buffer, entity, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    @Override
    public void tick() {
        long key = seed ^ (0x694a2be1c8ea7dbL ^ 0x694a6245421aa5cL);
        int flag = Flags.flowState();
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        // The death check below reads the age before this increment.
        int age = this.age++;
        // This path returns before the lifetime check, so while it is taken the particle is never
        // marked dead even though age keeps rising.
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

        if (age >= this.maxAge) {
           if (assertionsDisabled) {
              throw null;
           }

           // There is no return after setDead(), so this tick's move and damping still happen.
           this.setDead();
           if (assertionsDisabled) {
              throw null;
           }
        }

        // Frame index: a base value minus age times a step, integer-divided by maxAge.
        this.setParticleTextureIndex((-1283266657 ^ -1283266664) - this.age * (-160763096 ^ -160763104) / this.maxAge);
        // Gravity is applied before the move. From rest, one tick leaves motionY at -0.03 * 0.99 =
        // -0.0297.
        this.motionY -= 0.03D;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // Air damping of 0.99 per tick on all axes, with no boost when the vertical move is
        // blocked.
        this.motionX *= 0.9900000095367432D;
        this.motionY *= 0.9900000095367432D;
        this.motionZ *= 0.9900000095367432D;
        if (assertionsDisabled) {
           throw null;
        }

        // On the ground the horizontal speed drops to about 0.693 per tick when combined with the
        // 0.99 damping.
        if (this.onGround) {
           this.motionX *= 0.699999988079071D;
           if (assertionsDisabled) {
              throw null;
           }

           this.motionZ *= 0.699999988079071D;
        }
    }

    /**
     * Convenience constructor that uses scale 1.
     */
    protected SparkParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
        this(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn, 1.0F);
    }
 }
