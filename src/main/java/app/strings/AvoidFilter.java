package app.strings;

/** The rabbit's filter for what it runs from; it is CreeperPredicate's test under the name Cat uses. */
class AvoidFilter extends CreeperPredicate
{

    AvoidFilter(Cat cat)
    {
        super(cat);
    }
}
