package app.strings;

import com.google.common.base.Predicate;

class PersistentFilter implements Predicate /*<Creature>*/ {

	final TargetingMob outer;

	@Override
	public boolean apply(Object obj) {
		return this.matches((Creature) obj);
	}

	PersistentFilter(TargetingMob creature) {
		outer = creature;
	}

	public boolean matches(Creature mob) {
		return mob.getPersistent();
	}

}
