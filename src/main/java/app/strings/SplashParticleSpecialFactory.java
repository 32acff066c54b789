/*
 * Creates SplashParticle2 with Material.specialModifier and ignores the ID, speeds and parameters,
 * so the drip starts blue and spawns a splash when it lands.
 */
package app.strings;

public class SplashParticleSpecialFactory implements ParticleFactory
{
    public static boolean debugChecksOff;

    @Override
    public Particle create(int particleID, World event, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
    {
        return new SplashParticle2(event, x, y, z, Material.specialModifier);
    }
}
