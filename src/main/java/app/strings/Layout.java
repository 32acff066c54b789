/*
 * Defines one fixed-shape structure piece that is placed by a static factory, drawn into a World,
 * and then linked to a following piece. create builds a rotated Box from a start point and an
 * orientation. It returns null when isEligible rejects that box or when it overlaps a piece
 * already in the list; otherwise it constructs the piece. generate lays down a fixed sequence of
 * box fills and one single block, then a grid of downward column fills, all limited by the bounds
 * it receives. addChildren passes the parent SlotGroup on to placeNextPieceLeft.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * Extends BasePieceGenerator, from which it inherits the orientation and boundingBox fields set
 * here and the fillWithBlocks, placeBlock and fillDownwards helpers that generate calls.
 */
public class Layout extends BasePieceGenerator {
    /**
     * Computed once during class initialisation by Bootstrap3.create, which receives two long
     * constants and this class's own Class object from the lookup, and the result is then passed
     * through scale.
     */
    private static final long key23 = Bootstrap3.create(
            0x371840c919c28d18L ^ 0x1c5cc2ccccb1dbddL ,
            0x68188b418e97a4c4L ^ 0xfd7b92d32e30b9e6L,
            MethodHandles.lookup().lookupClass())
        .scale(0xde934b587f3744d4L ^ 0xde93af43cb413898L);

    public static boolean assertionsDisabled;

    /**
     * Leaves genDepth, orientation and boundingBox at whatever the implicit no-argument superclass
     * constructor gives them; only the four-argument constructor fills them in.
     */
    public Layout() {}

    /**
     * Only genDepth goes to the superclass constructor. orientation and boundingBox are assigned
     * after super returns, so nothing running inside the superclass constructor can see them yet.
     */
    public Layout(
            int genDepth,
            Random random,
            Box boundingBox,
            Direction orientation) {
        super(genDepth);
        this.orientation = orientation;
        this.boundingBox = boundingBox;
    }

