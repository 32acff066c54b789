/*
 * Every setter that takes a value compares it with a cached field and calls GL only when the value
 * differs. The cache therefore has to match what GL really holds: after a GL call made from
 * elsewhere these fields are stale, and a later request for the old value is skipped. Capability
 * switches go through the holder objects' enable, disable and setEnabled. The 2D texture switch
 * and binding are kept per unit, indexed by the unit last chosen with setActiveTexture. Many
 * public methods are second names that forward to one implementation, so every name shares the
 * same cached state.
 */
package app.strings;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/**
 * The GL state cache over LWJGL's GL11: each capability, blend, depth, alpha and colour setting is
 * kept here, and a request that would not change it makes no GL call. Matrix calls go straight to GL.
 */
public class GlStateManager {
    // The holders carry the GL capability and values that their constructors set: alpha test,
    // colour material, blend, depth, fog, cull face, polygon offset, colour logic, clear values and
    // the 2D texture of each unit.
    private static final ClearState alphaState = new ClearState();
    /**
     * Lighting, rescale normal and normalize use bare toggles built around their GL constant; the
     * other holders expose a named toggle field, and several also cache values next to it.
     */
    private static final CapabilityToggle lightingState = new CapabilityToggle(GL11.GL_LIGHTING);
    private static final BlendState colorMaterialState = new BlendState();
    /**
     * Holds srcFactor and dstFactor, which blendFunc and blendFuncSeparate both read and write,
     * plus the two alpha factors that only blendFuncSeparate sets.
     */
    private static final StencilState blendState = new StencilState();
    private static final DepthState depthState = new DepthState();
    private static final FogState fogState = new FogState();
    private static final AlphaTest cullState = new AlphaTest();
    private static final LightState polygonOffsetState = new LightState();
    private static final TextureState colorLogicState = new TextureState();
    private static final CapabilityToggle rescaleNormalState = new CapabilityToggle(GL12.GL_RESCALE_NORMAL);
    private static final CapabilityToggle normalizeState = new CapabilityToggle(GL11.GL_NORMALIZE);
    private static final ColorState clearState = new ColorState();
    /**
     * Package-private rather than private, so other classes in this package can reach the cached
     * current colour; resetColor overwrites it with -1.0F.
     */
    static final Color4f colorState = new Color4f();
    /**
     * Holds one Viewport per texture coordinate, each with its own toggle, cached mode and GL
     * coordinate constant.
     */
    private static final ScissorState texGenState = new ScissorState();
    /**
     * One entry per texture unit 0 to 7; a unit outside that range makes enableTexture2D,
     * disableTexture2D, bindTexture and getBoundTexture throw ArrayIndexOutOfBoundsException.
     */
    private static final ShadeState[] textureStates = new ShadeState[8];
    /**
     * Unit index relative to GL_TEXTURE0, starting at 0, which matches GL's initial active unit.
     */
    private static int activeTextureUnit;
    /**
     * Starts at GL_SMOOTH, GL's initial shade model, so a first shadeModel(GL_SMOOTH) makes no
     * call.
     */
    private static int shadeModel = GL11.GL_SMOOTH;
    private static final BooleanMask colorMaskState = new BooleanMask();

    static {
        // Fills every slot when the class loads, so each unit has a state object before any
        // texture method runs.
        for (int i = 0; i < textureStates.length; i++) {
            textureStates[i] = new ShadeState();
        }
    }

    /** The texture coordinates that texture generation can drive. */
    public enum TexGen {
        S, T, R, Q
    }

    public static void pushAttrib() {
        // No cached field is saved here or restored by popAttrib, so values GL gets back on pop
        // are not reflected in this class's fields.
        GL11.glPushAttrib(8256);
    }

    public static void popAttrib() {
        GL11.glPopAttrib();
    }

    public static void disableAlpha() {
        alphaState.alphaTestToggle.disable();
    }

    public static void enableAlpha() {
        alphaState.alphaTestToggle.enable();
    }

    /** Turns the alpha test back on after a pass that had it off. */
    public static void restoreAlpha() {
        // Only re-enables the test; it does not put back an alpha function that was changed
        // meanwhile.
        enableAlpha();
    }

    public static void alphaFunc(int func, float ref) {
        // Either value differing resends both; alphaFunc(GL_GREATER, 0.1F) called twice reaches GL
        // once.
        if (func != alphaState.alphaFunc || ref != alphaState.alphaRef) {
            alphaState.alphaFunc = func;
            alphaState.alphaRef = ref;
            GL11.glAlphaFunc(func, ref);
        }
    }

