package app.strings;

public class TerrainParticle extends Particle
{

	protected TerrainParticle(World par1, double par2, double par4, double par6, Item par14Item, int par15)
	{
        // Starts with zero velocity. The nine-argument constructor then damps any superclass
        // motion and adds its own velocity.
        super(par1, par2, par4, par6, 0, 0, 0);
        setSprite(GameClient.getInstance().getRenderManager().getItemRenderer().getParticleIcon(par14Item, par15));
        blue = 1.0f;
        green = 1.0f;
        red = 1.0f;
        // falls like block particles, at full gravity
        gravity = 1.0f;
        // Terrain particles are drawn at half the superclass scale.
        size /= 2.0f;
    }

    protected TerrainParticle(World par1, double par2, double par4, double par6, Item par14Item)
    {
        this(par1, par2, par4, par6, par14Item, 0);
    }

    /**
     * Returns what texture sheet should be bound
     */
    @Override
    public int getRenderPass()
    {
        return 1;
    }

    protected TerrainParticle(World par1, double par2, double par4, double par6, double par8, double par10, double par12, Item par14Item, int par15)
    {
        this(par1, par2, par4, par6, par14Item, par15);
        // Any motion left by the superclass is cut to a tenth before the requested velocity is
        // added, so the result is mostly the given velocity.
        this.motionX *= 0.10000000149011612D;
        this.motionY *= 0.10000000149011612D;
        this.motionZ *= 0.10000000149011612D;
        this.motionX += par8;
        this.motionY += par10;
        this.motionZ += par12;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float viewX, float viewZ, float viewYZ, float viewXZ, float viewXY)
    {
    	int flag = Flags.nextFlags();
        // Samples a quarter-size sub-tile offset by a quarter of the texture size. 0.015609375 is
        // just under 1/64, a quarter of a 1/16 tile. Example: textureU 0, width 4 gives 0.0625 to
        // 0.078109375.
        float var9 = ((this.textureU + this.initialAngle / 4f) / 16f);
        float var10 = var9 + 0.015609375f;
        float var11 = ((this.textureV + this.initialSpin / 4f) / 16f);
        float var12 = var11 + 0.015609375f;
        float var13 = 0.1f * size;

        // With flag zero and a texture set, UVs come from the texture's own mapping instead of the
        // sheet grid.
        if (flag == 0 && this.sprite != null)
        {
            var9 = this.sprite.fromTileX(this.initialAngle / 4f * 16f);
            var10 = this.sprite.fromTileX((this.initialAngle + 1f) / 4f * 16f);
            var11 = this.sprite.fromTileY(this.initialSpin / 4f * 16f);
            var12 = this.sprite.fromTileY((this.initialSpin + 1f) / 4f * 16f);
        }

        // Interpolates between the previous and current tick by partialTicks, relative to the
        // camera.
        float var14 = (float)(this.prevPosX + (this.posX - this.prevPosX) * partialTicks - viewOffsetX);
        float var15 = (float)(this.prevPosY + (this.posY - this.prevPosY) * partialTicks - viewOffsetY);
        float var16 = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * partialTicks - viewOffsetZ);

        buffer.setRgbFloat(this.red, this.green, this.blue);
        // Four corners of a camera-facing quad with half-size 0.1 * size.
        buffer.addTexturedQuad(var14 - viewX * var13 - viewXZ * var13, var15 - viewZ * var13, var16 - viewYZ * var13 - viewXY * var13, var9, var12);
        buffer.addTexturedQuad(var14 - viewX * var13 + viewXZ * var13, var15 + viewZ * var13, var16 - viewYZ * var13 + viewXY * var13, var9, var11);
        buffer.addTexturedQuad(var14 + viewX * var13 + viewXZ * var13, var15 + viewZ * var13, var16 + viewYZ * var13 + viewXY * var13, var10, var11);
        buffer.addTexturedQuad(var14 + viewX * var13 - viewXZ * var13, var15 - viewZ * var13, var16 + viewYZ * var13 - viewXY * var13, var10, var12);
    }

}
