/*
 * A short-lived particle that takes its velocity from the caller, drifts without gravity and slows
 * by 2% a tick. It grows and brightens as its countdown runs down, and is removed once the
 * countdown passes zero or the control flag is non-zero.
 */
package app.strings;

public class FadingParticle extends Particle {
	public static boolean assertionsDisabled;

	protected FadingParticle(World world, double x, double y, double z, double motionX, double motionY, double motionZ) {
		super(world, x, y, z, 0.0D, 0.0D, 0.0D);
		this.motionX *= (double)0.3F;
		this.motionY = Math.random() * (double) 0.2F + (double) 0.1F;
		this.motionZ *= (double) 0.3F;
		this.red = 1.0F;
		this.green = 1.0F;
		this.blue = 1.0F;
		this.setBrightness(19);
		this.setSize(0.01F, 0.01F);
		// The denominator lies in [0.2, 1.0), so the lifetime runs from 8 up to 40 ticks.
		this.maxAge = (int)(8.0 / (Math.random() * 0.8 + 0.2));
		this.gravity = 0.0F;
		this.motionX = motionX;
		this.motionY = motionY;
		this.motionZ = motionZ;
	}

	@Override
	public void tick() {
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		this.motionY -= (double)this.gravity;
		this.move(this.motionX, this.motionY, this.motionZ);
		int mode = Flags.controlFlag();
		this.motionX *= (double)0.98F;
		this.motionY *= (double)0.98F;
		this.motionZ *= (double)0.98F;
		// maxAge is decremented below, so this rises each tick; for example, maxAge 40 gives 20,
		// which gives a size of 0.02.
		int brightness = 60 - this.maxAge;
		float scale = (float) brightness * 0.001F;
		this.setSize(scale, scale);
		this.setBrightness(19 + (brightness % 4));

		// a non-zero control flag removes the particle at once
		if (mode == 0) {
			if (this.maxAge-- > 0) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		this.kill();
	}
}
