/*
 * Builds one structure piece: it is checked for room against existing components and then placed
 * block by block into a world. create builds a box rotated to the given direction from the anchor,
 * rejects it when the box is unusable or overlaps a component, and otherwise calls the
 * constructor, which stores the direction and box. generate runs later with a clipping box. On its
 * first successful run it moves the piece vertically to the height averageHeight reports, then
 * places fills, single blocks, oriented torches, a column, a door and an optional outer block,
 * clears and fills each column, and spawns villagers. The inherited count field is the shared
 * state: generate treats a negative count as not yet settled.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * Extends AreaFeature and reads and writes its inherited orientation, boundingBox and count
 * fields; count doubles as the settle marker that generate checks on each call.
 */
public class RouteGenerator extends AreaFeature {

    private static final long key;

    public RouteGenerator() {
        // empty constructor
    }

    @Override
    protected int getProfession(int x, int z) {
        return ((int) ((long) -1112227231 ^ -1112227229));
    }

    @SuppressWarnings("Duplicates")
    public static RouteGenerator create(StructureStart feature,
                                        List components,
                                        Random rng,
                                        int anchorX, int anchorZ, int anchorY,
                                        Direction direction,
                                        int depth) {
        long createKey = key ^ (0xd2fddea51da71a99L ^ 0xd2fdcb74c1266867L);
        // The first three size arguments each XOR a literal with itself, so they are zero; the
        // last three work out to 5, 12 and 9, and generate's column loops use the same bounds of 5
        // and 9 and clear from a height of 12.
        Box boundingBox = Box.createRotated(
                anchorX, anchorZ, anchorY,
                (int) ((long) -893776250 ^ -893776250),
                (int) ((long) -2006157572 ^ -2006157572),
                (int) ((long) 1750457726 ^ 1750457726),
                (int) ((long) -870695935 ^ -870695932),
                (int) ((long) 855944246 ^ 855944250),
                (int) ((long)  26894335 ^  26894326),
                direction);
        StructurePiece intersectingPiece;

        // Both helpers can throw PayloadException; the catch passes it on unchanged through
        // rethrow, so callers see the original exception.
        try {
            // A box that is not usable cannot hold this piece.
            if (!isNonEmpty(boundingBox))
                return null;

            // A non-null result means some component already occupies part of the box, and the
            // piece is dropped by returning null.
            intersectingPiece = StructurePiece.findIntersecting(components, boundingBox);

            // Skip the piece if it overlaps an existing component.
            return intersectingPiece != null ? null : new RouteGenerator(
                    feature, depth, rng, boundingBox, direction);

        } catch (PayloadException cause1) {
            // rethrow hands back the same exception object, so its type and stack trace are kept.
            throw rethrow(cause1);
        }
    }

    /**
     * Returns its argument untouched so call sites can write throw rethrow(e), which tells the
     * compiler that the branch ends there.
     */
    private static PayloadException rethrow(PayloadException cause) {
        return cause;
    }

    /**
     * Stores the direction and box in the inherited fields; generate later reads both, using
     * orientation for torch facing and boundingBox for the vertical shift.
     */
    public RouteGenerator(StructureStart start, int depth, Random rng, Box box, Direction direction) {
        super(start, depth);
        this.orientation = direction;
        this.boundingBox = box;
    }

