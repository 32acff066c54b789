/*
 * A particle that physics does not move: each tick its position is computed from its spawn point,
 * its fixed motion vector and its age fraction, so it starts one motion vector plus one unit up
 * from the spawn point and ends exactly there. As it ages, render grows it from zero to its
 * initial scale, getBrightness blends toward full brightness and getBrightnessForRender raises the
 * high lightmap byte, all driven by age / maxAge. The constructor stores the start point, a random
 * scale, a tint with red cut to 90% and green to 30%, and a lifetime of 40 to 49 ticks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FadeParticle extends Particle {
	
	private double startX;
	private double startY;
	private double startZ;
	
	private float initialScale;
	
	private static final long key = Bootstrap3.create(0x585adfbd9c690424L ^ 0xee4d27690206767L, 0x1f755dbb2c6d6a03L ^ 0xc5524d63d849705L, MethodHandles.lookup().lookupClass()).scale(0xa7610a5f0c808edL ^ 0xa760354160e7bddL);
	
	@Override
	public float getBrightness(float partialTicks) {
		float f = super.getBrightness(partialTicks);
		// The fourth power keeps the base brightness until late: at half life f1 is 0.0625, so the
		// result is f * 0.9375 + 0.0625.
		float f1 = (float)this.age / (float)this.maxAge;
		f1 = f1 * f1 * f1 * f1;
		return f * (1.0F - f1) + f1;
	}
	
	@Override
	public void tick() {
		long l = key ^ (0x37dc6acd756e7b80L ^ 0x37dc5df045eab872L);
		this.lastTickPosX = this.posX;
		this.lastTickPosY = this.posY;
		this.lastTickPosZ = this.posZ;
		float f = (float)this.age / (float)this.maxAge;
		// f1 = 2f² - f is 0 at f = 0 and f = 0.5 and 1 at f = 1, so factor stays near 1 (1.125 at
		// f = 0.25) before falling to 0, while the last term lowers Y's lift from +1 to 0.
		float f1 = -f + f * f * 2.0F;
		float factor = (1.0F - f1);
		this.posX = this.startX + this.motionX * factor;
		this.posY = this.startY + this.motionY * factor + (1.0F - f);
		this.posZ = this.startZ + this.motionZ * factor;
		
		// Age is tested before it is incremented, so the particle is marked dead on the tick where
		// age already equals maxAge.
		if (this.age++ >= this.maxAge) {
			this.setDead();
		}
	}
	
	@Override
	public int getBrightnessForRender(float partialTicks) {
		long l = key ^ (0x45208fe7283e07b4L ^ 0x4520e249269a0213L);
		int packed = super.getBrightnessForRender(partialTicks);
		
		float progress = (float)this.age / (float)this.maxAge;
		progress = progress * progress;
		int check = Flags.opaqueB();
		progress = progress * progress;
		
		int b2 = packed & 255;
		// progress to the fourth power times 240 is added to bits 16 to 23, so half life adds 15;
		// the sum is capped at 240 and repacked with only the low byte kept.
		int b3 = (packed >> 16 & 255) + (int)(progress * 15.0F * 16.0F);
		if (check != 0) {
			return b3 | 240;
		}
		if (b3 > 240) {
			b3 = 240;
		}
		return b2 | b3 << 16;
	}
	
	protected FadeParticle(World flags, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn) {
		super(flags, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		this.motionX=xSpeedIn;
		this.motionY=ySpeedIn;
		this.motionZ=zSpeedIn;
		this.posX=xCoordIn;
		this.startX=xCoordIn;
		this.posY=yCoordIn;
		this.startY=yCoordIn;
		this.posZ=zCoordIn;
		this.startZ=zCoordIn;
		
		float f = this.rand.nextFloat() * 0.6F + 0.4F;
		// Scale comes from [0.5, 0.7) and is kept in initialScale because render overwrites size
		// every frame.
		this.initialScale = this.size = this.rand.nextFloat() * 0.2F + 0.5F;
		
		this.blue = this.green = this.red = 1.0F * f;
		
		this.green *= 0.3F;
		this.red *= 0.9F;
		
		this.maxAge = (int)(Math.random() * 10.0D) + 40;
		// tick writes positions directly and never calls move.
		this.noClip = true;
		this.setTextureIndex((int)(Math.random() * 8.0D));
	}
	
	@Override
	public void render(BufferBuilder worldRendererIn, Entity2 entityIn, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
		// remaining falls from 1 to 0 over the lifetime, so size rises from 0 to initialScale; at
		// half life it is 0.75 * initialScale.
		float remaining = 1.0F - ((float)this.age + partialTicks) / (float)this.maxAge;
		this.size = this.initialScale * (1.0F - remaining * remaining);
		super.render(worldRendererIn, entityIn, partialTicks, rotX, rotZ, rotYZ, rotXY, rotXZ);
	}
	
}
