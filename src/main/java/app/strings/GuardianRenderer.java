package app.strings;

/** The guardian (Dolphin): the spiked fish model with its tail, the larger kind drawn bigger. */
public class GuardianRenderer extends EntityRenderer {
    public GuardianRenderer(EntityRenderManager manager) {
        super(manager, new AnimatedModel(), 0.5F);
    }

    @Override
    protected void preRenderCallback(LivingEntity entity, float partialTicks) {
        // the elder kind (the angry flag, which also shortens its attack) is drawn bigger
        if (((Dolphin) entity).isAngry()) {
            GlStateManager.scale(2.35F, 2.35F, 2.35F);
        }
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
