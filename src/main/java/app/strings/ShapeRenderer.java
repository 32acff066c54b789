/*
 * Static immediate-mode helpers for lines, rectangles and boxes. Colors come as packed ARGB ints,
 * or as an int read by ColorUtil3.toRgb plus a separate alpha. Methods switch GL flags themselves
 * and leave them in fixed values rather than restoring what was there. drawColoredRect brackets
 * its quad with restoreRenderState and enableSmoothing, while the box methods fill the shared
 * default Tessellator buffer in begin/process batches.
 */
package app.strings;

import static org.lwjgl.opengl.GL11.*;

public class ShapeRenderer implements ClientAccess {
    /**
     * RGB comes from the first three entries of ColorUtil3.toRgb(color), and alpha comes from the
     * argument. With depth testing off, the line is drawn over the scene.
     */
    public static void drawLine(double x, double y, double z, int color, float alpha, float width) {
        glPushMatrix();

        glEnable(GL_BLEND);
        glEnable(GL_LINE_SMOOTH);

        glDisable(GL_DEPTH_TEST);
        glDisable(GL_TEXTURE_2D);

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        glEnable(GL_BLEND);
        glLineWidth(width);

        float[] rgb = ColorUtil3.toRgb(color);

        glColor4f(rgb[0], rgb[1], rgb[2], alpha);

        // A two-vertex loop is one segment, running from a point at the player's eye height above
        // the current origin to (x, y, z).
        glBegin(GL_LINE_LOOP);
        glVertex3d(0, GameClient.getInstance().player.getEyeHeight(), 0);
        glVertex3d(x, y, z);
        glEnd();

        // The flags end as blend off, textures and depth on, and smoothing off, whatever they were
        // on entry; the push/pop pair restores only the matrix.
        glDisable(GL_BLEND);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_DEPTH_TEST);
        glDisable(GL_LINE_SMOOTH);
        glDisable(GL_BLEND);

