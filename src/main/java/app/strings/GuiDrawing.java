package app.strings;

/**
 * The GUI drawing helpers under the name that the server list uses; DrawHelper and ChatBase do
 * the drawing.
 */
public class GuiDrawing extends DrawHelper {
    /** The GUI icon sheet, which ChatBase holds as its widget texture. */
    public static final ResourceLocation ICONS = widgetTexture;

    public static void drawTexturedRect(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
        drawScaledTexture(x, y, u, v, width, height, textureWidth, textureHeight);
    }
}
