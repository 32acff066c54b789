package app.strings;

import com.google.common.base.Predicate;

/**
 * Predicate matching entities that are a SlimeEntity; null gives false, and any non-Entity2
 * input fails the cast.
 */
class Animal2$1 implements Predicate
{
    final Animal2 outer;
    
    Animal2$1(final Animal2 animal) {
        this.outer = animal;
    }
    
    @Override
    public boolean apply(final Object object) {
        return this.isLivingState((Entity2)object);
    }
    
    public boolean isLivingState(final Entity2 entity) {
        return entity instanceof SlimeEntity;
    }
}
