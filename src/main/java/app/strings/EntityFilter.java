/*
 * Guava predicate that accepts a living entity only if it is non-null, alive and at a position
 * from which its owning Element2 can see the sky.
 */
package app.strings;

import com.google.common.base.Predicate;

class EntityFilter implements Predicate {
    private static boolean assertionsDisabled;
    final Element2 owner;

    EntityFilter(Element2 owner) {
        this.owner = owner;
    }

    public boolean matches(LivingEntity entity) {
        int flag = Flags.getFlag();
        if (flag != 0) {
            // with the flag set only the alive check decides
            return entity.isAlive();
        }

        if (entity != null) {
            if (entity.isAlive() && this.owner.canSeeSky(entity.getPosition())) {
                if (assertionsDisabled) {
                    throw null;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean apply(Object entity) {
        // Casts without checking, so an argument that is not a LivingEntity throws
        // ClassCastException.
        return this.matches((LivingEntity)entity);
    }
}
