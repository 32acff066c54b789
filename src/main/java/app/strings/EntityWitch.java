/*
 * Enlarges an Animal2 subclass six times in width and height, raises its base health, speed and
 * damage after the inherited defaults, and scores path positions by brightness.
 */
package app.strings;

public class EntityWitch extends Animal2
{
	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		this.getAttribute(Attributes3.maxHealth).setBaseValue(100.0);
		this.getAttribute(Attributes3.movementSpeed).setBaseValue(0.5);
		this.getAttribute(Attributes3.attackDamage).setBaseValue(50.0);
	}

	@Override
	public float getEyeHeight()
	{
		return 10.440001F;
	}

	public EntityWitch(final World world)
	{
		super(world);
		this.setSize(this.width * 6.0f, this.height * 6.0f);
	}

	@Override
	public float getCost(final BlockPos pos)
	{
		// The cost is brightness minus 0.5, so brightness 0.8 costs 0.3 and anything below 0.5 is
		// negative.
		return this.world.getBrightness(pos) - 0.5f;
	}

	public static boolean assertionsDisabled;
}
