package app.strings;

import com.google.common.base.Predicate;

/** The second leaves block: the woods of metadata 4 and up (acacia, dark oak), the kind in the low two bits. */
public class NewLeafBlock extends LeavesBlock {
    public static final CustomType VARIANT = CustomType.ofFiltered("variant", BlockStates.class, new Predicate<BlockStates>() {
        @Override
        public boolean apply(BlockStates type) {
            return type.getMeta() >= 4;
        }
    });

    public NewLeafBlock() {
        this.setDefaultState(this.blockState.getBaseState().with(VARIANT, BlockStates.SPROUT).with(LeavesBlock.CHECK_DECAY, true).with(LeavesBlock.DECAYABLE, true));
    }

    @Override
    public BlockStates getLeafType(int meta) {
        return BlockStates.fromMeta((meta & 3) + 4);
    }

    @Override
    public Table getStateFromMeta(int meta) {
        return this.getDefaultState().with(VARIANT, this.getLeafType(meta)).with(LeavesBlock.DECAYABLE, (meta & 4) == 0).with(LeavesBlock.CHECK_DECAY, (meta & 8) > 0);
    }

    @Override
    public int getMetaFromState(Table state) {
        int meta = ((BlockStates) state.getValue(VARIANT)).getMeta() - 4;
        if (!(Boolean) state.getValue(LeavesBlock.DECAYABLE)) {
            meta |= 4;
        }
        if ((Boolean) state.getValue(LeavesBlock.CHECK_DECAY)) {
            meta |= 8;
        }
        return meta;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[] { VARIANT, LeavesBlock.CHECK_DECAY, LeavesBlock.DECAYABLE });
    }
}
