/*
 * Connecting block with a model render layer that drops a base quantity of zero, is not a full
 * cube and needs a special tool.
 */
package app.strings;

import java.util.Random;

public class BlockOre extends ConnectingBlock
{
	@Override
	public int getBaseQuantity(final Random rand) {
		// Zero, whatever the random source gives.
		return 2086423796 ^ 2086423796;
	}
    
    @Override
    public EnumBlockRenderType getRenderLayer() {
        return EnumBlockRenderType.MODEL;
    }
    
    public BlockOre(final Modifier materialIn, final boolean t) {
        super(materialIn, t);
        this.setCreativeTab(Category4.FIRST);
    }
    
    @Override
    public boolean isFullCube2() {
        return (1595456343 ^ 1595456343) != 0;
    }
    
    @Override
    protected boolean requiresSpecialTool() {
        // The expression evaluates to 1, so this is true.
        return (1271290589 ^ 1271290588) != 0;
    }
}
