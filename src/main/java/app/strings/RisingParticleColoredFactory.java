/*
 * Builds a FadingParticle2 half a unit above the requested point, with a fixed sprite index and
 * white colour; id and colors are not used.
 */
package app.strings;

public class RisingParticleColoredFactory implements ParticleFactory {
	public static boolean guardFlag;

	@Override
	public Particle create(int id, World flags, double x, double y, double z, double motionX,
			double motionY, double motionZ, int[] colors) {
		FadingParticle2 fadingparticle = new FadingParticle2(flags, x, y + 0.5D, z, motionX, motionY, motionZ);
		fadingparticle.setSpriteIndex(97 ^ 48);
		fadingparticle.setColor(1.0F, 1.0F, 1.0F);
		return fadingparticle;
	}
}
