package app.strings;

/**
 * The beacon's beam (HopperTileEntity): while its pyramid counts at least one level, a turning
 * square column of light rises from the block to the top of the world, inside a wider faint one.
 * The texture scrolls up with the world time.
 */
public class TrailRenderer extends AbstractRenderer {
    private static final ResourceIdentifier beamTexture = new ResourceIdentifier("textures/entity/beam.png");

    @Override
    public void render(TileEntity entity, double x, double y, double z, float partialTicks, int destroyStage) {
        HopperTileEntity beacon = (HopperTileEntity) entity;
        if (beacon.getComparatorValue(0) <= 0 || beacon.getWorld() == null) {
            return;
        }
        float time = (float) beacon.getWorld().getTotalTime() + partialTicks;
        double height = 256.0D - y;
        double scroll = -time * 0.2D - Math.floor(-time * 0.1D);
        Tessellator tessellator = Tessellator.getDefault();
        VertexBatch batch = tessellator.getData();
        this.bindTexture(beamTexture);
        GlStateManager.disableLighting();
        GlStateManager.disableCull();
        GlStateManager.disableBlend();
        GlStateManager.depthMask(true);
        // the inner beam turns with time
        double angle = time * 0.025D * -1.5D;
        double radius = 0.2D;
        double[] cx = new double[4];
        double[] cz = new double[4];
        for (int i = 0; i < 4; ++i) {
            cx[i] = 0.5D + Math.cos(angle + Math.PI * (0.75D + i * 0.5D)) * radius;
            cz[i] = 0.5D + Math.sin(angle + Math.PI * (0.75D + i * 0.5D)) * radius;
        }
        double v0 = -1.0D + scroll;
        double v1 = height * (0.5D / radius) + v0;
        batch.beginDefault();
        batch.setRgbaFloat(1.0F, 1.0F, 1.0F, 1.0F);
        this.column(batch, x, y, z, height, cx, cz, v0, v1);
        tessellator.draw();
        // the outer glow, see-through and still
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(770, 771);
        GlStateManager.depthMask(false);
        double[] ox = {0.2D, 0.8D, 0.8D, 0.2D};
        double[] oz = {0.2D, 0.2D, 0.8D, 0.8D};
        batch.beginDefault();
        batch.setRgbaFloat(1.0F, 1.0F, 1.0F, 0.125F);
        this.column(batch, x, y, z, height, ox, oz, v0, height + v0);
        tessellator.draw();
        GlStateManager.enableLighting();
        GlStateManager.enableTexture2D();
        GlStateManager.depthMask(true);
        GlStateManager.disableBlend();
        GlStateManager.enableCull();
    }

    // Four upright faces between the corners (cx[i], cz[i]) and the next, from y to y + height.
    private void column(VertexBatch batch, double x, double y, double z, double height, double[] cx, double[] cz, double v0, double v1) {
        for (int i = 0; i < 4; ++i) {
            int j = (i + 1) % 4;
            batch.addVertexWithCoord(x + cx[i], y + height, z + cz[i], 1.0D, v1);
            batch.addVertexWithCoord(x + cx[i], y, z + cz[i], 1.0D, v0);
            batch.addVertexWithCoord(x + cx[j], y, z + cz[j], 0.0D, v0);
            batch.addVertexWithCoord(x + cx[j], y + height, z + cz[j], 0.0D, v1);
        }
    }
}
