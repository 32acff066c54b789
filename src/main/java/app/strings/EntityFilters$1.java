package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

/**
 * Accepts only living entities whose creature type is anything other than MobType.UNDEFINED.
 */
final class EntityFilters$1 implements Predicate {
	private static boolean assertionsOff;
	private static final long key = Bootstrap3.create(0x9fb169e6e39a75feL ^ 0x8c788d0d8c297a3bL, (0x2bafe5de24dfcdf2L ^ 0x568fb1b8e1721fdcL), MethodHandles.lookup().lookupClass()).scale(0x85704e22946cb29bL ^ 0x85700690c4e8e156L);

	@Override
	public boolean apply(Object paramObject) {
		// A non-Entity2 argument throws ClassCastException at this cast.
		return accepts((Entity2) paramObject);
	}

	public boolean accepts(Entity2 paramEntity)
	{
		long l = key ^ (0xc791751cd2eb9e0L ^ 0xc7925acb21649eaL);
		int flag = Flags.flowFlag();
		// the type check is only done while the flag is clear
		if (flag == 0) {
			if (!(paramEntity instanceof LivingEntity)) {
				return false;
			}
			if (assertionsOff) {
				throw null;
			}
		}
		if (((LivingEntity) paramEntity).getMobType() != MobType.UNDEFINED) {
			if (assertionsOff) {
				throw null;
			}
			return true;
		}
		return false;
	}
}
