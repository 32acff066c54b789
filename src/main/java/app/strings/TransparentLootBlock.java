/*
 * A transparent loot block moved to the tenth category that reports a light block value of 15 for
 * every state and side.
 */
package app.strings;

public class TransparentLootBlock
extends LootBlock2 {
    public TransparentLootBlock(Category2 lootTable) {
        super(lootTable);
        this.setCategory(Category4.TENTH);
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public int getLightBlock(WorldAccess worldAccess, BlockPos blockPos, BlockState blockState, Direction direction) {
        return 15;
    }
}
