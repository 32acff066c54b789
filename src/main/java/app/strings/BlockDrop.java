/*
 * Block in creative tab Category4.FIRST that drops glowstone dust, two to four at base, raised by
 * fortune and capped at four.
 */
package app.strings;

import java.util.Random;

public class BlockDrop extends Block
{
    @Override
    public int getQuantityWithFortune(final int fortune, final Random random) {
        return MathHelper.clamp(this.getBaseQuantity(random) + random.nextInt(fortune + 1), 1835677414 ^ 1835677415, 1365302959 ^ 1365302955);
    }
    
    public BlockDrop(final Modifier blockMaterialIn) {
        super(blockMaterialIn);
        this.setCreativeTab(Category4.FIRST);
    }
    
    @Override
    public int getBaseQuantity(final Random random) {
        return 2 + random.nextInt(2082867428 ^ 2082867431);
    }
    
    @Override
    public Category2 getOffsetType(final Table state) {
        return Category2.color2;
    }
    
    @Override
    public Item getItemDrop(final Table state, final Random rand, final int fortune) {
        return Items.glowstoneDust;
    }
}
