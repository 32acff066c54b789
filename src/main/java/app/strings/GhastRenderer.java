package app.strings;

/** The ghast: the tentacled cube model, drawn four and a half times its size. */
public class GhastRenderer extends EntityRenderer {
    public GhastRenderer(EntityRenderManager manager) {
        super(manager, new ModelGhast(), 0.5F);
    }

    @Override
    protected void preRenderCallback(LivingEntity entity, float partialTicks) {
        float scale = 4.5F;
        GlStateManager.scale(scale, scale, scale);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
