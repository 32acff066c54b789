/*
 * A glowing particle that sinks slowly, shrinks through the second half of its life and can blend
 * toward a target colour. With its trail flag set, it leaves stationary, half-aged copies of
 * itself, which go to the particle manager given at construction. Copies carry the colour, target
 * and following flag but not the trail flag, so they spawn no further copies. The following flag
 * makes it blink late in life.
 */
package app.strings;

public class TrailParticle extends Particle {
	public static boolean assertionsDisabled;

	public TrailParticle(World world, double x, double y, double z, double vx, double vy, double vz, ParticleManager spawnCallback) {
		super(world, x, y, z);
		this.motionX = vx;
		this.motionY = vy;
		this.motionZ = vz;
		this.spawnCallback = spawnCallback;
		this.size *= 0.75F;
		// The lifetime is 48 to 59 ticks, so maxAge / 2, used as a divisor below, is at least 24
		// and never zero.
		this.maxAge = 48 + random.nextInt(12);
		this.noClip = 0 != 0;
	}

	@Override
	public void tick() {
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		int flag = Flags.controlFlag();
		this.prevPosZ = this.posZ;
		int oldAge = this.age++;
		// with a non-zero control flag the spawn test at the end uses this value instead of the age parity
		int spawnValue = oldAge;
		boolean moves = true;
		if (flag != 0) {
			if (oldAge > this.maxAge) {
				this.setScale(1.0F - ((float)this.age - (float) (this.maxAge / 2)) / (float) this.maxAge);
				spawnValue = this.hasTarget ? 1 : 0;
				moves = false;
			}
		} else {
			if (oldAge >= this.maxAge) {
				if (assertionsDisabled) {
					throw null;
				}
				this.kill();
				if (assertionsDisabled) {
					throw null;
				}
			}
			if (assertionsDisabled) {
				throw null;
			}

			if (this.age > this.maxAge / 2) {
				// The particle shrinks linearly past half life; for example, maxAge 50 at age 40
				// gives 1 - 15/50 = 0.7.
				this.setScale(1.0F - ((float)this.age - (float) (this.maxAge / 2)) / (float) this.maxAge);
				if (assertionsDisabled) {
					throw null;
				}
				if (this.hasTarget) {
					if (assertionsDisabled) {
						throw null;
					}
					// Each tick, every channel moves 20% of its remaining gap toward the target
					// colour.
					this.red += (this.targetRed - this.red) * 0.2F;
					this.green += (this.targetGreen - this.green) * 0.2F;
					this.blue += (this.targetBlue - this.blue) * 0.2F;
					if (assertionsDisabled) {
						throw null;
					}
				}
			}
		}

		if (moves) {
			// spawnDelay is added as a base; for example, maxAge 50 at age 25 gives 160 + 3 = 163.
			this.setBrightness(this.spawnDelay + (7 - this.age * 8 / this.maxAge));

			this.motionY -= 0.004D;
			this.move(this.motionX, this.motionY, this.motionZ);
			this.motionX *= (double)0.91F;
			this.motionY *= (double)0.91F;
			this.motionZ *= (double)0.91F;
			spawnValue = this.onGround ? 1 : 0;
		}

		int spawnDivisor;
		if (flag == 0) {
			if (this.onGround) {
				if (assertionsDisabled) {
					throw null;
				}
				this.motionX *= (double)0.7F;
				this.motionZ *= (double)0.7F;
				if (assertionsDisabled) {
					throw null;
				}
			}

			// Copies are spawned only with trail set, and only in the first half of life.
			if (!this.trail) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (this.age >= this.maxAge / 2) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
			if (assertionsDisabled) {
				throw null;
			}
			// age + maxAge is even on every other tick, so with maxAge 50 copies appear at ages 2,
			// 4, and so on up to 24.
			spawnValue = this.age + this.maxAge;
			spawnDivisor = 2;
			if (assertionsDisabled) {
				throw null;
			}
		} else {
			// A spawnValue of 0 divides evenly, so in this mode a copy spawns whenever the
			// particle is off the ground, or past maxAge with no target.
			spawnDivisor = this.maxAge / 2;
		}

		if (spawnValue % spawnDivisor != 0) {
			return;
		}
		// The copy starts at rest at this position; setting its age to half its own lifetime puts
		// it straight into the shrinking half.
		Particle copy = new TrailParticle(this.world, this.posX, this.posY, this.posZ, 0.0D, 0.0D, 0.0D, this.spawnCallback);
		if (assertionsDisabled) {
			throw null;
		}
		((TrailParticle) copy).setScale(0.99F);
		((TrailParticle) copy).setColor(this.red, this.green, this.blue);
		((TrailParticle) copy).age = ((TrailParticle) copy).maxAge / 2;

		if (flag == 0) {
			if (this.hasTarget) {
				if (assertionsDisabled) {
					throw null;
				}
				((TrailParticle) copy).hasTarget = true;
				((TrailParticle) copy).targetRed = this.targetRed;
				((TrailParticle) copy).targetGreen = this.targetGreen;
				((TrailParticle) copy).targetBlue = this.targetBlue;
				if (assertionsDisabled) {
					throw null;
				}
			}

			((TrailParticle) copy).following = this.following;
		}
		this.spawnCallback.addParticle(copy);
	}

