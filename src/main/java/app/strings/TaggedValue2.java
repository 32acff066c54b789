/*
 * Tagged triple of a string, a value and a Boolean, held in the superclass, whose equality can
 * also match the bare held value. hashSeed is computed once at class initialization from a
 * bootstrap call. Flags.flag() decides whether the identity shortcut applies before falling back
 * to the superclass equality.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public final class TaggedValue2 extends ChartContext
{

    public TaggedValue2(String s, Object obj, Boolean boolean1)
    {
        super(s, obj, boolean1);
    }

    @Override
    public boolean equals(Object obj)
    {
        long key = (TaggedValue2.hashSeed ^ 0x8e005b030e54db58L ^ 0x8e0037231cf9f5eeL );
        int flags = Flags.flag();
        boolean same;
        try
        {
            // The identity shortcut on the held value only applies when no flag is set
            same = flags == 0 && getValue() == obj || super.equals(obj);
        }
        catch(PayloadException failure1)
        {
            // Both handlers throw the same PayloadException unchanged, so callers see the original
            // failure from the superclass comparison.
            try
            {
                throw passThrough(failure1);
            }
            catch(PayloadException failure2)
            {
                throw passThrough(failure2);
            }
        }
        if($assertionsDisabled$)
            throw null;
        else
            return same;
    }

    private static PayloadException passThrough(PayloadException failure)
    {
        return failure;
    }

    private static final long hashSeed = Bootstrap3.create(0xa0ddfaf4fed60162L ^ 0x27dbc9cff0ce3d47L, 0x5984d0e61311ec35L ^ 0x7788c9651b99cfb6L, MethodHandles.lookup().lookupClass()).scale(0x2358f7dc3f71416aL ^ 0x2358f4276a0b929cL);
    public static boolean $assertionsDisabled$;

}
