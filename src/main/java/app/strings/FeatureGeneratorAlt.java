/*
 * Builds one small piece of a structure: the static create method checks a candidate box against
 * the surrounding pieces and returns a new piece or null, and generate then fills that box with
 * blocks in local coordinates. Nine fills lay a floor slab at y 0 to 1, air-less walls and
 * secondary-block insets, and a roof at y 6, then a 5 by 5 grid of primaryBlock goes in at y -1;
 * addChildren asks for one following piece.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class FeatureGeneratorAlt extends BasePieceGenerator {
    // When set, generation aborts with an exception.
    public static boolean failFast;
    /**
     * Computed once when the class initialises; create and generate each XOR it into a local key.
     */
    private static final long baseKey = Bootstrap3.create(0xaee17cb7ccb6bfdeL ^ 0xae92144a49aaa0faL, 0xe1ec430244a3d1c6L ^ 0xab042dac3ab23d85L, MethodHandles.lookup().lookupClass()).scale(0x2506fb608938d192L ^ 0x2506586409759553L);

    @Override
    public void addChildren(StructurePiece structurePiece, List list, Random random) {
        // The constants evaluate to 1, 0 and true; a piece that is not a SlotGroup fails here with
        // ClassCastException.
        placeNextPiece((SlotGroup) structurePiece, list, random, (int) ((long) -44710686 ^ -44710685), (int) ((long) -546773493 ^ -546773493), (int) ((long) -193556781 ^ -193556782) != 0);
    }

    public static FeatureGeneratorAlt create(List list, Random random, int i, int i2, int i3, Direction direction, int i4) {
        long key = baseKey ^ (0x8f23ef7de97baaccL ^ 0x8f23ede82551958fL);
        // Passes the caller's origin plus the constants -1, 0, 0, 5, 7, 5, oriented by direction.
        Box createRotated = Box.createRotated(i, i2, i3, (int) ((long) -2035591784 ^ 2035591783), (int) ((long) -1367182588 ^ -1367182588), (int) ((long) 1005966928 ^ 1005966928), (int) ((long) 147803461 ^ 147803456), (int) ((long) -43917070 ^ -43917067), (int) ((long) -370122639 ^ -370122636), direction);
        try {
            // Two rejection paths return null: a box that fails isEligible, or one that overlaps
            // any piece already in list.
            if (!isEligible(createRotated)) {
                return null;
            }
            if (StructurePiece.findIntersecting(list, createRotated) != null) {
                return null;
            }
            if (failFast) {
                // Throwing null raises a NullPointerException, so with failFast set no piece is
                // returned.
                throw null;
            }
            FeatureGeneratorAlt piece = new FeatureGeneratorAlt(i4, random, createRotated, direction);
            if (failFast) {
                throw null;
            }
            return piece;
        } catch (PayloadException payloadException) {
            // passThrough hands back the same PayloadException, so it propagates unchanged.
            throw passThrough(payloadException);
        }
    }

    /**
     * Lays the fixed fills, then a grid of primaryBlock at height -1, and returns true.
     */
    @Override
    public boolean generate(World flags, Random random, Box box) {
        long key = baseKey ^ (0xd4aa38021efeef48L ^ 0xd4aa515a849f0e43L);
        // Each fill passes false as its last argument; this one covers 0,0,0 to 4,1,4 with
        // primaryBlock.
        fillWithBlocks(flags, box, (int) ((long) 392707213 ^ 392707213), (int) ((long) 1099239954 ^ 1099239954), (int) ((long) 1774566785 ^ 1774566785), (int) ((long) 1083360713 ^ 1083360717), (int) ((long) -564501394 ^ -564501393), (int) ((long) 223813384 ^ 223813388), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -2081814795 ^ -2081814795) != 0);
        // Covers 0,2,0 to 4,5,4 with Config; the next two calls then set the planes x 0 and x 4
        // over the same height back to primaryBlock, so their order after this fill matters.
        fillWithBlocks(flags, box, (int) ((long) -1298481049 ^ -1298481049), (int) ((long) 1220832048 ^ 1220832050), (int) ((long) -1919180269 ^ -1919180269), (int) ((long) -1774107282 ^ -1774107286), (int) ((long) -1016846109 ^ -1016846106), (int) ((long) 1289001895 ^ 1289001891), BlockTypes.Config.getDefaultState(), BlockTypes.Config.getDefaultState(), (int) ((long) 1609970657 ^ 1609970657) != 0);
        fillWithBlocks(flags, box, (int) ((long) -437454280 ^ -437454280), (int) ((long) -853941190 ^ -853941192), (int) ((long) -1376391764 ^ -1376391764), (int) ((long) -46264376 ^ -46264376), (int) ((long) -1192593741 ^ -1192593738), (int) ((long) 1506515249 ^ 1506515253), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) 1604115202 ^ 1604115202) != 0);
        fillWithBlocks(flags, box, (int) ((long) -1925148512 ^ -1925148508), (int) ((long) 1776180400 ^ 1776180402), (int) ((long) 492854051 ^ 492854051), (int) ((long) 1735758784 ^ 1735758788), (int) ((long) 334290521 ^ 334290524), (int) ((long) 1696222695 ^ 1696222691), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -1290154979 ^ -1290154979) != 0);
        // Four secondaryBlock columns, each two blocks tall at y 3 to 4, sit at z 1 and z 3 on the
        // x 0 and x 4 walls.
        fillWithBlocks(flags, box, (int) ((long) 523795491 ^ 523795491), (int) ((long) -288429661 ^ -288429664), (int) ((long) -2137579216 ^ -2137579215), (int) ((long) 629101083 ^ 629101083), (int) ((long) 1842542220 ^ 1842542216), (int) ((long) -111677458 ^ -111677457), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -1197233931 ^ -1197233931) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1068820431 ^ 1068820431), (int) ((long) -388645769 ^ -388645772), (int) ((long) -200207941 ^ -200207944), (int) ((long) 1791992138 ^ 1791992138), (int) ((long) -1707580897 ^ -1707580901), (int) ((long) 1542281767 ^ 1542281764), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -304611903 ^ -304611903) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1245558182 ^ 1245558178), (int) ((long) 1798948000 ^ 1798948003), (int) ((long) 843843978 ^ 843843979), (int) ((long) 1842459274 ^ 1842459278), (int) ((long) -659534083 ^ -659534087), (int) ((long) 1144253497 ^ 1144253496), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -1433945792 ^ -1433945792) != 0);
        fillWithBlocks(flags, box, (int) ((long) 262307451 ^ 262307455), (int) ((long) -2050283348 ^ -2050283345), (int) ((long) 789002992 ^ 789002995), (int) ((long) -1265674222 ^ -1265674218), (int) ((long) -814835449 ^ -814835453), (int) ((long) -1808271896 ^ -1808271893), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) 37837742 ^ 37837742) != 0);
        // Caps the box with a primaryBlock layer at y 6, from 0,6,0 to 4,6,4.
        fillWithBlocks(flags, box, (int) ((long) -828350465 ^ -828350465), (int) ((long) -1567822555 ^ -1567822557), (int) ((long) -652457600 ^ -652457600), (int) ((long) 1625288690 ^ 1625288694), (int) ((long) -1789715468 ^ -1789715470), (int) ((long) 796765796 ^ 796765792), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -270855911 ^ -270855911) != 0);
        // Outer loop runs x from 0 to 4 inclusive.
        int i2 = (int) ((long) 1350391412 ^ 1350391412);
        while (i2 <= (int) ((long) -1914702237 ^ -1914702233)) {
            boolean z = (int) ((long) -1594424776 ^ -1594424776) != 0;
            // z is false, so the inner loop starts at 0 and runs to 4, giving 25 placements per
            // call.
            int i3 = z ? 1 : 0;
            while (i3 <= (int) ((long) 506983021 ^ 506983017)) {
                try {
                    // The height constant evaluates to -1, one layer below the fill at y 0.
                    placeBlock(flags, BlockTypes.primaryBlock.getDefaultState(), i2, (int) ((long) -858938043 ^ 858938042), i3, box);
                    i3++;
                } catch (PayloadException payloadException) {
                    throw passThrough(payloadException);
                }
            }
            i2++;
        }
        return (int) ((long) -38243317 ^ -38243318) != 0;
    }

    /**
     * Returns its argument untouched, which lets callers write throw passThrough(e).
     */
    private static PayloadException passThrough(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Passes i to the base constructor and keeps the given box and direction as this piece's
     * bounds and orientation.
     */
    public FeatureGeneratorAlt(int i, Random random, Box box, Direction direction) {
        super(i);
        orientation = direction;
        boundingBox = box;
    }

    /**
     * Sets no orientation or bounding box of its own.
     */
    public FeatureGeneratorAlt() {
    }
}
