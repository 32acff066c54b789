package app.strings;

public class SpawnedParticleFactory implements ParticleFactory
{
    public static boolean debugChecksOff;

    @Override
    public Particle create(int particleID, World event, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
    {
        // parameters[0] is a block id. An empty array throws ArrayIndexOutOfBoundsException.
        return (new SpawnedParticle(event, x, y, z, xSpeed, ySpeed, zSpeed, Block.getStateById(parameters[0]))).multiplyBlockColor();
    }
}
