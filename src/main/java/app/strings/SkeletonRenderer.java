package app.strings;

/** A living entity drawn with the model it is given (the cat model, ModelEnderman, for EntityHostile); its texture is named after the entity. */
public class SkeletonRenderer extends EntityRenderer {
    public SkeletonRenderer(EntityRenderManager manager, ModelBase model, float shadowSize) {
        super(manager, model, shadowSize);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
