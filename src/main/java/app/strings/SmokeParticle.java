/*
 * A small puff that rises quickly, slows sharply and is marked dead on its seventh tick. The
 * constructor picks its colour by using xSpeedIn as a phase around a colour wheel and scales its
 * size; render grows the puff from nothing to full size within the first fraction of a tick; tick
 * moves it and applies drag.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SmokeParticle extends Particle {

	float baseScale;
	
	private static final long key = Bootstrap3.create(0xd160a7b55bbe3f94L ^ 0x752506dc5f32b930L, 0xd1e6ffd9f4efb30dL ^ 0xef6adb096e7a5726L, MethodHandles.lookup().lookupClass()).scale(0x5c1bc46865da8619L ^ 0x5c1b08cb9eb06a21L);
	
	@Override
	public void tick() {
		long l = key ^ (0x3e1086a096c7ca94L ^ 0x3e109a0d41974235L);
		this.lastTickPosX = this.posX;
		this.lastTickPosY = this.posY;
		this.lastTickPosZ = this.posZ;
		// The old age is compared, so with maxAge 6 the puff is marked dead on its seventh tick
		// yet still moves during it.
		int previousAge = this.age++;
		if (previousAge >= this.maxAge) {
			this.setDead();
		}
		this.move(this.motionX, this.motionY, this.motionZ);
		// An unchanged Y after move means vertical travel was blocked or zero; horizontal speed
		// then gains 10% before the shared 0.66 drag.
		if (this.posY == this.lastTickPosY) {
			this.motionX *= 1.1D;
			this.motionZ *= 1.1D;
		}
		this.motionX *= (double)0.66F;
		this.motionY *= (double)0.66F;
		this.motionZ *= (double)0.66F;
		if (!this.onGround) {
			return;
		}
		this.motionX *= (double)0.7F;
		this.motionZ *= (double)0.7F;
	}

	/**
	 * Renders the particle
	 */
	@Override
	public void render(BufferBuilder worldRendererIn, Entity2 entityIn, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
		// Multiplying by 32 saturates fast: with maxAge 6 the scale reaches 1 once age plus
		// partialTicks hits 0.1875.
		float f = ((float)this.age + partialTicks) / (float)this.maxAge * 32.0F;
		f = MathHelper.clampFloat(f, 0.0F, 1.0F);
		this.size = this.baseScale * f;
		super.render(worldRendererIn, entityIn, partialTicks, rotX, rotZ, rotYZ, rotXY, rotXZ);
	}

	protected SmokeParticle(World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, float scaleMultiplier) {
		super(flags, xCoordIn, yCoordIn, zCoordIn, 0.0D, 0.0D, 0.0D);
		// The superclass gets zero speeds; any motion it sets is cut to 1%, then 0.2 upward is
		// added.
		this.motionX *= (double)0.01F;
		this.motionY *= (double)0.01F;
		this.motionZ *= (double)0.01F;
		this.motionY += 0.2D;
		// Each channel is 0.65 * sin + 0.35 with phases a third of a turn apart, ranging -0.3 to
		// 1.0; xSpeedIn 0 gives red 0.35, green about 0.91, blue about -0.21.
		this.red = MathHelper.fastSin(((float)xSpeedIn + 0.0F) * (float)Math.PI * 2.0F) * 0.65F + 0.35F;
		this.green = MathHelper.fastSin(((float)xSpeedIn + 0.33333334F) * (float)Math.PI * 2.0F) * 0.65F + 0.35F;
		this.blue = MathHelper.fastSin(((float)xSpeedIn + 0.6666667F) * (float)Math.PI * 2.0F) * 0.65F + 0.35F;
		this.size *= 0.75F;
		// The shorter constructor passes 2.0, giving 1.5 times the superclass size.
		this.size *= scaleMultiplier;
		this.baseScale = this.size;
		this.maxAge = 6;
		this.noClip = false;
		this.setTextureIndex(64);
	}

	protected SmokeParticle(World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
		this(flags, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn, 2.0F);
	}
	
}
