/*
 * A flame particle that grows in over the first 32nd of its life and drifts with damped motion,
 * sometimes pulled toward a nearby player's height. The constructor sets colour, size and
 * lifetime, and render scales size from the age that tick advances.
 */
package app.strings;

public class FlameParticle3 extends Particle
{

	float baseSize;

	protected FlameParticle3(World flags, double x, double y, double z, double motionX, double motionY, double motionZ)
	{
        super(flags, x, y, z, 0, 0, 0);
        this.motionX *= 0.10000000149011612;
        this.motionY *= 0.10000000149011612;
        this.motionZ *= 0.10000000149011612;
        this.motionX += motionX;
        this.motionY += motionY;
        this.motionZ += motionZ;
        float brightness = 1.0F - (float)(Math.random() * 0.30000001192092896D);
        green = brightness;
        red = brightness;
        blue = brightness;
        size *= 0.75F;
        size *= 2.5F;
        baseSize = size;
        // The denominator lies in [0.3, 1.1), giving 7 to 26; the int compound multiply by 2.5
        // then makes 17 to 65 ticks.
        maxAge = (int)(8D / (Math.random() * 0.8D + 0.3D));
        maxAge *= 2.5F;
        noClip = false;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entiryIn, float partialTicks, float par3, float par4, float par5, float par6, float par7)
    {
        // Full size is reached once age plus partialTicks reaches maxAge/32, e.g. after 2 ticks
        // for maxAge 64.
        float progress = ((float)age + partialTicks) / (float)maxAge * 32F;
        progress = MathHelper.clampFloat(progress, 0.0F, 1F);
        size = baseSize * progress;
        super.render(buffer, entiryIn, partialTicks, par3, par4, par5, par6, par7);
    }

    @Override
    public void tick()
    {
    	int flag = Flags.nextFlags();

        prevPosX = posX;
        prevPosY = posY;
        prevPosZ = posZ;

        // Because of the short-circuit, age only advances when flag is zero.
        if(flag == 0 && age++ >= maxAge)
        {
        	setDead();
        }

        // With flag zero the index counts down from 7 by integer division, e.g. maxAge 40 and age
        // 20 give 3.
        setSpriteIndex(flag != 0 ? age : 7 - (age * 8) / maxAge);
        moveEntity(motionX, motionY, motionZ);
        motionX *= 0.95999997854232788D;
        motionY *= 0.95999997854232788D;
        motionZ *= 0.95999997854232788D;
        Player player = world.getClosestPlayer(this, 2D);

        if (player != null)
        {
            if (flag != 0)
            {
                // with the flag set the particle stops when level with the player
                if (posY == player.getPosition().getY())
                {
                    return;
                }

                motionX *= 0.69999998807907104D;
            }
            else if (posY > player.getPosition().getY())
            {
            	// Closes a fifth of the gap to the player's Y, e.g. 10 above becomes 8 above, and
            	// blends motionY toward the player's the same way.
            	posY += (player.getPosition().getY() - posY) * 0.2D;
            	motionY += (player.motionY - motionY) * 0.2D;
            	setPosition(posX, posY, posZ);
            }
        }

        if (flag == 0)
        {
            // Airborne particles return here, so with flag zero the extra X and Z damping below
            // only applies on the ground.
            if (!onGround)
            {
                return;
            }

            motionX *= 0.69999998807907104D;
        }

        motionZ *= 0.69999998807907104D;
    }

}
