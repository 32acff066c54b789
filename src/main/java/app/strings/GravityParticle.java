/*
 * A grey particle that rises slowly, loses 10% of its speed each tick and dims over its life. Its
 * start velocity is the caller's plus a small random jitter, and touching the ground adds
 * horizontal friction.
 */
package app.strings;

public class GravityParticle extends Particle {
	public static boolean assertionsDisabled;

	protected GravityParticle(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
		super(world, x, y, z, motionX, motionY, motionZ);
		this.motionX = motionX + (Math.random() * 2.0 - 1.0) * (double)0.05F;
		this.motionY = motionY + (Math.random() * 2.0 - 1.0) * (double)0.05F;
		this.motionZ = motionZ + (Math.random() * 2.0 - 1.0) * (double)0.05F;
		this.red = this.green = this.blue = random.nextFloat() * 0.3F + 0.7F;
		this.size = random.nextFloat() * random.nextFloat() * 6.0F + 1.0F;
		// The lifetime ranges from about 18 to 82 ticks.
		this.maxAge = (int)(16.0 / (random.nextFloat() * 0.8 + 0.2)) + 2;
	}

	@Override
	public void tick() {
		int flag = Flags.controlFlag();
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		int oldAge = this.age++;
		boolean slowDown;
		if (flag != 0) {
			// a non-zero control flag skips the update and only slows down particles that were not new
			slowDown = oldAge != 0;
		} else {
			if (oldAge >= this.maxAge) {
				if (assertionsDisabled) {
					throw null;
				}
				// Removal does not end this tick; the update below still runs once more.
				this.kill();
				if (assertionsDisabled) {
					throw null;
				}
			}
			// This uses integer division; for example, maxAge 18 at age 9 gives 7 - 72/18 = 3, and
			// the value falls as age nears maxAge.
			this.setBrightness(7 - this.age * 8 / this.maxAge);
			this.motionY += 0.004D;
			this.move(this.motionX, this.motionY, this.motionZ);
			this.motionX *= (double)0.9F;
			this.motionY *= (double)0.9F;
			this.motionZ *= (double)0.9F;
			slowDown = this.onGround;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (!slowDown) {
			return;
		}
		// Ground friction cuts only the horizontal speed, by 30%.
		this.motionX *= (double)0.7F;
		if (assertionsDisabled) {
			throw null;
		}
		this.motionZ *= (double)0.7F;
	}
}
