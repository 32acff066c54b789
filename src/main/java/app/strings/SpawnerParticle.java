/*
 * Invisible particle that, each tick, spawns particles of ParticleType.spawnType scattered around
 * itself and removes itself after lifetime ticks. Its progress, ticksExisted divided by lifetime,
 * is passed as the first speed value of every spawn. render draws nothing. When
 * Flags.currentState() returns nonzero, a single spawn happens and the particle removes itself in
 * that same tick.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SpawnerParticle extends Particle {
	public static boolean guardFlag;
	private static final long decryptKey = Bootstrap3.create(0x4d0f3cf920cc1bebL ^ 0xd5aea75d9b623f74L,
			0x680df170565c47f3L ^ 0xd913ec7e86398c9fL,
			MethodHandles.lookup().lookupClass()).scale(0x2958848073aec560L ^ 0x295868719cf280eaL);
	private int ticksExisted;
	private int lifetime = 943777613 ^ 943777605;

	@Override
	public void render(BufferBuilder buffer, Entity2 entity, float partialTick, float rotX,
			float rotZ, float rotYZ, float rotXY, float rotXZ) {
	}

	@Override
	public int getRenderPass() {
		return -674945026 ^ -674945025;
	}

	private static PayloadException unwrapException(PayloadException e1) {
		return e1;
	}

	@Override
	public void tick() {
long mask = SpawnerParticle.decryptKey ^ (0xcfb63d2ccc92eee0L ^ 0xcfb62b5b2ade4649L);

		int flags = Flags.currentState();
		int mode = flags;
		for (int i = 672452839 ^ 672452839; i < (2017170434 ^ 2017170436); ++i) {
			// The difference of two values in [0, 1) lies in (−1, 1), so × 4 scatters each spawn
			// up to 4 units from the position on every axis.
			double d0 = this.posX + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
			double d1 = this.posY + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
			double d2 = this.posZ + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
			try {
				// Progress rises from 0 toward 1 as ticksExisted nears lifetime and is sent as the
				// X speed; the colour array is empty.
				this.world.spawnParticle(ParticleType.spawnType, d0, d1, d2,
						(float) this.ticksExisted / (float) this.lifetime, 0.0D, 0.0D, new int[-715566298 ^ -715566298]);
				// A nonzero mode stops the loop after the first spawn.
				if (mode == 0) {
					continue;
				}
				break;
			} catch (PayloadException e) {
				throw unwrapException(e);
			}
		}

		// the tick count only advances once all spawns were done
		if (mode == 0) {
			this.ticksExisted += -1572484869 ^ -1572484870;
		}
		try {
			// A nonzero mode skips the lifetime check and reaches remove() at once.
			if (mode == 0) {
				if (this.ticksExisted != this.lifetime)
					return;
				if (guardFlag)
					throw null;
			}
			this.remove();
		} catch (PayloadException e) {
			throw unwrapException(e);
		}

	}

	protected SpawnerParticle(World flags, double x, double y, double z, double motionX,
			double motionY, double motionZ) {
		super(flags, x, y, z, 0.0D, 0.0D, 0.0D);
	}
}
