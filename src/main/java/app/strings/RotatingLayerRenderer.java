/*
 * Draws an entity as a flat item sprite: render builds a one-item stack of the configured Item and
 * passes it to the LayerPipeline under a half-scale transform turned toward the viewer, then calls
 * the superclass render.
 */
package app.strings;

public class RotatingLayerRenderer extends Renderer2
{
    private final LayerPipeline layer;
    protected final Item model;
    public static boolean checksDisabled;
    
    public RotatingLayerRenderer(final EntityRenderManager renderManager, final Item item, final LayerPipeline layer) {
        super(renderManager);
        this.model = item;
        this.layer = layer;
    }
    
    @Override
    protected ResourceIdentifier getEntityTexture(final Entity2 entity2) {
        return TileMap2.rootKey;
    }
    
    @Override
    public void render(final Entity2 entity2, final double n, final double n2, final double n3, final float n4, final float n5) {
        GlStateManager.pushMatrix();
        GlStateManager.translate((float)n, (float)n2, (float)n3);
        // Rescale-normal stays on while the 0.5 scale applies so the shrunken normals are
        // corrected.
        GlStateManager.enableRescaleNormal();
        GlStateManager.scale(0.5f, 0.5f, 0.5f);
        // Undoing the view yaw and then applying the view pitch turns the sprite to face the
        // camera.
        GlStateManager.rotate(-this.renderManager.playerViewYaw, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(this.renderManager.playerViewPitch, 1.0f, 0.0f, 0.0f);
        this.bindTexture(TileMap2.rootKey);
        this.layer.renderEntity(this.createRenderState(entity2));
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
        super.render(entity2, n, n2, n3, n4, n5);
    }
    
    public ItemStack createRenderState(final Entity2 entity2) {
        // Each call makes a new stack with count 1 and damage 0; the entity argument is not read.
        return new ItemStack(this.model, 1, 0);
    }
}
