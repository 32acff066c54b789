package app.strings;

/**
 * A living-entity renderer that also draws the entity's leash; EntityRenderer does both, this is
 * its name where a renderer extends it as LeashRenderer.
 */
public abstract class LeashRenderer extends EntityRenderer {
   public LeashRenderer(EntityRenderManager renderManager, ModelBase model, float shadowSize) {
      super(renderManager, model, shadowSize);
   }
}
