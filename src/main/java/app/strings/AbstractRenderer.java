package app.strings;

/**
 * Draws one kind of tile entity. RenderContext2 hands each renderer to itself through setContext
 * and calls render with the position relative to the camera.
 */
public abstract class AbstractRenderer {
    /** The crack overlays, one per stage of breaking a block. */
    protected static final ResourceIdentifier[] boxes = new ResourceIdentifier[10];
    protected RenderContext2 context;

    static {
        for (int i = 0; i < boxes.length; ++i) {
            boxes[i] = new ResourceIdentifier("textures/blocks/destroy_stage_" + i + ".png");
        }
    }

    public abstract void render(TileEntity entity, double x, double y, double z, float partialTicks, int destroyStage);

    public void setContext(RenderContext2 context) {
        this.context = context;
    }

    protected void bindTexture(ResourceIdentifier texture) {
        if (this.context.level != null) {
            this.context.level.activate(texture);
        }
    }

    protected void drawBox(ResourceIdentifier texture) {
        this.bindTexture(texture);
    }

    public FontRenderer getRenderer() {
        return this.context.getModel();
    }
}
