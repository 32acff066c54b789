/*
 * A drip particle whose colour and landing behaviour depend on whether its Modifier is
 * Material.specialModifier, with Flags.phase selecting between two tick paths. When phase is
 * nonzero, it hangs for 40 ticks with its motion damped to 2% on sprite 113, then falls under 0.06
 * gravity and 0.98 drag on sprite 112. On landing, special drips are removed and spawn a SPLASH,
 * while others switch to sprite 114 and lose horizontal speed. A drip is also removed when its
 * lifetime runs out or when it sits in a liquid or solid block below that block's computed top.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SplashParticle2 extends Particle
{
    private Modifier particleType;
    private static final long key = Bootstrap3.create(0x128fd94b18e30d20L ^ 0xaede0479717ac399L, 0x5d889cf09e1423feL ^ 0x84ef4a22cdea493cL, MethodHandles.lookup().lookupClass()).scale(0xc9a326fa52be2ad5L ^ 0xc9a36a9b00d44ecaL);
    /**
     * Ticks left to hang, starting at 40; it also feeds the tint formulas in tick.
     */
    private int spawnDelay;
    public static boolean debugChecksOff;

    @Override
    public int getBrightnessForRender(float partialTicks)
    {
    	long mask = key ^ (0x8b022a0061190288L ^ 0x8b0238ac9cdfe373L);
    	// Only the special type uses world light; every other type returns fixed values, 257 here
    	// and 1.0F below.
    	if (this.particleType == Material.specialModifier) {
        	if (debugChecksOff) throw null;
        	return super.getBrightnessForRender(partialTicks);
        }
        return 257;
    }

    @Override
    public float getBrightness(float partialTicks)
    {
    	long mask = key ^ (0x205cc6559006e824L ^ 0x205cf26e83f6e0d6L);
        if (this.particleType == Material.specialModifier) {
        	if (debugChecksOff) throw null;
            return super.getBrightness(partialTicks);
        }
        return 1.0F;
    }

    @Override
    public void tick()
    {
    	long mask = key ^ (0x90ca4b1d8424aaf4L ^ 0x90ca032247c28d5aL);
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        int phase = Flags.phase();
        this.prevPosZ = this.posZ;

        // With a nonzero phase, non-special drips get green 16/(56 − spawnDelay) and blue 4/(48 −
        // spawnDelay). At spawnDelay 40 that is 1.0 and 0.5; at 0 it is about 0.286 and 0.083.
        if (phase != 0 && this.particleType == Material.specialModifier) {
            if (debugChecksOff) throw null;
        	this.red = 0.2F;
            this.green = 0.3F;
            this.blue = 1.0F;
        } else {
            if (phase != 0) {
                this.red = 1.0F;
                this.green = 16.0F / (40 - this.spawnDelay + 16);
                if (debugChecksOff) throw null;
            }
            // This line also runs when phase is 0, for either type.
            this.blue = 4.0F / (40 - this.spawnDelay + 8);
        }

        // Gravity is added before the hang check, so during the hang it is damped to 2% along with
        // the rest of the motion.
        this.motionY -= (double)this.gravity;

        if (phase == 0) {
            this.setSpriteIndex(this.spawnDelay);
        } else if (this.spawnDelay-- > 0) {
            if (debugChecksOff) throw null;
            this.motionX *= 0.02D;
            this.motionY *= 0.02D;
            this.motionZ *= 0.02D;
            this.setSpriteIndex(113);
        } else {
            if (debugChecksOff) throw null;
            this.setSpriteIndex(112);
        }

        this.move(this.motionX, this.motionY, this.motionZ);
        this.motionX *= 0.9800000190734863D;
        this.motionY *= 0.9800000190734863D;
        this.motionZ *= 0.9800000190734863D;

        // age holds the lifetime before the decrement. Phase 0 treats any nonzero value as landed;
        // otherwise, remove() is called once it reaches 0 and landing comes from onGround.
        int age = this.maxAge--;
        boolean landed;

        if (phase == 0) {
            landed = age != 0;
        } else {
            if (age <= 0) {
                if (debugChecksOff) throw null;
                this.remove();
            }
            landed = this.onGround;
        }

        if (landed) {
            if (phase == 0) {
                this.setSpriteIndex(114);
            } else if (this.particleType == Material.specialModifier) {
                if (debugChecksOff) throw null;
                this.remove();
                this.world.spawnParticle(ParticleType.SPLASH, this.posX, this.posY, this.posZ, 0.0D, 0.0D, 0.0D, new int[0]);
            } else {
                if (debugChecksOff) throw null;
                this.setSpriteIndex(114);
            }

            this.motionX *= 0.699999988079071D;
            this.motionZ *= 0.699999988079071D;
        }

        // Only a block whose modifier is liquid, or solid when phase is nonzero, can end the drip;
        // any other block returns here.
        BlockPos pos = new BlockPos(this);
        Table state = this.world.getBlockState(pos);
        Modifier modifier = state.getFactory().getModifier();
        boolean keep = modifier.isLiquid();

        if (phase != 0 && !keep) {
            if (debugChecksOff) throw null;
            keep = modifier.isSolid();
        }

        if (!keep) {
            return;
        }

        double d = 0.0D;
        int top;
        // For a liquid, d is the height percent from LEVEL, so the surface is floor(posY) + 1 − d.
        // For a solid, d is 0, and since posY is always below floor(posY) + 1, the drip is
        // removed.
        boolean liquid = state.getFactory() instanceof LiquidBlock;

        if (phase == 0) {
            top = liquid ? 1 : 0;
        } else {
            if (liquid) {
                if (debugChecksOff) throw null;
                d = LiquidBlock.getHeightPercent((Integer) state.getValue(LiquidBlock.LEVEL));
            }
            top = MathUtil.floor(this.posY) + 1;
        }

        double d1 = top - d;

        // Phase 0 skips the height test and removes the drip whenever keep is true.
        if (phase != 0) {
            if (!(this.posY < d1)) {
                return;
            }
            if (debugChecksOff) throw null;
        }
        this.remove();
    }

    protected SplashParticle2(World flags, double x, double y, double z, Modifier type)
    {
        super(flags, x, y, z, 0.0D, 0.0D, 0.0D);
        long mask = key ^ (0xe2fb9d26870f187eL ^ 0xe2fbeaef591a63b1L);
        this.motionX = 0.0D;
        this.motionY = 0.0D;
        this.motionZ = 0.0D;
        
        // The starting tint is blue for the special type and red otherwise; tick recolours it from
        // the first tick on.
        if (type == Material.specialModifier) {
            red = 0.0F;
            if (debugChecksOff) throw null;
        	green = 0.0F;
        	blue = 1.0F;
        } else {
            red = 1.0F;
            green = 0.0F;
            blue = 0.0F;
        }
        this.setSpriteIndex(113);
        this.setSize(0.01F, 0.01F);
        this.gravity = 0.06F;
        this.particleType = type;
        this.spawnDelay = 40;
        // The denominator lies in [0.2, 1.0), giving a lifetime of 64 to 319 ticks; for example, a
        // random value of 0.5 gives 64 / 0.6 → 106.
        this.maxAge = (int)((double)64.0F / (Math.random() * 0.8D + 0.2D));
        this.motionX = 0.0D;
        this.motionY = 0.0D;
        this.motionZ = 0.0D;
    }
}
