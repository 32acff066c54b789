/*
 * A crop block whose plant type and plant type override both return Items.cropItem.
 */
package app.strings;

public class SnowLayerBlockVariant extends CropBlock
{
	public static boolean assertionsDisabled;

	@Override
	protected Item getPlantType()
	{
		return Items.cropItem;
	}

	@Override
	protected Item getPlantTypeOverride()
	{
		return Items.cropItem;
	}
}
