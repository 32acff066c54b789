package app.strings;

import com.google.common.base.Predicate;

class PersistentFilter implements Predicate /*<PathingMob>*/ {

	final TargetingMob outer;

	@Override
	public boolean apply(Object obj) {
		return this.matches((PathingMob) obj);
	}

	PersistentFilter(TargetingMob creature) {
		outer = creature;
	}

	public boolean matches(PathingMob mob) {
		return mob.getPersistent();
	}

}
