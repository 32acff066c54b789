/*
 * Tests for block positions, segments, a closed-cell rule and the variant roll. Each test builds
 * its own objects and checks the results directly; the tests share no state and need no set-up.
 */
package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Test;

/** Paths that the zero flow flag used to cut short in the block code. */
public class BlockRulesTest {

    @Test
    public void mutableRangeWalksEveryPositionOfTheBox() {
        // The coordinates are stored as strings, not as BlockPos objects, so the count still holds
        // if the range hands back one reused mutable position.
        Set<String> seen = new HashSet<>();
        // The corners are given with x in falling order (1, then 0), and the test still expects
        // the full box: 2 x values × 2 y values × 2 z values = 8 positions.
        for (BlockPos pos : BlockPos.mutableRange(new BlockPos(1, 2, 3), new BlockPos(0, 3, 4))) {
            seen.add(pos.getX() + "," + pos.getY() + "," + pos.getZ());
        }
        assertEquals(8, seen.size());
        // These are the box's lowest corner (0,2,3) and its highest corner (1,3,4).
        assertTrue(seen.contains("0,2,3") && seen.contains("1,3,4"));
    }

    @Test
    public void stepsReachTheSixSides() {
        BlockPos pos = new BlockPos(5, 64, 5);
        assertEquals(pos.down(), pos.stepDown());
        // the reeds' and cacti's height counts walk down with offsetDown
        assertEquals(pos.down(2), pos.offsetDown(2));
        assertEquals(pos.up(), pos.stepY());
        Set<BlockPos> sides = new HashSet<>();
        // The four horizontal steps must keep y at 64 and must all differ, which the set checks by
        // reaching size 4.
        for (BlockPos side : new BlockPos[]{pos.stepX(), pos.stepNegativeX(), pos.stepSouth(), pos.stepNegativeZ()}) {
            assertEquals(64, side.getY());
            sides.add(side);
        }
        assertEquals(4, sides.size());
    }

    @Test
    public void segmentGrowsBothWays() {
        // After construction with 5, extending to 2 must lower the minimum and extending to 9 must
        // raise the maximum, so each end moves on its own.
        Segment segment = new Segment(Direction.NORTH, 5, 0);
        segment.extendTo(2);
        segment.extendTo(9);
        assertEquals(2, segment.getMin());
        assertEquals(9, segment.getMax());
    }

    @Test
    public void closedCellRuleRejectsAnyOpenSide() {
        RuleFactoryAlt rule = new RuleFactoryAlt();
        // A new MazeCell(0) is accepted, so a fresh cell counts as closed. Opening the west side
        // alone is then enough to reject it.
        MazeCell cell = new MazeCell(0);
        assertTrue(rule.accepts(cell));
        cell.openSides[Direction.WEST.index()] = true;
        assertFalse(rule.accepts(cell));
    }

    @Test
    public void variantRollPicksEachKind() {
        // Each roll from 1 to 4 must give a different bonus kind's typeId.
        assertEquals(ItemKind.bonusKindOne.typeId, rolled(1));
        assertEquals(ItemKind.bonusKindFive.typeId, rolled(2));
        assertEquals(ItemKind.bonusKindTen.typeId, rolled(3));
        assertEquals(ItemKind.bonusKindFourteen.typeId, rolled(4));
    }

    /**
     * Returns the type that randomizeType sets when every nextInt call returns roll, whatever
     * bound is asked for. The type starts at -1, so a roll that sets nothing comes back as -1.
     */
    private static int rolled(final int roll) {
        VariantData data = new VariantData();
        data.type = -1;
        // Only nextInt(int) is overridden; every other Random method keeps its normal seeded
        // behaviour.
        data.randomizeType(new Random() {
            @Override
            public int nextInt(int bound) {
                return roll;
            }
        });
        return data.type;
    }
}
