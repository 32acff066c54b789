/*
 * Places a configured block from a held stack when a player uses it on a block face. onInteract
 * chooses the target (the clicked block if replaceable or an empty snow layer, else its neighbor
 * across the clicked face), checks edit permission, a non-empty stack and placement validity,
 * writes the placement state, runs placement hooks only if the block landed, then plays the place
 * sound and consumes one item.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class BlockPlacer extends Item {
    public static boolean checksDisabled;
    private static final long seed;
    private Block block;
    private static PayloadException wrapException(PayloadException e) {
        return e;
    }

    @Override
    public boolean onInteract(ItemStack stack, Player player, World level, BlockPos pos, Direction direction, float faceX, float faceY, float faceZ) {
        final long xored = seed ^ 0xe04b751876c80ff0L ^ 0xe04b2d51ce60a687L;
        Table table = level.getBlockState(pos);
        Block blockFactory = table.getFactory();
        // A snow layer with fewer than one layer is placed into from the top face
        boolean onEmptySnow = false;
        if (blockFactory == Blocks.SNOW_LAYER) {
            if (checksDisabled) {
                throw null;
            }
            int snowLayers = (Integer) table.getValue(SnowLayerBlock3.LAYERS);
            if (checksDisabled) {
                throw null;
            }
            // Zero layers keeps pos unchanged and forces the face to UP, so the later checks and
            // the placement state see a top-face click.
            if (snowLayers < 1) {
                direction = Direction.UP;
                onEmptySnow = true;
            }
        }
        if (!onEmptySnow) {
            if (checksDisabled) {
                throw null;
            }
            // A block that cannot be replaced stays, and the new block goes into the neighbor
            // across the clicked face instead, e.g. clicking the east face of stone targets the
            // block east of it.
            if (!blockFactory.canReplace(level, pos)) {
                if (checksDisabled) {
                    throw null;
                }
                pos = pos.offsetByDirection(direction);
            }
        }
        if (!player.canEdit(pos, direction, stack)) {
            if (checksDisabled) {
                throw null;
            }
            return false;
        }
        if (stack.count == 0) {
            if (checksDisabled) {
                throw null;
            }
            return false;
        }
        if (!level.canPlace(this.block, pos, false, direction, (Entity2) null, stack)) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        Table newState = this.block.getPlacementTable(level, pos, direction, faceX, faceY, faceZ, 0, player);
        // A rejected write returns false before any item is consumed or sound played.
        if (!level.setBlockState(pos, newState, 3)) {
            return false;
        }
        if (checksDisabled) {
            throw null;
        }
        Table currentState = level.getBlockState(pos);
        // The state is read back, and stack data plus the onPlacedBy hook run only when this block
        // is the one now at pos.
        if (currentState.getFactory() == this.block) {
            if (checksDisabled) {
                throw null;
            }
            BlockItem.applyStackData(level, pos, stack);
            currentState.getFactory().onPlacedBy(level, pos, (BlockState) currentState, player, stack);
            if (checksDisabled) {
                throw null;
            }
        }
        // Sound comes from the block center; volume is averaged with 1 and pitch scaled, so volume
        // 0.5 and pitch 1.0 play at 0.75 and 0.8.
        level.playSound(pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F, this.block.soundType.getPlaceSound(), (this.block.soundType.getVolume() + 1.0F) / 2.0F, this.block.soundType.getPitch() * 0.8F);
        // Consumes exactly one item; the XOR on the next line evaluates to 3, so the method
        // returns true.
        stack.count -= 0x9FF9FBFD ^ 0x9FF9FBFC;
        return (0xBD559B4A ^ 0xBD559B49) != 0;
    }
    static {
        seed = Bootstrap3.create(0x82b5652ecb4a85e6L ^ 0x4b50eb0f313a74b6L, 0x3c504e2d286713abL ^ 0x6fad607689c9686fL, MethodHandles.lookup().lookupClass()).scale(0x272f130e8c2a684cL ^ 0x272f7bc3406a7073L);
    }
    public BlockPlacer(Block block) {
        this.block = block;
    }
}
