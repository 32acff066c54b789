/*
 * Draws 2D circles with immediate-mode OpenGL. drawCircle enables blending and smoothing, then
 * scales the matrix. It then draws a filled disc and a 1.0-width outline over it through the two
 * helpers, and finally resets the texture, blend and smoothing flags.
 */
package app.strings;

import static org.lwjgl.opengl.GL11.*;

public class CircleRenderer {

    public static void drawCircle(int x, int y, float radius, int outlineColor, int fillColor) {
        glEnable(GL_BLEND);
        glDisable(GL_TEXTURE_2D);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_LINE_SMOOTH);

        glPushMatrix();

        final float scale = .1f;
        glScalef(scale, scale, scale);

        // Coordinates grow tenfold while the matrix shrinks tenfold, so shapes land where given:
        // x=5 and radius 0.75 become 50 and 7.5, which are drawn at 5 and 0.75.
        x *= 1 / scale;
        y *= 1 / scale;
        radius *= 1 / scale;

        drawCircleFilled(x, y, radius, fillColor);
        drawCircleOutline(x, y, radius, 1.0f, outlineColor);

        glScalef(1 / scale, 1 / scale, 1 / scale);
        glPopMatrix();

        glEnable(GL_TEXTURE_2D);
        glDisable(GL_BLEND);
        glDisable(GL_LINE_SMOOTH);
    }

    public static void drawCircleOutline(int px, int pz, float radius, float thickness, int color) {
        // Packed ARGB: 0xFF00FF00 gives alpha 1, red 0, green 1, blue 0.
        float alpha = (color >> 24 & 0xFF) / 255F;
        float red = (color >> 16 & 0xFF) / 255F;
        float green = (color >> 8 & 0xFF) / 255F;
        float blue = (color & 0xFF) / 255F;

        glColor4f(red, green, blue, alpha);

        glLineWidth(thickness);
        glEnable(GL_LINE_SMOOTH);
        glBegin(GL_LINE_LOOP);

        // The loop writes 361 vertices, and the last repeats the first. Since x uses sine and y
        // cosine, i=0 sits at (px, pz+radius).
        for (int i = 0; i <= 360; i++) {
            double angle = i * Math.PI / 180;
            double x = px + Math.sin(angle) * radius;
            double y = pz + Math.cos(angle) * radius;

            glVertex2d(x, y);
        }
        glEnd();
        glDisable(GL_LINE_SMOOTH);
    }

    public static void drawCircleFilled(int px, int pz, float radius, int color) {
        float alpha = (float) (color >> 24 & 0xFF) / 255F;
        float red = (float) (color >> 16 & 0xFF) / 255F;
        float green = (float) (color >> 8 & 0xFF) / 255F;
        float blue = (float) (color & 0xFF) / 255F;

        glColor4f(red, green, blue, alpha);

        glBegin(GL_POLYGON);
        for (int i = 0; i <= 360; i++) {
            double angle = i * Math.PI / 180;
            double x = px + Math.sin(angle) * radius;
            double y = pz + Math.cos(angle) * radius;
            glVertex2d(x, y);
        }
        glEnd();
    }
}
