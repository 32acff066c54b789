/*
 * Describes one small structure piece, 9 wide, 9 tall and 6 deep, and builds it block by block.
 * create computes the rotated bounds and builds the piece only when that box is non-empty and
 * overlaps no existing piece. The constructor stores the bounds and rotation in the inherited
 * boundingBox and orientation fields. generate reads those fields and the inherited count field.
 * On its first useful call it raises the box to the terrain height, then writes all blocks in
 * local coordinates clipped to searchArea.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class StructurePlacer extends AreaFeature
{

    public StructurePlacer()
    {
    }

    /**
     * The piece index goes to the superclass, while bounds and rotation are stored directly. The
     * random argument is not stored.
     */
    public StructurePlacer(StructureStart start, int piece, Random random, Box bounds,
                           Direction rotation)
    {
        super(start, piece);
        this.orientation = rotation;
        this.boundingBox = bounds;
    }

    @Override
    protected int getProfession(int baseX, int baseZ)
    {
        // Returns 1 for every position, so baseX and baseZ have no effect.
        return 1;
    }

    @Override
    public boolean generate(World flags, Random random, Box searchArea)
    {
        // A negative count means the vertical position has not been resolved yet. The first
        // call resolves it once from the terrain in searchArea, and later calls reuse the stored
        // value.
        if (count < 0)
        {
            count = averageHeight(flags, searchArea);
            // If the height still cannot be resolved, count stays negative and nothing is built. A
            // later call therefore tries again, and true is still returned.
            if (count < 0)
                return true;
            // This shift sets the new maxY to count + 8. For example, count 64 and maxY
            // 10 give a shift of 62, so maxY becomes 72.
            this.boundingBox.translate(0, count - this.boundingBox.maxY + 9 - 1, 0);
        }
        // Fills the interior, x 1 to 7, y 1 to 5, z 1 to 4, before the shell is drawn over it.
        fillWithBlocks(flags, searchArea, 1, 1, 1, 7, 5, 4,
                Blocks.Config.value(), Blocks.Config.value(), false);
        // Builds stacked slabs: a full floor at y 0 and a full layer at y 5. The layers then
        // narrow to z 1 to 4 at y 6 and z 2 to 3 at y 7.
        fillWithBlocks(flags, searchArea, 0, 0, 0, 8, 0, 5,
                Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 0, 5, 0, 8, 5, 5,
                Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 0, 6, 1, 8, 6, 4,
                Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 0, 7, 2, 8, 7, 3,
                Blocks.dirt.value(), Blocks.dirt.value(), false);
        // The two metadata values are the stone orientations for the two opposite slopes of the
        // rows below.
        int k = getMetadataWithOffset(Blocks.stone, 3);
        int l = getMetadataWithOffset(Blocks.stone, 2);
        // Each step of i1 raises the height by one and moves both rows one step toward the middle.
        // For i1 = -1 the rows sit at y 5 on z -1 and z 6, which is one block past each side of
        // the 6-deep box. For i1 = 2 they meet at y 8 on z 2 and z 3.
        for (int i1 = -1; i1 <= 2; i1++)
        {
            for (int k1 = 0; k1 <= 8; k1++)
            {
                placeBlock(flags, Blocks.stone.getStateFromMeta(k), k1, 6 + i1, i1, searchArea);
                placeBlock(flags, Blocks.stone.getStateFromMeta(l), k1, 6 + i1, 5 - i1, searchArea);
            }

        }

        // Lays a ring at y 1 around the footprint and puts a column at y 2 to 4 on each of the
        // four corners.
        fillWithBlocks(flags, searchArea, 0, 1, 0, 0, 1, 5, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 1, 1, 5, 8, 1, 5, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 8, 1, 0, 8, 1, 4, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 2, 1, 0, 7, 1, 0, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 0, 2, 0, 0, 4, 0, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 0, 2, 5, 0, 4, 5, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 8, 2, 5, 8, 4, 5, Blocks.dirt.value(), Blocks.dirt.value(), false);
        fillWithBlocks(flags, searchArea, 8, 2, 0, 8, 4, 0, Blocks.dirt.value(), Blocks.dirt.value(), false);
        // Fills the four walls between the corner columns at y 2 to 4.
        fillWithBlocks(flags, searchArea, 0, 2, 1, 0, 4, 4, Blocks.grass.value(), Blocks.grass.value(), false);
        fillWithBlocks(flags, searchArea, 1, 2, 5, 7, 4, 5, Blocks.grass.value(), Blocks.grass.value(), false);
        fillWithBlocks(flags, searchArea, 8, 2, 1, 8, 4, 4, Blocks.grass.value(), Blocks.grass.value(), false);
        fillWithBlocks(flags, searchArea, 1, 2, 0, 7, 4, 0, Blocks.grass.value(), Blocks.grass.value(), false);
        // Replaces 2-block-high openings in the walls at y 2 to 3 with wool, after the walls are
        // placed.
        placeBlock(flags, Blocks.wool.value(), 4, 2, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 5, 2, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 6, 2, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 4, 3, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 5, 3, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 6, 3, 0, searchArea);
        placeBlock(flags, Blocks.wool.value(), 0, 2, 2, searchArea);
        placeBlock(flags, Blocks.wool.value(), 0, 2, 3, searchArea);
        placeBlock(flags, Blocks.wool.value(), 0, 3, 2, searchArea);
        placeBlock(flags, Blocks.wool.value(), 0, 3, 3, searchArea);
        placeBlock(flags, Blocks.wool.value(), 8, 2, 2, searchArea);
        placeBlock(flags, Blocks.wool.value(), 8, 2, 3, searchArea);
        placeBlock(flags, Blocks.wool.value(), 8, 3, 2, searchArea);
        placeBlock(flags, Blocks.wool.value(), 8, 3, 3, searchArea);
        placeBlock(flags, Blocks.wool.value(), 2, 2, 5, searchArea);
        placeBlock(flags, Blocks.wool.value(), 3, 2, 5, searchArea);
        placeBlock(flags, Blocks.wool.value(), 5, 2, 5, searchArea);
        placeBlock(flags, Blocks.wool.value(), 6, 2, 5, searchArea);
        fillWithBlocks(flags, searchArea, 1, 4, 1, 7, 4, 1,
                Blocks.grass.value(), Blocks.grass.value(), false);
        fillWithBlocks(flags, searchArea, 1, 4, 4, 7, 4, 4,
                Blocks.grass.value(), Blocks.grass.value(), false);
        // Places the inner fittings along the back at z 4, with stacked water and lava at x 4 and
        // x 6.
        fillWithBlocks(flags, searchArea, 1, 3, 4, 7, 3, 4, Blocks.sand.value(), Blocks.sand.value(), false);
        placeBlock(flags, Blocks.grass.value(), 7, 1, 4, searchArea);
        placeBlock(flags, Blocks.stone.getStateFromMeta(getMetadataWithOffset(Blocks.stone, 0)), 7, 1, 3, searchArea);
        int i2 = getMetadataWithOffset(Blocks.stone, 3);
        placeBlock(flags, Blocks.stone.getStateFromMeta(i2), 6, 1, 4, searchArea);
        placeBlock(flags, Blocks.stone.getStateFromMeta(i2), 5, 1, 4, searchArea);
        placeBlock(flags, Blocks.stone.getStateFromMeta(i2), 4, 1, 4, searchArea);
        placeBlock(flags, Blocks.stone.getStateFromMeta(i2), 3, 1, 4, searchArea);
        placeBlock(flags, Blocks.water.value(), 6, 1, 3, searchArea);
        placeBlock(flags, Blocks.lava.value(), 6, 2, 3, searchArea);
        placeBlock(flags, Blocks.water.value(), 4, 1, 3, searchArea);
        placeBlock(flags, Blocks.lava.value(), 4, 2, 3, searchArea);
        placeBlock(flags, Blocks.glass.value(), 7, 1, 1, searchArea);
        // These two blocks mark the doorway at x 1, and placeDoor then puts the door there.
        placeBlock(flags, Blocks.Config.value(), 1, 1, 0, searchArea);
        placeBlock(flags, Blocks.Config.value(), 1, 2, 0, searchArea);
        placeDoor(flags, searchArea, random, 1, 1, 0,
                Direction.byHorizontalIndex(getMetadataWithOffset(Blocks.OAK_DOOR, 1)));
        // Places an extra block just outside the door at y 0 only when that spot has the
        // lenientDefault modifier and the spot below it does not.
        if (getBlockStateAt(flags, 1, 0, -1, searchArea).getState().getModifier() == Modifier.lenientDefault && getBlockStateAt(flags, 1, -1, -1, searchArea).getState().getModifier() != Modifier.lenientDefault)
            placeBlock(flags, Blocks.ore.getStateFromMeta(getMetadataWithOffset(Blocks.ore, 3)), 1, 0, -1, searchArea);
        // Runs over every column of the 9 by 6 footprint. It calls clearUpwards from height 9 and
        // fillDownwards with dirt from height -1.
        for (int j3 = 0; j3 < 6; j3++)
        {
            for (int i4 = 0; i4 < 9; i4++)
            {
                clearUpwards(flags, i4, 9, j3, searchArea);
                fillDownwards(flags, Blocks.dirt.value(), i4, -1, j3, searchArea);
            }

        }

        // Called last, so it runs after every block of the piece has been written.
        spawnVillagers(flags, searchArea, 2, 1, 2, 1);
        return true;
    }

    public static StructurePlacer create(StructureStart start, List pieces, Random random, int baseX,
                                         int baseY, int baseZ, Direction rotation, int piece)
    {
        // The box starts at the base coordinates with zero offset and is 9 by 9 by 6 before
        // rotation.
        Box bounds = Box.createRotated(baseX, baseY, baseZ, 0, 0, 0, 9, 9, 6, rotation);
        // Returning null means no piece is created, either because the box is empty or because it
        // collides with one in pieces.
        if (!isNonEmpty(bounds) || StructurePiece.findIntersecting(pieces, bounds) != null)
            return null;
        else
            return new StructurePlacer(start, piece, random, bounds, rotation);
    }

    /**
     * Computed once when the class is initialized, from fixed constants and this class's own
     * lookup.
     */
    private static final long decryptKey = Bootstrap3.create(0x7313cc82e38d63f9L ^ 0xd7b0fe10719ab88eL, 0x3ddb646a0ddf3abfL ^ 0xb08fe6c7d6a12a9cL, MethodHandles.lookup().lookupClass()).scale(0x7d64edae7bc2fa33L ^ 0x7d64bc556526fdbbL);


}
