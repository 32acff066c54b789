package app.strings;

public class ItemDropFactory implements ParticleFactory
{
    @Override
    public Particle create(int id, World flags, double x, double y, double z, double velX, double velY, double velZ, int[] params)
    {
    	Table block = Block.getStateById(params[0]);
    	// Needs at least params[0]; returns null when the block's render type is -1.
    	return block.getFactory().getRenderType() == -1 ? null : new ItemDrop(flags, x, y, z, velX, velY, velZ, block).multiplyBlockColor();
    }
}
