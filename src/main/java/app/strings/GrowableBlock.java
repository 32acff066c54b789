/*
 * A crop block that keeps the parent's drops and, on the server only, adds a one-in-fifty chance
 * of an extra wheat stack once its age is 7 or more; it reports potato as both its plant type and
 * its override.
 */
package app.strings;

public class GrowableBlock extends CropBlock
{
    @Override
    public void spawnFallenDrops(World worldIn, BlockPos pos, Table state, float chance, int fortune)

    {
        super.spawnFallenDrops(worldIn, pos, state, chance, fortune);

        if (!worldIn.isRemote)
        {
            int i = ((Integer)state.getValue(ageProperty)).intValue();

            // nextInt(50) yields 0 to 49, so the bonus falls on about 2% of calls at age 7 or
            // above.
            if (i >= 7 && worldIn.random.nextInt(50) == 0)
            {
                spawnAsEntity(worldIn, pos, new ItemStack(Items.WHEAT));
            }
        }
    }

    @Override
    protected Item getPlantTypeOverride()
    {
        return Items.potato;
    }

    @Override
    protected Item getPlantType()
    {
        return Items.potato;
    }
}
