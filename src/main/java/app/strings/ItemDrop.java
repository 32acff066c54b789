/*
 * A block-state particle whose constructor overwrites motion after the superclass runs, so it
 * moves exactly at the spawn velocity.
 */
package app.strings;

public class ItemDrop extends SpawnedParticle
{

	protected ItemDrop(World par1, double par2, double par4, double par6, double par8, double par10, double par12, Table par14Block)
	{
        super(par1, par2, par4, par6, par8, par10, par12, par14Block);
        this.motionX = par8;
        this.motionY = par10;
        this.motionZ = par12;
    }

}
