/*
 * Builds one straight structure piece: create checks that a candidate box fits and overlaps no
 * existing piece before constructing it, addChildren asks the base class to attach a following
 * piece, and generate writes the piece's blocks within the clipping box it is given. The type
 * value goes straight to the base constructor, while orientation and boundingBox are set here, so
 * they are in place before generate or addChildren run.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class LayoutGenerator extends BasePieceGenerator {
    private static final long lookupKey = Bootstrap3.bootstrap(0x4e698ebf4df0a8f4L ^ 0x7fd90ddc8e9a363L,
            0x48de26d0fd38506L ^ 0x5b91eea8a5f5d901L, MethodHandles.lookup().lookupClass())
            .decrypt(0xa49bb6a224a064a8L ^ 0xa49b99bdac915fb9L);
    public static boolean assertionsDisabled;

    public LayoutGenerator() {
    }

    /**
     * Returns null rather than throwing when the box fails the eligibility check or intersects any
     * piece in pieces, so callers must test for null; random is not used here.
     */
    public static LayoutGenerator create(List pieces, Random random, int x, int y, int z, Direction direction, int type) {
        long key = lookupKey ^ 0x1e430f0dd0f8L;

        try {
            // The sizes 5 and 19 match the extents generate draws in, x 0 to 4 and z 0 to 18.
            Box box = Box.createRotated(x, y, z, -1, -3, 0, 5, 10, 19, direction);
            if (BasePieceGenerator.isEligible(box) && StructurePiece.findIntersecting(pieces, box) == null) {
                if (assertionsDisabled) {
                    throw null;
                }

                LayoutGenerator piece = new LayoutGenerator(type, random, box, direction);
                if (assertionsDisabled) {
                    throw null;
                }

                return piece;
            } else {
                return null;
            }
        } catch (PayloadException e) {
            throw rethrow(e);
        }
    }

    public LayoutGenerator(int type, Random random, Box box, Direction direction) {
        super(type);
        this.orientation = direction;
        this.boundingBox = box;
    }

    @Override
    public void addChildren(StructurePiece start, List pieces, Random random) {
        // start is cast to SlotGroup, so passing any other piece type throws ClassCastException.
        this.placeNextPiece((SlotGroup)start, pieces, random, 1, 3, false);
    }

    @Override
    public boolean generate(World flags, Random random, Box box) {
        long key = lookupKey ^ 0x2ca71cbb0a7dL;
        // A solid deck two layers thick, at y 3 and 4, spans the whole length; the next fills put
        // CONFIG blocks above it, between two PRIMARY rails at x 0 and x 4.
        this.fillWithBlocks(flags, box, 0, 3, 0, 4, 4, 18, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        this.fillWithBlocks(flags, box, 1, 5, 0, 3, 7, 18, Blocks.CONFIG.getState(), Blocks.CONFIG.getState(), false);
        this.fillWithBlocks(flags, box, 0, 5, 0, 0, 5, 18, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        this.fillWithBlocks(flags, box, 4, 5, 0, 4, 5, 18, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        // Supports under both ends: y 2 covers z 0 to 5 and 13 to 18, and y 0 to 1 covers z 0 to 3
        // and 15 to 18.
        this.fillWithBlocks(flags, box, 0, 2, 0, 4, 2, 5, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 2, 13, 4, 2, 18, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 0, 0, 4, 1, 3, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 0, 15, 4, 1, 18, Blocks.PRIMARY.getState(), Blocks.PRIMARY.getState(), false);

        // Extends the end supports one layer lower, at y -1; 18 - z mirrors each row, so z 0, 1
        // and 2 also fill z 18, 17 and 16.
        for (int x = 0; x <= 4; ++x) {
            for (int z = 0; z <= 2; ++z) {
                this.placeBlock(flags, Blocks.PRIMARY.getState(), x, -1, z, box);
                this.placeBlock(flags, Blocks.PRIMARY.getState(), x, -1, 18 - z, box);
            }
        }

        // SECONDARY posts on both side walls at z 1, 4, 14 and 17, symmetric about the middle
        // since 1 + 17 and 4 + 14 both equal 18.
        this.fillWithBlocks(flags, box, 0, 1, 1, 0, 4, 1, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 3, 4, 0, 4, 4, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 3, 14, 0, 4, 14, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 0, 1, 17, 0, 4, 17, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 4, 1, 1, 4, 4, 1, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 4, 3, 4, 4, 4, 4, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 4, 3, 14, 4, 4, 14, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        this.fillWithBlocks(flags, box, 4, 1, 17, 4, 4, 17, Blocks.SECONDARY.getState(), Blocks.SECONDARY.getState(), false);
        // Reports success unconditionally.
        return true;
    }

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }
}
