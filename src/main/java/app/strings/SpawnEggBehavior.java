/*
 * Launches the stack as a projectile when Flags.mode() is 0 and Validator.hasFlag accepts the
 * stack's damage value. It spawns a Sheep built with that damage and uses the same speed and
 * spread tuning as ExperienceProjectileBehavior. With any other flag it returns the stack
 * unchanged.
 */
package app.strings;

final class SpawnEggBehavior implements ItemInteractor {
	public static boolean assertionsDisabled;
	/**
	 * One ItemAction is created per instance and reused on every call that fails the check.
	 */
	private final ItemAction fallback = new ItemAction();
	/**
	 * Computed once at class load; apply XORs it with a constant to get its local key.
	 */
	private static final long seed = Bootstrap3.create(0xA4D5DD89D805CE9AL ^ 0xDAC184CF8115130L, 0x198645DB929E634CL ^ 0x113EC74D8B7D85A7L, SpawnEggBehavior.class).scale(0xFC0F0A01AD4AFACEL ^ 0xFC0F1BA429E086B4L);

	/**
	 * Returns its argument unchanged so the catch can write throw rethrow(e).
	 */
	private static PayloadException rethrow(final PayloadException e) {
		return e;
	}

	@Override
	public ItemStack apply(final ActionContext context, final ItemStack itemStack) {
		final long key = seed ^ (0xD5DDC1000DFC87F8L ^ 0xD5DDF57B67E8C4F0L);
		final int flag = Flags.mode();
		ItemStack itemStack2;

		try {
			itemStack2 = itemStack;
			if (flag == 0) {
				// Items that fail the check are handled by the plain drop action.
				if (!Validator.hasFlag(itemStack2.getDamage())) {
					return this.fallback.apply(context, itemStack);
				}
				if (SpawnEggBehavior.assertionsDisabled) {
					throw null;
				}
				// A new anonymous action is built on each call: velocity times 1.25, inaccuracy
				// times 0.5. Its result is the stack that apply returns.
				itemStack2 = new app.strings.ProjectileAction() {
					@Override
					protected float getVelocity() {
						return super.getVelocity() * 1.25F;
					}

					@Override
					protected ShapeDrawer createProjectile(final World world, final Position3 pos) {
						// Passes the same damage value that hasFlag accepted.
						return new Sheep(world, pos.getX(), pos.getY(), pos.getZ(), itemStack.getDamage());
					}

					@Override
					protected float getInaccuracy() {
						return super.getInaccuracy() * 0.5f;
					}
				}.apply(context, itemStack);
				if (SpawnEggBehavior.assertionsDisabled) {
					throw null;
				}
			}
		} catch (final PayloadException e) {
			throw rethrow(e);
		}
		if (SpawnEggBehavior.assertionsDisabled) {
			throw null;
		}
		return itemStack2;
	}
}
