package app.strings;

/** A humanoid boss drawn with the biped model at twice its size; texture named after the entity. */
public class DesLeashRenderer extends EntityRenderer {
    public DesLeashRenderer(EntityRenderManager manager) {
        super(manager, new ModelBiped(), 1.0F);
    }

    @Override
    protected void preRenderCallback(LivingEntity entity, float partialTicks) {
        GlStateManager.scale(2.0F, 2.0F, 2.0F);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
