package app.strings;

/**
 * A block that holds a tile entity, made by {@link #createSlot(World, int)} when the block is placed.
 */
public abstract class AbstractThinBlock extends Block {
    protected AbstractThinBlock(Modifier material) {
        super(material);
        this.isBlockContainer = true;
    }

    @Override
    public int getRenderType() {
        return -1;
    }
}
