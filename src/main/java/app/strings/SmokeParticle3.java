/*
 * A tiny white particle that rises slowly under heavy damping and dies when it enters a non-air
 * block or its countdown runs out.
 */
package app.strings;

public class SmokeParticle3 extends Particle
{
	protected SmokeParticle3(World flags, double x, double y, double z, double motionX, double motionY, double motionZ)
	{
        super(flags, x, y, z, motionX, motionY, motionZ);
        red = 1.0F;
        green = 1.0F;
        blue = 1.0F;
        setSpriteIndex(32);
        setSize(0.02F, 0.02F);
        size *= random.nextFloat() * 0.6F + 0.2F;
        // Keeps a fifth of the given velocity and adds random jitter of up to 0.02 either way.
        this.motionX = motionX * 0.20000000298023224D + (Math.random() * 2D - 1D) * 0.019999999552965164D;
        this.motionY = motionY * 0.20000000298023224D + (Math.random() * 2D - 1D) * 0.019999999552965164D;
        this.motionZ = motionZ * 0.20000000298023224D + (Math.random() * 2D - 1D) * 0.019999999552965164D;
        // The denominator lies in [0.2, 1.0), giving a lifetime of 8 to 40 ticks, which tick
        // counts down.
        maxAge = (int)(8D / (Math.random() * 0.8D + 0.2D));
    }

    @Override
    public void tick()
    {
        prevPosX = posX;
        prevPosY = posY;
        prevPosZ = posZ;
        // Lift is added before the move, then damped by 0.85 along with the other axes.
        motionY += 0.0020000000000000001D;
        moveEntity(motionX, motionY, motionZ);
        motionX *= 0.85000002384185791D;
        motionY *= 0.85000002384185791D;
        motionZ *= 0.85000002384185791D;

        if (world.getBlockState(new BlockPos(this)).getFactory().getMaterial() != Material.AIR)
        {
            setDead();
        }
        
        if(maxAge-- <= 0)
        {
        	setDead();
        }
    }
}
