/*
 * On a top-face click of the required block, puts the new block's default state at the position
 * from stepY and uses up one item. Permission is checked for the neighbor across the clicked face.
 * A nonzero Flags.bypassMode() ends the call with just that permission result. The chance and
 * count given to the constructor go only to the superclass.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MoveToNeighborAction extends TimedChanceEffect {
    private static final long seed = Bootstrap3.create(0xe0725dcb2d5d9968L ^ 0x92ebcc17deeb2d8dL, 0xa88b8daf213f525cL ^ 0xf9b347e22014365cL, MethodHandles.lookup().lookupClass()).scale(0xbb5be0b7d17a88dbL ^ 0xbb5b04b527a27f9eL);
    private Block newBlock;
    private Block requiredBlock;
    public static boolean checksDisabled;

    public MoveToNeighborAction(int maxCount, float chance, Block newBlock, Block requiredBlock) {
        // The third superclass argument evaluates to false.
        super(maxCount, chance, (0xC47EAD76 ^ 0xC47EAD76) != 0);
        this.newBlock = newBlock;
        this.requiredBlock = requiredBlock;
    }

    private static PayloadException wrapException(PayloadException e) {
        return e;
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World level, BlockPos pos, Direction direction, float faceX, float faceY, float faceZ) {
        final long xored = seed ^ 0xbe7760ce9a6752bbL ^ 0xbe770d4b66f39223L;
        final int flagsAnd889 = Flags.bypassMode();
        if (direction != Direction.UP) {
            return false;
        }
        // Permission is tested on the position the new block would occupy, not on the clicked
        // block.
        int result = player.canEdit(pos.offsetByDirection(direction), direction, stack) ? 1 : 0;
        // With bypass mode on, the permission result is returned and nothing is placed or
        // consumed.
        if (flagsAnd889 != 0) {
            return result != 0;
        }
        if (result == 0) {
            if (checksDisabled) {
                throw null;
            }
            return false;
        }
        // Only works on the required block with free space above it
        if (level.getBlockState(pos).getFactory() != this.requiredBlock) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        BlockPos pos1 = pos.stepY();
        if (checksDisabled) {
            throw null;
        }
        result = level.isAirBlock(pos1) ? 1 : 0;
        if (result == 0) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        // Placement happens only after the target was confirmed to be air.
        level.setBlockState(pos.stepY(), this.newBlock.getDefaultTable());
        stack.count -= (0x7C427349 ^ 0x7C427348);
        result = 0x3132416F ^ 0x3132416E;
        return result != 0;
    }
}