        glPopMatrix();
    }

    public static void drawFilledRect(double minX, double minY, double maxX, double maxY, int hexColor) {
        // The swaps make the result independent of argument order. Afterwards minX and minY hold
        // the larger values, so (0, 0, 10, 5) and (10, 5, 0, 0) both write corners (10,0), (0,0),
        // (0,5), (10,5) at z=0.
        if (minX < maxX) {
            double t = minX;
            minX = maxX;
            maxX = t;
        }
        if (minY < maxY) {
            double t = minY;
            minY = maxY;
            maxY = t;
        }
        float alpha = (hexColor >> 24 & 0xFF) / 255F;
        float red = (hexColor >> 16 & 0xFF) / 255F;
        float green = (hexColor >> 8 & 0xFF) / 255F;
        float blue = (hexColor & 0xFF) / 255F;
        BufferBuilder buffer = Tessellator.getDefault().getData();

        GlStateManager.enableBlend();
        GlStateManager.disableTexture2D();
        // Color channels blend by source alpha, while GL_ONE, GL_ZERO writes the source alpha
        // itself into the destination.
        GlStateManager.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
        GlStateManager.color(red, green, blue, alpha);
        // The corners fill the default Tessellator's buffer and are submitted by process() on that
        // same Tessellator. Blend ends off and textures on.
        buffer.beginDefault();
        buffer.writeVertex(minX, maxY, 0d);
        buffer.writeVertex(maxX, maxY, 0d);
        buffer.writeVertex(maxX, minY, 0d);
        buffer.writeVertex(minX, minY, 0d);
        Tessellator.getDefault().process();
        GlStateManager.enableTexture2D();
        GlStateManager.disableBlend();
    }

    /**
     * Sets textured, unblended, depth-tested drawing with line smoothing off and both smoothing
     * hints at GL_DONT_CARE. This reverses restoreRenderState's flags and hints but leaves the
     * depth mask and blend function as they are.
     */
    public static void enableSmoothing() {
        glEnable(GL_TEXTURE_2D);
        glDisable(GL_BLEND);
        glEnable(GL_DEPTH_TEST);
        glDisable(GL_LINE_SMOOTH);
        glHint(GL_LINE_SMOOTH_HINT, GL_DONT_CARE);
        glHint(GL_POLYGON_SMOOTH_HINT, GL_DONT_CARE);
    }


    /**
     * Outlines the twelve box edges in three batches. The minY and maxY rectangles are five-vertex
     * line strips that repeat their first corner to close, and the four vertical edges are
     * GL_LINES pairs. Every begin needs its process before the next begin, since all batches share
     * one buffer. The method sets no color or flags.
     */
    public static void drawBoxFaces(BoundingBox boundingBox) {
        Tessellator tess = Tessellator.getDefault();
        BufferBuilder vBuffer = tess.getData();

        vBuffer.begin(GL_LINE_STRIP);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        tess.process();

        vBuffer.begin(GL_LINE_STRIP);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        tess.process();

        vBuffer.begin(GL_LINES);

        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        tess.process();
    }

    /**
     * Sets up untextured, alpha-blended drawing over the scene: depth test off, depth writes on,
     * and line smoothing on with both hints at GL_NICEST.
     */
    public static void restoreRenderState() {
        glDisable(GL_DEPTH_TEST);
        glEnable(GL_BLEND);
        glDisable(GL_TEXTURE_2D);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDepthMask(true);
        glEnable(GL_LINE_SMOOTH);
        glHint(GL_LINE_SMOOTH_HINT, GL_NICEST);
        glHint(GL_POLYGON_SMOOTH_HINT, GL_NICEST);
    }

    /**
     * Draws the unit cube from (x, y, z) to (x+1, y+1, z+1) through both box methods, in one color
     * at the given alpha. Depth test and depth writes stay off meanwhile, so other geometry never
     * hides it.
     */
    public static void drawOutlinedBox(double x, double y, double z, int color, float alpha, float width) {
        glPushMatrix();
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDisable(GL_TEXTURE_2D);
        glEnable(GL_LINE_SMOOTH);
        glDisable(GL_DEPTH_TEST);
        glDepthMask(false);
        float[] rgba = ColorUtil3.toRgb(color);
        glColor4f(rgba[0], rgba[1], rgba[2], alpha);
        drawBoxWireframe(new BoundingBox(x, y, z, x + 1, y + 1, z + 1));
        // The width is set after drawBoxWireframe is submitted, so it governs drawBoxFaces' lines;
        // moving this line changes which call it applies to.
        glLineWidth(width);
        drawBoxFaces(new BoundingBox(x, y, z, x + 1, y + 1, z + 1));
        glDisable(GL_LINE_SMOOTH);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_DEPTH_TEST);
        glDepthMask(true);
        glDisable(GL_BLEND);
        glPopMatrix();
    }

    /**
     * Submits six batches of eight corners each, opened by beginDefault and closed by process; the
     * primitive is whatever beginDefault selects. The third batch uses only maxY and the fourth
     * only minY. The other four list each corner as a minY/maxY pair at the same x and z.
     */
    public static void drawBoxWireframe(BoundingBox boundingBox) {
        Tessellator tess = Tessellator.getDefault();
        BufferBuilder vBuffer = tess.getData();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        tess.process();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        tess.process();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        tess.process();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        tess.process();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        tess.process();

        vBuffer.beginDefault();
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.minX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.minZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.maxY, boundingBox.maxZ);
        vBuffer.writeVertex(boundingBox.maxX, boundingBox.minY, boundingBox.maxZ);
        tess.process();
    }

    /**
     * restoreRenderState must run before the color and quad so that blending is on and textures
     * off. enableSmoothing afterwards leaves every call ending in the same state.
     */
    public static void drawColoredRect(float left, float bottom, float right, float top, int color) {
        restoreRenderState();
        setColor(color);
        drawQuad(left, bottom, right, top);
        enableSmoothing();
    }

    /**
     * Example: 0x80FF0000 gives alpha 128/255 ≈ 0.50 and red 1. A zero top byte, as in 0x00FF0000,
     * gives alpha 0.
     */
    public static void setColor(int colorHex) {
        float alpha = (colorHex >> 24 & 0xFF) / 255F,
                red = (colorHex >> 16 & 0xFF) / 255F,
                green = (colorHex >> 8 & 0xFF) / 255F,
                blue = (colorHex & 0xFF) / 255F;
        glColor4f(red, green, blue, alpha);
    }

    /**
     * A center rectangle inset by radius gets mainColor, and four accentColor strips surround it;
     * no arc is drawn. For (0, 0, 10, 6) with radius 2, the center is 2..8 × 2..4. The left strip
     * (0..2) and right strip (8..10) span the full height, and the bottom and top strips span x
     * 2..8, so no pieces overlap.
     */
    public static void drawRoundedRect(double left, double bottom, double right, double top, double radius, int mainColor, int accentColor) {
        double innerLeft = left + radius;
        double innerBottom = bottom + radius;
        double innerRight = right - radius;
        double innerTop = top - radius;

        drawFilledRect(innerLeft, innerBottom, innerRight, innerTop, mainColor);
        drawFilledRect(innerLeft, bottom, innerRight, innerBottom, accentColor);
        drawFilledRect(left, bottom, innerLeft, top, accentColor);
        drawFilledRect(innerRight, bottom, right, top, accentColor);
        drawFilledRect(innerLeft, innerTop, innerRight, top, accentColor);
    }

    /**
     * The top and bottom strips are 0.5 thick and inset 0.5 at each end. The middle rectangle
     * spans the full width between them and is filled with color.
     */
    public static void drawRectOutline(float left, float bottom, float right, float top, int color, int borderColor) {
        // Example: for left 0, right 10, bottom 0 and top 4, the borders span x 0.5..9.5 at y
        // 0..0.5 and 3.5..4, and the fill covers y 0.5..3.5. No side borders are drawn.
        drawColoredRect(left + .5f, bottom, right - .5f, bottom + .5f, borderColor);
        drawColoredRect(left + .5f, top - .5f, right - .5f, top, borderColor);
        drawColoredRect(left, bottom + .5f, right, top - .5f, color);
    }

    /**
     * Emits one quad with its corners in winding order and sets no color or state, so callers set
     * both first.
     */
    public static void drawQuad(float left, float bottom, float right, float top) {
        glBegin(GL_QUADS);
        {
            glVertex2f(left, top);
            glVertex2f(right, top);
            glVertex2f(right, bottom);
            glVertex2f(left, bottom);
        }
        glEnd();
    }
}
