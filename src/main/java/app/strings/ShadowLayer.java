/*
 * Armor-style layer whose two models are head-and-body models, the alternate at scale 0.5 and the
 * normal at 1.0.
 */
package app.strings;

public class ShadowLayer extends ArmorLayerRenderer {
	
	public ShadowLayer(LivingEntityRenderer renderer) {
		super(renderer);
	}
	
	@Override
	protected void initModels() {
		this.altModel = new HeadAndBodyModel(.5F, 0F, true);
		this.normalModel = new HeadAndBodyModel(1.0F, 0.0F, true);
	}
	
}
