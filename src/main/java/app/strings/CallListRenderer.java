package app.strings;

/**
 * The chunk list of the world renderer where sections keep their layers in display lists
 * (IndexedTracker): each section's list of the layer is called at the section's place relative to
 * the camera.
 */
public class CallListRenderer extends AbstractSceneRenderer {
    @Override
    public void update(EnumBlockRenderType layer) {
        if (!this.dirty) {
            return;
        }
        for (Object each : this.items) {
            IndexedTracker node = (IndexedTracker) each;
            GlStateManager.pushMatrix();
            this.renderItem(node);
            GlStateManager.callList(node.slotFor(layer, node.getPlan()));
            GlStateManager.popMatrix();
        }
        GlStateManager.resetColor();
        this.items.clear();
    }
}
