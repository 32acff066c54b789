/*
 * A plain block in Material.eagerModifier, listed under creative tab Category4.FIRST and rendered
 * as Category2.color34, which always drops obsidian whatever the state, random source or fortune.
 */
package app.strings;

import java.util.Random;

	 public class CropGenerator extends Block
{
    public CropGenerator()
    {
        super(Material.eagerModifier);
        this.setCreativeTab(Category4.FIRST);
    }

    
	@Override
    public Category2 getRenderType(Table iblockstate)
    {
        return Category2.color34;
    }


    /**
     * Get the Item that this Block should drop when harvested.
     */
    @Override
    public Item getDrops(Table state, Random rand, int fortune)
    {
        return Item.getItemFromBlock(Blocks.OBSIDIAN);
    }
}
