/*
 * Small bluish particle that lives only in water. The constructor spawns it 0.125 below the given
 * y, zeroes its velocity, scales its size randomly and sets a random lifetime. Each onUpdate
 * stores the previous position, moves the particle and kills it once it leaves water. It also
 * counts maxAge down and kills the particle when it runs out. When Flags.mask() is non-zero, both
 * checks are skipped and the particle dies on its first update.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ParticleSmoke extends Particle
{
    public static boolean assertionsDisabled;
    private static final long decryptKey = Bootstrap3.create(0x6af5f97fecbea9acL ^ 0xf50477e976b11fb1L, 0x668c3397b9b9624dL ^ 0x384a0befd3e2aca4L, MethodHandles.lookup().lookupClass())
            .scale(0xe17820361457f287L ^ 0xe1785d3a23df041dL);

    private static PayloadException rethrow(PayloadException failure)
    {
        return failure;
    }

    protected ParticleSmoke(World flags, double x, double y, double z, double velX, double velY, double velZ)
    {
        super(flags, x, y - 0.125D, z, velX, velY, velZ);
        this.red = 0.4F;
        this.green = 0.4F;
        this.blue = 0.7F;
        // XOR of a number with itself selects texture index 0.
        this.setTextureIndex(-103014510 ^ -103014510);
        this.setSize(0.01F, 0.01F);
        // Random factor between 0.2 and 0.8 applied to the size.
        this.size *= this.rand.nextFloat() * 0.6F + 0.2F;
        // Multiplying by zero discards the given velocity, so the particle only moves if something
        // else sets motion.
        this.motionX = velX * 0.0D;
        this.motionY = velY * 0.0D;
        this.motionZ = velZ * 0.0D;
        // Denominator lies in [0.2, 1.0), so the lifetime is about 16 to 80 ticks after
        // truncation.
        this.maxAge = ( int ) (16.0D / (Math.random() * 0.8D + 0.2D));
    }

    @Override
    public void onUpdate()
    {
    	final long key = decryptKey ^ (0xeefbc22784d2fcdbL ^ 0xeefbe7762d6cc88aL);
        final int mask = Flags.mask();

        // Previous position is saved before moving so renderers can interpolate between ticks.
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        try
        {
	        if (mask == 0)
	        {
	            // outside water the particle is removed
	            if (this.world.getBlockState(new BlockPos(this)).getBlock().getMaterial() != Material.WATER)
	            {
	            	if(!assertionsDisabled)
	            	{
	            		this.setDead();
	            	}
	            	
	            	if (assertionsDisabled)
	            	{
	            		throw null;
	            	}
	            }           
	        }
        }
        catch (PayloadException ca)
        {
            throw rethrow(ca);
        }
        try
        {
	        if (mask == 0)
	        {
	        	// maxAge doubles as a countdown; with maxAge 3, updates at 3, 2 and 1 return, and
	        	// the update at 0 dies.
	        	int age = this.maxAge;
	        	this.maxAge = age - ( 70886581 ^ 70886580 ) ;
	            if (age > 0) return;
	        }
        }
        catch (PayloadException ca)
        {
            throw rethrow(ca);
        }
        if (mask == 0 && assertionsDisabled)
        {
            throw null;
        }
        // Reached when the countdown is exhausted or mask is non-zero.
        this.setDead();
    }
}
