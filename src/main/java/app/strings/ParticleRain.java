package app.strings;

import java.lang.invoke.MethodHandles;

public class ParticleRain extends DripParticle
{
    private static final long decryptKey = Bootstrap3.create(0x60cb39f109a3e093L ^ 0x98250e934522049cL, 0xb04c230143832ea3L ^ 0x5b3484a34092e6a7L, MethodHandles.lookup().lookupClass())
            .scale(0xdf87e804ba967762L ^ 0xdf87ffc68a989244L);
	public static boolean assertionsDisabled;

    /**
     * Builds a rain particle with gravity 0.04. The given velocity replaces the inherited motion
     * only when the checks below pass; otherwise the motion left by the superclass and
     * advanceFrame() stays.
     */
    protected ParticleRain(World flags, double x, double y, double z, double velX, double velY, double velZ)
    {
        super(flags, x, y, z);
        long key = ParticleRain.decryptKey ^ (0x8cd423f593503d85L ^ 0x8cd42a9562fe5479L);
        int bits = Flags.mask();
        this.gravity = 0.04F;

        boolean moving;
        try
        {
            this.advanceFrame();
            moving = velY != 0.0D;
            if (bits == 0)
            {
                // the velocity is only taken over when it is horizontal and not zero
                if (moving) return;
                if (assertionsDisabled) throw null;
                moving = velX != 0.0D;
                if (assertionsDisabled) throw null;
                if (!moving)
                {
                    if (assertionsDisabled) throw null;
                    moving = velZ != 0.0D;
                    if (assertionsDisabled) throw null;
                }
            }
            // With bits nonzero, only velY decides. With bits zero, a nonzero velY has already
            // returned, so only velX or velZ can get here.
            if (!moving) return;

            this.motionX = velX;
            // Adds an upward lift of 0.1, so a velY of 0.0 starts at 0.1.
            this.motionY = (velY + 0.1D);
            this.motionZ = velZ;
        }
        catch (PayloadException ca)
        {
            throw rethrow(ca);
        }
        if (assertionsDisabled) throw null;
    }
    
    private static PayloadException rethrow(PayloadException ca)
    {
        return ca;
    } 
}
