/*
 * Places the target block as a lower and an upper half when the top face of a block is clicked.
 * Facing comes from the player's yaw, and a left or right variant is chosen from the neighbouring
 * blocks. onInteract checks the clicked side, replaceability, edit permission and the target's
 * canPlaceAt, then calls updateNeighbors and uses up one item from the stack. updateNeighbors
 * counts solid cubes and matching blocks on each side, picks the variant, writes both halves, and
 * notifies the neighbours of each half. Flags.flowGuard changes how the matching blocks and the
 * variant choice are worked out.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class NeighborPusher extends Item {
   private Block target;
   public static boolean checksDisabled;
   private static final long flagKey = Bootstrap3.create(0xd82084d0e57bf1a3L ^ 0x904f086ac5c3de69L, 0xb1d61aa0ebc10803L ^ 0x88143296fbaaf0a5L, MethodHandles.lookup().lookupClass()).scale(0xbb000fec5946d617L ^ 0xbb00f13741a0b52aL);

   public NeighborPusher(Block target) {
      this.target = target;
      this.setOwner(Category4.TENTH);
   }

   @Override
   public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
      long keyMix = flagKey ^ (0x9dec14623fc03052L ^ 0x9dec222bc6cdcbb0L);

      try {
         // Only a click on the top face can place anything. Every other side returns false and
         // consumes nothing.
         if (side != Direction.UP) {
            return (boolean)((int)((long)1778891147 ^ 1778891147L) != 0);
         }
      } catch (PayloadException e) {
         throw propagate(e);
      }

      // A replaceable clicked block is replaced in place. Otherwise placement moves one step
      // toward side, which is always UP at this point.
      if (!world.getBlockState(pos).getBlock().isReplaceable(world, pos)) {
         pos = pos.offsetByDirection(side);
      }

      try {
         // Returns false when the player may not edit the chosen position.
         if (!player.canEdit(pos, side, stack)) {
            return (boolean)((int)((long)-1236635423 ^ -1236635423L) != 0);
         }
      } catch (PayloadException e) {
         throw propagate(e);
      }

      try {
         // The target block decides whether it can stand at pos. If not, nothing is placed and
         // false is returned.
         if (!this.target.canPlaceAt(world, pos)) {
            return (boolean)((int)((long)-1260170910 ^ -1260170910L) != 0);
         }
      } catch (PayloadException e) {
         throw propagate(e);
      }

      Direction facing = Direction.fromYaw(player.yaw);
      updateNeighbors(world, pos, facing, this.target);
      // Takes one item from the stack, then reports success.
      stack.count -= (int)((long)486812299 ^ 486812298L);
      return (boolean)((int)((long)1319354686 ^ 1319354687L) != 0);
   }

   /**
    * Runs no placement checks of its own; onInteract runs them before calling it. Both halves are
    * written at pos and at pos.stepY().
    */
   public static void updateNeighbors(World world, BlockPos pos, Direction facing, Block block) {
      long keyMix = flagKey ^ (0x7bdd1a9f62bda214L ^ 0x7bdd3349062bdaf1L);
      int flow = Flags.flowGuard();
      // Left and right are taken relative to facing, so they turn with the player's yaw.
      BlockPos right = pos.offsetByDirection(facing.rotateRight());
      BlockPos left = pos.offsetByDirection(facing.rotateLeft());

      // solid cubes beside the lower and upper half on each side
      int leftSolid;
      try {
         leftSolid = world.getBlockState(left).getBlock().isSolidCube() ? 1 : 0;
      } catch (PayloadException e) {
         throw propagate(e);
      }

      if ((flow != 0 || leftSolid != 0) && checksDisabled) {
         throw null;
      }

      int leftUpperSolid = world.getBlockState(left.stepY()).getBlock().isSolidCube() ? 1 : 0;
      if ((flow != 0 || leftUpperSolid != 0) && checksDisabled) {
         throw null;
      }

      // Each count is 0 to 2: one for a solid cube level with pos, and one for a solid cube at the
      // stepY offset, the same offset used for the upper half.
      int leftCount = leftSolid + leftUpperSolid;
      int rightSolid = world.getBlockState(right).getBlock().isSolidCube() ? 1 : 0;
      if ((flow != 0 || rightSolid != 0) && checksDisabled) {
         throw null;
      }

      int rightUpperSolid = world.getBlockState(right.stepY()).getBlock().isSolidCube() ? 1 : 0;
      if ((flow != 0 || rightUpperSolid != 0) && checksDisabled) {
         throw null;
      }

      int rightCount = rightSolid + rightUpperSolid;

      // whether the same block already stands on each side; the upper half is only checked with a zero guard
      Block leftBlock = world.getBlockState(left).getBlock();
      // With a non-zero guard only the level neighbour is compared with block.
      if (flow == 0 && leftBlock != block) {
         if (checksDisabled) {
            throw null;
         }

         leftBlock = world.getBlockState(left.stepY()).getBlock();
      }

      int leftDoor = leftBlock == block ? 1 : 0;
      if (leftDoor != 0 && checksDisabled) {
         throw null;
      }

      Block rightBlock = world.getBlockState(right).getBlock();
      if (flow == 0 && rightBlock != block) {
         if (checksDisabled) {
            throw null;
         }

         rightBlock = world.getBlockState(right.stepY()).getBlock();
      }

      int rightDoor = rightBlock == block ? 1 : 0;
      if (rightDoor != 0 && checksDisabled) {
         throw null;
      }

      // reversed when only the left side matches or the right side has more solid cubes
      int reversed = (int)((long)-1451118139 ^ -1451118139L);
      // A non-zero guard reverses whenever the left side matches, and ignores the solid counts.
      if (flow != 0) {
         reversed = leftDoor;
      } else {
         if (leftDoor != 0 && checksDisabled) {
            throw null;
         }

         // For example, a solid cube only at the lower left gives leftCount 1. Solid cubes at both
         // right positions give rightCount 2. With no matching blocks on either side, 2 > 1 sets
         // reversed, and the RIGHT variant is used.
         if ((leftDoor != 0 && rightDoor == 0) || rightCount > leftCount) {
            if (checksDisabled) {
               throw null;
            }

            reversed = (int)((long)515852726 ^ 515852727L);
         }
      }

      BlockPos upper = pos.stepY();
      BlockState baseState = block.getDefaultState().withProperty(ConnectingBlock2.facing, facing);
      CustomType hingeProperty = ConnectingBlock2.variant;
      ConnectingBlock2.Variant hinge;
      if (reversed != 0) {
         hinge = ConnectingBlock2.Variant.RIGHT;
         if (checksDisabled) {
            throw null;
         }
      } else {
         hinge = ConnectingBlock2.Variant.LEFT;
      }

      BlockState state = baseState.withProperty(hingeProperty, hinge);
      // Both writes pass the same flag value, 2. The lower half goes at pos and the upper half
      // directly above it.
      world.setBlockState(pos, state.withProperty(ConnectingBlock2.mode, ConnectingBlock2.Mode.LOWER), (int)((long)1266057070 ^ 1266057068L));
      world.setBlockState(upper, state.withProperty(ConnectingBlock2.mode, ConnectingBlock2.Mode.UPPER), (int)((long)652065177 ^ 652065179L));
      // Neighbours are notified only after both halves exist, so neither notification sees a
      // single half on its own.
      world.notifyNeighbors(pos, block);
      world.notifyNeighbors(upper, block);
   }

   private static PayloadException propagate(PayloadException e) {
      return e;
   }
}
