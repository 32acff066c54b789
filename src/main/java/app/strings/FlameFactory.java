/*
 * Creates a plain flame particle at the given position and motion, ignoring the id and extra
 * arguments.
 */
package app.strings;

public class FlameFactory implements ParticleFactory {
    public static boolean assertionsDisabled;

    @Override
    public Particle create(int id, World world, double x, double y, double z, double motionX, double motionY, double motionZ, int[] extra) {
        return new FlameParticle2(world, x, y, z, motionX, motionY, motionZ);
    }
}
