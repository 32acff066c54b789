/*
 * Matches any entity that is an EntityCreeper; apply never consults the stored cat.
 */
package app.strings;

import com.google.common.base.Predicate;

class CreeperPredicate implements Predicate<Entity2>
{

    CreeperPredicate(Cat cat)
    {
        this.cat = cat;
    }

    public boolean apply(Entity2 entity)
    {
        return entity instanceof EntityCreeper;
    }

    final Cat cat;
}
