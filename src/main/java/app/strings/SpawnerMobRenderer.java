package app.strings;

/**
 * Draws the potion-throwing mob (SpawnerMob) with its model TorsoModel and the item it holds
 * (EntityItemRenderer2).
 */
public class SpawnerMobRenderer extends LivingEntityRenderer {
    public SpawnerMobRenderer(EntityRenderManager manager) {
        super(manager, new TorsoModel(0.0F), 0.5F);
        this.addLayer(new EntityItemRenderer2(this));
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
