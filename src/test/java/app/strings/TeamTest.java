package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Scoreboard teams. GraphRegistry (which makes and links teams) has a hidden string table, so the
 * teams are made directly and linked as it links them, by adding to getChildren(); their options are
 * set as the client's team packet handler sets them (setShown).
 */
public class TeamTest {
    @Test
    public void membersNamesAreWrappedInPrefixAndSuffix() {
        ScoreTeam team = new ScoreTeam(null, "red");
        team.getChildren().add("Steve");
        assertTrue(team.getChildren().contains("Steve"));
        assertEquals("Steve", ScoreTeam.formatName(team, "Steve"));
        team.setShown("Red", "\u00a7c[R] ", "\u00a7r", 0, "always", ChatFormat.RED);
        assertEquals("\u00a7c[R] Steve\u00a7r", ScoreTeam.formatName(team, "Steve"));
        assertEquals("Alex", ScoreTeam.formatName(null, "Alex"));
    }

    // The team packet carries friendly fire in bit 0 and seeing invisible teammates in bit 1: what a
    // client is told reads back as sent; the name-tag option is found by the name the packet carries.
    @Test
    public void teamPacketOptionsReadBackAsSent() {
        ScoreTeam team = new ScoreTeam(null, "blue");
        assertEquals(0, team.getFriendlyFlags());
        for (int flags = 0; flags < 4; flags++) {
            team.setShown("Blue", "", "", flags, "hideForOwnTeam", ChatFormat.BLUE);
            assertEquals(flags, team.getFriendlyFlags());
        }
        assertSame(CriterionCategory.HIDE_FOR_OWN_TEAM, team.getKind());
    }

    // A new team shows name tags (case 1 of the switch) and death messages to everyone.
    @Test
    public void newTeamShowsNameTagsAndDeathMessagesToAll() {
        ScoreTeam team = new ScoreTeam(null, "green");
        assertSame(CriterionCategory.ALWAYS, team.getVisibility());
        assertSame(CriterionCategory.ALWAYS, team.getCategory());
        assertEquals(1, RenderStateSwitchMap.visibilityCases[team.getVisibility().ordinal()]);
        // Every category has its own case; none falls through to the switch's default.
        Set<Integer> cases = new HashSet<>();
        for (CriterionCategory category : CriterionCategory.values()) {
            cases.add(RenderStateSwitchMap.visibilityCases[category.ordinal()]);
        }
        assertEquals(Set.of(1, 2, 3, 4), cases);
    }

    // The own-team / other-team cases compare teams by identity, never by name.
    @Test
    public void teamsAreTheSameOnlyWhenIdentical() {
        ScoreTeam team = new ScoreTeam(null, "gold");
        assertTrue(team.sameAs(team));
        assertFalse(team.sameAs(new ScoreTeam(null, "gold")));
        assertFalse(team.sameAs(null));
    }
}
