package app.strings;

/** A living entity drawn with the model it is given, scaled up by a fixed factor (shadow too). */
public class WitchRenderer extends EntityRenderer {
    private final float scale;

    public WitchRenderer(EntityRenderManager manager, ModelBase model, float shadowSize, float scale) {
        super(manager, model, shadowSize * scale);
        this.scale = scale;
    }

    @Override
    protected void preRenderCallback(LivingEntity entity, float partialTicks) {
        GlStateManager.scale(this.scale, this.scale, this.scale);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
