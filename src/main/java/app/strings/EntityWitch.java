package app.strings;

public class EntityWitch extends LivingEntityBase
{
	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		this.getAttribute(EntityAttributes.movementSpeed).setBaseValue(100.0);
		this.getAttribute(EntityAttributes.knockbackResistance).setBaseValue(0.5);
		this.getAttribute(EntityAttributes.attackDamage).setBaseValue(50.0);
	}

	@Override
	public float getEyeHeight()
	{
		return 10.440001F;
	}

	public EntityWitch(final Flags world)
	{
		super(world);
		this.setSize(this.width * 6.0f, this.height * 6.0f);
	}

	@Override
	public float getCost(final BlockPos pos)
	{
		return this.world.getBrightness(pos) - 0.5f;
	}

	public static boolean assertionsDisabled;
}
