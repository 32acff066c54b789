/*
 * Guava predicate that accepts an object only when, cast to EntityXpOrb, its getPersistent()
 * returns true; the constructor only stores the mob.
 */
package app.strings;

import com.google.common.base.Predicate;

class PersistentFilter implements Predicate /*<Creature>*/ {

	final TargetingMob outer;

	@Override
	public boolean apply(Object obj) {
		return this.matches((EntityXpOrb) obj);
	}

	PersistentFilter(TargetingMob creature) {
		outer = creature;
	}

	public boolean matches(EntityXpOrb mob) {
		return mob.getPersistent();
	}

}
