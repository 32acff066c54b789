/*
 * When a player uses the item on the top face of a block, places a two-cell door on the server.
 * One cell is the clicked position, or that position moved by stepY when the clicked block cannot
 * be placed there. The other cell is its neighbour in the horizontal direction given by the
 * player's yaw. Both cells must pass every check before the first cell is written, and the second
 * cell is written only if the first one succeeded.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class DirectionalPlacementBlock
extends Item {
    private static final long KEY = Bootstrap3.create(0xc40b523234c0bf20L, 0xf2602f08a300396cL, MethodHandles.lookup().lookupClass()).scale(0xb07591c738a0L);
    public static boolean assertionsDisabled;

    private static PayloadException unwrapException(PayloadException exception) {
        return exception;
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction face, float hitX, float hitY, float hitZ) {
        // A nonzero branchFlag returns world.isRemote at once, skipping all placement.
        int n = Flags.branchFlag();
        try {
            if (n != 0) {
                return world.isRemote;
            }
            if (world.isRemote) {
                if (assertionsDisabled) {
                    throw null;
                }
                return true;
            }
            if (face != Direction.UP) {
                return false;
            }
            Block block = world.getBlockState(pos).getFactory();
            boolean canPlace = block.canPlaceAt(world, pos);
            if (assertionsDisabled) {
                throw null;
            }
            if (!canPlace) {
                pos = pos.stepY();
            }
            // Yaw is mapped to a quarter index from 0 to 3. For yaw 90: 1 + 0.5 floors to 1. For
            // yaw -90: -1 + 0.5 = -0.5 floors to -1, and -1 & 3 = 3.
            int facingIndex = MathHelper.floorDouble((double)(player.yaw * 4.0f / 360.0f) + 0.5) & 3;
            Direction facing = Direction.fromHorizontal(facingIndex);
            BlockPos otherPos = pos.offsetByDirection(facing);
            boolean canPlaceOther = block.canPlaceAt(world, otherPos);
            // A cell counts as free when it is air or the clicked block can be placed there.
            boolean baseFree = world.isAirBlock(pos) || canPlace;
            boolean otherFree = world.isAirBlock(otherPos) || canPlaceOther;
            // Both cells must pass the permission check, be free, and have solid support at their
            // position below before anything is set.
            if (!player.canPlace(pos, face, stack)) {
                return false;
            }
            if (!player.canPlace(otherPos, face, stack)) {
                return false;
            }
            if (!baseFree) {
                return false;
            }
            if (!otherFree) {
                return false;
            }
            if (!World.hasSolidTop(world, pos.stepDown())) {
                return false;
            }
            if (!World.hasSolidTop(world, otherPos.stepDown())) {
                return false;
            }
            facing.opposite();
            // The lower cell gets HALF SECOND and the neighbour gets HALF FIRST, with both
            // unpowered and sharing the same FACING.
            Table state = Blocks.doorBlock.getDefaultState().put(BlockDoor.POWERED, false).put(BlockDoor.FACING, facing).put(BlockDoor.HALF, DoorHalf.SECOND);
            if (world.setBlockState(pos, state, 3)) {
                world.setBlockState(otherPos, state.put(BlockDoor.HALF, DoorHalf.FIRST), 3);
            }
            // The count drops by one whether or not setBlockState succeeded, and creative players
            // are not exempt.
            stack.count += -1;
            return true;
        }
        catch (PayloadException payloadException) {
            throw DirectionalPlacementBlock.unwrapException(payloadException);
        }
    }

    public DirectionalPlacementBlock() {
        this.setOwner(Category4.SECOND);
    }
}
