/*
 * A small splash particle that grows in from zero, sinks under gravity, loses green and blue each
 * tick and dies after maxAge ticks. An optional scale multiplies both size and lifetime, and the
 * constructor runs one tick before returning.
 */
package app.strings;

public class SplashParticle extends Particle
{
	float baseSize;

	protected SplashParticle(World flags, double x, double y, double z, double motionX, double motionY, double motionZ)
	{
		// The default scale is 1.0, which leaves size and maxAge unscaled.
		this(flags, x, y, z, motionX, motionY, motionZ, 1.0f);
	}

    protected SplashParticle(World flags, double x, double y, double z, double motionX, double motionY, double motionZ, float scale)
    {
        super(flags, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        this.motionX += motionX * 0.4D;
        this.motionY += motionY * 0.4D;
        this.motionZ += motionZ * 0.4D;
        float brightness = (float)(Math.random() * 0.30000001192092896D + 0.6000000238418579D);
        green = brightness;
        red = brightness;
        blue = brightness;
        size *= 0.75F;
        size *= scale;
        baseSize = size;
        // The denominator lies in [0.6, 1.4), giving 4 to 10 ticks before the int compound
        // multiply by scale.
        maxAge = (int)(6D / (Math.random() * 0.8D + 0.6D));
        maxAge *= scale;
        noClip = false;
        setSpriteIndex(65);
        // One tick runs here, so the particle has already aged and moved once when it is first
        // rendered.
        tick();
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entiryIn, float partialTicks, float par3, float par4, float par5, float par6, float par7)
    {
        float progress = ((float)age + partialTicks) / (float)maxAge * 32F;
        // Clamped to 1 once age plus partialTicks reaches maxAge/32, e.g. 0.25 for maxAge 8.
        progress =MathHelper.clampFloat(progress, 0.0F, 1F);
        size = baseSize * progress;
        super.render(buffer, entiryIn, partialTicks, par3, par4, par5, par6, par7);
    }

    @Override
    public void tick()
    {
        prevPosX = posX;
        prevPosY = posY;
        prevPosZ = posZ;

        int previousAge = age++;

        if (previousAge >= maxAge)
        {
            setDead();
        }

        moveEntity(motionX, motionY, motionZ);
        // Colour drifts toward red: after 10 ticks green is about 0.66 and blue about 0.35 of
        // their starting values.
        green *= 0.96D;
        blue *= 0.9D;
        motionX *= 0.69999998807907104D;
        motionY *= 0.69999998807907104D;
        motionZ *= 0.69999998807907104D;
        motionY -= 0.019999999552965164D;

        if (onGround)
        {
            motionX *= 0.69999998807907104D;
            motionZ *= 0.69999998807907104D;
        }
    }

}
