/*
 * Builds one structure piece and links it to its neighbours. `create` checks a rotated bounding
 * box against `isEligible` and against the pieces already in the list, then constructs the piece.
 * `generate` writes a fixed series of block regions inside the box, followed by a grid of blocks.
 * `addChildren` asks for one neighbouring piece on the right and one on the left. The constructor
 * sets the inherited `orientation` and `boundingBox` fields, and `addChildren` reads
 * `orientation`. The shared static `failFast` flag makes several of these paths throw a
 * `NullPointerException` before they finish.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class FeatureGenerator extends BasePieceGenerator {
    /**
     * Class-wide key, derived once when the class loads, from `Bootstrap3` given this class; each
     * method XORs it with its own constant into a local `key`.
     */
    private static final long baseKey = Bootstrap3.create(0xadfbc87d1d6c841fL ^ 0x7c97514a71854362L, 0x754610a834382f01L ^ 0x67387590d653bca2L, MethodHandles.lookup().lookupClass()).scale(0x973d8dd7ec213a3eL ^ 0x973df7aefd7a9639L);
    // When set, generation aborts with an exception.
    public static boolean failFast;

    /**
     * Attaches neighbours on both sides of this piece, using one vertical offset `i2` for both.
     * `i2` starts at a default and is replaced when the piece faces north or south.
     * `structurePiece` must be a `SlotGroup`: it is cast without a check, so any other type throws
     * `ClassCastException` before any child is placed.
     */
    @Override
    public void addChildren(StructurePiece structurePiece, List list, Random random) {
        long key = baseKey ^ (0x776e8e1f6770725dL ^ 0x776e88b72ba54572L);
        int i2 = (int) ((long) -19356748 ^ -19356747);
        if (orientation == Direction.NORTH || orientation == Direction.SOUTH) {
            // For a south-facing piece with `failFast` set, `throw null` raises a
            // `NullPointerException` here, before either side is touched.
            if (orientation == Direction.SOUTH && failFast) {
                throw null;
            }
            i2 = (int) ((long) -1232649664 ^ -1232649659);
        }
        SlotGroup structurePiece2 = (SlotGroup) structurePiece;
        int i = (int) ((long) -1559490968 ^ -1559490968);
        int i3 = i2;
        int extendRight;
        // The right-hand extend flag is true unless `nextInt` returns zero. When it is true and
        // `failFast` is set, the method throws before placing the right-hand child, so the left
        // side is never reached either.
        if (random.nextInt((int) ((long) -1516824775 ^ -1516824783)) > 0) {
            extendRight = (int) ((long) 1724102810 ^ 1724102811);
            if (failFast) {
                throw null;
            }
        } else {
            extendRight = (int) ((long) 2046819130 ^ 2046819130);
        }
        // Both child calls share the same `Random`, so any values the right-hand placement
        // consumes shift the roll that follows for the left side.
        placeNextPieceRight(structurePiece2, list, random, i, i3, extendRight != 0);
        SlotGroup structurePiece22 = (SlotGroup) structurePiece;
        int i4 = (int) ((long) -882122351 ^ -882122351);
        int i5 = i2;
        int extendLeft;
        // The left side rolls independently of the right, so the two sides can differ in whether
        // they extend.
        if (random.nextInt((int) ((long) 434915298 ^ 434915306)) > 0) {
            extendLeft = (int) ((long) -1319311376 ^ -1319311375);
            if (failFast) {
                throw null;
            }
        } else {
            extendLeft = (int) ((long) -2084604346 ^ -2084604346);
        }
        placeNextPieceLeft(structurePiece22, list, random, i4, i5, extendLeft != 0);
    }

    /**
     * Returns its argument unchanged. Callers write `throw passThrough(e)`, so the original
     * `PayloadException` keeps its own type and stack trace.
     */
    private static PayloadException passThrough(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * `i` goes to the base constructor. `orientation` and `boundingBox` must be assigned here
     * because `addChildren` picks its offset from `orientation`, and `create` hands the checked
     * box in as `box`. `random` is not stored.
     */
    public FeatureGenerator(int i, Random random, Box box, Direction direction) {
        super(i);
        orientation = direction;
        boundingBox = box;
    }

    /**
     * Writes the piece in two phases. First comes a fixed sequence of `fillWithBlocks` calls over
     * piece-relative regions, using the default states of `primaryBlock`, `Config` and
     * `secondaryBlock`. Then a nested loop places `primaryBlock` over a rectangle at one fixed
     * middle coordinate. The same `box` is passed to every call.
     */
    @Override
    public boolean generate(World flags, Random random, Box box) {
        long key = baseKey ^ (0xbe654e1977ebba22L ^ 0xbe6558e64735474bL);
        // Read once. Any nonzero value makes the loop return `z` before placing a grid block,
        // although every fill above has already run by then.
        int size = Flags.size();
        // Each call passes six coordinates for a region, then the same block state twice, then a
        // boolean. The calls run in sequence, so overlapping regions are written in the order
        // listed.
        fillWithBlocks(flags, box, (int) ((long) -282027861 ^ -282027861), (int) ((long) -1989759128 ^ -1989759128), (int) ((long) 279504202 ^ 279504202), (int) ((long) 2017224089 ^ 2017224081), (int) ((long) -1766966929 ^ -1766966930), (int) ((long) 669093306 ^ 669093298), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -1078727311 ^ -1078727311) != 0);
        int i = size;
        fillWithBlocks(flags, box, (int) ((long) -33429147 ^ -33429147), (int) ((long) 1631979112 ^ 1631979114), (int) ((long) -1456163139 ^ -1456163139), (int) ((long) 2002888415 ^ 2002888407), (int) ((long) -592099666 ^ -592099669), (int) ((long) 170072972 ^ 170072964), BlockTypes.Config.getDefaultState(), BlockTypes.Config.getDefaultState(), (int) ((long) -1913689005 ^ -1913689005) != 0);
        fillWithBlocks(flags, box, (int) ((long) 408538813 ^ 408538813), (int) ((long) -1098085092 ^ -1098085094), (int) ((long) 959858295 ^ 959858295), (int) ((long) -181341780 ^ -181341788), (int) ((long) -1648823665 ^ -1648823671), (int) ((long) -393254400 ^ -393254395), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -959731021 ^ -959731021) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1982012441 ^ 1982012441), (int) ((long) 761580329 ^ 761580331), (int) ((long) 1179541571 ^ 1179541571), (int) ((long) 310347482 ^ 310347480), (int) ((long) 1604422301 ^ 1604422296), (int) ((long) -1770623372 ^ -1770623372), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -484388774 ^ -484388774) != 0);
        fillWithBlocks(flags, box, (int) ((long) 2032008899 ^ 2032008901), (int) ((long) -1927601139 ^ -1927601137), (int) ((long) -1650760002 ^ -1650760002), (int) ((long) 962681168 ^ 962681176), (int) ((long) 764256859 ^ 764256862), (int) ((long) -1813591355 ^ -1813591355), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -1393742311 ^ -1393742311) != 0);
        fillWithBlocks(flags, box, (int) ((long) 2130818931 ^ 2130818930), (int) ((long) -1022706706 ^ -1022706707), (int) ((long) -1720845339 ^ -1720845339), (int) ((long) -528190974 ^ -528190973), (int) ((long) -1698612074 ^ -1698612078), (int) ((long) -1075526388 ^ -1075526388), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -1308832365 ^ -1308832365) != 0);
        fillWithBlocks(flags, box, (int) ((long) -1227435335 ^ -1227435330), (int) ((long) -1660693172 ^ -1660693169), (int) ((long) -437040221 ^ -437040221), (int) ((long) 440888237 ^ 440888234), (int) ((long) -649370023 ^ -649370019), (int) ((long) -588011006 ^ -588011006), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -615855515 ^ -615855515) != 0);
        fillWithBlocks(flags, box, (int) ((long) -633633108 ^ -633633108), (int) ((long) -1226528087 ^ -1226528085), (int) ((long) -461243989 ^ -461243985), (int) ((long) -1273935708 ^ -1273935700), (int) ((long) 1797540800 ^ 1797540802), (int) ((long) 745414169 ^ 745414161), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -972221687 ^ -972221687) != 0);
        fillWithBlocks(flags, box, (int) ((long) 2008245591 ^ 2008245590), (int) ((long) 1190940878 ^ 1190940879), (int) ((long) 363399951 ^ 363399947), (int) ((long) -848876944 ^ -848876942), (int) ((long) -691510696 ^ -691510694), (int) ((long) 644882548 ^ 644882544), BlockTypes.Config.getDefaultState(), BlockTypes.Config.getDefaultState(), (int) ((long) -44954952 ^ -44954952) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1965620186 ^ 1965620188), (int) ((long) -806169539 ^ -806169540), (int) ((long) -91697834 ^ -91697838), (int) ((long) 2079354862 ^ 2079354857), (int) ((long) -1326153775 ^ -1326153773), (int) ((long) -485934780 ^ -485934784), BlockTypes.Config.getDefaultState(), BlockTypes.Config.getDefaultState(), (int) ((long) -1577527366 ^ -1577527366) != 0);
        fillWithBlocks(flags, box, (int) ((long) 2004230859 ^ 2004230859), (int) ((long) 1791805894 ^ 1791805893), (int) ((long) -1176428139 ^ -1176428131), (int) ((long) 2052875650 ^ 2052875658), (int) ((long) -1157957742 ^ -1157957743), (int) ((long) 891307038 ^ 891307030), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) 645875229 ^ 645875229) != 0);
        fillWithBlocks(flags, box, (int) ((long) -809602257 ^ -809602257), (int) ((long) 1979585916 ^ 1979585919), (int) ((long) -1961954205 ^ -1961954203), (int) ((long) -1169784448 ^ -1169784448), (int) ((long) -603031962 ^ -603031963), (int) ((long) -2092722224 ^ -2092722217), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) 1763059817 ^ 1763059817) != 0);
        fillWithBlocks(flags, box, (int) ((long) -1709215487 ^ -1709215479), (int) ((long) 2138827 ^ 2138824), (int) ((long) -416149459 ^ -416149461), (int) ((long) -1607564277 ^ -1607564285), (int) ((long) 1913358974 ^ 1913358973), (int) ((long) -2088036096 ^ -2088036089), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) 260322110 ^ 260322110) != 0);
        fillWithBlocks(flags, box, (int) ((long) -2073305416 ^ -2073305416), (int) ((long) 9700210 ^ 9700209), (int) ((long) 1893537082 ^ 1893537086), (int) ((long) -1182080955 ^ -1182080955), (int) ((long) -1401040552 ^ -1401040547), (int) ((long) 1439718063 ^ 1439718058), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -770882384 ^ -770882384) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1822237646 ^ 1822237638), (int) ((long) -559397282 ^ -559397283), (int) ((long) 98726961 ^ 98726965), (int) ((long) -465978958 ^ -465978950), (int) ((long) 1063392459 ^ 1063392462), (int) ((long) 835001487 ^ 835001482), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) 1255782828 ^ 1255782828) != 0);
        fillWithBlocks(flags, box, (int) ((long) 377694857 ^ 377694856), (int) ((long) -99686820 ^ -99686817), (int) ((long) -1173040504 ^ -1173040499), (int) ((long) 1146422657 ^ 1146422659), (int) ((long) -962267871 ^ -962267868), (int) ((long) 1737278180 ^ 1737278177), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) 148929881 ^ 148929881) != 0);
        fillWithBlocks(flags, box, (int) ((long) -1021407173 ^ -1021407171), (int) ((long) 1991441738 ^ 1991441737), (int) ((long) 514673389 ^ 514673384), (int) ((long) 226759369 ^ 226759374), (int) ((long) -1552645565 ^ -1552645562), (int) ((long) -709087333 ^ -709087330), BlockTypes.primaryBlock.getDefaultState(), BlockTypes.primaryBlock.getDefaultState(), (int) ((long) -1262331806 ^ -1262331806) != 0);
        fillWithBlocks(flags, box, (int) ((long) 514150410 ^ 514150411), (int) ((long) 1612849047 ^ 1612849043), (int) ((long) 129079382 ^ 129079379), (int) ((long) 141568738 ^ 141568739), (int) ((long) 1985137175 ^ 1985137170), (int) ((long) 1212612693 ^ 1212612688), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) -1872151865 ^ -1872151865) != 0);
        fillWithBlocks(flags, box, (int) ((long) 1474940068 ^ 1474940067), (int) ((long) 418028245 ^ 418028241), (int) ((long) 113586657 ^ 113586660), (int) ((long) -1638177923 ^ -1638177926), (int) ((long) -987105764 ^ -987105767), (int) ((long) -202938864 ^ -202938859), BlockTypes.secondaryBlock.getDefaultState(), BlockTypes.secondaryBlock.getDefaultState(), (int) ((long) 491868432 ^ 491868432) != 0);
        // The outer loop steps `i2`, which is passed as the last coordinate of `placeBlock`. The
        // inner loop steps `i3`, the first coordinate. The middle coordinate stays fixed, so the
        // placements cover one layer.
        int i2 = (int) ((long) 987962261 ^ 987962261);
        while (i2 <= (int) ((long) 897450835 ^ 897450838)) {
            // `z` is both the early return value and, converted to 0 or 1, the start of the inner
            // counter.
            boolean z = (int) ((long) 1304932805 ^ 1304932805) != 0;
            if (i != 0) {
                return z;
            }
            int i3 = z ? 1 : 0;
            while (i3 <= (int) ((long) 1698428540 ^ 1698428532)) {
                try {
                    // A `PayloadException` from `placeBlock` leaves both loops at once through
                    // `passThrough`. Blocks placed before it, and all the fills, stay in the
                    // world.
                    placeBlock(flags, BlockTypes.primaryBlock.getDefaultState(), i3, (int) ((long) -560335603 ^ 560335602), i2, box);
                    i3++;
                    if (i != 0) {
                        break;
                    }
                } catch (PayloadException payloadException) {
                    throw passThrough(payloadException);
                }
            }
            i2++;
            if (i != 0) {
                break;
            }
        }
        // Reached once every cell of the grid has been placed, which only happens when `i` is
        // zero.
        return (int) ((long) 1040963510 ^ 1040963511) != 0;
    }

    /**
     * Factory for this piece. It builds a box rotated by `direction` around the origin (`i`, `i2`,
     * `i3`) with fixed offsets and size. It returns null when `isEligible` rejects the box or when
     * it intersects a piece in `list`, so callers must check for null. `i4` and `random` are
     * handed on to the constructor.
     */
    public static FeatureGenerator create(List list, Random random, int i, int i2, int i3, Direction direction, int i4) {
        long key = baseKey ^ (0xb305fe5244e3d5cbL ^ 0xb305b95fd5cbf2d1L);
        // Only the origin and direction vary between calls; the box's offsets and extent are the
        // same for every piece of this type.
        Box createRotated = Box.createRotated(i, i2, i3, (int) ((long) 446492104 ^ -446492107), (int) ((long) -1482151720 ^ -1482151720), (int) ((long) 1066311738 ^ 1066311738), (int) ((long) -375586005 ^ -375586014), (int) ((long) -923534568 ^ -923534561), (int) ((long) 927637084 ^ 927637077), direction);
        try {
            if (!isEligible(createRotated)) {
                return null;
            }
            // The overlap test only sees the pieces in `list`, so `list` must hold every piece
            // placed so far for collisions to be caught.
            if (StructurePiece.findIntersecting(list, createRotated) != null) {
                return null;
            }
            // With `failFast` set, the method throws after both checks pass, so no piece is built
            // and `list` is left as it was.
            if (failFast) {
                throw null;
            }
            FeatureGenerator piece = new FeatureGenerator(i4, random, createRotated, direction);
            if (failFast) {
                throw null;
            }
            return piece;
        } catch (PayloadException payloadException) {
            throw passThrough(payloadException);
        }
    }

    /**
     * Leaves `orientation` and `boundingBox` as the base class sets them.
     */
    public FeatureGenerator() {
    }
}
