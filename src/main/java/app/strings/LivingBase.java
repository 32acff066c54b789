/*
 * An abstract Entity2 subclass that only passes the world upward.
 */
package app.strings;

public abstract class LivingBase extends Entity2
{
	public static boolean assertionsDisabled;
	public LivingBase(World paramWorld) {
		super(paramWorld);
	}
}
