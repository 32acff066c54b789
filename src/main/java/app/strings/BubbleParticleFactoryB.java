package app.strings;

public class BubbleParticleFactoryB implements ParticleFactory
{
    @Override
    public Particle create(int id, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] params)
    {
        // Velocity is passed unchanged; params are ignored.
        return new SmokeParticle3(flags, x, y, z, velX, velY, velZ);
    }
}
