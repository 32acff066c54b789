package app.strings;

import org.lwjgl.opengl.GL11;

/**
 * The chunk list of the world renderer where sections keep their layers in buffer objects: each
 * section's buffer of the layer is bound, its vertex pointers set by the chunk vertex format, and
 * drawn at the section's place relative to the camera.
 */
public class VertexBufferList extends AbstractSceneRenderer {
    @Override
    public void update(EnumBlockRenderType layer) {
        if (!this.dirty) {
            return;
        }
        VertexFormat format = StateRegistry.primary;
        for (Object each : this.items) {
            ChunkRenderer node = (ChunkRenderer) each;
            VertexBuffer buffer = node.getRenderer(layer.ordinal());
            GlStateManager.pushMatrix();
            this.renderItem(node);
            node.loadMatrix();
            buffer.bindBuffer();
            for (Object element : format.getElements()) {
                setPointer((Slot6) element, format.getTotalLength(), true);
            }
            buffer.drawArrays();
            GlStateManager.popMatrix();
        }
        for (Object element : format.getElements()) {
            setPointer((Slot6) element, 0, false);
        }
        GlStateManager.resetColor();
        VertexBuffer.unbindBuffer();
        this.items.clear();
    }

    // Points the client array of the element's use at its offset in the bound buffer, or turns it off.
    private static void setPointer(Slot6 element, int stride, boolean on) {
        int type = element.getType().getGlConstant();
        long offset = element.getOffset();
        switch (element.getMode()) {
            case POSITION:
                if (on) {
                    GL11.glVertexPointer(element.getElementCount(), type, stride, offset);
                }
                toggle(GL11.GL_VERTEX_ARRAY, on);
                break;
            case COLOR:
                if (on) {
                    GL11.glColorPointer(element.getElementCount(), type, stride, offset);
                }
                toggle(GL11.GL_COLOR_ARRAY, on);
                break;
            case UV:
                OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit + element.getLevel());
                if (on) {
                    GL11.glTexCoordPointer(element.getElementCount(), type, stride, offset);
                }
                toggle(GL11.GL_TEXTURE_COORD_ARRAY, on);
                OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit);
                break;
            case NORMAL:
                if (on) {
                    GL11.glNormalPointer(type, stride, offset);
                }
                toggle(GL11.GL_NORMAL_ARRAY, on);
                break;
            default:
                break;
        }
    }

    private static void toggle(int array, boolean on) {
        if (on) {
            GL11.glEnableClientState(array);
        }
        else {
            GL11.glDisableClientState(array);
        }
    }
}
