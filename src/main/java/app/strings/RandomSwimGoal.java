/*
 * Swim goal that always reports itself ready to run. On each tick it gives its squid a new random
 * swim vector with a 1-in-50 chance, or whenever the squid is out of water or has a zero vector.
 * Past an age of 100 it sets the vector to zero.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class RandomSwimGoal extends Goal2 {

	private AnimatedLimb owner;
	private static final long seed = Bootstrap3.create(0xb857c04fc4aad49L ^ 0x21df3fc94b4aafa7L, 0x51317d1bc239affbL ^ 0x6594fbfc10c13656L, MethodHandles.lookup().lookupClass()).deriveKey(0x140f9d29c6a7f833L ^ 0x140fef12f7d3c08dL);
	public static boolean guard;
	final AnimatedLimb squid;
	RandomSwimGoal(AnimatedLimb squid) {
		super();
		this.squid = squid;
		this.owner = this.squid;
	}

	@Override
	public boolean findTarget() {
		return true;
	}

	@Override
	public void tick() {
		// past an age of 100 the squid stops moving
		if (this.owner.getAge() > 100) {
			this.owner.moveTowards(0.0F, 0.0F, 0.0F);
		} else {
			Random random = this.owner.getRandom();

			if (random.nextInt(50) == 0
					|| !AnimatedLimb.isInWater(this.owner)
					|| !this.owner.checkLoadedFlag()) {
				random = this.owner.getRandom();

				// The heading f lies in [0, 2π). The horizontal components are 0.2·cos f and
				// 0.2·sin f, and the vertical component lies in [-0.1, 0.1). For example, f = 0
				// gives (0.2, f2, 0).
				float f = random.nextFloat() * (float) Math.PI * 2.0F;
				float f1 = MathHelper.fastCos(f) * 0.2F;
				float f2 = -0.1F
						+ this.owner.getRandom().nextFloat() * 0.2F;
				float f3 = MathHelper.fastSin(f) * 0.2F;
				this.owner.moveTowards(f1, f2, f3);
			}
		}
	}

}
