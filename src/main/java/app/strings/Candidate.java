/*
 * Declares what a ranked candidate supplies: entries for an action list, a default entry, a
 * priority and an acceptance test.
 */
package app.strings;

public interface Candidate
{
    ItemStack getEntry(final ActionList actionList);
    
    ItemStack getDefaultEntry();
    
    ItemStack[] getEntries(final ActionList actionList);
    
    int getPriority();
    
    boolean accepts(final ActionList actionList, final World flags);
}
