package app.strings;

/**
 * The GUI drawing base under the name that widgets and overlays use; the drawing itself is
 * ChatBase's, and these are the names those callers give its static helpers.
 */
public class DrawHelper extends ChatBase {
   public static void fillRect(float left, float top, float right, float bottom, int color) {
      drawRect(left, top, right, bottom, color);
   }

   /** The hover frame of a button: the outline of the rectangle between the two corners. */
   public static void fillRectFromCorners(float left, float top, float right, float bottom, int color) {
      drawRectOutline(left, top, right, bottom, color);
   }

   public static void drawScaledTexture(int x, int y, float u, float v, int width, int height, float textureWidth, float textureHeight) {
      drawCustomSizedTexturedRect(x, y, u, v, width, height, textureWidth, textureHeight);
   }

   public static void drawTexturedRegion(float x, float y, float u, float v, float uWidth, float vHeight, float width, float height, float tileWidth, float tileHeight) {
      drawScaledTexturedRect(x, y, u, v, uWidth, vHeight, width, height, tileWidth, tileHeight);
   }
}
