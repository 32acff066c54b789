/*
 * Dust particle that slows down each tick, shrinks with age and brightens toward full light near
 * the end of its life. The constructor cuts the inherited motion to 1% and adds the given speed,
 * picks a random lifetime and keeps the starting size. render derives the size from age, tick
 * moves and damps the particle, and both brightness methods blend the base lighting toward full as
 * age nears maxAge. Every age-based formula divides by maxAge, which the constructor always sets
 * to at least 12.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class DustParticle extends Particle {
	/**
	 * Holds the size captured in the constructor; render scales this value each frame to get the
	 * drawn size.
	 */
	private float baseAlpha ;
	private static final long seed = Bootstrap3.create(0x1b99146ec4216098L ^ 0xde925249f1ae05c2L,
			0x1c130c52b5516059L ^ 0xac629d2e39954050L,
			MethodHandles.lookup().lookupClass()).scale(0xf3c68fd49d0a37e4L ^ 0xf3c6d40bd5b1fbfcL);

	public static boolean guardFlag;

	@Override
	public void render(BufferBuilder buffer, Entity2 entity,
			float partialTicks, float rotX, float rotZ, float rotYZ,
			float rotXY, float rotXZ) {
		// Life fraction used to shrink the particle: at f = 1 the factor is 1 - 0.5 = 0.5, so the
		// particle ends at half its starting size.
		float f = ((float) this.age + partialTicks) / (float) this.maxAge;
		this.size = this.baseAlpha * (1.0F - f * f * 0.5F);
		super.render(buffer, entity, partialTicks, rotX, rotZ, rotYZ, rotXY, rotXZ);
	}

	@Override
	public void tick() {
long mask = DustParticle.seed ^ (0xd3d72bd04f60f05aL ^ 0xd3d73f5cef62c42eL);

		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		// A nonzero state skips removal, movement and drag for this tick, and then only ground
		// friction applies, when oldAge is nonzero.
		int flagMask = Flags.currentState();
		this.prevPosZ = this.posZ;
		try {
			int mode = flagMask;
			int oldAge = this.age;
			// The age is raised before any check, so with maxAge 12 remove() is called in the tick
			// that starts with age 12.
			this.age += 1;
			int check;
			if (mode != 0) {
				check = oldAge;
			} else {
				// the age before this tick is compared
				if (oldAge >= this.maxAge) {
					if (guardFlag)
						throw null;
					// Execution carries on after remove(), so the particle still moves and is
					// damped in its last tick.
					this.remove();
					if (guardFlag)
						throw null;
				}
				this.move(this.motionX, this.motionY, this.motionZ);
				// Air drag of 0.96 per tick on every axis, so speed falls to about 66% after 10
				// ticks.
				this.motionX *= (double) 0.96F;
				this.motionY *= (double) 0.96F;
				this.motionZ *= (double) 0.96F;
				check = this.onGround ? 1 : 0;
				if (guardFlag)
					throw null;
			}
			// Only a particle on the ground gets the extra 0.7 friction, and only on X and Z;
			// vertical motion is left unchanged.
			if (check == 0)
				return;
			this.motionX *= (double) 0.7F;
			if (guardFlag)
				throw null;
			this.motionZ *= (double) 0.7F;
		} catch (PayloadException e) {
			throw unwrapException(e);
		}

	}

	@Override
	public int getBrightnessForRender(float partialTick) {
long mask = seed ^ (0x8ef1362609f14b62L ^ 0x8ef1783997d3b943L);

		int flags = Flags.currentMask();
		// Life fraction is clamped to 0..1, so a partialTick past maxAge cannot push the light
		// level above its cap.
		float f = ((float) this.age + partialTick) / (float) this.maxAge;
		try {
			int mode = flags;
			f = MathHelper.clampFloat(f, 0.0F, 1.0F);
			int i = super.getBrightnessForRender(partialTick);
			// Packed light keeps one value in the low byte and another in bits 16 to 23; only the
			// low value is raised. At f = 0.5 it gains 0.5 × 240 = 120.
			int j = i & 255;
			int k = i >> 16 & 255;
			j = j + (int) (f * 15.0F * 16.0F);
			// Both branches cap the raised value at 240 and put the upper value back at bit 16, so
			// the result is the same either way.
			if (mode == 0) {
				return Math.min(j, 240) | k << 16;
			}
			if (j > 240) {
				if (guardFlag)
					throw null;
				j = 240;
			}
			return j | k << 16;
		} catch (PayloadException e) {
			throw unwrapException(e);
		}

	}

	private static PayloadException unwrapException(PayloadException e1) {
		return e1;
	}

	@Override
	public float getBrightness(float partialTicks) {
		float f = ((float) this.age + partialTicks) / (float) this.maxAge;
		f = MathHelper.clampFloat(f, 0.0F, 1.0F);
		// Linear blend: f = 0 returns the base brightness unchanged, f = 1 returns 1.0, and f =
		// 0.5 returns the average of the two.
		return super.getBrightness(partialTicks) * f + (1.0F - f);
	}

	protected DustParticle(World flags, double x, double y,
			double z, double xSpeed, double ySpeed, double zSpeed) {
		super(flags, x, y, z, xSpeed, ySpeed,
				zSpeed);
		this.motionX = this.motionX * (double) 0.01F + xSpeed;
		this.motionY = this.motionY * (double) 0.01F + ySpeed;
		this.motionZ = this.motionZ * (double) 0.01F + zSpeed;
		x += (double) ((this.random.nextFloat() - this.random.nextFloat()) * 0.05F);
		y += (double) ((this.random.nextFloat() - this.random.nextFloat()) * 0.05F);
		z += (double) ((this.random.nextFloat() - this.random.nextFloat()) * 0.05F);
		this.baseAlpha = this.size;
		this.red = 1.0F;
		this.green = 1.0F;
		this.blue = 1.0F;
		// Math.random() × 0.8 + 0.2 lies in [0.2, 1.0), so 8 divided by it lies in (8, 40]; after
		// the cast and +4, maxAge is 12 to 44.
		this.maxAge = (int) (8.0D / (Math.random() * 0.8D + 0.2D)) + 4;
		this.noClip = 63 != 0;
		this.setSpriteIndex(48);
	}
}
