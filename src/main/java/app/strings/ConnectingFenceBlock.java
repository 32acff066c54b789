/*
 * A block that extends FenceBlock and keeps one horizontal facing in its state, stored as metadata
 * through the Direction index. The facing picks which neighbour must stay solid: the block on the
 * side opposite the facing. It also picks a slab one eighth thick that updateShape places against
 * one edge of the cell. updateConnections drops and removes the block once that neighbour is no
 * longer solid.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ConnectingFenceBlock extends FenceBlock {

    public static boolean assertionsDisabled;

    /**
     * Computed once when the class loads, from Bootstrap3 with this class passed as the lookup
     * class.
     */
    private static final long seed
            = Bootstrap3.create(0x9497ec9c92510d21L ^ 0x29b244fca8c18d8aL, 0xc595b990a339bc68L ^ 0x5673ce8f2e74accL, MethodHandles.lookup().lookupClass())
            .scale(0xb608fd52c752069eL ^ 0xb608e6061820ce9cL);

    @Override
    public BlockState getStateFromMeta(int index) {
        long l = seed ^ (0x1415459279604a2dL ^ 0x1415774a4007be94L);
        // Vertical indexes become NORTH, because blockStateProperty only accepts horizontal
        // directions. Without this, metadata that decodes to up or down would give a value the
        // property rejects.
        Direction direction = Direction.fromIndex(index);
        if (direction.getShape() == Direction.Axis.VERTICAL) {
            direction = Direction.NORTH;
        }
        return this.getDefaultState().withProperty(FenceBlock.blockStateProperty, direction);
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[]{FenceBlock.blockStateProperty});
    }

    @Override
    public int getMetaFromState(BlockState state) {
        // This is the inverse of getStateFromMeta only for horizontal indexes; a stored vertical
        // index comes back as NORTH's index.
        return ((Direction) state.getValue(FenceBlock.blockStateProperty)).getIndex();
    }

    @Override
    public void updateConnections(World world, BlockPos pos, BlockState state, Block neighborBlock) {
        long l = seed ^ 0xc40fa0325dbd7291L ^ 0xc40fc69e02b21268L;
        Direction direction = (Direction) state.getValue(FenceBlock.blockStateProperty);
        // For a facing of NORTH this inspects the neighbour in the SOUTH direction.
        if (!world.getBlockState(pos.offsetByDirection(direction.getOpposite())).getBlock().getMaterial().isSolid()) {
            try {
                dropAsItem(world, pos, state, 0);
                // There is no return after removal, so super.updateConnections still runs with the
                // old state.
                world.removeBlock(pos);
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        super.updateConnections(world, pos, state, neighborBlock);
    }

    @Override
    public void updateShape(WorldAccess world, BlockPos pos) {
        long l = seed ^ 0xea463b84233f3dbdL ^ 0xea4669ceb69673eeL;
        Direction direction = (Direction) world.getBlockState(pos).getValue(FenceBlock.blockStateProperty);
        float minY = 0.0F;
        // 0.78125 is 25/32 of a block, so every facing shares the same height; 0.125 is one eighth
        // of a block's width.
        float maxY = 0.78125F;
        float minEdge = 0.0F;
        float maxEdge = 1.0F;
        float thickness = 0.125F;
        try {
            // Starts from the full cube, then every case overwrites it. SOUTH gives z 0 to 0.125,
            // WEST gives x 0.875 to 1, and the default case (NORTH and anything else) gives z
            // 0.875 to 1.
            this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            switch (direction) {
                case SOUTH:
                    this.setBounds(minEdge, minY, 0.0F, maxEdge, maxY, thickness);
                    return;
                case WEST:
                    this.setBounds(1.0F - thickness, minY, minEdge, 1.0F, maxY, maxEdge);
                    return;
                case EAST:
                    // EAST alone breaks out of the switch and reaches the last setBounds, which
                    // gives x 0 to 0.125.
                    break;
                default:
                    this.setBounds(minEdge, minY, 1.0F - thickness, maxEdge, maxY, 1.0F);
                    return;
            }
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.setBounds(0.0F, minY, minEdge, thickness, maxY, maxEdge);
    }

    public ConnectingFenceBlock() {
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(FenceBlock.blockStateProperty, Direction.NORTH));
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(e) rethrows the same
     * PayloadException.
     */
    private static PayloadException wrapException(PayloadException exception) {
        return exception;
    }
}
