/*
 * A smoke particle that only passes a fixed scale of 2.5 to SmokeParticle2.
 */
package app.strings;

public class LargeSmokeParticle extends SmokeParticle2 {

	protected LargeSmokeParticle(World par1, double par2, double par4,double par6,double par8,double par10,double par12) {
		super(par1, par2, par4, par6, par8, par10, par12, 2.5f);
	}

}
