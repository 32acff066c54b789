/*
 * Builds a 5 wide, 7 high, 5 deep structure piece and links it to neighbouring pieces. create
 * rotates a box into place and rejects it when it fails isEligible or overlaps a piece already in
 * the list. generate lays a solid floor, fills the body with Blocks.Config, raises four corner
 * pillars and a roof, then extends the floor downward unless the control flag is set. addChildren
 * asks the parent SlotGroup to attach pieces ahead and on both sides.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class ScatteredFeatureAlt extends BasePieceGenerator {
    private static final long key22 = Bootstrap3.create(0xb01466503cae4fddL ^ 0xe472d0ffc45ae48aL, 0x6d23dec2567fa3e7L ^ 0x43b747799e9bcceaL, MethodHandles.lookup().lookupClass()).scale(0x2411391df770f8deL ^ 0x2411893f48a5ff4fL);
    public static boolean assertionsDisabled;

    @Override
    public boolean generate(World flags,
                         Random random,
                         Box box) {
        long seed12 = key22 ^ (0x542246bc25107565L ^ 0x54227cb9a2a749feL);
        fillWithBlocks(flags, box, 0, 0, 0, 4, 1, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // The Config fill covers y 2 to 5 over the whole footprint first, and the corner pillars
        // are drawn after it at x and z in {0, 4}.
        fillWithBlocks(flags, box, 0, 2, 0, 4, 5, 4, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 2, 0, 0, 5, 0, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // The flag is read here but only acted on in the loop, so every wall and the roof are
        // already placed even when generate returns false.
        int spreadIter = Flags.getControlFlag();
        fillWithBlocks(flags, box, 4, 2, 0, 4, 5, 0, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 0, 2, 4, 0, 5, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        fillWithBlocks(flags, box, 4, 2, 4, 4, 5, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // The roof is y = 6, the top layer of the 7-high box.
        fillWithBlocks(flags, box, 0, 6, 0, 4, 6, 4, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // fill every floor column downwards; a set control flag aborts placement
        for (int x = 0; x <= 4; x++) {
            // This test runs before any column is filled. A nonzero flag returns false with no
            // downward fill at all. With zero, the loop makes 5 × 5 = 25 fillDownwards calls, each
            // starting at y = -1.
            if (spreadIter != 0) {
                return false;
            }
            for (int z = 0; z <= 4; z++) {
                fillDownwards(flags, Blocks.WALL.getDefaultState(), x, -1, z, box);
            }
        }
        return true;
    }

    public ScatteredFeatureAlt() {
    }

    @Override
    public void addChildren(StructurePiece parent,
                            List pieces,
                            Random random) {
        // The Alt piece gives the parent offsets 1, 0 for the piece ahead and 0, 1 for each side
        // piece, all with true. ScatteredFeatureStart passes 2 and false instead.
        placeNextPiece((SlotGroup) parent, pieces, random, 1, 0, true);
        placeNextPieceLeft((SlotGroup) parent, pieces, random, 0, 1, true);
        placeNextPieceRight((SlotGroup) parent, pieces, random, 0, 1, true);
    }

    /**
     * The seed goes to the base constructor, while the box and orientation are stored as given.
     * random is not used.
     */
    public ScatteredFeatureAlt(int seed,
                               Random random,
                               Box box,
                               Direction orientation) {
        super(seed);
        this.orientation = orientation;
        this.boundingBox = box;
    }

    public static ScatteredFeatureAlt create(List pieces,
                                             Random random,
                                             int x,
                                             int y,
                                             int z,
                                             Direction orientation,
                                             int seed) {
        long seed2 = key22 ^ (0x143b341e6ba97209L ^ 0x143b159f7fde522aL);
        // The box is shifted one block sideways from (x, y, z) and then rotated by orientation.
        // Its size, 5 by 7 by 5, matches the 0..4, 0..6, 0..4 coordinates that generate draws in.
        Box box = Box.createRotated(x, y, z, -1, 0, 0, 5, 7, 5, orientation);
        // create returns null without touching pieces when the box is ineligible or intersects a
        // listed piece. On success the piece is not added to pieces here, so the caller must add
        // it.
        if (!isEligible(box) || StructurePiece.findIntersecting(pieces, box) != null) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        ScatteredFeatureAlt piece = new ScatteredFeatureAlt(seed, random, box, orientation);
        if (assertionsDisabled) {
            throw null;
        }
        return piece;
    }
}
