package app.strings;

import java.util.List;
import java.util.Random;

/**
 * A 9 x 7 x 11 structure piece that is moved to the average ground height before its blocks are placed.
 */
public class StructureGenerator4 extends AreaFeature {
    /**
     * When set, creating or building this piece aborts with a NullPointerException.
     */
    public static boolean assertionsDisabled = false;

    public StructureGenerator4() {
    }

    public StructureGenerator4(StructureStart start, int index, Random rand, Box bbox, Direction side) {
        super(start, index);
        this.orientation = side;
        this.boundingBox = bbox;
    }

    /**
     * Returns null when the rotated 9 x 7 x 11 box cannot be placed or overlaps any existing
     * child, so callers must handle null.
     */
    public static StructureGenerator4 create(StructureStart start, List children, Random rand, int x, int y, int z, Direction side, int index) {
        Box bb = Box.createRotated(x, y, z, 0, 0, 0, 9, 7, 11, side);
        if (isNonEmpty(bb) && StructurePiece.findIntersecting(children, bb) == null) {
            if (assertionsDisabled)
                throw null;
            StructureGenerator4 piece = new StructureGenerator4(start, index, rand, bb, side);
            if (assertionsDisabled)
                throw null;
            return piece;
        }
        return null;
    }

    @Override
    protected int getProfession(int index, int other) {
        if (index == 0) {
            if (assertionsDisabled)
                throw null;
            return 4;
        }
        return super.getProfession(index, other);
    }

