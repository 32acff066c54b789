/*
 * Builds a BillboardParticle at the requested coordinates for any particle id, ignoring the speeds
 * and extra parameters and always using the item form of Blocks.particleBlock.
 */
package app.strings;

public class BillboardParticleFactory implements ParticleFactory {
    public static boolean assertionsDisabled;
    @Override
    public Particle create(final int particleID, final World world, final double xCoord, final double yCoord, final double zCoord, final double xSpeed, final double ySpeed, final double zSpeed, final int[] par) {
        return new BillboardParticle(world, xCoord, yCoord, zCoord, Item.fromBlock(Blocks.particleBlock));

    }

    public BillboardParticleFactory() { }
}
