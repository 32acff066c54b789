package app.strings;

import com.google.common.base.Predicate;
import com.google.common.primitives.Floats;

/**
 * Guava predicate that checks text typed into a FloatInputScreen.
 */
class FloatPredicate implements Predicate
{
    final FloatInputScreen outer;

    public boolean isFloat(String par1Str)
    {
        // tryParse returns null for text that is not a number, which then fails the check.
        Float f = Floats.tryParse(par1Str);
        // an empty input is accepted, otherwise a finite non-negative number is required
        return par1Str.length() == 0 || f != null && Floats.isFinite(f) && f >= 0.0F;
    }

    FloatPredicate(FloatInputScreen par1)
    {
        this.outer = par1;
    }

    @Override
    public boolean apply(Object par1Obj)
    {
        // Unchecked cast: a non-String argument throws ClassCastException.
        return this.isFloat((String)par1Obj);
    }
}
