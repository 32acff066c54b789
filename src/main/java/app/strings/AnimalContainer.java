/*
 * A Container bound to one Animal; canUse XORs a value with itself, so it always returns false.
 */
package app.strings;

class AnimalContainer extends Container
{
	public static boolean assertionsDisabled;
	final Animal animal;
	
	@Override
	public boolean canUse(final Player entityhuman) {
		return (4263278 ^ 4263278) != 0x0;
	}
	
	AnimalContainer(final Animal animal) {
		super();
		this.animal = animal;
	}
}
