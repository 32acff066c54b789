/*
 * Guava predicate that accepts only EntityCreeper instances, casting each input to Entity2 first,
 * so other types throw ClassCastException.
 */
package app.strings;

import com.google.common.base.Predicate;

class BiomeTypeCFilter implements Predicate {
    final BiomeTypeC owner;

    BiomeTypeCFilter(BiomeTypeC owner) {
        this.owner = owner;
    }

    public boolean accepts(Entity2 entity) {
        return entity instanceof EntityCreeper;
    }

    @Override
    public boolean apply(Object entity) {
        return this.accepts((Entity2) entity);
    }
}
