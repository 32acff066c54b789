/*
 * Orders Candidate objects for sorting. compare casts both arguments and passes them to
 * comparePriority, which ranks them first by pattern kind and then by getPriority. The enclosing
 * ActionRegistry is kept in owner.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;

class ActionRegistry$1 implements Comparator
{
    final ActionRegistry owner;
    private static final long key = Bootstrap3.create(0xe56ed6a82cbf80aeL ^ 0xe171c5c650c549d0L,
            0xba15b4b8ed7e86b8L ^ 0x1d7494ee4a075a9eL, MethodHandles.lookup().lookupClass())
            .derive(0x3ea7d396ac175d1bL ^ 0x3ea72823fc39743cL);
    private static boolean assertionsOff;
    
    @Override
    public int compare(final Object o, final Object o2) {
        // Throws ClassCastException if either argument is not a Candidate.
        return this.comparePriority((Candidate)o, (Candidate)o2);
    }
    
    ActionRegistry$1(final ActionRegistry owner) {
        this.owner = owner;
    }
    
    // TilePattern entries sort before ListPattern entries; otherwise the higher priority comes first.
    public int comparePriority(final Candidate candidate, final Candidate candidate2) {
        final long n = ActionRegistry$1.key ^ 0x000035FC5380E635L;
        final int w = Flags.mode();
        int n2 = (candidate instanceof ListPattern ? 1 : 0);
        // Only mode 0 runs the pattern-kind checks and the descending priority order.
        if (w == 0) {
            if (n2 != 0 && candidate2 instanceof TilePattern) {
                return 1;
            }
            n2 = (candidate2 instanceof ListPattern ? 1 : 0);
            if (n2 != 0 && candidate instanceof TilePattern) {
                return -1;
            }
            n2 = candidate2.getPriority();
            // Example: priority 5 for candidate and 3 for candidate2 returns -1, so candidate
            // sorts first; equal priorities fall through and return 0 at the check below.
            if (n2 < candidate.getPriority()) {
                return -1;
            }
            n2 = candidate2.getPriority();
        }
        if (n2 <= candidate.getPriority()) {
            return 0;
        }
        return 1;
    }
}
