/*
 * A particle textured from a block state, tinted grey at 0.6, given half the base size and a
 * gravity equal to the state's factory density. Two optional tint methods multiply the colour
 * channels by an RGB int from the block, one looked up by position and one by state, and both
 * return this so they can be chained. render draws one camera-facing quad that covers a
 * quarter-by-quarter cell of the texture, chosen by initialAngle and initialSpin.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SpawnedParticle extends Particle
{
    public static boolean debugChecksOff;
    private static final long key = Bootstrap3.create(0x5e83aafd4ec3c6b7L ^ 0x762d2351f2d7c143L, 0xe25dee5f3de20fb3L ^ 0xb5f630a1da751659L, MethodHandles.lookup().lookupClass()).scale(0x6e52a7e7ca4cef07L ^ 0x6e52ac8a1120db93L);

    /** The entity that the particle is drawn as. */
    private Table entity;

    /**
     * Each channel is scaled by its byte of the packed colour. For example, 0x80FF00 scales red by
     * about 0.502, leaves green unchanged and zeroes blue.
     */
    public SpawnedParticle multiplyBrightness(BlockPos pos)
    {
    	long mask = key ^ (0x749f6b34a906c883L ^ 0x749f19eb1ae8ce64L);
        int stage = Flags.stage();
        Block block = entity.getFactory();

        // Only when stage is 0 does air return early; with any other stage, getColor is called
        // even for air.
        if (stage == 0) {
            if (block == Blocks.AIR) {
                if (debugChecksOff) throw null;
                return this;
            }
            block = entity.getFactory();
        }

        int i = block.getColor(this.world, pos, 0);
        this.red *= (float)(i >> 16 & 255) / 255.0F;
        this.green *= (float)(i >> 8 & 255) / 255.0F;
        this.blue *= (float)(i & 255) / 255.0F;
        return this;
    }

    @Override
    public int getMode()
    {
        return 1;
    }

    @Override
    public void render(BufferBuilder buffer, Entity2 entityIn, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
    {
    	long mask = key ^ (0xb2e0c81d0e0d0d5dL ^ 0xb2e0b3e1b05249cdL);
        // Default UVs pick a cell of a 4×4 grid inside the tile at textureU/textureV. Each cell is
        // 0.015609375 wide, just under 1/64 of the texture.
        float f  = (this.textureU + this.initialAngle / 4.0F) / 16.0F;
        int stage = Flags.stage();
        float f1 = f + 0.015609375F;
        float f2 = (this.textureV + this.initialSpin / 4.0F) / 16.0F;
        float f3 = f2 + 0.015609375F;
        float f4 = 0.1F * this.size;

        // When there is a sprite and stage is 0, the same cell (0–16 units in steps of 4) is
        // mapped through the sprite's own coordinates instead.
        if (stage == 0 && this.sprite != null) {
            if (debugChecksOff) throw null;
        	f  = this.sprite.fromTileX((double)(this.initialAngle / 4.0F * 16.0F));
            f1 = this.sprite.fromTileX((double)((this.initialAngle + 1.0F) / 4.0F * 16.0F));
            f2 = this.sprite.fromTileY((double)(this.initialSpin / 4.0F * 16.0F));
            f3 = this.sprite.fromTileY((double)((this.initialSpin + 1.0F) / 4.0F * 16.0F));
        }

        // The position is interpolated between the last two ticks by partialTicks and made
        // relative to the view offset.
        float f5 = (float)(this.prevPosX + (this.posX - this.prevPosX) * (double)partialTicks - viewOffsetX);
        float f6 = (float)(this.prevPosY + (this.posY - this.prevPosY) * (double)partialTicks - viewOffsetY);
        float f7 = (float)(this.prevPosZ + (this.posZ - this.prevPosZ) * (double)partialTicks - viewOffsetZ);
        buffer.setRgbFloat(this.red, this.green, this.blue);
        // The four corners lie half-extent f4 (0.1 × size) from the centre along the camera
        // rotation axes, so the quad faces the viewer; the UV order is (u0,v1), (u0,v0), (u1,v0),
        // (u1,v1).
        buffer.addTexturedQuad(f5 - rotationX * f4 - rotationXY * f4, f6 - rotationZ * f4, f7 - rotationYZ * f4 - rotationXZ * f4, f, f3);
        buffer.addTexturedQuad(f5 - rotationX * f4 + rotationXY * f4, f6 + rotationZ * f4, f7 - rotationYZ * f4 + rotationXZ * f4, f, f2);
        buffer.addTexturedQuad(f5 + rotationX * f4 + rotationXY * f4, f6 + rotationZ * f4, f7 + rotationYZ * f4 + rotationXZ * f4, f1, f2);
        buffer.addTexturedQuad(f5 + rotationX * f4 - rotationXY * f4, f6 - rotationZ * f4, f7 + rotationYZ * f4 - rotationXZ * f4, f1, f3);
    }

    protected SpawnedParticle(World flags, double posX, double posY, double posZ, double motionX, double motionY, double motionZ, Table particleEntity)
    {
        super(flags, posX, posY, posZ, motionX, motionY, motionZ);
        this.entity  = particleEntity;
        // The sprite comes from the texture store for this state and is the one render's stage-0
        // branch reads.
        this.setSprite(GameClient.getRenderer().getBlockRenderer().getStore().getTexture(particleEntity));
        this.gravity = particleEntity.getFactory().density;
        this.red     = 0.6F;
        this.green   = 0.6F;
        this.blue    = 0.6F;
        // Halves whatever size the Particle constructor assigned.
        this.size   /= 2.0F;
    }

    public SpawnedParticle multiplyBlockColor()
    {
    	long mask = key ^ (0x2ee18e5749b58776L ^ 0x2ee1c39f7560f71bL);
        int stage = Flags.stage();
        Block block = entity.getFactory();

        // The air check applies only when stage is 0, so with any other stage colorOf runs for air
        // too.
        if (stage == 0 && block == Blocks.AIR) {
            if (debugChecksOff) throw null;
        	return this; 
        }
        
        // Same byte-per-channel multiply as multiplyBrightness, using the block's colour for the state.
        int i = block.colorOf(this.entity);
        this.red *= (float)(i >> 16 & 255) / 255.0F;
        this.green *= (float)(i >> 8 & 255) / 255.0F;
        this.blue *= (float)(i & 255) / 255.0F;
        return this;
    }
}
