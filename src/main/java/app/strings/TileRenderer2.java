/*
 * Draws a painting as two quads, front and back, in a frame moved to its position, turned by its
 * yaw and scaled to sixteenths. The texture is bound before the quads are built, and lighting
 * comes from the painting's own brightness.
 */
package app.strings;

/**
 * The painting (VariantEntity): its picture on the front face, one texture for each variant
 * (textures/painting/ and the variant's key), lit at its own position.
 */
public class TileRenderer2 extends Renderer2 {
    public TileRenderer2(EntityRenderManager manager) {
        super(manager);
    }

    @Override
    public void render(Entity2 entity, double x, double y, double z, float yaw, float partialTicks) {
        VariantEntity painting = (VariantEntity) entity;
        GlStateManager.pushMatrix();
        GlStateManager.translate(x, y, z);
        // 180 minus the yaw turns the quads so that they line up with the way the painting faces.
        GlStateManager.rotate(180.0F - yaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.enableRescaleNormal();
        this.bindEntityTexture(entity);
        float scale = 0.0625F;
        // At one sixteenth, 16 units of painting width or height make one block.
        GlStateManager.scale(scale, scale, scale);
        this.renderPicture(painting, painting.getWidth(), painting.getHeight());
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
        super.render(entity, x, y, z, yaw, partialTicks);
    }

    private void renderPicture(VariantEntity painting, int width, int height) {
        // Centres the quads on the origin: a width of 32 runs from -16 to 16.
        float left = -width / 2.0F;
        float bottom = -height / 2.0F;
        float depth = 0.5F;
        int light = painting.getBrightnessForRender(0.0F);
        // light packs two lightmap coordinates; % 65536 takes the low 16 bits and / 65536 the
        // rest.
        TextureBinder.setLightmapCoords(TextureBinder.lightmapUnit, (float) (light % 65536), (float) (light / 65536));
        GlStateManager.color(1.0F, 1.0F, 1.0F);
        Tessellator tessellator = Tessellator.getDefault();
        VertexBatch batch = tessellator.getData();
        batch.beginDefault();
        // the picture faces out of the wall
        batch.addVertexWithCoord(left + width, bottom, -depth, 0.0D, 1.0D);
        batch.addVertexWithCoord(left, bottom, -depth, 1.0D, 1.0D);
        batch.addVertexWithCoord(left, bottom + height, -depth, 1.0D, 0.0D);
        batch.addVertexWithCoord(left + width, bottom + height, -depth, 0.0D, 0.0D);
        // the back against the wall, taken from the picture's corner
        batch.addVertexWithCoord(left + width, bottom + height, depth, 0.0D, 0.0D);
        batch.addVertexWithCoord(left, bottom + height, depth, 0.0625D, 0.0D);
        batch.addVertexWithCoord(left, bottom, depth, 0.0625D, 0.0625D);
        batch.addVertexWithCoord(left + width, bottom, depth, 0.0D, 0.0625D);
        tessellator.draw();
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity) {
        Variant variant = ((VariantEntity) entity).variant;
        // A null variant falls back to Variant.DEFAULT, and the key is lowercased for the file
        // name.
        return new ResourceIdentifier("textures/painting/" + (variant == null ? Variant.DEFAULT : variant).key.toLowerCase() + ".png");
    }
}
