/*
 * Use on the top face of the required block fills the position from stepY with the new block's
 * default state and uses up one item, through the same checks as MoveToNeighborAction. The item is
 * registered under Category4.FOURTH and, unlike that class, carries no chance or count settings.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PairedPlaceAction extends Item {
    private static final long seed;
    private Block newBlock;
    private Block requiredBlock;
    public static boolean checksDisabled;

    public PairedPlaceAction(Block newBlock, Block requiredBlock) {
        this.newBlock = newBlock;
        this.requiredBlock = requiredBlock;
        this.setOwner(Category4.FOURTH);
    }

    private static PayloadException wrapException(PayloadException e) {
        return e;
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World level, BlockPos pos, Direction direction, float faceX, float faceY, float faceZ) {
        final long xored = seed ^ 0xcd8a0406bc6601dcL ^ 0xcd8a23a5fb53a2b7L;
        final int flagsHasUnportable = Flags.bypassMode();
        if (direction != Direction.UP) {
            // Any face other than UP is rejected; the XOR expression evaluates to false.
            return (0x1F544C16 ^ 0x1F544C16) != 0;
        }
        int result = player.canEdit(pos.offsetByDirection(direction), direction, stack) ? 1 : 0;
        // A nonzero bypass result returns just the permission answer, skipping the block checks,
        // placement and item use.
        if (flagsHasUnportable != 0) {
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
        BlockPos otherPos = pos.stepY();
        if (checksDisabled) {
            throw null;
        }
        // An occupied target ends the call with false and leaves the stack unchanged.
        result = level.isAirBlock(otherPos) ? 1 : 0;
        if (result == 0) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        level.setBlockState(pos.stepY(), this.newBlock.getDefaultTable());
        stack.count -= (0xFC2447D7 ^ 0xFC2447D6);
        // Evaluates to 1, so a completed placement returns true.
        result = 0x475393AE ^ 0x475393AF;
        return result != 0;
    }

    static {
        seed = Bootstrap3.create(0x847d50b7915a773dL ^ 0x6d60a972dba3be54L, 0x6b0744728afe590L ^ 0xc39e227eee81be78L, MethodHandles.lookup().lookupClass()).scale(0xb6b917f98690a685L ^ 0xb6b973f275876ef6L);
    }
}
