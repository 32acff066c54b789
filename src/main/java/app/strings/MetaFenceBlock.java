/*
 * A fence variant whose state is FenceBlock's shared 0–15 integer property, with metadata mapped
 * straight to that value and a default of 0. updateConnections drops and removes the block once
 * the block below is no longer solid, then hands over to FenceBlock.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class MetaFenceBlock extends FenceBlock {

    /**
     * Computed once when the class loads, from Bootstrap3 with this class as the lookup class.
     */
    private static final long seed
            = Bootstrap3.create(0x5591c1d27dce4d37L ^ 0x5bb46e06c5e0e17cL, 0xde50a80dbecc641dL ^ 0x38f31c80b5c40ff6L, MethodHandles.lookup().lookupClass())
            .scale(0xa38cdfe3edfee3b0L ^ 0xa38cdf2f475c54e9L);

    public static boolean assertionsDisabled;

    @Override
    public void updateConnections(final World flags, final BlockPos pos, final BlockState state, final Block neighborBlock) {
        long l = seed ^ 0x6cbe39ff8b801ad3L ^ 0x6cbe0bb78ec4503aL;
        int flowKey = Flags.nextKey();

        // Whenever Flags.nextKey() returns nonzero, the method returns here, skipping the support
        // check and super.updateConnections.
        if (flowKey != 0) {
            return;
        }
        // The support checked is the block directly below, unlike ConnectingFenceBlock, which
        // checks the side opposite its facing.
        if (!flags.getBlockState(pos.stepDown()).getBlock().getMaterial().isSolid()) {
            try {
                if (assertionsDisabled) {
                    throw null;
                }
                this.dropAsItem(flags, pos, state, 0);
                flags.removeBlock(pos);
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        super.updateConnections(flags, pos, state, neighborBlock);
    }

    @Override
    public BlockState getStateFromMeta(final int index) {
        // Metadata becomes the property value directly, so callers are expected to pass 0–15, the
        // range intProperty was created with.
        return this.getDefaultState().withProperty(intProperty, index);
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[] {intProperty});
    }

    public MetaFenceBlock() {
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(intProperty, 0));
    }

    @Override
    public int getMetaFromState(final BlockState state) {
        // The inverse of getStateFromMeta: a state built from meta 7 returns 7.
        return (int) state.getValue(intProperty);
    }

    private static PayloadException wrapException(PayloadException exception) {
        return exception;
    }
}
