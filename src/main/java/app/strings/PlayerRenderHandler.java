package app.strings;

import com.google.common.collect.Maps;
import java.util.Map;

/**
 * Draws the item form of a block that is drawn as its tile entity (a chest): one tile entity of
 * the block's kind, kept per block, drawn at the origin by the tile entity renderers.
 */
public class PlayerRenderHandler {
    public static final PlayerRenderHandler instance = new PlayerRenderHandler();
    private final Map<Block, TileEntity> shown = Maps.newHashMap();

    public void renderEntity(ItemStack stack) {
        Block block = Block.getBlockFromItem(stack.getItem());
        if (!(block instanceof SlotFactory) || RenderContext2.instance == null) {
            return;
        }
        TileEntity tile = this.shown.get(block);
        if (tile == null) {
            tile = ((SlotFactory) block).createSlot(null, stack.getMetadata());
            if (tile == null) {
                return;
            }
            this.shown.put(block, tile);
        }
        RenderContext2.instance.render(tile, 0.0D, 0.0D, 0.0D, 0.0F);
    }
}