    /**
     * Returns a new piece whose box starts at x, y, z and is turned by orientation, or null when
     * the spot is refused. Null is the only failure signal, so callers must check for it before
     * using the result. list is read only for the overlap test; this method does not add the new
     * piece to it.
     */
    public static Layout create(
            List list,
            Random random,
            int x,
            int y,
            int z,
            int genDepth,
            Direction orientation) {
        long j = key23 ^ 0x7900f97fe232ed75L ^ 0x790096351bebdf3bL;
        try {
            // The six integer arguments after the start point are fixed constants, so every Layout
            // gets the same box shape and only its position and orientation vary. Changing them
            // changes both the area tested for overlap below and the box stored in the piece.
            Box boundingBox =
                    Box.createRotated(
                            x,
                            y,
                            z,
                            (int) ((long) -858926833 ^ (long) 858926833),
                            (int) ((long) -2040350972 ^ (long) -2040350972),
                            (int) ((long) -414624945 ^ (long) -414624945),
                            (int) ((long) 178580331 ^ (long) 178580332),
                            (int) ((long) 1588889980 ^ (long) 1588889975),
                            (int) ((long) 443791994 ^ (long) 443791997),
                            orientation);
            // Either condition rejects the piece: isEligible must accept the box, and
            // findIntersecting must return null, meaning no piece in list overlaps it. Both checks
            // run before construction, so a refused spot creates no object.
            if (!isEligible(
                                    boundingBox)
                    || StructurePiece.findIntersecting(
                                    list,
                                    boundingBox)
                            != null) {
                return null;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The box checked above is the same object handed to the constructor, so the stored
            // boundingBox is exactly the area that passed the overlap test.
            Layout piece = new Layout(genDepth, random, boundingBox, orientation);
            if (assertionsDisabled) {
                throw null;
            }
            return piece;
        } catch (PayloadException ex) {
            // unwrap returns its argument unchanged, so a PayloadException leaves create exactly
            // as it was thrown.
            throw unwrap(ex);
        }
    }

    /**
     * Draws the piece into flags within bounds. It returns true only when the column loop
     * finishes, and false when the value read from Flags.v() is zero. Every box fill and the
     * single placeBlock call run before the loop, whatever that value is.
     */
    @Override
    public boolean generate(
            World flags,
            Random random,
            Box bounds) {
        long j = key23 ^ 0x215a552d51f1e2b9L ^ 0x215a219a96b481eaL;
        try {
            // First of eighteen fillWithBlocks calls: twelve use WALL, two use Config and four use
            // TRIM. Each call passes the same state twice, and its last argument is false, because
            // any value XORed with itself is zero.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -431114272 ^ (long) -431114272),
                    (int) ((long) -923997638 ^ (long) -923997638),
                    (int) ((long) -1093785431 ^ (long) -1093785431),
                    (int) ((long) -1918033654 ^ (long) -1918033652),
                    (int) ((long) 1988478510 ^ (long) 1988478511),
                    (int) ((long) 208214560 ^ (long) 208214566),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) 1530042466 ^ (long) 1530042466) != 0);
            // Flags.v() is read once, between the first and second fills, and kept in a local, so
            // a later change to its source does not affect this call. The value is tested only
            // inside the column loop.
            int flag = Flags.v();
            // First of the two Config fills; the other comes after the run of five WALL fills
            // further down. Everything else in the method uses WALL or TRIM.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -487656755 ^ (long) -487656755),
                    (int) ((long) -1784496630 ^ (long) -1784496632),
                    (int) ((long) 190352990 ^ (long) 190352990),
                    (int) ((long) 1741394664 ^ (long) 1741394670),
                    (int) ((long) -61258422 ^ (long) -61258432),
                    (int) ((long) -858358423 ^ (long) -858358417),
                    Blocks.Config.defaultState(),
                    Blocks.Config.defaultState(),
                    (int) ((long) -1660897636 ^ (long) -1660897636) != 0);
            // Five WALL fills in a row; like every call here, each one receives bounds as its
            // second argument.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -278384972 ^ (long) -278384972),
                    (int) ((long) 1665884754 ^ (long) 1665884752),
                    (int) ((long) -641366365 ^ (long) -641366365),
                    (int) ((long) -1644995940 ^ (long) -1644995939),
                    (int) ((long) 279424846 ^ (long) 279424838),
                    (int) ((long) 757274658 ^ (long) 757274658),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -85434819 ^ (long) -85434819) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 791624065 ^ (long) 791624068),
                    (int) ((long) -1967553911 ^ (long) -1967553909),
                    (int) ((long) -930868007 ^ (long) -930868007),
                    (int) ((long) -1202479878 ^ (long) -1202479876),
                    (int) ((long) -394939926 ^ (long) -394939934),
                    (int) ((long) -1198899755 ^ (long) -1198899755),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -659388569 ^ (long) -659388569) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 23054221 ^ (long) 23054221),
                    (int) ((long) 1905405899 ^ (long) 1905405897),
                    (int) ((long) 1934101739 ^ (long) 1934101738),
                    (int) ((long) 354450070 ^ (long) 354450070),
                    (int) ((long) 1101740335 ^ (long) 1101740327),
                    (int) ((long) 151283847 ^ (long) 151283841),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -619602040 ^ (long) -619602040) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -1828563839 ^ (long) -1828563833),
                    (int) ((long) 1512735332 ^ (long) 1512735334),
                    (int) ((long) -742524450 ^ (long) -742524449),
                    (int) ((long) -396655545 ^ (long) -396655551),
                    (int) ((long) 760456668 ^ (long) 760456660),
                    (int) ((long) 1071728735 ^ (long) 1071728729),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) 394809290 ^ (long) 394809290) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -681195579 ^ (long) -681195580),
                    (int) ((long) -1543425212 ^ (long) -1543425210),
                    (int) ((long) -79998404 ^ (long) -79998406),
                    (int) ((long) -1978064251 ^ (long) -1978064256),
                    (int) ((long) -1762183458 ^ (long) -1762183466),
                    (int) ((long) -1775889063 ^ (long) -1775889057),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) 259185710 ^ (long) 259185710) != 0);
            // The first of three back-to-back TRIM fills. The fourth and last TRIM fill comes
            // after the second Config fill.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -950126429 ^ (long) -950126429),
                    (int) ((long) 1080937681 ^ (long) 1080937682),
                    (int) ((long) -1775277749 ^ (long) -1775277751),
                    (int) ((long) -134270187 ^ (long) -134270187),
                    (int) ((long) 1868716892 ^ (long) 1868716889),
                    (int) ((long) 2063560194 ^ (long) 2063560198),
                    Blocks.TRIM.defaultState(),
                    Blocks.TRIM.defaultState(),
                    (int) ((long) 60636265 ^ (long) 60636265) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 1176615097 ^ (long) 1176615103),
                    (int) ((long) 1477954734 ^ (long) 1477954733),
                    (int) ((long) 1926440407 ^ (long) 1926440405),
                    (int) ((long) 1551740907 ^ (long) 1551740909),
                    (int) ((long) -765789736 ^ (long) -765789731),
                    (int) ((long) -1068338370 ^ (long) -1068338372),
                    Blocks.TRIM.defaultState(),
                    Blocks.TRIM.defaultState(),
                    (int) ((long) 636928242 ^ (long) 636928242) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 1981855637 ^ (long) 1981855635),
                    (int) ((long) 1626379850 ^ (long) 1626379849),
                    (int) ((long) 361694816 ^ (long) 361694820),
                    (int) ((long) -1673930762 ^ (long) -1673930768),
                    (int) ((long) -227497615 ^ (long) -227497612),
                    (int) ((long) 1182114851 ^ (long) 1182114855),
                    Blocks.TRIM.defaultState(),
                    Blocks.TRIM.defaultState(),
                    (int) ((long) 1074523305 ^ (long) 1074523305) != 0);
            // The only single-block write. It sets one WALL block, and unlike the fills it takes
            // the coordinates before bounds.
            this.placeBlock(
                    flags,
                    Blocks.WALL.defaultState(),
                    (int) ((long) -1910594013 ^ (long) -1910594010),
                    (int) ((long) 472752477 ^ (long) 472752479),
                    (int) ((long) 100984398 ^ (long) 100984395),
                    bounds);
            // Second run of five consecutive WALL fills, which comes after the single placeBlock
            // call and before the second Config fill.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -385156441 ^ (long) -385156445),
                    (int) ((long) 270210903 ^ (long) 270210901),
                    (int) ((long) -1181455359 ^ (long) -1181455356),
                    (int) ((long) -477426094 ^ (long) -477426090),
                    (int) ((long) 1803494797 ^ (long) 1803494798),
                    (int) ((long) 1029186011 ^ (long) 1029186014),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -1896844721 ^ (long) -1896844721) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -1699708135 ^ (long) -1699708134),
                    (int) ((long) 1690686535 ^ (long) 1690686533),
                    (int) ((long) -774018521 ^ (long) -774018526),
                    (int) ((long) -676041957 ^ (long) -676041960),
                    (int) ((long) -242590504 ^ (long) -242590500),
                    (int) ((long) -1572024308 ^ (long) -1572024311),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -433888313 ^ (long) -433888313) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 1783606787 ^ (long) 1783606785),
                    (int) ((long) -52720390 ^ (long) -52720392),
                    (int) ((long) 265919167 ^ (long) 265919162),
                    (int) ((long) 2007992885 ^ (long) 2007992887),
                    (int) ((long) -1137985887 ^ (long) -1137985884),
                    (int) ((long) -319168204 ^ (long) -319168207),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) 1991308249 ^ (long) 1991308249) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -1777704527 ^ (long) -1777704528),
                    (int) ((long) -1405272969 ^ (long) -1405272971),
                    (int) ((long) 865334348 ^ (long) 865334345),
                    (int) ((long) 2140870182 ^ (long) 2140870183),
                    (int) ((long) 410119984 ^ (long) 410119990),
                    (int) ((long) 1710678611 ^ (long) 1710678614),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -1679137252 ^ (long) -1679137252) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -1088138293 ^ (long) -1088138294),
                    (int) ((long) -248139250 ^ (long) -248139255),
                    (int) ((long) -1478400947 ^ (long) -1478400948),
                    (int) ((long) 1830313637 ^ (long) 1830313632),
                    (int) ((long) 296634785 ^ (long) 296634790),
                    (int) ((long) 1541853716 ^ (long) 1541853712),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -1283441738 ^ (long) -1283441738) != 0);
            // Second Config fill, using the same state for both arguments as the first one.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -418260661 ^ (long) -418260659),
                    (int) ((long) 1633221514 ^ (long) 1633221506),
                    (int) ((long) 1060794737 ^ (long) 1060794739),
                    (int) ((long) -1839738592 ^ (long) -1839738586),
                    (int) ((long) 156945471 ^ (long) 156945463),
                    (int) ((long) -3604095 ^ (long) -3604091),
                    Blocks.Config.defaultState(),
                    Blocks.Config.defaultState(),
                    (int) ((long) -895220569 ^ (long) -895220569) != 0);
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) 817960403 ^ (long) 817960401),
                    (int) ((long) 139384062 ^ (long) 139384056),
                    (int) ((long) -114894158 ^ (long) -114894158),
                    (int) ((long) -1569005344 ^ (long) -1569005340),
                    (int) ((long) 1104811793 ^ (long) 1104811801),
                    (int) ((long) 778055183 ^ (long) 778055183),
                    Blocks.WALL.defaultState(),
                    Blocks.WALL.defaultState(),
                    (int) ((long) -575847051 ^ (long) -575847051) != 0);
            // Last box fill and fourth TRIM fill; after it, only the column loop remains.
            this.fillWithBlocks(
                    flags,
                    bounds,
                    (int) ((long) -165276440 ^ (long) -165276438),
                    (int) ((long) 417382076 ^ (long) 417382073),
                    (int) ((long) -1731312412 ^ (long) -1731312412),
                    (int) ((long) -1560876076 ^ (long) -1560876080),
                    (int) ((long) 1474811279 ^ (long) 1474811274),
                    (int) ((long) -1582486882 ^ (long) -1582486882),
                    Blocks.TRIM.defaultState(),
                    Blocks.TRIM.defaultState(),
                    (int) ((long) 1278331165 ^ (long) 1278331165) != 0);
            // Column loop. x runs from 0, a value XORed with itself, up to 6 inclusive, and z
            // below uses the same range, resetting for each x. When flag is nonzero this gives 7
            // times 7, that is 49, fillDownwards calls.
            for (int x = (int) ((long) -1677532917 ^ (long) -1677532917);
                    x
                            <= (int) ((long) -1830594071 ^ (long) -1830594065);
                    ++x) {
                // With flag zero this returns false on the very first pass, before any column is
                // filled. The result is false because a value XORed with itself is zero.
                if (flag == 0) {
                    return (int) ((long) -315436728 ^ (long) -315436728) != 0;
                }
                for (int z =
                                (int) ((long) -315436728 ^ (long) -315436728);
                        z
                                <= (int) ((long) -601936914 ^ (long) -601936920);
                        ++z) {
                    // The y argument is a value XORed with its own bitwise complement, which sets
                    // every bit and gives -1. So every one of the 49 columns starts from the same
                    // y, and only x and z change.
                    this.fillDownwards(
                            flags,
                            Blocks.WALL.defaultState(),
                            x,
                            (int) ((long) 1860018304 ^ (long) -1860018305),
                            z,
                            bounds);
                    if (flag == 0) {
                        break;
                    }
                }

                if (flag == 0) {
                    break;
                }
            }

            // Reached only when flag is nonzero and both loops finish. The two constants are
            // complements of 271192471 and 271192470, whose XOR is 1, so the method returns true.
            return (int) ((long) -271192472 ^ (long) -271192471) != 0;
        } catch (PayloadException ex) {
            // The same pass-through as in create: the caught PayloadException is rethrown
            // unchanged.
            throw unwrap(ex);
        }
    }

    /**
     * Attaches the following piece by delegating to placeNextPieceLeft with the parent piece and
     * the shared list and random. The cast requires piece to be a SlotGroup; any other
     * StructurePiece causes a ClassCastException before anything is placed.
     */
    @Override
    public void addChildren(
            StructurePiece piece, List list, Random random) {
        // The two integer arguments are fixed constants. The boolean ORs three values that are
        // each zero, ANDs the result with a constant and then XORs it with zero, so it is always
        // false.
        this.placeNextPieceLeft(
                (SlotGroup) piece,
                list,
                random,
                (int) ((long) 34260943 ^ (long) 34260937),
                (int) ((long) -1685927030 ^ (long) -1685927032),
                (int)
                                ((((int) ((long) 548736318 ^ (long) 548736318)
                                                        | (int)
                                                                ((long)
                                                                                -33180356
                                                                        ^ (long) -33180356))
                                                | (int)
                                                        ((long)
                                                                        -1750528304
                                                                ^ (long) -1750528304)
                                        & (int) ((long) 1140549135 ^ (long) 1140549126))
                        ^ (int) ((long) -1961383441 ^ (long) -1961383441))
                        != 0);
    }

    /**
     * Returns the exception it is given, so throw unwrap(ex) in create and generate rethrows the
     * original PayloadException with its original stack trace.
     */
    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }
}
