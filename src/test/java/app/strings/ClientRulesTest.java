/*
 * Tests that a named sound source counts as playing while it is playing or paused, and that saves
 * sort newest first and then by name.
 */
package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

// Client paths that did their work only under a non-zero flow flag.
public class ClientRulesTest {

    @Test
    public void aSourceCountsAsPlayingWhilePlayingOrPaused() {
        // newSource registers "step" without starting it, so it does not count as playing until
        // play is called.
        CheckingSoundSystem sounds = new CheckingSoundSystem(null);
        sounds.newSource(false, "step", null, "step.ogg", false, 0.0F, 0.0F, 0.0F, 0, 16.0F);
        assertFalse(sounds.playing("step"));
        sounds.play("step");
        assertTrue(sounds.playing("step"));
        sounds.pause("step");
        assertTrue(sounds.playing("step"));
        // An unknown source name gives false rather than an exception.
        assertFalse(sounds.playing("missing"));
    }

    @Test
    public void savesSortNewestFirstThenByName() {
        VersionKey old = new VersionKey("a", "A", 100L, 0L, null, false, false, false);
        VersionKey newer = new VersionKey("c", "C", 300L, 0L, null, false, false, false);
        // sameTime shares the value 300 with newer, so the name decides between them: "b" comes
        // before "c".
        VersionKey sameTime = new VersionKey("b", "B", 300L, 0L, null, false, false, false);
        List<VersionKey> saves = new ArrayList<>(Arrays.asList(old, newer, sameTime));
        // The sort uses VersionKey.compareTo, which orders by the third constructor value, largest
        // first.
        Collections.sort(saves);
        assertEquals(Arrays.asList(sameTime, newer, old), saves);
        // The older save sorts after a newer one whichever side it is on.
        assertTrue(old.compareTo(newer) > 0);
        assertTrue(newer.compareTo(old) < 0);
    }
}
