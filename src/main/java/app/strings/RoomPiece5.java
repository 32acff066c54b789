package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class RoomPiece5 extends AreaFeature {
    public static boolean assertionsOff;
    private static final long key = Bootstrap3.create(0xecfd64d6994a76c3L ^ 0xf79dcfb57984afecL, 0xd64149d792fbb634L ^ 0x56f7864d37ec2d56L, MethodHandles.lookup().lookupClass()).scale(0x4bae3f2de4da2916L ^ 0x4bae66a085acef0aL);

    public RoomPiece5() {
    }

    public RoomPiece5(final StructureStart parent, final int depth, final Random random, final Box boundingBox, final Direction orientation) {
        super(parent, depth);
        this.orientation = orientation;
        this.boundingBox = boundingBox;
    }

    /**
     * Returns the 3 by 4 by 2 box turned toward direction, or null if it overlaps any existing
     * piece.
     */
    public static Box create(final StructureStart structureStart, final List pieces, final Random random, final int x, final int y, final int z, final Direction direction) {
        long key = RoomPiece5.key ^ (0xdced0f9808bae583L ^ 0xdced40ed147f72b9L);
        final Box boundingBox = Box.createRotated(x, y, z, 0, 0, 0, 3, 4, 2, direction);
        if (StructurePiece.findIntersecting(pieces, boundingBox) != null) {
            if (assertionsOff) {
                throw null;
            }
            return null;
        }
        return boundingBox;
    }

    @Override
    public boolean generate(final World world, final Random random, final Box box) {
        long key = RoomPiece5.key ^ (0xbe771c1543384238L ^ 0xbe7773a36a340541L);
        // Settle the piece on the ground the first time it is generated.
        if (this.count < 0) {
            this.count = this.averageHeight(world, box);
            // If no height could be found, nothing is built this pass and the piece stays
            // unsettled.
            if (this.count < 0) {
                return true;
            }
            // Lifts the box so its top is 3 above the average height: count 64 with maxY 70
            // shifts by -3 to maxY 67.
            this.boundingBox.translate(0, this.count - this.boundingBox.maxY + 4 - 1, 0);
        }
        // Fills the whole 3 by 4 by 2 space first, then stands the post at x 1 and caps it at
        // y 3.
        this.fillWithBlocks(world, box, 0, 0, 0, 2, 3, 1, Blocks.Config.defaultState(), Blocks.Config.defaultState(), false);
        this.placeBlock(world, Blocks.FENCE.defaultState(), 1, 0, 0, box);
        this.placeBlock(world, Blocks.FENCE.defaultState(), 1, 1, 0, box);
        this.placeBlock(world, Blocks.FENCE.defaultState(), 1, 2, 0, box);
        this.placeBlock(world, Blocks.WOOL.stateFor(BitMasks.PRIMARY.value()), 1, 3, 0, box);
        // side is 1 for NORTH or EAST.
        int side = this.orientation == Direction.NORTH || this.orientation == Direction.EAST ? 1 : 0;
        final BlockState first = Blocks.TORCH.defaultState().with(RedstoneWireBlock3.sideProperty, this.orientation.clockwise());
        // The first and third side blocks sit at opposite ends, x 0 and 2, swapped when side is 1.
        int firstX = side == 0 ? 0 : 2;
        this.placeBlock(world, first, firstX, 3, 0, box);
        this.placeBlock(world, Blocks.TORCH.defaultState().with(RedstoneWireBlock3.sideProperty, this.orientation), 1, 3, 1, box);
        final BlockState third = Blocks.TORCH.defaultState().with(RedstoneWireBlock3.sideProperty, this.orientation.counterClockwise());
        int thirdX = side == 0 ? 2 : 0;
        this.placeBlock(world, third, thirdX, 3, 0, box);
        this.placeBlock(world, Blocks.TORCH.defaultState().with(RedstoneWireBlock3.sideProperty, this.orientation.opposite()), 1, 3, -1, box);
        return true;
    }
}
