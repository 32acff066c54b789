package app.strings;

/**
 * The GL state cache under the name that some model and screen files use.
 */
public class GlState extends GlStateManager {
    public static void push() {
        pushMatrix();
    }

    public static void pop() {
        popMatrix();
    }
}
