package app.strings;

/** The thrown splash potion under the name the dispenser and the render manager use; the potion entity is Sheep. */
public class AuraEntity extends Sheep {
	public AuraEntity(final World world, final double x, final double y, final double z, final int potionDamage) {
		super(world, x, y, z, potionDamage);
	}
}