	@Override
	public BoundingBox getCollisionBoundingBox() {
		return null;
	}

	@Override
	public int getBrightnessForRender(float f) {
		return 15728880;
	}

	@Override
	public float getBrightness(float f) {
		return 1.0F;
	}

	@Override
	public boolean canBePushed() {
		return 0 != 0 ;
	}

	public void setTargetColor(int color) {
		// Splits a 24-bit RGB int into channels in the range 0..1; for example, 0x336699 gives
		// 0.2, 0.4 and 0.6. It also marks the target as set, so tick starts fading toward it.
		this.targetRed = (float) ((color & 16711680) >> 16) / 255.0F;
		this.targetGreen = (float) ((color & '\uff00') >> 8) / 255.0F;
		this.targetBlue = (float) ((color & 255) >> 0) / 255.0F;
		this.hasTarget = (1 != 0);
	}

	/**
	 * Uses the same channel split as setTargetColor, but applies the colour at once through the
	 * float overload.
	 */
	public void setColor(int color) {
		float f1 = (float) ((color & 16711680) >> 16) / 255.0F;
		float f2 = (float) ((color & '\uff00') >> 8) / 255.0F;
		float f3 = (float) ((color & 255) >> 0) / 255.0F;
		float f4 = 1.0F;
		this.setColor(f1 * f4, f2 * f4, f3 * f4);
	}

	public void setFollowing(boolean b) {
		this.following = b;
	}

	public void setTrail(boolean trail) {
		this.trail = trail;
	}

	@Override
	public void render(BufferBuilder worldRendererIn, Entity2 entityIn, float partialTicks, float x, float y, float z, float dx, float dy) {
		// A following particle blinks after a third of its life and is hidden while (age + maxAge)
		// / 3 is odd; with maxAge 48, ages 16–17 are hidden and 18–20 are drawn.
		if (this.following && this.age >= this.maxAge / 3) {
			if (assertionsDisabled) {
				throw null;
			}
			if ((this.age + this.maxAge) / 3 % 2 != 0) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		super.render(worldRendererIn, entityIn, partialTicks, x, y, z, dx, dy);
		if (assertionsDisabled) {
			throw null;
		}
	}

	private final ParticleManager spawnCallback;
	/**
	 * A constant base that is added to the brightness on each moving tick.
	 */
	private int spawnDelay = 160;
	private boolean hasTarget;
	private float targetRed;
	private boolean following;
	private boolean trail;
	private float targetGreen;
	private float targetBlue;
}
