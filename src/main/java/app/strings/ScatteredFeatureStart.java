/*
 * Builds a 7 wide, 9 high, 7 deep structure piece and links it to neighbouring pieces. create
 * rotates a box into place and returns null when it fails isEligible or overlaps a listed piece.
 * generate lays a floor, fills the body with Blocks.Config and adds L-shaped corner pillars. It
 * tops each side's middle span with a wall block over a fence, then extends the floor downward
 * unless the control flag is set. addChildren then asks the parent SlotGroup for pieces ahead and
 * on both sides.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class ScatteredFeatureStart extends BasePieceGenerator {
    private static final long key21 = Bootstrap3.create(0x80dbe97c6996e1dbL ^ 0x4551d71e94795e19L, 0x2349aff42dcbde53L ^ 0xabb68e2b40208638L, MethodHandles.lookup().lookupClass()).scale(0xb6b7ffc1c7a26d91L ^ 0xb6b766663ea8dc95L);
    public static boolean assertionsDisabled;

    /**
     * The seed goes to the base constructor, while the box and orientation are kept as given.
     * random is unused.
     */
    public ScatteredFeatureStart(int seed,
                                 Random random,
                                 Box box,
                                 Direction orientation) {
        super(seed);
        this.orientation = orientation;
        this.boundingBox = box;
    }

    public static ScatteredFeatureStart create(List pieces,
                                               Random random,
                                               int x,
                                               int y,
                                               int z,
                                               Direction orientation,
                                               int seed) {
        long seed5 = key21 ^ (0x5808ea228565d24aL ^ 0x5808bba21c6bc2ccL);
        // The box is shifted two blocks sideways before rotation. Its 7 by 9 by 7 size covers
        // coordinates 0..6, 0..8, 0..6, although generate draws no higher than y = 7.
        Box box = Box.createRotated(x, y, z, -2, 0, 0, 7, 9, 7, orientation);
        // A null result leaves pieces unchanged. On success the caller still has to add the
        // returned piece.
        if (!isEligible(box) || StructurePiece.findIntersecting(pieces, box) != null) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        ScatteredFeatureStart piece = new ScatteredFeatureStart(seed, random, box, orientation);
        if (assertionsDisabled) {
            throw null;
        }
        return piece;
    }

    @Override
    public boolean generate(World flags,
                         Random random,
                         Box box) {
        long seed6 = key21 ^ (0x6c90942664734871L ^ 0x6c90836bd1b7b63fL);
        // The floor is y 0 and 1 over the full 7 × 7 footprint.
        fillWithBlocks(flags, box, 0, 0, 0, 6, 1, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // The Config fill reaches y = 7, one layer above the pillars and lintels. That top layer
        // therefore stays Config.
        fillWithBlocks(flags, box, 0, 2, 0, 6, 7, 6, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        // Each corner pillar is two blocks long along each side, from y 2 to 6. It is built from
        // one fill along x here and one along z below.
        fillWithBlocks(flags, box, 0, 2, 0, 1, 6, 0, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 2, 6, 1, 6, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 5, 2, 0, 6, 6, 0, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 5, 2, 6, 6, 6, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 2, 0, 0, 6, 1, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 2, 5, 0, 6, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 6, 2, 0, 6, 6, 1, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // The flag is only checked in the floor loop, so every fill above and below this read is
        // already in place if generate returns false.
        int spreadIter = Flags.getControlFlag();
        fillWithBlocks(flags, box, 6, 2, 5, 6, 6, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // On each side the middle span, 2 to 4, gets a wall block at y = 6 over a fence at y = 5.
        // The Config fill is left in y 2 to 4 of that span.
        fillWithBlocks(flags, box, 2, 6, 0, 4, 6, 0, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 2, 5, 0, 4, 5, 0, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
        fillWithBlocks(flags, box, 2, 6, 6, 4, 6, 6, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 2, 5, 6, 4, 5, 6, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 6, 2, 0, 6, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 5, 2, 0, 5, 4, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
        fillWithBlocks(flags, box, 6, 6, 2, 6, 6, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 6, 5, 2, 6, 5, 4, Blocks.NETHER_BRICK_FENCE.getDefaultState(), Blocks.NETHER_BRICK_FENCE.getDefaultState(), false);
        // fill every floor column downwards; a set control flag aborts placement
        for (int x = 0; x <= 6; x++) {
            // This test runs before any column is filled. A nonzero flag returns false with no
            // downward fill. With zero, the loop makes 7 × 7 = 49 fillDownwards calls, each
            // starting at y = -1.
            if (spreadIter != 0) {
                return false;
            }
            for (int z = 0; z <= 6; z++) {
                fillDownwards(flags, Blocks.WALL.getDefaultState(), x, -1, z, box);
            }
        }
        return true;
    }

    @Override
    public void addChildren(StructurePiece parent,
                            List pieces,
                            Random random) {
        // The Start piece passes offset 2, 0 for the piece ahead and 0, 2 for each side, all with
        // false. ScatteredFeatureAlt uses 1 and true instead.
        placeNextPiece((SlotGroup) parent, pieces, random, 2, 0, false);
        placeNextPieceLeft((SlotGroup) parent, pieces, random, 0, 2, false);
        placeNextPieceRight((SlotGroup) parent, pieces, random, 0, 2, false);
    }

    public ScatteredFeatureStart() {
    }
}
