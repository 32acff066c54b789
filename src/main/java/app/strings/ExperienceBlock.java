/*
 * Makes a translucent plant block that drops no item and instead releases experience when its
 * drops are processed, and creates a SecureSettings tile entity for each placed block.
 */
package app.strings;

import java.util.Random;

public class ExperienceBlock extends PlantBlockBase {

	protected ExperienceBlock() {
		super(Material.eagerModifier);
	}
	
    @Override
    public int getRenderType()
    {
        return 3;
    }

    
    @Override
    public EnumBlockRenderType getRenderLayer()
    {
        return EnumBlockRenderType . TRANSLUCENT;
    }

    
@Override public TileEntity createSlot ( final World worldIn , final int meta ) {  return new SecureSettings ( ) ;  }

    
@Override
public void dropExperience ( final World worldIn , final BlockPos pos , final Table state , final float chance , int fortune )
{
	super. dropExperience ( worldIn , pos , state , chance , fortune ) ;
	// Two independent rolls of 0 to 14 are added to 15, giving 15 to 43 points. Middle values are
	// more likely, since 29 has fifteen roll pairs while 15 has one.
	final int j = 15 + worldIn . random . nextInt  ( 15  ) + worldIn . random .  nextInt ( 15 ) ; dropXpOnBlockBreak ( worldIn , pos , j ) ;
}

    
/**
 * With no item and a quantity of zero, breaking the block yields only the experience above.
 */
@Override
public Item getItemDropped ( Table state , final Random rand , int fortune )
{ return null ;
 }


    @Override
    public Item getItem(World worldIn, BlockPos pos) {
        return null;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public int getQuantityDropped(Random random) {
        return 0;
    }

}
