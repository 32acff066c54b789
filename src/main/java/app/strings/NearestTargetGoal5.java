package app.strings;

import java.lang.invoke.MethodHandles;

class NearestTargetGoal5 extends TargetSearchTask {
	private static final long classKey;
	final HostileCreature owner;
	public static boolean assertionsDisabled;

	@Override
	public boolean findTarget() {
		final long key = NearestTargetGoal5.classKey ^ (0x22a2dc8aa5affae7L ^ 0x22a2c987d50f4396L);
		final int salt = Flags.salt();
		final float brightness = this.mob.getBrightness(1.0f);
		final int check = salt;
		int comparison;

		try {
			comparison = brightness > 0.5f ? 1 : brightness == 0.5f ? 0 : -1;
		} catch (final PayloadException ex) {
			throw passThrough(ex);
		}
		if (check == 0) {
			if (comparison < 0) {
				return super.findTarget();
			}
			if (assertionsDisabled) {
				throw null;
			}
			comparison = (int) ((long) -930506199 ^ -930506199);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return (comparison & 1) != 0;
	}

	public NearestTargetGoal5(final HostileCreature creature, final Class targetClass) {
		super(creature, targetClass, (int) ((long) -644985001 ^ -644985002) != 0);
		this.owner = creature;
	}

	private static PayloadException passThrough(final PayloadException ex) {
		return ex;
	}

	static {
		classKey = Bootstrap3
				.create(0x55cb2f92ed2899cbL ^ 0x597cde2dd711ea28L, 0x53f1c3d4dde626c2L ^ 0x1ea4163498cba9a5L,
						MethodHandles.lookup().lookupClass())
				.scale(0x90a51d70d5fc231cL ^ 0x90a5f2de094405e8L);
	}
}
