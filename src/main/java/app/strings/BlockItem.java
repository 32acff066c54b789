package app.strings;

/**
 * The item of a block: it stands for the block in inventories and places it.
 */
public class BlockItem extends Item {
    protected final Block2 block;

    public BlockItem(Block2 block) {
        this.block = block;
        Item.putBlockItem(block, this);
    }

    public Block2 getBlock() {
        return this.block;
    }
}
