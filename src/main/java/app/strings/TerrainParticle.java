/*
 * A particle textured with a slice of an item's icon, falling at full gravity at half the base
 * size. Constructors chain item and metadata into the icon lookup, the velocity form then replaces
 * most of the initial motion, and render draws one textured quad at the interpolated position.
 */
package app.strings;

public class TerrainParticle extends Particle
{

	protected TerrainParticle(World world, double x, double y, double z, Item item, int metadata)
	{
        super(world, x, y, z, 0, 0, 0);
        // The icon comes from the client's item renderer for this item and metadata, and render
        // crops from it when it is present.
        setSprite(GameClient.getInstance().getRenderManager().getItemRenderer().getParticleIcon(item, metadata));
        blue = 1.0f;
        green = 1.0f;
        red = 1.0f;
        // falls like block particles, at full gravity
        gravity = 1.0f;
        size /= 2.0f;
    }

    protected TerrainParticle(World world, double x, double y, double z, Item item)
    {
        this(world, x, y, z, item, 0);
    }

    /**
     * Returns what texture sheet should be bound
     */
    @Override
    public int getRenderPass()
    {
        return 1;
    }

    /**
     * Keeps a tenth of the motion left by the superclass and adds the given velocity on top.
     */
    protected TerrainParticle(World world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, Item item, int metadata)
    {
        this(world, x, y, z, item, metadata);
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        this.motionX += velocityX;
        this.motionY += velocityY;
        this.motionZ += velocityZ;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float viewX, float viewZ, float viewYZ, float viewXZ, float viewXY)
    {
    	int flag = Flags.nextFlags();
        // Fallback UVs are the tile coordinate plus a quarter-step offset, divided by 16.
        float minU = ((this.textureU + this.initialAngle / 4f) / 16f);
        float maxU = minU + 0.015609375f;
        float minV = ((this.textureV + this.initialSpin / 4f) / 16f);
        float maxV = minV + 0.015609375f;
        float halfSize = 0.1f * size;

        if (flag == 0 && this.sprite != null)
        {
            // With flag zero and a sprite, the UVs span one quarter of the sprite, e.g.
            // initialAngle 2 covers tile 8 to 12.
            minU = this.sprite.fromTileX(this.initialAngle / 4f * 16f);
            maxU = this.sprite.fromTileX((this.initialAngle + 1f) / 4f * 16f);
            minV = this.sprite.fromTileY(this.initialSpin / 4f * 16f);
            maxV = this.sprite.fromTileY((this.initialSpin + 1f) / 4f * 16f);
        }

        // Interpolated between ticks and made relative to the view, e.g. prev 10, pos 11 and
        // partialTicks 0.25 give 10.25 minus viewOffsetX.
        float x = (float)(this.prevPosX + (this.posX - this.prevPosX) * partialTicks - viewOffsetX);
        float y = (float)(this.prevPosY + (this.posY - this.prevPosY) * partialTicks - viewOffsetY);
        float z = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * partialTicks - viewOffsetZ);

        buffer.setRgbFloat(this.red, this.green, this.blue);
        // Four corners of a camera-facing quad with half-size 0.1 * size.
        buffer.addTexturedQuad(x - viewX * halfSize - viewXZ * halfSize, y - viewZ * halfSize, z - viewYZ * halfSize - viewXY * halfSize, minU, maxV);
        buffer.addTexturedQuad(x - viewX * halfSize + viewXZ * halfSize, y + viewZ * halfSize, z - viewYZ * halfSize + viewXY * halfSize, minU, minV);
        buffer.addTexturedQuad(x + viewX * halfSize + viewXZ * halfSize, y + viewZ * halfSize, z + viewYZ * halfSize + viewXY * halfSize, maxU, minV);
        buffer.addTexturedQuad(x + viewX * halfSize - viewXZ * halfSize, y - viewZ * halfSize, z + viewYZ * halfSize - viewXY * halfSize, maxU, maxV);
    }

}
