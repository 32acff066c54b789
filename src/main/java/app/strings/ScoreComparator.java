/*
 * Orders player list entries so that non-spectators come first, then by the name of the ScoreTeam
 * from getEntry (a missing one counts as an empty name), then by profile name. compare casts both
 * arguments and delegates to compareEntries, which builds one Guava ComparisonChain over these
 * three keys.
 */
package app.strings;

import com.google.common.collect.ComparisonChain;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;

class ScoreComparator implements Comparator
{
    private static boolean assertionsOff;
    private static final long comparatorKey = Bootstrap3.create(0x5ce17df4ac86778aL ^ 0x5140d06262a7226bL, 0x99ca79023974b99fL ^ 0xc1de23e3806f5bfdL, MethodHandles.lookup().lookupClass()).scale(0x7cc4edd03b544a62L ^ 0x7cc48b8b85accd0dL);
    
    public int compareEntries(final PlayerInfoEntry loadedClass, final PlayerInfoEntry loadedClass2) {
        final long key = comparatorKey ^ (0x2a9287a69ca79e9bL ^ 0x2a92d9da70eebd63L);
        final ScoreTeam firstEntry = loadedClass.getEntry();
        final int flag = Flags.previousFlag();
        final ScoreTeam secondEntry = loadedClass2.getEntry();
        ComparisonChain start;
        int firstActive;
        try {
            start = ComparisonChain.start();
            // Any game mode except SPECTATOR sets the flag by XORing two different constants, so
            // it is nonzero; a spectator gets a constant XORed with itself, which is zero.
            if (loadedClass.getGameMode() != ConfigEntry.SPECTATOR) {
                firstActive = (int)((long)-76696999 ^ -76697000);
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
            else {
                firstActive = (int)((long)1497340073 ^ 1497340073);
            }
        }
        catch (PayloadException ex) {
            // passThrough returns the exception unchanged, so the original PayloadException is
            // rethrown.
            throw passThrough(ex);
        }
        int secondActive;
        try {
            if (loadedClass2.getGameMode() != ConfigEntry.SPECTATOR) {
                secondActive = (int)((long)1734702528 ^ 1734702529);
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
            else {
                secondActive = (int)((long)153875021 ^ 153875021);
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        ComparisonChain chain;
        String s;
        try {
            // compareTrueFirst places the entry whose flag is true ahead, so an active player
            // precedes a spectator; ties fall through to the names.
            chain = start.compareTrueFirst(firstActive != 0, secondActive != 0);
            // Whatever flag holds, a non-null entry contributes getName(). A null entry compares
            // as the empty string, which sorts before any non-empty name.
            if (flag == 0 && firstEntry != null) {
                s = firstEntry.getName();
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
            else if (firstEntry == null) {
                s = "";
            }
            else {
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
                s = firstEntry.getName();
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        String s2;
        try {
            if (flag == 0 && secondEntry != null) {
                s2 = secondEntry.getName();
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
            else if (secondEntry == null) {
                s2 = "";
            }
            else {
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
                s2 = secondEntry.getName();
                if (ScoreComparator.assertionsOff) {
                    throw null;
                }
            }
        }
        catch (PayloadException ex) {
            throw passThrough(ex);
        }
        // Profile names break ties left by game mode and team name; result() gives the first
        // nonzero comparison, or zero if all of them match.
        return chain.compare(s, s2).compare(loadedClass.getProfile().getName(), loadedClass2.getProfile().getName()).result();
    }
    
    private static PayloadException passThrough(final PayloadException ex) {
        return ex;
    }
    
    @Override
    public int compare(final Object o, final Object o2) {
        // Both arguments must be PlayerInfoEntry; anything else throws ClassCastException at these
        // casts.
        return this.compareEntries((PlayerInfoEntry)o, (PlayerInfoEntry)o2);
    }
}
