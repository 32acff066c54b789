package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Short-lived flame particle. Its colour comes from the red, green and blue arguments, and it
 * fades in at the start of its life.
 */
public class FlameParticle extends Particle {
    public static boolean assertionsDisabled;
    private static final long seed = Bootstrap3.create(0x589bb7d2dd260ecbL ^ 0x827930eccaf3d274L,
            0x9345d026108fec06L ^ 0x3b4f7b0b29996ecdL, MethodHandles.lookup().lookupClass())
            .scale(0x38e5384d5421afa4L ^ 0x38e50e25890eff00L);
    private static PayloadException unwrap(PayloadException ex) { return ex; }



    float initialAlpha;



    /**
     * The base class gets zero speed, so this particle ignores any speed input. The scale
     * multiplies both alpha and lifetime, and it must keep maxAge above zero because
     * tick() divides by it with integer division.
     */
    protected FlameParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float scale, float red, float green, float blue) {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
        long key = seed ^ (0x39e9a54586fee83aL ^ 0x39e9a867c7b524eaL);
        // Reduces whatever motion the base constructor set to a tenth.
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        float f;
        if (red == 0.0F) {
           if (assertionsDisabled) {
              throw null;
           }

           // On this path a zero red is raised to 1.0 before use, so the particle never comes
           // out with no red.
           red = 1.0F;
        }

        // Brightness factor in [0.6, 1.0).
        f = (float)Math.random() * 0.4F + 0.6F;

        // Each channel gets its own jitter in [0.8, 1.0). For example, red = 1, f = 0.8 and jitter
        // 0.9 give 0.72.
        this.red = ((float)(Math.random() * 0.20000000298023224D) + 0.8F) * red * f;
        this.green = ((float)(Math.random() * 0.20000000298023224D) + 0.8F) * green * f;
        this.blue = ((float)(Math.random() * 0.20000000298023224D) + 0.8F) * blue * f;
        this.scale *= 0.75F;
        this.scale *= scale;
        this.initialAlpha = this.scale;
        // The denominator lies in [0.2, 1.0), so the base lifetime is 8 to 40 ticks before
        // scaling.
        this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
        this.maxAge = (int)(this.maxAge * scale);
        // XOR of a value with itself is 0, so canCollide is always false.
        this.noClip = (-1005460275 ^ -1005460275) != 0;
    }

    protected FlameParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float red, float green, float blue) {
        this(worldIn, xCoordIn, yCoordIn, zCoordIn, 1.0F, red, green, blue);
    }

    @Override
    public void tick() {
        long key = seed ^ (0x3d9284b82e8d1dceL ^ 0x3d92bc248bebc727L);
        int flag = Flags.flowState();
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        int age = this.age++;
        // On this path the particle neither moves nor ages out, but age still increases.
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

        // setDead() does not stop this tick: the frame, move and drag below still run once more.
        if (age >= this.maxAge) {
           if (assertionsDisabled) {
              throw null;
           }

           this.setDead();
           if (assertionsDisabled) {
              throw null;
           }
        }

        // Integer division makes the frame index step down as age rises towards
        // maxAge.
        this.setParticleTextureIndex((1065856429 ^ 1065856426) - this.age * (-584060658 ^ -584060666) / this.maxAge);
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // An unchanged Y after the move means vertical motion was blocked. Horizontal speed is
        // boosted by 10% before the drag below.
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

        // The drag comes after the 1.1 boost, so a blocked particle nets about 1.056 per tick
        // horizontally.
        this.motionX *= 0.9599999785423279D;
        this.motionY *= 0.9599999785423279D;
        this.motionZ *= 0.9599999785423279D;
        if (assertionsDisabled) {
           throw null;
        }

        // Ground friction is added on top of the drag and applies only to horizontal motion.
        if (this.onGround) {
           this.motionX *= 0.699999988079071D;
           if (assertionsDisabled) {
              throw null;
           }

           this.motionZ *= 0.699999988079071D;
        }
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        // Alpha reaches full strength after 1/32 of the lifetime. With maxAge 32, that is
        // one tick.
        float f = ((float)this.age + partialTicks) / (float)this.maxAge * 32.0F;
        f = MathHelper.clampFloat(f, 0.0F, 1.0F);
        this.scale = this.initialAlpha * f;
        super.render(buffer, entity, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }
 }