    public static void enableLighting() {
        lightingState.enable();
    }

    public static void disableLighting() {
        lightingState.disable();
    }

    public static void enableColorMaterial() {
        colorMaterialState.colorMaterialToggle.enable();
    }

    public static void disableColorMaterial() {
        colorMaterialState.colorMaterialToggle.disable();
    }

    public static void disableDepth() {
        depthState.depthToggle.disable();
    }

    public static void enableDepth() {
        depthState.depthToggle.enable();
    }

    public static void depthFunc(int func) {
        if (func != depthState.depthCompare) {
            depthState.depthCompare = func;
            GL11.glDepthFunc(func);
        }
    }

    public static void depthMask(boolean flag) {
        // The write flag is cached apart from the depth test toggle, so depth writes can stay off
        // while testing stays on.
        if (flag != depthState.depthWrite) {
            depthState.depthWrite = flag;
            GL11.glDepthMask(flag);
        }
    }

    public static void setDepthMask(boolean flag) {
        depthMask(flag);
    }

    public static void disableBlend() {
        blendState.blendToggle.disable();
    }

    public static void enableBlend() {
        blendState.blendToggle.enable();
    }

    public static void setBlend(boolean enabled) {
        blendState.blendToggle.setEnabled(enabled);
    }

    /** Blending on, ahead of a setBlendFunc. */
    public static void enableState() {
        enableBlend();
    }

    /** Blending off again after a blended pass. */
    public static void resetState() {
        disableBlend();
    }

