/*
 * A metal block in the first category whose loot table, fixed at construction, is returned for
 * every state.
 */
package app.strings;

public class LootBlock2
extends Block {
    private final Category2 lootTable;

    public LootBlock2(Category2 lootTable) {
        super(Material.METAL);
        this.lootTable = lootTable;
        this.setCategory(Category4.FIRST);
    }

    @Override
    public Category2 getLootTable(BlockState blockState) {
        return this.lootTable;
    }
}
