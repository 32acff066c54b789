/*
 * Keeps a list of chunk renderers and a movable origin, and shifts the GL transform so each chunk
 * draws relative to that origin. Calling setOrigin clears the list and marks the renderer dirty.
 * Subclasses implement update to draw what was collected.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.List;

public abstract class AbstractSceneRenderer
{
    private double originX;
    private double originY;
    private double originZ;
    protected boolean dirty;
    protected List items;

    public AbstractSceneRenderer()
    {
        this.items = Lists.newArrayListWithCapacity(-241765129 ^ -241782553);
    }

    public abstract void update(final EnumBlockRenderType renderType);

    public void addItem(final ChunkRenderer item, final EnumBlockRenderType enumBlockRenderType)
    {
        // The render type argument is ignored, and the same renderer can be added more than once.
        this.items.add(item);
    }

    public void renderItem(final ChunkRenderer renderChunk)
    {
        final BlockPos position = renderChunk.getOrigin();
        // The shift is the chunk origin minus the stored origin, narrowed to float. For example, a
        // chunk at x=32 with originX=30.5 is shifted by 1.5.
        GlStateManager.translate((float)(position.getX() - this.originX), (float)(position.getY() - this.originY), (float)(position.getZ() - this.originZ));
    }

    public void setOrigin(final double originX, final double originY, final double originZ)
    {
        // XOR of two distinct values is never zero, so dirty is always set true. Items are dropped
        // before the new origin is stored, so no chunk is drawn against the wrong origin.
        this.dirty = ((0x3A768929 ^ 0x3A768928) != 0x0);
        this.items.clear();
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }
}