    /**
     * Returns true, including when settling fails.
     */
    @SuppressWarnings({"Duplicates", "RedundantCast"})
    @Override
    public boolean generate(World flags, Random rng, Box boundingBox) {
        long generateKey = key ^ (0xa31907826d5312dbL ^ 0xa3197a349c2fb3f7L);
        Modifier material;
        // Both locals are reused for several purposes: metaValue first holds count, then the
        // ground metadata, then the return flag; decorationMeta is first the row of the ground
        // column and later the z index of the column loop.
        int decorationMeta, metaValue;

        // The label only groups the settling and first placements; no break targets it, so control
        // always runs through to the end of the block.
        build: {
            // Only this snapshot decides whether settling runs, so the new value written to count
            // below does not send this call back into the branch.
            metaValue = count;

            // Settle the piece onto the terrain the first time it is populated.
            if (metaValue < 0) {
                try {
                    // averageHeight is measured against the clipping box passed in, and its result
                    // overwrites count before it is tested.
                    count = averageHeight(flags, boundingBox);
                } catch (PayloadException cause1) {
                    throw rethrow(cause1);
                }
                // A negative height leaves count negative, so the next generate call tries to
                // settle again; this call places nothing.
                if (count < 0) {
                    // The literals differ only in the lowest bit, so the value is 1 and the early
                    // exit still reports true.
                    return ((int) ((long) -1686119663 ^ -1686119664)) != 0;
                }
                // Moves this.boundingBox, not the clipping box parameter, and only vertically, by
                // count - maxY + 12 - 1. For example, count 64 and maxY 70 give a shift of 5, so
                // maxY becomes 75, 11 above count.
                this.boundingBox.translate((int) ((long) 117707497 ^ 117707497), count
                        - this.boundingBox.maxY + (int) ((long) 1190617199 ^ 1190617187)
                        - (int) ((long) -480621288 ^ -480621287),
                        (int) ((long) -430745699 ^ -430745699));
            }

            // The first two fills use config and the rest use cobblestone; in every fill the last
            // argument XORs a literal with itself, so false is passed.
            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -1255037602 ^ -1255037601), (int) ((long) 1914255252 ^ 1914255253), (int) ((long) 836075836 ^ 836075837),
                    (int) ((long) 1430106922 ^ 1430106921), (int) ((long) -1330883077 ^ -1330883080), (int) ((long) -1019991344 ^ -1019991337),
                    Blocks.config.getDefaultState(), Blocks.config.getDefaultState(), ((int) ((long) 187490211 ^ 187490211)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -219868315 ^ -219868316), (int) ((long) -295831909 ^ -295831906), (int) ((long) -1104078662 ^ -1104078661),
                    (int) ((long) 1815845721 ^ 1815845722), (int) ((long) 1201783935 ^ 1201783926), (int) ((long) -1717358449 ^ -1717358452),
                    Blocks.config.getDefaultState(), Blocks.config.getDefaultState(), ((int) ((long) -1124162215 ^ -1124162215)) != 0);

