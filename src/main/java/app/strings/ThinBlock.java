/*
 * Thin, non-full block: a centred post half a block wide and one block tall, backed by a
 * TemplateBlocks tile entity. It drops, and is picked as, Items.thinBlockItem. Activation looks up
 * that tile entity and, depending on Flags.primaryFlag(), applies it to the player.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ThinBlock extends AbstractThinBlock {
    public static boolean assertionsDisabled;
    private static final long KEY = Bootstrap3.create(0xacea31692249659fL, 0x405684766dd06ae7L, MethodHandles.lookup().lookupClass()).derive(0xe05565de3f48L);

    protected ThinBlock() {
        super(Material.defaultModifier);
        // Bounds run from 0.25 to 0.75 on x and z and from 0 to 1 on y.
        setBounds(0.5f - 0.25f, 0.0f, 0.5f - 0.25f, 0.5f + 0.25f, 1.0f, 0.5f + 0.25f);
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public boolean isSideSolid(WorldAccess worldAccess, BlockPos blockPos) {
        return true;
    }

    @Override
    public Item getItemDropped(BlockState blockState, Random random, int i) {
        return Items.thinBlockItem;
    }

    @Override
    public TileEntity createSlot(World flags, int i) {
        // Each placed block gets a fresh TemplateBlocks, which onBlockActivated later finds with
        // getTileEntity.
        return new TemplateBlocks();
    }

    @Override
    public BoundingBox getSelectedBoundingBox(World flags, BlockPos blockPos) {
        // Bounds are refreshed for this position before the superclass builds the outline box.
        updateBounds(flags, blockPos);
        return super.getSelectedBoundingBox(flags, blockPos);
    }

    @Override
    public BoundingBox getCollisionBox(World flags, BlockPos blockPos, BlockState blockState) {
        // No collision box is returned, even though a selection box still exists.
        return null;
    }

    @Override
    public boolean isPassable() {
        return false;
    }

    @Override
    public boolean onBlockActivated(World flags, BlockPos blockPos, BlockState blockState, Player player3, Direction direction, float f, float f2, float f3) {
        long key = KEY ^ 0x7ddf1be2b0e0L;
        int flag = Flags.primaryFlag();
        // With flag 0 on the remote side, the method reports success without touching the tile
        // entity.
        if (flag == 0 && flags.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            return true;
        }
        TileEntity tileEntity = flags.getTileEntity(blockPos);
        boolean result = tileEntity instanceof TemplateBlocks;
        // With flag 0, a missing or foreign tile entity gives false; otherwise the result comes
        // from applyTo. With any other flag, the result only reports whether the tile entity is a
        // TemplateBlocks.
        if (flag == 0) {
            if (!result) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            result = ((TemplateBlocks) tileEntity).applyTo(player3);
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (assertionsDisabled) {
            throw null;
        }
        return result;
    }

    @Override
    public Item getPickBlock(World flags, BlockPos blockPos) {
        return Items.thinBlockItem;
    }
}
