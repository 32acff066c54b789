package app.strings;

/** The end crystal: a cube in a glass cage, turning and bobbing over a base plate. */
public class BoundingBoxRendererPlaceholder extends Renderer2 {
    private final ModelBase crystal = new ModelBase() {};
    private final ModelPart cube;
    private final ModelPart glass;
    private final ModelPart base;

    public BoundingBoxRendererPlaceholder(EntityRenderManager manager) {
        super(manager);
        this.shadowSize = 0.5F;
        this.cube = new ModelPart(this.crystal, 32, 0);
        this.cube.addBox(-4.0F, -4.0F, -4.0F, 8, 8, 8);
        this.glass = new ModelPart(this.crystal, 0, 0);
        this.glass.addBox(-4.0F, -4.0F, -4.0F, 8, 8, 8);
        this.base = new ModelPart(this.crystal, 0, 16);
        this.base.addBox(-6.0F, 0.0F, -6.0F, 12, 4, 12);
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        EndCrystal endCrystal = (EndCrystal) entity;
        float time = (float) endCrystal.idleTimer + partialTicks;
        float spin = time * 3.0F;
        float bob = MathHelper.sin(time * 0.2F) / 2.0F + 0.5F;
        bob = bob * bob + bob;
        float scale = 0.0625F;
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) x, (float) y, (float) z);
        this.bindEntityTexture(entity);
        GlStateManager.scale(2.0F, 2.0F, 2.0F);
        GlStateManager.translate(0.0F, -0.5F, 0.0F);
        this.base.renderPart(scale);
        GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
        GlStateManager.translate(0.0F, 0.8F + bob, 0.0F);
        GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
        this.glass.renderPart(scale);
        GlStateManager.scale(0.875F, 0.875F, 0.875F);
        GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
        GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
        this.glass.renderPart(scale);
        GlStateManager.scale(0.875F, 0.875F, 0.875F);
        GlStateManager.rotate(60.0F, 0.7071F, 0.0F, 0.7071F);
        GlStateManager.rotate(spin, 0.0F, 1.0F, 0.0F);
        this.cube.renderPart(scale);
        GlStateManager.popMatrix();
        super.render(entity, x, y, z, yaw, partialTicks);
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        return textureOf(entity);
    }
}