    /** Blending on with the usual alpha factors, for a pass of particles; disableBlending ends it. */
    public static void enableAlphaBlend() {
        // Enables first and then sets SRC_ALPHA, ONE_MINUS_SRC_ALPHA; the factors stay in place
        // after disableBlending, which only switches blending off.
        enableBlend();
        blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void disableBlending() {
        disableBlend();
    }

    public static void blendFunc(int srcFactor, int dstFactor) {
        // Compares only the colour factors, which blendFuncSeparate also stores: after
        // blendFuncSeparate(a, b, c, d), a call blendFunc(a, b) makes no GL call, and GL keeps
        // alpha factors c and d.
        if (srcFactor != blendState.srcFactor || dstFactor != blendState.dstFactor) {
            blendState.srcFactor = srcFactor;
            blendState.dstFactor = dstFactor;
            GL11.glBlendFunc(srcFactor, dstFactor);
        }
    }

    public static void setBlendFunc(int srcFactor, int dstFactor) {
        blendFunc(srcFactor, dstFactor);
    }

    public static void setBlendFactors(int srcFactor, int dstFactor) {
        blendFunc(srcFactor, dstFactor);
    }

    public static void defaultBlendFunc() {
        blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        // Any one of the four differing stores and resends all four through GL14, so this path
        // needs GL 1.4 or later.
        if (srcRgb != blendState.srcFactor || dstRgb != blendState.dstFactor || srcAlpha != blendState.srcAlphaFactor || dstAlpha != blendState.dstAlphaFactor) {
            blendState.srcFactor = srcRgb;
            blendState.dstFactor = dstRgb;
            blendState.srcAlphaFactor = srcAlpha;
            blendState.dstAlphaFactor = dstAlpha;
            GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        }
    }

    public static void tryBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void setBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void disableFog() {
        fogState.fogToggle.disable();
    }

    public static void enableCull() {
        cullState.cullFaceToggle.enable();
    }

    public static void disableCull() {
        cullState.cullFaceToggle.disable();
    }

    public static void disableCullFace() {
        disableCull();
    }

    public static void cullFace(int mode) {
        // The face mode is cached apart from the cull toggle, so it survives disableCull followed
        // by enableCull.
        if (mode != cullState.cullMode) {
            cullState.cullMode = mode;
            GL11.glCullFace(mode);
        }
    }

    /** Polygon offset, used to draw a layer just in front of the faces below it. */
    public static void enablePolygonOffset() {
        polygonOffsetState.fillToggle.enable();
    }

    public static void disablePolygonOffset() {
        polygonOffsetState.fillToggle.disable();
    }

    public static void polygonOffset(float factor, float units) {
        if (factor != polygonOffsetState.factor || units != polygonOffsetState.units) {
            polygonOffsetState.factor = factor;
            polygonOffsetState.units = units;
            GL11.glPolygonOffset(factor, units);
        }
    }

    public static void setOffset(float factor, float units) {
        polygonOffset(factor, units);
    }

    public static void enableColorLogic() {
        colorLogicState.colorLogicToggle.enable();
    }

    public static void disableColorLogic() {
        colorLogicState.colorLogicToggle.disable();
    }

    public static void colorLogicOp(int opcode) {
        // The opcode is cached whether or not logic ops are enabled; it only affects drawing while
        // enableColorLogic is in force.
        if (opcode != colorLogicState.opcode) {
            colorLogicState.opcode = opcode;
            GL11.glLogicOp(opcode);
        }
    }

    public static void enableTexGen(TexGen texGen) {
        texGenCoord(texGen).toggle.enable();
    }

    public static void disableTexGen(TexGen texGen) {
        texGenCoord(texGen).toggle.disable();
    }

    /** The mode is set only when it changes. */
    public static void texGenMode(TexGen texGen, int mode) {
        // Each coordinate keeps its own mode, so setting S to a mode does not stop the same mode
        // on T from reaching GL.
        Viewport coord = texGenCoord(texGen);
        if (mode != coord.mode) {
            coord.mode = mode;
            GL11.glTexGeni(coord.texCoord, GL11.GL_TEXTURE_GEN_MODE, mode);
        }
    }

    public static void texGenPlane(TexGen texGen, int pname, FloatBuffer params) {
        // Plane values are not cached: every call reaches GL with the coordinate's constant.
        GL11.glTexGen(texGenCoord(texGen).texCoord, pname, params);
    }

    /** The state of one coordinate: S, T, R and Q in the order that ScissorState makes them. */
    private static Viewport texGenCoord(TexGen texGen) {
        // A null texGen throws NullPointerException from the switch; every other value besides S,
        // T and R lands on q.
        switch (texGen) {
            case S: return texGenState.s;
            case T: return texGenState.t;
            case R: return texGenState.r;
            default: return texGenState.q;
        }
    }

    public static void setActiveTexture(int texture) {
        // Stores the unit as an offset: setActiveTexture(GL13.GL_TEXTURE0 + 2) stores 2, and a
        // second identical call makes no GL call. The offset is only checked when textureStates is
        // indexed.
        if (activeTextureUnit != texture - GL13.GL_TEXTURE0) {
            activeTextureUnit = texture - GL13.GL_TEXTURE0;
            GL13.glActiveTexture(texture);
        }
    }

    public static void activeTexture(int texture) {
        setActiveTexture(texture);
    }

    public static void enableTexture2D() {
        // Acts on the unit chosen last by setActiveTexture, so select the unit first when
        // targeting another one.
        textureStates[activeTextureUnit].toggle.enable();
    }

    public static void disableTexture2D() {
        textureStates[activeTextureUnit].toggle.disable();
    }

    public static void enableTexture() {
        enableTexture2D();
    }

    public static void disableTexture() {
        disableTexture2D();
    }

    public static void bindTexture(int texture) {
        // The cache is per unit: binding texture 5 on unit 0 and then on unit 1 makes two GL
        // calls, while a repeat on the same unit makes none.
        if (texture != textureStates[activeTextureUnit].boundTexture) {
            textureStates[activeTextureUnit].boundTexture = texture;
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        }
    }

    public static int getBoundTexture() {
        // Returns the cached id without asking GL; it is -1 once deleteTexture has removed that
        // id.
        return textureStates[activeTextureUnit].boundTexture;
    }

    public static void enableRescaleNormal() {
        rescaleNormalState.enable();
    }

    public static void disableRescaleNormal() {
        rescaleNormalState.disable();
    }

    public static void enableRescale() {
        enableRescaleNormal();
    }

    public static void disableRescale() {
        disableRescaleNormal();
    }

    public static void enableNormalize() {
        normalizeState.enable();
    }

    public static void disableNormalize() {
        normalizeState.disable();
    }

    public static void shadeModel(int mode) {
        if (mode != shadeModel) {
            shadeModel = mode;
            GL11.glShadeModel(mode);
        }
    }

    public static void viewport(int x, int y, int width, int height) {
        // Viewport, clear, flush and the matrix calls below are not cached and reach GL on every
        // call.
        GL11.glViewport(x, y, width, height);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        // Any single channel differing resends all four flags.
        if (red != colorMaskState.redMask || green != colorMaskState.greenMask || blue != colorMaskState.blueMask || alpha != colorMaskState.alphaMask) {
            colorMaskState.redMask = red;
            colorMaskState.greenMask = green;
            colorMaskState.blueMask = blue;
            colorMaskState.alphaMask = alpha;
            GL11.glColorMask(red, green, blue, alpha);
        }
    }

    public static void clearDepth(double depth) {
        // Compared as a double, so only an exact repeat is skipped.
        if (depth != clearState.depth) {
            clearState.depth = depth;
            GL11.glClearDepth(depth);
        }
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        // Uses a Color4f of its own, separate from colorState, so clearColor and color never skip
        // each other's calls.
        Color4f color = clearState.color;
        if (red != color.red || green != color.green || blue != color.blue || alpha != color.alpha) {
            color.red = red;
            color.green = green;
            color.blue = blue;
            color.alpha = alpha;
            GL11.glClearColor(red, green, blue, alpha);
        }
    }

    public static void clear(int mask) {
        // Clears with whatever clearColor and clearDepth last sent to GL.
        GL11.glClear(mask);
    }

    public static void flush() {
        GL11.glFlush();
    }

    public static void matrixMode(int mode) {
        GL11.glMatrixMode(mode);
    }

    public static void setMatrixMode(int mode) {
        matrixMode(mode);
    }

    public static void loadIdentity() {
        GL11.glLoadIdentity();
    }

    /** Resets the current matrix ahead of a new projection. */
    public static void prepareState() {
        // Resets whichever matrix matrixMode last selected.
        loadIdentity();
    }

    public static void pushMatrix() {
        GL11.glPushMatrix();
    }

    public static void popMatrix() {
        GL11.glPopMatrix();
    }

    public static void pushState() {
        pushMatrix();
    }

    public static void popState() {
        popMatrix();
    }

    public static void beginModel() {
        pushMatrix();
    }

    public static void endModel() {
        popMatrix();
    }

    public static void getFloat(int pname, FloatBuffer params) {
        // GL fills params; nothing read here is cached.
        GL11.glGetFloat(pname, params);
    }

    public static void getFloats(int pname, FloatBuffer params) {
        getFloat(pname, params);
    }

    public static void multMatrix(FloatBuffer matrix) {
        GL11.glMultMatrix(matrix);
    }

    public static void ortho(double left, double right, double bottom, double top, double zNear, double zFar) {
        GL11.glOrtho(left, right, bottom, top, zNear, zFar);
    }

    public static void rotate(float angle, float x, float y, float z) {
        GL11.glRotatef(angle, x, y, z);
    }

    public static void rotate(double angle, double x, double y, double z) {
        GL11.glRotated(angle, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        GL11.glScalef(x, y, z);
    }

    public static void scale(double x, double y, double z) {
        GL11.glScaled(x, y, z);
    }

    public static void translate(float x, float y, float z) {
        GL11.glTranslatef(x, y, z);
    }

    public static void translate(double x, double y, double z) {
        GL11.glTranslated(x, y, z);
    }

    public static void color(float red, float green, float blue, float alpha) {
        Color4f color = colorState;
        // After resetColor all four cached components are -1.0F, so color(1, 1, 1, 1) differs and
        // reaches GL; a second identical call is then skipped.
        if (red != color.red || green != color.green || blue != color.blue || alpha != color.alpha) {
            color.red = red;
            color.green = green;
            color.blue = blue;
            color.alpha = alpha;
            GL11.glColor4f(red, green, blue, alpha);
        }
    }

    public static void color(float red, float green, float blue) {
        // Alpha is fixed at 1.0F, so color(r, g, b) right after color(r, g, b, 1.0F) makes no
        // call.
        color(red, green, blue, 1.0F);
    }

    public static void setColor(float red, float green, float blue, float alpha) {
        color(red, green, blue, alpha);
    }

    /** Forgets the cached colour, so that the next color call reaches GL. */
    public static void resetColor() {
        Color4f color = colorState;
        // -1.0F marks the cache as unknown: the next color call reaches GL unless every component
        // it passes is exactly -1.0F.
        color.red = color.green = color.blue = color.alpha = -1.0F;
    }

    public static void callList(int list) {
        GL11.glCallList(list);
    }

    public static void deleteTexture(int texture) {
        GL11.glDeleteTextures(texture);
        // Every unit holding the deleted id is reset to -1, so if GL hands the same id out again,
        // the next bindTexture of it is not skipped.
        for (ShadeState state : textureStates) {
            if (state.boundTexture == texture) {
                state.boundTexture = -1;
            }
        }
    }
}