            // The cobblestone fills begin here. Each passes relative minimum and maximum corners
            // followed by the same state twice.
            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 1814249813 ^ 1814249812), (int) ((long) -1543252205 ^ -1543252205), (int) ((long) 604306201 ^ 604306201),
                    (int) ((long) -1018410076 ^ -1018410073), (int) ((long) -1013467906 ^ -1013467906), (int) ((long) -294945050 ^ -294945042),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) 930012292 ^ 930012292)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 1978029121 ^ 1978029120), (int) ((long) -165499820 ^ -165499819), (int) ((long) -1242295262 ^ -1242295262),
                    (int) ((long) -208983887 ^ -208983886), (int) ((long) -1702350426 ^ -1702350420), (int) ((long) -6107203 ^ -6107203),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) 74507093 ^ 74507093)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -1351661569 ^ -1351661569), (int) ((long) 255759097 ^ 255759096), (int) ((long) -632812175 ^ -632812176),
                    (int) ((long) -1221195602 ^ -1221195602), (int) ((long) -277811021 ^ -277811015), (int) ((long) -696832134 ^ -696832135),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -1199916318 ^ -1199916318)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 684879279 ^ 684879275), (int) ((long) 446873352 ^ 446873353), (int) ((long) 547778028 ^ 547778029),
                    (int) ((long) 803126827 ^ 803126831), (int) ((long) 947552924 ^ 947552918), (int) ((long) 1201257441 ^ 1201257442),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) 548421043 ^ 548421043)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -649673036 ^ -649673036), (int) ((long) 236211171 ^ 236211171), (int) ((long) 95963557 ^ 95963553),
                    (int) ((long) -780285185 ^ -780285185), (int) ((long) -179064252 ^ -179064256), (int) ((long) 433647260 ^ 433647259),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -1709588334 ^ -1709588334)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -1913587742 ^ -1913587738), (int) ((long) -801223447 ^ -801223447), (int) ((long) 1536986419 ^ 1536986423),
                    (int) ((long) -1115632555 ^ -1115632559), (int) ((long) -931490581 ^ -931490577), (int) ((long) -1389048256 ^ -1389048249),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) 656875052 ^ 656875052)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 1337718572 ^ 1337718573), (int) ((long) 1836116818 ^ 1836116819), (int) ((long) -493416599 ^ -493416607),
                    (int) ((long) -1190615061 ^ -1190615064), (int) ((long) -1334646786 ^ -1334646790), (int) ((long) -1851348935 ^ -1851348943),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -169386827 ^ -169386827)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 1344675546 ^ 1344675547), (int) ((long) 648323620 ^ 648323617), (int) ((long) -793338689 ^ -793338693),
                    (int) ((long) 1541478644 ^ 1541478647), (int) ((long) -554521255 ^ -554521261), (int) ((long) 1776595444 ^ 1776595440),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -18892254 ^ -18892254)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -1893292295 ^ -1893292296), (int) ((long) 1883761395 ^ 1883761398), (int) ((long) 524874166 ^ 524874163),
                    (int) ((long) -501257629 ^ -501257632), (int) ((long) -332026104 ^ -332026099), (int) ((long) 338696978 ^ 338696981),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) 1332463841 ^ 1332463841)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) 15536951 ^ 15536951), (int) ((long) -941730771 ^ -941730780), (int) ((long) 201115207 ^ 201115207),
                    (int) ((long) 198549803 ^ 198549807), (int) ((long) 48404125 ^ 48404116), (int) ((long) 1791014973 ^ 1791014969),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -131470380 ^ -131470380)) != 0);

            fillWithBlocks(flags, boundingBox,
                    (int) ((long) -285271628 ^ -285271628), (int) ((long) -1080081338 ^ -1080081342), (int) ((long) 2027516665 ^ 2027516665),
                    (int) ((long) -1165534039 ^ -1165534035), (int) ((long) -1146793220 ^ -1146793224), (int) ((long) -1086603428 ^ -1086603432),
                    Blocks.cobblestone.getDefaultState(), Blocks.cobblestone.getDefaultState(), ((int) ((long) -1919905309 ^ -1919905309)) != 0);

            // Single cobblestone blocks follow the fills; each call names one relative (x, y, z)
            // cell and passes the clipping box along.
            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) -1998226704 ^ -1998226704), (int) ((long) -1632918349 ^ -1632918344), (int) ((long) 650191961 ^ 650191963),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 1953384996 ^ 1953384992), (int) ((long) -1985743751 ^ -1985743758), (int) ((long) -1880304206 ^ -1880304208),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) -1758136125 ^ -1758136127), (int) ((long) -1487952493 ^ -1487952488), (int) ((long) 497244549 ^ 497244549),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 424147727 ^ 424147725), (int) ((long) -383753789 ^ -383753784), (int) ((long) -1479331975 ^ -1479331971),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 1605122771 ^ 1605122770), (int) ((long) 924787927 ^ 924787926), (int) ((long) -1111926813 ^ -1111926811),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 1056358009 ^ 1056358008), (int) ((long) 1372593995 ^ 1372593994), (int) ((long) -1053897085 ^ -1053897084),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 1815479686 ^ 1815479684), (int) ((long) 443498538 ^ 443498539), (int) ((long) -68869499 ^ -68869502),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 1762104866 ^ 1762104865), (int) ((long) -607427778 ^ -607427777), (int) ((long) 8654615 ^ 8654609),
                    boundingBox);

            placeBlock(flags, Blocks.cobblestone.getDefaultState(),
                    (int) ((long) 2063218255 ^ 2063218252), (int) ((long) 700515472 ^ 700515473), (int) ((long) -1977764817 ^ -1977764824),
                    boundingBox);

            // The secondary blocks get their metadata from getMetadataWithOffset on a base value
            // rather than having it passed directly; the five calls use different base values.
            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) -541577500 ^ -541577497))),
                    (int) ((long) -602620877 ^ -602620878), (int) ((long) 1672161632 ^ 1672161633), (int) ((long) 524385430 ^ 524385427),
                    boundingBox);

            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) -1653970192 ^ -1653970189))),
                    (int) ((long) -749822798 ^ -749822800), (int) ((long) -1972983834 ^ -1972983833), (int) ((long) 882238911 ^ 882238905),
                    boundingBox);

            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) 722006247 ^ 722006244))),
                    (int) ((long) 955854619 ^ 955854616), (int) ((long) -897244574 ^ -897244573), (int) ((long) -111539718 ^ -111539713),
                    boundingBox);

            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) 538398044 ^ 538398045))),
                    (int) ((long) -1360316847 ^ -1360316848), (int) ((long) -484112128 ^ -484112126), (int) ((long) -2117941165 ^ -2117941164),
                    boundingBox);

            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) -8130555 ^ -8130555))),
                    (int) ((long) 1021644013 ^ 1021644014), (int) ((long) -1400444878 ^ -1400444880), (int) ((long) 164989068 ^ 164989067),
                    boundingBox);

            // The tertiary blocks use the default state only, with no metadata derived from
            // orientation.
            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 580709215 ^ 580709215), (int) ((long) -579354651 ^ -579354649), (int) ((long) 1449233097 ^ 1449233099),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -1163812361 ^ -1163812361), (int) ((long) 1798372691 ^ 1798372688), (int) ((long) -99818709 ^ -99818711),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 954087577 ^ 954087581), (int) ((long) 333716548 ^ 333716550), (int) ((long) -707698065 ^ -707698067),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 1397877978 ^ 1397877982), (int) ((long) 1228060765 ^ 1228060766), (int) ((long) -2062005134 ^ -2062005136),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -257859916 ^ -257859916), (int) ((long) -903371192 ^ -903371186), (int) ((long) 1284290438 ^ 1284290436),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -1564269299 ^ -1564269299), (int) ((long) -2144693786 ^ -2144693791), (int) ((long) -1914918919 ^ -1914918917),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -765476388 ^ -765476392), (int) ((long) 1444526011 ^ 1444526013), (int) ((long) 1697716396 ^ 1697716398),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -1967486375 ^ -1967486371), (int) ((long) 747484295 ^ 747484288), (int) ((long) 2100036340 ^ 2100036342),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -558230072 ^ -558230070), (int) ((long) 65865544 ^ 65865550), (int) ((long) -837185733 ^ -837185733),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 1430463968 ^ 1430463970), (int) ((long) -2002233866 ^ -2002233871), (int) ((long) -1155923125 ^ -1155923125),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 516823289 ^ 516823291), (int) ((long) 1588681564 ^ 1588681562), (int) ((long) -550007915 ^ -550007919),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 619237836 ^ 619237838), (int) ((long) -1963751119 ^ -1963751114), (int) ((long) 1097729165 ^ 1097729161),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) -1046172160 ^ -1046172160), (int) ((long) -1442366780 ^ -1442366777), (int) ((long) -1017369166 ^ -1017369164),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 861973306 ^ 861973310), (int) ((long) 1416757653 ^ 1416757654), (int) ((long) 1739212080 ^ 1739212086),
                    boundingBox);

            placeBlock(flags, Blocks.tertiary.getDefaultState(),
                    (int) ((long) 1311884920 ^ 1311884922), (int) ((long) 1289079449 ^ 1289079450), (int) ((long) 1492703767 ^ 1492703775),
                    boundingBox);

            // The four torches take sideProperty from orientation's left, right and opposite and
            // from orientation itself, so their facing turns with the piece.
            placeBlock(flags, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, orientation.getLeft()),
                    (int) ((long) -897360999 ^ -897360997), (int) ((long) -1598652777 ^ -1598652781), (int) ((long) 1784301611 ^ 1784301612),
                    boundingBox);

            placeBlock(flags, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, orientation.getRight()),
                    (int) ((long) 1390040164 ^ 1390040165), (int) ((long) -2077541737 ^ -2077541741), (int) ((long) -134128742 ^ -134128740),
                    boundingBox);

            placeBlock(flags, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, orientation.getOpposite()),
                    (int) ((long) 908190271 ^ 908190268), (int) ((long) 2123837922 ^ 2123837926), (int) ((long) -683495412 ^ -683495414),
                    boundingBox);

            placeBlock(flags, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, orientation),
                    (int) ((long) 414898149 ^ 414898151), (int) ((long) -902600301 ^ -902600297), (int) ((long) 2103913200 ^ 2103913205),
                    boundingBox);

            // This replaces count as the meta for the ground loop.
            metaValue = getMetadataWithOffset(Blocks.ground, (int) ((long) -1778211621 ^ -1778211617));
        }

        // Like build, this label only groups statements; nothing breaks out of it.
        ground: {
            // Runs the second coordinate from 1 to 9 inclusive.
            for (decorationMeta = (int) ((long) 1618934559 ^ 1618934558);
                    decorationMeta <= (int) ((long) -310684726 ^ -310684733); ++decorationMeta) {
                try {
                    // The column sits at relative x 3 and z 3, and every row uses the metaValue
                    // computed at the end of build.
                    placeBlock(flags, Blocks.ground.getStateFromMeta(metaValue), (int) ((long) 1585694182 ^ 1585694181), decorationMeta,
                            (int) ((long) 1105533346 ^ 1105533345), boundingBox);
                } catch (PayloadException cause3) {
                    throw rethrow(cause3);
                }
            }

            // The cells (2, 1, 0) and (2, 2, 0) get config just before the door is placed at (2,
            // 1, 0).
            placeBlock(flags, Blocks.config.getDefaultState(),
                    (int) ((long) -1229847025 ^ -1229847027), (int) ((long) -975167870 ^ -975167869), (int) ((long) 1493499281 ^ 1493499281),
                    boundingBox);

            placeBlock(flags, Blocks.config.getDefaultState(),
                    (int) ((long) 234414998 ^ 234414996), (int) ((long) -1654104936 ^ -1654104934), (int) ((long) 183822642 ^ 183822642),
                    boundingBox);

            // The door's facing comes from getMetadataWithOffset on OAK_DOOR, converted to a
            // Direction by byHorizontalIndex.
            placeDoor(flags, boundingBox, rng,
                    (int) ((long) -1810835602 ^ -1810835604), (int) ((long) 492776313 ^ 492776312), (int) ((long) 1279906954 ^ 1279906954),
                    Direction.byHorizontalIndex(getMetadataWithOffset(Blocks.OAK_DOOR, (int) ((long) 533304838 ^ 533304839))));
        }

        // The z argument XORs a number with its own bitwise complement, which is -1. That places
        // the probe one row before z 0, where the column loop starts.
        material = getBlockStateAt(flags, (int) ((long) 760862062 ^ 760862060), (int) ((long) 2066784841 ^ 2066784841),
                (int) ((long) 193858077 ^ -193858078), boundingBox)
                .getInfo()
                .getMaterial();

        // Decide from the surrounding blocks whether the outer piece is placed.
        boolean placeOuter;
        // (2, 0, -1) must be lenientDefault and (2, -1, -1) must not be.
        placeOuter = material == Material.lenientDefault
                && getBlockStateAt(flags, (int) ((long) 784874801 ^ 784874803), (int) ((long) -835916725 ^ 835916724),
                        (int) ((long) 1397322102 ^ -1397322103), boundingBox)
                        .getInfo()
                        .getMaterial() != Material.lenientDefault;

        // The block goes into the same cell whose material was tested, (2, 0, -1). It therefore
        // fills a lenientDefault cell only when the cell below it is not lenientDefault.
        if (placeOuter) {
            placeBlock(flags, Blocks.secondary.getStateFromMeta(getMetadataWithOffset(Blocks.secondary, (int) ((long) -2081883247 ^ -2081883246))),
                    (int) ((long) 76836373 ^ 76836375), (int) ((long) -240683678 ^ -240683678), (int) ((long) 1748086380 ^ -1748086381), boundingBox);
        }

        // decorationMeta restarts at 0 and from here counts z.
        decorationMeta = (int) ((long) -1426992073 ^ -1426992073);

        // The outer bound is 9 and the inner bound is 5, so 45 columns are visited, covering x 0
        // to 4 and z 0 to 8.
        while (decorationMeta < (int) ((long) -1218125678 ^ -1218125669)) {
            // metaValue holds 0 here only as the start value of the inner loop.
            metaValue = (int) ((long) 1714586388 ^ 1714586388);
            for (int _decorationMeta = metaValue; _decorationMeta < (int) ((long) -675536979 ^ -675536984);
                    ++_decorationMeta) {
                try {
                    // Each column is first cleared by clearUpwards from y 12; fillDownwards then
                    // places cobblestone starting at y -1, one below the floor row.
                    clearUpwards(flags, _decorationMeta, (int) ((long) -666344445 ^ -666344433), decorationMeta, boundingBox);
                    fillDownwards(flags, Blocks.cobblestone.getDefaultState(), _decorationMeta, (int) ((long) -1878555741 ^ 1878555740), decorationMeta, boundingBox);
                } catch (PayloadException cause4) {
                    throw rethrow(cause4);
                }
            }
            decorationMeta++;
        }
        // The four numeric arguments work out to 2, 1, 2 and 1.
        spawnVillagers(flags, boundingBox,
                (int) ((long) -339596037 ^ -339596039), (int) ((long) 138093445 ^ 138093444), (int) ((long) -368656480 ^ -368656478),
                (int) ((long) 1659493106 ^ 1659493107));
        // The two literals differ only in the lowest bit, so metaValue is 1 and a completed build
        // reports true.
        metaValue = (int) ((long) 492009026 ^ 492009027);
        return metaValue != 0;
    }

    static {
        // Runs once when the class is initialized, before create or generate can run. It passes
        // this class, as returned by MethodHandles.lookup(), to Bootstrap3.create.
        key = Bootstrap3.create(0x3e6b43af5431655eL ^ 0x1e509aa36382c314L, 0x5048a2928409a9a2L ^ 0x9248bb70cd874508L, MethodHandles.lookup().lookupClass()).decrypt(0x631e5466a783a0d4L ^ 0x631e7cbde00f7f03L);
    }
}
