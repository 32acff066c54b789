package app.strings;

/**
 * The fixed two-light setup for items and mobs under the names that screens and renderers call;
 * RenderState does the lighting.
 */
public class Lighting extends RenderState {
    public static void enable() {
        renderLit();
    }

    public static void disable() {
        resetLighting();
    }

    public static void enableStandardLighting() {
        renderLit();
    }

    public static void disableStandardLighting() {
        resetLighting();
    }

    public static void enableStandardItemLighting() {
        renderLit();
    }

    public static void enableItemLighting() {
        renderLit();
    }

    public static void disableItemLighting() {
        resetLighting();
    }

    /** Items in a GUI face the viewer, so the lights are turned with them before they are set. */
    public static void enableGuiItemLighting() {
        pushMatrix();
        rotate(-30.0F, 0.0F, 1.0F, 0.0F);
        rotate(165.0F, 1.0F, 0.0F, 0.0F);
        renderLit();
        popMatrix();
    }
}