    @Override
    public boolean generate(World world, Random rand, Box bb) {
        // A negative count means the ground height is not measured yet. It is measured and applied
        // only once, so later calls for other areas reuse it and never move the piece again.
        if (this.count < 0) {
            if (assertionsDisabled)
                throw null;
            this.count = this.averageHeight(world, bb);
            if (assertionsDisabled)
                throw null;
            // When no height could be measured, nothing is placed and count stays negative, so a
            // later call measures again. It still returns true.
            if (this.count < 0) {
                if (assertionsDisabled)
                    throw null;
                return true;
            }
            // Moves the box so its floor sits on the measured ground: the box spans 7 levels, so
            // maxY becomes count + 6 and minY becomes count. With count 64 and maxY 72, the shift
            // is 64 - 72 + 6 = -2, giving maxY 70 and minY 64.
            this.boundingBox.translate(0, this.count - this.boundingBox.maxY + 7 - 1, 0);
        }
        this.fillWithBlocks(world, bb, 1, 1, 1, 7, 4, 4, BlockTypes.Config.resolve(), BlockTypes.Config.resolve(), false);
        this.fillWithBlocks(world, bb, 2, 1, 6, 8, 4, 10, BlockTypes.Config.resolve(), BlockTypes.Config.resolve(), false);
        this.fillWithBlocks(world, bb, 2, 0, 6, 8, 0, 10, Blocks.GRASS.resolve(), Blocks.GRASS.resolve(), false);
        this.placeBlock(world, Blocks.cobblestone.resolve(), 6, 0, 6, bb);
        this.fillWithBlocks(world, bb, 2, 1, 6, 2, 1, 10, Blocks.FENCE.resolve(), Blocks.FENCE.resolve(), false);
        this.fillWithBlocks(world, bb, 8, 1, 6, 8, 1, 10, Blocks.FENCE.resolve(), Blocks.FENCE.resolve(), false);
        this.fillWithBlocks(world, bb, 3, 1, 10, 7, 1, 10, Blocks.FENCE.resolve(), Blocks.FENCE.resolve(), false);
        this.fillWithBlocks(world, bb, 1, 0, 1, 7, 0, 4, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.fillWithBlocks(world, bb, 0, 0, 0, 0, 3, 5, Blocks.cobblestone.resolve(), Blocks.cobblestone.resolve(), false);
        this.fillWithBlocks(world, bb, 8, 0, 0, 8, 3, 5, Blocks.cobblestone.resolve(), Blocks.cobblestone.resolve(), false);
        this.fillWithBlocks(world, bb, 1, 0, 0, 7, 1, 0, Blocks.cobblestone.resolve(), Blocks.cobblestone.resolve(), false);
        this.fillWithBlocks(world, bb, 1, 0, 5, 7, 1, 5, Blocks.cobblestone.resolve(), Blocks.cobblestone.resolve(), false);
        this.fillWithBlocks(world, bb, 1, 2, 0, 7, 3, 0, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.fillWithBlocks(world, bb, 1, 2, 5, 7, 3, 5, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.fillWithBlocks(world, bb, 0, 4, 1, 8, 4, 1, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.fillWithBlocks(world, bb, 0, 4, 4, 8, 4, 4, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.fillWithBlocks(world, bb, 0, 5, 2, 8, 5, 3, Blocks.PLANKS.resolve(), Blocks.PLANKS.resolve(), false);
        this.placeBlock(world, Blocks.PLANKS.resolve(), 0, 4, 2, bb);
        this.placeBlock(world, Blocks.PLANKS.resolve(), 0, 4, 3, bb);
        this.placeBlock(world, Blocks.PLANKS.resolve(), 8, 4, 2, bb);
        this.placeBlock(world, Blocks.PLANKS.resolve(), 8, 4, 3, bb);
        // Both slope states are resolved once, before the loop, because they stay the same for
        // every roof block.
        int leftMeta = this.getMetadataWithOffset(Blocks.oakStairs, 3);
        int rightMeta = this.getMetadataWithOffset(Blocks.oakStairs, 2);
        // Builds both roof slopes at once: the left slope sits at z = row and the right at z = 5 -
        // row, each one level higher per row. Row -1 puts y 3 at z -1 and z 6, just past the
        // walls. Row 2 puts y 6 at z 2 and z 3, the ridge on the top level of the box.
        for (int row = -1; row <= 2; ++row) {
            for (int column = 0; column <= 8; ++column) {
                this.placeBlock(world, Blocks.oakStairs.getStateFromMeta(leftMeta), column, 4 + row, row, bb);
                this.placeBlock(world, Blocks.oakStairs.getStateFromMeta(rightMeta), column, 4 + row, 5 - row, bb);
            }
        }
        this.placeBlock(world, Blocks.LOG.resolve(), 0, 2, 1, bb);
        this.placeBlock(world, Blocks.LOG.resolve(), 0, 2, 4, bb);
        this.placeBlock(world, Blocks.LOG.resolve(), 8, 2, 1, bb);
        this.placeBlock(world, Blocks.LOG.resolve(), 8, 2, 4, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 0, 2, 2, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 0, 2, 3, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 8, 2, 2, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 8, 2, 3, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 2, 2, 5, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 3, 2, 5, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 5, 2, 0, bb);
        this.placeBlock(world, Blocks.glassPane.resolve(), 6, 2, 5, bb);
        this.placeBlock(world, Blocks.FENCE.resolve(), 2, 1, 3, bb);
        this.placeBlock(world, Blocks.WOODEN_PRESSURE_PLATE.resolve(), 2, 2, 3, bb);
        this.placeBlock(world, Blocks.PLANKS.resolve(), 1, 1, 4, bb);
        this.placeBlock(world, Blocks.oakStairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.oakStairs, 3)), 2, 1, 4, bb);
        this.placeBlock(world, Blocks.oakStairs.getStateFromMeta(this.getMetadataWithOffset(Blocks.oakStairs, 1)), 1, 1, 3, bb);
        this.fillWithBlocks(world, bb, 5, 0, 1, 7, 0, 3, Blocks.DOUBLE_STONE_SLAB.resolve(), Blocks.DOUBLE_STONE_SLAB.resolve(), false);
        this.placeBlock(world, Blocks.DOUBLE_STONE_SLAB.resolve(), 6, 1, 1, bb);
        this.placeBlock(world, Blocks.DOUBLE_STONE_SLAB.resolve(), 6, 1, 2, bb);
        // Replaces wall blocks at x 2 with the block used to fill the interiors, two levels high.
        // This must run after the wall fills that cover z 0, or the walls would close the gap
        // again.
        this.placeBlock(world, BlockTypes.Config.resolve(), 2, 1, 0, bb);
        this.placeBlock(world, BlockTypes.Config.resolve(), 2, 2, 0, bb);
        // Oriented with this piece; the matching block at (6, 3, 4) uses the opposite direction.
        this.placeBlock(world, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, this.orientation), 2, 3, 1, bb);
        this.placeDoor(world, bb, rand, 2, 1, 0, Direction.byHorizontalIndex(this.getMetadataWithOffset(Blocks.OAK_DOOR, 1)));
        // Place a step in front of the first door when the spot is empty but has ground below it.
        if (this.getBlockStateAt(world, 2, 0, -1, bb).getState().kind() == Material.lenientDefault) {
            if (assertionsDisabled)
                throw null;
            // z -1 lies outside the front wall, so the step is placed only where the world offers
            // support below.
            if (this.getBlockStateAt(world, 2, -1, -1, bb).getState().kind() != Material.lenientDefault) {
                if (assertionsDisabled)
                    throw null;
                this.placeBlock(world, BlockTypes.stepBlock.getStateFromMeta(this.getMetadataWithOffset(BlockTypes.stepBlock, 3)), 2, 0, -1, bb);
                if (assertionsDisabled)
                    throw null;
            }
        }
        // Same opening on the back wall at x 6. It must also follow the wall fills.
        this.placeBlock(world, BlockTypes.Config.resolve(), 6, 1, 5, bb);
        this.placeBlock(world, BlockTypes.Config.resolve(), 6, 2, 5, bb);
        this.placeBlock(world, Blocks.TORCH.getDefaultState().withProperty(RedstoneWireBlock3.sideProperty, this.orientation.getOpposite()), 6, 3, 4, bb);
        this.placeDoor(world, bb, rand, 6, 1, 5, Direction.byHorizontalIndex(this.getMetadataWithOffset(Blocks.OAK_DOOR, 1)));
        // Clear the space above the footprint and fill the ground below it.
        for (int z = 0; z < 5; ++z) {
            for (int x = 0; x < 9; ++x) {
                this.clearUpwards(world, x, 7, z, bb);
                this.fillDownwards(world, Blocks.cobblestone.resolve(), x, -1, z, bb);
            }
        }
        this.spawnVillagers(world, bb, 4, 1, 2, 2);
        return true;
    }

}
