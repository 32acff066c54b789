package app.strings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;

/**
 * The GL state cache with the lighting and matrix helpers that the screens, fonts and models use.
 */
public class RenderState extends GlStateManager {
    /** Whether text is drawn with its style codes applied. */
    public static boolean enabled = true;
    /** The last projection and model-view matrices and view direction that the camera stored. */
    public static float[] projection = new float[16];
    public static float[] modelView = new float[16];
    public static float[] viewVector = new float[3];

    private static final FloatBuffer lightBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    private static FloatBuffer buffer(float a, float b, float c, float d) {
        lightBuffer.clear();
        lightBuffer.put(a).put(b).put(c).put(d);
        lightBuffer.flip();
        return lightBuffer;
    }

    /** Two fixed lights over the colour material, the way items and mobs are lit. */
    public static void renderLit() {
        enableLighting();
        GL11.glEnable(GL11.GL_LIGHT0);
        GL11.glEnable(GL11.GL_LIGHT1);
        enableColorMaterial();
        GL11.glColorMaterial(GL11.GL_FRONT_AND_BACK, GL11.GL_AMBIENT_AND_DIFFUSE);
        float diffuse = 0.6F;
        float ambient = 0.4F;
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_POSITION, buffer(0.16169041F, 0.80845207F, -0.56591290F, 0.0F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, buffer(diffuse, diffuse, diffuse, 1.0F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_AMBIENT, buffer(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(GL11.GL_LIGHT0, GL11.GL_SPECULAR, buffer(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_POSITION, buffer(-0.16169041F, 0.80845207F, 0.56591290F, 0.0F));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, buffer(diffuse, diffuse, diffuse, 1.0F));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_AMBIENT, buffer(0.0F, 0.0F, 0.0F, 1.0F));
        GL11.glLight(GL11.GL_LIGHT1, GL11.GL_SPECULAR, buffer(0.0F, 0.0F, 0.0F, 1.0F));
        shadeModel(GL11.GL_FLAT);
        GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, buffer(ambient, ambient, ambient, 1.0F));
    }

    public static void setupLighting() {
        renderLit();
    }

    public static void resetLighting() {
        disableLighting();
        GL11.glDisable(GL11.GL_LIGHT0);
        GL11.glDisable(GL11.GL_LIGHT1);
        disableColorMaterial();
    }

    /** Items in a screen: lit, with rescaled normals; endItemRender undoes it. */
    public static void beginItemRender() {
        enableRescaleNormal();
        renderLit();
    }

    public static void endItemRender() {
        resetLighting();
        disableRescaleNormal();
    }

    /** Starts a blended pass: the alpha test goes off so that faint pixels still draw. */
    public static void beginBlend() {
        disableAlpha();
    }

    public static void endBlend() {
        enableAlpha();
    }

    /** Sends the cached colour to GL again. */
    public static void apply() {
        Color4f color = colorState;
        GL11.glColor4f(color.red, color.green, color.blue, color.alpha);
    }

    /** The depth comparison for what follows. */
    public static void setCapability(int depthFunc) {
        depthFunc(depthFunc);
    }

    public static void popAttributes() {
        popAttrib();
    }

    public static void enableAlphaTest() {
        enableAlpha();
    }

    public static void enableDepthTest() {
        enableDepth();
    }

    public static void disableDepthTest() {
        disableDepth();
    }
}
