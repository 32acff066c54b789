/*
 * Holds one row of a profiling report: a label, its share of the parent section's total and its
 * share of the root total. Sorting by its ordering puts larger shares first.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public final class ProfileEntry implements Comparable
{
    public String label;
    public double percent;
    public double relativePercent;
    private static final long key = Bootstrap3.create(0xBC5F2B0A71E27FEEL, 0xBE43319893ADA680L, MethodHandles.lookup().lookupClass()).scale(0x7E8D510602C7L);

    public ProfileEntry(String name, double percentage, double relativePercentage)
    {
        this.label = name;
        this.percent = percentage;
        this.relativePercent = relativePercentage;
    }

    /**
     * Keeps every other bit of the low 24 bits of the label hash and adds 0x444444, so the result
     * lies between 0x444444 and 0xEEEEEE. For example, a hash of 0xFFFFFF gives 0xAAAAAA +
     * 0x444444 = 0xEEEEEE.
     */
    public int labelHash()
    {
        return ((this.label.hashCode() & 0xAAAAAA) + 0x444444);
    }

    private static PayloadException wrap(PayloadException node)
    {
        return node;
    }

    /**
     * Descending by percent: for example, an entry at 60 sorts before one at 40. Equal
     * percentages, and NaN, fall through to reverse label order.
     */
    public int compareByPercent(final ProfileEntry other)
    {
        int result = (other.percent < this.percent) ? -1 : (other.percent == this.percent) ? 0 : 1;
        if(result < 0)
        {
            return -1;
        }
        result = (other.percent > this.percent) ? 1 : (other.percent == this.percent) ? 0 : -1;
        if(result > 0)
        {
            return 1;
        }
        return other.label.compareTo(this.label);
    }

    /**
     * Used by Collections.sort in summarize. Comparing with anything other than a ProfileEntry
     * throws ClassCastException.
     */
    @Override
    public int compareTo(final Object t)
    {
        return this.compareByPercent((ProfileEntry)t);
    }
}
